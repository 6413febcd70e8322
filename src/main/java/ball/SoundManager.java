/*
 * Plays short sounds on a worker thread. The constructor prepares one Player per id, play records
 * the wanted id and wakes the worker, and run starts that Player off the caller's thread. The low
 * byte of each id is its slot in soundFiles and players, and bit 256 or 512 picks the MIDI or WAV
 * type. For example, 261 gives slot 5, open.mid, as MIDI, and it is the only sound set to loop;
 * 518 gives slot 6, menu.wav.
 */
package ball;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager extends Thread {
    public static boolean enabled = false;
    /**
     * Each id's low byte equals its position in this array, so the eleven ids map onto the eleven
     * file names in order.
     */
    private static int[] soundIds = { 512, 257, 514, 259, 516, 261, 518, 519, 520, 521, 266 };
    private static String[] soundFiles = { "gameover.wav", "2.mid", "light.wav", "start.mid", "laser.wav", "open.mid", "menu.wav", "clear.wav", "boom.wav", "gameover.wav", "LOGO/joy_sound.mid" };
    private Player[] players = new Player[11];
    private boolean pending = false;
    private Thread worker;
    private int currentSound = -1;

    public SoundManager() {
        preloadAll();
        worker = new Thread(this);
        worker.start();
    }

    private void preloadAll() {
        for (int i = 0; i < 11; i++) {
            loadPlayer(soundIds[i]);
        }
    }

    public final void run() {
        while (true) {
            synchronized(this) {
                try {
                    // Blocks until play sets pending and calls notify; the flag guards against
                    // waking without a request.
                    while (!pending) {
                        wait();
                    }
                } catch (Exception e) {
                }
            }
            try {
                synchronized(this) {
                    pending = false;
                    if (players[currentSound & 0xff] != null) {
                        players[currentSound & 0xff].start();
                    }
                }
            } catch (Exception e) {
                pending = true;
                loadPlayer(currentSound);
            }
        }
    }

    /**
     * Closes any Player already in the slot, then creates, realizes and prefetches a new one from
     * the resource and sets its volume to 60. Failures are printed and stop the setup at that
     * point.
     */
    private void loadPlayer(int id) {
        try {
            if (players[id & 0xff] != null) {
                players[id & 0xff].close();
                players[id & 0xff] = null;
            }
            InputStream is = getClass().getResourceAsStream("/" + soundFiles[id & 0xff]);
            String type = null;
            if ((id & 256) != 0) {
                type = "audio/midi";
            } else if ((id & 512) != 0) {
                type = "audio/x-wav";
            }
            players[id & 0xff] = Manager.createPlayer(is, type);
            players[id & 0xff].realize();
            players[id & 0xff].prefetch();
            if (id == 261) {
                players[id & 0xff].setLoopCount(-1);
            }
            VolumeControl vc = (VolumeControl) players[id & 0xff].getControl("VolumeControl");
            vc.setLevel(60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void play(int id, boolean loop) {
        try {
            if (currentSound == id && players[currentSound & 0xff] != null) {
                // A request for the sound that is already playing is ignored.
                if (players[currentSound & 0xff].getState() == Player.STARTED) {
                    return;
                }
            }
            // Any different or stopped sound first stops the current one, so the worker starts
            // only the latest request.
            stopPlayback();
            pending = true;
            currentSound = id;
            notify();
        } catch (Exception e) {
        }
    }

    public final void stopPlayback() {
        try {
            if (players[currentSound & 0xff] != null) {
                players[currentSound & 0xff].stop();
            }
        } catch (Exception e) {
        }
    }
}
