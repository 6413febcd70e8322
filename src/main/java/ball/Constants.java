package ball;

import javax.microedition.lcdui.Font;

/**
 * Fonts and the places on the 320x240 layout that the menu screens share.
 */
public interface Constants {
    Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font font = FONT_MEDIUM;
    int fontHeight = font.getHeight();
    /** The sound-choice screen: its 360x360 background and the soft key bar along its bottom. */
    String[] bgPaths = { "sound_bg.png", "sound_bar.png" };
    /** x, y, w, h of the menu screens' text area; ScrollPanel draws its lines 20 px above y. */
    int[] RECT = { 40, 100, 240, 120 };
}
