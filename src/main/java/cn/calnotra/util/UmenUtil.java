/*
 * Reports user actions to Umeng analytics. Each public method passes one fixed event ID to the
 * private onEvent, which hands it with the caller's Context to MobclickAgent.onEvent. IDs follow
 * e_<group>_<number>, grouped by screen, while emoji events use plain names. Three methods have
 * empty bodies and report nothing.
 */
package cn.calnotra.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计分析工具类
 * 
 *
 */
public class UmenUtil {
	//宣传页面交流页
	private static final String e1_to_sms_recommond = "e_1_0001";						//宣传页点击圈聊邀请短信
	/**
	 * The e_1 IDs cover the promotion page: SMS invite 0001, WeChat share 0002, menu feedback
	 * 0003.
	 */
	private static final String e1_to_weixin_recommond = "e_1_0002";					//宣传页点击圈聊微信分享
	/**
	 * Promotion-menu feedback is counted apart from app-page feedback, which is e_4_0007.
	 */
	private static final String e1_menu_to_feedback = "e_1_0003";						//宣传页点击意见反馈
	
	//消息页
	private static final String e2_msg_to_search = "e_2_0001";							//消息页点击企业搜索
	
	//联系人页
	private static final String e3_contact_to_org = "e_3_0001";							//联系人页点击组织结构
	/**
	 * Common and own-department clicks are separate IDs, so each shows its own count.
	 */
	private static final String e3_contact_to_dep_common = "e_3_0002";					//联系人页点击常用部门
	private static final String e3_contact_to_dep_mine = "e_3_0003";					//联系人页点击我的部门
	private static final String e3_contact_to_friend = "e_3_0004";						//联系人页点击好友
	private static final String e3_contact_to_group = "e_3_0005";						//联系人页点击群组
	private static final String e3_contact_to_discuss = "e_3_0006";						//联系人页点击讨论组
	/**
	 * Contacts search is distinct from message-page search (e_2_0001).
	 */
	private static final String e3_contact_to_search = "e_3_0007";						//联系人页点击搜索
	
	//应用页
	private static final String e4_app_to_feedback = "e_4_0007";						//应用页点击意见反馈
	/**
	 * The e_4 numbers do not follow declaration order: feedback, declared first, is 0007 and
	 * notice is 0001.
	 */
	private static final String e4_app_to_notice = "e_4_0001";							//应用页点击通知
	private static final String e4_app_to_task = "e_4_0002";							//应用页点击任务
	private static final String e4_app_to_log = "e_4_0003";								//应用页点击日志
	private static final String e4_app_to_sche = "e_4_0004";							//应用页点击日程
	private static final String e4_app_to_file = "e_4_0005";							//应用页点击文件
	private static final String e4_app_to_dial = "e_4_0006";								//应用页点击拨号
	/**
	 * TM dial records and the dialer itself (e_4_0006) are counted under separate IDs.
	 */
	private static final String e4_app_to_tmrecord = "e_4_0008";						//应用页点击TM拨号记录
	private static final String e4_app_to_simba = "e_4_0009";							//应用页点击圈聊文件
	private static final String e4_app_to_more = "e_4_0010";							//应用页点击更多
	
	//消息列表点击后，分别进入
	private static final String e5_msg_to_chat = "e_5_0001";							//消息列表中点击消息进入交流页
	/**
	 * e_5_0001 to e_5_0005 record which list or search led into the chat page.
	 */
	private static final String e5_org_to_chat = "e_5_0002";							//通过组织结构点击进入交流页
	private static final String e5_friend_to_chat = "e_5_0003";							//通过好友列表点击进入交流页
	private static final String e5_group_to_chat = "e_5_0004";							//通过群组列表点击进入交流页
	private static final String e5_search_to_chat = "e_5_0005";							//通过搜索功能点击进入交流页
	
	//交流页
	private static final String e5_chat_to_contactInfo = "e_5_0006";					//交流页头像点击进入联系人页
	
	//交流页加号 三个弹出框
	private static final String e5_chat_to_sendpic = "e_5_0007";						//交流页点击发送对应
	/**
	 * Picture, video and location from the plus menu use 0007, 0008 and 0010.
	 */
	private static final String e5_chat_to_sendvideo = "e_5_0008";						//交流页点击发送对应
	private static final String e5_chat_to_sendlocation = "e_5_0010";					//交流页点击发送对应
	
	//简单的点击功能
	private static final String e5_chat_to_senddraw = "e_5_0011";						//交流页点击发送对应
	/**
	 * Draw, file and voice continue the e_5 chat sequence as 0011 to 0013.
	 */
	private static final String e5_chat_to_sendfile = "e_5_0012";						//交流页点击发送对应
	private static final String e5_chat_to_sendvoice = "e_5_0013";						//交流页点击发送对应
	
	/**
	 * Forwarding selected messages is e_5_0014, still under the chat-page prefix.
	 */
	private static final String e5_chat_click_msgtransmit = "e_5_0014";					//点击选择消息 消息转发
	
	//交流页点创建讨论组
	private static final String e6_msg_to_createDiscussion = "e_6_0001";					//交流页创建讨论组
	
	/**
	 * Discussion creation is split by entry screen: message page 0001, contacts 0002, contact
	 * details 0003.
	 */
	private static final String e6_contact_to_createDiscussion = "e_6_0002";					//联系人页创建讨论组
	
	private static final String e6_contactinfo_to_createDiscussion = "e_6_0003";					//联系人详情页创建讨论组
	
	/**
	 * Within e_7 the friend-list add is 0002 and the details-page add is 0001.
	 */
	private static final String e7_contact_to_addfriend = "e_7_0002";					//联系人页好友列表点加好友
	
	private static final String e7_contactinfo_click_addfriend = "e_7_0001";					//联系人详情页点加好友
	
	//点击创建群组
	private static final String e8_contact_to_createGroup = "e_8_0001";
	
	/**
	 * Top and bottom chat call buttons get separate IDs so each entry point is counted apart.
	 */
	private static final String e9_chat_clickTop_call = "e_9_0001";							//点击交流页顶部contactspage按钮拨叫
	private static final String e9_chat_clickBottom_call = "e_9_0002";							//点击交流页底部patternSwitchPhone按钮拨叫

	private static final String e9_contactcard_click_call = "e_9_0003";					//点击联系人页名片拨号(点击电话弹出的对话框的拨打按钮)
	
	/**
	 * e_10 and e_11 each split an H5-page click (0001) from a chat-page click (0002).
	 */
	private static final String e10_h5_to_tm = "e_10_0001";					//H5页面点击TM
	private static final String e10_chat_to_tm = "e_10_0002";					//交流页点击TM
	
	private static final String e11_h5_to_sharespace = "e_11_0001";					//H5页面点击共享空间
	private static final String e11_chat_to_sharespace = "e_11_0002";					//交流页点击共享空间
	
	private static final String e12_chat_to_roam = "e_12_0001";					//交流页点击漫游
	/**
	 * Roam from the user-info page is e_12_0002, apart from the chat-page roam.
	 */
	private static final String e12_info_to_roam = "e_12_0002";					//用户信息页面点击漫游
	//联系人页面
	private static final String e13_contact_to_phonecontact = "e_13_0001";          //点击手机联系人
	/**
	 * Both e_13 entries carry the same note; the methods below tell them apart as contacts page
	 * and dial page.
	 */
	private static final String e13_dial_to_phonecontact = "e_13_0002";          //点击手机联系人
	//表情 
	private static final String emoji_cat = "emoji_cat";          //猫表情
	/**
	 * Emoji IDs leave the e_N_NNNN pattern and are sent as these literal names.
	 */
	private static final String emoji_trumip = "emoji_trumip";          //猪表情
	private static final String emoji_lion = "emoji_lion";          //狮表情
	private static final String emoji_sys = "emoji_sys";          //系统表情
	
	/**
	 * Every report funnels through here, so changing how events are sent needs an edit only in
	 * this method.
	 */
	private static void onEvent(Context context,String eventId){
		MobclickAgent.onEvent(context, eventId);
	}
	
	//***********************************宣传页交流页**********************************
	
	public static void onEvent_sms_recommond(Context context){
		// Sends e_1_0001 for the SMS invitation on the promotion page.
		onEvent(context,e1_to_sms_recommond);
	}
	
	public static void onEvent_weixin_recommond(Context context){
		// Sends e_1_0002 for the WeChat share.
		onEvent(context,e1_to_weixin_recommond);
	}
	
	public static void onEvent_menu_to_feedback(Context context){
		onEvent(context,e1_menu_to_feedback);
	}
	
	//*************************消息页*****************************
	
	public static void onEvent_msg_to_search(Context context){
		// Sends e_2_0001, the only message-page event.
		onEvent(context,e2_msg_to_search);
	}
	//*********************通讯录页*******************************
	
	public static void onEvent_contact_to_org(Context context){
		// Sends e_3_0001 when the organisation tree is opened from contacts.
		onEvent(context,e3_contact_to_org);
	}
	
	public static void onEvent_contact_to_dep_common(Context context){
		onEvent(context,e3_contact_to_dep_common);
	}
	
	public static void onEvent_contact_to_dep_mine(Context context){
		onEvent(context,e3_contact_to_dep_mine);
	}
	
	public static void onEvent_contact_to_friend(Context context){
		onEvent(context,e3_contact_to_friend);
	}
	
	public static void onEvent_contact_to_group(Context context){
		onEvent(context,e3_contact_to_group);
	}
	/** 讨论组打点 **/
	public static void onEvent_contact_to_discuss(Context context){
		// Sends e_3_0006 for opening the discussion list.
		onEvent(context,e3_contact_to_discuss);
	}
	
	public static void onEvent_contact_to_search(Context context){
		onEvent(context,e3_contact_to_search);
	}
	
	//****************************应用页**********************************
	
	public static void onEvent_app_to_feedback(Context context){
		// Sends e_4_0007 even though this method is declared first in the app group.
		onEvent(context,e4_app_to_feedback);
	}
	
	public static void onEvent_app_to_notice(Context context){
		// Sends e_4_0001 for the notice entry.
		onEvent(context,e4_app_to_notice);
	}
	
	public static void onEvent_app_to_task(Context context){
		onEvent(context,e4_app_to_task);
	}
	
	public static void onEvent_app_to_log(Context context){
		onEvent(context,e4_app_to_log);
	}
	
	public static void onEvent_app_to_sche(Context context){
		onEvent(context,e4_app_to_sche);
	}
	
	public static void onEvent_app_to_file(Context context){
		onEvent(context,e4_app_to_file);
	}
	
	public static void onEvent_app_to_dial(Context context){
		// Sends e_4_0006 for the dialer on the app page.
		onEvent(context,e4_app_to_dial);
	}

	public static void onEvent_app_to_tmrecord(Context context){
		onEvent(context,e4_app_to_tmrecord);
	}
	
	
	public static void onEvent_app_to_simba(Context context){
		onEvent(context,e4_app_to_simba);
	}
	
	public static void onEvent_app_to_more(Context context){
		// Sends e_4_0010, the last of the app-page IDs.
		onEvent(context,e4_app_to_more);
	}
	
	//******************************消息列表点击后，分别进入*******************************
	public static void onEvent_msg_to_chat(Context context){
		// Sends e_5_0001 when a chat is opened from the message list.
		onEvent(context,e5_msg_to_chat);
	}
	public static void onEvent_org_to_chat(Context context){
		onEvent(context,e5_org_to_chat);
	}
	public static void onEvent_friend_to_chat(Context context){
		onEvent(context,e5_friend_to_chat);
	}
	public static void onEvent_group_to_chat(Context context){
		onEvent(context,e5_group_to_chat);
	}
	public static void onEvent_search_to_chat(Context context){
		// Sends e_5_0005 when a chat is opened from search results.
		onEvent(context,e5_search_to_chat);
	}
	
	//******************************交流页********************************
	
	public static void onEvent_chat_to_contactInfo(Context context){
		// Sends e_5_0006 when the avatar on the chat page is tapped.
		onEvent(context,e5_chat_to_contactInfo);
	}
	
	public static void onEvent_chat_click_msgtransmit(Context context)
	{
		// Sends e_5_0014 for forwarding selected messages.
		onEvent(context, e5_chat_click_msgtransmit);
	}
	
	public static void onEvent_chat_to_sendpic(Context context){
		onEvent(context,e5_chat_to_sendpic);
	}
	
	public static void onEvent_chat_to_sendvideo(Context context){
		onEvent(context,e5_chat_to_sendvideo);
	}
	
	public static void onEvent_chat_to_sendlocation(Context context){
		// Sends e_5_0010 for sending a location.
		onEvent(context,e5_chat_to_sendlocation);
	}
	
	public static void onEvent_chat_to_senddraw(Context context){
		onEvent(context,e5_chat_to_senddraw);
	}
	
	public static void onEvent_chat_to_sendfile(Context context){
		onEvent(context,e5_chat_to_sendfile);
	}
	
	public static void onEvent_chat_to_sendvoice(Context context){
		// Sends e_5_0013 for sending voice.
		onEvent(context,e5_chat_to_sendvoice);
	}
	
	//********************创建讨论组
	/** 讨论组打点 **/
	public static void onEvent_discussion_to_create(Context context){
	}
	
	/**
	 * Empty body: calling it sends no event.
	 */
	public static void onEvent_myfriend_to_add(Context context){
	}
	public static void onEvent_msg_to_createDiscussion(Context context){
		// Sends e_6_0001, so discussion creation is recorded here rather than by the empty
		// onEvent_discussion_to_create.
		onEvent(context,e6_msg_to_createDiscussion);
	}
	
	public static void onEvent_contact_to_createDiscussion(Context context){
		onEvent(context,e6_contact_to_createDiscussion);
	}
	
	public static void onEvent_contactinfo_to_createDiscussion(Context context){
		onEvent(context,e6_contactinfo_to_createDiscussion);
	}
	
	//*************************加好友
	public static void onEvent_contact_to_addfriend(Context context){
		// Sends e_7_0002 for adding a friend from the contacts friend list.
		onEvent(context,e7_contact_to_addfriend);
	}
	
	public static void onEvent_contactinfo_to_addfriend(Context context){
		// Sends e_7_0001, taken from the constant named e7_contactinfo_click_addfriend.
		onEvent(context,e7_contactinfo_click_addfriend);
	}
	
	//*************************类型点击
	/**创建群组**/
	public static void onEvent_group_to_create(Context context){
	}
	
	public static void onEvent_contact_to_creategroup(Context context){
		// Sends e_8_0001; this is the group-creation method that reports, since
		// onEvent_group_to_create is empty.
		onEvent(context,e8_contact_to_createGroup);
	}
	
	//*******************************拨号点击**********************************
	public static void onEvent_chat_clickBottom_call(Context context){
		// Sends e_9_0002 for the bottom call button.
		onEvent(context,e9_chat_clickBottom_call);
	}
	
	public static void onEvent_chat_clickTop_call(Context context){
		// Sends e_9_0001 for the top call button.
		onEvent(context,e9_chat_clickTop_call);
	}
	
	public static void onEvent_contactcard_click_call(Context context){
		// Sends e_9_0003 when the call button in the contact-card dialog is pressed.
		onEvent(context,e9_contactcard_click_call);
	}
	
	//***************H5点击TM
	public static void onEvent_chat_to_tm(Context context){
		onEvent(context, e10_chat_to_tm);
	}
	
	public static void onEvent_h5_to_tm(Context context){
		// Sends e_10_0001, the H5-page counterpart of the chat TM click.
		onEvent(context, e10_h5_to_tm);
	}
	
	//***************H5点击共享空间
	
	public static void onEvent_chat_to_sharespace(Context context){
		onEvent(context, e11_chat_to_sharespace);
	}
	
	public static void onEvent_h5_to_sharespace(Context context){
		// Sends e_11_0001 for share space opened from an H5 page.
		onEvent(context, e11_h5_to_sharespace);
	}
	
	
	//交流页点击漫游
	public static void onEvent_chat_to_roam(Context context){
		onEvent(context, e12_chat_to_roam);
	}
	
	public static void onEvent_info_to_roam(Context context){
		// Sends e_12_0002 for roam opened from the user-info page.
		onEvent(context, e12_info_to_roam);
	}
	
	//联系人页面 点击手机联系人
	public static void onEvent_contact_to_phonecontact(Context context){
		onEvent(context, e13_contact_to_phonecontact);
	}
	
	//拨号页点击手机联系人
	public static void onEvent_dial_to_phonecontact(Context context){
		// Sends e_13_0002, the dial-page counterpart of the contacts-page event.
		onEvent(context, e13_dial_to_phonecontact);
	}
	
	//********************************分表情*******************************
	
	public static void onEvent_emoji_cat(Context context){
		// Sends the literal ID emoji_cat.
		onEvent(context,emoji_cat);
	}
	
	public static void onEvent_emoji_lion(Context context){
		onEvent(context,emoji_lion);
	}
	
	public static void onEvent_emoji_sys(Context context){
		onEvent(context,emoji_sys);
	}
	
	public static void onEvent_emoji_trumip(Context context){
		// Sends emoji_trumip, the pig emoji set.
		onEvent(context,emoji_trumip);
	}
	
}
