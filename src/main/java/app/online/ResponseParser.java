package app.online;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class ResponseParser {
	// Maps response field names to the branch that stores them
	private Hashtable fieldIndex = new Hashtable();

	public ResponseParser() {
		fieldIndex.put("State", new Integer(0));
		fieldIndex.put("Message", new Integer(1));
		fieldIndex.put("id", new Integer(2));
		fieldIndex.put("key", new Integer(3));
		fieldIndex.put("ScoreTop", new Integer(4));
		fieldIndex.put("TopRecord", new Integer(5));
		fieldIndex.put("Nick", new Integer(6));
		fieldIndex.put("Mobile", new Integer(7));
		fieldIndex.put("Score", new Integer(8));
	}

	/**
	 * Parsing errors are printed and swallowed. Fields already read stay assigned.
	 */
	final void parseResponse(String res) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(res.getBytes("UTF-8"));
			KXmlParser reader = new KXmlParser();
			reader.setInput(new InputStreamReader(bais, "UTF-8"));
			reader.next();
			int entry = -1;
			// The first next() skips the root's start tag. Each field must be a start tag and end
			// on an end tag. A lone end tag ends the root.
			while (reader.next() != XmlPullParser.END_TAG) {
				reader.require(XmlPullParser.START_TAG, null, null);
				String name = reader.getName();
				// A name missing from fieldIndex gives null here, and the unboxing throws, which
				// ends parsing.
				switch (((Integer) fieldIndex.get(name)).intValue()) {
				case 0:
					NetStatus.state = reader.nextText();
					break;

				case 1:
					NetStatus.message = reader.nextText();
					// This relies on State arriving before Message in the response.
					if(NetStatus.state.equals("1"))
						NetStatus.instance.setStatusText(NetStatus.message);
					break;

				case 2:
					NetStatus.userId = reader.nextText();
					break;

				case 3:
					NetStatus.playerId = reader.nextText();
					break;

				case 4:
					NetStatus.ownRank = reader.nextText();
					break;
				case 5:
					NetStatus.lastUploadTime = reader.nextText();
					break;
				// Each Nick opens the next ranking entry; its Mobile and Score follow it.
				case 6:
					NetStatus.nickList = put(NetStatus.nickList, ++entry, reader.nextText());
					NetStatus.recordCount = String.valueOf(entry + 1);
					break;
				case 7:
					NetStatus.mobileList = put(NetStatus.mobileList, entry, reader.nextText());
					break;
				case 8:
					NetStatus.scoreList = put(NetStatus.scoreList, entry, reader.nextText());
					break;
				}
				reader.require(XmlPullParser.END_TAG, null, null);
			}
			reader.require(XmlPullParser.END_TAG, null, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Stores value at index, growing the list when it is too short.
	 */
	private static String[] put(String[] list, int index, String value) {
		if (list == null || list.length <= index) {
			String[] longer = new String[index + 1];
			if (list != null) {
				System.arraycopy(list, 0, longer, 0, list.length);
			}
			list = longer;
		}
		list[index] = value;
		return list;
	}
}
