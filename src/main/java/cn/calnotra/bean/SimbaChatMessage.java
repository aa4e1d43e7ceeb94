/*
 * Represents one chat message and derives its display data on demand. Callers fill the raw fields
 * (content, message type, contact type, time). The getters then compute values lazily and cache
 * them in the object: the Date, a relative time string refreshed each minute, the audio duration,
 * the preview SpannableString, the ChatContactBean, and bodies loaded through DaoFactory by
 * message id. analyMsg, isSmileyMsg and transitionSmiley form a chain that splits content into
 * text and smiley-image items. Location and offline-file bodies live in separate DAOs keyed by id,
 * so id must be set, for example by generatorid, before they are saved or loaded.
 */
package cn.calnotra.bean;

import android.text.SpannableString;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.MediaPlayerUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.UIUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天界面的消息类
 * 
 */
public class SimbaChatMessage extends MessageBean implements Serializable {
	
	/**
	 * Values 0 to 3 are for mMsgPushType, which isSyncMsg and isOfflineMsg compare against.
	 */
	public static final int NORMAL_TYPE           = 0;

	public static final int SYNC_MSG_TYPE         = 1;
	public static final int OFFLINE_MSG_TYPE      = 2;
	public static final int OFFLINE_FILE_NOEXIST  = 3;
	
	//消息发送的结果
	public static final int SENDMSGSUCCEE = 0;
	public static final int SENDMSGFAIL = 1;
	public static final int SENDMSGING = 2;
	
	//下载失败
	public static final int DOWNLOADFILEFAIL = 13;
	
	public static final int INPUTTYPE = 0;

	// 消息图片文字类型
	public static final int TEXTTYPE = 1;
	public static final int IMAGETYPE = 2;
	public static final int AUDIOTYPE = 3;
	//地理位置
	public static final int LOCALTYPE = 4;
	
	//提醒消息类型
	public static final int PROMPTTYPE = 6;
	
	//离线文件类型
	public static final int OFFLINEFILETYPE = 7;

	/** 群验证消息 */
	public static final int GUID_SYSMSG_TYPE = 8;//群验证消息
	
	public static final int AUDIO_TALK_TYPE = 5;
	//视频消息类型
	public static final int VIDEO_TYPE = 9;
	//视频通话类型
	public static final int VIDEO_TALK_TYPE = 10;
	
	//消息提示类型
	public static final int MSG_PROMPT_TYPE = 11;
	
	//上传图片失败
	public static final int UPLOADIMAGEFAIL = 11;
	
	//上传文件失败
	public static final int UPLOADFILEFAIL = 12;
	
	// 来源用户id
	public int mFromId;


	// 聊天类型
	public int mContactType;

	// 消息接收方id
	public int mToUserId;

	// 群，或者讨论组的 sessionid
	public int mSessionid;

	// 会话组中的userid
	public int mCcUserid;


	// 发送人姓名
	public String mSenderName = "";


	// 消息类型
	public int mMsgType;

	// 显示平台
	public int mShow;

	// 消息推送类型（同步消息..离线..）
	public int mMsgPushType;

	// 消息发送的结果
	public int mMsgSendStatus;

	// 内容
	public String mContent = "";

	public long mPretime;

	// 发送时间
	public long mTime;
	
	// 纬度
	public int mLatitude;

	// 经度
	public int mLongitude;
	
	public int mSimbaid;
	
	public String mGuid;
	
	/**
	 * -1 means the duration is not known yet; getDuration then looks it up in SharePrefs or reads
	 * the audio file.
	 */
	private long mDuration = -1;

	
	
	public SimbaChatMessage()
	{
	}
	
	
	//用于保存自定义表情显示
	private SpannableString span ;
	
	//用于聊天列表显示
	public ChatContactBean mContact = null;
	
	
	public Date mDate;
	/**
	 * Built from mTime on the first call and reused afterwards, so mTime must be set before the
	 * first call; a later change to mTime is not reflected.
	 */
	public Date getDate()
	{
		if(mDate != null)
		{
			return mDate;
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mTime);
			
			mDate = cal.getTime();
			
			return mDate;
		}
		
	}

	
	public void generatorid()
	{
		// The location and offline-file DAOs key their rows by this id, and equals compares it.
		id = UUID.randomUUID().toString();
	}
	
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof SimbaChatMessage){
			SimbaChatMessage msg = (SimbaChatMessage)o;
			// Equality rests only on a non-null id, so two messages whose ids are both null are
			// never equal, not even an object to itself.
			if(msg.id != null && msg.id.equals(this.id)){
				return true;
			}
		}
		return false;
	}
	
	public String lastTimeStr = null;
	private long getTime = 0;
	/**
	 * Caches the formatted string together with the moment it was produced and re-formats only
	 * when more than 60,000 ms have passed, so relative labels stay current in long-lived lists.
	 */
	public String getLastTime(){
		if(lastTimeStr == null){
			lastTimeStr = TimeUtils.parseDate(getDate(), 1);
			getTime = System.currentTimeMillis();
		}else{
			//持有的时间大于1分钟,刷新时间
			if((System.currentTimeMillis() - getTime) > 60 * 1000){
				lastTimeStr = TimeUtils.parseDate(getDate(), 1);
				getTime = System.currentTimeMillis();
			}
		}
		return lastTimeStr;
	}
	
	public boolean isMyTalk(){
		
		return mFromId == GlobalVarData.getInstance().getCurrentUserId();
		
	}
	
	public int getDuration(){
		
		int recLen = 0;
		if(mDuration != -1){
			recLen = (int)((mDuration + 501)/1000.0);
		}else{
			
			// mContent serves as the SharePrefs key, so each audio file is measured at most once
			// while its stored value is not -1.
			mDuration = SharePrefs.getDuration(SimbaApplication.mContext, mContent);
			if(mDuration == -1){
				try {
					mDuration = MediaPlayerUtils.getAudioDuration(mContent);
					SharePrefs.setDuration(SimbaApplication.mContext, mContent, mDuration);
					
				} catch (IOException e) {
					e.printStackTrace();
					// An I/O failure stores 0, which stops further retries. Any other exception
					// leaves -1 in place, which is stored, yields (−1+501)/1000 = 0 seconds, and
					// makes the next call try again.
					mDuration = 0;
				}catch(Exception e){
					
				}
				finally{
					SharePrefs.setDuration(SimbaApplication.mContext, mContent, mDuration);
				}
				recLen = (int)((mDuration + 501)/1000.0);
				
			}else{
				recLen = (int)((mDuration + 501)/1000.0);
			}
		}
		return recLen;
		
	}
	
	//设置 lastmessage 内容
	public SpannableString getLastMsgContent(){
		
		// The preview is built once and cached; a later change to mMsgType or mContent will not
		// rebuild it.
		if(span != null){
			return span;
		}
		String text = "";
		switch(mMsgType){
			case TEXTTYPE:
			case PROMPTTYPE:
				// Contact types 1 and 7 show the bare content; every other contact type prefixes
				// the sender's nickname when the cache has one.
				if(mContactType == 7){
					text = mContent;
				}else  if(mContactType == 1){
					text = mContent;
				}else{
					String nickName = UserCacheManager.getInstance().getNickName(mFromId);
					if(!TextUtil.isEmpty(nickName)){
						text = UserCacheManager.getInstance().getNickName(mFromId) + ":" + mContent;
					}else{
						text= mContent;
					}
				}
				// Smiley codes in the text are rendered as images sized 14 dp square.
				span = Smileyhelper.getInstance().getSpannable(
						text, UIUtils.dp2px(SimbaApplication.mContext, 14), UIUtils.dp2px(SimbaApplication.mContext, 14));
				
				break;
			case LOCALTYPE:
				span = new SpannableString("[地理位置]");
				break;
			case IMAGETYPE:
				text = "[图片]";
				// Image previews get the same nickname prefix as text, except for contact types 1
				// and 7, and without the empty-name check.
				if(mContactType != 1 && mContactType != 7){
					text = UserCacheManager.getInstance().getNickName(
							mFromId)
							+ ":" + text;
				}
				span = new SpannableString(text);
			break;
			
			case AUDIOTYPE:
				span = new SpannableString("[语音消息]");
			break;
			case OFFLINEFILETYPE:
				
				if(!TextUtil.isEmpty(mContent)){
					span = new SpannableString(mContent);
				}else{
					span = new SpannableString("[离线文件]");
				}
				
			break;
			case VIDEO_TYPE:
				span = new SpannableString("[视频]");
				
			break;
			case AUDIO_TALK_TYPE:
				text = "[语音通话]"+mContent;
				span = new SpannableString(text);
				break;
			case VIDEO_TALK_TYPE:
				text = "[视频通话]";
				span = new SpannableString(text);
				break;
			case GUID_SYSMSG_TYPE ://群验证
			case MSG_PROMPT_TYPE ://消息提示
				span = new SpannableString(mContent);
				break;
			default:
				
				span = new SpannableString(mContent);
				break;
		}
		return span;
	}
	
	
	
	private VideoMsgBody body;
	
	/**
	 * 获取视频消息体
	 */
	public VideoMsgBody getVideoBody() {
		if (body == null) {

			// Loaded lazily by message id and then cached, so later calls do not hit the database.
			body = DaoFactory.getInstance().getVideoMsgBodyDao().search(id);
		}

		return body;
	}
	
	/** 解析短消息中的表情与文字，分割成列表 */
	public List<MsgItem> analyMsg(){
		
		// Stays null when content is null, when every piece is empty, or when parsing throws, so
		// callers must handle a null list.
		List<MsgItem> list = null;
		
		if (mContent != null) {
			
			try {
				
				// Smiley codes are converted first so that pieces separated by '&' can be told
				// apart. Carriage returns become newlines.
				String ret = Smileyhelper.getInstance().convertSmileyText(this.mContent);
				ret = ret.replace('\r', '\n');
				
				String[] msgArray = ret.split("&");
				
				if (msgArray != null) {
					String imgStr = null;
					
					// Walks backwards and inserts at index 0, which keeps the original order. For
					// example, the converted text "hi&<img>5<img>" yields [text "hi", image path
					// for 5].
					for(int i=msgArray.length-1;i>=0;i--){
						
						imgStr = msgArray[i];
						
						if(!TextUtil.isEmpty(imgStr)){
							
							if (list == null) {
								list = new ArrayList<MsgItem>();
							}
							
							if (isSmileyMsg(imgStr)) {
								list.add(0, new MsgItem(transitionSmiley(imgStr), SimbaChatMessage.IMAGETYPE));
							}else{
								list.add(0, new MsgItem(imgStr, SimbaChatMessage.TEXTTYPE));
							}
						}
					}
					
				}
			}catch (Exception e){
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	public class MsgItem{
		
		public String itemData;
		public int itemType;
		
		
		public MsgItem(){	
		}
		
		public MsgItem(String itemData, int itemType){
			this.itemData = itemData;
			this.itemType = itemType;
		}
		
		
	}

	/** 是否是表情符号 */
	public boolean isSmileyMsg(String str) {
		
		// Matches only when the whole piece is a number wrapped in <img> on both sides, such as
		// "<img>12<img>".
		String patternString = "^\\<img>\\d+\\<img>$";  
		
		Pattern p = Pattern.compile(patternString);  
		
		Matcher m = p.matcher(str);  
		
		return m.find();
	}
	
	/** 转换表情数字编码，匹配对应的表情路径 */
	public String transitionSmiley(String imgStr) {

		// Strips the five-character "<img>" marker from both ends; this assumes isSmileyMsg has
		// already matched the string.
		String ret = imgStr.substring("<img>".length(), imgStr.length() - "<img>".length());
		
		int value = RegexUtils.getInt(ret);
		
		// The numeric ranges pick a folder and an offset. For example, 50 maps to 50.gif; 405 maps
		// to 104.png, since 400–500 subtracts 301; 250 maps to 249.png; 350 maps to 349.png.
		// Values of 100–200, 300 and above 500 fall through to value % 10000 as a gif, so 10123
		// gives 123.gif.
		if (value < 100) {
			return String.format("~/经典/%s.gif", value);
		}else if(value <= 500 && value >= 400){//400~500 减去301 后缀变成.png
			return String.format("~/猫咪/%s.png", value - 301);
		}else if(value < 300 && value > 200){//即 大于200,小于300 减去1 后缀变成.png
			return String.format("~/狮子/%s.png", value - 1);
		}else if(value < 400 && value > 300){//大于300,小于400 减去1
			return String.format("~/萝卜头/%s.png", value - 1);
		}else {
			return String.format("~/系列一/%s.gif", value%10000);
		}
	
	}


	public String getContactName(){
		// Builds the contact lazily. When the contact type is not a known one, getContact returns
		// null and the session id is shown as text.
		if(mContact == null){
			getContact();
		}
		
		if (mContact != null) {
			return mContact.getContactName(this.mSessionid, mContactType, this.mCcUserid);
		} else {
			return "" + this.mSessionid;
		}
	
	}
	
	/**
	 * 获取会话节点
	 */
	@Override
	public ChatContactBean getContact(){
		if(mContact != null)
		{
			return mContact;
		}else{
			
			// Types 1, 2 and 3 need only the session id, type 4 also needs the cc user id, and
			// type 7 carries neither. Any other type leaves mContact null.
			switch(mContactType){
				case 1:
					mContact = new ChatContactBean();
					mContact.sessionId = this.mSessionid;
					break;
				case 2:
				case 3:
					mContact = new ChatContactBean();
					mContact.sessionId = this.mSessionid;
					break;
				case 4:
					mContact = new ChatContactBean();
					mContact.sessionId = this.mSessionid;
					mContact.ccuserid = this.mCcUserid;
					break;
				case 7:
					mContact = new ChatContactBean();
					break;
				default:
					break;
			}
			
			if(mContact != null){
				mContact.type = mContactType;
				// The contact takes the message time, so each new contact node carries the time of
				// the message it was built from.
				mContact.time = mTime;
			}
			
			return mContact;
		}
	}
	
	public boolean isSyncMsg(){
		
		return mMsgPushType == SYNC_MSG_TYPE;
	}
	
	public boolean isOfflineMsg(){
		return mMsgPushType == OFFLINE_MSG_TYPE;
	}
	
	public long order;
	public String id;
	
	public void saveLocation(){
		// Saves the coordinates under the current id; call generatorid or set id first.
		LocationMsgBodyBean location = new LocationMsgBodyBean();
		location.id = id;
		location.mLatitude = mLatitude;
		location.mLongitude = mLongitude;
		
		//保存地理位置
		DaoFactory.getInstance().getLocationDao().insert(location);
	}
	
	public LocationMsgBodyBean getLocation(){
		
		return DaoFactory.getInstance().getLocationDao().search(id);
		
	}
	
	private OfflineFileBean mOfflineFileBean;//离线文件
	public String fileDownUrl;
	public String filename ;
	public long filesize;
	
	public void saveOfflineFile(){
		// The file bean is built from the public fields only once. Later changes to filename,
		// filesize or the URL after the first call are not copied, except filepath, which is reset
		// to fileDownUrl on each call.
		if(mOfflineFileBean == null){
			mOfflineFileBean = new OfflineFileBean();
			mOfflineFileBean.msgid = id;
			mOfflineFileBean.filename = filename;
			mOfflineFileBean.url = fileDownUrl;
			mOfflineFileBean.filesize = filesize;
		}
		
		mOfflineFileBean.filepath = fileDownUrl;
		
		// Nothing is inserted when the download URL is empty.
		if(!TextUtil.isEmpty(mOfflineFileBean.url)){
			//保存离线文件
			DaoFactory.getInstance().getOfflineFileDao().insert(mOfflineFileBean);
		}
	}
	
	public OfflineFileBean getOfflineFile(){
				
				if(mOfflineFileBean == null){
					
					// Read from the DAO by id on first access and cached afterwards, including any
					// bean that saveOfflineFile built earlier.
					mOfflineFileBean = DaoFactory.getInstance().getOfflineFileDao().search(id);
				}
				
				return mOfflineFileBean;
	}
	
	public String offlineFileName = null;
	public String filepath;

	
}
