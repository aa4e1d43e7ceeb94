/*
 * Sends an already uploaded file as an offline file message through AotImCom, choosing the call
 * and its type code from the contact's type. Each path builds the same message text: request id,
 * url and an "@##md5:" md5 tag joined by "|". A missing request id becomes the current time in
 * milliseconds. Contacts of other types, or a null contact, send nothing.
 */
package cn.calnotra.im.com;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;

public class AotImOfflineFileCom {
	public static void sendOfflineFile(ChatContactBean contact, String filename, String url, long filesize, String requestid, String filemd5) {
		if(contact != null && contact.type == 1) {
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(contact.sessionId);
			// Sends only when the cached user exists and its userid equals the contact's
			// sessionId.
			if(user != null && user.userid == contact.sessionId) {
				if(requestid == null) {
					requestid = "" + System.currentTimeMillis();
				}
				// With requestid "17", url "u" and md5 "m", the message is "17|u|@##md5:m". A null
				// md5 is appended as the text "null".
				AotImCom.getInstance().sendOfflineFile(user.userid, user.simbaid, 1, filename, requestid + "|" + url + "|@##md5:" + filemd5 , url, filesize);
				
			}
		}
	}
	
	/**
	 * Sends for contact type 7 only, without a user lookup or a receiver id.
	 */
	public static void sendD2DOfflineFile(ChatContactBean contact, String filename, String url, long filesize, String requestid, String filemd5) {
		if(contact != null && contact.type == 7) {

			if(requestid == null) {
				requestid = "" + System.currentTimeMillis();
			}
			AotImCom.getInstance().sendD2DOfflineFile(filename, requestid + "|" + url + "|@##md5:" + filemd5, url, filesize);

		}
	}
	
	public static void sendGroupOfflineFile(ChatContactBean contact, String filename, String retmsg, String url, long filesize, String requestid, String filemd5) {
		if(contact != null) {
			// The sender id and name are read even when the type then matches no branch.
			int simbaid = GlobalVarData.getInstance().getCurrentSimbaId();
			String username = GlobalVarData.getInstance().getCurrentUserName();
			// Type 2 is sent with code 3 and type 3 with code 1. Type 4 goes through the
			// department call, with contact.ccuserid and code 2.
			if(contact.type == 2) {
				if(requestid == null) {
					requestid = "" + System.currentTimeMillis();
				}
				StringBuilder strBuf = new StringBuilder();
				strBuf.append(requestid);
				strBuf.append("|");
				strBuf.append(url);
				strBuf.append("|");
				strBuf.append("@##md5:");
				strBuf.append(filemd5);
				AotImCom.getInstance().sendGroupOfflineFile(contact.sessionId, simbaid, username, 3, filename, strBuf.toString(), url, filesize);
			}else if(contact.type == 3) {
				if(requestid == null) {
					requestid = "" + System.currentTimeMillis();
				}

				StringBuilder strBuf = new StringBuilder();
				strBuf.append(requestid);
				strBuf.append("|");
				strBuf.append(url);
				strBuf.append("|");
				strBuf.append("@##md5:");
				strBuf.append(filemd5);
				AotImCom.getInstance().sendGroupOfflineFile(contact.sessionId, simbaid, username, 1, filename, strBuf.toString(), url, filesize);
			}else if(contact.type == 4) {
				if(requestid == null) {
					requestid = "" + System.currentTimeMillis();
				}

				StringBuilder strBuf = new StringBuilder();
				strBuf.append(requestid);
				strBuf.append("|");
				strBuf.append(url);
				strBuf.append("|");
				strBuf.append("@##md5:");
				strBuf.append(filemd5);
				AotImCom.getInstance().sendDepartGroupOfflineFile(contact.sessionId, contact.ccuserid, simbaid, username, 2, filename, strBuf.toString(), url, filesize);
			} 
		}
	}
}
