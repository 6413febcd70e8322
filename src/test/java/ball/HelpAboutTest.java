/*
 * Opens the help menu, checks that it has four topics, and enters the second one. It checks that
 * the text is longer than 8 lines and that a held DOWN scrolls it. It backs out to the main menu,
 * opens the about screen and checks that its text has lines.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Four help topics, each a scrollable text, and the about text. */
public class HelpAboutTest {
    private static ScrollPanel message() {
        return (ScrollPanel) Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "messageBox");
    }

    @Test
    public void helpTopicsScrollAndAbout() throws Exception {
        Game.toMainMenu();
        Game.pickMenu(7, 7);
        assertEquals(4, ((Object[]) Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "items")).length);
        Game.press(Game.code(Canvas.DOWN));
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 8);
        assertTrue((Integer) Game.get(ScrollPanel.class, message(), "lineCount") > 8);
        // DOWN is held for 600 ms straight on the canvas, not tapped through Game.press, and
        // scrollOffset must then be above 0.
        Game.canvas.keyPressed(Game.code(Canvas.DOWN));
        Game.sleep(600);
        Game.canvas.keyReleased(Game.code(Canvas.DOWN));
        assertTrue((Integer) Game.get(ScrollPanel.class, message(), "scrollOffset") > 0);
        // The right soft key goes back one level each time: from the topic text to the list (7),
        // then to the main menu (3).
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 7);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 3);

        Game.pickMenu(8, 9);
        assertTrue((Integer) Game.get(ScrollPanel.class, message(), "lineCount") > 0);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 3);
    }
}
