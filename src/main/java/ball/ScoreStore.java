/*
 * Keeps local high scores and option flags and saves them in a RecordStore with two records:
 * record 1 holds the user id, 11 score and name pairs, three puzzle max levels and the ball level,
 * and record 2 holds one byte per flag. Routes 0 and 1 use five-entry tables at indices 0 to 4 and
 * 5 to 9, and route 3 keeps one best at index 10. submitScore checks last place, insertScore
 * shifts the table and saves, and saveSafely rebuilds the store if saving fails. initFlags should
 * run before loadRecords, since a new store's flag record is sized from flags. The format methods
 * build display text for the local and online rankings.
 */
package ball;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import app.online.NetStatus;
import app.online.RecordStorage;

public final class ScoreStore implements Renderable {
    /**
     * Index of the sound flag within flags, set by initFlags.
     */
    static byte soundFlag = 0;
    private static RecordStore store;
    /**
     * Boolean objects, one per option, in the order initFlags adds them.
     */
    private static Vector flags = new Vector();
    public static int[] scores = new int[11];
    /**
     * Last four phone digits per online rank, filled by formatOnlineRanking.
     */
    public static int[] phoneTails = new int[11];
    private static String[] labels;
    private static String emptyString = "";
    public static String[] names;
    public static String playerName;
    public static String nameInput;

    /**
     * A negative index reads as true, and setFlag ignores it.
     */
    private static boolean getFlag(byte index) {
        return index < 0 ? true : ((Boolean) flags.elementAt(index)).booleanValue();
    }

    public static void setFlag(byte index, boolean value) {
        if (index < 0) {
            return;
        }

        flags.setElementAt(new Boolean(value), index);
    }

    /**
     * Appends a flag that starts true and returns its index.
     */
    private static byte addFlag(boolean value) {
        flags.addElement(new Boolean(true));
        return (byte) (flags.size() - 1);
    }

    public static void loadRecords() throws RecordStoreException {
        // true creates the store if it does not exist yet.
        store = RecordStore.openRecordStore("swophy", true);
        byte[] data;
        int i;
        // A new store gets an empty record 1 and record 2 with the current flags, so ids 1 and 2
        // exist below.
        if (store.getNumRecords() == 0) {
            for (i = 1; i < 2; ++i) {
            	store.addRecord(null, 0, 0);
            }

            byte[] flagData = new byte[flags.size()];

            for (byte index = 0; index < flags.size(); ++index) {
                flagData[index] = (byte) (getFlag(index) ? 1 : 0);
            }

            store.addRecord(flagData, 0, flagData.length);
        }

        DataInputStream dataIn;
        // An empty record 1 means nothing was saved yet, so scores are zeroed.
        if (store.getRecordSize(1) > 0) {
            data = store.getRecord(1);
            dataIn = new DataInputStream(new ByteArrayInputStream(data));

            try {
                // The read order must match the write order in saveRecords exactly.
                NetStatus.userId = dataIn.readUTF();

                for (i = 0; i < 11; i++) {          	
                	scores[i] = dataIn.readInt();                  	
                	names[i] = dataIn.readUTF();
                }

                for (i = 0; i < 3; ++i) {
                    PuzzleBoard.getInstance().maxLevels[i] = dataIn.readInt();
                }

                PuzzleBoard.getInstance().resetDisplay();
                BallBoard.level = dataIn.readInt();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
        } else {
            for (i = 0; i < 11; ++i) {
                scores[i] = 0;
            }
        }

        Thread.yield();
        data = store.getRecord(2);

        // Flags are restored byte by byte, a 1 meaning true.
        for (byte index = 0; index < data.length; ++index) {
            setFlag(index, data[index] == 1);
        }

        // Nulling store after closing stops resetRecords from closing it a second time.
        store.closeRecordStore();
        store = null;
    }

    private static void saveRecords() throws RecordStoreException {
        // false makes a missing store raise an exception, which sends saveSafely to resetRecords.
        store = RecordStore.openRecordStore("swophy", false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(baos);

        try {
            dataOut.writeUTF(NetStatus.userId);

            for (int i = 0; i < 11; ++i) {
            	 dataOut.writeInt(scores[i]);
                 dataOut.writeUTF(names[i]);
            }

            for (int i = 0; i < 3; ++i) {
                dataOut.writeInt(PuzzleBoard.getInstance().maxLevels[i]);
            }

            dataOut.writeInt(BallBoard.level);
            byte[] data = baos.toByteArray();
            store.setRecord(1, data, 0, data.length);
        } catch (IOException e) {
            System.out.println(e.toString());
        }

        byte[] flagData = new byte[flags.size()];

        for (int i = 0; i < flags.size(); ++i) {
            flagData[i] = (byte) (getFlag((byte) i) ? 1 : 0);
        }

        store.setRecord(2, flagData, 0, flagData.length);
        store.closeRecordStore();
        store = null;
    }

    /**
     * Deletes and recreates the store, then saves again, keeping the sound flag across the
     * rebuild. Returns true if that fails, after zeroing scores.
     */
    private static boolean resetRecords(boolean unused) {
        boolean failed = false;

        try {
            // A copy, since loadRecords zeroes scores in place when the new store is empty.
            int[] savedScores = new int[11];
            // Scores are copied because loadRecords zeroes the array in place when the new store
            // is empty.
            System.arraycopy(scores, 0, savedScores, 0, 11);
            String[] savedNames = names;
            boolean savedFlag = getFlag(soundFlag);

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    ;
                }
            }

            try {
                // A store that is already gone is fine, since it is recreated next.
                RecordStore.deleteRecordStore("swophy");
            } catch (RecordStoreNotFoundException e) {
                ;
            }

            loadRecords();
            scores = savedScores;
            names = savedNames;
            setFlag(soundFlag, savedFlag);
            saveRecords();
        } catch (RecordStoreException e) {
            scores = new int[11];
            setFlag(soundFlag, true);
            failed = true;
        }

        return failed;
    }

    public static boolean[] getFlags() {
        int size = flags.size();
        boolean[] ret = new boolean[size];

        for (int i = 0; i < size; ++i) {
            ret[i] = ((Boolean) flags.elementAt(i)).booleanValue();
        }

        return ret;
    }

    public static void initFlags() {
        Vector items = new Vector(0, 2);
        items.addElement(UiStrings.soundOn);
        items.addElement(UiStrings.enterPhoneInput);
        // soundFlag is the first flag, paired with the sound label.
        soundFlag = addFlag(true);
        addFlag(true);
        String[] labels = new String[items.size()];
        boolean[] states = new boolean[flags.size()];

        for (byte i = 0; i < labels.length; ++i) {
            labels[i] = (String) items.elementAt(i);
            states[i] = getFlag(i);
        }

    }

    public static String formatScores(int route) {
        StringBuffer sb = new StringBuffer();
        int i;
        // Route 3 shows only the single best score and name at index 10.
        if (route == 3) {
            sb.append("当前最高分：\n\n");
            sb.append(scores[10]);
            sb.append("     ");
            sb.append(names[10]);
            sb.append("\n");
        } else {
            for (i = 0; i < labels.length; ++i) {
                sb.append(labels[i]);
            }

            // Route 1 covers indices 5 to 9, numbered 1 to 5 on screen.
            for (i = route * 5; i < 5 * (route + 1); ++i) {
                sb.append(new StringBuffer().append(i + 1 - route * 5)
                		.append(".  ").toString());
                sb.append("         ");
                sb.append(names[i]);
                sb.append("      ");
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    public static String formatOnlineRanking() {
        StringBuffer sb = new StringBuffer();

        int i;
        for (i = 0; i < RecordStorage.rankHeaders.length; ++i) {
            sb.append(RecordStorage.rankHeaders[i]);
        }

        // The online list shows the top five entries from NetStatus.
        for (i = 0; i < 5; ++i) {
            sb.append(i + 1);
            sb.append("  ");
            sb.append(NetStatus.nickList[i]);
            // Only an 11-digit phone number gives a tail, its characters 7 to 10. Any other value
            // becomes four spaces, which give a tail of 0.
            String phoneTail = NetStatus.mobileList[i] != null && NetStatus.mobileList[i].length() == 11
            		? NetStatus.mobileList[i].substring(7, 11) : "    ";
            phoneTails[i] = phoneTail.trim().length() > 0 ? Integer.parseInt(phoneTail) : 0;
            sb.append("\n");
        }

        sb.append("\n");
        // The player's own rank and last upload time follow the list.
        sb.append(new StringBuffer()
        		.append(RecordStorage.rankPrefix).append(
        				"").append(NetStatus.ownRank)
        				.toString());
        sb.append("\n");
        sb.append(new StringBuffer()
        		.append(RecordStorage.uploadTimePrefix)
        		.append("").append(NetStatus.lastUploadTime)
        		.toString());
        return sb.toString();
    }

    public static void submitScore(int score, int route) {
        if (route == 3) {
            // A score is inserted only if it beats the last place; route 0 compares with
            // scores[4].
            if (score > scores[10]) {
                insertScore(score, route);
            }
        } else if (score > scores[5 * (route + 1) - 1]) {
            insertScore(score, route);
        }

    }

    private static void insertScore(int score, int route) {
        if (route == 3) {
            if (score > scores[10]) {
                scores[10] = score;
                names[10] = playerName;
            }
        } else {
            // A winning score swaps into its slot and the displaced entry carries on down, so the
            // last one drops off; inserting 60 into 90, 70, 50, 30, 10 gives 90, 70, 60, 50, 30.
            // playerName ends holding the last displaced name.
            for (int i = route * 5; i < 5 * (route + 1); ++i) {
                if (score > scores[i]) {
                    int tmpScore = scores[i];
                    scores[i] = score;
                    score = tmpScore;
                    String tmpName = names[i];
                    names[i] = playerName;
                    playerName = tmpName;
                }
            }
        }

        // Every insert is saved at once.
        saveSafely();
    }

    public static void saveSafely() {
        try {
            saveRecords();
        } catch (RecordStoreException e) {
            // A failed save rebuilds the store, keeping the current scores where it can.
            resetRecords(false);
        }

    }

    static {
        // Column headers for the local table, joined with spaces and ended by a newline.
        labels = new String[]{"名次", " ", "名称", "    ", "分数", "\n"};
        // Every name starts as the empty string, so tables and saves never read a null name.
        names = new String[]{emptyString, emptyString, emptyString,
                emptyString, emptyString, emptyString,
                emptyString, emptyString, emptyString,
                emptyString, emptyString, emptyString};
        playerName = "";
        nameInput = "";
    }
}
