/*
 * Screen that lists files being uploaded for an H5 page and decides how it may close. onCreate
 * sets the layout, then runs initComponent before initEvent, because initEvent attaches listeners
 * to the list view and header buttons that initComponent sets up. The left "done" control refuses
 * to close while any item is still uploading. Otherwise it posts a JSONArray of fileName/urlUpload
 * pairs for the successful uploads on EventBus and finishes. The right "cancel" button asks for
 * confirmation while uploads run, then cancels each item's task through FileUpload before
 * finishing. The back key is ignored and swipe-back is turned off, so the header controls are the
 * on-screen way out.
 */
package cn.calnotra.file.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.util.TextUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UploadFilesForH5Activity
 */
public class UploadFilesForH5Activity extends SimbaHeaderActivity{

	private ListView mListView;
	FileUploadForH5Adapter mAdpater = null;
	
	@Override
	protected void initComponent() {
		super.initComponent();
		// The left header text becomes "done" and the right button is shown as "cancel"; both
		// views come from the base header activity.
		mTv_left.setText("完成");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("取消");
		mListView = (ListView) findViewById(R.id.listview);
		// Both click handlers read this adapter's getList, so it must exist before initEvent runs.
		mAdpater = new FileUploadForH5Adapter(this);
		mListView.setAdapter(mAdpater);
	}

	/**
	 * @return void    返回类型
	 * @Title: showWaitDialog
	 * @Description: 请等待文件上传完毕
	 */
	private void showWaitDialog() {
		// The single OK button only dismisses the dialog, so the screen stays open and the uploads
		// keep running.
		final SimpleDailogBuilder dialogBuild = new SimpleDailogBuilder(this);
		dialogBuild.withTitle("提示");
		dialogBuild.withMessageText("请等待文件上传完毕");
		dialogBuild.withButton1Text("确定");
		dialogBuild.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuild.dismiss();
			}
		});
		dialogBuild.show();
	}
	
	private void showCancelUploadDialog(){
		final SimpleDailogBuilder dialogBuild = new SimpleDailogBuilder(this);
		dialogBuild.withTitle("提示");
		dialogBuild.withMessageText("是否中止上传操作？");
		dialogBuild.withButton1Text("确定");
		dialogBuild.withButton2Text("取消");
		dialogBuild.setButton2Click(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogBuild.dismiss();
			}
		});
		// Confirming cancels every listed item, including ones that already finished, keyed by
		// upload URL and local path, then closes the screen; button 2 only dismisses, so the
		// uploads continue.
		dialogBuild.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<H5FileData> datas = mAdpater.getList();
				for(H5FileData data : datas){
					String url = data.fileuploadUrl;
					String filepath = data.getFilePath();
					/**中断文件上传操作**/
					FileUpload.getInstance().cancelUploadFileForH5Task(url, filepath);
				}
				dialogBuild.dismiss();
				finish();
			}
		});
		dialogBuild.show();
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		/**
		 * 左上角完成点击事件
		 */
		View.OnClickListener mOnClickListener_uploadFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<H5FileData> datas = mAdpater.getList();
				// A null list and an empty list both close at once; the inner null check repeats
				// the outer one.
				if (datas == null) {
					finish();
				} else {
					if (datas == null || datas.isEmpty()) {
						finish();
					} else {
						// In the first pass, a single item still uploading shows the wait dialog
						// and returns, so a partial result is never posted.
						for (H5FileData data : datas) {
							if (data.isUploading()) {
								// 还在上传，不能关闭
								showWaitDialog();
								return;
							} 
						}
						// The second pass keeps only successful uploads that have a non-empty
						// local path.
						JSONArray jsonArray = new JSONArray();
						for(H5FileData data : datas){
							if(data.isUploadSuccess()){
								String filepath = data.getFilePath();
								if(TextUtil.isEmpty(filepath))
									continue;
								JSONObject obj = new JSONObject();
								// The name is the last path segment, so "/sdcard/docs/a.pdf" gives
								// "a.pdf"; split treats the separator as a regex, and "/" has no
								// special meaning there.
								String[] sp = filepath.split(File.separator);
								if(sp!=null && sp.length>0){
									String name = sp[sp.length-1];
									try {
										obj.put("fileName", name);
										obj.put("urlUpload", data.fileuploadUrl);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									jsonArray.put(obj);
								}
							}
						}
						// An empty array is not posted, so subscribers hear from this screen only
						// when at least one file succeeded; the screen closes either way.
						if(jsonArray.length()>0)
							EventBus.getDefault().post(jsonArray);
						finish();
					} // else end
				}
			}
		};
		
		View.OnClickListener mOnClickListener_uploadCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<H5FileData> datas = mAdpater.getList();
				if (datas == null) {
					finish();
				} else {
					if (datas == null || datas.isEmpty()) {
						finish();
					} else {
						// Unlike "done", an upload in progress leads to the cancel-confirmation
						// dialog; with nothing uploading, the screen closes without cancelling
						// anything.
						for (H5FileData data : datas) {
							if (data.isUploading()) {
								// 还在上传，不能关闭
								showCancelUploadDialog();
								return;
							} 
						}
						finish();
					} // else end
				}
			}
		} ;
		
		mRightBtn.setOnClickListener(mOnClickListener_uploadCancel);
		// The left layout is wired only when the base class provides it.
		if(mLeftLayout!=null)
			mLeftLayout.setOnClickListener(mOnClickListener_uploadFinish);

		// Item clicks are accepted but do nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	/**
	 * The empty body swallows the back key, so the superclass never finishes the activity from
	 * here.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadfiles);
		// Components must be created before events are bound to them.
		initComponent();
		initEvent();
		setTitle("文件上传");
		setSwipeBackEnable(false);
	}
}
