/*
 * Wraps one system-message entry that points, through msgid, at either a friend record or a
 * group-invitation record; type decides which applies. Each display accessor switches on type,
 * loads the matching record through DaoFactory into fsm or gsm the first time it is needed, and
 * falls through to the next case when a record is missing. getResult and getResultContent reload
 * from the DAO on every call, while the others reuse the cached record. getContact gives every
 * entry the same contact node type, 5.
 */
package cn.calnotra.bean;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TimeUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * 系统消息bean
 * 
 * 
 */
public class SysMsgBean extends MessageBean {

	/** 好友系统消息类型 */
	public final static int FRIENDSYSMSGTYPE = 1;
	
	/** 群邀请通知消息类型 */
	public final static int GROUPSYSMSGTYPE = 2;
	/** 安装引导 */
	public final static int GUIDETYPE = 3;	
	
	
	/**
	 * A fresh random id is generated for each instance, including ones built by the no-argument
	 * constructor.
	 */
	public String id = UUID.randomUUID().toString();

	/** 消息节点类型 */
	public int type;
	/** 消息创建时间 */
	public long time;
	/** 关联的系统消息id */
	public String msgid;
	public String mContent;

	public SysMsgBean() {
	}

	/**
	 * Only type, time and msgid are copied; the fsm field itself stays null and is loaded later by
	 * msgid. A null argument leaves type at 0, which matches no switch case, so the accessors
	 * return their defaults.
	 */
	public SysMsgBean(FriendSysMsg fsm) {

		if (fsm != null) {
			this.type = FRIENDSYSMSGTYPE;
			this.time = fsm.time;
			this.msgid = fsm.id;
		}
	}

	/** 群系统消息 */
	public GroupSysMsg gsm;
	
	/**
	 * The parameter shadows the field, so the gsm field is not set here; the accessors fetch it by
	 * msgid later.
	 */
	public SysMsgBean(GroupSysMsg gsm) {
		if (gsm != null) {
			this.type = GROUPSYSMSGTYPE;
			time = gsm.time;
			this.msgid = gsm.id;
		}

	}

	private FriendSysMsg fsm;
	
	@Override
	public ChatContactBean getContact(){		
		// A new contact node is built on each call; only its type 5 and time come from this entry.
		ChatContactBean contactBean = new ChatContactBean();
		contactBean.type = 5;
		contactBean.time = time;
		return contactBean;
	}

	/** 事件标题 */
	public CharSequence getTitle() {
		String ret = "";

		// A friend entry whose record cannot be found takes the group title through fall-through.
		switch (type) {
		case FRIENDSYSMSGTYPE:
			if(fsm == null)
			{
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			}
			if (fsm != null) {
				ret = fsm.getTitle();
				break;
			}
			// 未找到好友消息时按下一类型处理
		case GROUPSYSMSGTYPE:

			ret = "群验证消息";

			break;
		case GUIDETYPE:

			ret = "系统消息";

			break;
		}
		return ret;
	}

	/** 事件相关用户名字 */
	public String getName() {
		String ret = "";
		switch (type) {
		case FRIENDSYSMSGTYPE:
			if(fsm == null)
			{
				fsm = DaoFactory.getInstance().getFriendSysMsgDao()
				.search(msgid);				
			}
			if (fsm != null) {
				ret = fsm.senderName;
				break;
			}
			// 未找到好友消息时按下一类型处理
		case GROUPSYSMSGTYPE:
			if(gsm == null)
			{
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			}
			if (gsm != null) {
				ret = gsm.groupName;
				break;
			}
			// 未找到群消息时按下一类型处理
		case GUIDETYPE:
			// The guide type and the case where both records are missing both end here and show
			// the app name from resources plus a suffix.
			ret = SimbaApplication.mContext.getResources().getString(R.string.app_name) + "团队";

			break;
		}
		return ret;
	}

	/** 事件内容 */
	public String getContent() {
		String ret = "";
		switch (type) {
		case FRIENDSYSMSGTYPE:
			if(fsm == null)
			{
				fsm = DaoFactory.getInstance().getFriendSysMsgDao()
				.search(msgid);				
			}
			if (fsm != null) {
				ret = fsm.getContent();
				break;
			}
			// 未找到好友消息时按下一类型处理
		case GROUPSYSMSGTYPE:
			if(gsm == null)
			{
				gsm = DaoFactory.getInstance().getGroupSysMsgDao()
				.search(msgid);				
			}
			if (gsm != null) {
				// Uses the inviting admin's name and the group name. When the group record is
				// missing the result stays empty.
				ret = String.format("\"%s\"邀请你加入群\"%s\".", gsm.adminName,
						gsm.groupName);
			}

			break;
		case GUIDETYPE:

			ret = String.format("欢迎你来到%s。如果你在使用过程中有任何的问题或建议，记得给我发信反馈哦。", SimbaApplication.mContext.getResources()
					.getString(R.string.app_name));

			break;
		}
		return ret;
	}

	/** 处理结果 1-已同意 2-已拒绝 3-消息无效 */
	public int getResult() {
		// Reloads the record on every call instead of using the cache, so a result changed in the
		// database is picked up. Returns 0 for the guide type or when no record exists.
		int ret = 0;
		switch (type) {
		case FRIENDSYSMSGTYPE:
			
			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);

			if (fsm != null) {
				
				ret = fsm.result;
				break;
			}
			// 未找到好友消息时按下一类型处理
		case GROUPSYSMSGTYPE:
			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			
			if (gsm != null) {
				ret = gsm.result;
			}
			break;
		}
		return ret;
	}

	/** 事件时间 */
	public CharSequence getTime() {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		// Converts the stored millisecond timestamp to a Date and lets TimeUtils format it as a
		// relative time.
		return TimeUtils.getLastTime(cal.getTime());
	}

	/** 事件是否被处理 */
	public boolean isHandler() {
		boolean ret = false;
		switch (type) {
		case FRIENDSYSMSGTYPE:
			if(fsm == null)
			{
				fsm = DaoFactory.getInstance().getFriendSysMsgDao()
				.search(msgid);
			}
			if (fsm != null) {
				ret = fsm.isHandler();
				break;
			}
			// 未找到好友消息时按下一类型处理
		case GROUPSYSMSGTYPE:
			if(gsm == null)
			{
				gsm = DaoFactory.getInstance().getGroupSysMsgDao()
				.search(msgid);
			}
			if (gsm != null) {
				ret = gsm.isHandler();
			}
			break;
		}

		return ret;
	}

	/** 处理结果的显示文字 */
	public CharSequence getResultContent() {
		String ret = "";
		switch (type) {
		case FRIENDSYSMSGTYPE:
			// Also reloads on every call. Only codes 1, 2 and 3 map to text, and anything else
			// gives an empty string; there is no fall-through here.
			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			if (fsm != null) {
				if (fsm.result == 1) {
					ret = "已同意";
				} else if (fsm.result == 2) {
					ret = "已拒绝";
				} else if (fsm.result == 3) {
					ret = "消息无效";// 过期
				}
			}

			break;
		case GROUPSYSMSGTYPE:
			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);

			if (gsm != null) {
				if (gsm.result == 1) {
					ret = "已同意";
				} else if (gsm.result == 2) {
					ret = "已拒绝";
				} else if (gsm.result == 3) {
					ret = "消息无效";
				}
			}
			break;

		}

		return ret;
	}

	/**
	 * 返回发送者id
	 */
	public int getSenderId() {

		// For a group invitation the sender is the admin who invited. The guide type and missing
		// records give 0.
		int ret = 0;
		switch (type) {
		case FRIENDSYSMSGTYPE:
			
			if(fsm == null)
			{
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			}
			
			if (fsm != null) {
				ret = fsm.senderid;
			}

			break;

		case GROUPSYSMSGTYPE:
			
			if(gsm == null)
			{
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			}
			
			if (gsm != null) {
				ret = gsm.adminUserId;
			}
			break;

		}

		return ret;
	}

	public FriendSysMsg getFriendSysMsg() {

		// Loads only when the type matches, so for other types this returns whatever fsm already
		// holds, which is normally null.
		if (type == FRIENDSYSMSGTYPE && fsm == null) {

			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
		}

		return fsm;
	}
	
	public GroupSysMsg getGroupSysMsg() {

		if (type == GROUPSYSMSGTYPE && gsm == null) {

			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
		}

		return gsm;
	}
}
