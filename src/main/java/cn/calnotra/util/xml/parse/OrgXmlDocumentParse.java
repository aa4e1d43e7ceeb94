/*
 * Parses an organisation address-book XML document with DOM and replaces the stored company,
 * department, department-relation, tree-node and unit-user data with its contents. parseOrgXml
 * saves the first company element, then parseDepart walks the dep and member elements recursively
 * and fills three instance lists. saveDepartToDb then empties the tables and writes departments
 * and relations, and saveUserToDb writes the users. Between steps
 * OrganizationManager.validateUserLogout(mUserid) is called. The save methods clear each list and
 * set it to null after writing it, which is why initData has to rebuild the lists before every
 * parse.
 */
package cn.calnotra.util.xml.parse;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.OrganizationDbManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析组织通讯录XML文档
 */
public class OrgXmlDocumentParse {

	private static final String TAG = "OrgXmlDocumentParseUtil";

	/**
	 * Member counter: reset to 0 at the start of each parse and incremented once for every member
	 * that is kept. Because it is static, all instances share it.
	 */
	private static int order = 0;

	public static final String DEP = "dep";

	public static final String MEMBER = "member";

	/**
	 * These three lists are filled by parseDepart and emptied by the save methods. saveDepartToDb
	 * and saveUserToDb then set them to null, and initData recreates them.
	 */
	private ArrayList<DepartBean> mDepartList = new ArrayList<DepartBean>();

	private ArrayList<UserInfoBean> mUserInfoList = new ArrayList<UserInfoBean>();

	private ArrayList<DepartRelationBean> mDepartRelationList = new ArrayList<DepartRelationBean>();

	private CompanyBean mCompany = null;

	/**
	 * The user id passed to parseOrgXml, kept so that every validateUserLogout check during
	 * parsing and saving uses the same user.
	 */
	private int mUserid = 0;

	Thread t1 = new Thread() {
		@Override
		public void run() {
			saveDepartToDb();
		}
	};

	Thread t2 = new Thread() {
		@Override
		public void run() {
			saveUserToDb();
		}
	};

	/**
	 * 初始化数据
	 */
	public void initData() {
		// A previous parseOrgXml on this instance leaves these lists null, so without these checks
		// the next parse would add to a null list.
		if (mDepartList == null) {
			mDepartList = new ArrayList<DepartBean>();
		}

		if (mUserInfoList == null) {
			mUserInfoList = new ArrayList<UserInfoBean>();
		}

		if (mDepartRelationList == null) {
			mDepartRelationList = new ArrayList<DepartRelationBean>();
		}
	}

	/**
	 * Returns false for a null source or when any exception escapes parsing or saving. It returns
	 * true when the document has no company element, in which case nothing is written.
	 */
	public boolean parseOrgXml(InputSource is, int userid) throws OrgXmlParseException {
		boolean isSuccess = false;
		if (is == null) {
			return isSuccess;
		}
		mUserid = userid;
		// Resetting the shared counter here keeps each parse counting from 0.
		order = 0;

		//初始化数据
		initData();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			try {
				// External general and parameter entities are switched off. If the factory rejects
				// a feature, the exception is printed and parsing continues with the default
				// setting.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			document.normalize();
			// Only the first company element is used. Its departments and members are read from
			// its subtree, and any further company elements are ignored.
			NodeList nodes = document.getElementsByTagName("company");
			if (nodes != null && nodes.getLength() > 0) {
				Element companyXmlNode = (Element) nodes.item(0);
				mCompany = new CompanyBean(companyXmlNode);
				// This root DepartBean carries the company id as departId, so top-level
				// departments get the company id as their parentDepartId.
				DepartBean departBean = new DepartBean();
				departBean.departId = mCompany.id;
				OrganizationDbManager.saveCompanyToDB(mCompany);
				parseDepart(departBean, companyXmlNode);
				OrganizationManager.validateUserLogout(userid);
				// The department save runs first because deleteDBData also empties the unit user
				// table, which saveUserInfos refills afterwards.
				saveDepartToDb();
				saveUserToDb();
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The user cache is cleared whether the parse succeeded or failed.
			UserCacheManager.getInstance().clear();
		}
		return isSuccess;
	}

	/**
	 * 保存部门信息到数据库中
	 */
	private void saveDepartToDb() {
		try {
			// Order: first the relation, department and unit-user tables are emptied, then the
			// tree nodes are deleted and broadcast 5 is sent, and only then are relations and
			// departments written.
			deleteDBData();
			saveTressNodes();
			saveDepartData();

			if (mDepartList != null) {
				mDepartList.clear();
				mDepartList = null;
			}

			if (mDepartRelationList != null) {
				mDepartRelationList.clear();
				mDepartRelationList = null;
			}

		} catch (OrgXmlParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存用户到数据库中
	 */
	private void saveUserToDb() {

		long startTime = System.currentTimeMillis();
		// Pinyin is computed for every user before anything is saved. The helper's cache is
		// dropped once the whole list has been handled.
		for (UserInfoBean user : mUserInfoList) {
			user.initPinYin();
		}
	    PinYinHelper.clearCache();
	     
		SimbaLog.v(TAG, String.format("初始化拼音:%s", (System.currentTimeMillis() - startTime)));
		startTime = System.currentTimeMillis();

		saveUserInfos();

		if (mUserInfoList != null) {
			mUserInfoList.clear();
			mUserInfoList = null;
		}
		
		SimbaLog.v(TAG, String.format ( "保存用户表总耗时:%s" , System.currentTimeMillis () - startTime) );
	}

	/**
	 * 清空树节点并发送广播
	 * 
	 * @throws OrgXmlParseException
	 */
	public void saveTressNodes() throws OrgXmlParseException {

		// 验证用户是否还登录
		OrganizationManager.validateUserLogout(mUserid);
		saveTreeNodes();

		AotImCallReceiverHandle.sendBroadcast(5);
	}

	/**
	 * 保存部门
	 * 
	 * @throws OrgXmlParseException
	 */
	private void saveDepartData() throws OrgXmlParseException {
		// 验证用户是否还登录
		OrganizationManager.validateUserLogout(mUserid);
		saveDepartRelations();
		saveDeparts();
	}

	/**
	 * 删除数据库数据
	 */
	private void deleteDBData() {

		DaoFactory.getInstance().getDepartRelationDao().delete();
		DaoFactory.getInstance().getDepartDao().delete();
		DaoFactory.getInstance().getUnitUserInfoDao().delete();
	}

	/**
	 * 删除树节点
	 */
	private void saveTreeNodes() {
		DaoFactory.getInstance().getTreeNodeDao().delete();
	}

	/**
	 * 保存部门关系结点
	 */
	private void saveDepartRelations() {
		long startTime = System.currentTimeMillis();
		OrganizationDbManager.saveDepartRelationToDB(mDepartRelationList);
		// The size is logged after the save and before clear, so it reports how many relations
		// were written.
		SimbaLog.v(TAG, String.format("保存部门关系结点%s个，耗时%s", mDepartRelationList.size(), (System.currentTimeMillis() - startTime)));
		mDepartRelationList.clear();
	}

	/**
	 * 保存部门结点
	 */
	private void saveDeparts() {
		long startTime = System.currentTimeMillis();
		OrganizationDbManager.saveDepartToDB(mDepartList);
		SimbaLog.i(TAG, String.format("保存部门结点%s个，耗时%s", mDepartList.size(), (System.currentTimeMillis() - startTime)));
		mDepartList.clear();
	}

	/**
	 * 保存用户表结点
	 */
	private void saveUserInfos() {

		long startTime = System.currentTimeMillis();
		OrganizationDbManager.saveUserInfo(mUserInfoList);
		SimbaLog.v(TAG, String.format("保存用户表%s个，耗时%s", mUserInfoList.size(), (System.currentTimeMillis() - startTime)));

		startTime = System.currentTimeMillis();
		OrganizationDbManager.saveUnitUserInfoToDB(mUserInfoList);
		SimbaLog.v(TAG, String.format("保存单位用户表结点%s个，耗时%s", mUserInfoList.size(), (System.currentTimeMillis() - startTime)));

		mUserInfoList.clear();
	}

	/**
	 * 递归方法 解析部门
	 * 
	 * @param parentDep
	 * @param xmlParentNode
	 * @throws OrgXmlParseException
	 */
	private void parseDepart(DepartBean parentDep, Node xmlParentNode) throws OrgXmlParseException {
		// Handles only the direct children of xmlParentNode. Text and other non-element nodes are
		// skipped, dep children recurse, and member children are attached to parentDep.
		if (parentDep != null) {
			if (xmlParentNode.hasChildNodes()) {
				NodeList nodeList = xmlParentNode.getChildNodes();
				int length = nodeList.getLength();
				for (int i = 0; i < length; i++) {
					Node nodeChild = nodeList.item(i);
					if (nodeChild.getNodeType() == Node.ELEMENT_NODE) {
						if (DEP.equals(nodeChild.getNodeName())) {// 解析部门节点
							// The child department is built with the parent's uaceView, so the
							// value set at one level flows down to every department below it.
							DepartBean childDepart = new DepartBean((Element) nodeChild, parentDep.getUaceView());
							// 将部门加入到结点
							if (mDepartList != null) {
								mDepartList.add(childDepart);
								if (parentDep != null) {// 设置父类ID
									childDepart.parentDepartId = parentDep.departId;
								}

								// 验证用户是否还登录
								OrganizationManager.validateUserLogout(mUserid);

								// 递归解析
								parseDepart(childDepart, nodeChild);
							}
						} else if (MEMBER.equals(nodeChild.getNodeName())) {// 解析部门成员节点
							// A member under a department whose getUaceView() is 1 produces
							// neither a user nor a relation.
							if (parentDep.getUaceView() != 1) {
								UserInfoBean childMember = new UserInfoBean();
								childMember.parseOrgNode((Element) nodeChild);
								childMember.uaceView = parentDep.getUaceView();
								// 创建部门关系结点
								DepartRelationBean departRelation = new DepartRelationBean();
								if (parentDep != null) {
									// The member's parentDepartId takes the department's own
									// parentDepartId, while the relation below records the
									// department's departId.
									childMember.parentDepartId = parentDep.parentDepartId;
									departRelation.departId = parentDep.departId;
									departRelation.uaceView = parentDep.getUaceView();
								}
								departRelation.userid = childMember.userid;
								// The relation's order comes from the sort_no attribute as
								// converted by RegexUtils.getInt, and its duty from the headship
								// attribute.
								departRelation.order = RegexUtils.getInt(((Element) nodeChild).getAttribute("sort_no"));
								departRelation.duty = ((Element) nodeChild).getAttribute("headship");
								order++;

								// A user and its relation are always added together, so the two
								// lists grow in step, with one relation per kept member.
								mUserInfoList.add(childMember);

								mDepartRelationList.add(departRelation);
							}

						}

					}

				}
			}
		}
	}
}
