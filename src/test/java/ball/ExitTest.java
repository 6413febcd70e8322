package ball;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks, shows the more-games page, then the game ends. */
public class ExitTest {
    @Test
    public void confirmThenPageThenEnd() throws Exception {
        Game.toMainMenu();
        Game.pickMenu(9, 10);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 103);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainMIDlet.current, 5000);
    }
}
