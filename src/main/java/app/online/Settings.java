package app.online;

import ball.MainMIDlet;

/**
 * Where the ranking server is: the MIDlet attribute Ranking-Server-URL, from the JAD or the
 * manifest, so that each install points the game at its own server.
 */
public final class Settings {
	public final String getServerUrl() {
		return MainMIDlet.current.getAppProperty("Ranking-Server-URL");
	}
}
