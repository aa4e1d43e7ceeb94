/*
 * Reuses CloudLayout for picking offline files. It hides the operator and send-file areas and sets
 * mode 3. Each toggled file bean becomes a TFile in the shared chosen list, and then the host
 * activity refreshes.
 */
package cn.calnotra.activity.fileexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.offlinefile.CloudLayout;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesBean;
import cn.calnotra.util.ToastUtils;

import java.util.List;

public class SendCloundLayout extends CloudLayout{

	FileManager bfm = FileManager.getInstance();
	
	public SendCloundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void initComponetView() {
		super.initComponetView();
		
		mOperatorLayout.setVisibility(View.GONE);
		mSendFileLayout.setVisibility(View.GONE);
		mCurrentMode = 3;
	}

	@Override
	public void  toggleFileSelectStatus(ImOfflineFilesBean bean){
		// A new TFile is built on every tap, so contains and remove depend on TFile equality over
		// these fields.
		TFile temp = new TFile.UrlBuilder(bean.getFilePath(), bean.getFileName(), bean.getFileSize(), "", TFile.FileState.UNLOAD).build();

		List<TFile> choosedFiles = bfm.getChoosedFiles();
		if(choosedFiles.contains(temp)){
			choosedFiles.remove(temp);
		}else{
			// The cap is checked only when adding.
			if(bfm.isOverMaxCnt()){
				ToastUtils.display(mContext, R.string.maxFileCntWarn);
				return;
			}
			choosedFiles.add(temp);
		}
		// 浏览页底部的已选大小和发送按钮随之刷新
		((FileBaseActivity) mActivityproxy.getActivity()).onFileClick();
	}
	
}
