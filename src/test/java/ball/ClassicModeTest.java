/*
 * Runs classic mode, entry 1 of the main menu, through the Game helpers. It first checks the empty
 * bar and the first background, then fills the bar with a scoring swap and a pushed timer, and
 * clears level 1 with a second swap. It then plays the next level on a board with no move and
 * waits for the round to end. Private fields are read and set through reflection.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Matches fill the power bar; full clears the level; no move left ends the round. */
public class ClassicModeTest {
    @Test
    public void powerBarFillsClearsAndRoundEndsWithoutMoves() throws Exception {
        Game.toMainMenu();
        Game.playMode(1);
        assertEquals(0, Game.play().barPercent);
        // level 1 of every mode has the first background
        int[] shown = new int[1], first = new int[1];
        ((Image) Game.get(GameScreen.class, Game.play(), "background")).getRGB(shown, 0, 1, 0, 0, 1, 1);
        GameUtils.loadImage("bg1.png").getRGB(first, 0, 1, 0, 0, 1, 1);
        assertEquals(first[0], shown[0]);
        // On oneMoveBoard, swapping the cursor tile (2,2) to the right lines up colour 4 in column
        // 2, so this swap scores.
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 5 && Game.play().barPercent > 0, Game.SETTLE);

        int total = (Integer) Game.get(TimerScreen.class, Game.bar(), "total");
        // Writing total into startTime is what brings the bar to 100 within the two-second wait
        // below.
        Game.set(TimerScreen.class, Game.bar(), "startTime", (long) total);
        Game.waitFor(() -> Game.play().barPercent == 100, 2000);
        Game.layBoard(Game.oneMoveBoard());
        Game.swap(Canvas.RIGHT);
        Game.waitFor(() -> Game.board().getState() == 15, Game.SETTLE);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 11);
        // maxLevels counts unlocked levels, so one cleared level reads 1.
        assertEquals(1, PuzzleBoard.getInstance().maxLevels[1]);

        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 101);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        Game.layBoard(Game.plainBoard());
        // The board has no run and deepestGap is zeroed before state 10 is forced, so play can
        // only end the round.
        Game.set(BallBoard.class, Game.board(), "deepestGap", 0);
        Game.board().setState((byte) 10);
        Game.waitFor(() -> Game.board().getState() == 11, 3000);
        Game.waitFor(() -> Game.play().getState() == 100, 9000);
        assertTrue(GameCanvas.screenState == 12);
    }
}
