/*
 * Shows offline files inside a SendCloundLayout and keeps the bottom bar in step with the
 * FileManager selection. The layout gets this activity as its proxy, so each toggle there calls
 * back onFileClick. The bottom button closes the screen with result code 2.
 */
package cn.calnotra.activity.fileexplorer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;

import java.util.List;

public class OfflineFileBrowserActivity extends FileBaseActivity{
	private TextView emptyView;
	private List<TFile> data;
	private FileManager bfm;
	private Button localefile_bottom_btn;
	private TextView localefile_bottom_tv;
	protected SendCloundLayout mSendCloundLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloundfile_browser);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
		// The current-directory line is hidden on this screen.
		findViewById(R.id.curDir).setVisibility(View.GONE);
		
		setTitle(getString(R.string.bxfile_offline));
		mRightBtn.setText(R.string.edit);
		mSendCloundLayout = (SendCloundLayout)findViewById(R.id.sendCloundLayout);
		// Without this proxy, the layout's toggle could not reach onFileClick.
		mSendCloundLayout.setActivityProxy(this);
		bfm = FileManager.getInstance();
		emptyView = (TextView) findViewById(R.id.emptyView);
		localefile_bottom_btn = (Button) findViewById(R.id.localefile_bottom_btn);
		localefile_bottom_tv = (TextView) findViewById(R.id.localefile_bottom_tv);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// This is called once after initComponent, so the bottom views already exist. The bar
		// reflects any files chosen before this screen opened.
		onFileClick();
	}

	/**
	 * This is the same bottom-bar refresh as the gallery screen, except that the right button is
	 * never shown or hidden here.
	 */
	public void onFileClick(){
		localefile_bottom_tv.setText(bfm.getFilesSizes());
		
		int cnt = bfm.getFilesCnt();
		if(cnt > 0){
			localefile_bottom_btn.setText(String.format(getString(R.string.bxfile_uploadcnt), cnt));
		}else{
			localefile_bottom_btn.setText(getString(R.string.bxfile_upload));
		}
		localefile_bottom_btn.setEnabled(cnt > 0);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localefile_bottom_btn:
			setResult(0x2);
			finish();
			break;
		default:
			break;
		}
	}
}
