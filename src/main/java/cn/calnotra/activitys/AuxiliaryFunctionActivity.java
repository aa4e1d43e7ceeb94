/*
 * A settings screen with two actions, clearing cached images and clearing all chat data, and each
 * one asks for confirmation in a dialog first. The header hides its right button and sets its
 * title. Both rows send clicks to onClick, which picks the action by view id. Clearing images
 * empties the image loader's memory and disk caches. Clearing chat deletes chat records, contacts
 * and system messages through the DAOs, empties the in-memory message caches and cancels chat
 * notifications.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.view.NewDataToast;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AuxiliaryFunctionActivity extends SimbaHeaderActivity implements View.OnClickListener {

	protected RelativeLayout mClearImageCacheLayout;// 清除图片缓存
	protected RelativeLayout mClearChatRecordLayout;// 清除所有聊天记录

	@Override
	protected void initComponent() {
		super.initComponent();
		mClearImageCacheLayout = (RelativeLayout) findViewById(R.id.auxiliary_layout_clear_imagecache);
		mClearChatRecordLayout = (RelativeLayout) findViewById(R.id.auxiliary_layout_clear_allchatrecord);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mClearImageCacheLayout.setOnClickListener(this);
		mClearChatRecordLayout.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auxiliary_fuction);

		// initComponent must run before initEvent because the listeners are attached to the rows
		// it looks up.
		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText(getString(R.string.auxiliary_fuction));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.auxiliary_layout_clear_imagecache:

			clearImageCache();

			break;
		case R.id.auxiliary_layout_clear_allchatrecord:

			clearChatRecord();
			break;

		default:
			break;
		}

	}

	private void clearImageCache() {
		// Nothing is cleared until the dialog's clear button is pressed. Both image caches are
		// emptied before the toast is shown.
		Dialog dialog = new SimbaAlertDialog(this,
				getString(R.string.clear_image_cache),
				new SimbaAlertDialog.ClearBtnOnClickListener() {

					@Override
					public void onClick() {
						// 清除内存缓存
						ImageLoader.getInstance().clearMemoryCache();
						// 清除本地缓存
						ImageLoader.getInstance().clearDiscCache();
						NewDataToast.makeText(
								AuxiliaryFunctionActivity.this,
								getString(R.string.clear_image_cache_success),
								false, 60, Gravity.CENTER).show();
					}
				});

		dialog.show();
	}

	public void clearChatRecord() {
		Dialog dialog = new SimbaAlertDialog(this,
				getString(R.string.clear_all_chat_record),
				new SimbaAlertDialog.ClearBtnOnClickListener() {

					@Override
					public void onClick() {
						// Only this delete result decides which toast appears. The contact and
						// system message deletes return nothing that is checked, and the memory
						// caches and notifications are cleared whether or not this delete
						// succeeded.
						boolean isSuccess = DaoFactory.getInstance()
								.getChatRecordDao().deleteAllChatRecords();

						// 清除数据库中所有联系人
						DaoFactory.getInstance().getChatContactDao()
								.deleteAllContact();
						// 清除系统消息
						DaoFactory.getInstance().getSysMsgDao().deleteAll();

						// 清除内存中关于聊天类的所有cache
						// 1）LASTMSG
						LastMsgCacheManager.getInstance();//先实例化一次
						LastMsgCacheManager.clear();
						// 2）msgQueue
						MsgQueue.getInstance().clear();
						// 3) 通知栏相关
						NotificationMsg.getInstance().cancelChatNotify();
						
						if(isSuccess)
						{
							NewDataToast.makeText(
									AuxiliaryFunctionActivity.this,
									getString(R.string.clear_all_chat_record_success),
									false, 60, Gravity.CENTER).show();
						}else
						{
							NewDataToast.makeText(
									AuxiliaryFunctionActivity.this,
									getString(R.string.clear_all_chat_record_fail),
									false, 60, Gravity.CENTER).show();
						}
					}
				});

		dialog.show();
	}
}
