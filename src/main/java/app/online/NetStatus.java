package app.online;

import ball.Constants;

import javax.microedition.lcdui.Graphics;

/**
 * Shared online state lives in static fields so the connect thread, parser and screens can read
 * and write it without passing references.
 */
public final class NetStatus {
	public static String state = "";
	public static String message = "";
	public static String userId = "";
	public static String phone = "";
	public static String playerId = "";
	public static Settings config = new Settings();
	public static String nick = "";
	/**
	 * Kept as a decimal string because it is stored and read back as text and sized into the three
	 * lists.
	 */
	public static String recordCount = "0";
	
	private String statusText = "";
	public static boolean busy = false;
	public static NetStatus instance;
	private static ConnectThread connectThread;
	public static ResponseParser parser = new ResponseParser();
	public static String[] nickList;
	public static String[] mobileList;
	public static String[] scoreList;
	public static String ownRank = "#";
	public static String lastUploadTime = "#";

	public NetStatus() {
		instance = this;
	}

	/**
	 * busy is set for any value, but only 1 to 3 start a thread. A thread is started only when
	 * none exists, so repeated calls while connecting do nothing. The text is set before the start,
	 * since a refused connection can end the thread and set its result at once.
	 */
	public final void startConnect(int requestType) {
		busy = true;
		switch (requestType) {
		case 1: {
			if (connectThread == null) {
				connectThread = new ConnectThread();
				connectThread.setCancelled(false);
				connectThread.setRequestType((byte) 1);
				statusText = "正在连接，请稍候";
				connectThread.start();
			}

			return;
		}

		case 2: {
			if (connectThread == null) {
				connectThread = new ConnectThread();
				connectThread.setCancelled(false);
				connectThread.setRequestType((byte) 2);
				statusText = "正在连接，请稍候";
				connectThread.start();
			}

			return;
		}
		
		case 3: {
			if (connectThread == null) {
				connectThread = new ConnectThread();
				connectThread.setCancelled(false);
				connectThread.setRequestType((byte) 3);
				statusText = "正在连接，请稍候";
				connectThread.start();
			}

			return;
		}
		}
	}

	public final void setStatusText(String string) {
		statusText = string;
	}

	public final boolean hasStatusText() {
		return !statusText.equals("") && statusText != null;
	}

	public final void paintStatus(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 95, 320, 50);
		graphics.setFont(Constants.font);
		graphics.setColor(16777215);
		// Subtraction binds tighter than the shift, so this is (240 - fontHeight) / 2. A font
		// height of 16 gives y = 112. Anchor 17 is HCENTER | TOP.
		graphics.drawString(statusText, 160, 240 - Constants.fontHeight >> 1, 17);
	}

	/**
	 * Dropping the thread reference lets the next startConnect start a new request.
	 */
	public final void clearStatus() {
		statusText = "";
		connectThread = null;

	}
}
