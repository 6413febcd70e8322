/*
 * Starts RankingServer in this JVM and posts zed's 900 to it. It then runs the game against the
 * same URL and stores two local scores. It checks the local table, then the online view, first
 * without a phone and then after the game's own type-2 upload. Last it checks the fetched lists,
 * the phone tails and the player's rank.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.online.NetStatus;

import com.sun.net.httpserver.HttpServer;

import server.RankingServer;

/** Local top five with names; online ranking (or its absence without a phone); left/right switch. */
public class HighScoresTest {
    private static void upload(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Requiring 200 and closing the reply makes sure the entry is on the server before the
        // game starts.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static int onlineStep() {
        return (Integer) Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "onlineStep");
    }

    @Test
    public void localThenOnlineRanking() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports.
        HttpServer server = RankingServer.start(0);
        String url = "http://localhost:" + server.getAddress().getPort() + "/rank";
        // The form has the same fields that ConnectThread sends for type 2, with an empty id.
        upload(url, "type=2&mobile=13900001111&score=900&nick=zed&id=");
        Game.toMainMenu(url);
        ScoreStore.playerName = "bob";
        ScoreStore.submitScore(700, 0);
        ScoreStore.playerName = "amy";
        // amy's 800 is submitted after bob's 700 but must sort first, so scores[0] and names[0]
        // are 800 and amy.
        ScoreStore.submitScore(800, 0);

        Game.pickMenu(6, 5);
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 6);
        String local = ScoreStore.formatScores(0);
        assertTrue(local.indexOf("amy") < local.indexOf("bob"));
        assertEquals(800, ScoreStore.scores[0]);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 5);

        Game.press(Game.code(Canvas.RIGHT));
        assertEquals(1, Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "rankingView"));
        Game.fire();
        // NetStatus.phone is not set yet, so FIRE on the online view stops at step 4, and KEY_NUM1
        // returns it to 0.
        assertEquals(4, onlineStep());
        Game.press(Canvas.KEY_NUM1);
        assertEquals(0, onlineStep());

        // the game's own upload of its best time-mode score, as the options screen sends it
        NetStatus.phone = "13800138000";
        // ConnectThread posts scores[0] (800) and names[0] (amy) with this phone; it clears busy
        // in its finally, so waiting on busy covers both success and failure.
        app.online.RecordStorage.startRequest(2);
        Game.waitFor(() -> !NetStatus.busy, 5000);
        NetStatus.instance.clearStatus();
        Game.fire();
        Game.waitFor(() -> onlineStep() == 2, 5000);
        Game.press(Canvas.KEY_NUM1);
        assertEquals(5, onlineStep());
        Game.pressUntil(Game.code(Canvas.FIRE), () -> GameCanvas.screenState == 6);
        // The server lists 900 above 800; only two entries exist, so slot 2 stays empty.
        assertEquals("zed", NetStatus.nickList[0]);
        assertEquals("900", NetStatus.scoreList[0]);
        assertEquals("amy", NetStatus.nickList[1]);
        assertEquals("800", NetStatus.scoreList[1]);
        // 8000 is the last four digits of 13800138000, the phone uploaded with amy's score.
        assertEquals(8000, ScoreStore.phoneTails[1]);
        assertEquals("", NetStatus.nickList[2]);
        String online = ScoreStore.formatOnlineRanking();
        // The game's phone holds the second entry, so its rank reads 2.
        assertTrue(online, online.contains("您的排名：2"));
        // An empty mobile entry must give a tail of 0.
        NetStatus.mobileList[4] = "";
        ScoreStore.formatOnlineRanking();
        assertEquals(0, ScoreStore.phoneTails[4]);
        Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 5);
        Game.press(Game.code(Canvas.LEFT));
        assertEquals(0, Game.get(MenuScreen.class, GameCanvas.getMenuScreen(), "rankingView"));
        server.stop(0);
    }
}
