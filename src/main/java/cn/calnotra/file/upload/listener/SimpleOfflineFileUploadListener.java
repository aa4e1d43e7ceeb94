/*
 * Upload listener that mirrors one offline-file transfer into a chat message. onPepareFileUpload
 * must come first: it builds msg from the OfflineFileData, stores it with status sending, and
 * registers it as the contact's last message. The later callbacks act only once msg is set.
 * Success, failure and cancel each set the send status, insert the record again through the chat
 * record DAO, put a code in MessageSendStatusCache (0 success, 1 failure or cancel, 2 sending) and
 * send broadcast 256. The progress and repeated-upload callbacks do nothing.
 */
package cn.calnotra.file.upload.listener;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.upload.FileUploadData;
import cn.calnotra.file.upload.OfflineFileData;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.TextUtil;

import java.io.File;

/**
 * @ClassName: SimpleOfflineFileUploadListener
 */
public class SimpleOfflineFileUploadListener implements FileUploadListener {

	private static final String TAG = "SimpleFileUploadListener";
	/**
	 * State shared from prepare to the outcome callbacks; it stays null until a prepare call with
	 * OfflineFileData, so one listener instance tracks one message.
	 */
	protected SimbaChatMessage msg;

	@Override
	public void onUploadSuccee(FileUploadData mFileUploadData) {
		/** 文件上传成功，等待广播接收处理 **/
		if(msg!=null && mFileUploadData!=null){
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
			// The download URL from the upload result replaces the value set in prepare only when
			// it is non-empty.
			if (!TextUtil.isEmpty(mFileUploadData.filedownloadUrl)) {
				msg.fileDownUrl = mFileUploadData.filedownloadUrl;
			}
			msg.saveOfflineFile();
			MessageSendStatusCache.getInstance().put(msg.id, 0);
			AotImCallReceiverHandle
					.sendBroadcast(256);
		}
	}

	@Override
	public void onCancelUpload(FileUploadData mFileUploadData) {
		if(msg!=null && mFileUploadData!=null){
			msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
		
			MessageSendStatusCache.getInstance().put(msg.id, 1);//取消为发送失败情况
			AotImCallReceiverHandle
			.sendBroadcast(256);
		}
	}

	@Override
	public void onPepareFileUpload(FileUploadData mFileUploadData) {
		/** 创建Message对象，保存文件路径，记录数据库**/
		if(mFileUploadData==null || !(mFileUploadData instanceof OfflineFileData))
			return;
		OfflineFileData offlinefileinfo = (OfflineFileData)mFileUploadData;
		msg = new SimbaChatMessage();
		msg.mMsgType = SimbaChatMessage.OFFLINEFILETYPE;
		msg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
		msg.mSessionid = offlinefileinfo.mChatContact.sessionId;
		msg.mContactType = offlinefileinfo.mChatContact.type;
		// Contact type 1 names the session id as the recipient; other types leave mToUserId unset.
		if (msg.mContactType == 1)
			msg.mToUserId = offlinefileinfo.mChatContact.sessionId;
		msg.mCcUserid = offlinefileinfo.mChatContact.ccuserid;
		msg.mShow = 1;
		msg.offlineFileName = offlinefileinfo.mFileName;
		// A remote URL is preferred; without one, the local path is stored in fileDownUrl.
		if(offlinefileinfo.mFileUrl!=null && !"".equals(offlinefileinfo.mFileUrl)){
			msg.fileDownUrl = offlinefileinfo.mFileUrl;
		}else
			msg.fileDownUrl = offlinefileinfo.mFilePath;
		//当文件名为空时候取文件名和文件大小
		if(offlinefileinfo.mFileName==null && offlinefileinfo.mFilePath!=null){
			File file = new File(offlinefileinfo.mFilePath);
			if(file!=null &&  file.exists()){
				offlinefileinfo.mFileName = file.getName();
				offlinefileinfo.mFileSize = file.length();
			}
		}
		// The id is generated here because the status cache below is keyed by it.
		msg.generatorid();
		msg.mTime = System.currentTimeMillis();
		msg.filesize = offlinefileinfo.mFileSize;
		msg.filename = offlinefileinfo.mFileName;
		msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
		MessageSendStatusCache.getInstance().put(msg.id, 2);
		// Content text is set only when a file name is known.
		if(msg.filename!=null)
			msg.mContent = "发送离线文件[" + msg.filename + "]";
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		msg.saveOfflineFile();
		/**添加最后一条消息到会话**/
		LastMsgCacheManager.getInstance().put(offlinefileinfo.mChatContact, msg);
		ChatContactData.getInstance().addContact(offlinefileinfo.mChatContact);
	}

	@Override
	public void onUploadFail(FileUploadData mFileUploadData, int code) {
		if(msg!=null && mFileUploadData!=null){
			// Failure stores raw status 3 in the message, while the cache gets 1, the same code as
			// cancel.
			msg.mMsgSendStatus = 3;
			DaoFactory.getInstance().getChatRecordDao().insert(msg);
			MessageSendStatusCache.getInstance().put(msg.id, 1);
			AotImCallReceiverHandle
			.sendBroadcast(256);
			msg.saveOfflineFile();
		}
		
	}

	/**
	 * Progress is ignored, so the message shows no transfer percentage.
	 */
	@Override
	public void transferred(long num, long fileSize) {

	}

	@Override
	public void onFileRepeatedUpload() {
	}
}
