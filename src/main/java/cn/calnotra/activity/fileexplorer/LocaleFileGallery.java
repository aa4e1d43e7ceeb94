/*
 * Lists the device's image files in a grid and lets the user pick some for upload. initData
 * fetches them from the shared FileManager on a background task. A tap in onItemClick adds a file
 * to the manager's chosen list or drops it, then onFileClick redraws the bottom bar. Event
 * callbacks repeat that refresh or redraw the grid, and the bottom button closes the screen with
 * result code 2.
 */
package cn.calnotra.activity.fileexplorer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.EventConstant;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class LocaleFileGallery extends FileBaseActivity implements AdapterView.OnItemClickListener{
	private TextView emptyView;
	private GridView gridView;
	
	private MyGVAdapter adapter;
	private List<TFile> data;
	private FileManager bfm;
	private String tag = "LocaleFileGallery";
	private Button localefile_bottom_btn;
	private TextView localefile_bottom_tv;
	private List<TFile> choosedFiles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localefile_gallery);
		
		// The order matters: initComponent finds the views that onFileClick writes to, and
		// initData attaches the grid adapter later.
		initComponent();
		initEvent();
		initData();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
		mRightBtn.setText("编辑");
		
		setTitle(getIntent().getStringExtra("title"));
		bfm = FileManager.getInstance();
		gridView = (GridView) findViewById(R.id.gridView);
		emptyView = (TextView) findViewById(R.id.emptyView);
		localefile_bottom_btn = (Button) findViewById(R.id.localefile_bottom_btn);
		localefile_bottom_tv = (TextView) findViewById(R.id.localefile_bottom_tv);
		
		// This runs after every findViewById above, so the bottom bar shows the current selection
		// before any image loads.
		onFileClick();
		
		// Image loading pauses while the grid is dragged but carries on during a fling.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}


	private void initData() {
		AsyncTask<String, Integer, List<TFile>> task = new AsyncTask<String, Integer, List<TFile>>() {
			@Override
			protected List<TFile> doInBackground(String... params) {
				List<TFile> files = bfm.getImageFiles(LocaleFileGallery.this);
				return files;
			}
			
			@Override
			protected void onPostExecute(List<TFile> result) {
				super.onPostExecute(result);
				if(result == null || result.isEmpty()){
					gridView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.curCatagoryNoFiles));
				}else{
					data = result;
					choosedFiles = bfm.getChoosedFiles();
					adapter = new MyGVAdapter(data, LocaleFileGallery.this, bfm);
					gridView.setAdapter(adapter);
					// The item listener is set only here, so taps reach onItemClick only once data
					// holds the loaded list.
					gridView.setOnItemClickListener(LocaleFileGallery.this);
				}
			}
		};
		task.execute("");
	}
	
	/**
	 * Example: with 3 chosen files the button shows the count text with 3, is enabled, and the
	 * right button appears. With 0 it shows the plain upload label, is disabled, and the right
	 * button hides.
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
		
		if(cnt > 0){
			showBtnRight();
		}else{
			hideBtnRight();
		}
		
	}
	
	public void onEventMainThread(EventConstant.EventUploadFile event) {
		switch (event) {
		case FILE_CLICK:
			onFileClick();
			break;
		case UPDATE_ADAPTER:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(data != null){
			data.clear();
		}
		data = null;
		adapter = null;
		super.onDestroy();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int pos,
			long id) {
		// The tick on the tapped cell is toggled directly, not through the adapter.
		View checkView = convertView.findViewById(R.id.checkView);
		
		TFile bxfile = data.get(pos);
		
		if(bxfile.isFileSizeValid()){
			// Membership uses TFile equality. Removal works even at the cap; only new additions
			// are checked against isOverMaxCnt.
			if(choosedFiles.contains(bxfile)){
				choosedFiles.remove(bxfile);
				checkView.setVisibility(View.GONE);
			}else{
				if(bfm.isOverMaxCnt()){
					showToast(R.string.maxFileCntWarn);
					return;
				}
				
				choosedFiles.add(bxfile);
				checkView.setVisibility(View.VISIBLE);
			}
			onFileClick();
		}else{
			showToast(R.string.maxFileSizeWarn);
		}
	}

}
