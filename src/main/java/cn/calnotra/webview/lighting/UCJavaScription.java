/*
 * Exposes Android app features to web page script: each @JavascriptInterface method starts
 * screens, intents or services on the page's behalf, using the held Activity as both context and
 * launcher. Requests that need an answer start activities for result with fixed request codes 2 to
 * 7. The hosting activity then passes the returned Intent to the static setResultForJS, which maps
 * codes 3 to 7 to a JavaScript callback run through loadUrl on the current LightningView. The
 * camera request and its code-7 result share the static mImageUri, so the capture has to be
 * started before its result is handled. Tab, back-press and loading-dialog calls go to a
 * replaceable BrowserController, and the tab and back-press calls are posted to the UI thread.
 */
package cn.calnotra.webview.lighting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmActivityUtil;
import cn.calnotra.activitys.AudioRecordActivity;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.activitys.LocationOverlayActivity;
import cn.calnotra.activitys.base.BaseBrowserActivity;
import cn.calnotra.activitys.event.WebViewEvent;
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.activitys.group.CreateDiscussionActivity;
import cn.calnotra.activitys.video.VideoRecordActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.LocationMsgBodyBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.Base64;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SdCardUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UcappUtil;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类的接口不要修改！如遇到要修改的，可以新定义接口来处理
 */
public class UCJavaScription  {
    
    /**
     * Full class name, used as the log tag by simbaRun and selectSimbaMember.
     */
    public static final String TAG = UCJavaScription.class.getName();
    /**
     * Context and launcher for every started screen; some methods return early when it is null,
     * while others call it directly.
     */
    private Activity           mActivity;
    /**
     * May be null; every use checks it first, so controller-backed calls do nothing until one is
     * set.
     */
    private BrowserController mController;	
    public UCJavaScription(Activity mActivity,BrowserController controller) {
        this.mActivity = mActivity;
        this.mController = controller;
    }
    
    /**
     * Replaces the controller; runnables already posted by onBackPressed or newTab read the field
     * when they run, so they see the newest value.
     */
    public void setBrowserController( BrowserController controller) {
    	this.mController = controller;
    }
    
    /**
     * Returns the fixed string "uc" in place of the default Object form.
     */
    public String toString() {

        return "uc";
    }

    
    /**一般用于打开其他应用的)
     * 使用UC的接口时判断APP是否安装,<br>
     * 未安装,则提示下载这个APP(如:某个视频APP),<br>
     * 已安装,则打开对应的Activity
     *
     * @param pack_name     包名
     */
    @JavascriptInterface
    public void openApp(String pack_name) {
        // Installed packages are launched directly; otherwise the download address comes from
        // SharePrefs under "hdcomm_download_android", and an empty value only shows a toast.
        boolean has = PackUtils.hasPackageName(pack_name);
        if (has) {
            /*打开对应的Activity*/
            PackUtils.jumpActivity(mActivity, pack_name);

        } else {
            String url = SharePrefs.get(mActivity, "hdcomm_download_android","");
            if (TextUtil.isEmpty(url)) {
                ToastUtils.display(mActivity, "哟，赶紧下载安装这个APP吧");
            } else {
            	// The empty string, "attachment" and false are passed through to
            	// Utils.downloadFile unchanged.
            	Utils.downloadFile(mActivity, url, "", "attachment", false);
            }
        }
    }
    
    /**使用UC的接口时判断APP是否安装,<br>
     * 已安装,则打开对应的Activity,<br>
     * 未安装,则通过一个WebViewActivity打开下载地址
     *
     * @param pack_name  包名
     * @param downloadUrl 下载地址
     */
    @JavascriptInterface
    public void openApp(String pack_name, String downloadUrl) {
    	// A null package name returns silently; trimming lets a value such as " a.b " match the
    	// installed package "a.b".
    	if(pack_name==null)
    		return;
    	pack_name=pack_name.trim();
    	
        boolean has = PackUtils.hasPackageName(pack_name);
        if (has) {
            /*打开对应的Activity*/
            PackUtils.jumpActivity(mActivity, pack_name);
        } else {
        	// Unlike the one-argument form, the download address comes from the caller and opens
        	// in the in-app web view.
        	if (TextUtil.isEmpty(downloadUrl)) {
				ToastUtils.display(mActivity, "哟，赶紧下载安装这个APP吧");
			} else {
				ActivityUtil.toWebViewActivity(mActivity, downloadUrl);
			}
        }
    }
    
    /**
     * 同上面的openAPP，已安装时打开指定的Activity并传入参数
     * @param pack_name
     * @param packageActivityName
     * @param vosUrl 
     * @param downloadUrl 
     */
    @JavascriptInterface
    public void openApp(String pack_name, String packageActivityName,String vosUrl, String downloadUrl) {
    	if(pack_name==null)
    		return;
    	pack_name=pack_name.trim();
        boolean has = PackUtils.hasPackageName(pack_name);
        if (has) {
            /*打开对应的Activity*/
            PackUtils.jumpPackage(mActivity, pack_name,packageActivityName, vosUrl);
        } else {
        	if (TextUtil.isEmpty(downloadUrl)) {
				ToastUtils.display(mActivity, "哟，赶紧下载安装这个APP吧");
			} else {
				ActivityUtil.toWebViewActivity(mActivity, downloadUrl);
			}
        }
    }
    
    /*********"进阶的接口，可以很好的扩展客户端功能*********/
    /**
     * 打开包名下的Activity
     * @param pack_name
     */
    @JavascriptInterface
    public void openApk(String pack_name) {
       
            // No fallback here: a missing package does nothing, and there is no null or trim
            // handling.
            boolean has = PackUtils.hasPackageName(pack_name);
             if(has){
            /*打开对应的MainActivity*/
                 PackUtils.jumpActivity(mActivity, pack_name);	
             } 
    }
    
//    ###############################测试F12调试###################################
    @JavascriptInterface
    public void simbaRun(String arg){
		try {
			// Only logs the decoded argument; an UnsupportedEncodingException is printed and
			// ignored, and nothing goes back to the page.
			SimbaLog.i(TAG,"decode:"+ UcappUtil.decodeString(arg));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    /*****
     * ######################新接口####################
     * */
    
    /***</br>
     * 号码通过SIMBA呼出
     * 
     * @param name 名称
     * @param number 号码
     */
    @JavascriptInterface
    public void callVoipNumber(String name,String number){
    	// An empty number or a missing activity stops the call; the name is passed on as given,
    	// even when empty.
    	if(TextUtil.isEmpty(number)||mActivity==null)
    		return;
    	OptToMainServiceTool._call(name, number);
    }
    
    /**</br>
     * 打开通知列表
     */
    @JavascriptInterface
    public void openNotices(){
    	if(mActivity ==null)
    		return;
    	// The analytics event is recorded before the notice list opens, and true is passed on to
    	// the list screen.
    	UmenUtil.onEvent_app_to_notice(mActivity);
		ActivityUtil.toNoticeListActivity(mActivity,true);
    }
    /**</br>
     * 添加联系人
     * @param contactNumber 联系方式
     */
    @JavascriptInterface
    public void addFriend(String contactNumber){
    	// The number goes to SearchFriendActivity under the "key" extra; there is no null check on
    	// the activity.
    	Intent it = new Intent(this.mActivity,SearchFriendActivity.class);
    	it.putExtra("key", contactNumber);
    	this.mActivity.startActivity(it);	
    }
    
    @JavascriptInterface
    public void openCallPhone(){
    	UmenUtil.onEvent_app_to_dial(mActivity);
    	Intent it = new Intent(this.mActivity, DialActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses a DialActivity that is already on top instead of
        // stacking a second one.
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.mActivity.startActivity(it);
    }
    @JavascriptInterface
    public void openMyFiles(){
    	UmenUtil.onEvent_app_to_file(mActivity);
    	ActivityUtil.toCompanyOfflineFileActivity(mActivity);
    }
    
    @JavascriptInterface
    public void openAllShareSpace(){
    	UmenUtil.onEvent_h5_to_sharespace(mActivity);
    	// Opens the share space with 0L and an empty string as its arguments.
    	ActivityUtil.toAllShareSpaceActivity(mActivity,0L,"");
    }
    
    @JavascriptInterface
    public void openTmHistory(){
    	UmenUtil.onEvent_app_to_tmrecord(mActivity);
    	TmActivityUtil.toTmHistoryActivity(mActivity);
    }
    
    @JavascriptInterface
    public void openCallPhone(String phoneNumber){
    	// Same dial screen as the no-argument form, but with the number in the "phonenumber" extra
    	// and no analytics event.
    	Intent it = new Intent(this.mActivity, DialActivity.class);
    	it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	it.putExtra("phonenumber", phoneNumber);
    	this.mActivity.startActivity(it);
    }
    
    @JavascriptInterface
    public void openChatByUser(String simbaId){
    	if(TextUtil.isEmpty(simbaId)||mActivity==null)
    		return;
    	// The simbaId string is converted by RegexUtils.getInt and looked up in the local user
    	// cache; a missing user or userid 0 shows a toast and stops.
    	UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoBySimbaid(RegexUtils.getInt(simbaId));
        if(userInfo==null||userInfo.userid==0){
        	ToastUtils.display(mActivity, "本地查询不到该用户");
        	return;
        }
        int userid = userInfo.userid;
        OpenChatActivityUtil.openChatActivityByUser(userid, mActivity);
    }
    
    @JavascriptInterface
    public void openChatByUser(String simbaId,String message){
    	if(TextUtil.isEmpty(simbaId)||mActivity==null)
    		return;
    	UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoBySimbaid(RegexUtils.getInt(simbaId));
        if(userInfo==null||userInfo.userid==0){
        	ToastUtils.display(mActivity, "本地查询不到该用户");
        	return;
        }
        int userid = userInfo.userid;
        
        //设置聊天窗口带入的消息
        ChatContactBean cb = new ChatContactBean();
        cb.type = 1;
        cb.sessionId = userid;
        SharePrefs.set(mActivity, cb.toString(), message);
        
        
        OpenChatActivityUtil.openChatActivityByUser(userid, mActivity);
    }
    
    /**</br>
     * 创建讨论组
     * @param simbaIds 需要加入讨论组的所有simbaId
     * @param discussName 讨论组名
     * @param message 讨论组的第一条消息
     */
    @JavascriptInterface
    public void createDiscussion(String[] simbaIds,String discussName,String message){
    	// Either opens an existing discussion with the same members or starts
    	// CreateDiscussionActivity with auto_create set.
    	if(mActivity ==null)
    		return;
    	Intent intent = new Intent(mActivity,CreateDiscussionActivity.class);
		// Maps each simbaId to a userid and skips the current user; for example ["100","200"] with
		// current simbaId 100 keeps one entry, so index ends at 1.
		if(simbaIds!=null&&simbaIds.length>0){
			int[] userIds = new int[simbaIds.length];
			int index = 0;
			for(String id:simbaIds){
				int lid = RegexUtils.getInt(id);
            	if(lid ==GlobalVarData.getInstance().getCurrentSimbaId())
            		continue;
            	userIds[index] = UserCacheManager.getInstance().getUserIdBySimbaId(RegexUtils.getInt(id));
            	index++;
			}
			// If every id was the current user's, nothing is opened.
			if(index==0)
				return;
			// Trims the array to the entries actually filled, so unused trailing zeros are not
			// passed on.
			userIds = Arrays.copyOf(userIds, index);
			
			// A positive gid means a discussion with exactly these members plus the current user
			// already exists.
			int gid = this.validateDiscussion(userIds);
			if(gid > 0){
				//这里还需要动一下主意，如果已存在相同成员的讨论组，则进入该组，而且处理message消息带入。
				//这样处理也许会产生一些问题，因为有可能这个讨论组与之前的讨论组名会有不同(用户必须要知道，用户处于模糊阶段，或者只知道讨论组名)
				if(!TextUtil.isEmpty(message)){
					ChatContactBean cb = new ChatContactBean();
					// Type 3 with the group id as sessionId is the key under which the message is
					// saved for a discussion chat.
					cb.type = 3;
					cb.sessionId = gid;
					SharePrefs.set(mActivity, cb.toString(), message);
				}
				
				GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
				// Only a cached group with a matching gid is opened; otherwise control falls
				// through to the create screen with the userids.
				if(group!=null&&group.gid==gid){
					OpenChatActivityUtil.openChatActivityByDiscussion(gid, group.groupName, mActivity);
					return;
				}				
			}
			intent.putExtra("userids", userIds);
		}
		if(!TextUtil.isEmpty(discussName))
			intent.putExtra("discussion_name", discussName);
		
		if(!TextUtil.isEmpty(message))
			intent.putExtra("chat_content", message);
		
		// Name and first message are added only when non-empty; auto_create is always set.
		intent.putExtra("auto_create", true);
		mActivity.startActivity(intent);
    }
    
    /**</br>
     * 判断需要满员的讨论组是否存在，如果满足人员的讨论组已存在，则返回讨论组id
     * 不存在则返回-1;
     * @param selectids
     * @return
     */
    private int validateDiscussion(int[] selectids){
    	// Copies the selected userids and appends the current user's userid last, e.g. [5,9] with
    	// own userid 3 gives [5,9,3].
    	int[] all_member = new int[selectids.length + 1];
		int index = 0;
		for(int id:selectids){
			all_member[index] = id;
			index++;
		}
		all_member[index] = GlobalVarData.getInstance().getUserid();
		
		int gid = GroupData.getInstance().hasGroupMember(all_member);
		// Any non-positive result from hasGroupMember is reported as -1.
		return gid>0 ? gid : -1;
    }
    
    @JavascriptInterface
    public void selectSimbaMember(String jsondata,int requestCode) { 
    	// The page's requestCode only travels as an extra; the activity itself is started with the
    	// fixed code 2.
    	SimbaLog.i(TAG, String.format("jsondata = %s,requestCode=%s",jsondata,requestCode));
    	
    	Intent intent = new Intent(mActivity,SelectUserActivity.class);
    	intent.putExtra("requestCode", requestCode);
    	
    	// Expects a JSON array of objects with a "simbaid" field, each mapped to a userid to
    	// preselect; a parse error is printed and the picker opens without preselection.
    	if(TextUtil.isEmpty(jsondata)==false){
    		try {
    			JSONArray jsonArray= new JSONArray(jsondata);
    			int len = jsonArray.length();
        		int[] userids = new int[len];
        		for(int i=0;i<len;i++){
        			JSONObject obj = JsonObjecthelper.getJSONObject(jsonArray, i);
        			int simbaid = JsonObjecthelper.getInt(obj, "simbaid");
        			userids[i] = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
	     		}
	    			
	    		intent.putExtra("userids",userids);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	 // setResultForJS has no case for code 2, so it sends no callback for this result.
    	 mActivity.startActivityForResult(intent,2);  
    } 
    
    @JavascriptInterface
    public void selectSimbaMember() { 
    	SimbaLog.i(TAG, "selectSimbaMember()");   	
    	Intent intent = new Intent(mActivity,SelectUserActivity.class);    	
    	 // Opens the member picker with no preselection and no requestCode extra, under the same
    	 // code 2.
    	 mActivity.startActivityForResult(intent,2);  
    }
    /**</br>
     * 跳转到用户信息界面
     * 
     * @param str_userid
     *            simbaid
     */
    @JavascriptInterface
    public void toUserInfo(String str_userid) {
    	// An empty value, a non-numeric value or a cached user whose simbaid differs all show the
    	// same toast; e.g. "123" looks up simbaId 123.
    	if (TextUtil.isEmpty(str_userid)) {
			ToastUtils.display(mActivity, "本地暂无该用户的资料");
			return;
		}
    	int userid;
    	try {
			userid = Integer.valueOf(str_userid);
		} catch (Exception e) {
			ToastUtils.display(mActivity, "本地暂无该用户的资料");
			return;
		} 
    
		UserInfoBean userInfoBySimbaid = UserCacheManager.getInstance().getUserInfoBySimbaid(userid);
		if(userInfoBySimbaid==null||userInfoBySimbaid.simbaid!=userid){
			ToastUtils.display(mActivity, "本地暂无该用户的资料");
			return;
		}
    	
    	// The profile is opened by the userid of the cached user, not by the simbaId that was
    	// passed in.
    	ActivityUtil.toUserInfoActivity(mActivity,userInfoBySimbaid.userid);
    }
    
    
    /**</br>
     * 打开“文件下载”Activity,提供文件url下载
     * @param fileUrl
     * @param fileName
     * @param fileSize
     */
    @JavascriptInterface
    public void fileDownLoad(String fileUrl,String fileName,long fileSize) {
    	// Delegates to the download screen, with 0 as the last argument.
    	ActivityUtil.toDownLoadFileActivity(mActivity, fileUrl, fileName, fileSize,0);
    }
    
    /***
     * </br>获取客户端版本
     */
    @JavascriptInterface
    public void getAndroidClinetVersion(){
    	// The version name is read from the application context before the checks; the answer
    	// reaches the page only through the androidClientVersion callback.
    	String pack = PackUtils.getVersionName(SimbaApplication.mContext);
    	if (mActivity == null) 
    		return;
    	if (!(mActivity instanceof BaseBrowserActivity))
    		return;
    	LightningView currentView = ((BaseBrowserActivity) mActivity).getCurrentView();
        if(currentView==null)
        	return;
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("version", pack);
			// For version name v this runs javascript:androidClientVersion('{"version":"v"}') on
			// the current view.
			currentView.loadUrl("javascript:androidClientVersion('" +jsonObject.toString()+ "')");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**</br>
     * 软件内打开url
     * @param url
     */
    @JavascriptInterface
    public void loadUrl(String url){
    	// Delegates to ActivityUtil.toWebViewActivityAppendToken with the URL as given.
    	ActivityUtil.toWebViewActivityAppendToken(mActivity, url);
    }
    
    @JavascriptInterface
    public void loadUrl(String url,String title){
    	// Same as the one-argument form, with a title for the opened page.
    	ActivityUtil.toWebViewActivityAppendToken(mActivity, url,title);
    }
    
    /**</br>
     * 关闭当前的Activity(调用mActivity.finish())
     */
    @JavascriptInterface
    public void closeActivity() {
    	// Calls finish without a null check on the activity.
    	mActivity.finish();
    }

    /**</br>
     * 打开多人会议
     */
    @JavascriptInterface
    public void openTeleconference(){
    	// Records the analytics event, then opens the conference main screen with no participants.
    	UmenUtil.onEvent_h5_to_tm(mActivity);
    	ActivityUtil.toConferenceMainActivity(mActivity);
    }
    /***</br>
     * 打开多人会议，并加载
     * @param jsonArrayData
     */
    @JavascriptInterface
    public void openTeleconference(String jsonArrayData){
    	// Empty input opens the plain conference screen; otherwise expects
    	// [{"name":"A","number":"42"}], which gives simbas [42] and names ["A"].
    	if(TextUtil.isEmpty(jsonArrayData)){
    		this.openTeleconference();
    	}else{
    		try {
				JSONArray array=new JSONArray(jsonArrayData);
				int len = array.length();
				int[] simbas = new int[len];
				String[] names = new String[len];
				for(int i=0;i<len;i++){
					JSONObject object = array.getJSONObject(i);
					String name = object.getString("name");
					String number = object.getString("number");
					// Each "number" is parsed as an int simba id.
					simbas[i] = Integer.valueOf(number);
					names[i] =name; 
				}
				
				ActivityUtil.toConferenceMainActivity(mActivity,simbas,names);
			} catch (JSONException e) {
				// Only a JSONException, such as a missing key or malformed array, falls back to
				// the plain conference screen.
				this.openTeleconference();
			}
    	}
    }
    /***</br>
     * 打开地理位置选择
     */
    @JavascriptInterface
    public void selectLocation(){
        Intent it=new Intent(mActivity,LocationOverlayActivity.class);
        // Code 3 is answered by setResultForJS_selectLocation.
        mActivity.startActivityForResult(it, 3);
    }
    /***</br>
     * 打开相册选择图片
     */
    @JavascriptInterface
    public void selectPicture(){
    	// Without an SD card the picker is not opened; otherwise the image chooser starts under
    	// code 4.
    	if(!SdCardUtils.isSdCardExist())
    	{
    		ToastUtils.display(mActivity, R.string.no_SD_card_sendimage_cannot_use);
    		return;
    	}
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, 4);
    }
    /**</br>
     * 打开语音消息录制Activity
     */
    @JavascriptInterface
    public void selectAudio(){
    	// Code 5 is answered by setResultForJS_selectAudio.
    	ActivityUtil.toAudioRecordActivity(mActivity, 5); 
    } 
    
    @JavascriptInterface
    public void selectVideo(){
    	// @JavascriptInterface methods are not called on the UI thread, so the dialog work is
    	// posted through a Handler on the main looper.
    	Looper l = mActivity.getMainLooper();  
    	Handler h = new Handler(l) {  
    		@Override  
    		public void handleMessage(Message msg) {
    			 // While the prompt flag is set, a dialog is shown first: button 1 clears the flag
    			 // for good and starts recording, button 2 only starts recording; both use code 6.
    			 boolean b1 = VersionReadSharePrefsUtil.isShowVideoPrompt();
    			 if(b1){
    			      final SimpleDailogBuilder dialog = new SimpleDailogBuilder(mActivity);
                      dialog.withTitle("温馨提示");
                      StringBuilder sBuilder = new StringBuilder();
                      sBuilder.append("视频留言功能需要对方具备以下版本：\n");
                      sBuilder.append("- Android版3.7.6以上版本\n");
                      sBuilder.append("- IOS版3.7.6以上版本\n");
                      sBuilder.append("- PC客户端版7.15.06.30以上版本\n");
                      dialog.withMessageText(sBuilder.toString());
                      dialog.withButton1Text("不再提示");
                      dialog.withButton2Text("确定");
                      dialog.withButton1TextColor(Color.RED);
                      dialog.setButton1Click(new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                              dialog.dismiss();
                              VersionReadSharePrefsUtil.setViewPrompt(false);
                              Intent it=new Intent(mActivity,VideoRecordActivity.class);
                              mActivity.startActivityForResult(it, 6);
                          }
                      });
                      dialog.setButton2Click(new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                              dialog.dismiss();
                               Intent it=new Intent(mActivity,VideoRecordActivity.class);
                              mActivity.startActivityForResult(it, 6);
                          }
                      });
                      dialog.show();
    			 }else{
    				 // With the prompt turned off, recording starts at once under code 6.
    				 Intent it=new Intent(mActivity, VideoRecordActivity.class);
                     mActivity.startActivityForResult(it, 6);
    			 }
    		 }
    	};
    	h.sendEmptyMessage(1);
    }
    
    @JavascriptInterface
    public void selectFile(){
    }
    

    /**
     * Static so the static result handler can read it; it holds the output target of the latest
     * capture, and a later call overwrites it.
     */
    private static Uri mImageUri;
    /**</br>
     * 打开相机
     */
    @JavascriptInterface
    public void selectCameraToRun(){
    	if(!SdCardUtils.isSdCardExist())
    	{
    		ToastUtils.display(mActivity, R.string.no_SD_card_camera_temporarily_cannot_use);
    		return;
    	}
    	
    	// The name is "upload" plus the current time, Base64-encoded, with ".jpg" added, inside
    	// FileHelper.getImagePath().
    	String fileName = "upload" + System.currentTimeMillis();
		try {
			fileName = Base64.encode(fileName);
			File mImageFile = new File(FileHelper.getImagePath(), fileName + ".jpg");
			
			mImageUri = Uri.fromFile(mImageFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to this file, which is why the code-7 result is
			// read from mImageUri, not from the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			mActivity.startActivityForResult(intent, 7);
			
		} catch (Exception e) {
			// Any failure while building the file or intent is printed, and the camera is not
			// started.
			e.printStackTrace();
		}
    }
    
    
     
    /**</br>
     * 文件上传，上传文件到指定的域名下。
     * @param url 上传地址
     */
    @JavascriptInterface
    public void uploadFile(String url){
    	// Hosts of type BaseBrowserActivity are told to handle a JSON array result before the file
    	// explorer opens with the upload address.
    	if(mActivity!=null&&(mActivity instanceof BaseBrowserActivity)){	
    		((BaseBrowserActivity)mActivity).setIsNeedHandleJsonArray(true);
    	}	
    	ActivityUtil.toFileExplorerForUploadFileForH5(mActivity,url);
    }
    
    /**</br>进行视频
     * 语音通话
     * @param simba
     */
    @JavascriptInterface
    public void callVideo(String simba) {
    	if (TextUtil.isEmpty(simba) || mActivity == null) {
			return;
		}
    
		// The simba value is passed as both of the first two arguments.
		OptToMainServiceTool._callVideo(simba, simba, mActivity);
    }
    
    /**</br>
	 * 打开下载控制器
	 * @param url  			下载url
	 * @param fileName      文件名
	 * @param contentLength 大小
	 */
    @JavascriptInterface
	public void download(String url, String fileName, long contentLength) {
      ActivityUtil.toDownLoadFileActivity(mActivity, url, fileName, contentLength,0);
	}
    
    @JavascriptInterface
    public String getAppVersionName(){
    	// Returns the version name directly to the calling script, unlike getAndroidClinetVersion,
    	// which answers through a callback.
    	String pack = PackUtils.getVersionName(mActivity);
    	return pack;
    }
    
    /**</br>
     * 直接发送短信
     * @param content 发送内容
     * @param phoneNumber 手机号
     */
    @JavascriptInterface
    public void sendSMS(String content,String phoneNumber){
    	// Delegates to SimbaVoipUtils.sendSMS with the page's content and number.
    	SimbaVoipUtils.sendSMS(mActivity, content, phoneNumber);
    }
    
    //------------------------- 微信wrap
    

    @JavascriptInterface
    public void shareWebToWX(int type,String url,String title,String description){
    	// Type 0 shares to a friend, type 1 to a group; any other value is ignored.
    	if(type==0)
    		ActivityUtil.shareWebToWXfriend(mActivity, url, title, description);
    	else if (type==1)
    		ActivityUtil.shareWebToWXgroup(mActivity, url, title, description);
    }
    @JavascriptInterface
    public void shareTextToWX(int type,String text,String description){
    	// Uses the same type mapping as shareWebToWX.
    	if(type==0)
    		ActivityUtil.shareTextToWXfriend(mActivity, text, description);
    	else if (type==1)
    		ActivityUtil.shareTextToWXgroup(mActivity, text, description);
    }
    
    @JavascriptInterface
    public void startLocationTrack(int updateTime_sec){	
    	// Only a BaseBrowserActivity host can track location; the interval in seconds is passed on
    	// unchanged.
    	if(mActivity==null)
    		return;
    	if (!(mActivity instanceof BaseBrowserActivity))
    		return;
    	
        BaseBrowserActivity activity = (BaseBrowserActivity) mActivity;
        activity.startLocationTrack(updateTime_sec);	
    }
    
    @JavascriptInterface
    public void stopLocationTrack(){	
    	// Uses the same host checks as startLocationTrack and ends tracking on a
    	// BaseBrowserActivity.
    	if(mActivity==null)
    		return;
    	if (!(mActivity instanceof BaseBrowserActivity))
    		return;
    	
        BaseBrowserActivity activity = (BaseBrowserActivity) mActivity;
        activity.endLocationTrack();	
    }
    
    /**
     * 把Activity返回的结果回传给网页中的JavaScript。
     * @param mActivity       当前Activity
     * @param currentMainView 当前网页
     * @param data		      intent包含的参数
     * @param requestCode     requestCode
     */
    public static boolean setResultForJS(Activity mActivity,LightningView currentMainView,Intent data,int requestCode) 
    {
	   	// Returns false only when there is no view; any other case returns true, even for unknown
	   	// codes or when the branch's own result is false.
	   	boolean result = false;
		if(currentMainView==null){
			return result;
		}
		
		result=true;
		switch(requestCode){
		case 3:
			setResultForJS_selectLocation(currentMainView,data);
			break;
		case 4:
			 setResultForJS_selectPicture(mActivity,currentMainView,data);
			break;
		case 5:
			setResultForJS_selectAudio(currentMainView,data);
			break;
		case 6:
			setResultForJS_selectVideo(mActivity,currentMainView,data);
			break;
		case 7:
			// Code 7 uses the static mImageUri set by selectCameraToRun, since the camera wrote
			// the image there.
			setResultForJS_selectCamera_p(mActivity,currentMainView,mImageUri);
			break;
		default:
		}
		return result;
    }
    
    
    /**
     * Sends {"Latitude","Longitude","address"} to updateLocationResult; any exception, including
     * one from a null body, is swallowed and no callback runs.
     */
    public static void setResultForJS_updataLocation(LightningView currentMainView,LocationMsgBodyBean body){
    	if(currentMainView==null)
    		return;
    	try {
	    		JSONObject jsonObject = new JSONObject();
    			{
    				jsonObject.put("Latitude",body.mLatitude);
        			jsonObject.put("Longitude",body.mLongitude);
        			jsonObject.put("address",body.address);
    			}
    			currentMainView.loadUrl("javascript:updateLocationResult('" +jsonObject.toString()+ "')");
    	} catch (Exception e) {}
    }
    
    public static boolean setResultForJS_uploadFile(LightningView currentMainView,String jsonArrayStr){
    	if(currentMainView==null){
			// Always reports true, whether or not a view exists or loadUrl throws.
			return true;
		}
    	
    	try {
			// The string is placed unchanged between single quotes in the uploadFileResult call.
			currentMainView.loadUrl("javascript:uploadFileResult('" +jsonArrayStr+ "')");
		} catch (Exception e) {
			
		}
        return true;
    }
    

    private static boolean setResultForJS_selectLocation(LightningView currentMainView,Intent data) 
    {
        int mLatitude;
        int mLongitude;
        String mAddressName = null;
        
        JSONObject jsonObject=new JSONObject();

        if (data != null) 
        {
            // Coordinates are read as int extras with 0 as the default; with a null Intent the
            // page receives an empty object "{}".
            mLatitude = data.getIntExtra("latitude", 0);
            mLongitude = data.getIntExtra("longitude", 0);
            mAddressName = data.getStringExtra("addressname");
        
	        try
	        {
	        	jsonObject.put("latitude", mLatitude);
	        	jsonObject.put("longitude", mLongitude);
	        	jsonObject.put("name", mAddressName);
	        }
	        catch(JSONException e)
	        {
	        	e.printStackTrace();
	        }
        }
        
        // The JSON is built before the view check, so a missing view only skips the callback.
        if(currentMainView==null){
			return true;
		}
        
        currentMainView.loadUrl("javascript:selectLocationResult('" +jsonObject.toString()+ "')");
        
        return true;
    }
   
    private static boolean setResultForJS_selectAudio(LightningView currentMainView,Intent data)
    {
    	String filePath = "";
    	// A null Intent sends an empty path to selectAudioResult.
    	if(data == null)
    	{
    	}
    	else
    	{
    		filePath = data.getStringExtra(AudioRecordActivity.NAME_FILE_PATH);
    	}
    	if(currentMainView==null){
			return true;
		}
    	currentMainView.loadUrl("javascript:selectAudioResult('" +filePath+ "')");

        return true;
    }

    /*****
     * 使用系统的功能来选择图片
     * 
     * @param data
     */
    private static boolean setResultForJS_selectPicture(Activity mActivity,LightningView currentMainView, Intent data) {

        // A null Intent returns false with no callback; unmounted external storage shows a toast
        // and also returns false.
        if (data != null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(mActivity, R.string.SD_card_is_not_available, Toast.LENGTH_SHORT).show();
                return false;
            }
            // This local variable hides the static mImageUri; the picked URI comes from the
            // returned Intent.
            Uri mImageUri  = data.getData();
            String imagePathFrom = getImageFilePath(mActivity,mImageUri);
            if(currentMainView==null){
    			return true;
    		}
            currentMainView.loadUrl("javascript:selectPictureResult('" +imagePathFrom+ "')");
          
            return true;
        }
        
        return false;
    }
    

    private static boolean setResultForJS_selectVideo(Activity mActivity,LightningView currentMainView, Intent data){
        if (data != null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(mActivity, R.string.SD_card_is_not_available, Toast.LENGTH_SHORT).show();
                return false;
            }
           
            // Only video_filepath is passed to selectVideoResult.
            String video_filepath = data.getStringExtra("video_filepath");
            long video_length = data.getLongExtra("video_length", 0);
            long video_time = data.getLongExtra("video_time", 0);
            String video_image = data.getStringExtra("video_image");
            
            if(currentMainView==null){
    			return true;
    		}
            currentMainView.loadUrl("javascript:selectVideoResult('" +video_filepath+ "')");
          
            return true;
        }
        
        return false;
    }

    @SuppressWarnings("deprecation")
    private static String getImageFilePath(Activity mActivity,Uri mImageUri) {
		try {
			if (mImageUri == null)
				return "";

			if (mImageUri.getScheme().equals("content")) {
				return Bitmaphelper.getImageRealPathFromURI(mActivity, mImageUri);
			} else {
				return mImageUri.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";
	}
     
    
    private static boolean setResultForJS_selectCamera_p(Activity mActivity,LightningView currentMainView, Uri mImageUri) {
        String imagePathFrom = getImageFilePath(mActivity,mImageUri);
        if(currentMainView==null){
            return true;
        }
        // The camera result reuses the page's selectPictureResult callback.
        currentMainView.loadUrl("javascript:selectPictureResult('" +imagePathFrom+ "')");
        return true;
    }
    
    @JavascriptInterface
    public void setCurrentWebViewTag(String key) {
    	// Does nothing without a controller.
    	if (mController != null) {
			mController.setCurrentWebViewTag(key);
		}
	}
    
    /**</br>
     * 调用webview中的js脚本函数<br>
     * @param key  需要调用的webview对应的key<br>
     * @param js   js函数前缀<br>
     * 例如: callWebViewJs(webviewKey,js);//其中js="javascript::xxx";<br>
     */
    @JavascriptInterface
    public void callWebViewJs(String key,String js) {
    	// Posts a WebViewEvent with the key and script to the default EventBus and returns at
    	// once; this object does not run the script itself.
    	EventBus.getDefault().post(new WebViewEvent(key,js));
    }

    @JavascriptInterface
    public void showLoadingDialog() {
        if (mController != null) {
            // Does nothing without a controller.
            mController.showLoadingDialog();
        }
    }
    
    @JavascriptInterface
    public void dismissLoadingDialog() {
        if (mController != null) {
            // Does nothing without a controller.
            mController.dismissLoadingDialog();
        }
    }
    
    @JavascriptInterface
    public void onBackPressed(){
    	if(mActivity!=null){
    		// Controller calls are posted to the UI thread; the controller is read when the
    		// runnable runs, not when the page calls.
    		mActivity.runOnUiThread(new Runnable() {	
    	        @Override
    	        public void run() {
    	        	if (mController != null) {
    	                mController.onSystemBackPressed();
    	            }
    	        }
    	    });
    	}
    }
    
    @JavascriptInterface
    public void newTab(final String url){
    	if(mActivity!=null){
    		// Posted to the UI thread like onBackPressed; a missing activity drops the request.
    		mActivity.runOnUiThread(new Runnable() {	
    	        @Override
    	        public void run() {
    	        	if (mController != null) {
    	                mController.newTab(url);
    	            }
    	        }
    	    });
    	}
    }
    
    @JavascriptInterface
    public void newTab(final String webviewKey,final String url){
    	if(mActivity!=null){
    		// Same as newTab(url), but also passes the key that names the new web view.
    		mActivity.runOnUiThread(new Runnable() {	
    	        @Override
    	        public void run() {
    	        	if (mController != null) {
    	                mController.newTab(webviewKey,url);
    	            }
    	        }
    	    });
    	}
    }

}
