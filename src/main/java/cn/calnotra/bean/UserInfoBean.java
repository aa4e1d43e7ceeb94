/*
 * Holds a user's profile, filled from a JSON object, a DOM element or an XML pull parser, or
 * refilled in place by parse methods that each read a differently shaped element. The XML
 * constructors and every parse method except parseOrgNode finish with initPinYin, so the pinyin
 * fields follow the nickname. The remark, phone, email and unit nickname getters consult DAOs from
 * DaoFactory. The unit-user record is fetched once and cached in unitUser, and its non-empty
 * values take priority over this bean's own fields. Equality and hash code depend only on userid.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用户信息对象
 * 
 * 
 */
public class UserInfoBean  implements Serializable {

    private static final String TAG = "UserInfoBean";

    /** ID */
    public int userid;
    
    /**
     * Filled from accNbr in JSON, and from nbr or user_id in XML.
     */
    public int simbaid;
    
    /** 是否被选中 */
    public boolean isChooseMemberCheck = false;
    /** 昵称 */
    private String nickname = "";
        
    /** 生日 */
    public String birthday = "";
    
    /** 邮箱 */
    public String email = "";
    
    /** 手机号 */
    public String mobile = "";
    
    /** 固定电话 */
    public String telFixHome = ""; 
    
    /** 工作电话 */
    public String telFixWork = "";
    
    /** 头像 */
    public String face = "";
    
    /** 头像Url */
    public String faceUrl = "";
    
    /**传真*/
    public String fax = "";
    
    /**分机号*/
    public String ext = "";
    
    /**家庭电话*/
    public String homePhone = "";
    
    /**办公电话*/
    public String officePhone = "";
    
    /**部门号*/
    public int departId;
    
    public int parentDepartId;
    
    /**职务*/
    public String headship = "";
    
    public int uaceView;
    
    /**个性签名*/
    public String sign = "";
    
    /**工作电话*/
    public String workPhone = "";
    
    /**信息版本号*/
    public String ver = "";
    
    /** 性别 1--男  2--女*/
    public int sex;
    
    public int defaultFaceId = -1;
    
    /**
     * First element of the array that PinYinHelper.getPinYinToArrays returns for the nickname.
     */
    public String pinyin = "";
    
    /**
     * Second element of the same array; both fields change only together.
     */
    public String pinyin2 = "";
    
    /**描述信息*/
    public String describe = "";
    
    /** 显示的名字  */
    public String displayName = "";    
        
    /** 登录名  */
    public String loginName = ""; 
    
    /** 是否回复 */
    public int is_reply = 0;    
    
	/**
	 * Any value other than 2 reads as male, including the 0 of an unset field.
	 */
	public String getSex()
	{
		return sex == 2 ? "女":"男";
	}
	public boolean isMale(){
		return sex != 2;
	}
	/**
	 * Looks up the friend relation for this userid and returns its memo. It returns empty when no
	 * relation is found or when the record's userid differs.
	 */
	public String getRemark()
	{
		FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(userid);
		String remark="";
		if(fr != null && fr.userid == userid)
		{
			remark = fr.memo;
		}
		return remark;
	}
	
	/**
	 * Uses the same memo lookup as getRemark. When the memo is empty, both branches fall back to
	 * the nickname.
	 */
	public String getRemarkOrName()
	{
		FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(userid);
		String remark="";
		if(fr != null && fr.userid == userid)
		{
			remark = fr.memo;
		}
		if(TextUtil.isEmpty(remark))
		{
			if(TextUtil.isEmpty(nickname))
			{
				remark = nickname;
			}
			else
			{
				remark = getNickName();
			}
		}
		return remark;
	}
	
	/**
	 * Unlike getSex, only 1 maps to "1"; 0 or any other value yields "2". An unset sex therefore
	 * reads as male in getSex but "2" here.
	 */
	public String getSexNum()
	{
		return sex == 1 ? "1" : "2";
	}
	
	public UserInfoBean (){
		
	}
	
	public UserInfoBean(int userId,int simbaId,String userName) {
    }
	

    /**
     * Reads only the id, number, avatar, nickname, description, label and sex. It does not call
     * initPinYin, so the pinyin fields stay empty.
     */
    public UserInfoBean(JSONObject json) {
    	if(json != null){
    	    userid = JsonObjecthelper.getInt(json, "innerId"); 
    	    simbaid = JsonObjecthelper.getInt(json, "accNbr");
    		face = JsonObjecthelper.getString(json, "faceCustom");
    		faceUrl = JsonObjecthelper.getString(json, "picUrl");
    		this.nickname = JsonObjecthelper.getString(json, "nickname");
    	    describe = JsonObjecthelper.getString(json, "describe");
    	    sign = JsonObjecthelper.getString(json, "personLabel");
    	    this.sex = JsonObjecthelper.getInt(json, "sex");
    	}
	}

    public UserInfoBean(Element node) {
    	
    	if(node != null){
    		
    		// The id is assigned only when the attribute is numeric; otherwise userid keeps its
    		// default 0.
    		String userIdStr = node.getAttribute("inner_id");
    		if(RegexUtils.isNumeric(userIdStr)){
    			userid = Integer.valueOf(userIdStr); 
    		}
    		
			simbaid = RegexUtils.getInt(node.getAttribute("nbr"));
			nickname = node.getAttribute("nick_name");
			sex = RegexUtils.getInt(node.getAttribute("sex"));
			face = node.getAttribute("face_custom");
			faceUrl = node.getAttribute("pic_url");
			this.mobile = node.getAttribute("mobile");
			this.email = node.getAttribute("email");
			birthday = node.getAttribute("birthday");
			homePhone = node.getAttribute("home_phone");
			workPhone = node.getAttribute("office_phone");
			telFixWork = node.getAttribute("tel_fix_work_ext");
			officePhone = node.getAttribute("office_phone");
			ver = node.getAttribute("self_info_ver");
			this.sign = node.getAttribute("person_label");
			headship = node.getAttribute("headship");
			this.loginName = node.getAttribute("login_name");
			this.initPinYin();
		}
		
    }

    /**
     * Reads attributes of the element the parser currently sits on, in the empty namespace. The
     * nickname comes from "name" rather than "nick_name".
     */
    public UserInfoBean(XmlPullParser xmlPull) {
    	
    	if(xmlPull != null){
    		userid = RegexUtils.getInt(xmlPull.getAttributeValue("", "inner_id"));
			simbaid = RegexUtils.getInt(xmlPull.getAttributeValue("", "nbr"));
			nickname = xmlPull.getAttributeValue("", "name");
			sex = RegexUtils.getInt(xmlPull.getAttributeValue("", "sex"));
			face = xmlPull.getAttributeValue("", "face_custom");
			faceUrl = xmlPull.getAttributeValue("", "pic_url");
			this.mobile = xmlPull.getAttributeValue("", "mobile");
			this.email = xmlPull.getAttributeValue("", "email");
			birthday = xmlPull.getAttributeValue("", "birthday");
			homePhone = xmlPull.getAttributeValue("", "home_phone");
			workPhone = xmlPull.getAttributeValue("", "office_phone");
			telFixWork = xmlPull.getAttributeValue("", "tel_fix_work_ext");
			officePhone = xmlPull.getAttributeValue("", "office_phone");
			ver = xmlPull.getAttributeValue("", "self_info_ver");
			this.sign = xmlPull.getAttributeValue("", "person_label");
			headship = xmlPull.getAttributeValue("", "headship");
			this.loginName = xmlPull.getAttributeValue("", "login_name");
    		this.initPinYin();
    	}
		
    }
    
    
    /** 
	 *  解析用户数据信息
	 */
	public void parseUserInfo(Element node) {
		// Uses the same attribute mapping as the Element constructor but leaves userid untouched,
		// so it refreshes an instance whose id is already set.
		if(node != null){
			simbaid = RegexUtils.getInt(node.getAttribute("nbr"));
			nickname = node.getAttribute("nick_name");
			sex = RegexUtils.getInt(node.getAttribute("sex"));
			face = node.getAttribute("face_custom");
			faceUrl = node.getAttribute("pic_url");
			this.mobile = node.getAttribute("mobile");
			this.email = node.getAttribute("email");
			birthday = node.getAttribute("birthday");
			homePhone = node.getAttribute("home_phone");
			workPhone = node.getAttribute("office_phone");
			telFixWork = node.getAttribute("tel_fix_work_ext");
			officePhone = node.getAttribute("office_phone");
			ver = node.getAttribute("self_info_ver");
			this.sign = node.getAttribute("person_label");
			headship = node.getAttribute("headship");
			this.loginName = node.getAttribute("login_name");
			this.initPinYin();
		}
	}
	
	
	/** 
	 *  解析用户数据信息
	 */
	public void parseExChangeUserInfo(Element node) {
		if(node != null){
			// Exchange records carry the number in user_id, which is stored in simbaid; userid is
			// not changed.
			simbaid = RegexUtils.getInt(node.getAttribute("user_id"));
			
			nickname = node.getAttribute("person_label");
			nickname = node.getAttribute("nick_name");
			face = node.getAttribute("face_custom");
			faceUrl = node.getAttribute("pic_url");
			// Reply flag from the exchange record; 0 is the field's initial value.
			is_reply = RegexUtils.getInt(node.getAttribute("is_reply"));
			this.initPinYin();
		}
	}
	
	/**
	 * Leaves both pinyin fields unchanged unless the helper returns exactly two strings.
	 * setNickName does not call this method, so callers must call it after changing the nickname.
	 */
	public void initPinYin(){
		
		String[] datas = PinYinHelper.getPinYinToArrays(nickname);
		if(datas != null && datas.length == 2){
			pinyin = datas[0];
		    pinyin2 = datas[1];
		}
	}
	
	/**
	 * Reads only the id, nickname, number and sex from a group relation element.
	 */
	public void parseGroupRelation(Element node){
		
        if(node != null){
        	
        	userid = RegexUtils.getInt(node.getAttribute("inner_id")); 
			nickname = node.getAttribute("nick_name");
			simbaid = RegexUtils.getInt(node.getAttribute("nbr"));
			sex = RegexUtils.getInt(node.getAttribute("sex"));
			this.initPinYin();
		}
		
	}
	
	/**
	 * Reads an organisation member element. Any exception is caught and ignored, which keeps the
	 * fields assigned before the failure. Pinyin is not updated here.
	 */
	public void parseOrgNode(Element node) {
		if(node != null){
			
			try{
				String member_attribute = node.getAttribute("name");
				this.nickname = member_attribute;
				
				this.userid = RegexUtils.getInt(node.getAttribute("inner_id"));
				
				this.fax = node.getAttribute("fax");
				
				this.birthday = node.getAttribute("birthday");
				
				simbaid = RegexUtils.getInt(node.getAttribute("nbr"));
				
				this.ext = node.getAttribute("ext");
				
				// 1男，2女
				sex = RegexUtils.getInt(node.getAttribute("sex"));
				
				this.homePhone = node.getAttribute("home_phone");
				
				this.workPhone = node.getAttribute("office_phone");
				
				this.mobile = node.getAttribute("mobile");
				
				this.email = node.getAttribute("email");
				
				this.headship = node.getAttribute("headship");
				
				this.loginName = node.getAttribute("login_name");
			}catch(Exception e){
				
			}
			
		}
	}
	
	/**
	 * Unit-user record for this userid. It stays null until a getter needs it, and the lookup is
	 * repeated on each access while it returns null.
	 */
	private UserInfoBean unitUser;
	
	private void initUnitUser()
	{
		if(unitUser == null)
		{
			unitUser = DaoFactory.getInstance().getUnitUserInfoDao().searchByUserId(userid);
		}
	}

	
	/**
	 * Example: if the unit record's workPhone is "100", this returns "100"; if that value is empty
	 * or no record exists, it returns this bean's own workPhone.
	 */
	public String getWorkPhone()
	{
		initUnitUser();
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.workPhone)) ? unitUser.workPhone : workPhone;
	}
	
	public String getMobilePhone()
	{
		initUnitUser();
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.mobile)) ? unitUser.mobile : mobile;
	}
	
	
	public String getHomePhone()
	{
		initUnitUser();
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.homePhone)) ? unitUser.homePhone : homePhone;
	}
	
	
	public String getEmail()
	{
		initUnitUser();
		return unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.email) ? unitUser.email : email;
	}
	
	/**
	 * Applies the same priority rule to the nickname; getNickName returns only this bean's own
	 * value.
	 */
	public String getUnitNickName()
	{
		initUnitUser();
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.nickname)) ? unitUser.nickname : nickname;
	}
	
	
	public String getNickName() {
		return nickname;
	}
	
	public void setNickName(String userName){
		this.nickname = userName;
	}
	
	/**
	 * Compares only userid, so beans built from different sources for the same user are equal.
	 * This agrees with hashCode, which returns userid.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof UserInfoBean){
			UserInfoBean user = (UserInfoBean)o;
			if(user.userid == this.userid){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.userid;
	}
}
