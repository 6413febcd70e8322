package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, left alone: sound choice, logo, loading bar and intro lead to the main menu by themselves. */
public class StartTest {
    @Test
    public void soundOnThenIntroPlaysThroughToMainMenu() throws Exception {
        Game.start("http://localhost:1/");
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 1);
        assertTrue(SoundManager.enabled);
        assertTrue(ScoreStore.getFlags()[ScoreStore.soundFlag]);
        Game.waitFor(() -> GameCanvas.screenState == 102, 20000);
        Game.waitFor(() -> GameCanvas.screenState == 2, 10000);
        Game.waitFor(() -> GameCanvas.screenState == 3, 40000);
        assertEquals(0, Game.get(MenuScreen.class, null, "selectedIndex"));
    }
}
