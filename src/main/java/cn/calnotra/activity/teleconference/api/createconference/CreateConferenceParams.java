/*
 * Holds the form for creating a conference and turns it into request parameters. conferenceType
 * and hostNum are fixed at construction; subject, start date and time, token and participants are
 * set afterwards. toMap emits seven keys in a fixed order, replaces null values with "", and joins
 * the participants with commas.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起会议的参数（TmCache.getParams 生成）
 */
public class CreateConferenceParams {

	/** 会议类型：立即召开 */
	public static final String TYPE_immediately = "1";
	/** 会议类型：预约 */
	public static final String TYPE_reserve = "2";

	/** 会议类型 */
	private String conferenceType = TYPE_immediately;
	/** 主持人（发起人）的入会号码 */
	private String hostNum = "";
	/** 主题 */
	private String subject = "";
	/** 开始日期 yyyy-MM-dd */
	private String startDate = "";
	/** 开始时间 HH:mm:ss */
	private String startTime = "";
	private String token = "";
	/** 参会人员，每项为 "名称(号码)"，不含发起人 */
	private List<String> genelPhones = new ArrayList<String>();

	/**
	 * conferenceType is meant to be TYPE_immediately or TYPE_reserve, but any string passes
	 * through unchecked.
	 */
	public CreateConferenceParams(String conferenceType, String hostNum) {
		this.conferenceType = conferenceType;
		this.hostNum = hostNum;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 参会人员，每项为 "名称(号码)"
	 */
	public void setGenelPhones_AZ(List<String> genelPhones) {
		// null becomes an empty list, so the join never loops over null; a non-null list is kept
		// by reference, so later edits to it show up in the request.
		this.genelPhones = genelPhones == null ? new ArrayList<String>() : genelPhones;
	}

	/**
	 * 参会人员以逗号相连，例如 "张三(13800138000),李四(12345678)"，与 TmDataTool.getNotifyMembersBysID 读取的形式相同
	 */
	public String getGenelPhonesStr() {
		// Example: entries A(100) and B(200) give A(100),B(200); an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < genelPhones.size(); i++) {
			// The separator goes before every entry except the first, so there is no trailing
			// comma.
			if (i > 0) {
				sb.append(",");
			}
			sb.append(genelPhones.get(i));
		}
		return sb.toString();
	}

	/**
	 * 请求参数，null 的项为 ""
	 */
	public Map<String, String> toMap() {
		// LinkedHashMap keeps iteration in the order the keys are put.
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("conferenceType", nonNull(conferenceType));
		m.put("hostNum", nonNull(hostNum));
		m.put("subject", nonNull(subject));
		m.put("startDate", nonNull(startDate));
		m.put("startTime", nonNull(startTime));
		// Never null, because genelPhones is non-null after construction and after the setter.
		m.put("genelPhones", getGenelPhonesStr());
		m.put("token", nonNull(token));
		return m;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
