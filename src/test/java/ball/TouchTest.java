package ball;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bottom corners act as the soft keys; in play, taps on the item icon use the powers. */
public class TouchTest {
    private static void tap(int x, int y) {
        Game.afterClear();
        Game.canvas.pointerPressed(x, y);
        Game.sleep(300);
    }

    @Test
    public void cornersAreSoftKeysAndItemIconUsesPowers() throws Exception {
        Game.toMainMenu();
        Game.pickMenu(1, 11);
        tap(350, 350);
        Game.waitFor(() -> GameCanvas.screenState == 3, 2000);
        Game.pickMenu(1, 11);
        tap(10, 350);
        Game.waitFor(() -> GameCanvas.screenState == 101, 2000);
        Game.fire();
        Game.waitFor(() -> GameCanvas.screenState == 12, 2000);
        while (TimerScreen.helpPage >= 0) {
            Game.press(javax.microedition.lcdui.Canvas.KEY_NUM1);
        }
        Game.waitFor(() -> Game.board().getState() == 5, 10000);

        // the icon's middle third: a bomb, which then cools down
        tap(312, 240);
        assertEquals(500, Game.board().cooldownLength);
        Game.waitFor(() -> Game.board().getState() == 5, Game.SETTLE);
        // its lower third: the hint, refused while the bomb cools down
        tap(312, 270);
        assertEquals(500, Game.board().cooldownLength);
        Game.board().cooldown = 0;
        tap(312, 270);
        assertEquals(100, Game.board().cooldownLength);
        tap(10, 350);
        Game.waitFor(() -> GameCanvas.screenState == 13, 2000);
    }
}
