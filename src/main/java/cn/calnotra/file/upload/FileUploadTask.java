/*
 * Uploads one queued file as a Runnable and reports the result to listeners that an engine stores
 * by file path. run waits while the engine is paused, takes the lock held on the upload data,
 * registers the data's two listeners with the engine, and then branches on fileType. Type 2 sends
 * an IM offline file, either by forwarding a URL already on the server or by uploading the local
 * file in two HTTP steps. Types 1 and 3 post the file as multipart through AsyncHttpClient.
 * Results go through the fire methods or the HTTP callbacks, which run on the handler's thread;
 * retcode, requestid, retmsg and fileUrl carry values between the offline steps and the IM
 * message.
 */
package cn.calnotra.file.upload;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.activity.fileexplorer.H5FileUploadQuene;
import cn.calnotra.activity.fileexplorer.ShareFileUploadQuene;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.com.OfflineFileCom;
import cn.calnotra.com.http.CustomMultiPartEntity;
import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.Response;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.file.upload.listener.FileUploadProcressListener;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImOfflineFileCom;
import cn.calnotra.util.FileMd5Digest;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask implements Runnable {
	static AsyncHttpClient httpClient= new AsyncHttpClient();
	private static final String TAG = FileUploadTask.class.getName();
	private FileUploadData mFileUploadData;
	private FileUploaderEngine engine;
	 // upload

	private String retcode = null;
	
	/**
	 * Set from the request-id response header of each offline step and passed on to the IM
	 * message.
	 */
	private String requestid = null;
	
	/**
	 * Holds the ret-msg header. After step 1 it is the URL that step 2 posts to; its part before
	 * the first '|' becomes fileUrl; and group messages receive it unchanged.
	 */
	private String retmsg = null;
		
	/**
	 * Kept in a field so the cancel check inside uploadShareSpaceFile can abort it when it is
	 * non-null.
	 */
	private Response response = null;

	/**
	 * Server URL of the uploaded or forwarded file; fireSucceeEvent copies it into filedownloadUrl
	 * before notifying.
	 */
	private String fileUrl;
	
	// the size must below this value
    public long MAX_FILE_SIZE = 200 * 1024 * 1024;
    
    private RequestHandle requestHandle;
    
    /**
     * Every callback is posted here, so listeners run on this handler's thread.
     */
    Handler handler=null;

    public FileUploadTask(FileUploadData fileUploadinfo, FileUploaderEngine engine,Handler handler) {
		this.mFileUploadData = fileUploadinfo;
		this.engine = engine;
		this.handler=handler;
		// With no handler given, the posted callbacks and the requests started by uploadFileForH5
		// and uploadShareSpaceFile2 run on the main thread.
		if(handler==null){//下载的实际上是在UI线程
			this.handler=new Handler(Looper.getMainLooper());
		}
	}
    
	@Override
	public void run() {
		// If the engine is paused this blocks; an interrupt while waiting drops the task before it
		// locks, registers or notifies anything.
		if(waitIfPaused()) return;
		// The lock belongs to the upload data, so two tasks for the same data run one after the
		// other.
		ReentrantLock loadFromUriLock = mFileUploadData.loadFromUriLock;
		if (loadFromUriLock.isLocked()) {
		}
		loadFromUriLock.lock();
		// Both listeners are stored under the file path first, one call per listener type, because
		// every callback later looks them up by that path.
		engine.put(mFileUploadData.getFilePath(), mFileUploadData.mFileUploadListener);
		engine.put(mFileUploadData.getFilePath(), mFileUploadData.mFileUploadProcressListener);
		try {
			// A fileType other than 1, 2 or 3 starts no upload and fires no callback, but the lock
			// is still released.
			switch(mFileUploadData.fileType){
			case 2://发送本地文件的离线文件
				//判断服务器上是否已经存在离线文件
				OfflineFileData offlineFileInfo = (OfflineFileData)mFileUploadData;
				// An empty URL counts as absent, so the local file is uploaded instead.
				if(offlineFileInfo.mFileUrl!=null && !"".equals(offlineFileInfo.mFileUrl)){//转发服务器上的离线文件
					transpondOfflineFileUrl();
				}else{
					uploadLocalOfflineFile();
				}
				break;
			case 1:
				uploadShareSpaceFile2();
				break;
			case 3:
				uploadFileForH5();
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Unlocking in finally keeps a failed upload from blocking later tasks for the same
			// data. For types 1 and 3 this happens as soon as the request is posted to the
			// handler, not when it finishes.
			loadFromUriLock.unlock();
		}
		
	}
	/**
	 * 离线文件是否存在,在群文件取消、重启上传文件
	 * @param mFileid
	 */
	boolean exsit=true;
	/**
	 * Asks the server whether the offline file with this id still exists. A code of 202 or 203, or
	 * a failed request, sets exsit to false, and describe keeps the server's text. A zero id skips
	 * the check and leaves exsit as it is. Both fields are written by the response callbacks.
	 */
	private void fileisExsit(long mFileid){
		if(mFileid!=0){
			OfflineFileCom.isOfflineFileExsit(mFileid, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int code, Header[] arg1, String response) {
					JSONObject jobj;
					try {
						jobj = new JSONObject(response);
						int error_code=jobj.optInt("code");
						describe=jobj.optString("describe");
						if(error_code==202||error_code==203){
							exsit=false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					exsit=false;
				}
			});
		}
	}
	/**
	 * code holds the HTTP status for uploadShareSpaceFile: it starts at -1, and Integer.MIN_VALUE
	 * marks a cancel.
	 */
	String describe=null;
	int code=-1;
	/**
	 * 转发文件，要先判断文件是否已经存在
	 */
	private void transpondOfflineFileUrl() {
		// uploadSuccee stays false on the early return, so the finally block reports a failure
		// when exsit is false.
		boolean uploadSuccee = false;
		try {
			//判断文件是否已经存在
			OfflineFileData offlineFileInfo = (OfflineFileData)mFileUploadData;
			fileisExsit(offlineFileInfo.fileid);
			if(!exsit){
				return;
			}
			
			// Takes the name between the last '/' and the last '.', e.g. "x/dir/report.pdf" gives
			// "report". "/a.b/file" has its dot before the slash and gives "file". With no '/'
			// after index 0 the name stays empty.
			int index1 = offlineFileInfo.mFileUrl.lastIndexOf(".");
			int index2 = offlineFileInfo.mFileUrl.lastIndexOf("/");
			String fileName = "";
			if(index2>0){
				if(index1>0){
					if(index1>index2){
						fileName = offlineFileInfo.mFileUrl.substring(index2+1, index1);
					}else{
						fileName = offlineFileInfo.mFileUrl.substring(index2+1);
					}
				}else{
					fileName = offlineFileInfo.mFileUrl.substring(index2+1);
				}
			}
			this.fileUrl = offlineFileInfo.mFileUrl;
			// This local request id is built from the current time in milliseconds and hides the
			// field of the same name.
			String requestid = System.currentTimeMillis()+"";
			uploadSuccee = sendImOfflineMsg(offlineFileInfo.mFileName, offlineFileInfo.mFileUrl, offlineFileInfo.mFileSize, requestid, fileName);
		} finally {
			if(uploadSuccee){
				fireSucceeEvent();
			}else{
				fireFailEvent();
			}
		}
	}	
	/**
	 * Posts the file as the multipart field upfile to the URL carried by the H5 data, sending the
	 * auth and folder values as headers, and starts the post from the handler's thread. If the
	 * file is missing, the FileNotFoundException is printed and the request goes out without the
	 * file.
	 */
	private void uploadFileForH5() {
		RequestParams params = new RequestParams();
		final H5FileData shareSpaceFileInfo = (H5FileData) mFileUploadData;
		File file = new File(shareSpaceFileInfo.mFilePath);
		try { 
			params.put("upfile", file);
		} catch(FileNotFoundException e) {e.printStackTrace();}
		// These headers go onto a client created for this upload only, so they do not carry over
		// to other requests, and fold_id is left out when foldid is 0.
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("token", AotImCom.getInstance().getToken());
		httpClient.addHeader("clan_id", shareSpaceFileInfo.clanid);
		if(shareSpaceFileInfo.foldid!=0)
			httpClient.addHeader("fold_id", shareSpaceFileInfo.foldid+"");
		httpClient.addHeader("pagesize", shareSpaceFileInfo.pagesize+"");
		httpClient.addHeader("viewfold", shareSpaceFileInfo.viewfold+"");
		final String url = shareSpaceFileInfo.fileuploadUrl;
		handler.post(new Runnable() {
			
			public void run() {
				shareSpaceFileInfo.requestHandle=httpClient.post(url, params, new TextHttpResponseHandler() {
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Progress is dropped once the engine marks this data cancelled. Percent
						// uses integer math, e.g. 300 of 1000 bytes gives 30, and stays 0 when
						// totalSize is 0 or less.
						if (!engine.isCancelUploadFile(mFileUploadData)) {
							int percent = 0;
							if(totalSize>0){
								percent = (int)((100 * bytesWritten/totalSize));
							}
							// Stores the latest percent under the file path.
							ProgressBarCache.getInstance().put(mFileUploadData.getFilePath(), percent);
							FileUploadProcressListener fileListener = engine.getProgressListeners(mFileUploadData.getFilePath());
							if (fileListener != null) {
								SimbaLog.i(TAG, String.format("bytesWritten=%s, totalSize=%s", bytesWritten, totalSize));
								fileListener.onProgressUpdate(mFileUploadData.getFilePath(), bytesWritten, totalSize);
							}
						}
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						// Status 3 marks success and 2 marks failure. Both outcomes then remove
						// the queue entry, the cached progress and both listeners, so nothing
						// stays stored under this path.
						shareSpaceFileInfo.uploadStatus=3;
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onUploadSuccee(mFileUploadData);
						}
						H5FileUploadQuene.getInstance().remove(shareSpaceFileInfo);
						ProgressBarCache.getInstance().remove(mFileUploadData.getFilePath());
						engine.removeFileUploadingListener(mFileUploadData.getFilePath());
						engine.removeProgressListeners(mFileUploadData.getFilePath());
					}
						
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						shareSpaceFileInfo.uploadStatus=2;
						// A non-empty response body is shown as a toast, and the listener gets the
						// HTTP status code.
						if(!TextUtil.isEmpty(arg2))ToastUtils.display(SimbaApplication.mContext, arg2);
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onUploadFail(mFileUploadData,arg0);
						}
						H5FileUploadQuene.getInstance().remove(shareSpaceFileInfo);
						ProgressBarCache.getInstance().remove(mFileUploadData.getFilePath());
						engine.removeFileUploadingListener(mFileUploadData.getFilePath());
						engine.removeProgressListeners(mFileUploadData.getFilePath());
					}
				}); 
			}
		});
	} 
	
	/**
	 * Runs the same flow as uploadFileForH5, but the URL comes from SharePrefs and finished
	 * uploads leave the share-file queue.
	 */
	public void uploadShareSpaceFile2() {
		RequestParams params = new RequestParams();
		final ShareSpaceFileData shareSpaceFileInfo = (ShareSpaceFileData) mFileUploadData;
		File file = new File(shareSpaceFileInfo.mFilePath);
		try {
			params.put("upfile", file);
		} catch(FileNotFoundException e) {e.printStackTrace();}
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("token", AotImCom.getInstance().getToken());
		httpClient.addHeader("clan_id", shareSpaceFileInfo.clanid);
		if(shareSpaceFileInfo.foldid!=0)
			httpClient.addHeader("fold_id", shareSpaceFileInfo.foldid+"");
		httpClient.addHeader("pagesize", shareSpaceFileInfo.pagesize+"");
		httpClient.addHeader("viewfold", shareSpaceFileInfo.viewfold+"");
		final String url = SharePrefs.getSpaceServerUploadFileUrl();
		
		handler.post(new Runnable() {//也可以跟下载一样，根据handler是否为空来决定下载的方式
			
			public void run() {
				shareSpaceFileInfo.requestHandle=httpClient.post(url, params, new TextHttpResponseHandler() {
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						if (!engine.isCancelUploadFile(mFileUploadData)) {
							int percent = 0;
							if(totalSize>0){
								percent = (int)((100 * bytesWritten/totalSize));
							}
							ProgressBarCache.getInstance().put(mFileUploadData.getFilePath(), percent);
							FileUploadProcressListener fileListener = engine.getProgressListeners(mFileUploadData.getFilePath());
							if (fileListener != null) {
								SimbaLog.i(TAG, String.format("bytesWritten=%s, totalSize=%s", bytesWritten, totalSize));
								fileListener.onProgressUpdate(mFileUploadData.getFilePath(), bytesWritten, totalSize);
							}
						}
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						shareSpaceFileInfo.uploadStatus=3;
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onUploadSuccee(mFileUploadData);
						}
						ShareFileUploadQuene.getInstance().remove(shareSpaceFileInfo);
						ProgressBarCache.getInstance().remove(mFileUploadData.getFilePath());
						engine.removeFileUploadingListener(mFileUploadData.getFilePath());
						engine.removeProgressListeners(mFileUploadData.getFilePath());
					}
						
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						shareSpaceFileInfo.uploadStatus=2;
						if(!TextUtil.isEmpty(arg2))ToastUtils.display(SimbaApplication.mContext, arg2);
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onUploadFail(mFileUploadData,arg0);
						}
						ShareFileUploadQuene.getInstance().remove(shareSpaceFileInfo);
						ProgressBarCache.getInstance().remove(mFileUploadData.getFilePath());
						engine.removeFileUploadingListener(mFileUploadData.getFilePath());
						engine.removeProgressListeners(mFileUploadData.getFilePath());
					}
				}); 
			}
		});
		
	}
	
	/**
	 * Posts through HttpCom on the calling thread and sends the values as form fields instead of
	 * headers. The finally block then maps code: 0 or 200 reports success, Integer.MIN_VALUE a
	 * cancel, and anything else a failure with that code.
	 */
	public void uploadShareSpaceFile() {
		try{
			final ShareSpaceFileData shareSpaceFileInfo = (ShareSpaceFileData)mFileUploadData;
			String URL = SharePrefs.getSpaceServerUploadFileUrl();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", AotImCom.getInstance().getToken());
			map.put("clan_id", shareSpaceFileInfo.clanid);
			if(shareSpaceFileInfo.foldid!=0)
				map.put("fold_id", shareSpaceFileInfo.foldid+"");
			map.put("pagesize", shareSpaceFileInfo.pagesize+"");
			map.put("viewfold", shareSpaceFileInfo.viewfold+"");
			
			File newFile = new File(shareSpaceFileInfo.mFilePath);
			// A missing file returns early, but the finally block still runs with code unchanged,
			// so it reports a failure with -1 on a first call.
			if(newFile==null|| !newFile.exists()){
				return;
			}
			
			final long fileSize = newFile.length();
			HttpCom api = new HttpCom();			
			response = api.post(URL, newFile, map, new CustomMultiPartEntity.ProgressListener(){
				@Override
				public void transferred(long num) {
					if(!engine.isCancelUploadFile(mFileUploadData)){//取消文件上传
						fireTransferred(num, fileSize);
					}
				}
				@Override
				public boolean isCancelUpload() {
					boolean isCancel=false;
					isCancel = engine.isCancelUploadFile(shareSpaceFileInfo);
					if(isCancel){//取消文件上传
						if(response!=null){
							response.abort();
						}
						code=Integer.MIN_VALUE;
						Thread.interrupted();
					}
					return isCancel;
				}
				@Override
				public void cancelFileUpload(){
				}
			});	
			// The status is read only when the whole response chain is present; otherwise code
			// keeps its earlier value.
			if(response!=null && response.getHttpResponse()!=null && response.getHttpResponse().getStatusLine()!=null){
				code = response.getHttpResponse().getStatusLine().getStatusCode();
			}
		} catch(HttpException e){		
			// An HttpException supplies both the status passed to fireFailEvent and the message
			// stored on the data.
			code=e.getStatusCode();
			mFileUploadData.uploadErrorMsg=e.getMessage();
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(code==0 || code==200){//上传成功
				fireSucceeEvent();
			}else if(code==Integer.MIN_VALUE){//取消上传				
				fireCancelEvent();
			}else{
				fireFailEvent(code);
			}
		}
	}	
	
	/**
	 * 发送本地文件的离线文件，并判断服务器上是否存在该文件
	 */
	public void uploadLocalOfflineFile() {
		// Hashes the local file with MD5 and runs the two-step upload. A missing file or any
		// exception leaves uploadSuccee false, so finally reports a failure with code 0.
		boolean uploadSuccee = false;
		try{
			OfflineFileData offlineFileInfo = (OfflineFileData)mFileUploadData;
			File newFile = new File(offlineFileInfo.mFilePath);
			if(newFile!=null && newFile.exists()){
				String filemd5 = FileMd5Digest.getFileMD5(newFile);
				uploadSuccee = uploadOfflineFile(newFile, filemd5);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(uploadSuccee){
				fireSucceeEvent();
			}else{
				fireFailEvent();
			}
		}		
	}
		
	
	/**
	 * Returns the value of the first header with this name, or null if there is none; rspRet must
	 * hold an HTTP response.
	 */
	public String getValue(Response rspRet, String name)
	{
		Header hd = rspRet.getHttpResponse().getFirstHeader(name);
		if (hd != null)
			return hd.getValue();
		else
			return null;
	}
	
	/**
	 * Step 1 sends the name and MD5. A ret-code of "0" runs step 2, which posts the bytes to the
	 * URL in ret-msg. A ret-code of "-1" skips the transfer and takes the URL straight from step
	 * 1's ret-msg. In both cases the URL is the text before the first '|', e.g. "u/x|y" gives
	 * "u/x", and success depends on sendImOfflineMsg.
	 */
	public boolean uploadOfflineFile(File f, String filemd5)
	{
		boolean uploadSuccee = false;
		Response ret = null;
		String filename = null;
		if(f!=null){
			OfflineFileData offlineFileInfo = (OfflineFileData)mFileUploadData;
			filename = f.getName();
			try
			{
				// A non-empty mFileName replaces the on-disk name for step 1 and for the "-1"
				// message; the "0" message uses f.getName().
				if(offlineFileInfo.mFileName!=null && !"".equals(offlineFileInfo.mFileName)){
					filename = offlineFileInfo.mFileName;
				}
				
				ret = uploadOfflineFileSetup1(filename, filemd5);
				if (ret != null)
				{
					retcode = getValue(ret, "ret-code");
					requestid = getValue(ret, "request-id");
					retmsg = getValue(ret, "ret-msg");
				}
				if (retcode != null)
				{
					if ("0".equals(retcode))
					{
						ret = uploadOfflineFileSetup2(f, retmsg, filemd5, requestid);
						
						retcode = getValue(ret, "ret-code");
						requestid = getValue(ret, "request-id");
						retmsg = getValue(ret, "ret-msg");
						
						if ("0".equals(retcode))
						{
							if (retmsg != null)
							{
								int idx = retmsg.indexOf("|");
								// idx > 0 needs at least one character before '|'. A ret-msg with
								// no '|', or one starting with it, leaves the upload marked as
								// failed.
								if (idx > 0)
								{
									this.fileUrl = retmsg.substring(0, idx);
									uploadSuccee = sendImOfflineMsg(f.getName(), fileUrl, f.length(), requestid, filemd5);
								}
							}
						}
					}
					else if ("-1".equals(retcode))
					{
						if (retmsg != null)
						{
							int idx = retmsg.indexOf("|");
							if (idx > 0)
							{
								this.fileUrl = retmsg.substring(0, idx);
								uploadSuccee = sendImOfflineMsg(filename, fileUrl, f.length(), requestid, filemd5);
							}
						}
					}
				}
			}
			catch (HttpException e)
			{
				// An HTTP error in either step is printed, and the method returns false.
				e.printStackTrace();
			}
		}
		return uploadSuccee;
	}
	
	/**
	 * Returns true whenever the IM connection is online, whichever branch runs; offline it sends
	 * nothing and returns false. Types 1 and 7 use sendOfflineFile and sendD2DOfflineFile; types
	 * 2, 3 and 4 use sendGroupOfflineFile, which also carries retmsg. Any other type sends nothing
	 * but still returns true.
	 */
	private boolean sendImOfflineMsg(String filename, String fileurl, long filesize, String requestid, String filemd5) {
		boolean sendFlag = false;
		if(AotImCom.getInstance().isOnLine()){
			sendFlag = true;
			
			OfflineFileData offlineFileInfo = (OfflineFileData)mFileUploadData;
			switch(offlineFileInfo.mChatContact.type) {
			case 1:
				AotImOfflineFileCom.sendOfflineFile(offlineFileInfo.mChatContact, filename, fileurl, filesize, requestid, filemd5);
				break;
			case 2:
			case 3:
				AotImOfflineFileCom.sendGroupOfflineFile(offlineFileInfo.mChatContact, filename, retmsg, fileurl, filesize, requestid, filemd5);
				break;
			case 4:
				AotImOfflineFileCom.sendGroupOfflineFile(offlineFileInfo.mChatContact, filename, retmsg, fileurl, filesize, requestid, filemd5);
				break;
			case 7:
				AotImOfflineFileCom.sendD2DOfflineFile(offlineFileInfo.mChatContact, filename, fileurl, filesize, requestid, filemd5);
				break;
			}
		}
		return sendFlag;
	}
	
	/**
	 * 获取离线文件的上传地址跟返回OK
	 * @param filename
	 * @param fileMd5
	 * @return
	 * @throws HttpException
	 */
	private Response uploadOfflineFileSetup1(String filename, String fileMd5) throws HttpException
	{
	    // Step 1 is a GET to the common upload service with the name and MD5 as parameters.
	    // HttpException is rethrown; other exceptions are printed, and the method returns null.
	    Response ret = null;

	    HttpCom api = new HttpCom();
	    String URL = SharePrefs.getCommonFileUploadServiceUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("request-type", "m-file-op");
	    map.put("op-type", "upload");
	    map.put("file-type", "file");
	    map.put("file-name", filename);
	    map.put("file-md5", fileMd5);

	    try
	    {
	        ret = api.get(URL, map);
	    }
	    catch(HttpException e)
	    {
	        throw e;
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    return ret;
	}
	
	/**
	 * Step 2 posts the file as multipart to the URL from step 1, with the request id and MD5 as
	 * form fields. Progress goes through fireTransferred, and isCancelUpload always answers false.
	 */
	private Response uploadOfflineFileSetup2(File f, String url, String fileMd5, String requestid) throws HttpException
	{
	    Response ret = null;

		    HttpCom api = new HttpCom();
		    HashMap<String, String> map = new HashMap<String, String>();
		    map.put("request-type", "m-file-op");
		    map.put("file-type", "file");
		    map.put("request-id", requestid);
		    map.put("file-name", f.getName());
		    map.put("file-md5", fileMd5);

		    final long fileSize = f.length();
		    try
		    {
		        ret = api.post(url, f, map, new CustomMultiPartEntity.ProgressListener(){
					@Override
					public boolean isCancelUpload() {
						return false;
					}
					@Override
					public void cancelFileUpload() {
						fireCancelEvent();
					}
					@Override
						public void transferred(long num) {
							fireTransferred(num, fileSize);
						}
					});
		    }
		    catch(HttpException e)
		    {
		        throw e;
		    }
		    catch(Exception e)
		    {
		        e.printStackTrace();
		    }
		
		return ret;
	}
	
	/**
	 * The flag is checked again after taking the pause lock, so the task does not wait if the
	 * pause ended in between. Otherwise it stays in wait until the engine's pause lock is
	 * notified.
	 */
	private boolean waitIfPaused() {
		AtomicBoolean pause = engine.getPause();
        if (pause.get()) {
            synchronized (engine.getPauseLock()) {
                if (pause.get()) {
                    try {
                    	engine.getPauseLock().wait();
                    } catch (InterruptedException e) {
                        return true;
                    }
                }
            }
        }
        return false;
	}
	
	/**
	 * Each fire method posts its listener call to handler and catches whatever the listener
	 * throws, so a failing listener does not reach the caller. Nothing is posted if the current
	 * thread's interrupt flag was set.
	 */
	private void fireCancelEvent() {
		if(!isTaskInterrupted()){
			
			Runnable r=new Runnable() {
				
				@Override
				public void run() {
					SimbaLog.i(TAG, "fireCancelEvent");
					try {
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onCancelUpload(mFileUploadData);
						}
					} catch (Exception e) {
					}catch (Error e) {
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	private void fireFailEvent(final int code) {
		if(!isTaskInterrupted()){
			
			Runnable r=new Runnable() {
				
				@Override
				public void run() {
					SimbaLog.i(TAG, "fireFailEvent");
					try {
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onUploadFail(mFileUploadData,code);
							SimbaLog.i(TAG, "文件上传失败2");
						}
					} catch (Exception e) {
					}catch (Error e) {
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	/**
	 * A failure without a status reports code 0.
	 */
	private void fireFailEvent() {
		fireFailEvent(0);
	}
	
	/**
	 * Passes num and fileSize unchanged to onProgressUpdate.
	 */
	private void fireTransferred(final long num, final long fileSize) {
		if(!isTaskInterrupted()){
			
			Runnable r=new Runnable() {
				
				@Override
				public void run() {
					try {
						FileUploadProcressListener fileListener = engine.getProgressListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							fileListener.onProgressUpdate(mFileUploadData.getFilePath(), num, fileSize);
						}
					} catch (Exception e) {
					}catch (Error e) {
					}
				}
			};
			runTask(r, handler);
		}
	}
	
	private void fireSucceeEvent() {
		if(!isTaskInterrupted()){
			Runnable r=new Runnable() {
				
				@Override
				public void run() {
					try {
						FileUploadListener fileListener = engine.getListeners(mFileUploadData.getFilePath());
						if(fileListener!=null){
							// filedownloadUrl is set only when a listener is registered, and it is
							// set on the handler thread.
							mFileUploadData.filedownloadUrl = fileUrl;
							fileListener.onUploadSuccee(mFileUploadData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
				}
			};
			runTask(r, handler);
		}
	}	
	
	/**
	 * Thread.interrupted also clears the flag, so one interrupt suppresses only the first fire
	 * call that checks it.
	 */
	private boolean isTaskInterrupted() {
		return Thread.interrupted();
	}
	/**
	 * With a null handler the runnable is dropped; the constructor never leaves this class's own
	 * handler null.
	 */
	private static void runTask(Runnable r, Handler handler) {
		if(handler!=null){
			handler.post(r);
		}
	}
}
