/*
 * Shows one remote file's details and lets the user download, open, forward or delete it. onCreate
 * finds the views, wires the clicks and copies the intent extras into fields. Each onResume runs
 * initComponentValue, which fills the views and asks FileLoader for the file's state. That
 * callback sets the button to Download or Open, may start a download on Wi-Fi, or re-attaches to a
 * running one. download() hands the progress bar and listeners to FileLoader, and the header's
 * right button opens FileOperationDialog in a mode derived from hasDiscFile and mSessionid.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.activitys.video.VideoPreviewActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.dialog.FileOperationDialog;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.FileLoaderOptions;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.file.loader.listener.SimpleFileLoadStatusListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesBean;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

public class DownloadFileActivity extends SimbaBaseActivity implements View.OnClickListener {

	/** 公告文件. This value is 0. */
	public static final int NOTICEFILE = 0;

	/** 离线文件. This value is 1. */
	public static final int OFFLINEFILE = 1;

	/** 共享空间. This value is 2. */
	public static final int SHARESPACE = 2;
	
	/** 视频文件. This value is 3. */
	public static final int VIDEOFILE = 3;

	public static final String WIFI_AUTO_DOWNLOAD = "wifi_auto_download";

	/**
	 * Extra key for a Serializable detail object; it is read as a Clanroom for SHARESPACE or an
	 * ImOfflineFilesBean for OFFLINEFILE, and ignored for other types or other classes.
	 */
	public static final String PARAM = "paramobject";

	/** url. This value is "url". */
	public static final String URL = "url";

	/** filename. This value is "filename". */
	public static final String FILENAME = "filename";

	/** filesize. This value is "filesize". */
	public static final String FILESIZE = "filesize";

	/** filetype. This value is "filetype". */
	public static final String FILETYPE = "filetype";

	/** contactid. This value is "contactid". */
	public static final String CONTACTID = "contactid";

	/** contactType. This value is "contactType". */
	public static final String CONTACTTYPE = "contactType";
	
	/**
	 * Extra key for the file's server id, read into fileid with 0 as the default.
	 */
	public static final String FILE_ID = "file_id";

	private ViewGroup mRightLayout;

	private ViewGroup mLeftLayout;

	private TextView mTitleText;

	private TextView mFileDetailText;

	private TextView mFileNameText;

	private TextView mFileSizeText;

	private ImageView mRightImg;

	private Button downloadBtn;

	private NumberProgressBar mNumberProgressBar;

	private ImageView mFileIconImage;

	private String mUrl;

	private String mFileName;

	private long mFileSize;

	private int mFileType;

	/**
	 * Contact id from the CONTACTID extra; 0 means no chat is linked, which narrows the dialog
	 * modes and makes openChat do nothing.
	 */
	private int mSessionid;

	private int mContactType;

	/**
	 * Set in onClick before the dialog is built, and read again in transpondFile to choose between
	 * forwarding the local file and forwarding a server reference.
	 */
	private int type; // 文件操作dialog的type

	private boolean wifiAutoDownload = true;

	/**
	 * 文件在服务的id
	 */
	protected long fileid = 0;
	/**
	 * 本地时候有该文件
	 */
	protected boolean hasDiscFile = false;
	
	/**
	 * Stays true until the user deletes the local copy, so the status re-check after a delete does
	 * not start a new download on Wi-Fi.
	 */
	private boolean isAutoDownLoad = true;

	/**
	 * Replaced in initData according to the file type; its filePath is where DiscUtil looks for
	 * the local copy when forwarding or deleting.
	 */
	public FileLoaderOptions fileLoaderOptions = SimbaApplication.noticeOptions;

	private Object paramObj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_downloadfile);

		// Order matters: initEvent attaches listeners to views found by initComponent, and
		// initData must fill the fields before onResume reads them in initComponentValue.
		initComponent();
		initEvent();
		initData(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the file state from FileLoader each time the screen returns to the foreground,
		// so the button and progress bar match the current local file.
		initComponentValue();
		
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		mFileNameText = (TextView) this.findViewById(R.id.downloadfile_text_filename);
		mFileSizeText = (TextView) this.findViewById(R.id.downloadfile_text_filesize);
		downloadBtn = (Button) this.findViewById(R.id.downloadfile_btn_download);
		mNumberProgressBar = (NumberProgressBar) this.findViewById(R.id.downloadfile_progressbar);
		mFileIconImage = (ImageView) this.findViewById(R.id.downloadfile_img_icon);
		// Starts visible; the status callback in initComponentValue hides it unless a load is
		// waiting or running.
		mNumberProgressBar.setVisibility(View.VISIBLE);
		
		mRightLayout = (ViewGroup) this.findViewById(R.id.headertwo_layout_right);
		mTitleText = (TextView) this.findViewById(R.id.header_tv_title);
		mRightImg = (ImageView) this.findViewById(R.id.header_iv_right);
		mLeftLayout = (ViewGroup) this.findViewById(R.id.header_layout_left);

		mRightImg.setBackgroundResource(R.drawable.btn_more);
		mLeftLayout.setVisibility(View.VISIBLE);
		mTitleText.setText(R.string.filedetail);

		mFileDetailText = (TextView) this.findViewById(R.id.downloadfile_text_detail);

	}

	@Override
	protected void initEvent() {
		super.initEvent();

		downloadBtn.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		mLeftLayout.setOnClickListener(this);
	}

	/**
	 * Missing extras leave null strings and zero numbers; an unknown type, including VIDEOFILE
	 * (3), falls to the default branch and uses the notice options.
	 */
	protected void initData(Intent intent) {
		if (intent != null) {
			mUrl = intent.getStringExtra(URL);
			mFileName = intent.getStringExtra(FILENAME);
			mFileSize = intent.getLongExtra(FILESIZE, 0);
			mFileType = intent.getIntExtra(FILETYPE, 0);
			mSessionid = intent.getIntExtra(CONTACTID, 0);
			mContactType = intent.getIntExtra(CONTACTTYPE, 0);
			paramObj = intent.getSerializableExtra(PARAM);
			fileid = intent.getLongExtra(FILE_ID, 0);

			switch (mFileType) {
			case NOTICEFILE:
				fileLoaderOptions = SimbaApplication.noticeOptions;
				break;

			case OFFLINEFILE:
				fileLoaderOptions = SimbaApplication.offlineOptions;
				break;

			case SHARESPACE:
				fileLoaderOptions = SimbaApplication.shareSpaceOptions;
				break;

			default:
				fileLoaderOptions = SimbaApplication.noticeOptions;
				break;
			}

		}
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		//判断该文件能否找到图标显示
		SimbaImageLoader.displayFileTypeIcon(mFileIconImage, mFileName);

		// 设置文件名称
		if (TextUtil.isEmpty(mFileName) || TextUtil.isEmpty(mUrl)) {
			// download() also refuses to run when either value is empty.
			downloadBtn.setEnabled(false);
		}
		mFileNameText.setText(TextUtil.getFliteStr(mFileName));
		
		//设置文件大小
		if(mFileSize != 0){
			mFileSizeText.setText(FileUtils.getFileSize(mFileSize));
			mFileSizeText.setVisibility(View.VISIBLE);
		}else{
			mFileSizeText.setVisibility(View.INVISIBLE);
		}
		

		if (mFileType == DownloadFileActivity.SHARESPACE) {
			mRightLayout.setVisibility(View.INVISIBLE);
			mTitleText.setText("共享空间文件");

			if (paramObj != null && paramObj instanceof Clanroom) {
				Clanroom clanroom = (Clanroom) paramObj;
				mFileDetailText.setVisibility(View.VISIBLE);
				// Produces text such as "<showTime>  来自<departName>(<user_name>)" from the
				// shared-space record.
				mFileDetailText.setText(String.format("%s  来自%s(%s)", clanroom.showTime, clanroom.departName, clanroom.user_name));
			}
		} else if (mFileType == DownloadFileActivity.OFFLINEFILE) {
			mTitleText.setText("离线文件");

			if (paramObj != null && paramObj instanceof ImOfflineFilesBean) {
				ImOfflineFilesBean offlineFile = (ImOfflineFilesBean) paramObj;
				mFileDetailText.setVisibility(View.VISIBLE);
				mFileDetailText.setText(String.format("%s  %s", TimeUtils.parseDate(TimeUtils.getDate(offlineFile.getSendTime()), 3),
						offlineFile.getFileDis()));
			}
		} else if(mFileType == VIDEOFILE){
			mTitleText.setText("文件下载");
			mRightLayout.setVisibility(View.INVISIBLE);
			mFileDetailText.setVisibility(View.INVISIBLE);
		}

		// Cleared before each query, so a file deleted since the last check is not treated as
		// local; only onAlreadyExists or a completed load sets it again.
		hasDiscFile = false;
		// Exactly one state callback below drives the button label, the progress bar's visibility
		// and whether the header menu is enabled.
		FileLoader.getInstance().fileLoadStatusCallBack(fileLoaderOptions, mUrl, mFileName, new FileLoadStatusListener() {

			@Override
			public void onUnStart() {
				downloadBtn.setEnabled(true);
				downloadBtn.setText(R.string.download);
				mNumberProgressBar.setVisibility(View.INVISIBLE);
				downloadBtn.setVisibility(View.VISIBLE);
                // Auto-download runs only on Wi-Fi and only while isAutoDownLoad is still true.
                if(isAutoDownLoad&&NetWorkUtils.isWifiNetWork(DownloadFileActivity.this)){
                	download();
                }
			}

			@Override
			public void onAlreadyExists(String file) {
				downloadBtn.setEnabled(true);
				downloadBtn.setText(R.string.open);
				mNumberProgressBar.setVisibility(View.INVISIBLE);
				downloadBtn.setVisibility(View.VISIBLE);
				SimbaImageLoader.displaySDFileImage(mFileIconImage, file, mFileName);
				
				File f = new File(file);
				if(f != null && f.exists() && f.length() > 0){
					mFileSizeText.setText( FileUtils.getFileSize(f.length()) );
					mFileSizeText.setVisibility(View.VISIBLE);
				}else{
					mFileSizeText.setVisibility(View.INVISIBLE);
				}
				hasDiscFile = true;
				mRightLayout.setVisibility(View.VISIBLE);
				mRightLayout.setEnabled(true);
			}

			@Override
			public void onFileWaitLoading() {
				// Calling download() again re-registers this screen's progress bar and listeners
				// with the load already queued; the starting percentage comes from
				// ProgressBarCache under mUrl.
				download();
				downloadBtn.setEnabled(false);
				downloadBtn.setText(R.string.download);
				mNumberProgressBar.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.INVISIBLE);
				mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(mUrl));
			}

			@Override
			public void onFileLoading() {
				// Same handling as the waiting state, so returning to the screen mid-download
				// resumes progress display from the cached percentage.
				download();
				downloadBtn.setEnabled(false);
				downloadBtn.setText(R.string.download);
				mNumberProgressBar.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.INVISIBLE);
				mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(mUrl));
			}

			@Override
			public void onSdCardIsNotExist() {
				// Without storage the button is disabled and its label is left unchanged.
				downloadBtn.setEnabled(false);
				mNumberProgressBar.setVisibility(View.INVISIBLE);
			}
		});
    
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.header_layout_left:
			onBackPressed();
			break;
			
		case R.id.headertwo_layout_right:
		case R.id.header_iv_right:

			// Mode mapping: local file with chat gives 4, no local file with chat gives 3, local
			// file without chat gives 2, neither gives 1; a shared-space file with no local copy
			// breaks out of the switch and shows no dialog.
			type = 1;

			// 说明文件在本地存在
			if (hasDiscFile && mSessionid != 0) {
				type = 4;
			} else if (!hasDiscFile && mSessionid != 0) {

				if (mFileType == SHARESPACE) {
					break;
				}
				type = 3;

			} else if (hasDiscFile && mSessionid == 0) {
				type = 2;
			} else {
				if (mFileType == SHARESPACE) {
					break;
				}
				type = 1;
			}

			FileOperationDialog dialog = new FileOperationDialog(this, type);
			dialog.setOperationListener(new FileOperationDialog.OperationListener() {

				@Override
				public void transpondFile() {

					// Shared-space files and the chat-less modes 1 and 2 need the downloaded file
					// and forward it from disk; modes 3 and 4 forward a server reference built
					// from the url, the name and fileid, with no local copy needed.
					if (mFileType == SHARESPACE || type == 1 || type == 2) {

						File file = DiscUtil.getDiscFile(fileLoaderOptions.filePath, mUrl, mFileName);

						if (file != null && file.exists()) {
							ActivityUtil.toForwardFileActivity(DownloadFileActivity.this, file);
							finish();
						} else {
							ToastUtils.display(DownloadFileActivity.this, "请先下载文件后，再转发");
						}

					} else {
						UploadFileInfo uploadFileInfo = new UploadFileInfo();
						uploadFileInfo.fileName = mFileName;
						uploadFileInfo.fileUrl = mUrl;
						uploadFileInfo.fileid = fileid;
						ActivityUtil.toForwardFileActivity(DownloadFileActivity.this, uploadFileInfo);
						finish();
					}

				}

				@Override
				public void deleteFile() {
					// Does nothing, not even a toast, when no local copy exists; otherwise it
					// deletes it, disables auto-download and re-runs initComponentValue so the
					// status drops back to un-started and the button reads Download.
					File file = DiscUtil.getDiscFile(fileLoaderOptions.filePath, mUrl, mFileName);

					if (file != null && file.exists()) {
						file.delete();
						isAutoDownLoad = false;
						initComponentValue();
						ToastUtils.display(DownloadFileActivity.this, "文件删除成功");
					}
				}

				@Override
				public void openChat() {
					// Opens the chat for the stored contact and closes this screen; with no linked
					// session the call is a no-op.
					if (mSessionid != 0) {

						ChatContactBean contact = new ChatContactBean();
						contact.sessionId = mSessionid;
						contact.type = mContactType;
						OpenChatActivityUtil.openChatActivityByContact(contact, DownloadFileActivity.this, "");
						
						finish();
					}

				}
			});
			dialog.show();

			break;
		case R.id.downloadfile_btn_download:
			
			
			// The state is queried again rather than trusting the button label: not started leads
			// to the network check, an existing file is opened, and missing storage shows a toast.
			FileLoader.getInstance().fileLoadStatusCallBack(fileLoaderOptions, mUrl, mFileName, new SimpleFileLoadStatusListener(){

				@Override
				public void onUnStart() {
					showDownloadFile();
				}

				@Override
				public void onAlreadyExists(String file) {
					FileLoader.openFile(DownloadFileActivity.this, fileLoaderOptions, mUrl, mFileName);
				}

				@Override
				public void onSdCardIsNotExist() {
					ToastUtils.display(DownloadFileActivity.this, R.string.SD_card_is_not_available);
				}
				
			});

			break;

		}
	}

	/**
	 * With no network only a toast appears; on mobile data the user must confirm in a dialog
	 * before download() runs; on Wi-Fi it starts at once.
	 */
	public void showDownloadFile() {
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
		} else if (!NetWorkUtils.isWifiNetWork(this)) {
			Dialog dialog = new SimbaAlertDialog(getActivity(), getString(R.string.download_file), new SimbaAlertDialog.ClearBtnOnClickListener() {

				@Override
				public void onClick() {
					download();
				}
			});
			dialog.show();
		} else {
			download();
		}
	}

	
	/**
	 * Needs both the url and the file name; the bar is stored in ProgressBarCache under mUrl so a
	 * later visit can read the last percentage. Each listener acts only when the bar's tag equals
	 * the callback's URL, so events for a different file are ignored.
	 */
	public void download() {
		if (!TextUtil.isEmpty(mUrl) && !TextUtil.isEmpty(mFileName)) {
			ProgressBarCache.getInstance().put(mNumberProgressBar, mUrl);
			FileLoader.getInstance().loadFile(mNumberProgressBar,fileid, mUrl, mFileName,mFileSize, new FileLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri) {
					Object obj = mNumberProgressBar.getTag();

					if (obj != null) {
						String urlTag = (String) obj;
						if (urlTag != null && urlTag.equals(imageUri)) {
							mNumberProgressBar.setVisibility(View.VISIBLE);
							downloadBtn.setEnabled(false);
							downloadBtn.setVisibility(View.INVISIBLE);// 正在下载中 下载按钮不可见
							downloadBtn.setText(R.string.downloading);

						}
					}

				}

				@Override
				public void onLoadingFailed(String imageUri, String failReason) {
					Object obj = mNumberProgressBar.getTag();

					if (obj != null) {
						String urlTag = (String) obj;

						if (urlTag != null && urlTag.equals(imageUri)) {
							downloadBtn.setEnabled(true);

							// A non-empty reason is shown, and the download button and header menu
							// are then disabled; an empty reason leaves the button enabled so the
							// user can retry.
							if (!TextUtil.isEmpty(failReason)) {
								ToastUtils.display(DownloadFileActivity.this, failReason);
								
								
								downloadBtn.setEnabled(false);
								mRightLayout.setVisibility(View.INVISIBLE);
								mRightLayout.setEnabled(false);

							}
							downloadBtn.setText(R.string.download);
							mNumberProgressBar.setVisibility(View.INVISIBLE);
							downloadBtn.setVisibility(View.VISIBLE);

						}
					}

				}

				@Override
				public void onLoadingComplete(String imageUri, String file) {
					Object obj = mNumberProgressBar.getTag();

					if (obj != null) {
						String urlTag = (String) obj;
						if (urlTag != null && urlTag.equals(imageUri)) {
							downloadBtn.setEnabled(true);
							downloadBtn.setText(R.string.open);
							mNumberProgressBar.setVisibility(View.INVISIBLE);
							downloadBtn.setVisibility(View.VISIBLE);
							SimbaImageLoader.displaySDFileImage(mFileIconImage, file, mFileName);

							File f = new File(file);
							if(f != null && f.exists() && f.length() > 0){
								mFileSizeText.setText( FileUtils.getFileSize(f.length()) );
								mFileSizeText.setVisibility(View.VISIBLE);
							}else{
								mFileSizeText.setVisibility(View.INVISIBLE);
							}
							
							// Marks the file as local, so the header dialog now offers the modes
							// for a downloaded file, 2 or 4.
							hasDiscFile = true;
							mRightLayout.setEnabled(true);
							mRightLayout.setVisibility(View.VISIBLE);
							
							// Video files are opened in the preview screen as soon as their
							// download completes.
							if(mFileType == VIDEOFILE){
								VideoPreviewActivity.startVideoPreview(DownloadFileActivity.this, file);
							}
							

						}
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri) {
				}

			}, new FileLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, long current, long total) {
					Object obj = mNumberProgressBar.getTag();

					if (obj != null) {
						String urlTag = (String) obj;
						if (urlTag != null && urlTag.equals(imageUri)) {

							// A second check against mUrl, so only progress for this screen's own
							// file moves the bar.
							if (imageUri != null && imageUri.equals(mUrl)) {
								// A total of 0 would divide by zero, so the bar keeps its value;
								// multiplying the longs before dividing keeps precision, e.g.
								// current 512 and total 2048 give 51200 / 2048 = 25 percent.
								if (total != 0) {
									mNumberProgressBar.setProgress((int) (current * 100 / total));
								}
							}

							mNumberProgressBar.setVisibility(View.VISIBLE);
							downloadBtn.setEnabled(false);
							downloadBtn.setVisibility(View.INVISIBLE);// 正在下载中 下载按钮不可见
							downloadBtn.setText(R.string.downloading);

						}
					}
				}
			}, fileLoaderOptions);
		}
	}

}
