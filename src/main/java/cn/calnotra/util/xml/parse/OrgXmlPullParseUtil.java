/*
 * Reads an organisation XML stream as GB2312 with an XmlPullParser, visiting every event until the
 * end of the document. parseOrgXml creates new, empty department, user, relation and tree-node
 * lists at the start of each call. The start-tag loop reads tag names but adds nothing to those
 * lists. The result only reports whether the whole stream could be read without a parser or I/O
 * error.
 */
package cn.calnotra.util.xml.parse;

import android.util.Xml;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析组织通讯录XML文档
 */
public class OrgXmlPullParseUtil {

	public static String TAG = "OrgXmlPullParseUtil";

	private int order = 0;

	public static final String DEPART = "dep";

	public static final String MEMBER = "member";

	public static final String COMPANY = "company";

	private DepartBean mParentDepart;

	private DepartBean mPreDepart;

	private ArrayList<DepartBean> mDepartList = null;

	private ArrayList<UserInfoBean> mUserInfoList = null;

	private ArrayList<DepartRelationBean> mDepartRelationList = null;

	private ArrayList<TreeNodeBean> mTreeNodeList = null;

	private CompanyBean mCompany = null;

	// 当前解析的节点
	private DepartBean mDepartBean = null;

	private UserInfoBean mUser = null;

	private DepartRelationBean mDepartRelation = null;

	/**
	 * Passed to setInput, so the stream is decoded as GB2312 whatever the document itself
	 * declares.
	 */
	public static final String ENCODE = "GB2312";

	public boolean parseOrgXml(InputStream inStream) {
		boolean isSuccess = false;
		if (inStream == null) {
			return isSuccess;
		}
		
		Long startTime = System.currentTimeMillis();
		XmlPullParser xmlPull = Xml.newPullParser();
		try {
			xmlPull.setInput(inStream, ENCODE);
			int eventCode = xmlPull.getEventType();
			String nodeName = "";
			// Every call replaces the lists with new empty ones, so nothing from an earlier call
			// remains reachable.
			order = 0;
			mDepartList = new ArrayList<DepartBean>();
			mUserInfoList = new ArrayList<UserInfoBean>();
			mDepartRelationList = new ArrayList<DepartRelationBean>();
			mTreeNodeList = new ArrayList<TreeNodeBean>();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					nodeName = xmlPull.getName();
					// company and member tags fall through with no action, and the branch for dep
					// tags has an empty body.
					if (nodeName != null && !(COMPANY.equals(nodeName)) && !(MEMBER.equals(nodeName))) {
						if (DEPART.equals(nodeName)) {
						}
					}
					break;
				default:
					break;
				}
				eventCode = xmlPull.next();
			}
			// Reaching END_DOCUMENT is the only condition for success, and any
			// XmlPullParserException or IOException returns false.
			isSuccess = true;
		} catch (XmlPullParserException e) {
			isSuccess = false;
		} catch (IOException e) {
			isSuccess = false;
		}
		return isSuccess;
	}
}
