/*
 * Shows roaming chat history as chat bubbles in four row kinds, split by sender (self or other)
 * and by message type (0 text, otherwise image). getView inflates the layout for the row's kind,
 * fills it through the display methods, shows the time divider and attaches one long-click
 * listener per row. The listener opens displayFunDialog, which offers copy, forward and save
 * depending on the message type. Image rows register their progress bar in ProgressBarCache under
 * the image URL, and the loading listeners keep that cache's percentage current while the image
 * loads.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.ForwardActivity;
import cn.calnotra.activitys.ImageActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RoamingMessageAdapter extends BaseAdapter {
	/**
	 * Never null, so getCount, clearData and the add methods work before any data arrives.
	 */
	private ArrayList<RoamingMessageBean> mList = new ArrayList<RoamingMessageBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public RoamingMessageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Prepends the batch ahead of the current first message, keeping the batch's own order.
	 */
	public void addHeadList(ArrayList<RoamingMessageBean> list) {
		mList.addAll(0, list);
	}

	public void addFootList(ArrayList<RoamingMessageBean> list) {
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RoamingMessageBean getItem(int position) {
		if (getCount() <= 0) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns 0 for null and -1 when the message is not in the list.
	 */
	public int getIndex(RoamingMessageBean rm) {
		if (rm == null) {
			return 0;
		}
		return mList.indexOf(rm);
	}

	public void clearData() {
		mList.clear();
	}

	@Override
	public int getItemViewType(int position) {
		// The kinds are 0 for own text, 1 for own non-text, 2 for another user's type 1 message,
		// and 3 for any other received type.
		RoamingMessageBean rm = mList.get(position);
		int type = 1;
		if (rm.isSelfSend) {
			if (rm.msgType == 0)
				type = 0;
		} else {
			type = (rm.msgType == 1) ? 2 : 3;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// 0自己发送、文本 1自己发送、图片 2他人发送、图片 3他人发送、文本
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RoamingMessageBean rm = mList.get(position);

		// A new listener is made on every bind, so a long press always acts on the message now
		// shown in this row.
		MyOnLongClickListener mMyOnLongClickListener = new MyOnLongClickListener(rm);
		
		// Layouts are inflated only for a new row; a recycled one is reused as it is.
		if (convertView == null) {
			if (rm.isSelfSend) {
				if (rm.msgType == 0) {
					convertView = mInflater.inflate(R.layout.list_say_item_to_text, null);
				} else {
					convertView = mInflater.inflate(R.layout.list_say_item_to_image, null);
				}
			} else {
				if (rm.msgType == 0) {
					convertView = mInflater.inflate(R.layout.list_say_item_from_text, null);
				} else {
					convertView = mInflater.inflate(R.layout.list_say_item_from_image, null);
				}
			}
		}

		if (rm.isSelfSend) {
			if (rm.msgType == 0) {
				displayMySendText(convertView, rm, mMyOnLongClickListener);
			} else {
				displayMySendImage(convertView, rm, mMyOnLongClickListener);
			}

			// History messages have already been sent, so the sending spinner and the failed icon
			// are always hidden on own rows.
			convertView.findViewById(R.id.chatmessage_progressbar_sendstatus).setVisibility(View.GONE);
			convertView.findViewById(R.id.chatmessage_img_sendstate_failed).setVisibility(View.GONE);
		} else {
			if (rm.msgType == 0) {
				displayMyReceiveText(convertView, rm, mMyOnLongClickListener);
			} else {
				displayMyReceiveImage(convertView, rm, mMyOnLongClickListener);
			}

			displaySenderInfo(convertView, rm);
		}

		// Time handling comes after the content so that it covers both directions.
		displayTime(convertView, rm, position);
		
		convertView.setOnLongClickListener(mMyOnLongClickListener);

		return convertView;
	}
	
	// 长按功能：因为单击图片会有预览图片，所以只有长按具有业务功能
	class MyOnLongClickListener implements View.OnLongClickListener {
		
		/**
		 * The message this listener was built for.
		 */
		RoamingMessageBean msg;
		
		public MyOnLongClickListener(RoamingMessageBean msg) {
			this.msg = msg;
		}
		
		@Override
		public boolean onLongClick(View v) {
			displayFunDialog(msg);
			// Returning true consumes the press, so no click follows it.
			return true;
		}
		
	};
	
	/**
	 * 长按显示dialog
	 */
	public void displayFunDialog(final RoamingMessageBean msg) {
		if (msg == null) {
			return;
		}

		// The sender's name is the title; tapping outside or pressing back closes the dialog.
		StringArrayDailogBuilder mDialog = new StringArrayDailogBuilder(mContext);
		// 设置Dialog标题
		mDialog.withTitle(msg.mSendName);
		mDialog.isCancelable(true);
		mDialog.isCancelableOnTouchOutside(true);
		// 设置Item点击事件
		switch (msg.msgType) {
		case 0:
			mDialog.withItems(new StringArrayDailogBuilder.StringItem("复制", new StringArrayDailogBuilder.ItemListener() {
				@Override
				public void onClick() {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// Smiley markup is filtered out first, so the clipboard gets the filtered text
					// rather than the raw stored text.
					cmb.setText(Smileyhelper.getInstance().filterSmileyText(msg.mContent));
					ToastUtils.display(mContext, "复制成功");
				}
			}));

			mDialog.withItems(new StringArrayDailogBuilder.StringItem("转发", new StringArrayDailogBuilder.ItemListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent();
					intent.setClass(mContext, ForwardActivity.class);
					intent.setType("text");
					intent.putExtra("msg", msg.mContent);
					mContext.startActivity(intent);
				}
			}));
			break;

		case 1:
			mDialog.withItems(new StringArrayDailogBuilder.StringItem("转发", new StringArrayDailogBuilder.ItemListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent();
					intent.setClass(mContext, ForwardActivity.class);
					intent.setType("image");
					intent.putExtra("msg", msg.mContent);
					mContext.startActivity(intent);
				}
			}));

			// Save is offered only if the image is already in the loader's disk cache when the
			// dialog opens.
			File file = ImageLoader.getInstance().getDiskCache().get(msg.mContent);
			if (file != null && file.exists()) {
				mDialog.withItems(new StringArrayDailogBuilder.StringItem("保存", new StringArrayDailogBuilder.ItemListener() {
					@Override
					public void onClick() {
						if (msg.mContent != null) {
							// The cache is checked again on tap, because the file can be gone by
							// then.
							File file = ImageLoader.getInstance().getDiskCache().get(msg.mContent);
							if (file != null && file.exists()) {
								try {
									// The name keeps the part from the last slash, slash included;
									// for example "a/b/pic.jpg" gives "/pic.jpg". With no slash,
									// the current time in milliseconds plus ".png" is used.
									int index = msg.mContent.lastIndexOf("/");
									String filename = System.currentTimeMillis() + ".png";

									if (index != -1) {
										filename = msg.mContent.substring(index);
									}

									File nomediaFile = new File(FileHelper.getCurrentUserFilePath("image"),
											".nomedia");

									// Any .nomedia marker in the user's image folder is removed
									// before copying, and the copy is then passed to
									// scanMediaFile.
									if (nomediaFile != null && nomediaFile.exists()) {
										nomediaFile.delete();
									}

									File newFile = new File(FileHelper.getCurrentUserFilePath("image"), filename);
									FileUtils.copyFile(file, newFile);

									ToastUtils.display(mContext, "图片保存成功:" + newFile.getPath());

									FileUtils.scanMediaFile(newFile);
								} catch (IOException e) {

									e.printStackTrace();

									ToastUtils.display(mContext, "图片保存失败");
								}
							}
						}
					}
				}));
			}
			break;
		}

		// 展示
		mDialog.show();
	}

	/**
	 * 显示时间
	 */
	public void displayTime(View convertView, RoamingMessageBean rm, int position) {
		// An empty send time hides the whole time bar.
		if (TextUtil.isEmpty(rm.mSendTime)) {
			convertView.findViewById(R.id.chatmessage_layout_time).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.chatmessage_layout_time).setVisibility(View.VISIBLE);
			TextView mTimeText = (TextView) convertView.findViewById(R.id.chatmessage_text_time);
			ViewGroup mTimeLayout = (ViewGroup) convertView.findViewById(R.id.chatmessage_layout_time);
			if (mTimeLayout != null && mTimeText != null) {
				// The first row always shows its time.
				if (position == 0) {
					mTimeText.setVisibility(View.VISIBLE);
					mTimeLayout.setVisibility(View.VISIBLE);
					mTimeText.setText(TextUtil.getFliteStr(TimeUtils.getMsgTime(rm.getDate())));
				} else {
					// The gap is taken from the bean's own mTime and mPreTime, not from the row
					// above. For example, mTime 500,000 and mPreTime 380,000 give 120,000, which
					// is at most TIME, so the time is hidden.
					if (rm.mTime - rm.mPreTime <= TIME) {
						mTimeText.setVisibility(View.GONE);
						mTimeLayout.setVisibility(View.GONE);
					} else {
						mTimeText.setText(TextUtil.getFliteStr(TimeUtils.getMsgTime(rm.getDate())));
						mTimeText.setVisibility(View.VISIBLE);
						mTimeLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 180,000, the largest gap between a message's mTime and mPreTime that still hides its time.
	 */
	private static final int TIME = 3 * 60 * 1000;

	// 自己：文本
	public void displayMySendText(View convertView, RoamingMessageBean rm, MyOnLongClickListener myOnLongClickListener) {
		TextView text = (TextView) convertView.findViewById(R.id.chatmessage_text_toContenttext);
		text.setOnLongClickListener(myOnLongClickListener);
		if (rm.mContent != null) {
			// Content is trimmed and passed through Smileyhelper to build a spannable; null
			// content shows as empty text.
			text.setText(Smileyhelper.getInstance().getHtmlSpannableString(rm.mContent.trim()));
		} else {
			text.setText("");
		}
		// setMovementMethod makes the TextView focusable, so focus is switched off again
		// afterwards to keep it from moving into the bubble.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setFocusable(false);
	}

	// 自己： 图片
	public void displayMySendImage(View convertView, final RoamingMessageBean rm, MyOnLongClickListener myOnLongClickListener) {
		ImageView imageView = (ImageView) convertView.findViewById(R.id.chatmessage_img_mesendimage);
		imageView.setOnLongClickListener(myOnLongClickListener);

		final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_mesend);
		// The bar is filed under the image URL, the same key the progress listener below writes
		// percentages to.
		ProgressBarCache.getInstance().put(pb, rm.mContent);

		ImageLoader.getInstance().displayImage(rm.mContent, imageView, SimbaApplication.roundOptions, createImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// The percentage is rounded down; for example 3,000 of 12,000 bytes gives
						// 25. Updates that report a total of 0 are skipped.
						if (total != 0) {
							int value = (int) ((double) current * 100. / total);
							ProgressBarCache.getInstance().put(imageUri, value);
							if (pb != null) {
								pb.setProgress(value);
							}
						}
					}
				});

		// Tapping opens ImageActivity with the image URL, so the long press is the only way into
		// the dialog.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("imgUrl", rm.mContent);
				mContext.startActivity(intent);
			}
		});

	}

	// 他人：名称和头像
	public void displaySenderInfo(View convertView, RoamingMessageBean rm) {
		TextView mSenderUserNameText = (TextView) convertView.findViewById(R.id.chatmessage_text_membername);
		mSenderUserNameText.setText(TextUtil.getFliteStr(rm.mSendName));
		// The account number is resolved to a user id once per bind; both the avatar and the tap
		// to open a chat use that id.
		final int userid = UserCacheManager.getInstance().getUserIdBySimbaId(rm.mSendAccNbr);
		ImageView faceImg = (ImageView) convertView.findViewById(R.id.chatmessage_image_face_he);
		SimbaImageLoader.displayUnGrayImage(faceImg, userid, rm.mSendName);
		faceImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenChatActivityUtil.openChatActivityByUser(userid, mContext);
			}
		});
	}

	// 他人：文本
	public void displayMyReceiveText(View convertView, RoamingMessageBean rm, MyOnLongClickListener myOnLongClickListener) {
		TextView text = (TextView) convertView.findViewById(R.id.chatmessage_text_fromsendcontent);
		text.setOnLongClickListener(myOnLongClickListener);
		if (rm.mContent != null) {
			text.setText(Smileyhelper.getInstance().getHtmlSpannableString(rm.mContent.trim()));
		} else {
			text.setText("");
		}

		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setFocusable(false);
	}

	// 他人：图片
	public void displayMyReceiveImage(View convertView, final RoamingMessageBean rm, MyOnLongClickListener myOnLongClickListener) {
		ImageView imageView = (ImageView) convertView.findViewById(R.id.chatmessage_img_hesendimage);
		imageView.setOnLongClickListener(myOnLongClickListener);
		final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_he);
		ProgressBarCache.getInstance().put(pb, rm.mContent);

		ImageLoader.getInstance().displayImage(rm.mContent, imageView, SimbaApplication.roundOptions, createImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						if (total != 0) {
							int value = (int) ((double) current * 100. / total);
							ProgressBarCache.getInstance().put(imageUri, value);
							if (pb != null) {
								pb.setProgress(value);
							}
						}
					}
				});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("imgUrl", rm.mContent);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * A new listener on each call. It sets the cached percentage to 100 on success and to 0 on
	 * failure or cancel, so the cache never stays at a partial value once loading ends.
	 */
	private ImageLoadingListener createImageLoadingListener() {
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ProgressBarCache.getInstance().put(imageUri, 0);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ProgressBarCache.getInstance().put(imageUri, 100);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ProgressBarCache.getInstance().put(imageUri, 0);
			}
		};
	}

}
