package ball;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** More games asks, then the channel page is requested and the game ends. */
public class MoreGamesTest {
    @Test
    public void confirmEndsTheGame() throws Exception {
        Game.toMainMenu();
        Game.pickMenu(4, 10);
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 3);
        Game.pickMenu(4, 10);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainMIDlet.current, 5000);
        assertNotSame(MainMIDlet.current, MIDletBridge.getCurrentMIDlet());
    }
}
