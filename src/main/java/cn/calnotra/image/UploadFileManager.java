/*
 * Uploads chat images, voice clips, videos and profile pictures to a file server, then sends or
 * stores the returned server name or URL and records each message's send status. Images go into a
 * bounded queue drained by an UploadImageTask on the shared thread pool, and the isRunning flag
 * decides whether uploadImage starts a new task. Each image may be downscaled or copied to a
 * temporary file, uploaded with up to three tries, and placed in the image loader's disk cache
 * under the returned URL before the message is saved and sent. Audio, video and header uploads
 * each run directly on a pooled thread without the queue. All paths share the static server URL,
 * which is read from preferences on first use.
 */
package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.calnotra.activitys.video.Utils;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.bean.VideoMsgBean;
import cn.calnotra.bean.VideoMsgBody;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.com.UploadImageFileCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.Base64;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFileManager {
	/**
	 * Null until the first upload on any path reads it from SharePrefs; after that the same value
	 * is reused.
	 */
	public static String fileServerUrl = null;
	protected static final String TAG = "UploadFileManager";
	private static UploadFileManager instance;
	/**
	 * Set by a task when its run starts and cleared in its finally block. uploadImage reads it to
	 * decide whether a task must be started.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	
	static final int MAXSIZE = 500;
	/**
	 * Bounded to MAXSIZE entries without fairness; put blocks the caller while 500 entries wait.
	 */
	private BlockingQueue<UploadImageFile> mQuene = new ArrayBlockingQueue<UploadImageFile>(MAXSIZE,false);
	public interface ImageUploadListener{
		/**
		 * 图片上传成功后响应
		 * @param msg
		 */
		public void uploadSuccee(SimbaChatMessage msg);
		/**
		 *图片上传失败后响应 
		 * @param msg
		 */
		public void uploadFailure(SimbaChatMessage msg);
	}
	
	
	private UploadFileManager(){}
	/**
	 * Lazily creates the single instance without synchronization.
	 */
	public static UploadFileManager getInstance(){
		if(instance==null){
			instance = new UploadFileManager();
		}
		return instance;
	}
	/**
	 * 上传图片
	 * @param file 要上传的图片
	 * @param isorigial 是否上传原图
	 * @param msg 图片所属的消息，上传结果会写入其发送状态
	 */
	public void uploadImage(File file,boolean isorigial,SimbaChatMessage msg){
		try {
			// If interrupted while blocked on a full queue, the image is not queued, but the
			// running check below still happens.
			this.mQuene.put(new UploadImageFile(file, isorigial,msg));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// When a task is already flagged running, it picks this entry up on a later poll instead.
		if(!this.isRunning.get())
			SimbaApplication.simbaThreadpool.execute(new UploadImageTask());
		
	}
	/**
	 * 清空上传队列
	 */
	public void clearQueue(){
		this.mQuene.clear();
		// Besides dropping the waiting entries, rewrites stored image messages from send status 2
		// to status 1 through the chat record DAO.
		DaoFactory.getInstance().getChatRecordDao().updateImageMsgSendStatus(2, 1);
	}
	/**
	 * Runs as a Runnable on the pool and keeps polling until an iteration ends with the queue
	 * empty.
	 */
	private class UploadImageTask extends Thread{
		/**
		 * Milliseconds, so each poll waits at most 3 ms before returning null.
		 */
		private static final int TIMEOUT = 3;
		volatile boolean mTaskTerminated = false;
		private UploadImageFile uploadImageFile;
		@Override
		public void run() {
			isRunning.set(true);
			try{
			while(!mTaskTerminated){
				// Every Throwable type is caught and logged, so one failing entry does not end the
				// loop while work remains.
				try {
					uploadImageFile = mQuene.poll(TIMEOUT, TimeUnit.MILLISECONDS );
					if(uploadImageFile!=null){
						uploadImageFileSyn(uploadImageFile);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}catch(Error e){
					e.printStackTrace();
				}
				finally{
					// Checked after each pass, including a pass whose poll timed out, so the task
					// stops as soon as the queue is seen empty.
					if(mQuene.size()<=0)
						mTaskTerminated = true;
				}
			};
			}finally{
				isRunning.set(false);
				// Covers an entry queued after the loop ended but while the flag still read true,
				// which uploadImage would not have started a task for. compareAndSet sets the flag
				// before the new task runs.
				if(!mQuene.isEmpty() && isRunning.compareAndSet(false, true))
					SimbaApplication.simbaThreadpool.execute(new UploadImageTask());
			}
		}
	}
	
	/**
	 * Sets msgSendStatus to 0 for no failure or 11 for a failure. On success the message's content
	 * becomes the server URL and the message is sent. Null input or a null file or message returns
	 * without touching any status.
	 */
	public void uploadImageFileSyn(UploadImageFile uploadImageFile){
		if(uploadImageFile==null || uploadImageFile.mfile==null || uploadImageFile.msg==null)
			return;
		File  newFile=null;
		int msgSendStatus = 0;
		Bitmap  bit = null;
		try {
			// The name combines the user id and the current millisecond time and is then
			// Base64-encoded, so repeated uploads get different temporary names.
			String fileName = "upload"+GlobalVarData.getInstance().getUserid()+"_"+System.currentTimeMillis();
			fileName=Base64.encode(fileName);
			if(!uploadImageFile.isOriginal){
				BitmapFactory.Options opts = Bitmaphelper.getBitmapOpts(uploadImageFile.mfile.getPath());
				if(opts!=null){
					// A non-original image taller than 1920 or wider than 1080 is re-encoded as
					// JPEG; for example 1080x2400 is resized, while 1000x1500 is copied with its
					// own extension. When opts is null, no temporary file is made and the original
					// is uploaded.
					if(opts.outHeight>1920||opts.outWidth>1080){
						bit = Bitmaphelper.getimage(uploadImageFile.mfile.getPath());
						if(bit!=null)
							try {
								newFile = new File(FileHelper.getImagePath(), fileName+".jpg"); 
								Bitmaphelper.saveMyBitmap(newFile,bit,Bitmap.CompressFormat.JPEG);
							} catch (IOException e) {
								e.printStackTrace();
								// The upload still goes ahead. If newFile does not exist, the loop
								// uploads the original, and a successful upload resets the status
								// to 0.
								msgSendStatus = 11;
							}
						else
							msgSendStatus = 11;
					}else{
						String extensionName = FileUtils.getFileExtensionName(uploadImageFile.mfile.getPath());
						newFile = new File(FileHelper.getImagePath(), fileName+"."+extensionName); 
						FileUtils.copyFile(uploadImageFile.mfile, newFile);
					}
				}
			}else{
				String extensionName = FileUtils.getFileExtensionName(uploadImageFile.mfile.getPath());
				newFile = new File(FileHelper.getImagePath(), fileName+"."+extensionName); 
				FileUtils.copyFile(uploadImageFile.mfile, newFile);
			}
			
			if(fileServerUrl==null)
				fileServerUrl = SharePrefs.getUploadFileServiceUrl();
			String imgUrl = null;
			int timeoutCount = 0;
				// 最多尝试上传三次，第三次仍失败则按失败处理
				for(;timeoutCount<3;timeoutCount++){
					try {
						// Prefers the resized or copied temporary file and falls back to the
						// original when none was written.
						if(newFile!=null&&newFile.exists())
							imgUrl = UploadImageFileCom.uploadFile(fileServerUrl, newFile);
						else
							imgUrl = UploadImageFileCom.uploadFile(fileServerUrl, uploadImageFile.mfile);
					} catch (HttpException e) {
						if(timeoutCount==2)
							throw e;
						continue;
					}
					break;
				}
			// Seeds the image loader's disk cache with the local bytes under the returned URL, so
			// showing the sent image needs no download.
			if (uploadImageFile.mfile != null) {
				FileInputStream in = new FileInputStream(uploadImageFile.mfile);
				try {
					ImageLoader.getInstance().getDiskCache().save(imgUrl,in, null);
				} finally {
					in.close();
				}
			} else if (newFile != null && newFile.exists()) {
				ImageLoader.getInstance().getDiskCache().save(imgUrl,new FileInputStream(newFile), null);
			}else{
				ImageLoader.getInstance().getDiskCache().save(imgUrl, bit);
			}
			// The URL is stored in the message before it is saved and sent, so the peer receives
			// the server location rather than the local path.
			uploadImageFile.msg.mContent = imgUrl;
			// Clears an 11 set during resizing, because the upload itself succeeded.
			msgSendStatus = 0;
			DaoFactory.getInstance().getChatRecordDao().updateMsg(uploadImageFile.msg);
			AotImCom.getInstance().sendChatMessage(uploadImageFile.msg);
		} catch (HttpException e) {
			e.printStackTrace();
			msgSendStatus = 11;
		} catch (Exception e) {
			e.printStackTrace();
			msgSendStatus = 11;
		} catch(Error e){
			e.printStackTrace();
			msgSendStatus = 11;
		}
		finally{
			// Runs on every outcome: the temporary copy is removed, the bitmap is recycled, and
			// a failure's status is saved and reported; a sent image's status is the server's
			// answer to the send.
			if(newFile!=null)
				newFile.delete();
			if(bit!=null&&!bit.isRecycled()){
				bit.recycle();
			}
			if(msgSendStatus!=0){
				uploadImageFile.msg.mMsgSendStatus = msgSendStatus;
				DaoFactory.getInstance().getChatRecordDao().updateMsg(uploadImageFile.msg);
				// A failure is both saved to the chat record and reported through the status
				// cache's callback for the message id.
				MessageSendStatusCache.getInstance().callback(uploadImageFile.msg.id, msgSendStatus);
			}
		}
		
	
	}
	/**
	 * 发送一条语音消息
	 * @param file
	 * @param msg
	 */
	public static void uploadAudioFile(final File file ,final SimbaChatMessage msg){
		if(msg == null || file == null|| msg == null)
			return;
		// Only audio-type messages are uploaded; any other type returns without a status change.
		if(msg.mMsgType == SimbaChatMessage.AUDIOTYPE){
				// Uploads once with no retry, unlike the image path.
				SimbaApplication.simbaThreadpool.execute(new Runnable() {
					@Override
					public void run() {
						if (fileServerUrl == null)
							fileServerUrl = SharePrefs.getUploadFileServiceUrl();
						try {
							String fileName = UploadImageFileCom.uploadFile(
									fileServerUrl, file);	
							// The uploaded name is sent, then the previous content is restored;
							// the stored record and its status are the server's answer to the send.
							String url = msg.mContent;
							msg.mContent = fileName;
							AotImCom.getInstance().sendChatMessage(msg);							
							msg.mContent = url;
						} catch (HttpException e) {
							e.printStackTrace();
							// Only HttpException is handled: the message is inserted with
							// UPLOADFILEFAIL and that status is put in the status cache.
							msg.mMsgSendStatus = SimbaChatMessage.UPLOADFILEFAIL;	
							  DaoFactory.getInstance().getChatRecordDao().insert(msg);
							  MessageSendStatusCache.getInstance().put(msg.id, msg.mMsgSendStatus);
						}
					}
				});
				}
	}
	/**
	 * 发送一条视频消息
	 * @param msg
	 */
	public static void uploadVideoFile(final VideoMsgBean msg) {
		if (msg == null)
			return;
		// At entry, mContent holds the local video path; a missing file fails at once with cache
		// status 12 and no upload.
		if (msg.mMsgType == SimbaChatMessage.VIDEO_TYPE) {
			final File file = new File(msg.mContent);
			if (file == null || msg == null || !file.exists()) {
				msg.mMsgSendStatus = SimbaChatMessage.UPLOADFILEFAIL;
				DaoFactory.getInstance().getChatRecordDao().insert(msg);
				MessageSendStatusCache.getInstance().put(msg.id, 12);
				return;
			}
			SimbaApplication.simbaThreadpool.execute(new Runnable() {
				@Override
				public void run() {
					if (fileServerUrl == null)
						fileServerUrl = SharePrefs.getUploadFileServiceUrl();
					try {

						String fileName = file.getName();
						String filePath = file.getPath();
						
						// The video is uploaded first, and an HttpException here ends the send
						// with UPLOADFILEFAIL.
						String videoUrl = UploadImageFileCom.uploadFile(fileServerUrl, file);
						String imageUrl = "";
						// A thumbnail is taken from Utils.getFrameBitmap, saved as a
						// timestamp-named JPEG and uploaded. An IOException leaves imageUrl empty
						// and the video is still sent, but an HttpException from this upload fails
						// the whole message.
						try {
							Bitmap mBitmap = Utils.getFrameBitmap(
									filePath, 1);
							String imagefileName =System.currentTimeMillis() + ".jpg";
							File mFile = new File(FileHelper.getImagePath(),imagefileName);
							Bitmaphelper.saveMyBitmap(mFile,mBitmap, Bitmap.CompressFormat.JPEG);
							imageUrl = UploadImageFileCom.uploadFile(fileServerUrl,mFile);
						} catch  (IOException e) {
							e.printStackTrace();
						}
						
						VideoMsgBody body = msg.getBody();
						SimpleDateFormat curentSdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						if (body != null) {
							body.videoUrl = videoUrl;
							body.imageUrl = imageUrl;
							body.fileName = fileName;
							msg.saveBody();
							// The message carries the body's metadata, both URLs and the current
							// time formatted as yyyy-MM-dd HH:mm:ss.
							AotImCom.getInstance().sendVideoMsg(msg.getContact(), 
									GlobalVarData.getInstance().getCurrentSimbaId(),
									GlobalVarData.getInstance().getCurrentUserName(),
									body.fileSize, body.fileName, body.duration, body.videoUrl, 
									body.imageUrl, curentSdf.format(TimeUtils.getNowTime()));
						}
						msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
					} catch (HttpException e) {
						e.printStackTrace();
						msg.mMsgSendStatus = SimbaChatMessage.UPLOADFILEFAIL;	
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
					} finally {
						// Publishes whatever status the message holds at this point, whether that
						// is success or upload failure.
						MessageSendStatusCache.getInstance().put(msg.id, msg.mMsgSendStatus);
					}
				}
			});
		}
	}

	/**
	 * One queue entry; the two-argument constructor leaves isOriginal true, which uploads the file
	 * without resizing.
	 */
	class UploadImageFile{
		File mfile;
		SimbaChatMessage msg;
		boolean isOriginal = true;
		
		public UploadImageFile(File file,SimbaChatMessage msg){
			this.mfile = file;
			this.msg = msg;
		}
		
		public UploadImageFile(File file,boolean isorial,SimbaChatMessage msg){
			this.mfile = file;
			this.isOriginal = isorial;
			this.msg = msg;
		}
	}
	/**
	 * 上传头像
	 * @param simbaNum 用户的id
	 * @param file 要上传的头像文件
	 * @param filename 
	 */
	public static void uploadHeaderImage(final int simbaNum,final File file,final String filename){
		// Skipped entirely for a non-positive id or a null file.
		if(simbaNum>0&&file!=null){
			SimbaApplication.simbaThreadpool.execute(new Runnable(){
				@Override
				public void run() {
					String str;
					try {
						str = UploadImageFileCom.uploadHeaderImageFile(file,simbaNum,filename);
						SimbaLog.v(TAG, "str=" + str);
						UserInfoBean mBean = GlobalVarData.getInstance()
								.getCurrentUser();
						if (mBean != null && !TextUtil.isEmpty(str)) {
							mBean.faceUrl = str;
							String normalsize = null;
							String smallsize = null;
							// Splits the returned URL, so "h/a/b/c.jpg" gives faceUrl "h/a/b" and
							// face "c.jpg". Without a usable slash or dot, faceUrl keeps the full
							// string and face is unchanged.
							int lastindex = str.lastIndexOf("/");
							int endindex = str.lastIndexOf(".");
							if (lastindex != -1 && lastindex != 0&& endindex != -1 && endindex != 0) {
								mBean.faceUrl = str.substring(0, lastindex);
								smallsize = str.substring(lastindex + 1,
										endindex);
								normalsize = str.substring(endindex);
								mBean.face = smallsize + normalsize;
							}
							DaoFactory.getInstance().getUserInfoDao().insert(mBean);
							UserCacheManager.getInstance().put(mBean);
							// The image record keeps the full returned URL in picUrl and clears
							// faceUrl.
							UserImageBean userImageBn = DaoFactory
									.getInstance().getUserImageDao().search(mBean.userid);
							userImageBn.picUrl = str;
							userImageBn.faceUrl = null;
							userImageBn.face = mBean.face;
							userImageBn.getDefaultGrayImgResId();
							userImageBn.userId = mBean.userid;
							userImageBn.getDefaultImgResId();
							DaoFactory.getInstance().getUserImageDao().insert(userImageBn);
							
							AotImFeatureCom.modifyMyUserInfo(mBean, 0);
							try {
								// Caches the local file under the full returned URL; a read
								// failure is only logged.
								FileInputStream in = new FileInputStream(file);
								try {
									ImageLoader.getInstance().getDiskCache()
											.save(str,in, null);
								} finally {
									in.close();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							UserImageCacheManager.getInstance().put(
									userImageBn);
							// Clears all in-memory bitmaps so an old avatar held in memory is not
							// shown again.
							ImageLoader.getInstance().getMemoryCache().clear();
							AotImCallReceiverHandle.sendBroadcast(20, mBean.userid+"", 0);
						}
					} catch (HttpException e) {
						e.printStackTrace();
						// On a failed upload, broadcasts code 259 and changes no user data.
						AotImCallReceiverHandle.sendBroadcast(259);
					}
				}});
		}
	}
	
	
}
