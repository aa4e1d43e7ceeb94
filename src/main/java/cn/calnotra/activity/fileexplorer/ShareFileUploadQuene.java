/*
 * Holds one process-wide list of share-space upload entries behind a lazily created singleton. The
 * list is a CopyOnWriteArrayList, so the loop in clear walks a snapshot while other threads add or
 * remove entries.
 */
package cn.calnotra.activity.fileexplorer;

import cn.calnotra.file.upload.ShareSpaceFileData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareFileUploadQuene{
	
	private static ShareFileUploadQuene instance = null;
	private List<ShareSpaceFileData> tFiles = new CopyOnWriteArrayList<>();
	
	private ShareFileUploadQuene() {
	}

	public static ShareFileUploadQuene getInstance(){
		if(instance == null){
			synchronized(ShareFileUploadQuene.class){
				if(instance == null){
					instance = new ShareFileUploadQuene();
				}
			}
		}
		return instance;
	}
	
	/**
	 * This is static, so it can be called without creating the instance. The instance survives and
	 * only its list is emptied.
	 */
	public static void clear(){
		if(instance != null){
			List<ShareSpaceFileData> tfs = instance.tFiles;
			if(tfs != null){
				for(ShareSpaceFileData tFile : tfs){
					if(tFile != null){
						// cancel requests that are still running
						if(tFile.uploadStatus == 1 && tFile.requestHandle != null){
							tFile.requestHandle.cancel(true);
							// Only status 1 entries that have a handle are cancelled and marked 4.
							// Any other entry is simply dropped by the clear below.
							tFile.uploadStatus = 4;
						}
					}
				}
				tfs.clear();
			}
		}
	}
	
	public void add(List<ShareSpaceFileData> list) {
		if(tFiles == null){
			tFiles = new CopyOnWriteArrayList<>();
		}
		if(list != null){
			tFiles.addAll(list);
		}
	}

	public void add(ShareSpaceFileData data) {
		if(tFiles == null){
			tFiles = new CopyOnWriteArrayList<>();
		}
		if(data != null){
			tFiles.add(data);
		}
	}
	
	public List<ShareSpaceFileData> getList(){
		// Callers get the live list, not a copy.
		return tFiles;
	}
	
	public void remove(ShareSpaceFileData data){
		if(tFiles == null) return;
		if(tFiles.contains(data)){
			tFiles.remove(data);
		}
	}
	
	
	
}
