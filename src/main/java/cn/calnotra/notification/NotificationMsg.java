/*
 * Builds and posts Android status-bar notifications for chat messages, system messages,
 * announcements, subscription pushes and a background-running notice. A single instance holds the
 * application's NotificationManager and a builder field that each posting method overwrites before
 * posting. Every posting method follows the same path: return early for null input or a screen the
 * user already has open, clear the chat notification, build an Intent for the target activity,
 * wrap it in a PendingIntent, assemble text and a rounded large icon, then post through
 * newBaseNotify. Each kind is posted under its own fixed ID, so a newer notification of the same
 * kind replaces the older one.
 */
package cn.calnotra.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.activitys.SysMsgActivity;
import cn.calnotra.activitys.notice.NoticesListActivity;
import cn.calnotra.activitys.publicnumber.ServiceMsgActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;

public class NotificationMsg {
	private static final String TAG = "NotificationMsg";

	/**
	 * Created when the class loads, so the constructor runs then and reads the application context
	 * at that moment.
	 */
	private static NotificationMsg instance = new NotificationMsg();

	/*聊天消息 */
	final int CHATNOTIFITAG = 2;
	/*系统消息 */
	final int SYSNOTIFITAG = 1;
	/*公告消息 */
	final int NOTICETAG = 3;
	/*公众号订阅消息 */
	final int PUSHMSGTAG = 4;

	private Context mContext;
	/**
	 * Shared by all posting methods and overwritten on each call; only the notification built from
	 * it is kept.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;

	@SuppressWarnings("static-access")
	private NotificationMsg() {
		// SimbaApplication.mContext must already be set when this class loads, or the
		// getSystemService call below throws a NullPointerException.
		mContext = SimbaApplication.mContext;

		mNotifyManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns the shared instance and creates a new one only when the field is null.
	 */
	public static NotificationMsg getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new NotificationMsg();
		return instance;
	}

	/**
	 * 聊天消息通知，当前正在该会话中时不提醒
	 */
	public void notificationMsg(SimbaChatMessage msg) {
		// Messages the user sent and sync messages never raise an alert.
		if (msg == null || msg.isMyTalk() || msg.isSyncMsg()) {
			return;
		}
		// No alert while the user is viewing the conversation the message belongs to; the match
		// relies on ChatContactBean.equals.
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null) {
			if (contact.equals(msg.getContact()))
				return;
		}
		// Removes any chat notification already showing before the new one is built.
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext, ChatActivity.class);
		resultIntent.putExtra("msgid", msg.id);
		// NEW_TASK with CLEAR_TASK starts the activity in a fresh task and finishes any activities
		// already in that task.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(SimbaApplication.mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(ChatActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);

		String title = "新消息";
		String content = "";

		// Sets the preview text by message type: types 1, 6 and any unlisted type pass through the
		// smiley filter, types 2, 3, 4 and 9 get fixed bracketed labels, and type 7 shows its own
		// text or "[文件]" when that text is empty.
		switch (msg.mMsgType) {
		case 1:
		case 6:
			content = Smileyhelper.getInstance().filterSmileyText(msg.mContent);
			break;
		case 2:
			content = "[图片]";
			break;
		case 3:
			content = "[语音]";
			break;
		case 4:
			content = "[位置]";
			break;
		case 9:
			content = "[视频]";
			break;
		case 7:
			if (TextUtil.isEmpty(msg.mContent)) {
				content = "[文件]";
			} else {
				content = msg.mContent;
			}
			break;
		default:
			content = Smileyhelper.getInstance().filterSmileyText(msg.mContent);
			break;
		}

		Bitmap large = null;

		// Passed as the notification's content title; the local variable title becomes the ticker.
		String name = msg.getContactName();
		// Sets the large icon and the extras ChatActivity reads. For type 1 the contact name
		// prefixes the preview, so name "Bob" with an image message gives "Bob:[图片]".
		switch (msg.mContactType) {
		case 1:
			large = Bitmaphelper.getRoundedCornerBitmapbAastrict(SimbaImageLoader.getBitmapByUserId(msg.mSessionid), 0);
			resultIntent.putExtra("contacttype", 1);
			resultIntent.putExtra("userid", msg.mSessionid);
			if (!TextUtil.isEmpty(name)) {

				content = name + ":" + content;
			}
			break;
		case 2:
			resultIntent.putExtra("contacttype", 2);
			resultIntent.putExtra("groupid", msg.mSessionid);
			// An uncached group falls back to the face_group drawable.
			GroupBean group = GroupCacheManager.getInstance().getGroup(msg.mSessionid);
			if (group != null) {
				large = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), group.getGroupImageResId());
				large = Bitmaphelper.getRoundedCornerBitmapbAastrict(large, 0);
			} else {
				large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.face_group), 0);
			}
			// For types 2, 3 and 4 the sender's nickname, looked up by mFromId, prefixes the
			// preview unless the message is an offline file or the nickname is empty.
			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				String nickName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(nickName)) {
					content = nickName + ":" + content;
				}
			}
			break;
		case 3:
			resultIntent.putExtra("contacttype", 3);
			resultIntent.putExtra("groupid", msg.mSessionid);
			large = DiscussionImageHelper.getDiscussionImage(msg.mSessionid);
			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				String nickName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(nickName)) {
					content = nickName + ":" + content;
				}
			}
			break;
		case 4:
			resultIntent.putExtra("contacttype", 4);
			resultIntent.putExtra("groupid", msg.mSessionid);
			large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.img_depart), 0);

			if (msg.mMsgType != SimbaChatMessage.OFFLINEFILETYPE) {
				String nickName = UserCacheManager.getInstance().getNickName(msg.mFromId);
				if (!TextUtil.isEmpty(nickName)) {
					content = nickName + ":" + content;
				}
			}
			break;
		// Adds no session id and no prefix. Contact types other than 1 to 4 and 7 leave the large
		// icon null and add no contacttype extra.
		case 7: // PC客户端
			resultIntent.putExtra("contacttype", 7);
			large = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.face_pc_device);
			large = Bitmaphelper.getRoundedCornerBitmapbAastrict(large, 0);
			break;
		}
		// 随机请求码，使每条通知对应各自的 PendingIntent；在会话的 extras 加好之后才取，PendingIntent 存的是取时的 Intent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * Integer.MAX_VALUE), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Trimmed and capped at 100 characters before it is used as the ticker.
		title = title.trim();
		if (title.length() > 100)
			title = title.substring(0, 100);

		// Argument order matters: title is the ticker, name is the content title, content is the
		// text line.
		mBuilder = newBaseNotify(mContext, R.drawable.ic_launcher, title, large, resultPendingIntent, name, content);

		mNotifyManager.notify(CHATNOTIFITAG, mBuilder.build());
	}

	/**
	 * Only builds the notification and never posts it; the timestamp is the time of the call.
	 * Static, so code outside the singleton can use it.
	 */
	public static NotificationCompat.Builder newBaseNotify(Context ctx, int smallIcon, String ticker, Bitmap large, PendingIntent pi, String title, String content) {
		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(ctx).setContentTitle(title).setWhen(System.currentTimeMillis()).setContentText(content).setSmallIcon(smallIcon).setContentIntent(pi)
				.setLargeIcon(large).setTicker(ticker);
		return mBuilder;
	}

	public void cancelChatNotify() {
		cancelNotify(CHATNOTIFITAG);
	}

	public void cancelPushNotify() {
		cancelNotify(PUSHMSGTAG);
	}

	public void cancelSysMsgNotify() {
		cancelNotify(SYSNOTIFITAG);
	}

	public void cancelNoticeMsgNotify() {
		cancelNotify(NOTICETAG);
	}

	/**
	 * Does nothing when no manager was obtained; any exception from cancel is printed and not
	 * rethrown.
	 */
	public void cancelNotify(int id) {
		if (mNotifyManager != null) {
			try {
				mNotifyManager.cancel(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes every notification this app has posted, not only the four IDs above.
	 */
	public void cancelNotifyAll() {
		if (mNotifyManager != null) {
			try {
				mNotifyManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 系统消息通知
	 * 
	 */
	public void notificationSysMsg(SysMsgBean sm) {
		if (sm == null) {
			return;
		}

		// Suppressed while the current chat contact has type 5.
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null) {
			if ((contact != null) && (contact.type == 5))
				return;
		}
		// Clears the chat notification even though this alert is posted under a different ID.
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext, SysMsgActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra("notifyMsg", 1);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(SimbaApplication.mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SysMsgActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		// system-message alert and replaces its extras with this call's.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = "新验证消息";
		String content = "消息内容";
		String name = "验证消息";
		Bitmap large = null;

		// Types 1 and 2 choose the text and the img_notice icon; any other type keeps the default
		// text and no large icon.
		switch (sm.type) {
		case 1:
			content = "好友验证消息";
			large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.img_notice), 0);
			break;
		case 2:
			content = "群验证消息";
			large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.img_notice), 0);
			break;
		}

		mBuilder = newBaseNotify(mContext, R.drawable.ic_launcher, title, large, resultPendingIntent, name, content);

		mNotifyManager.notify(SYSNOTIFITAG, mBuilder.build());
	}

	/**
	 * 公告消息通知
	 */
	public void notificationNoticeMsg(NoticeMsgBean noticeMsg) {
		if (noticeMsg == null){
			return;
		}
		// Suppressed while the current chat contact has type 6.
		ChatContactBean contact = CurrentChatData.getInstance().getCurrentChatContact();
		if (contact != null) {
			if ((contact != null) && (contact.type == 6))
				return;
		}

		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext, NoticesListActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The key is spelled "nofityMsg" and carries a boolean, unlike the integer "notifyMsg"
		// used elsewhere; the receiver must read it exactly as written.
		resultIntent.putExtra("nofityMsg", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(SimbaApplication.mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SysMsgActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = "新公告消息";
		String content = "您有一条新的公告消息";
		String name = "公告消息";
		Bitmap large = null;

		// The text is fixed; noticeMsg is only checked for null and contributes nothing else.
		large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.img_notice), 0);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_launcher, title, large, resultPendingIntent, name, content);

		mNotifyManager.notify(NOTICETAG, mBuilder.build());
	}

	/**
	 * 公众号推送通知
	 */
	public void notificationPushMsg(PushMessageBean pushMsg) {
		if (pushMsg == null){
			return;
		}

		// Unlike the other methods, this one has no check against the open chat, so the push
		// always posts.
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext, ServiceMsgActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// msg_type is sent to the activity and is also used below as both ticker and content
		// title, while the push title becomes the text line.
		resultIntent.putExtra("MSGTYPE", pushMsg.msg_type);
		resultIntent.putExtra("notice", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(SimbaApplication.mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SysMsgActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// All pushes share request code 0, so the latest push's MSGTYPE replaces the extras of the
		// one already showing.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = pushMsg.msg_type;
		String content = pushMsg.title;
		String name = pushMsg.msg_type;
		Bitmap large = null;

		large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.img_notice), 0);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_launcher, title, large, resultPendingIntent, name, content);

		mNotifyManager.notify(PUSHMSGTAG, mBuilder.build());
	}

	/**
	 * 没有消息提醒，后台运行
	 */
	public void notification() {
		// Posted under the chat ID, so it replaces a chat alert and the next chat message replaces
		// it in turn.
		cancelChatNotify();

		Intent resultIntent = new Intent(SimbaApplication.mContext, SplashActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra("notifyMsg", 1);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(SimbaApplication.mContext);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SplashActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = "";
		String content = "simba正在后台运行";

		// The current user's name becomes the content title; the ticker is empty.
		String name = GlobalVarData.getInstance().getCurrentUserName();
		Bitmap large = null;

		large = Bitmaphelper.getRoundedCornerBitmapbAastrict(BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.ic_launcher), 0);

		mBuilder = newBaseNotify(mContext, R.drawable.ic_launcher, title, large, resultPendingIntent, name, content);

		mNotifyManager.notify(CHATNOTIFITAG, mBuilder.build());
	}

}
