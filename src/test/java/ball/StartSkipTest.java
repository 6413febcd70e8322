package ball;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, skipped: the right soft key leaves the intro for the main menu before it ends. */
public class StartSkipTest {
    @Test
    public void soundOffThenRightSoftKeySkipsIntro() throws Exception {
        Game.start("http://localhost:1/");
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 1);
        assertFalse(SoundManager.enabled);
        assertFalse(ScoreStore.getFlags()[ScoreStore.soundFlag]);
        Game.waitFor(() -> GameCanvas.screenState == 2, 20000);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 3);
        assertTrue((Integer) Game.get(MenuScreen.class, null, "introAlpha") < 255);
        Game.pickMenu(1, 11);
    }
}
