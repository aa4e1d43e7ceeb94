/*
 * Renders an outgoing offline-file chat row: file name, size, type icon, download state and
 * progress, plus the send status of the message. initView binds the widgets, and
 * initComponentValue runs on each bind and hands off to displaySendOfflineFile, which asks
 * FileLoader for the file's local state and wires the click handlers. A click opens a file that is
 * already downloaded, starts a download through setFileDownLoadListener, or cancels one that is
 * waiting or running. The progress bar is tagged with the file URL, and every download callback
 * compares that tag with its own URL, so a reused row never shows another file's progress. Tapping
 * the fail icon uploads the file again; on success, cancel or failure it writes the message to the
 * chat-record DAO, updates MessageSendStatusCache and broadcasts 256 so the list refreshes.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.file.loader.listener.SimpleFileLoadStatusListener;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.file.upload.FileUploadData;
import cn.calnotra.file.upload.listener.SimpleFileUploadListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

/**
 * 发出离线文件
 */
public class ToOfflineFileMsgView extends ToMsgBaseView {

	/**
	 * The fail icon also works as the resend button (see initEvent), and sendProgressbar spins
	 * while an upload is pending.
	 */
	protected ImageView sendFailImg;
	protected ProgressBar sendProgressbar;
	protected ViewGroup contentLayout;
	protected ImageView fileIconImg;
	protected TextView filenameText;
	protected TextView fileStatusText;
	/**
	 * Download progress from 0 to 100; its tag holds the URL of the file the bar is tracking at
	 * the moment.
	 */
	protected NumberProgressBar progressBar;
	protected TextView fileSizeText;

	public ToOfflineFileMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
	}

	@Override
	protected void initView(View convertView) {
		super.initView(convertView);

		// 发送失败
		sendFailImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_sendstate_failed);
		sendProgressbar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_sendstatus);

		// 离线文件布局
		contentLayout = (ViewGroup) convertView.findViewById(R.id.chatmessage_layout_to_offlinefile);
		fileIconImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_to_fileicon);
		filenameText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filename);
		fileStatusText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filestatus);
		progressBar = (NumberProgressBar) convertView.findViewById(R.id.chatmessage_to_offlinefileprogressbar);
		fileSizeText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filesize);

		// Registers this holder on the view under the offline-file key, so it can be fetched back
		// with getTag(R.id.to_msg_offlinefile).
		convertView.setTag(R.id.to_msg_offlinefile, this);
	}

	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);

		// send status
		if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING) {
			MessageSendStatusCache.getInstance().get(msg.id);
			if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING) {
				sendProgressbar.setVisibility(View.VISIBLE);
			}
			else {
				sendProgressbar.setVisibility(View.GONE);
			}
		}
		else {
			sendProgressbar.setVisibility(View.GONE);
		}
		
		// The raw content is set first and then replaced by the filtered file name in
		// displaySendOfflineFile; if the message has no offline-file bean, the raw content stays.
		filenameText.setText(msg.mContent);
		progressBar.setVisibility(View.INVISIBLE);
		displaySendOfflineFile(msg, contentLayout, fileIconImg, progressBar, filenameText, fileStatusText,fileSizeText);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_offlinefile, null);
	}

	/**
	 * 显示发送的离线文件
	 * 
	 * @param contentLayout
	 *            整个离线文件布局
	 * @param fileIconImg
	 *            文件类型图标
	 * @param progressBar
	 *            文件下载进度条
	 * @param filenameText
	 *            文件名称
	 * @param fileStatusText
	 *            文件下载状态
	 * @param fileSizeText
	 *            文件大小
	 */
	private void displaySendOfflineFile(final SimbaChatMessage msg,
			ViewGroup contentLayout, ImageView fileIconImg,
			NumberProgressBar progressBar, TextView filenameText,
			final TextView fileStatusText, final TextView fileSizeText) {
		// Without an offline-file bean this method registers no click handlers and leaves the
		// labels as they are.
		if (msg.getOfflineFile() == null)
			return;
		final OfflineFileBean offlineFile = msg.getOfflineFile();

		
		filenameText.setText(TextUtil.getFliteStr(msg.getOfflineFile().filename));
		// 文件大小可能为0，此时从本地文件获取
		if(offlineFile.filesize == 0) {
			offlineFile.filesize = DiscUtil.getFileLength("offline file", offlineFile.url, offlineFile.filename);
		}

		if (offlineFile.filesize == 0) {
			fileSizeText.setVisibility(View.GONE);
		} else {
			fileSizeText.setVisibility(View.VISIBLE);
			fileSizeText.setText(FileUtils.getFileSize(offlineFile.filesize));
		}
		SimbaImageLoader.displayFileTypeIcon(fileIconImg,msg.getOfflineFile().filename);
		// Clears state left by an earlier bind before the status callback below fills it in.
		progressBar.setVisibility(View.INVISIBLE);
		fileStatusText.setEnabled(true);
		fileStatusText.setText("");
		
		//重设离线文件进度条
		progressBar.setProgress(ProgressBarCache.getInstance()
				.getPerencet(offlineFile.url));
		// The download callbacks compare against this tag, so it must be set before any download
		// can report.
		progressBar.setTag(offlineFile.url);
		// Only two states are handled here: an existing local file switches the label to Open and
		// shows its real size and a preview icon, and a download not yet started shows either the
		// not-started label or, when loadFail is set, the failed label.
		FileLoader.getInstance().fileLoadStatusCallBack(
				SimbaApplication.offlineOptions, offlineFile.url,
				offlineFile.filename, new SimpleFileLoadStatusListener() {
					@Override
					public void onAlreadyExists(String filepath) {
						// 已经下载
						fileStatusText.setText(R.string.open);
						fileStatusText.setVisibility(View.VISIBLE);
						displayFileSizeText(fileSizeText, filepath);
						SimbaImageLoader.displaySDFileRoundImage(fileIconImg, filepath,msg.getOfflineFile().filename);
					}

					@Override
					public void onUnStart() {
						// onLoadingFailed sets loadFail, so a failed download keeps showing the
						// fail label across later binds.
						if (!offlineFile.loadFail) {
							fileStatusText
									.setText(R.string.unstart_download);
						} else {
							fileStatusText.setText(R.string.file_download_fail);
						}
					}
				});

		// 注册事件
		contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The state is queried again at click time, so the action follows the file's
				// current state and not the one seen at bind.
				FileLoader
						.getInstance()
						.fileLoadStatusCallBack(
								SimbaApplication.offlineOptions,
								offlineFile.url,
								offlineFile.filename,
								new SimpleFileLoadStatusListener() {
									@Override
									public void onAlreadyExists(String filepath) {
										FileLoader
												.openFile(
														mContext,
														SimbaApplication.offlineOptions,
														offlineFile.url,
														offlineFile.filename);
									}

									@Override
									public void onUnStart() {
										// Status 3 is one of the send-failure codes in
										// displayMsgSendStatus; for such a message no download is
										// started.
										if(msg.mMsgSendStatus != 3) {
											setFileDownLoadListener(
												fileStatusText, fileSizeText, progressBar,
												offlineFile);
											// The label changes to cancel at once; a later click,
											// while the loader reports waiting or loading, cancels
											// the download.
											fileStatusText
												.setText(R.string.cancel_download);
										}
									}

									// Cancels the queued download and hides and zeroes the bar;
									// the label is set here, and onLoadingCancelled, if it runs
									// for this URL, sets it again.
									@Override
									public void onFileWaitLoading() {
										// 取消下载
										FileLoader.getInstance()
												.cancelFileDownload(
														offlineFile.url);
										progressBar
												.setVisibility(View.INVISIBLE);
										progressBar.setProgress(0);

										fileStatusText
												.setText(R.string.downloading);
									}
									
									// A transfer already under way is handled the same way as a
									// queued one.
									@Override
									public void onFileLoading() {
										// 取消下载
										FileLoader.getInstance()
												.cancelFileDownload(
														offlineFile.url);
										progressBar
												.setVisibility(View.INVISIBLE);
										progressBar.setProgress(0);

										fileStatusText
												.setText(R.string.downloading);
									}
								});
			}
		});

		contentLayout
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						displayFunDialog();
						// Returning true consumes the long press, so no click is delivered on
						// release.
						return true;
					}
				});
	}

	/**
	 * Maps mMsgSendStatus onto the fail icon and the spinner. Null views make it a no-op, incoming
	 * messages hide both views, and the message is stored as the fail icon's tag.
	 */
	@Override
	public void displayMsgSendStatus(SimbaChatMessage msg,ImageView mSendFailImg,ProgressBar mSendStatusProgressBar) {
		
		if(mSendFailImg == null || mSendStatusProgressBar == null) {
			return;
		}
		
		if(!msg.isMyTalk()) {
			mSendFailImg.setVisibility(View.GONE);
			mSendStatusProgressBar.setVisibility(View.GONE);
			return;
		}
		
		mSendFailImg.setTag(msg);
		switch (msg.mMsgSendStatus) {
		// Code 0 hides both views, codes 1, 3 and 11 to 13 show the fail icon, and code 2 checks
		// the cache.
		case 0:// 发送成功
			mSendFailImg.setVisibility(View.GONE);
			mSendStatusProgressBar.setVisibility(View.GONE);
			break;
		case 1:
		case 3:// 发送失败
			mSendFailImg.setVisibility(View.VISIBLE);
			mSendStatusProgressBar.setVisibility(View.GONE);
			break;
		case 2:// 发送中
			mSendFailImg.setVisibility(View.GONE);
			// The cache may already hold a final result, for example 1: the spinner is hidden, the
			// message status becomes 1, the entry is removed and the fail icon is shown. Any other
			// value registers a listener under the message id that updates these two views later.
			int sendStatus = MessageSendStatusCache.getInstance().get(msg.id);
			if (sendStatus == 0 || sendStatus == 1) {
				mSendStatusProgressBar.setVisibility(View.GONE);
				msg.mMsgSendStatus = sendStatus;
				MessageSendStatusCache.getInstance().remove(msg.id);
				if (sendStatus == 1 || sendStatus == 3) {
					mSendFailImg.setVisibility(View.VISIBLE);
				}
			} else {
				mSendStatusProgressBar.setVisibility(View.VISIBLE);
				MyMessageSendStatusListener msgStatusLisalet = new MyMessageSendStatusListener(mSendFailImg,mSendStatusProgressBar);
				MessageSendStatusCache.getInstance().put(msg.id,msgStatusLisalet);
			}
			break;
		case 11:
		case 12:
		case 13:
			mSendFailImg.setVisibility(View.VISIBLE);
			mSendStatusProgressBar.setVisibility(View.GONE);
			break;
		// Unknown codes hide the spinner and leave the fail icon as it was.
		default:
			mSendStatusProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Starts a FileLoader download and routes its callbacks to the given views. The bar is put in
	 * ProgressBarCache under the URL first, so its percentage can be restored when the row is
	 * bound again. Each callback acts only while the bar's tag still equals the callback's URL.
	 */
	public void setFileDownLoadListener(final TextView statusText,
			final TextView fileSizeText, final NumberProgressBar progressbar,
			final OfflineFileBean offlineFile) {
		if (offlineFile == null)
			return;

		final String url = offlineFile.url;
		String filename = offlineFile.filename;

		ProgressBarCache.getInstance().put(progressbar, url);
		FileLoader.getInstance().loadFile(progressbar, url, filename, -1l,
				new FileLoadingListener() {

					@Override
					public void onLoadingStarted(String fileUrl) {
						Object progressBarTag = progressbar.getTag();
						if (progressBarTag != null) {
							String fileUrlTag = (String) progressBarTag;
							if (fileUrlTag != null && fileUrlTag.equals(fileUrl)) {
								progressbar.setProgress(0);
								progressbar.setVisibility(View.VISIBLE);
								statusText.setText(R.string.cancel_download);
							}
						}
					}

					@Override
					public void onLoadingFailed(String fileUrl, String failReason) {
						Object progressBarTag = progressbar.getTag();
						if (progressBarTag != null) {
							String fileUrlTag = (String) progressBarTag;
							if (fileUrlTag != null && fileUrlTag.equals(fileUrl)) {
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								// The failure is recorded in the bean, so the next bind shows the
								// fail label through onUnStart.
								offlineFile.loadFail = true;
								statusText.setText(R.string.file_download_fail);
								ToastUtils.display(mContext, R.string.file_download_fail);
							}
						}
					}

					@Override
					public void onLoadingComplete(String fileUri, String filePath) {
						Object progressBarTag = progressbar.getTag();
						if (progressBarTag != null) {
							String fileUrlTag = (String) progressBarTag;
							if (fileUrlTag != null && fileUrlTag.equals(fileUri)) {
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								// The finished download is shown as downloaded: Open label, size
								// of the file on disk and a preview icon, the same as
								// onAlreadyExists at bind time.
								statusText.setText(R.string.open);
								displayFileSizeText(fileSizeText, filePath);
								SimbaImageLoader.displaySDFileRoundImage(fileIconImg,filePath,msg.getOfflineFile().filename);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String fileUrl) {
						Object progressBarTag = progressbar.getTag();
						if (progressBarTag != null) {
							String fileUrlTag = (String) progressBarTag;
							if (fileUrlTag != null && fileUrlTag.equals(fileUrl)) {
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								statusText.setText(R.string.unstart_download);
							}
						}
					}
				}, new FileLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String fileUrl, View view,
							long current, long total) {

						Object progressBarTag = progressbar.getTag();
						if (progressBarTag != null) {
							String fileUrlTag = (String) progressBarTag;
							if (fileUrlTag != null && fileUrlTag.equals(fileUrl)) {
								// Example: current 512 and total 2048 give 100*512/2048 = 25. The
								// product is computed in long before the cast, and a total of 0
								// skips the update instead of dividing by zero.
								if (fileUrl != null && fileUrl.equals(url) && total != 0)
									progressbar.setProgress((int) (100 * current / total));

								// The bar becomes visible even when no percentage could be
								// computed.
								progressbar.setVisibility(View.VISIBLE);
							}
						}
					}
				}, SimbaApplication.offlineOptions);
			}

	/**
	 * Hides the label when the path is null or no file exists there; otherwise it shows the
	 * formatted length of the file on disk.
	 */
	private void displayFileSizeText(final TextView fileSizeText,
			String filepath) {

		if (filepath == null) {
			fileSizeText.setVisibility(View.GONE);
		} else {
			File file = new File(filepath);
			if (file == null || !file.exists()) {
				fileSizeText.setVisibility(View.GONE);
			} else {
				fileSizeText.setVisibility(View.VISIBLE);
				fileSizeText.setText(FileUtils.getFileSize(file.length()));
			}
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
		// The resend handler works on the inherited msg field, meaning the message bound at the
		// time of the tap, not at the time of registration.
		sendFailImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resend applies only to offline-file messages, an upload failure (status 3) included.
				if (msg != null && msg.getOfflineFile() != null) {
					
					// 重发
					sendFailImg.setVisibility(View.GONE);
					// The fail icon is swapped for the spinner at once, before the upload reports
					// anything.
					sendProgressbar.setVisibility(View.VISIBLE);
					final OfflineFileBean offlineFile = msg.getOfflineFile();
					// Sends the file named by the bean's url and filename to the message's contact
					// again; each callback below writes the outcome back to the database.
					FileUpload.getInstance().sendLocalOfflineFileMsg(offlineFile.url,
							offlineFile.filename, msg.getContact(), new SimpleFileUploadListener(){
						@Override
						public void onUploadSuccee(FileUploadData fileUploadData) {
							if (msg != null) {
								SimbaLog.v("MsgBaseView", "文件发送成功!");
								// 设置消息发送状态为成功
								msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
								DaoFactory.getInstance().getChatRecordDao()
										.insert(msg);

								msg.fileDownUrl = offlineFile.url;
								msg.filename = offlineFile.filename;
								msg.filesize = offlineFile.filesize;
								msg.saveOfflineFile();
								
								// 更新缓存
								MessageSendStatusCache.getInstance().put(
										msg.id,
										0);
								// 发送UI广播事件，以刷新列表状态
								AotImCallReceiverHandle.sendBroadcast(256);
								
							}
						}
						
						@Override
						public void onPepareFileUpload(FileUploadData fileUploadData) {
							if (msg != null) {
								// Marks the message as sending and saves it before the upload
								// starts.
								msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
								DaoFactory.getInstance().getChatRecordDao().insert(msg);
							}
						}
						
						@Override
						public void onCancelUpload(FileUploadData fileUploadData) {
							if (msg == null|| fileUploadData == null)
								return;

							// Cancel and failure are handled the same way: status set to failed,
							// saved, and cache value 1, which displayMsgSendStatus turns into the
							// fail icon.
							msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
							
							// 写入会话表
							DaoFactory.getInstance().getChatRecordDao().insert(msg);

							// 刷新缓存
							MessageSendStatusCache.getInstance().put(
									msg.id,
									1);
							// 发送UI广播事件，以刷新列表状态
							AotImCallReceiverHandle.sendBroadcast(256);
							// 将msg写入数据库
							msg.saveOfflineFile();
						}
						
						@Override
						public void onUploadFail(FileUploadData fileUploadData,int responseCode) {
							if (msg == null|| fileUploadData == null)
								return;
							
							msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
							
							// 写入会话表
							DaoFactory.getInstance().getChatRecordDao().insert(msg);

							// 刷新缓存
							MessageSendStatusCache.getInstance().put(
									msg.id,
									1);
							// 发送UI广播事件，以刷新列表状态
							AotImCallReceiverHandle.sendBroadcast(256);
							// 将msg写入数据库
							msg.saveOfflineFile();
						}
					});
				}
			}
		});
	}
}
