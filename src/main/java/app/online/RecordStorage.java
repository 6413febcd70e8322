/*
 * Persists the NetStatus profile and cached ranking as one record in the GAMERECORD_SCORE record
 * store and reads it back. saveRecord writes UTF strings in a fixed order (ids, nick, phone,
 * count, one nick/mobile/score triple per entry, rank, upload time), and loadRecord must read them
 * in exactly that order. Errors in either are printed and swallowed, so callers see no failure.
 */
package app.online;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	private static NetStatus status = new NetStatus();
	public static String[] rankHeaders = { "名次", "  ", "名称", "     ", "分数", "        ", "尾号", "\n" };
	public static String rankPrefix = "您的排名：";
	public static String uploadTimePrefix = "最后上传时间：";

	/**
	 * The reply from the thread may not be parsed yet when this save runs, so the record can hold
	 * the values from before the request.
	 */
	public static void startRequest(int requestType) {
		status.startConnect(requestType);
		saveRecord();
	}
	
	/**
	 * Only state "0" and state "-1302" count as success; an empty state gives false.
	 */
	public static boolean isSuccessCode() {
		if (NetStatus.state != null && NetStatus.state.equals("0"))
			return true;
		if (NetStatus.state.equals("-1302"))
			return true;
		return false;
	}

	/**
	 * Returns true only when the store holds no record, marking a first run; an existing record or
	 * any exception gives false.
	 */
	public static boolean loadRecord() {
		boolean flag = false;
		try {
			RecordStore recordStore = RecordStore.openRecordStore("GAMERECORD_SCORE", true);
			if (recordStore.getNumRecords() != 0) {
				/*** 读取本地记录 **/
				byte[] bytes = recordStore.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				NetStatus.userId = dis.readUTF();
				NetStatus.nick = dis.readUTF();
				// Interned, since the screens test for no phone number with == "".
				NetStatus.phone = dis.readUTF().intern();
				NetStatus.playerId = dis.readUTF();
				NetStatus.nickList = null;
				NetStatus.mobileList = null;
				NetStatus.scoreList = null;
				NetStatus.recordCount = dis.readUTF();
				// recordCount sizes the three lists afresh; "2" reads two triples, six strings,
				// before the rank and upload time.
				int count =Integer.parseInt(NetStatus.recordCount);
				NetStatus.nickList = new String[count];
				NetStatus.mobileList = new String[count];
				NetStatus.scoreList = new String[count];
				for(int i = 0; i<count; i++)
				{
					NetStatus.nickList[i] = dis.readUTF();
					NetStatus.mobileList[i] = dis.readUTF();
					NetStatus.scoreList[i] = dis.readUTF();
					
				}
				NetStatus.ownRank = dis.readUTF();
				NetStatus.lastUploadTime = dis.readUTF();
				
				dis.close();
				bais.close();
				
			} else {
				flag = true;//第一次运行
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void saveRecord() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("GAMERECORD_SCORE", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(NetStatus.userId);
			dos.writeUTF(NetStatus.nick);
			dos.writeUTF(NetStatus.phone);
			dos.writeUTF(NetStatus.playerId);
			dos.writeUTF(NetStatus.recordCount);
			// recordCount must parse as an int and each list must hold that many entries;
			// otherwise the exception skips the write and the stored record keeps its old content.
			int count =Integer.parseInt(NetStatus.recordCount);
			for(int i = 0; i<count; i++)
			{
				dos.writeUTF(NetStatus.nickList[i]);
				dos.writeUTF(NetStatus.mobileList[i]);
				dos.writeUTF(NetStatus.scoreList[i]);
			}
			dos.writeUTF(NetStatus.ownRank);
			dos.writeUTF(NetStatus.lastUploadTime);
			byte[] bytes = baos.toByteArray();
			// The first record added to a new store gets ID 1, which is why both the update and
			// loadRecord use record 1.
			if (recordStore.getNumRecords() == 0) {
				// 是第一次运行尚未保存过信息
				recordStore.addRecord(bytes, 0, bytes.length);
			} else { // 已经存在且不为空，就更新记录
				recordStore.setRecord(1, bytes, 0, bytes.length);
			}
			recordStore.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
