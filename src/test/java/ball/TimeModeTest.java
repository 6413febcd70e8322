/*
 * Plays time mode from the main menu. It covers the nickname form, the help pages, a scoring swap,
 * the '#' power and its cooldown, and a full bar that clears level 1 and unlocks level 2. It ends
 * with an empty bar on level 2 that shows the result screen and ranks both scores. Bar time is
 * moved by writing TimerScreen's fields, so the test does not have to wait.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Nickname, level select, exhibition, play, bar full (cleared, unlocked), bar empty (result, ranking). */
public class TimeModeTest {
    @Test
    public void nicknameLevelsPlayClearAndResult() throws Exception {
        Game.toMainMenu();
        Game.pickMenu(0, 11);
        Form form = Game.form();
        // Two characters and a string with a space are both refused; three letters or digits are
        // accepted and stored in nameInput.
        Game.submit(form, "a1", true);
        assertEquals("名称输入失败，请输入3位数字或字母昵称", Game.label(form));
        Game.submit(form, "a b", true);
        assertEquals("名称输入失败，请输入3位数字或字母昵称", Game.label(form));
        Game.submit(form, "a1b", true);
        assertEquals("名称输入成功", Game.label(form));
        assertEquals("a1b", ScoreStore.nameInput);
        // After a valid name, the display returns to the game canvas on its own.
        Game.waitFor(() -> Display.getDisplay(MainMIDlet.current).getCurrent() == Game.canvas, 3000);

        PuzzleBoard levels = PuzzleBoard.getInstance();
        assertEquals(0, levels.maxLevels[0]);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 101);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        // Help opens at page 0; three presses of 1 step through it to -1, which closes help.
        assertEquals(0, TimerScreen.helpPage);
        for (int page = 1; page <= 3; page++) {
            Game.press(Canvas.KEY_NUM1);
        }
        assertEquals(-1, TimerScreen.helpPage);

        // a swap that makes a line of 3: it clears, scores, drops and refills
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        // A line of 3 scores 300. Once the board settles, every cell holds a colour from 0 to 6,
        // so nothing is left empty after the refill.
        Game.waitFor(() -> Game.play().score == 300, 3000);
        Game.waitFor(() -> Game.board().getState() == 5, Game.SETTLE);
        byte[][] sTile = (byte[][]) Game.get(BallBoard.class, Game.board(), "sTile");
        for (byte[] row : sTile) {
            for (byte cell : row) {
                assertTrue(cell >= 0 && cell < 7);
            }
        }

        // '#' clears one colour, then cools down
        Game.pressUntil(Canvas.KEY_POUND, () -> Game.board().getState() == 14);
        Game.waitFor(() -> Game.board().getState() == 5, Game.SETTLE);
        assertTrue(Game.board().cooldown > 0);
        assertEquals(500, Game.board().cooldownLength);

        // bar full: the next match clears the level and unlocks the next one
        TimerScreen bar = Game.bar();
        long elapsed = (Long) Game.get(TimerScreen.class, bar, "elapsed");
        // Moving startTime this far past the elapsed time makes the bar read 100.
        Game.set(TimerScreen.class, bar, "startTime", elapsed + 200000L);
        Game.waitFor(() -> Game.play().barPercent == 100, 2000);
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 15, Game.SETTLE);
        int roundScore = Game.play().score;
        // Clearing the level records the round score and the nickname in time mode's top slot.
        assertEquals(roundScore, ScoreStore.scores[0]);
        assertEquals("a1b", ScoreStore.names[0]);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 11);
        assertEquals(1, levels.maxLevels[0]);
        // The shown level starts at the newly unlocked 1, and up and down move it between 0 and 1.
        assertEquals(1, levels.getDisplayValue(0));
        Game.press(Game.code(Canvas.UP));
        assertEquals(0, levels.getDisplayValue(0));
        Game.press(Game.code(Canvas.DOWN));
        assertEquals(1, levels.getDisplayValue(0));

        // level 2, bar empty: the round ends on the result screen and the score is ranked
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 101);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        Game.waitFor(() -> Game.board().getState() == 5, 5000);
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 5, Game.SETTLE);
        // the bar's time moves at most 1 s a tick, so the last tick's time moves with it
        Game.set(TimerScreen.class, Game.bar(), "lastUsed", 400000);
        // A negative startTime empties the bar, so the round ends on the result screen (state
        // 100).
        Game.set(TimerScreen.class, Game.bar(), "startTime", -400000L);
        Game.waitFor(() -> Game.play().getState() == 100, 8000);
        int finalScore = Game.play().score;
        assertTrue(finalScore > roundScore);
        assertEquals(finalScore, ScoreStore.scores[0]);
        // The higher final score takes slot 0 and pushes the level-1 score down to slot 1.
        assertEquals(roundScore, ScoreStore.scores[1]);
        assertEquals("a1b", ScoreStore.names[1]);
        Game.pressUntil(Game.LEFT_SOFT, () -> GameCanvas.screenState == 3);
    }
}
