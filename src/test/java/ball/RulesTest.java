/*
 * Checks the board rules directly, outside the menus. Each test gets a fresh GameScreen on the
 * shared canvas and a plain board with no lines and no moves. It then calls private BallBoard
 * methods by reflection: matching and scoring, combos, specials, swaps, dropping and refilling,
 * the no-move check, plus rankings, level unlocks and record stores. The helpers read sTile
 * (colours), iQueue (cells marked for clearing, 100 when unmarked) and hTile (the Hero per cell).
 */
package ball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.online.NetStatus;
import app.online.RecordStorage;

/** The rules the game rests on, on a board of the game's own beside the idle MIDlet. */
public class RulesTest {
    private GameScreen screen;
    private BallBoard board;

    @BeforeClass
    public static void startHost() throws Exception {
        // One host game serves the whole class; each test builds its own screen on its canvas.
        Game.start("http://localhost:1/");
    }

    @Before
    public void newBoard() {
        screen = new GameScreen(Game.canvas);
        screen.init();
        // Level 0 is used for every test; only noMoveCheckFindsMovesAndEndsPuzzles switches to
        // level 2 to get puzzle end states.
        screen.setLevel(0);
        board = screen.board;
        Game.layBoard(board, Game.plainBoard());
    }

    private byte[][] tiles(String name) {
        return (byte[][]) Game.get(BallBoard.class, board, name);
    }

    private int match() {
        // matchTiles(true) returns the number of lines found and adds their points to
        // screen.score.
        return (Integer) Game.call(board, "matchTiles", true);
    }

    private int marked() {
        int n = 0;
        for (byte[] row : tiles("iQueue")) {
            for (byte cell : row) {
                // Any value other than 100 in iQueue counts as a cell marked for clearing.
                n += cell != 100 ? 1 : 0;
            }
        }
        return n;
    }

    /** Lays the plain board with colour 5 on the cells given as row, col pairs. */
    private void layWith(int... cells) {
        int[][] b = Game.plainBoard();
        for (int i = 0; i < cells.length; i += 2) {
            b[cells[i]][cells[i + 1]] = 5;
        }
        Game.layBoard(board, b);
        // The score is reset so each assertion sees only the points of the next match.
        screen.score = 0;
    }

    private Hero hero(int row, int col) {
        return ((Hero[][]) Game.get(BallBoard.class, board, "hTile"))[row][col];
    }

    @Test
    public void linesMarkTheirCellsAndScoreByLengthOnce() {
        // The points follow 300 + 200 × (length − 3): 3 gives 300, 4 gives 500, 5 gives 700, and
        // the whole row of 7 gives 300 + 800 = 1100.
        layWith(3, 0, 3, 1, 3, 2);
        assertEquals(1, match());
        assertEquals(3, marked());
        assertEquals(300, screen.score);
        // iQueue keeps the colour of each marked cell, here 5.
        assertEquals(5, tiles("iQueue")[3][2]);

        layWith(1, 4, 2, 4, 3, 4, 4, 4);
        // comboCount is reset to 0 so the match scores at the base rate, with no multiplier.
        Game.set(BallBoard.class, board, "comboCount", (byte) 0);
        match();
        assertEquals(4, marked());
        assertEquals(500, screen.score);

        layWith(3, 0, 3, 1, 3, 2, 3, 3, 3, 4);
        Game.set(BallBoard.class, board, "comboCount", (byte) 0);
        match();
        assertEquals(700, screen.score);

        // a whole row
        layWith(3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6);
        Game.set(BallBoard.class, board, "comboCount", (byte) 0);
        match();
        assertEquals(7, marked());
        assertEquals(1100, screen.score);
    }

    @Test
    public void combosMultiplyByOneAndAHalfThenTwo() {
        layWith(3, 0, 3, 1, 3, 2);
        // comboCount 3 gives ×1.5 (300 → 450); comboCount 6 gives ×2 (a four-run, 500 → 1000).
        Game.set(BallBoard.class, board, "comboCount", (byte) 3);
        match();
        assertEquals(450, screen.score);

        layWith(3, 0, 3, 1, 3, 2, 3, 3);
        Game.set(BallBoard.class, board, "comboCount", (byte) 6);
        match();
        assertEquals(1000, screen.score);
    }

    @Test
    public void specialsSweepNeighboursRowAndCrossAndSetEachOtherOff() {
        int[] run = { 3, 0, 3, 1, 3, 2 };
        layWith(run);
        // Mode 1 at (3,1) marks the 3×3 block around it, 9 cells. Mode 2 marks row 3, 7 cells.
        // Mode 3 marks row and column, 7 + 7 − 1 = 13.
        hero(3, 1).setMode((byte) 1);
        match();
        assertEquals(9, marked());

        layWith(run);
        hero(3, 1).setMode((byte) 2);
        match();
        assertEquals(7, marked());

        layWith(run);
        hero(3, 1).setMode((byte) 3);
        match();
        assertEquals(13, marked());

        layWith(run);
        hero(3, 1).setMode((byte) 2);
        // The row sweep reaches the mode-1 tile at (3,5), whose 3×3 block adds 6 cells outside row
        // 3: 7 + 6 = 13.
        hero(3, 5).setMode((byte) 1);
        match();
        assertEquals(13, marked());
    }

    private void swapDown(int row, int col) {
        // The selected tile and the cursor one row below it are set up as trySwap expects them
        // after a player's swap.
        Game.set(BallBoard.class, board, "selRow", row);
        Game.set(BallBoard.class, board, "selCol", col);
        Game.set(BallBoard.class, board, "cursorRow", row + 1);
        Game.set(BallBoard.class, board, "cursorCol", col);
        Game.set(BallBoard.class, board, "selected", hero(row, col));
        Game.call(board, "trySwap");
    }

    @Test
    public void swapsMakingFourOrFiveLeaveSpecials() {
        // Moving (2,2) down completes a four-run on row 3. The special it leaves at (3,2) is not
        // marked (iQueue stays 100), so the special stays on the board.
        layWith(3, 0, 3, 1, 2, 2, 3, 3);
        swapDown(2, 2);
        assertTrue(hero(3, 2).getMode() == 1 || hero(3, 2).getMode() == 2);
        assertEquals(100, tiles("iQueue")[3][2]);

        layWith(3, 0, 3, 1, 2, 2, 3, 3, 3, 4);
        swapDown(2, 2);
        assertEquals(3, hero(3, 2).getMode());

        // The colour moved into (3,0) makes no line, so the swap is undone and (3,0) holds 5
        // again.
        layWith(3, 0, 3, 1, 3, 3);
        swapDown(2, 0);
        // no line: the swap is taken back
        assertFalse((Boolean) Game.get(BallBoard.class, board, "swapMatched"));
        assertEquals(5, tiles("sTile")[3][0]);
    }

    @Test
    public void clearedCellsDropTheColumnAndRefillFromTheTop() {
        byte[] before = new byte[7];
        for (int r = 0; r < 7; r++) {
            before[r] = tiles("sTile")[r][0];
        }
        Game.call(board, "matchTiles", false);
        // Marking rows 5 and 6 by hand empties the bottom two cells of column 0.
        tiles("iQueue")[5][0] = before[5];
        tiles("iQueue")[6][0] = before[6];
        // The column falls by two: before[r − 2] lands on row r, the top two cells become 100, and
        // columnGaps[0] records the gap of 2.
        Game.call(board, "dropColumns");
        byte[][] sTile = tiles("sTile");
        for (int r = 2; r < 7; r++) {
            assertEquals(before[r - 2], sTile[r][0]);
        }
        assertEquals(100, sTile[0][0]);
        assertEquals(100, sTile[1][0]);
        assertEquals(2, ((byte[]) Game.get(BallBoard.class, board, "columnGaps"))[0]);

        // Refilling puts a valid colour in the top cells and leaves the rows that fell in place.
        Game.call(board, "refillColumns");
        for (int r = 0; r < 2; r++) {
            assertTrue(sTile[r][0] >= 0 && sTile[r][0] < Hero.colourCount);
        }
        assertEquals(before[4], sTile[6][0]);
    }

    @Test
    public void noMoveCheckFindsMovesAndEndsPuzzles() {
        // findHint returns {direction, row, col}: 0 means no move, 1 swaps with the cell to the
        // right, and 2 swaps with the cell below, as row2 and col2 show.
        assertEquals(0, ((int[]) Game.call(board, "findHint"))[0]);
        Game.layBoard(board, Game.oneMoveBoard());
        int[] hint = (int[]) Game.call(board, "findHint");
        assertNotEquals(0, hint[0]);
        int row2 = hint[0] == 2 ? hint[1] + 1 : hint[1];
        int col2 = hint[0] == 1 ? hint[2] + 1 : hint[2];
        Game.call(board, "swapTile", tiles("sTile"), hint[1], hint[2], row2, col2);
        assertTrue((Integer) Game.call(board, "matchTiles", false) > 0);

        // In level 2 checkNoMoves ends the puzzle: state 16 when tiles remain but none can match,
        // and 15 when the board is empty.
        screen.setLevel(2);
        Game.set(BallBoard.class, board, "selected", hero(0, 0));
        int[][] lone = new int[7][7];
        for (int[] row : lone) {
            java.util.Arrays.fill(row, -1);
        }
        lone[6][0] = 1;
        lone[6][1] = 2;
        Game.layBoard(board, lone);
        Game.call(board, "checkNoMoves");
        assertEquals(16, board.getState());
        lone[6] = new int[] { -1, -1, -1, -1, -1, -1, -1 };
        Game.layBoard(board, lone);
        Game.call(board, "checkNoMoves");
        assertEquals(15, board.getState());
    }

    @Test
    public void rankingKeepsFiveBestInOrderPerMode() {
        // Ranking blocks of five are kept in descending order. Starting from 50, 40, 30, 20, 10, a
        // score of 35 goes in after 40 and pushes 10 out, while 5 is below the lowest and is
        // dropped.
        java.util.Arrays.fill(ScoreStore.scores, 0);
        String[] names = { "a", "b", "c", "d", "e" };
        for (int i = 0; i < 5; i++) {
            ScoreStore.playerName = names[i];
            ScoreStore.submitScore(50 - 10 * i, 0);
        }
        ScoreStore.playerName = "new";
        ScoreStore.submitScore(35, 0);
        ScoreStore.playerName = "low";
        ScoreStore.submitScore(5, 0);
        assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, java.util.Arrays.copyOfRange(ScoreStore.scores, 0, 5));
        assertArrayEquals(new String[] { "a", "b", "new", "c", "d" }, java.util.Arrays.copyOfRange(ScoreStore.names, 0, 5));

        ScoreStore.playerName = "cls";
        ScoreStore.submitScore(60, 1);
        assertEquals(60, ScoreStore.scores[5]);
        assertEquals(50, ScoreStore.scores[0]);
        // Mode 3's scores land in the block from index 10, and 90 ranks behind 100.
        ScoreStore.submitScore(100, 3);
        ScoreStore.submitScore(90, 3);
        assertEquals(100, ScoreStore.scores[10]);
    }

    @Test
    public void clearingTheHighestLevelUnlocksTheNextUpToAll() {
        PuzzleBoard levels = PuzzleBoard.getInstance();
        int[] display = (int[]) Game.get(PuzzleBoard.class, levels, "displayValues");
        // increment only unlocks when the shown level is the highest unlocked one: with 1 of 3
        // nothing changes, 3 moves to 4 and the shown level follows, and 11 moves to 12 while the
        // shown level goes to 0.
        levels.maxLevels[1] = 3;
        display[1] = 1;
        levels.increment(1);
        assertEquals(3, levels.maxLevels[1]);
        display[1] = 3;
        levels.increment(1);
        assertEquals(4, levels.maxLevels[1]);
        assertEquals(4, display[1]);
        levels.maxLevels[1] = 11;
        display[1] = 11;
        levels.increment(1);
        assertEquals(12, levels.maxLevels[1]);
        assertEquals(0, display[1]);
    }

    @Test
    public void recordStoresKeepScoresLevelsAndOnlineData() throws Exception {
        ScoreStore.scores[2] = 1234;
        ScoreStore.names[2] = "zz9";
        PuzzleBoard.getInstance().maxLevels[2] = 7;
        BallBoard.level = 1;
        // The values are saved, overwritten, and then loadRecords must bring back all four.
        ScoreStore.saveSafely();
        ScoreStore.scores[2] = 0;
        ScoreStore.names[2] = "";
        PuzzleBoard.getInstance().maxLevels[2] = 0;
        BallBoard.level = -1;
        ScoreStore.loadRecords();
        assertEquals(1234, ScoreStore.scores[2]);
        assertEquals("zz9", ScoreStore.names[2]);
        assertEquals(7, PuzzleBoard.getInstance().maxLevels[2]);
        assertEquals(1, BallBoard.level);

        // a save into a store that is gone rebuilds it with the scores kept
        javax.microedition.rms.RecordStore.deleteRecordStore("swophy");
        ScoreStore.saveSafely();
        ScoreStore.scores[2] = 0;
        ScoreStore.loadRecords();
        assertEquals(1234, ScoreStore.scores[2]);

        NetStatus.phone = "";
        NetStatus.recordCount = "1";
        NetStatus.nickList = new String[] { "abc" };
        NetStatus.mobileList = new String[] { "13800138000" };
        NetStatus.scoreList = new String[] { "99" };
        NetStatus.ownRank = "3";
        RecordStorage.saveRecord();
        NetStatus.nickList = null;
        NetStatus.ownRank = "#";
        // loadRecord gives false here, yet the lists and rank saved above are restored.
        assertFalse(RecordStorage.loadRecord());
        assertEquals("abc", NetStatus.nickList[0]);
        assertEquals("99", NetStatus.scoreList[0]);
        assertEquals("3", NetStatus.ownRank);
        // assertSame requires the interned "" object itself, not just an equal string.
        assertSame("", NetStatus.phone);
    }
}
