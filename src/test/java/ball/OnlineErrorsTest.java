/*
 * Opens the options screen and moves to option 1. It uploads twice: first with a seven-digit
 * phone, which the running server refuses, then with a valid phone after the server is stopped.
 * Each time it waits for uploadStep 3 and checks NetStatus.state and the status text. KEY_NUM1
 * then returns uploadStep to 0.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.online.NetStatus;

import com.sun.net.httpserver.HttpServer;

import server.RankingServer;

/** The upload's error paths: the server's refusal shows its message; with the server down the failure text shows. */
public class OnlineErrorsTest {
    private static int uploadStep() {
        return (Integer) Game.get(MenuScreen.class, null, "uploadStep");
    }

    private static String status() {
        return (String) Game.get(NetStatus.class, NetStatus.instance, "statusText");
    }

    @Test
    public void refusalThenServerDown() throws Exception {
        HttpServer server = RankingServer.start(0);
        Game.toMainMenu("http://localhost:" + server.getAddress().getPort() + "/rank");
        Game.pickMenu(5, 4);
        Game.press(Game.code(Canvas.DOWN));
        Game.waitFor(() -> (Integer) Game.get(MenuScreen.class, null, "optionItem") == 1, 2000);

        // The server answers this seven-digit number with State 1 and a message. ConnectThread
        // keeps that message, because it writes its own failure text only when state is not "1".
        NetStatus.phone = "1380013";
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> uploadStep() == 3, 5000);
        assertEquals("1", NetStatus.state);
        assertEquals("手机号无效，请输入11位手机号", status());
        Game.press(Canvas.KEY_NUM1);
        Game.waitFor(() -> uploadStep() == 0, 2000);

        // With the server down the request throws, and ConnectThread's catch clears state and sets
        // the failure text.
        server.stop(0);
        NetStatus.phone = "13800138000";
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> uploadStep() == 3, 10000);
        // busy must be false again, since ConnectThread resets it in finally even when the request
        // failed.
        assertFalse(NetStatus.busy);
        assertEquals("", NetStatus.state);
        assertEquals("连接失败，请稍后再试", status());
        Game.press(Canvas.KEY_NUM1);
        Game.waitFor(() -> uploadStep() == 0, 2000);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 3);
    }
}
