/*
 * Static helpers that build Intents and open the app's screens, return results to a waiting
 * caller, or send share requests to WeChat. Almost every launcher checks its Context for null,
 * puts its arguments into the Intent under string keys, and calls startActivity or
 * startActivityForResult. The receiving screen must read exactly those keys: the same group id
 * goes under "groupId", "gid" or "groupid" depending on the target. A few methods read shared
 * state first (the current user id, the user cache, the DAO layer, preferences) and choose a
 * target or skip the launch. The WeChat methods create an IWXAPI per call and fill a
 * SendMessageToWX.Req.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.LocaleFileMainActivity;
import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.activitys.AlertDataValueActivity;
import cn.calnotra.activitys.BrowserActivity;
import cn.calnotra.activitys.DepartInfoActivity;
import cn.calnotra.activitys.DownloadFileActivity;
import cn.calnotra.activitys.ForgetPwdActivity;
import cn.calnotra.activitys.ForwardActivity;
import cn.calnotra.activitys.GuideActivity;
import cn.calnotra.activitys.ImageActivity;
import cn.calnotra.activitys.LocalContactDetailActivity;
import cn.calnotra.activitys.LoginActivity;
import cn.calnotra.activitys.LoginSetActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.MyUserInfoActivity;
import cn.calnotra.activitys.NewRecordTimesActivity;
import cn.calnotra.activitys.PhoneContactActivity;
import cn.calnotra.activitys.RegistActivity;
import cn.calnotra.activitys.RoamingMsgActivity;
import cn.calnotra.activitys.SimbaContactDetailActivity;
import cn.calnotra.activitys.SysMsgActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.WhiteBoardActivity;
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.activitys.group.AddDiscussionMemberActivity;
import cn.calnotra.activitys.group.AlertGroupDataValueActivity;
import cn.calnotra.activitys.group.CreateDiscussionActivity;
import cn.calnotra.activitys.group.CreateGroupActivity;
import cn.calnotra.activitys.group.DiscussionActivity;
import cn.calnotra.activitys.group.DiscussionMemberListActivity;
import cn.calnotra.activitys.group.GroupInfoActivity;
import cn.calnotra.activitys.group.GroupMemberListActivity;
import cn.calnotra.activitys.group.SelectUserCreateGroupActivity;
import cn.calnotra.activitys.notice.NoticeDetailActivity;
import cn.calnotra.activitys.notice.NoticeReplyActivity;
import cn.calnotra.activitys.notice.NoticesListActivity;
import cn.calnotra.activitys.offlinefile.FriendOfflineFilesActitivty;
import cn.calnotra.activitys.offlinefile.MineOfflineFileActivity;
import cn.calnotra.activitys.org.AddDepartmentActivity;
import cn.calnotra.activitys.org.AddMemberByContactActivity;
import cn.calnotra.activitys.org.AddMemberOneActivity;
import cn.calnotra.activitys.org.ChooseDepartmentActivity;
import cn.calnotra.activitys.org.EditDepartActivity;
import cn.calnotra.activitys.org.EditDepartMemberActivity;
import cn.calnotra.activitys.org.OrganizationActivity;
import cn.calnotra.activitys.publicnumber.ServiceMsgActivity;
import cn.calnotra.activitys.sharespace.AllShareSpaceActivity;
import cn.calnotra.activitys.sharespace.ShareSpaceActivity;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.im.com.AotImCom;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ActivityUtil {

	//跳转录音
	public static void toAudioRecordActivity(Activity context,int request) {
		if(context!=null){
			Intent intent=new Intent();
			intent.setClass(context, NewRecordTimesActivity.class);
			context.startActivityForResult(intent, request);
		}
	}
	//跳转手机通讯录
	public static void toPhoneContactActivity(Context context) {
		if(context!=null){
			Intent intent=new Intent();
			intent.setClass(context, PhoneContactActivity.class);
			context.startActivity(intent);
		}
	}
	//跳转服务消息
	public static void toServiceMsgActivity(Context context,String msgType){
		if(context!=null){
			Intent intent=new Intent();
			intent.putExtra("MSGTYPE", msgType);
			intent.setClass(context, ServiceMsgActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void toGroupInfoActivity(Context context, int gid){
		if(context!=null){
			Intent intent=new Intent();
			// The group id is stored as an int under "groupId"; the member-list launchers below
			// use "gid" for the same value.
			intent.putExtra("groupId", gid);
			intent.setClass(context, GroupInfoActivity.class);
			context.startActivity(intent);
		}
	}
	public static void toRegistActivityForResult(LoginActivity logingActivity){
		if(logingActivity!=null){
			Intent intent=new Intent();
			intent.setClass(logingActivity, RegistActivity.class);
			// Request code 1 is fixed, so the login screen's onActivityResult has to match on 1 to
			// see the registration result.
			logingActivity.startActivityForResult(intent, 1);
		}
	}
	public static void toLoginSetActivity(Context context){
		if(context!=null){
			Intent intent=new Intent();
			intent.setClass(context, LoginSetActivity.class);
			context.startActivity(intent);
		}
	}
	public static void toForgetPwdActivity(Context context){
		if(context!=null){
			Intent intent=new Intent();
			intent.setClass(context, ForgetPwdActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void toDiscussionActivity(Context context, int gid){
		if(context!=null){
			Intent intent=new Intent();
			intent.putExtra("groupId", gid);
			intent.setClass(context, DiscussionActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * The keys come from constants on the target class, so sender and receiver cannot drift apart
	 * as they can with literal keys.
	 */
	public static void toAlertGroupDataActivity(Context context, int gId, int type){
		if(context!=null){
			Intent intent=new Intent();
			intent.putExtra(AlertGroupDataValueActivity.GROUPID, gId);
			intent.putExtra(AlertGroupDataValueActivity.GROUPTYPE, type);
			intent.setClass(context, AlertGroupDataValueActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void toGroupMemberListActivity(Context context, int gId, int memberType, String name)
	{
		if(context!=null)
		{
			Intent intent=new Intent();
			intent.putExtra("gid",gId);
			// The switch has only a default branch, so every memberType takes the same path: the
			// title is attached and GroupMemberListActivity opens.
			switch(memberType)
			{
			default:
				intent.putExtra("title", name);
				intent.setClass(context, GroupMemberListActivity.class);
				context.startActivity(intent);
				break;
			}
		}
	}
	public static void toDiscussionMemberListActivity(Context context, int gId, String name)
	{
		if(context!=null)
		{
			Intent intent=new Intent();
			intent.putExtra("gid",gId);
			intent.putExtra("title", name);
			intent.setClass(context, DiscussionMemberListActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * 根据用户ID显示聊天页面用户信息
	 * @param context
	 * @param userId
	 * @return
	 */
	public static boolean toUserInfoActivity(Context context, int userId) {
		// Returns true only when a screen was launched; callers such as the GroupRelationBean
		// overload use false to decide whether to seed the cache and retry.
		boolean result=false;
		if(context != null){
			// The current user always gets MyUserInfoActivity, whether or not the id is cached,
			// and no id extra is passed because that screen shows the logged-in user.
			if(userId == GlobalVarData.getInstance().getCurrentUserId()){//当前用户
				Intent intent = new Intent(context, MyUserInfoActivity.class);
				context.startActivity(intent);
				result=true;
			}else if(userId > 1){//其他用户
				UserInfoBean user=UserCacheManager.getInstance().getUserInfoByUserId(userId);
				// Besides a cache hit, the returned bean's userid must equal the requested id; an
				// empty or mismatched entry returns false without launching.
				if(user!=null&&user.userid==userId){//缓存有用户信息
					ActivityUtil.toChatUserInfoActivity(context, userId);
					result=true;
				}
			}
		}
		return result;
	}
	/**
	 * No null check here, because its only caller has already checked context and the cache.
	 */
	private static void toChatUserInfoActivity(Context context, int userId){
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("userid", userId);
		context.startActivity(intent);
	}
	public static void toUserInfoActivity(Context context, GroupRelationBean gr){
		if(context != null) {
			// A zero userid or zero nbr skips everything; both are needed to build a usable cache
			// entry.
			if(gr!=null&&gr.userid!=0&&gr.nbr!=0) {
				// First try uses whatever the cache holds; only on failure is a minimal bean with
				// id, number and nickname stored, and the lookup repeated so the normal path opens
				// UserInfoActivity.
				if(!ActivityUtil.toUserInfoActivity(context, gr.userid)){//用户未缓存,则先缓存再进入用户信息页
					UserInfoBean user=new UserInfoBean();
					user.userid=gr.userid;
					user.simbaid=gr.nbr;
					user.setNickName(gr.username);
					UserCacheManager.getInstance().put(user);
					// The retry opens the page only when the cache now returns that user and the
					// id exceeds 1; otherwise nothing opens and no error is reported.
					ActivityUtil.toUserInfoActivity(context, gr.userid);
				}
			}
		}
	}
	
	/**
	 * Context must be a non-null Activity, because each successful branch casts it to call
	 * overridePendingTransition for the fade.
	 */
	public static void toUserFaceActivity(Context context, int userId){
		Intent intent = new Intent(context, ImageActivity.class);
		// The image source is chosen in priority order: a built-in face resource id, then a
		// picture URL from the stored image record, then a text drawable made from the cached
		// nickname.
		UserImageBean userImage = DaoFactory.getInstance().getUserImageDao().search(userId);
		if(userImage != null){
			// A non-zero default resource id wins even when picUrl is also set; type 1 tells
			// ImageActivity to show the resource rather than load a URL.
			if(userImage.getDefaultImgResId() != 0){
				intent.putExtra("type", 1);
				intent.putExtra("faceid", userImage.getDefaultImgResId());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出
				// Each branch returns right after launching so later branches cannot open a second
				// ImageActivity.
				return;
			}else if(TextUtil.isEmpty(userImage.picUrl) == false){
				intent.putExtra("imgUrl", userImage.picUrl);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出
				return;
			}
		}
		
		UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(userId);
		if(user != null){
			intent.putExtra("imgUrl", ImageDownloader.Scheme.TEXTDRAWABLE.name() + "://" + user.getNickName());
			// When neither an image record nor a cached user exists, no screen opens.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出
		}
	}
	
	public static void toAlertDataActivity(Context context, int userId, String value, String title, int type){
		if(context!=null){
			Intent intent=new Intent();
			// All four values are passed as-is; the receiver decides by type which field it is
			// editing and for which user.
			intent.putExtra("type", type);
			intent.putExtra("userId", userId);
			intent.putExtra("title", title);
			intent.putExtra("alertValue", value);
			intent.setClass(context, AlertDataValueActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 跳转系统消息页面
	 * @param context
	 */
	public static void toSysMsgActivity(Context context) {
		if(context!=null){
			Intent intent=new Intent(context,SysMsgActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转公共activity
	 * @param context
	 * @param cls
	 */
	public static void toActivity(Context context, Class cls) {
		if(context!=null){
			// Launches any given Activity class without extras; cls must be a concrete Activity
			// class declared in the manifest, or startActivity throws.
			Intent intent=new Intent(context,cls);
			context.startActivity(intent);
		}
	}
	/**
	 * 跳转主页面
	 * @param context
	 */
	public static void toMainActivity(Context context) {
		if(context!=null){
			Intent intent=new Intent(context,MainActivity.class);
			// The boolean "boot" extra is set to true on every launch through this helper;
			// toGuidOrMainActivyt sets it the same way.
			intent.putExtra("boot", true);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 跳转联系人详情页面
	 * @param context
	 * @param from simba、contact、callRecord、callRecord_phone
	 * @param name
	 * @param number
	 * @param contact_id
	 */
	public static void toContactDeatailActivity(Context context, String from,
			String name, String number, String contact_id) {
		// An empty or null number skips the launch entirely, since both detail screens are keyed
		// by the number.
		if (context!=null&&!TextUtil.isEmpty(number)) {
			boolean isSimbaNum = false;
			// Only "simba" and "callRecord" can select the Simba detail page; a null or unknown
			// source string keeps isSimbaNum false and falls back to the local page.
			if (from == null) {
				isSimbaNum = false;
			}else if (from.equals("simba")){
				isSimbaNum = true;
			}else if (from.equals("contact")){
				isSimbaNum = false;
			}else if (from.equals("callRecord")){
				// For call records the number itself decides: the user cache is asked whether it
				// belongs to a known Simba account.
				isSimbaNum = UserCacheManager.getInstance()
						.isSimbaNumber(number);
			}else if (from.equals("callRecord_phone")){
				isSimbaNum = false;
			}
			
			if (isSimbaNum) {
				ActivityUtil.toSimbaContactDetailActivity(context, from, name, number, contact_id);
			}else {
				ActivityUtil.toLocalContactDetailActivity(context, from, name, number, contact_id);
			}
		}
	}

	private static void toSimbaContactDetailActivity(Context context,
			String from ,String name, String number, String contact_id) {
		Intent data = new Intent(context, SimbaContactDetailActivity.class);
		data.putExtra("from", from);
		data.putExtra("cid", contact_id);
		data.putExtra("name", name);
		data.putExtra("number", number);
		// SINGLE_TOP with CLEAR_TOP reuses an existing detail screen in the back stack and removes
		// the screens above it, rather than stacking a second copy.
		data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		context.startActivity(data);
	}

	private static void toLocalContactDetailActivity(Context context,
			String from,String name, String number, String contact_id) {
		Intent data = new Intent(context, LocalContactDetailActivity.class);
		data.putExtra("from", from);
		data.putExtra("cid", contact_id);
		data.putExtra("name", name);
		data.putExtra("number", number);
		// Same flags and extras as the Simba variant, so both detail screens receive the same four
		// keys.
		data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		context.startActivity(data);
	}

	public static void toAddDepartmentActivity(Context context, int depid) {
		if(context!=null){
			Intent intent=new Intent(context,AddDepartmentActivity.class);
			// The department id goes under the key "name_bundle".
			intent.putExtra("name_bundle", depid);
			context.startActivity(intent);
		}
	}
	public static void toCreateGroupActivity(Context context, boolean isgroup) {
		if(context!=null){
			// The number of type-3 records decides whether group creation is allowed; zero shows a
			// toast and opens nothing.
			int count=DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(3);
			if(count==0){
				ToastUtils.display(context, ("对不起，由于管理员限制你不能创建群组."));
			}else{
				Intent intent=new Intent(context,CreateGroupActivity.class);
				intent.putExtra("isgroup", isgroup);
				context.startActivity(intent);
			}
		}
	}
	public static void toAddDiscussionMember(Context context, int groupid){
		if(context!=null){
			Intent intent=new Intent(context,AddDiscussionMemberActivity.class);
			intent.putExtra("groupid", groupid);
			// A one-element list holding the current user is sent under "enable_select_items", so
			// the picker receives the current user in that list.
			ArrayList<SelectMemberItem> disSelectedArrays=new ArrayList<SelectMemberItem>();
			disSelectedArrays.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getCurrentUserId()));
			intent.putParcelableArrayListExtra("enable_select_items", disSelectedArrays);
			context.startActivity(intent);
		}
	}
	public static void toCreateDiscussion(Activity activity, int addUserid){
		if(activity!=null){
			Intent intent=new Intent(activity,CreateDiscussionActivity.class);
			ArrayList<SelectMemberItem> disSelectedArrays=new ArrayList<SelectMemberItem>();
			disSelectedArrays.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getCurrentUserId()));
			intent.putParcelableArrayListExtra("enable_select_items", disSelectedArrays);
			// The given user is sent under "select_items", giving the picker that user as an
			// initial selection alongside the current user in "enable_select_items".
			ArrayList<SelectMemberItem> selectedArrays=new ArrayList<SelectMemberItem>();
			selectedArrays.add(SelectMemberItem.createUserMember(addUserid));
			intent.putParcelableArrayListExtra("select_items", selectedArrays);
			selectedArrays.add(SelectMemberItem.createUserMember(addUserid));
			activity.startActivity(intent);
		}
	}
	/**
	 * Same as the overload above, but with no pre-selected user.
	 */
	public static void toCreateDiscussion(Context context){
		if(context!=null){
			Intent intent=new Intent(context,CreateDiscussionActivity.class);
			ArrayList<SelectMemberItem> disSelectedArrays=new ArrayList<SelectMemberItem>();
			disSelectedArrays.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getCurrentUserId()));
			intent.putParcelableArrayListExtra("enable_select_items", disSelectedArrays);
			context.startActivity(intent);
		}
	}
	/**打开选择用户界面
	 * @param activity
	 * @param userids  用户id
	 */
	public static void toChooseMemberForCreateGroup(Activity activity, int[] userids) {
		if(activity!=null){
			Intent intent=new Intent(activity, SelectUserCreateGroupActivity.class);
			ArrayList<SelectMemberItem> disSelectedArrays=new ArrayList<SelectMemberItem>();
			disSelectedArrays.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getCurrentUserId()));
			intent.putParcelableArrayListExtra("enable_select_items", disSelectedArrays);
			// The int array goes through unchanged; a null array is allowed by putExtra and
			// reaches the picker as a missing extra.
			intent.putExtra("userids", userids);
			// Request code 100 is fixed, so the caller's onActivityResult must match on 100 to get
			// the chosen members.
			activity.startActivityForResult(intent, 100);
		}
	}
	/**打开选择用户界面
	 * @param activity
	 * @param groupId  群组ID
	 * 
	 */
	public static void toAddMemberForGroup(Activity activity, int groupId) {
		if(activity!=null){
			Intent intent=new Intent(activity, SelectUserCreateGroupActivity.class);
			//过滤不能邀请的群成员
			ArrayList<SelectMemberItem> disSelectedArrays=new ArrayList<SelectMemberItem>();
			disSelectedArrays.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getCurrentUserId()));
			intent.putParcelableArrayListExtra("enable_select_items", disSelectedArrays);
			// Reuses the group-creation picker; "isAdd" true plus the group id make it add members
			// to an existing group, and the result is not awaited.
			intent.putExtra("groupId", groupId);
			intent.putExtra("isAdd", true);
			activity.startActivity(intent);
		}
	}
	/**modify depart name
	 * @param activity 
	 * @param depId 部门ID
	 * @param depName 部门名称
	 */
	public static void toModifyDepNameActivity(Context activity, int depId, String depName) {
		
		if(activity!=null){
			Intent intent=new Intent(activity, EditDepartActivity.class);
			intent.putExtra("depid", depId);
			intent.putExtra("depname", depName);
			activity.startActivity(intent);
		}
	}
	/**
	 * Unlike most helpers, the request code comes from the caller, so several pickers can share
	 * one activity and be told apart in onActivityResult.
	 */
	public static void toChooseDepartmentActivityForResult(Activity activity, int requestCode, int departid){
		if(activity!=null){
			Intent intent=new Intent(activity,ChooseDepartmentActivity.class);
			intent.putExtra("departid", departid);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	/**org manage start********************************************
	 * @param activity
	 * @param depid
	 */
	public static void toAddDepartMemberActivity(Context activity, int depid) {
		if(activity!=null){
			Intent intent=new Intent(activity,AddMemberOneActivity.class);
			intent.putExtra("name_depid", depid);
			activity.startActivity(intent);
		}
	}
	
	public static void toAddmemberByManualActivity(Context activity, int depid, int userid) {
		if(activity!=null){
			Intent intent=new Intent(activity,EditDepartMemberActivity.class);
			intent.putExtra("name_depid", depid);
			// The userid argument is stored under "name_simbaid", not under a user id key.
			intent.putExtra("name_simbaid", userid);
			activity.startActivity(intent);
		}
	}
	public static void toAddmemberByContactActivity(Activity activity, int depid) {
		if(activity!=null){
			Intent intent=new Intent(activity,AddMemberByContactActivity.class);
			intent.putExtra("name_depid", depid);
			activity.startActivity(intent);
		}
	}
	
	public static void toAddFriendActivity(Context context, String key) {
		if(context!=null){
			Intent intent=new Intent(context,SearchFriendActivity.class);
			intent.putExtra("key",key);
			context.startActivity(intent);
		}
	}
	
	public static void toNoticeDetailActivity(Activity activity, int position) {
		if(activity!=null){
			Intent intent=new Intent(activity,NoticeDetailActivity.class);
			// Only a list position is passed, so the detail screen has to resolve it against a
			// notice list it already holds.
			intent.putExtra("position", position);
			activity.startActivity(intent);
		}
	}
	
	public static void toNoticeReplyActivity(Context activity, int noticeId) {
		if(activity!=null){
			Intent intent=new Intent(activity,NoticeReplyActivity.class);
			intent.putExtra("noticeid", noticeId);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The shortest overload sends only url, name, size and type; contact and extra object keys
	 * stay absent.
	 */
	public static void toDownLoadFileActivity(Context context, String url, String filename, long  fileSize, int fileType){
		if(context!=null){
			Intent intent=new Intent(context,DownloadFileActivity.class);
			intent.putExtra("filename", filename);
			intent.putExtra("filesize", fileSize);
			intent.putExtra("url", url);
			intent.putExtra("filetype", fileType);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds the contact id and type plus an arbitrary Serializable under "paramobject"; obj must be
	 * serializable all the way down or the Intent fails when it is marshalled.
	 */
	public static void toDownLoadFileActivity(Context context, String url, String filename, long fileSize, int fileType, int contactid, int contactType,  Serializable obj) {
		if (context != null) {
			Intent intent = new Intent(context, DownloadFileActivity.class);
			intent.putExtra("filename", filename);
			intent.putExtra("filesize", fileSize);
			intent.putExtra("url", url);
			intent.putExtra("filetype", fileType);
			intent.putExtra("contactid", contactid);
			intent.putExtra("contactType", contactType);
			intent.putExtra("paramobject", obj);
			context.startActivity(intent);
		}
	}	
	
	public static void toDownLoadOfflineFileActivity(Context context, long fileid, String url, String filename, long fileSize, int fileType, int contactid, int contactType,  Serializable obj) {
		if (context != null) {
			Intent intent = new Intent(context, DownloadFileActivity.class);
			// Identical to the Serializable overload except for "file_id", the offline file's long
			// id.
			intent.putExtra("file_id", fileid);
			intent.putExtra("filename", filename);
			intent.putExtra("filesize", fileSize);
			intent.putExtra("url", url);
			intent.putExtra("filetype", fileType);
			intent.putExtra("contactid", contactid);
			intent.putExtra("contactType", contactType);
			intent.putExtra("paramobject", obj);
			context.startActivity(intent);
		}
	}	

	public static void toDownLoadFileActivity(Context context, String url, String filename, long  fileSize, int fileType, int contactid, int contactType){
		if(context!=null){
			Intent intent=new Intent(context,DownloadFileActivity.class);
			intent.putExtra("filename", filename);
			intent.putExtra("filesize", fileSize);
			intent.putExtra("url", url);
			intent.putExtra("filetype", fileType);
			intent.putExtra("contactid", contactid);
			intent.putExtra("contactType", contactType);
			context.startActivity(intent);
		}
	}
	
	public static void toWebViewActivity(Context context, String url,boolean isShowHeader){
		// Null or empty URLs launch nothing; the four-argument overload below only rejects null,
		// so an empty string does open the browser there.
		if(context!=null&&!TextUtil.isEmpty(url)){
			Intent intent = new Intent(context,BrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("is_show_browser_header", isShowHeader);
			
			context.startActivity(intent);
		}
	}
	
	public static void toWebViewActivity(Context context, String url){
		// Defaults to showing the browser header.
		toWebViewActivity(context, url, true);
	}
	
	public static void toWebViewActivity(Context context, String url, String title, boolean isShowHeader){
		if(context!=null&&url!=null){
			Intent intent = new Intent(context,BrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("is_show_browser_header", isShowHeader);
			context.startActivity(intent);
		}
	}
	
	public static void toScrawlActivity(Activity context, int requestCode){
		if(context!=null){
			Intent intent = new Intent(context, WhiteBoardActivity.class);
			
			// The drawing comes back through scrawlActivitySetResult, which places the saved path
			// under "canvas_filepath".
			context.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void scrawlActivitySetResult(Activity activity, String filePath){
		Intent intent = new Intent();
		intent.putExtra("canvas_filepath", filePath);
		// setResult must run before finish, or the caller's onActivityResult would see no data.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	public static void toFileCatalogActivity(Activity context, int requestCode){
		if(context!=null){
			Intent intent = new Intent(context, LocaleFileMainActivity.class);
			// TYPE 2 opens the file browser in a pick mode whose chosen paths come back as a
			// result.
			intent.putExtra(LocaleFileMainActivity.TYPE, 2);
			context.startActivityForResult(intent, requestCode);
		}
	}
	public static void fileCatalogActivitySetResult(Activity activity, String[] filePaths){
		Intent intent = new Intent();
		// RESULT_OK is sent even when filePaths is null; the caller then gets an Intent without
		// "filepaths" and must handle the missing extra.
		if(filePaths != null){
			intent.putExtra("filepaths", filePaths);
		}
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	public static void fileCatalogActivitySetResult(Activity activity, String[] filePaths, String[] fileNames){
		Intent intent = new Intent();
		if(filePaths != null){
			// fileNames is attached only when filePaths is non-null, and it should line up
			// index-for-index with filePaths.
			intent.putExtra("filepaths", filePaths);
			intent.putExtra("filenames", fileNames);
		}
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	/**
	 * No null check on context, unlike most launchers here.
	 */
	public static void toCompanyOfflineFileActivity(Context context){
		Intent intent = new Intent(context,MineOfflineFileActivity.class);
		context.startActivity(intent);
	}

	public static void toFriendOfflineFilesActitivty(Context context, String simba){
		Intent intent = new Intent(context, FriendOfflineFilesActitivty.class);
		// The value goes under the upper-case key "SIMBA".
		intent.putExtra("SIMBA", simba);
		context.startActivity(intent);
	}
	
	public static void toShareSpaceActitivty(Context context, int clan_id,long f_id,String f_name){
		Intent intent = new Intent(context, ShareSpaceActivity.class);
		intent.putExtra("clan_id", clan_id);
		intent.putExtra("f_id", f_id);
		// The folder name key comes from a constant on ShareSpaceActivity, while the ids use
		// literal keys.
		intent.putExtra(ShareSpaceActivity.NAME_FNAME, f_name);
		context.startActivity(intent);
	}
	
	public static void toAllShareSpaceActivity(Context context,long f_id,String f_name){
		Intent intent = new Intent(context, AllShareSpaceActivity.class);
		intent.putExtra("f_id", f_id);
		// AllShareSpaceActivity reads the name under "folderName", not under ShareSpaceActivity's
		// constant.
		intent.putExtra("folderName", f_name);
		context.startActivity(intent);
	}
	public static void toShareSpaceActitivty(Context context, int clan_id){
		Intent intent = new Intent(context, ShareSpaceActivity.class);
		intent.putExtra("clan_id", clan_id);
		context.startActivity(intent);
	}
	
	public static void toNoticeListActivity(Context context, boolean isRefresh){
		if(context!=null){
			Intent intent=new Intent(context,NoticesListActivity.class);
			// The extra is written only when true; an absent key leaves the receiver at its own
			// default.
			if(isRefresh){
				intent.putExtra("refresh", isRefresh);
			}
			context.startActivity(intent);
		}
	}
	
	public static void toUserRoamingMessageActivity(Context context, int simbaid){
		if(context!=null){
			// The analytics event is logged before the launch, so it is counted even if the screen
			// fails to open.
			UmenUtil.onEvent_info_to_roam(context);
			Intent intent=new Intent(context,RoamingMsgActivity.class);
			intent.putExtra("simbaid", simbaid);
			// Type 0 marks a one-to-one history keyed by "simbaid"; the group variant below sends
			// type 1 with "gid".
			intent.putExtra("type", 0);
			context.startActivity(intent);
		}
	}
	
	public static void toGroupRoamingMessageActivity(Context context, int gid){
		if(context!=null){
			UmenUtil.onEvent_info_to_roam(context);
			Intent intent=new Intent(context,RoamingMsgActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("type", 1);
			context.startActivity(intent);
		}
	}
	
	public static void toDepartInfoActivity(Context context, int gid, String departName){
		if(context!=null){
			Intent intent=new Intent(context,DepartInfoActivity.class);
			intent.putExtra("departid", gid);
			intent.putExtra("departname", departName);
			context.startActivity(intent);
		}
	}
	
	
	public static void toTranspondLocalFileMsgActivity(Context context,String[] filepaths) {
		// Each path must be non-null, since new File(null) throws.
		if(context!=null&&filepaths!=null){
			Intent intent=new Intent(context,ForwardActivity.class);
			intent.setType("file");
			
			ArrayList<UploadFileInfo> uploadFileInfos = new ArrayList<UploadFileInfo>();
			for (String path : filepaths) {
				File file = new File(path);
				UploadFileInfo uploadFileInfo = new UploadFileInfo();
				// Only existing files become entries, with the name from DiscUtil and type 1;
				// missing files leave the list, so an array of all-missing paths forwards an empty
				// list.
				if (file!=null&&file.exists()) {
					uploadFileInfo.fileName = DiscUtil.getCacheFileRealName(file);
					uploadFileInfo.filePath=file.getPath();
					uploadFileInfo.fileType=1;
					uploadFileInfos.add(uploadFileInfo);
				}else {
					uploadFileInfo.fileName = file.getName();
				}
				
			}
			// The ArrayList is passed as one Serializable extra under "file_params"; the
			// single-file overloads use "file_param" instead.
			intent.putExtra("file_params", uploadFileInfos);
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * 转发文件
	 * @param context
	 * @param uploadFileInfos
	 */
	public static void toForwardFileActivity(Context context,ArrayList<UploadFileInfo> uploadFileInfos){
		if(context!=null&&uploadFileInfos!=null){
			Intent intent=new Intent(context,ForwardActivity.class);
			// The MIME type "file" marks the forward as a file transfer for ForwardActivity.
			intent.setType("file");
			intent.putExtra("file_params", uploadFileInfos);
			context.startActivity(intent);
		}
	}
	
	public static void toForwardFileActivity(Context context,UploadFileInfo uploadFileInfo){
		if(context!=null&&uploadFileInfo!=null){
			Intent intent=new Intent(context,ForwardActivity.class);
			intent.setType("file");
			intent.putExtra("file_param", uploadFileInfo);
			context.startActivity(intent);
		}
	}
	
	public static void toForwardFileActivity(Context context,File file){
		if(context!=null&&file!=null){
			Intent intent=new Intent(context,ForwardActivity.class);
			UploadFileInfo uploadFileInfo = new UploadFileInfo();
			uploadFileInfo.fileName = file.getName();
			uploadFileInfo.filePath=file.getPath();
			// File.length() returns 0 for a file that does not exist, so a missing file is
			// forwarded with size 0.
			uploadFileInfo.fileSize=file.length();
			uploadFileInfo.fileType=1;//真实文件格式
			intent.setType("file");
			intent.putExtra("file_param", uploadFileInfo);
			context.startActivity(intent);
		}
		
	}
	public static void toGuidOrMainActivyt(Context context) {
		// The guide appears only when the version flag is set and the build needs a guide; the
		// flag is cleared before the launch, so the next call goes to MainActivity.
		if(VersionReadSharePrefsUtil.isShowNewVersionGuid()&& CustomVersionUtil.boolean_isNeedGuide()){
			//第一次登录显示引导界面
			VersionReadSharePrefsUtil.setShowNewVersionGuid(false);
			Intent intent=new Intent(context,GuideActivity.class);
			context.startActivity(intent);
		}else{
			Intent intent=new Intent(context,MainActivity.class);
			// setFlags replaces any existing flags with CLEAR_TASK alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("boot", true);
			context.startActivity(intent);
		}
	}
	
	/**新增会议activity
	 * @param context
	 */
	public static void toConferenceMainActivity(Context context) {
		if(context!=null){
			Intent intent = new Intent(context,ConferenceMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK lets a non-Activity context, such as a service, start the screen;
			// SINGLE_TOP sends the Intent to an existing top instance through onNewIntent instead
			// of creating another.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**新增会议activity
	 * @param context
	 * @param from 1 from main
	 */
	public static void toConferenceMainActivity(Context context,int from) {
		if(context!=null){
			Intent intent = new Intent(context,ConferenceMainActivity.class);
			// from 1 means the call came from the main screen, as the doc comment says.
			intent.putExtra("from", from);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**加入会议
	 * @param context
	 * @param simbas
	 * @param names
	 */
	public static void toConferenceMainActivity(Context context,int[] simbas, String[] names) {
		if(context!=null){
			Intent intent = new Intent(context,ConferenceMainActivity.class);
			// simbas and names are parallel arrays; index i of names labels index i of simbas.
			intent.putExtra("simbas", simbas);
			intent.putExtra("names", names);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 跳转至系统设置界面
	 * @param context
	 */
	public static void toSettings(Context context) {
		if(context!=null){
			// An implicit system Intent; there is no app class and no extras.
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		}
		
	}

	public static void toFileExplorer(int clan_id, long fold_id, Context context) {
		if(context!=null){
			Intent intent = new Intent();
			// No TYPE extra is set, so LocaleFileMainActivity starts in whatever mode it uses when
			// TYPE is absent.
			intent.putExtra("clan_id", clan_id);
			intent.putExtra("f_id", fold_id);
			intent.setClass(context, LocaleFileMainActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * h5页面 选择文件上传
	 * @param context
	 * @param uploadurl
	 */
	public static void toFileExplorerForUploadFileForH5(Context context,String uploadurl) {
		if(context!=null){
			Intent intent = new Intent();
			// TYPE 3 selects the upload mode for a web page; the target URL travels under
			// "url_UPLOAD".
			intent.putExtra(LocaleFileMainActivity.TYPE,3);
			intent.putExtra("url_UPLOAD", uploadurl);
			intent.setClass(context, LocaleFileMainActivity.class);
			context.startActivity(intent);
		}
	}
	
	//=============WEIXIN------------->
	// IWXAPI 是第三方app和微信通信的openapi接口
    private static String buildTransaction(final String type) {
        // Unique per millisecond: "webpage" gives "webpage" followed by the current millisecond
        // count, and a null type gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    public static void toWX(Context context,int reqscene){
    	IWXAPI api;
    	// A fresh API object is created on every call using the build's app key; app registration
    	// is not done here.
    	api = WXAPIFactory.createWXAPI(context, CustomVersionUtil.str_wx_key());
        
        WXWebpageObject webpage = new WXWebpageObject();
        Resources res=context.getResources();
        // URL, title and description all come from string resources, so this shares a fixed
        // recommendation page.
        webpage.webpageUrl = res.getString(R.string.wx_tuijian_url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = res.getString(R.string.wx_tuijian_title);
        msg.description = res.getString(R.string.wx_tuijian_content);
        // The launcher icon is decoded and passed through CommonUtil.bmpToByteArray to fill
        // thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        msg.thumbData = CommonUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The caller's scene value goes straight into the request; the shared helpers below use 0
        // for a friend and 1 for the group timeline.
        req.scene = reqscene;
        
        // The boolean returned by sendReq is ignored, so a failed send is silent.
        api.sendReq(req);
    }
    
    /**
     * 分享网页
     * @param context
     * @param url
     * @param title
     * @param description
     * @param reqscene id[0-好友；1-群]
     */
    private static void shareWebToWX(Context context, String url,String title, String description,int reqscene){
    	IWXAPI api;
    	api = WXAPIFactory.createWXAPI(context, CustomVersionUtil.str_wx_key());
    	
    	WXWebpageObject webpage = new WXWebpageObject();
    	Resources res = context.getResources();
    	// Unlike toWX, the page URL, title and description come from the caller; only the
    	// thumbnail stays fixed.
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = title;
    	msg.description = description;
    	Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	msg.thumbData = CommonUtil.bmpToByteArray(thumb, true);
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("webpage");
    	req.message = msg;
    	req.scene = reqscene;
    	
    	api.sendReq(req);
    }

    public static void shareWebToWXfriend(Context context, String url, String title, String description) {
    	// Scene 0 sends the page to a single friend chat.
    	ActivityUtil.shareWebToWX(context, url, title, description, 0);
    }
    public static void shareWebToWXgroup(Context context, String url, String title, String description) {
    	// Scene 1 posts the page to the timeline.
    	ActivityUtil.shareWebToWX(context, url, title, description, 1);
    }

    /**
     * 分享文字给好友
     * @param context
     * @param text 文字的内容
     * @param description
     */
    public static void shareTextToWXfriend(Context context, String text , String description) {
    	ActivityUtil.shareTextToWX(context, text, description, 0);
    }
    
    /**
     * 分享文字到朋友圈
     * @param context
     * @param text 文字的内容
     * @param description
     */
    public static void shareTextToWXgroup(Context context, String text , String description) {
    	ActivityUtil.shareTextToWX(context, text, description, 1);
    }
    
    
    /**
     * 微信分享文字
     * @param context
     * @param text 文字的内容
     * @param description
     * @param reqscene id[0-好友；1-群]
     */
    private static void shareTextToWX(Context context, String text ,String description,int reqscene){
    	
    	// 文字为空时不分享
    	if(text==null||text.length()==0){
    		// Returns before creating the API object, so empty text never reaches WeChat.
    		return;
    	}
    	IWXAPI api;
    	api = WXAPIFactory.createWXAPI(context, CustomVersionUtil.str_wx_key());
    	
    	
    	WXTextObject textObj = new WXTextObject();
    	textObj.text = text;
    	
    	WXMediaMessage msg = new WXMediaMessage();
    	// The message has no thumbnail; its description is taken from text.
    	msg.mediaObject = textObj;
    	msg.description = text;
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	// The "text" prefix keeps text and webpage transaction ids apart.
    	req.transaction = buildTransaction("text");
    	req.message = msg;
    	req.scene = reqscene;
    	
    	api.sendReq(req);
    }
    
   
    
    /**
     * 打开邮件发送界面
     * @param act
     * @param email
     */
	public static void sendEmail(Activity act, String email) {
		Intent data = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto: URI limits the choice to email apps; the address is
		// appended as-is.
		data.setData(Uri.parse("mailto:"+email));
		String subject = "这是标题";
		String text = "这是内容";
		data.putExtra(Intent.EXTRA_SUBJECT, subject);
		data.putExtra(Intent.EXTRA_TEXT, text);
		// startActivity throws when no email app exists, and the catch turns that into a toast
		// instead of a crash.
		try {
			act.startActivity(data);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.display(act, "手机中没有可以发送邮件的app");
		}
	}
	
	/**
	 * 进入bug反馈界面
	 * @param context
	 */
	public static void toFeedbackActivity(Context context) {
		   // The feedback URL is read from preferences under "bug_feedback"; an empty value means
		   // nothing opens.
		   String feedbackUrl = SharePrefs.get(context, "bug_feedback", "");
		   if (!TextUtil.isEmpty(feedbackUrl)) {
			   // Token and sid are appended before the browser opens, so the page receives the
			   // session.
			   ActivityUtil.toWebViewActivity(context, ActivityUtil.urlAppendToken(feedbackUrl));
		   }
	}
	
	/**
	 * 进入带token的网页
	 * @param context
	 * @param url
	 */
	public static void toWebViewActivityAppendToken(Context context,String url) {
		   // Opens with the header shown via the two-argument overload, so an empty URL after
		   // appending is impossible but a null url throws inside urlAppendToken.
		   toWebViewActivity(context, urlAppendToken(url));
	}
	
	public static void toWebViewActivityAppendToken(Context context,String url, String title) {
		   toWebViewActivity(context, urlAppendToken(url), title,true);
	}
	
	/**
	 * 网址添加token
	 * @param url
	 * @return
	 */
	public static String urlAppendToken(String url) {
		String newUrl;
		// url must be non-null. If it already has a query, the parameters follow "&", e.g.
		// "h/p?a=1" becomes "h/p?a=1&token=T&sid=S"; otherwise "h/p" becomes "h/p?token=T&sid=S".
		if (url.indexOf("?") >=0) {
			newUrl = String.format("%s&token=%s&sid=%s",url,AotImCom.getInstance().getToken(),
					  CustomVersionUtil.str_client_sid());
		}else {
			// Token and sid are inserted into the string without URL encoding.
			newUrl = String.format("%s?token=%s&sid=%s",url,AotImCom.getInstance().getToken(),
					  CustomVersionUtil.str_client_sid());
		}
		return newUrl;
	}
	
	/**
	 * 进入serviceMsg
	 * @param context
	 * @param msgType
	 */
	public static void toPushMsgListActivity(Context context, String msgType) {
		toServiceMsgActivity(context, msgType);
	}
	
	public static void toOrganizationActivity(Context context, int departid) {
		// No null check on context; the department id goes under "depart", not "departid" as in
		// toDepartInfoActivity.
		Intent intent=new Intent(context,OrganizationActivity.class);
		intent.putExtra("depart", departid);
		context.startActivity(intent);
	}
}
