/*
 * Checks that endless mode is refused while time mode is not cleared. It then marks time mode
 * cleared, seeds the saved endless score and checks that play resumes from it. After one swap,
 * BallBoard.level goes from -1 to 0 and the caption shows. Leaving through the pause menu must
 * write the live score back to scores[10].
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Locked until time mode is cleared; then it goes on from the saved score and titles the player. */
public class EndlessModeTest {
    @Test
    public void lockedThenContinuesFromSavedScoreWithTitle() throws Exception {
        Game.toMainMenu();
        // With maxLevels[0] still below 12, entry 3 leads to screen 18 instead of play.
        Game.pickMenu(3, 18);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 3);

        // 12 is the value PuzzleBoard uses for a mode with every level cleared.
        PuzzleBoard.getInstance().maxLevels[0] = 12;
        ScoreStore.scores[10] = 499990;
        Game.pickMenu(3, 12);
        assertEquals(3, Game.play().getLevel());
        assertEquals(499990, Game.play().score);
        Game.waitFor(() -> Game.board().getState() == 5, 10000);
        assertEquals(-1, BallBoard.level);
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> BallBoard.level == 0, 5000);
        assertTrue((Boolean) Game.get(BallBoard.class, Game.board(), "showCaption"));

        // leaving through the pause menu saves the endless score
        Game.waitFor(() -> Game.board().getState() == 5, Game.SETTLE);
        int score = Game.play().score;
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 13);
        // Entry 4 of the pause list is the one that leaves the round.
        Game.pickListEntry(4, 17);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 3);
        assertEquals(score, ScoreStore.scores[10]);
    }
}
