package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.online.NetStatus;

import com.sun.net.httpserver.HttpServer;

import server.RankingServer;

/** Sound toggle saved and shown, the phone form, and the upload with its status. */
public class OptionsTest {
    @Test
    public void soundPhoneAndUpload() throws Exception {
        // Port 0 lets the system choose a free port; the game's URL is built from the port
        // actually bound.
        HttpServer server = RankingServer.start(0);
        Game.toMainMenu("http://localhost:" + server.getAddress().getPort() + "/rank");
        Game.pickMenu(5, 4);
        boolean[] checked = (boolean[]) Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "itemChecked");
        assertFalse(checked[0]);
        Game.fire();
        assertTrue(checked[0]);
        assertTrue(SoundManager.enabled);
        assertTrue(ScoreStore.getFlags()[ScoreStore.soundFlag]);

        // Down then fire moves from the sound item to the phone entry, which opens a Form.
        Game.press(Game.code(Canvas.DOWN));
        Game.fire();
        Form form = Game.form();
        // The ten-digit number is refused and NetStatus.phone stays empty; only the eleven-digit
        // one below is stored.
        Game.submit(form, "1380013800", true);
        assertEquals("号码输入失败", Game.label(form));
        assertEquals("", NetStatus.phone);
        Game.submit(form, "13800138000", true);
        assertEquals("号码输入成功", Game.label(form));
        assertEquals("13800138000", NetStatus.phone);
        Game.waitFor(() -> !(javax.microedition.lcdui.Display.getDisplay(MainMIDlet.current).getCurrent() instanceof Form), 3000);

        ScoreStore.scores[0] = 4321;
        ScoreStore.names[0] = "a1b";
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> (Integer) Game.get(MenuScreen.class, null, "uploadStep") == 2, 5000);
        assertEquals("上传成功", Game.get(NetStatus.class, NetStatus.instance, "statusText"));
        assertEquals("1", NetStatus.userId);
        Game.press(Canvas.KEY_NUM1);
        Game.waitFor(() -> (Integer) Game.get(MenuScreen.class, null, "uploadStep") == 0, 2000);
        server.stop(0);
    }
}
