/*
 * Stands in for the IM server's databases: accounts and profiles, friend groups and buddies,
 * tribes (groups and discussions) with their members, the organisation (company, departments,
 * members) and the stored chat history. Loaded from imdata.xml (see load()). Used by ImServer;
 * the HTTP stand-ins may read it too (ImServer.get().data()).
 */
package cn.calnotra.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImData {

	/** One user of the server. Profile field names follow the attributes the client parses. */
	public static class Account {
		public int innerId;
		public int nbr;
		public String loginName = "";
		/** ImServer.encodePassword(nbr, password), never the plain password. */
		public String pwdHash = "";
		public String nickName = "";
		public int sex;
		public String mobile = "";
		public String email = "";
		public String birthday = "";
		public String homePhone = "";
		public String officePhone = "";
		public String telFixWork = "";
		public String personLabel = "";
		public String faceCustom = "";
		public String picUrl = "";
		public String headship = "";
		public int selfInfoVer = 1;
		/** Presence shown for this account while no client is logged in as it (0 online, 1 busy, 2 away, 3 offline). */
		public int peerStatus = 3;
		public int peerLoginType = 1;
		/** A friend request to this account is accepted at once (only while no client uses it). */
		public boolean autoAcceptFriend;
		public final List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
		/** Department visibility rows sent at login (t_uace): {type, obj}; type 2 obj "" = every department. */
		public final List<String[]> uace = new ArrayList<String[]>();
		/** Every event the server addressed to this account, in order (for the peer API and tests). */
		public final List<ImServer.Delivery> inbox = new ArrayList<ImServer.Delivery>();

		public String getNickName() {
			return nickName;
		}

		public FriendGroup friendGroup(int fgId) {
			for (FriendGroup g : friendGroups) {
				if (g.id == fgId) {
					return g;
				}
			}
			return null;
		}

		/** The group holding the buddy, or null. */
		public FriendGroup groupOf(int buddyInnerId) {
			for (FriendGroup g : friendGroups) {
				if (g.buddies.containsKey(buddyInnerId)) {
					return g;
				}
			}
			return null;
		}

		public boolean hasBuddy(int buddyInnerId) {
			return groupOf(buddyInnerId) != null;
		}

		public List<Integer> buddyIds() {
			List<Integer> ids = new ArrayList<Integer>();
			for (FriendGroup g : friendGroups) {
				ids.addAll(g.buddies.keySet());
			}
			return ids;
		}
	}

	/** A friend group; buddies maps the buddy's inner id to the memo (remark) name. */
	public static class FriendGroup {
		public int id;
		public String name = "";
		public final LinkedHashMap<Integer, String> buddies = new LinkedHashMap<Integer, String>();
	}

	/** A group (type 0) or discussion (type 1); members maps inner id to power (0 creator, 1 manager, 2 member). */
	public static class Tribe {
		public int id;
		public int type;
		public String name = "";
		public int creatorNbr;
		public int tdbs = 1;
		public int pic;
		public int authFlag;
		public int attribute;
		public String broadcast = "";
		public String synopsis = "";
		public String memo = "";
		public int ver = 1;
		public final LinkedHashMap<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
	}

	public static class Company {
		public int id;
		public int enterId;
		public String name = "";
		public String shortName = "";
		public String domain = "";
		public String nbr = "";
		public int ver = 1;
		public int tdbs = 1;
		public String postNo = "";
		public String address = "";
		public String telNo = "";
		public String faxNo = "";
		public String email = "";
		public String linkMan = "";
	}

	public static class Dept {
		public int id;
		/** The parent department, or the company id for a top-level department. */
		public int parentId;
		public String name = "";
		public int order;
		public final List<DeptMember> members = new ArrayList<DeptMember>();
	}

	public static class DeptMember {
		public int innerId;
		public int sortNo;
		public String headship = "";
	}

	public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	public final Map<Integer, Tribe> tribes = new LinkedHashMap<Integer, Tribe>();
	public Company company;
	public final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	/** Server configuration entries given in the data file (key → value), laid over the defaults. */
	public final Map<String, String> config = new LinkedHashMap<String, String>();

	public int nextTribeId = 6001;
	public int nextFriendGroupId = 1001;

	// ---------------------------------------------------------------- look-ups

	public Account byInnerId(long innerId) {
		return accounts.get((int) innerId);
	}

	public Account byNbr(long nbr) {
		for (Account a : accounts.values()) {
			if (a.nbr == nbr) {
				return a;
			}
		}
		return null;
	}

	public Account byNbr(String nbr) {
		long n = parseLong(nbr, -1);
		return n < 0 ? null : byNbr(n);
	}

	/** Finds the account a user typed at login: number, login name (with or without @domain) or mobile. */
	public Account byLoginInput(String input) {
		if (input == null) {
			return null;
		}
		String s = input.trim();
		if (s.isEmpty()) {
			return null;
		}
		Account a = byNbr(s);
		if (a != null) {
			return a;
		}
		String name = s;
		int at = s.indexOf('@');
		if (at > 0) {
			name = s.substring(0, at);
		}
		for (Account x : accounts.values()) {
			if (x.loginName.equalsIgnoreCase(name) || x.loginName.equalsIgnoreCase(s)) {
				return x;
			}
		}
		for (Account x : accounts.values()) {
			if (!x.mobile.isEmpty() && x.mobile.equals(s)) {
				return x;
			}
		}
		return null;
	}

	/** The departments the account belongs to, with every ancestor up to (and with) the company id. */
	public List<Integer> deptTreeOf(int innerId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Dept d : depts.values()) {
			for (DeptMember m : d.members) {
				if (m.innerId == innerId) {
					int id = d.id;
					while (id != 0 && !ids.contains(id)) {
						ids.add(id);
						Dept p = depts.get(id);
						id = p == null ? 0 : p.parentId;
					}
				}
			}
		}
		if (company != null && !ids.isEmpty() && !ids.contains(company.id)) {
			ids.add(company.id);
		}
		return ids;
	}

	/** Members of the department and of its sub-departments; the company id gives every member. */
	public List<Integer> deptMembersDeep(int deptId) {
		List<Integer> out = new ArrayList<Integer>();
		for (Dept d : depts.values()) {
			if (isUnder(d.id, deptId)) {
				for (DeptMember m : d.members) {
					if (!out.contains(m.innerId)) {
						out.add(m.innerId);
					}
				}
			}
		}
		return out;
	}

	private boolean isUnder(int id, int ancestor) {
		int guard = 0;
		while (id != 0 && guard++ < 100) {
			if (id == ancestor) {
				return true;
			}
			Dept d = depts.get(id);
			if (d == null) {
				return company != null && id == company.id && ancestor == company.id;
			}
			id = d.parentId;
		}
		return false;
	}

	// ---------------------------------------------------------------- loading

	public static ImData load() {
		InputStream in = null;
		try {
			in = ImData.class.getResourceAsStream("imdata.xml");
			if (in == null) {
				String path = System.getProperty("imserver.data");
				File f = path != null ? new File(path) : new File("stubs/host/cn/calnotra/host/imdata.xml");
				if (f.isFile()) {
					in = new FileInputStream(f);
				}
			}
			if (in == null) {
				throw new IllegalStateException("imdata.xml not found on the class path, in -Dimserver.data or under stubs/host");
			}
			return parse(in);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read imdata.xml", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static ImData parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		Document doc = f.newDocumentBuilder().parse(in);
		Element root = doc.getDocumentElement();
		ImData d = new ImData();
		// accounts first: the other sections refer to numbers
		for (Element e : children(root, "account")) {
			Account a = new Account();
			a.innerId = intAttr(e, "inner_id", 0);
			a.nbr = intAttr(e, "nbr", 0);
			a.loginName = e.getAttribute("login_name");
			a.pwdHash = ImServer.encodePassword(String.valueOf(a.nbr), e.getAttribute("password"));
			a.nickName = e.getAttribute("nick_name");
			a.sex = intAttr(e, "sex", 1);
			a.mobile = e.getAttribute("mobile");
			a.email = e.getAttribute("email");
			a.birthday = e.getAttribute("birthday");
			a.homePhone = e.getAttribute("home_phone");
			a.officePhone = e.getAttribute("office_phone");
			a.telFixWork = e.getAttribute("tel_fix_work_ext");
			a.personLabel = e.getAttribute("person_label");
			a.faceCustom = e.getAttribute("face_custom");
			a.picUrl = e.getAttribute("pic_url");
			a.peerStatus = intAttr(e, "status", 3);
			a.peerLoginType = intAttr(e, "login_type", 1);
			a.autoAcceptFriend = "1".equals(e.getAttribute("auto_accept_friend")) || "true".equals(e.getAttribute("auto_accept_friend"));
			d.accounts.put(a.innerId, a);
		}
		for (Element e : children(root, "friendgroup")) {
			Account owner = d.byNbr(e.getAttribute("owner"));
			if (owner == null) {
				continue;
			}
			FriendGroup g = new FriendGroup();
			g.id = intAttr(e, "id", -1);
			if (g.id == -1) {
				g.id = d.nextFriendGroupId++;
			}
			g.name = e.getAttribute("name");
			for (Element b : children(e, "buddy")) {
				Account buddy = d.byNbr(b.getAttribute("nbr"));
				if (buddy != null) {
					g.buddies.put(buddy.innerId, b.getAttribute("memo"));
				}
			}
			owner.friendGroups.add(g);
			d.nextFriendGroupId = Math.max(d.nextFriendGroupId, g.id + 1);
		}
		for (Element e : children(root, "uace")) {
			Account owner = d.byNbr(e.getAttribute("owner"));
			if (owner != null) {
				owner.uace.add(new String[] { e.getAttribute("type"), e.getAttribute("obj") });
			}
		}
		for (Element e : children(root, "tribe")) {
			Tribe t = new Tribe();
			t.id = intAttr(e, "id", 0);
			if (t.id == 0) {
				t.id = d.nextTribeId++;
			}
			t.type = intAttr(e, "type", 0);
			t.name = e.getAttribute("name");
			t.creatorNbr = intAttr(e, "creator", 0);
			t.tdbs = intAttr(e, "tdbs", 1);
			t.pic = intAttr(e, "pic", 0);
			t.authFlag = intAttr(e, "auth_flag", 0);
			t.broadcast = e.getAttribute("broadcast");
			t.synopsis = e.getAttribute("synopsis");
			t.memo = e.getAttribute("memo");
			t.ver = intAttr(e, "ver", 1);
			for (Element m : children(e, "member")) {
				Account a = d.byNbr(m.getAttribute("nbr"));
				if (a != null) {
					t.members.put(a.innerId, intAttr(m, "power", 2));
				}
			}
			d.tribes.put(t.id, t);
			d.nextTribeId = Math.max(d.nextTribeId, t.id + 1);
		}
		List<Element> companies = children(root, "company");
		if (!companies.isEmpty()) {
			Element e = companies.get(0);
			Company c = new Company();
			c.id = intAttr(e, "id", 0);
			c.enterId = intAttr(e, "enter_id", c.id);
			c.name = e.getAttribute("name");
			c.shortName = e.getAttribute("short_name");
			c.domain = e.getAttribute("domain");
			c.nbr = e.getAttribute("nbr");
			c.ver = intAttr(e, "ver", 1);
			c.tdbs = intAttr(e, "tdbs", 1);
			c.postNo = e.getAttribute("post_no");
			c.address = e.getAttribute("address");
			c.telNo = e.getAttribute("tel_no");
			c.faxNo = e.getAttribute("fax_no");
			c.email = e.getAttribute("email");
			c.linkMan = e.getAttribute("link_man");
			d.company = c;
			readDepts(d, e, c.id);
		}
		for (Element e : children(root, "config")) {
			d.config.put(e.getAttribute("key"), e.getAttribute("value"));
		}
		return d;
	}

	private static void readDepts(ImData d, Element parent, int parentId) {
		for (Element e : children(parent, "dep")) {
			Dept dep = new Dept();
			dep.id = intAttr(e, "id", 0);
			dep.parentId = parentId;
			dep.name = e.getAttribute("name");
			dep.order = intAttr(e, "clan_order", 0);
			for (Element m : children(e, "member")) {
				Account a = d.byNbr(m.getAttribute("nbr"));
				if (a != null) {
					DeptMember dm = new DeptMember();
					dm.innerId = a.innerId;
					dm.sortNo = intAttr(m, "sort_no", 0);
					dm.headship = m.getAttribute("headship");
					if (dm.headship.isEmpty()) {
						dm.headship = a.headship;
					} else if (a.headship.isEmpty()) {
						a.headship = dm.headship;
					}
					dep.members.add(dm);
				}
			}
			d.depts.put(dep.id, dep);
			readDepts(d, e, dep.id);
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> out = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				out.add((Element) n);
			}
		}
		return out;
	}

	static int intAttr(Element e, String name, int def) {
		String v = e.getAttribute(name);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	static long parseLong(String s, long def) {
		if (s == null) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String sha256(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] h = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
