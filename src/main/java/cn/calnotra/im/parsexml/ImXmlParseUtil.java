package cn.calnotra.im.parsexml;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.NmsMessageBean;
import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.data.FirstGetInfoManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.DepartShowPermissionsManager;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * IM应答包和自定义消息正文的解析
 * 
 * 应答包形如 &lt;recordset&gt;&lt;record 属性.../&gt;&lt;/recordset&gt;，
 * 由几部分组成的应答用 &lt;recordset name="..."&gt; 区分；
 * 自定义消息形如 &lt;ud_msg&gt;&lt;名称 属性.../&gt;&lt;/ud_msg&gt;。
 * 每个方法开头的注释写明它读取的元素和属性。
 */
public class ImXmlParseUtil extends XmlParseBase {

	private static final String TAG = ImXmlParseUtil.class.getName();

	/** 好友请求的消息类型 */
	public static final int FRIEND_REQUEST_TYPE = FriendSysMsg.REQUEST_ADD_FRIEND_TYPE;

	/** 好友请求结果的消息类型 */
	public static final int FRIEND_RESULT_TYPE = 241;

	/**
	 * 获取个人信息的应答（27031）
	 * 
	 * 读取：
	 * &lt;recordset name="user"&gt;&lt;record inner_id nbr nick_name sex face_custom pic_url mobile email birthday
	 * home_phone office_phone tel_fix_work_ext self_info_ver person_label headship login_name/&gt;&lt;/recordset&gt;
	 * 本人资料（没有 name="user" 的 recordset 时取正文第一个 record）；
	 * &lt;recordset name="tribe"&gt;&lt;record tribe_id(或clan_id) clan_name(或tribe_name) type(0群 1讨论组)
	 * tdbs(或server_id) pic(或pic_id) auth_flag broadcast synopsis creator ver count/&gt;...&lt;/recordset&gt;
	 * 本人所在的全部群和讨论组（有这个 recordset 时，本地多出的群组被删除）；
	 * &lt;recordset name="enterprise"&gt;&lt;record ent_id org_ver org_url/&gt;&lt;/recordset&gt;
	 * 所在企业与组织结构文件的版本和地址（版本变化时下载组织结构）；
	 * &lt;recordset name="uace"&gt;&lt;record type obj/&gt;...&lt;/recordset&gt;
	 * 本人的部门视权（t_uace：type 2 可见部门，obj "" 为全部；type 3 可建群），替换上次登录的视权，
	 * 在组织结构解析之前写入。
	 */
	public static void parseUserData(String xml) {
		Document document = parseDocument(xml);
		if (document == null) {
			return;
		}
		Element root = document.getDocumentElement();

		// 本人资料
		List<Element> users = getNamedRecords(root, "user");
		Element userNode = null;
		if (users.size() > 0) {
			userNode = users.get(0);
		} else if ("record".equals(root.getNodeName())) {
			userNode = root;
		} else {
			// 不带 name 的 recordset 中的第一个 record
			org.w3c.dom.NodeList records = root.getElementsByTagName("record");
			for (int i = 0; i < records.getLength() && userNode == null; i++) {
				Element record = (Element) records.item(i);
				if (!(record.getParentNode() instanceof Element)
						|| TextUtil.isEmpty(((Element) record.getParentNode()).getAttribute("name"))) {
					userNode = record;
				}
			}
		}
		UserInfoBean user = null;
		if (userNode != null) {
			user = saveUser(userNode);
			if (user != null && user.userid != 0) {
				GlobalVarData.getInstance().setCurrentUser(user);
			}
		}

		// 部门视权
		if (getNamedRecordsets(root, "uace").size() > 0) {
			List<UaceViewDepartment> uaces = new ArrayList<UaceViewDepartment>();
			List<UaceViewDepartment> views = new ArrayList<UaceViewDepartment>();
			for (Element record : getNamedRecords(root, "uace")) {
				UaceViewDepartment uace = new UaceViewDepartment();
				uace.type = RegexUtils.getInt(record.getAttribute("type"));
				uace.obj = record.getAttribute("obj");
				uaces.add(uace);
				if (uace.type == 2) {
					views.add(uace);
				}
			}
			DaoFactory.getInstance().getUaceViewDepartmentDao().delete();
			DepartShowPermissionsManager.getInstance().save(uaces);
			// 可见部门缓存只收 type 2 的记录
			DepartShowPermissionsCache.getInstance().clear();
			DepartShowPermissionsCache.getInstance().put(views);
		}

		// 群组、讨论组
		if (getNamedRecordsets(root, "tribe").size() > 0) {
			saveTribes(getNamedRecords(root, "tribe"));
		}

		// 企业组织结构
		List<Element> enterprises = getNamedRecords(root, "enterprise");
		if (enterprises.size() > 0 && user != null && user.userid != 0) {
			Element ent = enterprises.get(0);
			String entid = getAttribute(ent, "ent_id");
			int version = RegexUtils.getInt(getAttribute(ent, "org_ver", "ver"));
			String url = getAttribute(ent, "org_url", "url");
			if (!TextUtil.isEmpty(url)) {
				boolean isUpdate = OrganizationManager.getInstance().saveDownLoadOrgVersion(entid, version, url);
				if (isUpdate) {
					SimbaLog.v(TAG, String.format("组织结构版本变化 version=%s,url=%s", version, url));
					OrganizationManager.getInstance().downLoadOrganization(url, user.userid, version);
				}
			}
		}
	}

	/**
	 * 保存本人所在的群组：本地有、列表里没有的群组删除，列表里的群组写入；
	 * 本次登录第一次见到或版本变化的群组，请求其成员列表
	 */
	private static void saveTribes(List<Element> records) {
		HashSet<Integer> gids = new HashSet<Integer>();
		List<GroupBean> groups = new ArrayList<GroupBean>();
		for (Element record : records) {
			GroupBean group = new GroupBean(record);
			if (TextUtil.isEmpty(group.groupName)) {
				group.groupName = record.getAttribute("tribe_name");
			}
			if (group.tdbs == 0) {
				group.tdbs = RegexUtils.getInt(record.getAttribute("server_id"));
			}
			if (group.pic == 0) {
				group.pic = RegexUtils.getInt(record.getAttribute("pic_id"));
			}
			if (group.gid != 0) {
				gids.add(group.gid);
				groups.add(group);
			}
		}

		List<GroupBean> localGroups = DaoFactory.getInstance().getGroupDao().searchAll();
		if (localGroups != null) {
			for (GroupBean local : localGroups) {
				if (local != null && !gids.contains(local.gid)) {
					DaoFactory.getInstance().getGroupDao().deleteByGid(local.gid);
					DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(local.gid);
					GroupCacheManager.getInstance().clearByGid(local.gid);
				}
			}
		}

		int userid = GlobalVarData.getInstance().getCurrentUserId();
		for (GroupBean group : groups) {
			GroupManager.saveGroupInfo(group);
		}
		GroupData.getInstance().initGroupData();
		GroupData.getInstance().initDiscussionData();

		for (GroupBean group : groups) {
			// 成员列表对应的群版本在解析成员时记下（见 GroupXmlParseUtil.parseGroupMember）
			String memberVer = SharePrefs.get(SimbaApplication.mContext, userid + "_" + group.gid, "");
			boolean first = FirstGetInfoManager.getInstance().isFirstGetGroupMember(group.gid);
			if (first || !memberVer.equals(group.ver == null ? "" : group.ver)) {
				GroupData.getInstance().addSendGetGroupMember(group.gid);
				AotImCom.getInstance().getGroupMember(group.gid);
			}
		}
	}

	/**
	 * 把用户资料和头像写入数据库及缓存，返回用户；inner_id 为0时不保存，返回 null
	 */
	private static UserInfoBean saveUser(Element record) {
		UserInfoBean user = new UserInfoBean(record);
		if (user.userid == 0) {
			return null;
		}
		DaoFactory.getInstance().getUserInfoDao().insert(user);
		UserCacheManager.getInstance().put(user);
		saveUserImage(new UserImageBean(record));
		return user;
	}

	private static void saveUserImage(UserImageBean image) {
		if (image != null && image.userId != 0) {
			DaoFactory.getInstance().getUserImageDao().insert(image);
			UserImageCacheManager.getInstance().remove(image.userId);
		}
	}

	/**
	 * 获取用户信息的应答（27637）
	 * 
	 * 读取 recordset 中第一个 record：inner_id nbr nick_name sex face_custom pic_url mobile email birthday
	 * home_phone office_phone tel_fix_work_ext self_info_ver person_label headship login_name。
	 * 资料和头像写入数据库及缓存；没有 record 或 inner_id 为0时返回 null。
	 */
	public static UserInfoBean parseUserInfo(String xml) {
		Element recordset = getRecordNode(xml);
		List<Element> records = getRecords(recordset);
		if (records.size() == 0) {
			return null;
		}
		return saveUser(records.get(0));
	}

	/**
	 * 好友列表的应答（27033）
	 * 
	 * 读取：
	 * &lt;recordset name="group"&gt;&lt;record group_id group_name/&gt;...&lt;/recordset&gt; 好友分组；
	 * &lt;recordset name="buddy"&gt;&lt;record inner_id group_id buddy_nick_memo nbr nick_name sex face_custom pic_url .../&gt;...&lt;/recordset&gt;
	 * 好友（带 nbr 或 nick_name 时同时保存其资料）。
	 * 也可以不用 name 区分，放在一个 recordset 里：带 inner_id 的 record 是好友，其余是分组。
	 * 本地的好友分组和好友关系整体替换为应答中的内容。
	 */
	public static void parseFriendGroup(String xml) {
		Document document = parseDocument(xml);
		if (document == null) {
			return;
		}
		Element root = document.getDocumentElement();

		List<Element> groupRecords;
		List<Element> buddyRecords;
		if (getNamedRecordsets(root, "group").size() > 0 || getNamedRecordsets(root, "buddy").size() > 0) {
			groupRecords = getNamedRecords(root, "group");
			buddyRecords = getNamedRecords(root, "buddy");
		} else {
			// 不分组的形式：带 inner_id 的 record 是好友，其余是分组
			groupRecords = new ArrayList<Element>();
			buddyRecords = new ArrayList<Element>();
			for (Element record : getRecords(getRecordNode(xml))) {
				if (record.hasAttribute("inner_id")) {
					buddyRecords.add(record);
				} else {
					groupRecords.add(record);
				}
			}
		}

		ArrayList<FriendGroupBean> friendGroups = new ArrayList<FriendGroupBean>();
		for (Element record : groupRecords) {
			FriendGroupBean friendGroup = new FriendGroupBean();
			friendGroup.initFriendGroup(record);
			friendGroups.add(friendGroup);
		}

		ArrayList<FriendRelationBean> friendRelations = new ArrayList<FriendRelationBean>();
		for (Element record : buddyRecords) {
			FriendRelationBean friendRelation = new FriendRelationBean(record);
			if (friendRelation.userid == 0) {
				continue;
			}
			friendRelations.add(friendRelation);
			if (record.hasAttribute("nbr") || record.hasAttribute("nick_name")) {
				saveUser(record);
			}
		}

		DaoFactory.getInstance().getFriendGroupDao().delete();
		DaoFactory.getInstance().getFriendGroupDao().inserts(friendGroups);
		DaoFactory.getInstance().getFriendRelationDao().delete();
		DaoFactory.getInstance().getFriendRelationDao().inserts(friendRelations);

		FriendGroupData.getInstance().initFriendDataByDB();
		FriendGroupData.getInstance().initFriendNodesByDB();
	}

	/**
	 * 企业广播（27237~27240、27638）
	 * 
	 * 读取 ud_msg 下数据元素的属性：busi_type busi_code version sid sender title。
	 * 传入 null 时返回 null。
	 */
	public static NmsMessageBean parseEntBroadCast(Element recordsetNode) {
		if (recordsetNode == null) {
			return null;
		}
		NmsMessageBean bean = new NmsMessageBean(RegexUtils.getInt(recordsetNode.getAttribute("busi_code")),
				RegexUtils.getInt(recordsetNode.getAttribute("busi_type")));
		bean.version = (int) RegexUtils.getLong(getAttribute(recordsetNode, "version", "ver"), 0L);
		bean.sid = recordsetNode.getAttribute("sid");
		bean.senderSimbaid = recordsetNode.getAttribute("sender");
		bean.title = recordsetNode.getAttribute("title");
		return bean;
	}

	/**
	 * recordset 中的第一个 record，没有时返回 null
	 */
	private static Element firstRecord(String xml) {
		List<Element> records = getRecords(getRecordNode(xml));
		return records.size() > 0 ? records.get(0) : null;
	}

	/**
	 * 删除好友分组的应答（27642）
	 * 
	 * 读取 recordset 中第一个 record：group_id group_name。没有 record 时返回 null。
	 */
	public static FriendGroupBean parseDeleteFriendGroup(String xml) {
		Element record = firstRecord(xml);
		if (record == null) {
			return null;
		}
		FriendGroupBean friendGroup = new FriendGroupBean();
		friendGroup.initFriendGroup(record);
		return friendGroup;
	}

	/**
	 * 创建好友分组的应答（27640）
	 * 
	 * 读取 recordset 中第一个 record：group_id group_name。没有 record 或 group_id 为0时返回 null。
	 */
	public static FriendGroupBean parentAddFriendGroup(String xml) {
		Element record = firstRecord(xml);
		if (record == null) {
			return null;
		}
		FriendGroupBean friendGroup = new FriendGroupBean();
		friendGroup.initFriendGroup(record);
		return friendGroup.fgId != 0 ? friendGroup : null;
	}

	/**
	 * 修改好友分组名称的应答（27641）
	 * 
	 * 读取 recordset 中第一个 record：group_id、新名称 group_name（或 new_group_name）、
	 * 原名称 old_group_name。没有 record 时返回 null。
	 */
	public static FriendGroupBean parentModifyFriendGroup(String xml) {
		Element record = firstRecord(xml);
		if (record == null) {
			return null;
		}
		FriendGroupBean friendGroup = new FriendGroupBean();
		friendGroup.fgId = RegexUtils.getInt(record.getAttribute("group_id"));
		friendGroup.groupName = getAttribute(record, "new_group_name", "group_name");
		friendGroup.oldGroupName = record.getAttribute("old_group_name");
		return friendGroup;
	}

	/**
	 * 删除好友的应答（27645）
	 * 
	 * 读取 recordset 中第一个 record 的 nbr（被删好友的号码，也接受 buddy_user_id）。
	 * 返回该号码，读不到时返回 0。
	 */
	public static int parentDeleteFriend(String xml) {
		Element record = firstRecord(xml);
		if (record == null) {
			return 0;
		}
		return RegexUtils.getInt(getAttribute(record, "nbr", "buddy_user_id"));
	}

	/**
	 * 加好友请求（自定义消息 22034）
	 * 
	 * 读取 ud_msg 下数据元素的属性：sender_inner_id sender_nbr sender_nickname（请求方），
	 * recver_inner_id recver_nbr recver_nickname（被请求方），
	 * recver_want_add_to_group_id（或 group_id，请求方要把对方放入的分组），msg（验证信息）。
	 * 返回类型为 240、结果为 0（未处理）的好友系统消息，时间由调用方填写。
	 */
	public static FriendSysMsg parseFriendSysMsg(String xml) {
		Element element = getRecordNode(xml, "ud_msg");
		if (element == null) {
			return null;
		}
		FriendSysMsg fsm = readFriendSysMsg(element);
		fsm.type = FRIEND_REQUEST_TYPE;
		fsm.result = 0;
		fsm.authContent = element.getAttribute("msg");
		return fsm;
	}

	/**
	 * 加好友结果（自定义消息 22035）
	 * 
	 * 读取 ud_msg 下数据元素的属性：ret（0同意，其他拒绝），sender_inner_id sender_nbr sender_nickname（应答方），
	 * recver_inner_id recver_nbr recver_nickname（原请求方，即本人），
	 * recver_want_add_to_group_id（或 group_id，本人把对方放入的分组），msg。
	 * 返回类型为 241 的好友系统消息，时间由调用方填写。
	 */
	public static FriendSysMsg parentAddFriendResult(String xml) {
		Element element = getRecordNode(xml, "ud_msg");
		if (element == null) {
			return null;
		}
		FriendSysMsg fsm = readFriendSysMsg(element);
		fsm.type = FRIEND_RESULT_TYPE;
		fsm.result = RegexUtils.getInt(getAttribute(element, "ret", "result"));
		fsm.authContent = element.getAttribute("msg");
		return fsm;
	}

	private static FriendSysMsg readFriendSysMsg(Element element) {
		FriendSysMsg fsm = new FriendSysMsg();
		fsm.id = UUID.randomUUID().toString();
		fsm.senderid = RegexUtils.getInt(element.getAttribute("sender_inner_id"));
		fsm.senderSimbaNum = RegexUtils.getInt(element.getAttribute("sender_nbr"));
		fsm.senderName = element.getAttribute("sender_nickname");
		fsm.receiveid = RegexUtils.getInt(element.getAttribute("recver_inner_id"));
		fsm.receiveNum = RegexUtils.getInt(element.getAttribute("recver_nbr"));
		fsm.receiveName = element.getAttribute("recver_nickname");
		fsm.fgid = RegexUtils.getInt(getAttribute(element, "recver_want_add_to_group_id", "group_id"));
		fsm.time = System.currentTimeMillis();
		return fsm;
	}

	/**
	 * 群邀请（自定义消息 22036）和加入群结果（22038）
	 * 
	 * 读取 ud_msg 下数据元素的属性（与本端发出的 join_tribe_ret 同名）：tribe_id tribe_name
	 * tribe_type（0群 3讨论组，也接受 oper）server_id tribe_pic_id，
	 * admin_inner_id admin_user_id（号码）admin_user_name（邀请人/管理员），
	 * new_inner_id new_user_id（号码）new_user_name（被邀请人，即本人），
	 * ret（结果，邀请时为0），type（消息类型），time（毫秒数或 yyyy-MM-dd HH:mm:ss，没有时取当前时间）。
	 * 也接受 tribe_serv_id、pic_id、admin_nbr、admin_nickname、new_member_inner_id、new_member_nbr、new_member_nickname。
	 * 没有 ud_msg 时返回 null。
	 */
	public static GroupSysMsg parseGroupSysMsg(String xml) {
		Element element = getRecordNode(xml, "ud_msg");
		if (element == null) {
			return null;
		}
		GroupSysMsg gsm = new GroupSysMsg();
		gsm.id = UUID.randomUUID().toString();
		gsm.type = RegexUtils.getInt(element.getAttribute("type"));
		gsm.groupid = RegexUtils.getInt(element.getAttribute("tribe_id"));
		gsm.groupName = element.getAttribute("tribe_name");
		gsm.groupType = RegexUtils.getInt(getAttribute(element, "tribe_type", "oper"));
		gsm.servid = RegexUtils.getInt(getAttribute(element, "server_id", "tribe_serv_id"));
		gsm.picid = RegexUtils.getInt(getAttribute(element, "tribe_pic_id", "pic_id"));
		gsm.adminUserId = RegexUtils.getInt(getAttribute(element, "admin_inner_id"));
		gsm.adminSimbaNum = RegexUtils.getInt(getAttribute(element, "admin_user_id", "admin_nbr"));
		gsm.adminName = getAttribute(element, "admin_user_name", "admin_nickname");
		gsm.receiveid = RegexUtils.getInt(getAttribute(element, "new_inner_id", "new_member_inner_id"));
		gsm.receiveNum = RegexUtils.getInt(getAttribute(element, "new_user_id", "new_member_nbr"));
		gsm.receiveName = getAttribute(element, "new_user_name", "new_member_nickname");
		gsm.result = RegexUtils.getInt(getAttribute(element, "ret", "result"));
		gsm.time = parseTime(element.getAttribute("time"));
		return gsm;
	}

	private static long parseTime(String time) {
		long value = 0L;
		if (!TextUtil.isEmpty(time)) {
			value = RegexUtils.isNumeric(time) ? RegexUtils.getLong(time, 0L) : TimeUtils.getTime(time);
		}
		return value > 0 ? value : System.currentTimeMillis();
	}

	/**
	 * 交换用户资料（自定义消息 22057）
	 * 
	 * 读取 ud_msg 下数据元素的属性：user_id（对方号码）nick_name person_label pic_url face_custom version is_reply。
	 * 号码对应的用户本地已有时，更新其昵称、签名、头像和版本并保存。
	 * 返回的用户 userid 为本地查到的用户id（查不到为0）。没有 ud_msg 时返回 null。
	 */
	public static UserInfoBean parseExChangeUserInfo(String xml) {
		Element element = getRecordNode(xml, "ud_msg");
		if (element == null) {
			return null;
		}
		UserInfoBean exchange = new UserInfoBean();
		exchange.parseExChangeUserInfo(element);
		exchange.sign = element.getAttribute("person_label");
		exchange.ver = element.getAttribute("version");
		exchange.userid = UserCacheManager.getInstance().getUserIdBySimbaId(exchange.simbaid);

		if (exchange.userid != 0) {
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(exchange.userid);
			if (user != null && user.userid == exchange.userid) {
				if (!TextUtil.isEmpty(exchange.getNickName())) {
					user.setNickName(exchange.getNickName());
					user.initPinYin();
				}
				user.sign = exchange.sign;
				user.face = exchange.face;
				user.faceUrl = exchange.faceUrl;
				if (!TextUtil.isEmpty(exchange.ver)) {
					user.ver = exchange.ver;
				}
				DaoFactory.getInstance().getUserInfoDao().insert(user);
				UserCacheManager.getInstance().put(user);

				// 头像按 inner_id face_custom pic_url 读取
				element.setAttribute("inner_id", "" + user.userid);
				saveUserImage(new UserImageBean(element));
			}
		}
		return exchange;
	}
}
