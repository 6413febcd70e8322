/*
 * Checks that saved data outlives a process. One JVM saves a score, a name, a level unlock, the
 * board level and a phone number; a second JVM with the same home directory only starts and prints
 * what it loaded. The test then compares that printed line. run() launches main in each new
 * process and collects its output.
 */
package ball;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import app.online.NetStatus;
import app.online.RecordStorage;

/** What the game saves is loaded again at the next start (record stores as files). */
public class PersistenceTest {
    @Test
    public void savedDataIsThereAfterRestart() throws Exception {
        File home = Files.createTempDirectory("ball-home").toFile();
        // The save run must finish before the load run, since both share the record files under
        // home.
        assertEquals("saved", run(home, "save"));
        // The fields are: score 777, name xyz, maxLevels[0] of 1 after one increment, sound false
        // because the right soft key was pressed at start, level 2 and the phone.
        assertEquals("777 xyz 1 false 2 13800138000", run(home, "load"));
    }

    /** Runs main in a new JVM whose record stores live under home, and returns its last line. */
    private static String run(File home, String mode) throws Exception {
        // user.home points the record stores at the temporary directory, and the same class path
        // lets the child run this class's main.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), PersistenceTest.class.getName(),
                mode).redirectErrorStream(true).start();
        String last = "";
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                // Only lines prefixed "RESULT " count, and the last one wins; other output the
                // game prints is ignored.
                last = line.startsWith("RESULT ") ? line.substring(7) : last;
            }
        }
        // The output is fully read before waiting, so a full pipe cannot stall the child.
        p.waitFor();
        return last;
    }

    public static void main(String[] args) throws Exception {
        Game.start("http://localhost:1/", "file");
        if (args[0].equals("save")) {
            Game.pressUntil(Game.RIGHT_SOFT, () -> GameCanvas.screenState == 1);
            ScoreStore.playerName = "xyz";
            ScoreStore.submitScore(777, 0);
            PuzzleBoard.getInstance().increment(0);
            BallBoard.level = 2;
            ScoreStore.saveSafely();
            NetStatus.phone = "13800138000";
            RecordStorage.saveRecord();
            System.out.println("RESULT saved");
        } else {
            System.out.println("RESULT " + ScoreStore.scores[0] + " " + ScoreStore.names[0] + " "
                    + PuzzleBoard.getInstance().maxLevels[0] + " " + ScoreStore.getFlags()[ScoreStore.soundFlag]
                    + " " + BallBoard.level + " " + NetStatus.phone);
        }
        // exit ends the JVM even while threads started by the game are still running.
        System.exit(0);
    }
}
