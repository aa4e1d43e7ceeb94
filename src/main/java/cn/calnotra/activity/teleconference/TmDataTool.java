/*
 * Static helpers for the teleconference screens. They shape names and phone numbers for display
 * and dialing, and join or split member lists encoded as comma-separated "name(id)" text. They
 * also build invitation SMS and timestamped notice text, pick an avatar color from a string, and
 * choose the current user's conference from a list. The list helpers form pairs:
 * getOneSubscriberID and getMultiSubscriberID produce the text that getOneMemberByOneSsID and
 * getNotifyMembersBysID parse back into selected members. The only shared state is the constant
 * color table.
 */
package cn.calnotra.activity.teleconference;

import android.graphics.Color;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.EnterConferenceResp;
import cn.calnotra.activity.teleconference.api.beans.NotifyMembers;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.conferencestate.ConferenceStateModel;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TmDataTool {

	/**
	 * Notice codes passed to getTmInfoChangeNoticeText(int); each value selects one of its six
	 * case texts.
	 */
	public static final int TYPE_tmIsMuteTrue = 0;
	public static final int TYPE_tmIsMuteFalse = 1;
	public static final int TYPE_tmIsOpenRingTrue = 2;
	public static final int TYPE_tmIsOpenRingFalse = 3;
	public static final int TYPE_tmIsRecordingTrue = 4;
	public static final int TYPE_tmIsRecordingFalse = 5;

	/**
	 * Builds the short avatar label: ASCII and full-width parentheses and spaces are removed, then
	 * the last two characters are kept. For example, "Li (Ming)" becomes "LiMing" and yields "ng".
	 * Names of two characters or fewer are returned whole, and null gives an empty string.
	 */
	static public String getColorHeadName(String nickName) {
		String name = "";
		if (nickName == null) {
			name = "";
		} else {
			nickName = nickName.replaceAll("[\\(\\)（） ]", "");
			if (nickName.length() > 2) {
				name = nickName.substring(nickName.length() - 2,
						nickName.length());
			} else {
				name = nickName;
			}
		}
		return name;
	}

	/**
	 * Combines a numeric conference password with the current user's number as password*97 +
	 * number, e.g. "12" with current number "5" gives 12*97+5 = 1169. If either value is not an
	 * int, the caught exception leaves the result at 0.
	 */
	public static int getReqStr(String tmPasssword) {
		int r = 0;
		try {
			r = Integer.valueOf(tmPasssword) * 97 + Integer.valueOf(TmConfig.getCurrentSimba());
		} catch (Exception e) {
		}
		
		return r;
	}

	/**
	 * Joins the call ids of selected members only, in list order, separated by commas with none at
	 * the end. A null list or no selection gives an empty string.
	 */
	public static String getMultiCallId(List<NotifyMembers> list_members) {
		String callId = "";

		if (list_members == null) {
			return callId;
		}

		// Selection is collected first so the last-element test below counts selected members, not
		// the full list.
		List<NotifyMembers> selected = new ArrayList<NotifyMembers>();

		for (NotifyMembers bean : list_members) {
			if (bean.local_isSelect) {
				selected.add(bean);
			}
		}

		NotifyMembers bean;

		int size = selected.size();
		for (int i = 0; i < size; i++) {
			bean = selected.get(i);
			callId += bean.getCallId();
			if (i != size - 1) {
				callId += ",";
			}
		}
		return callId;
	}

	/**
	 * Builds "name(id)" text for each selected member, the format getNotifyMembersBysID parses
	 * back.
	 */
	public static String getMultiSubscriberID(List<NotifyMembers> list_members) {
		String sID = "";

		if (list_members == null) {
			return sID;
		}

		int size = list_members.size();
		NotifyMembers bean;

		for (int i = 0; i < size; i++) {
			bean = list_members.get(i);
			if (bean.local_isSelect) {
				sID += bean.getSubscriberName() + "(" + bean.getSubscriberId()
						+ ")";
				if (i != size - 1) {
					sID += ",";
				}
			}
		}
		return sID;
	}

	/**
	 * Single-member form of the "name(id)" text; member must not be null.
	 */
	public static String getOneSubscriberID(NotifyMembers member) {
		String sID = member.getSubscriberName() + "("
				+ member.getSubscriberId() + ")";
		return sID;
	}

	/**
	 * Parses one "name(id)" entry: text before the first "(" is the name, and the second piece
	 * with ")" removed is the id, e.g. "Ann(8001)" gives name "Ann" and id "8001". Input without
	 * "(" has no second piece and throws ArrayIndexOutOfBoundsException. The result is marked
	 * selected.
	 */
	public static NotifyMembers getOneMemberByOneSsID(String sID) {
		String[] strs = sID.split("\\(");
		String name = strs[0];
		String num = strs[1].replaceAll("\\)", "");
		NotifyMembers member = new NotifyMembers();
		member.local_isSelect = true;
		member.setSubscriberId(num);
		member.setSubscriberName(name);
		return member;
	}

	/**
	 * True only for non-null, non-empty text; whitespace-only text counts as valid.
	 */
	public static boolean strIsValid(String str) {
		if (str == null) {
			return false;
		}
		if (str.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Keeps only ASCII digits; null or empty input gives an empty string.
	 */
	public static String initPhoneNumString(String oldstr) {
		String newStr = "";
		if (strIsValid(oldstr)) {
			newStr = oldstr.replaceAll("[^0-9]", "");
		}
		return newStr;
	}

	/**
	 * Strips a country prefix only when more than 9 digits remain after cleaning, so short numbers
	 * starting with 86 are kept. Example: "+86 138-0000-1111" cleans to the 13 digits
	 * "8613800001111" and returns "13800001111". The "86" test runs first, and a "0086" number
	 * fails it, so it reaches the second branch.
	 */
	public static String formatPhoneNumForStartConference(String oldstr) {
		String newStr = initPhoneNumString(oldstr);
		if (newStr.length()>9) {
			if (newStr.startsWith("86")) {
				newStr = newStr.substring(2, newStr.length());
			}else if (newStr.startsWith("0086")) {
				newStr = newStr.substring(4, newStr.length());
			}
		}
		return newStr;
	}

	/**
	 * Swaps ASCII parentheses for full-width ones; the "name(id)" parsing above splits on the
	 * ASCII "(" only.
	 */
	public static String formatNameForStartConference(String name) {
		String newName = name;
		if (name.contains("(")) {
			newName = newName.replace("(", "（");
		}
		if (name.contains(")")) {
			newName = newName.replace(")", "）");
		}
		return newName;
	}

	/**
	 * Builds a three-line invitation text from the conference response. The inviter line and the
	 * subject line come first, then access number, room number and password on one line with no
	 * separators between them.
	 */
	public static String getSmsStr(ConferenceStateModel callInfo) {
		EnterConferenceResp resp = callInfo.getResp();
		String title = resp.getUserName()+"邀请您参加会议";
		String str_theme = "主题:" + resp.getSubject();
		String str_callInfo = "会议室接入号：" + resp.getAccessNumber() + "会议室号码："
				+ resp.getConferenceId() + "密码：" + resp.getConferencePwd();
		String smsStr = title+"\n"+str_theme + "\n" + str_callInfo;
		return smsStr;
	}

	/**
	 * Puts each comma-separated entry on its own line, each followed by a newline including the
	 * last; String.split drops trailing empty entries.
	 */
	public static String getLineStrsBysIDs(String sID) {
		String newStr = "";
		String[] lineStrs = sID.split(",");
		for (int i = 0; i < lineStrs.length; i++) {
			newStr += lineStrs[i] + "\n";
		}
		return newStr;
	}

	/**
	 * Inverse of getMultiSubscriberID: each comma-separated entry goes through
	 * getOneMemberByOneSsID, so one entry without "(" makes the whole call throw.
	 */
	public static List<NotifyMembers> getNotifyMembersBysID(String sID) {
		String[] lineStrs = sID.split(",");
		List<NotifyMembers> list = new ArrayList<NotifyMembers>();
		for (int i = 0; i < lineStrs.length; i++) {
			NotifyMembers member = getOneMemberByOneSsID(lineStrs[i]);
			list.add(member);
		}
		return list;
	}

	/**
	 * Sixteen avatar colors, indexed by getRoundColor.
	 */
	public static int[] colors = new int[] {
		Color.rgb(162, 136, 128),//A2 88 80
		Color.rgb(84, 202, 242),//54 CA F2
		Color.rgb(251, 92, 97),//FB 5C 61
		Color.rgb(155, 138, 181),//9B 8A B5
		Color.rgb(101, 182, 203),//65 B6 CB
		Color.rgb(255, 146, 79),//FF 92 4F
		Color.rgb(251, 93, 139),//FB 5D 8B
		Color.rgb(255, 140, 113),//FF 8C 71
		Color.rgb(90, 153, 239),//5A 99 EF
		Color.rgb(196, 202, 114),//C4 CA 72
		Color.rgb(119, 145, 156),//77 91 9C
		Color.rgb(143, 133, 200),//8F 85 C8
		Color.rgb(248, 189, 75),//F8 BD 4B
		Color.rgb(114, 191, 120),//72 BF 78
		Color.rgb(91, 107, 218),//5B 6B DA
		Color.rgb(37, 194, 181),//25 C2 B5
		};

	/**
	 * Picks a stable color per string: the sum of its character codes modulo the table size. For
	 * example, "12" gives 49+50 = 99 and 99 % 16 = 3. Null or empty input uses index 0.
	 */
	public static int getRoundColor(String phoneNumber) {
		int index = 0;
		if (null != phoneNumber && phoneNumber.length() > 0) {  
            index = string2Unicode2Int(phoneNumber) % colors.length;  
        }  
        return colors[index]; 
	}
	
	/**
	 * Integer.toHexString followed by parseInt with radix 16 returns the char's own code, so the
	 * result is the plain sum of the character values.
	 */
	private static int string2Unicode2Int(String string) {  
        new StringBuffer();  
        int j = 0;
        for (int i = 0; i < string.length(); i++) {  
        // 取出每一个字符  
            char c = string.charAt(i);  
            // 转换为unicode  
            j += Integer.parseInt(Integer.toHexString(c), 16);
        }  
        return j;  
    } 

	// 返回首字母或者#
	static public String getAlpha(String str) {
		// Looks at the first non-blank character only: an ASCII letter is returned upper-cased,
		// and anything else, including null or blank input, gives "#".
		String alpha = "#";

		if (str == null) {
			return alpha;
		}
		if (str.trim().length() == 0) {
			return alpha;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			alpha = (c + "").toUpperCase();
		}

		return alpha;
	}
	
	/**
     * userinfo to internal contact
     */
    public static Contact convertBeanToContactBean(UserInfoBean u) {
        // Null input returns an empty Contact. Otherwise the contact is flagged as a simba number
        // exactly when the attend number fell back to the simbaid text.
        Contact bean = new Contact();
        
        if(u != null) {
            bean.setName(u.getNickName());
            String otherPhoneNumber = TmDataTool.getTmAttendPhoneNumber(u);    
            if(otherPhoneNumber.equals(u.simbaid+"")){
                bean.setSimbaNumber(true);
                bean.setPhoneNum(u.simbaid + "");
            }else{
                bean.setSimbaNumber(false);
                bean.setPhoneNum(TmDataTool.getTmAttendPhoneNumber(u));
            }
            bean.setUserid(u.userid);
        }
        
        return bean;
    }
    
    public static String getTmAttendPhoneNumber(UserInfoBean userInfo){
        // Uses the mobile number unless it is null or at most two characters long, in which case
        // the simbaid as text is returned; userInfo must not be null.
        String phoneNum = userInfo.getMobilePhone();
        if(phoneNum == null || phoneNum.length() <= 2)
            phoneNum = userInfo.simbaid+"";
        return phoneNum;
    }
    
    public static String getTmInfoChangeNoticeText(int type){
        // Maps the TYPE_ constants above to notice text: all muted, mute lifted, ring on, ring
        // off, recording on, recording off. Known types are prefixed with the current formatted
        // time; an unknown type returns an empty string with no time.
        String str = "";
        switch (type) {
        case 0:
            str = "全体成员已被禁言";
            break;
        case 1:
            str = "全体成员禁言被解除";
            break;
        case 2:
            str = "全局彩铃开启";
            break;
        case 3:
            str = "全局彩铃关闭";
            break;
        case 4:
            str = "开启会议录音";
            break;
        case 5:
            str = "关闭会议录音";
            break;

        default:
            return str;
        }
        
        str = CommonUtil.getFormatTime(System.currentTimeMillis())+str;
        
        return str;
    }
    
    
    public static String getTmInfoChangeNoticeText(String name, String number, boolean isInviteSuccess){
        // Builds a timestamped invite-result line. The number is appended only when it differs
        // from the name, so a member whose name is its number appears once. name must not be null.
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtil.getFormatTime(System.currentTimeMillis()));
        if(isInviteSuccess){
            sb.append("邀请");
            if (name.equals(number)) {
				sb.append(name);
			}else{
				sb.append(name+number);
			}
            sb.append("进入会议成功");
        }else{
            sb.append("邀请");
            if (name.equals(number)) {
				sb.append(name);
			}else{
				sb.append(name+number);
			}
            sb.append("进入会议失败");
        }
        
        return sb.toString();
    }
    
    public static TmConferenceInfo getCurrentTm_ing(List<TmConferenceInfo> lst){
    	// Returns the first entry in state 3 whose account number equals the current user's
    	// number, else the first such entry in state 2. Returns null for a null or empty list or
    	// when nothing matches. The two passes keep the state-3 preference regardless of list
    	// order.
    	TmConferenceInfo beanForJudge = null ;
        if (lst == null||lst.size() < 1) {
            return null;
        }
        
        for(int i = 0; i < lst.size(); i++){
            TmConferenceInfo tmp =  lst.get(i) ;
            if (tmp.getConferenceState() == 3 
                    && TmConfig.getCurrentSimba().equals(tmp.getAccNbr())) {
                beanForJudge = tmp;
                break;
            }
        }
        if (beanForJudge == null) {
            for(int i = 0; i < lst.size(); i++){
                TmConferenceInfo tmp =  lst.get(i) ;
                if (tmp.getConferenceState() == 2 
                        && TmConfig.getCurrentSimba().equals(tmp.getAccNbr())) {
                    beanForJudge = tmp;
                    break;
                }
            }
        }
        return beanForJudge;
    }

}
