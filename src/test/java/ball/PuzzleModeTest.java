/*
 * Plays puzzle mode through level 1, which has a fixed layout and no refill. Three swaps empty the
 * board, which clears the level and unlocks level 2. On level 2 the test lays a board that leaves
 * two tiles that can never match. It uses the no-move prompt once to retry and once to leave.
 */
package ball;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Preset layout, no refill; emptied clears and unlocks; no move left offers retry or leave. */
public class PuzzleModeTest {
    @Test
    public void layoutSolvedThenRetryAndLeave() throws Exception {
        Game.toMainMenu();
        Game.playMode(2);
        // sTile is indexed [row][col]; 100 marks an empty cell.
        byte[][] sTile = (byte[][]) Game.get(BallBoard.class, Game.board(), "sTile");
        assertEquals(100, sTile[3][1]);
        assertEquals(0, sTile[4][1]);
        assertEquals(6, sTile[4][2]);
        assertEquals(2, sTile[6][3]);

        // the three swaps that empty level 1, from the cursor on (6, 2)
        Game.press(Game.code(Canvas.UP));
        Game.press(Game.code(Canvas.UP));
        Game.press(Game.code(Canvas.LEFT));
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 5, 5000);
        // The cleared cell stays empty (100) because puzzle mode does not refill.
        assertEquals(100, sTile[6][1]);
        Game.press(Game.code(Canvas.RIGHT));
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 5, 5000);
        Game.press(Game.code(Canvas.RIGHT));
        Game.swap(Canvas.RIGHT);
        // State 15 means the board is empty; confirming it leads to level select (11) with level 2
        // unlocked.
        Game.waitFor(() -> Game.board().getState() == 15, 5000);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 11);
        assertEquals(1, PuzzleBoard.getInstance().maxLevels[2]);

        // level 2: a swap that leaves two lone tiles; retry reloads the layout, then leave
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 101);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        // Cells of -1 are laid empty. In row 2 the swap brings three 0s together, which leaves a 1
        // and a 2 that can never make a line.
        int[][] stranded = new int[7][7];
        for (int[] row : stranded) {
            java.util.Arrays.fill(row, -1);
        }
        stranded[2] = new int[] { 0, 0, 1, 0, 2, -1, -1 };
        Game.layBoard(stranded);
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 16, 5000);
        // Fire takes the default choice, retry, which reloads level 2's own layout, as the two
        // cells checked below show.
        Game.fire();
        Game.waitFor(() -> Game.board().getState() == 5, 3000);
        byte[][] reloaded = (byte[][]) Game.get(BallBoard.class, Game.board(), "sTile");
        assertEquals(4, reloaded[6][1]);
        assertEquals(100, reloaded[2][0]);

        Game.layBoard(stranded);
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 16, 5000);
        // Right moves the choice to leaving, and fire then returns to level select.
        Game.press(Game.code(Canvas.RIGHT));
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 11);
    }
}
