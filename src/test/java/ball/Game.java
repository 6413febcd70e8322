package ball;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Starts the real MainMIDlet under MicroEmulator's Headless host, in this JVM, and drives its
 * GameCanvas through its own keyPressed/keyReleased.
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;

    static void start(String rankingUrl, String... rms) throws Exception {
        File jad = File.createTempFile("ball", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: ball, , ball.MainMIDlet\nMIDlet-Name: ball\nMIDlet-Vendor: ball\n"
                    + "MIDlet-Version: 1.0\nRanking-Server-URL: " + rankingUrl + "\n");
        }
        String[] args = { "--appclassloader", "system", "--resizableDevice", "360", "360", "ball.MainMIDlet",
                "--propertiesjad", jad.getPath() };
        if (rms.length > 0) {
            String[] withRms = new String[args.length + 2];
            withRms[0] = "--rms";
            withRms[1] = rms[0];
            System.arraycopy(args, 0, withRms, 2, args.length);
            args = withRms;
        }
        Headless.main(args);
        waitFor(() -> MainMIDlet.gameCanvas != null && GameCanvas.screenState == 0, 20000);
        canvas = MainMIDlet.gameCanvas;
    }

    /** Starts and goes through the sound choice (sound off) and the intro, skipped, to the main menu. */
    static void toMainMenu() throws Exception {
        toMainMenu("http://localhost:1/");
    }

    static void toMainMenu(String rankingUrl) throws Exception {
        start(rankingUrl);
        pressUntil(RIGHT_SOFT, () -> GameCanvas.screenState == 1);
        waitFor(() -> GameCanvas.screenState == 2, 20000);
        pressUntil(RIGHT_SOFT, () -> GameCanvas.screenState == 3);
    }

    /**
     * How long a wait for the board to settle after a swap or a power may last: the refill can line
     * up a new run, and each such chain clears, drops and refills again for about 1.5 s more.
     */
    static final long SETTLE = 30000;

    static int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /**
     * Waits until the game loop has just cleared its keys, so that a press made now is not cleared
     * unread; the loop clears a bit no key uses, which marks that moment.
     */
    static void afterClear() {
        set(GameCanvas.class, canvas, "keysPressed", 1L << 40);
        long end = System.currentTimeMillis() + 2000;
        while ((Long) get(GameCanvas.class, canvas, "keysPressed") != 0 && System.currentTimeMillis() < end) {
            sleep(1);
        }
    }

    static void press(int keyCode) {
        afterClear();
        canvas.keyPressed(keyCode);
        sleep(150);
        canvas.keyReleased(keyCode);
        sleep(150);
    }

    /** From the main menu through the level select and the exhibition text into play. */
    static void playMode(int entry) {
        pickMenu(entry, 11);
        pressUntil(code(Canvas.FIRE), () -> GameCanvas.screenState == 101);
        pressUntil(code(Canvas.FIRE), () -> GameCanvas.screenState == 12);
        while (TimerScreen.helpPage >= 0) {
            press(Canvas.KEY_NUM1);
        }
        waitFor(() -> board().getState() == 5, 10000);
    }

    static void fire() {
        press(code(Canvas.FIRE));
    }

    /** Presses again while the key was lost in a screen change, up to five times. */
    static void pressUntil(int keyCode, BooleanSupplier done) {
        for (int i = 0; i < 5; i++) {
            press(keyCode);
            if (poll(done, 1500)) {
                return;
            }
        }
        throw new AssertionError("key " + keyCode + " did not lead on; screen " + GameCanvas.screenState);
    }

    /** Slides the main menu to entry index and picks it. */
    static void pickMenu(int index, int expectedScreen) {
        waitFor(() -> GameCanvas.screenState == 3, 5000);
        for (int i = 0; i < index; i++) {
            int before = (Integer) get(MenuScreen.class, null, "selectedIndex");
            pressUntil(code(Canvas.DOWN), () -> (Integer) get(MenuScreen.class, null, "selectedIndex") != before);
        }
        pressUntil(code(Canvas.FIRE), () -> GameCanvas.screenState == expectedScreen);
    }

    static GameScreen play() {
        return GameCanvas.getGameScreen();
    }

    static BallBoard board() {
        return play().board;
    }

    static TimerScreen bar() {
        return (TimerScreen) get(GameScreen.class, play(), "panel");
    }

    /**
     * Waits for the cursor, then lays colours (row by row; -1 for an empty cell) on the board and
     * puts the cursor on (2, 2).
     */
    static void layBoard(int[][] colours) {
        waitFor(() -> board().getState() == 5, 10000);
        layBoard(board(), colours);
    }

    static void layBoard(BallBoard board, int[][] colours) {
        byte[][] sTile = (byte[][]) get(BallBoard.class, board, "sTile");
        Hero[][] hTile = (Hero[][]) get(BallBoard.class, board, "hTile");
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 7; c++) {
                byte colour = (byte) (colours[r][c] < 0 ? 100 : colours[r][c]);
                hTile[r][c].start(colour, (byte) 2);
                hTile[r][c].setMode((byte) 0);
                sTile[r][c] = colour;
            }
        }
        set(BallBoard.class, board, "cursorRow", 2);
        set(BallBoard.class, board, "cursorCol", 2);
        sleep(250);
    }

    /** A board with no run: neighbours differ by 1 along a row and by 2 down a column. */
    static int[][] plainBoard() {
        int[][] b = new int[7][7];
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 7; c++) {
                b[r][c] = (2 * r + c) % 5;
            }
        }
        return b;
    }

    /**
     * plainBoard with a move: swapping (2,2) and (2,3) lines up colour 4 in column 2. Rows 5-6 of
     * columns 4-6 hold a second move in colours 5 and 6: a run through the refilled top of column
     * 2 stays in that column, and the colour power, which picks among the colours the first levels
     * roll (0 to 4), leaves those bottom cells in place. So a move is left whatever the refill brings.
     */
    static int[][] oneMoveBoard() {
        int[][] b = plainBoard();
        b[0][2] = 4;
        b[1][2] = 4;
        b[2][3] = 4;
        b[2][2] = 1;
        b[5][4] = b[5][6] = b[6][5] = 5;
        b[6][4] = b[5][5] = b[6][6] = 6;
        return b;
    }

    /** Picks the cursor's tile and swaps it with the one in the direction given. */
    static void swap(int gameAction) {
        fire();
        press(code(gameAction));
    }

    /** Moves down a menu list, which opens on its first entry, to entry and picks it. */
    static void pickListEntry(int entry, int expectedScreen) {
        for (int i = 0; i < entry; i++) {
            press(code(Canvas.DOWN));
        }
        pressUntil(code(Canvas.FIRE), () -> GameCanvas.screenState == expectedScreen);
    }

    static boolean poll(BooleanSupplier c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return c.getAsBoolean();
    }

    static void waitFor(BooleanSupplier c, long ms) {
        if (!poll(c, ms)) {
            throw new AssertionError("timed out; screen " + GameCanvas.screenState);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The form on the display now, once the game has put one there. */
    static Form form() {
        waitFor(() -> Display.getDisplay(MainMIDlet.current).getCurrent() instanceof Form, 5000);
        return (Form) Display.getDisplay(MainMIDlet.current).getCurrent();
    }

    /** Types text into the form's field and sends its OK (确定) or back (返回) command. */
    static void submit(Form form, String text, boolean ok) {
        ((TextField) form.get(0)).setString(text);
        Object listener = get(Displayable.class, form, "listener");
        Object command = get(listener.getClass(), listener, ok ? "okCommand" : "backCommand");
        ((javax.microedition.lcdui.CommandListener) listener).commandAction((javax.microedition.lcdui.Command) command, form);
    }

    static String label(Form form) {
        return form.get(0).getLabel();
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        try {
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
