/*
 * MIDlet entry point: the first startApp creates the GameCanvas, shows it and starts its thread,
 * later startApp calls do nothing, and pauseApp forwards to the canvas.
 */
package ball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
    public static MainMIDlet current;
    public static GameCanvas gameCanvas;

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        gameCanvas.pause();
    }

    protected void startApp() {
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.startThread();
        }
    }

    public MainMIDlet() {
        current = this;
    }
}
