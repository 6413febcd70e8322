/*
 * Static helpers shared by the game: a lazily created random source, image loading from the
 * resource root, and drawing one cell of a sprite sheet through a temporary clip.
 */
package ball;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    private static Random random;

    public static int nextRandom(int bound) {
        if (random == null) {
            random = new Random();
        }

        // A negative nextInt gives a remainder of zero or below, so abs keeps the result in 0 to
        // bound - 1; for example, -7 with bound 4 gives -3, then 3.
        return Math.abs(random.nextInt() % bound);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer()
            		.append("/").append(name).toString());
        } catch (IOException e) {
            return null;
        }
    }

    public static void drawClipped(Graphics g, Image image, int left, int top, int clipWidth, int clipHeight,
                                   int offsetX, int offsetY) {
        try {
            int savedLeft = g.getClipX();
            int savedTop = g.getClipY();
            int savedWidth = g.getClipWidth();
            int savedHeight = g.getClipHeight();
            g.setClip(left, top, clipWidth, clipHeight);
            // Shifting the image left and up by the offset puts only that cell inside the clip;
            // offset 58, 0 with a 29-wide clip shows the third column.
            g.drawImage(image, left - offsetX, top - offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(savedLeft, savedTop, savedWidth, savedHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
