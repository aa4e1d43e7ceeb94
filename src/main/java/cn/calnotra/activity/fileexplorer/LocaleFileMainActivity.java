/*
 * Entry screen of the picker. onCreate reads the purpose and upload target from the intent extras,
 * clears the shared chosen list, then builds the views, wires the listeners and shows the category
 * list, in that order. One adapter shows either Integer category entries or File rows. Taps on
 * folders navigate, taps on files toggle them in FileManager, and the gallery and offline
 * sub-screens edit the same list and report back through onActivityResult. onChooseFinish then
 * hands the chosen files off according to mType.
 */
package cn.calnotra.activity.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.speedshow.FloatWindowService;
import cn.calnotra.application.EventConstant;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.file.upload.UploadFilesForH5Activity;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件选择器（入口）
 * 
 * Lists the places to choose from (images, offline files, the phone's storage, the app's own
 * files) and browses folders; the choice is kept in FileManager, shared with LocaleFileGallery and
 * OfflineFileBrowserActivity. What the bottom button does depends on TYPE:
 * 2 returns the chosen files to the chat ("filepaths", "filenames"), 3 uploads them to the
 * address an H5 page gave ("url_UPLOAD") and shows UploadFilesForH5Activity, and no TYPE uploads
 * them to the share space folder "clan_id"/"f_id" through FloatWindowService.
 */
public class LocaleFileMainActivity extends FileBaseActivity implements AdapterView.OnItemClickListener {

	/** 选择文件的用途 */
	public static final String TYPE = "type";

	/** 上传到共享空间（默认） */
	public static final int TYPE_SHARESPACE = 0;
	/** 选择文件发送到聊天，结果返回调用者 */
	public static final int TYPE_SEND = 2;
	/** H5页面上传文件 */
	public static final int TYPE_H5 = 3;

	/**
	 * The two request codes get the same handling on return; they differ only in which screen was
	 * opened.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_OFFLINE = 2;

	/** 子界面点击底部按钮关闭时的结果码 */
	private static final int RESULT_BOTTOM_BTN = 0x2;

	/** 根目录中的分类 */
	private static final int ENTRY_IMAGES = 1;
	/**
	 * Category entries are stored as Integer items in the adapter, which tells them apart from
	 * File items with instanceof.
	 */
	private static final int ENTRY_OFFLINE = 2;
	private static final int ENTRY_STORAGE = 3;
	private static final int ENTRY_APPFILES = 4;

	/**
	 * Any value other than TYPE_SEND or TYPE_H5 follows the share space path in onChooseFinish.
	 */
	private int mType = TYPE_SHARESPACE;
	private String mUploadUrl;
	private int mClanId;
	/**
	 * Both default to 0 when the caller gives no share space target; they are only used on the
	 * share space path.
	 */
	private long mFoldId;

	private FileManager bfm;

	private ListView mListView;
	private TextView mEmptyView;
	private TextView mCurDirText;
	private TextView localefile_bottom_tv;
	private Button localefile_bottom_btn;

	/**
	 * Replaced content comes in through setItems; the adapter object is created once per screen.
	 */
	private FileListAdapter mAdapter;

	/** 当前浏览的目录，null表示在分类列表 */
	private File mCurrentDir;
	/** 当前浏览的存储根目录，从这里返回到分类列表 */
	private File mRootDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localefile_main_picker);

		Intent intent = getIntent();
		mType = intent.getIntExtra(TYPE, TYPE_SHARESPACE);
		mUploadUrl = intent.getStringExtra("url_UPLOAD");
		mClanId = intent.getIntExtra("clan_id", 0);
		mFoldId = intent.getLongExtra("f_id", 0);

		bfm = FileManager.getInstance();
		// Every opening of the picker starts with nothing chosen.
		bfm.clearChoosedFiles();

		// initComponentValue fills mAdapter and the bottom bar, so initComponent must create them
		// first.
		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (ListView) findViewById(R.id.localefile_main_list);
		mEmptyView = (TextView) findViewById(R.id.emptyView);
		mCurDirText = (TextView) findViewById(R.id.curDir);
		localefile_bottom_tv = (TextView) findViewById(R.id.localefile_bottom_tv);
		localefile_bottom_btn = (Button) findViewById(R.id.localefile_bottom_btn);

		// mRightBtn comes from the header base class; it is labelled as the editor for the chosen
		// files.
		mRightBtn.setText(R.string.edit);
		switch (mType) {
		case TYPE_SEND:
			setTitle(getString(R.string.localefile_picker_title_send));
			break;
		case TYPE_H5:
			setTitle(getString(R.string.localefile_picker_title_h5));
			break;
		default:
			setTitle(getString(R.string.localefile_picker_title_space));
			break;
		}

		mAdapter = new FileListAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(this);
		localefile_bottom_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChooseFinish();
			}
		});
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		showEntries();
		onFileClick();
	}

	/**
	 * 底部栏：已选大小、按钮上的数量；右上角“编辑”只在有已选文件时显示
	 */
	@Override
	public void onFileClick() {
		localefile_bottom_tv.setText(bfm.getFilesSizes());
		int cnt = bfm.getFilesCnt();
		boolean send = mType == TYPE_SEND;
		// For example, with 3 files chosen the button text is the count string formatted with 3,
		// and the edit button is shown.
		if (cnt > 0) {
			localefile_bottom_btn.setText(String.format(
					getString(send ? R.string.bxfile_uploadcnt : R.string.localefile_picker_uploadcnt), cnt));
			showBtnRight();
		} else {
			localefile_bottom_btn.setText(send ? R.string.bxfile_upload : R.string.localefile_picker_upload);
			hideBtnRight();
		}
		// A disabled button at zero means onChooseFinish is never reached with an empty choice
		// from here.
		localefile_bottom_btn.setEnabled(cnt > 0);
	}

	@Override
	protected void onChoosedFilesChanged() {
		// The base class only refreshes a view with id gridView, so this screen's list adapter is
		// refreshed here as well.
		super.onChoosedFilesChanged();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles upload events on the main thread; only FILE_CLICK, which a change to the choice
	 * elsewhere may send, triggers a redraw.
	 */
	public void onEventMainThread(EventConstant.EventUploadFile event) {
		if (event == EventConstant.EventUploadFile.FILE_CLICK) {
			onFileClick();
			mAdapter.notifyDataSetChanged();
		}
	}

	/*********************** 列表 ************************/

	/**
	 * 分类列表
	 */
	private void showEntries() {
		// Both set to null marks the category level, so the next back press leaves the screen.
		mCurrentDir = null;
		mRootDir = null;
		mCurDirText.setVisibility(View.GONE);
		List<Object> items = new ArrayList<Object>();
		items.add(ENTRY_IMAGES);
		// Offline files live on the server: they can be sent to a chat, not uploaded again.
		if (mType == TYPE_SEND) {
			items.add(ENTRY_OFFLINE);
		}
		items.add(ENTRY_STORAGE);
		items.add(ENTRY_APPFILES);
		mAdapter.setItems(items);
		showEmpty(false);
	}

	/**
	 * 浏览目录
	 */
	private void showDir(File dir) {
		mCurrentDir = dir;
		mCurDirText.setVisibility(View.VISIBLE);
		mCurDirText.setText(dir.getPath());
		// Copied into an Object list because the adapter holds both Integer entries and Files.
		List<Object> items = new ArrayList<Object>(bfm.listFiles(dir));
		mAdapter.setItems(items);
		// Scrolls back to the top so a newly opened folder does not keep the previous folder's
		// scroll position.
		mListView.setSelection(0);
		showEmpty(items.isEmpty());
	}

	private void showEmpty(boolean empty) {
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (empty) {
			mEmptyView.setText(R.string.curCatagoryNoFiles);
		}
	}

	private void openStorage(File root) {
		// A missing, non-folder or unreadable root gives a toast and leaves the current list
		// unchanged.
		if (root == null || !root.isDirectory() || !root.canRead()) {
			showToast(R.string.localefile_picker_no_storage);
			return;
		}
		mRootDir = root;
		showDir(root);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = mAdapter.getItem(position);
		if (item instanceof Integer) {
			switch ((Integer) item) {
			case ENTRY_IMAGES: {
				Intent intent = new Intent(this, LocaleFileGallery.class);
				intent.putExtra("title", getString(R.string.localefile_picker_images));
				startActivityForResult(intent, REQUEST_GALLERY);
				break;
			}
			case ENTRY_OFFLINE:
				startActivityForResult(new Intent(this, OfflineFileBrowserActivity.class), REQUEST_OFFLINE);
				break;
			case ENTRY_STORAGE:
				// Storage that is not mounted is reported without trying to list it.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showToast(R.string.localefile_picker_no_storage);
				} else {
					openStorage(Environment.getExternalStorageDirectory());
				}
				break;
			case ENTRY_APPFILES:
				// Browses the app's own base folder as given by FileHelper, with the same checks
				// as external storage.
				openStorage(new File(FileHelper.getBasePath(null)));
				break;
			}
		} else if (item instanceof File) {
			File file = (File) item;
			// A folder opens in place; anything else is chosen or unchosen.
			if (file.isDirectory()) {
				showDir(file);
			} else {
				toggleFile(file);
			}
		}
	}

	/**
	 * 选择或取消选择一个文件（大小、数量受限）
	 */
	private void toggleFile(File file) {
		// A fresh TFile equals the chosen one when the paths match, so contains and remove find
		// it.
		TFile tFile = new TFile.Builder(file).build();
		List<TFile> choosed = bfm.getChoosedFiles();
		if (choosed.contains(tFile)) {
			choosed.remove(tFile);
		} else {
			// The limits apply only when adding; removing always succeeds. The size check runs
			// first, so a 300 MB file with 8 already chosen shows the size warning.
			if (!tFile.isFileSizeValid()) {
				showToast(R.string.maxFileSizeWarn);
				return;
			}
			if (bfm.isOverMaxCnt()) {
				showToast(R.string.maxFileCntWarn);
				return;
			}
			choosed.add(tFile);
		}
		// Redraws the check boxes, then the bottom bar, after every change.
		mAdapter.notifyDataSetChanged();
		onFileClick();
	}

	/**
	 * 返回：目录中返回上一级，存储根目录返回分类列表
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentDir != null) {
			File parent = mCurrentDir.getParentFile();
			// For example, with root /sdcard: from /sdcard/Download back goes to /sdcard, then to
			// the categories, then leaves the screen.
			if (mCurrentDir.equals(mRootDir) || parent == null) {
				showEntries();
			} else {
				showDir(parent);
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sub-screens edit the shared list, so the bar and marks are redrawn on return.
		if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_OFFLINE) {
			// If a sub-screen closed through its own bottom button with files chosen, the choice
			// is finished at once, as if this screen's button had been pressed.
			if (resultCode == RESULT_BOTTOM_BTN && bfm.getFilesCnt() > 0) {
				onChooseFinish();
				return;
			}
			onFileClick();
			mAdapter.notifyDataSetChanged();
		}
	}

	/*********************** 完成选择 ************************/

	/**
	 * 底部按钮：按用途发送、上传已选文件
	 */
	private void onChooseFinish() {
		// A snapshot, because the send and H5 paths clear the live list before or while they use
		// the files.
		List<TFile> choosed = new ArrayList<TFile>(bfm.getChoosedFiles());
		if (choosed.isEmpty()) {
			return;
		}
		switch (mType) {
		case TYPE_SEND: {
			String[] paths = new String[choosed.size()];
			String[] names = new String[choosed.size()];
			for (int i = 0; i < choosed.size(); i++) {
				paths[i] = choosed.get(i).getFilePath();
				names[i] = choosed.get(i).getFileName();
			}
			// Cleared before the result is set, so the next opening of the picker starts from
			// nothing.
			bfm.clearChoosedFiles();
			ActivityUtil.fileCatalogActivitySetResult(this, paths, names);
			break;
		}
		case TYPE_H5: {
			for (TFile file : choosed) {
				// Only local files are uploaded; files still on the server (UNLOAD) are skipped.
				if (file.isLocal()) {
					file.setUrl_upload(mUploadUrl);
					FileUpload.getInstance().uploadFileForH5(mUploadUrl, file, null);
				}
			}
			bfm.clearChoosedFiles();
			startActivity(new Intent(this, UploadFilesForH5Activity.class));
			finish();
			break;
		}
		default: {
			// Each file carries its target group and folder; the chosen list is left intact for
			// the service to read.
			for (TFile file : choosed) {
				file.setClan_id(mClanId);
				file.setFold_id(mFoldId);
			}
			// The service takes the chosen files, uploads them and moves them to the updating list.
			startService(new Intent(this, FloatWindowService.class));
			finish();
			break;
		}
		}
	}

	/**
	 * 分类、目录和文件的列表
	 */
	private class FileListAdapter extends BaseAdapter {

		private List<Object> items = new ArrayList<Object>();
		private final LayoutInflater inflater = LayoutInflater.from(LocaleFileMainActivity.this);
		/**
		 * Image rows show the image icon while loading or on failure, and thumbnails are cached in
		 * memory only.
		 */
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.i_common_filetype_img)
				.showImageOnFail(R.drawable.i_common_filetype_img)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();

		/**
		 * Keeps the list that is passed in, without copying it, and redraws.
		 */
		void setItems(List<Object> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.localefile_main_picker_row, parent, false);
			}
			ImageView icon = ViewHolder.get(convertView, R.id.localefile_row_icon);
			TextView name = ViewHolder.get(convertView, R.id.localefile_row_name);
			TextView detail = ViewHolder.get(convertView, R.id.localefile_row_detail);
			CheckBox check = ViewHolder.get(convertView, R.id.localefile_row_check);
			View arrow = ViewHolder.get(convertView, R.id.localefile_row_arrow);

			Object item = getItem(position);
			// Cancels a thumbnail still loading for the row's previous content.
			ImageLoader.getInstance().cancelDisplayTask(icon);
			// Category rows show an arrow and no check box or detail line.
			if (item instanceof Integer) {
				check.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
				detail.setVisibility(View.GONE);
				switch ((Integer) item) {
				case ENTRY_IMAGES:
					icon.setImageResource(R.drawable.i_common_filetype_img);
					name.setText(R.string.localefile_picker_images);
					break;
				case ENTRY_OFFLINE:
					icon.setImageResource(R.drawable.i_common_offlinefiletype_default);
					name.setText(R.string.bxfile_offline);
					break;
				case ENTRY_STORAGE:
					icon.setImageResource(R.drawable.i_common_filetype_default);
					name.setText(R.string.localefile_picker_storage);
					break;
				// Covers ENTRY_APPFILES and any other Integer value.
				default:
					icon.setImageResource(R.drawable.i_common_filetype_default);
					name.setText(R.string.localefile_picker_appfiles);
					break;
				}
			} else {
				File file = (File) item;
				name.setText(file.getName());
				detail.setVisibility(View.VISIBLE);
				if (file.isDirectory()) {
					check.setVisibility(View.GONE);
					arrow.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.i_common_filetype_default);
					// Counts every child, hidden ones included, unlike the listing shown on
					// opening; a null from list() counts as 0.
					String[] children = file.list();
					detail.setText(String.format(getString(R.string.localefile_picker_dir_items),
							children == null ? 0 : children.length));
				} else {
					arrow.setVisibility(View.GONE);
					check.setVisibility(View.VISIBLE);
					TFile tFile = new TFile.Builder(file).build();
					// The tick follows the shared chosen list, by path.
					check.setChecked(bfm.getChoosedFiles().contains(tFile));
					if (tFile.getMimeType() == TFile.MimeType.IMAGE) {
						ImageLoader.getInstance().displayImage(tFile.getThumbnailUri(), icon, options);
					} else {
						icon.setImageResource(bfm.getMimeDrawable(tFile.getMimeType()));
					}
					// The modification time is appended only when formatting gives a non-empty
					// string.
					String time = TimeUtils.parseDate(TimeUtils.getDate(file.lastModified()), TimeUtils.TYPE_OFFLINEFILE);
					detail.setText(FileUtils.getFileSize(file.length()) + (TextUtil.isEmpty(time) ? "" : "  " + time));
				}
			}
			return convertView;
		}
	}
}
