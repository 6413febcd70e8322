package app.online;

import ball.ScoreStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the ranking server. Type 2 uploads the phone number with the best time-mode
 * score and its name; type 3 asks for the ranking as seen from that phone. The form fields never
 * hold '&', so they are sent as they are.
 */
public final class ConnectThread extends Thread {
	private boolean cancelled;
	private byte requestType;

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final void setRequestType(byte requestType) {
		this.requestType = requestType;
	}

	public final void run() {
		HttpConnection connection = null;
		try {
			// A failed request must not leave the success code of an earlier one.
			NetStatus.state = "";
			StringBuffer body = new StringBuffer().append("type=").append(requestType)
					.append("&mobile=").append(NetStatus.phone);
			if (requestType == 2) {
				body.append("&score=").append(ScoreStore.scores[0]).append("&nick=")
						.append(ScoreStore.names[0]).append("&id=").append(NetStatus.userId);
			}
			byte[] data = body.toString().getBytes("UTF-8");
			connection = (HttpConnection) Connector.open(NetStatus.config.getServerUrl());
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.openOutputStream();
			out.write(data);
			out.close();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				reply.write(b);
			}
			in.close();
			if (!cancelled) {
				NetStatus.parser.parseResponse(new String(reply.toByteArray(), "UTF-8"));
				RecordStorage.saveRecord();
				// A refusal (State 1) already shows the server's Message.
				if (RecordStorage.isSuccessCode()) {
					NetStatus.instance.setStatusText(requestType == 2 ? "上传成功" : "排行榜已更新，按任意键查看");
				} else if (!NetStatus.state.equals("1")) {
					NetStatus.instance.setStatusText("连接失败，请稍后再试");
				}
			}
		} catch (Exception e) {
			NetStatus.state = "";
			if (!cancelled) {
				NetStatus.instance.setStatusText("连接失败，请稍后再试");
			}
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
			NetStatus.busy = false;
		}
	}
}
