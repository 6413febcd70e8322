/*
 * Exercises each pause-menu entry in turn from one time-mode round: continue, sound option, help,
 * retry and back to the menu. pause() re-enters the pause menu between entries. The checks show
 * that continue leaves the board untouched, that retry resets the step count, and that leaving
 * stores the score.
 */
package ball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Continue, sound option, help, retry and back to the menu from the pause menu in play. */
public class PauseMenuTest {
    private static void pause() {
        // The left soft key is repeated until the screen state reaches 13, the pause menu.
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 13);
    }

    @Test
    public void continueOptionsHelpRetryAndBackToMenu() throws Exception {
        Game.toMainMenu();
        Game.playMode(1);
        // clone() on a 2D array copies only the outer array, so each row is cloned as well, or the
        // snapshot would change with the board.
        byte[][] before = ((byte[][]) Game.get(BallBoard.class, Game.board(), "sTile")).clone();
        for (int r = 0; r < 7; r++) {
            before[r] = before[r].clone();
        }
        pause();
        Game.pickListEntry(0, 12);
        Game.waitFor(() -> Game.board().getState() == 5, 3000);
        assertArrayEquals(before, (byte[][]) Game.get(BallBoard.class, Game.board(), "sTile"));

        pause();
        Game.pickListEntry(1, 14);
        // Sound is off when the option screen opens; fire toggles it on and saves the flag.
        assertFalse(SoundManager.enabled);
        Game.fire();
        assertTrue(SoundManager.enabled);
        assertTrue(ScoreStore.getFlags()[ScoreStore.soundFlag]);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 13);

        Game.pickListEntry(2, 15);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 16);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 15);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 13);

        Game.pickListEntry(3, 12);
        Game.waitFor(() -> Game.board().getState() == 5, 5000);
        // Retry restarts the round: the step count is 0, and one scoring swap brings it to 1.
        assertEquals(0, Game.play().stepCount);
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 5 && Game.play().score > 0, Game.SETTLE);
        assertEquals(1, Game.play().stepCount);

        pause();
        Game.pickListEntry(4, 17);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 3);
        // Time mode's ranking block starts at scores[5], so leaving puts this round's score in its
        // top slot.
        assertEquals(Game.play().score, ScoreStore.scores[5]);
    }
}
