package ball;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** When the host hides the game the pause screen shows, and FIRE resumes what was showing. */
public class HideTest {
    @Test
    public void hideShowsPauseScreenAndFireResumes() throws Exception {
        Game.toMainMenu();
        Game.canvas.hideNotify();
        assertEquals(104, GameCanvas.screenState);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 3);

        Game.playMode(1);
        Game.canvas.hideNotify();
        assertEquals(104, GameCanvas.screenState);
        Game.sleep(500);
        assertEquals(5, Game.board().getState());
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 13);
    }
}
