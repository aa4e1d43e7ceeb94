/*
 * Stands in for the native IM library (libaot_im) behind cn.calnotra.AotImSvc: a Robolectric
 * shadow implementing every native method. Handles are longs into the ImLib table; requests go to
 * the in-process ImServer, which answers through AotImSvc.OnImEvent from its worker thread.
 * Arguments are read the way the callers pass them, which for several calls is not the order of
 * the declared parameter names (the comments say where).
 *
 * AotImSvc has no static initializer (SimbaApplication loads the library), so none is shadowed.
 * Name this class in robolectric.properties: shadows=cn.calnotra.host.ShadowAotImSvc
 */
package cn.calnotra.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import cn.calnotra.AotImSvc;

@Implements(value = AotImSvc.class, isInAndroidSdk = false)
public class ShadowAotImSvc {

	@RealObject
	private AotImSvc real;

	private static ImServer srv() {
		return ImServer.get();
	}

	// ---------------------------------------------------------------- helpers

	/** The raw body of a packet, an event or a built buffer. */
	private static String body(long h) {
		ImLib.Packet p = ImLib.get(h, ImLib.Packet.class);
		if (p != null) {
			return p.body;
		}
		ImLib.EventRec e = ImLib.get(h, ImLib.EventRec.class);
		if (e != null) {
			return e.body;
		}
		ImLib.Buffer b = ImLib.get(h, ImLib.Buffer.class);
		if (b != null) {
			return b.body();
		}
		return "";
	}

	private static ImLib.ChatMsg chatOf(long h) {
		ImLib.Packet p = ImLib.get(h, ImLib.Packet.class);
		if (p != null) {
			return p.chat;
		}
		ImLib.Buffer b = ImLib.get(h, ImLib.Buffer.class);
		return b == null ? null : b.chat;
	}

	private static ImLib.ChatMsg parsed(long parser) {
		ImLib.ChatParser p = ImLib.get(parser, ImLib.ChatParser.class);
		return p == null ? null : p.msg;
	}

	private static ImLib.Item item(long parser) {
		ImLib.ChatParser p = ImLib.get(parser, ImLib.ChatParser.class);
		if (p == null || p.msg == null || p.index < 0 || p.index >= p.msg.items.size()) {
			return null;
		}
		return p.msg.items.get(p.index);
	}

	private static ImLib.Buffer buf(long h) {
		return ImLib.get(h, ImLib.Buffer.class);
	}

	private static ImLib.Isp isp(long h) {
		return ImLib.get(h, ImLib.Isp.class);
	}

	private static ImLib.RowResult rows(long h) {
		return ImLib.get(h, ImLib.RowResult.class);
	}

	private static long col(long h, int col) {
		ImLib.RowResult r = rows(h);
		return r == null ? 0 : r.at(col);
	}

	// the row results (last-sync reads, recent contacts) share one iterator

	private static void rowsBegin(long h) {
		ImLib.RowResult r = rows(h);
		if (r != null) {
			r.cursor = 0;
		}
	}

	private static void rowsNext(long h) {
		ImLib.RowResult r = rows(h);
		if (r != null) {
			r.cursor++;
		}
	}

	private static boolean rowsEnd(long h) {
		ImLib.RowResult r = rows(h);
		return r == null || r.cursor >= r.rows.size();
	}

	/** Called with the result handle (lParam). */
	private static long rowsSize(long h) {
		ImLib.RowResult r = rows(h);
		return r == null ? 0 : r.rows.size();
	}

	private static ImLib.MsgResult msgs(long h) {
		return ImLib.get(h, ImLib.MsgResult.class);
	}

	private static ImServer.Stored nextMsg(long h) {
		ImLib.MsgResult r = msgs(h);
		return r == null ? null : r.next();
	}

	// the message results (sync and offline reads of buddies, tribes, departments)

	private static long msgLong(long h, java.util.function.ToLongFunction<ImLib.MsgResult> field) {
		ImLib.MsgResult r = msgs(h);
		return r == null ? 0 : field.applyAsLong(r);
	}

	private static long nextLong(long h, java.util.function.ToLongFunction<ImServer.Stored> field) {
		ImServer.Stored m = nextMsg(h);
		return m == null ? 0 : field.applyAsLong(m);
	}

	private static String nextKey(long h) {
		ImServer.Stored m = nextMsg(h);
		return m == null ? "" : m.key;
	}

	private static boolean haveNextMsg() {
		// every message of the read went out before the result
		return false;
	}

	private static void withIsp(long h, java.util.function.Consumer<ImLib.Isp> set) {
		ImLib.Isp i = isp(h);
		if (i != null) {
			set.accept(i);
		}
	}

	private static void withBuilder(long h, java.util.function.Consumer<ImLib.ChatMsg> set) {
		ImLib.ChatMsg m = ImLib.get(h, ImLib.ChatMsg.class);
		if (m != null) {
			set.accept(m);
		}
	}

	private static boolean writeUd(long h, String section, String key, String value) {
		ImLib.UdMsg m = ImLib.get(h, ImLib.UdMsg.class);
		if (m == null || section == null || key == null) {
			return false;
		}
		m.write(section, key, value);
		return true;
	}

	private static void setVal(long param, long[] values, String... strings) {
		ImLib.Param p = ImLib.get(param, ImLib.Param.class);
		if (p != null) {
			p.values = values;
			p.strings = strings;
		}
	}

	private static void pushRow(long param, String key, long... row) {
		ImLib.Param p = ImLib.get(param, ImLib.Param.class);
		if (p != null) {
			p.rows.add(row);
			p.rowKeys.add(key == null ? "" : key);
		}
	}

	private static byte[] copyOf(byte[] data, int size) {
		if (data == null) {
			return null;
		}
		return java.util.Arrays.copyOf(data, Math.max(0, Math.min(size, data.length)));
	}

	private static boolean copyFile(String src, String dst) {
		if (src == null || dst == null) {
			return false;
		}
		File in = new File(src);
		if (!in.isFile()) {
			return false;
		}
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(dst)) {
			byte[] b = new byte[8192];
			int n;
			while ((n = is.read(b)) > 0) {
				os.write(b, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- natives

	@Implementation
	protected void DestroyImSvc(long imSvc) {
		srv().destroySession(imSvc);
	}

	@Implementation
	protected long CreateImSvc() {
		return srv().createSession(real);
	}

	@Implementation
	protected boolean SetInitParam(long imSvc, String dbRoute, String version, String clientSid, String subProductCode, int osType, int osVersion, int licType, String deviceID, String phoneType, String dbRouteName) {
		return srv().setInitParam(imSvc, dbRoute, version, clientSid, subProductCode, osType, osVersion, licType, deviceID, phoneType, dbRouteName);
	}

	@Implementation
	protected long CreateChatMsgParser(long imSvc) {
		return ImLib.put(new ImLib.ChatParser());
	}

	@Implementation
	protected void DestroyChatMsgParser(long parser) {
		ImLib.remove(parser);
	}

	@Implementation
	protected boolean ChatMsgParserParseImPkt(long parser, long impkt) {
		ImLib.ChatParser p = ImLib.get(parser, ImLib.ChatParser.class);
		ImLib.ChatMsg m = chatOf(impkt);
		if (p == null || m == null) {
			return false;
		}
		p.msg = m;
		p.index = 0;
		return true;
	}

	@Implementation
	protected boolean ChatMsgParserHasMsg(long parser) {
		ImLib.ChatMsg m = parsed(parser);
		return m != null && !m.items.isEmpty();
	}

	@Implementation
	protected boolean ChatMsgParserHasCmd(long parser) {
		ImLib.ChatMsg m = parsed(parser);
		return m != null && m.cmd != 0;
	}

	@Implementation
	protected void ChatMsgParserGotoFirstMsgItem(long parser) {
		ImLib.ChatParser p = ImLib.get(parser, ImLib.ChatParser.class);
		if (p != null) {
			p.index = 0;
		}
	}

	@Implementation
	protected void ChatMsgParserGotoNextMsgItem(long parser) {
		ImLib.ChatParser p = ImLib.get(parser, ImLib.ChatParser.class);
		if (p != null) {
			p.index++;
		}
	}

	@Implementation
	protected boolean ChatMsgParserMsgItemIsEnd(long parser) {
		ImLib.Item i = item(parser);
		return i == null;
	}

	@Implementation
	protected int ChatMsgParserGetMsgItemType(long parser) {
		ImLib.Item i = item(parser);
		return i == null ? 0 : i.type;
	}

	@Implementation
	protected String ChatMsgParserGetMsgItemData(long parser) {
		ImLib.Item i = item(parser);
		return i == null ? "" : i.data;
	}

	@Implementation
	protected long CreateChatMsgBuilder(long imSvc) {
		return ImLib.put(new ImLib.ChatMsg());
	}

	@Implementation
	protected void DestroyChatMsgBuilder(long builder) {
		ImLib.remove(builder);
	}

	@Implementation
	protected int ChatMsgParserGetCmd(long parser) {
		ImLib.ChatMsg m = parsed(parser);
		return m == null ? 0 : m.cmd;
	}

	@Implementation
	protected String ChatMsgParserGetCmdParam(long parser, String name, String defaultValue) {
		ImLib.ChatMsg m = parsed(parser);
		if (m == null || name == null || !m.cmdParams.containsKey(name)) {
			return defaultValue;
		}
		return m.cmdParams.get(name);
	}

	@Implementation
	protected String ChatMsgParserGetHeaderID(long parser, String defaultValue) {
		ImLib.ChatMsg m = parsed(parser);
		return m == null || m.headerId.isEmpty() ? defaultValue : m.headerId;
	}

	@Implementation
	protected int ChatMsgParserGetHeaderVersion(long parser) {
		ImLib.ChatMsg m = parsed(parser);
		return m == null ? 0 : m.version;
	}

	@Implementation
	protected String ChatMsgParserGetHeaderSenderNbr(long parser, String defaultValue) {
		ImLib.ChatMsg m = parsed(parser);
		return m == null || m.senderNbr.isEmpty() ? defaultValue : m.senderNbr;
	}

	@Implementation
	protected String ChatMsgParserGetHeaderSenderNickname(long parser, String defaultValue) {
		ImLib.ChatMsg m = parsed(parser);
		return m == null || m.senderNickname.isEmpty() ? defaultValue : m.senderNickname;
	}

	@Implementation
	protected String ChatMsgParserGetOldCmdInfo(long parser, String action) {
		return "";
	}

	@Implementation
	protected long CreateISP(long owner) {
		// called with imSvc or a builder: the ISP stands alone either way
		return ImLib.put(new ImLib.Isp());
	}

	@Implementation
	protected void DestroyISP(long isp) {
		ImLib.remove(isp);
	}

	@Implementation
	protected void ISPSetExhdFlagEx(long isp, int sessionMsg, int syncMsg, int offlineMsg) {
		withIsp(isp, i -> i.exhdFlag = sessionMsg | syncMsg | offlineMsg);
	}

	@Implementation
	protected void ISPSetSrcStdi(long isp, long buddyID, long myID) {
		withIsp(isp, i -> {
			i.srcBuddy = buddyID;
			i.srcMy = myID;
		});
	}

	@Implementation
	protected void ISPSetDestStdi(long isp, long buddyID, long myID) {
		withIsp(isp, i -> {
			i.destBuddy = buddyID;
			i.destMy = myID;
		});
	}

	@Implementation
	protected void ISPSetStrUserKey(long isp, String key) {
		withIsp(isp, i -> i.strUserKey = ImServer.nz(key));
	}

	@Implementation
	protected long ChatMsgBuilderBuild(long builder) {
		ImLib.ChatMsg m = ImLib.get(builder, ImLib.ChatMsg.class);
		return m == null ? 0 : ImLib.put(new ImLib.Buffer(m.copy(), null));
	}

	@Implementation
	protected void ChatMsgBuilderAddMsgItem(long builder, String data, int type) {
		withBuilder(builder, m -> m.items.add(new ImLib.Item(type, data)));
	}

	@Implementation
	protected void ChatMsgBuilderSetCmd(long builder, int cmd) {
		withBuilder(builder, m -> m.cmd = cmd);
	}

	@Implementation
	protected void ChatMsgBuilderSetCmdParam(long builder, String name, String value) {
		if (name != null) {
			withBuilder(builder, m -> m.cmdParams.put(name, value == null ? "" : value));
		}
	}

	@Implementation
	protected void ChatMsgBuilderSetHeaderID(long builder, String id) {
		withBuilder(builder, m -> m.headerId = ImServer.nz(id));
	}

	@Implementation
	protected void ChatMsgBuilderSetHeaderVersion(long builder, int version) {
		withBuilder(builder, m -> m.version = version);
	}

	@Implementation
	protected void ChatMsgBuilderSetHeaderSenderNbr(long builder, String nbr) {
		withBuilder(builder, m -> m.senderNbr = ImServer.nz(nbr));
	}

	@Implementation
	protected void ChatMsgBuilderSetHeaderSenderNickname(long builder, String nickname) {
		withBuilder(builder, m -> m.senderNickname = ImServer.nz(nickname));
	}

	@Implementation
	protected long CreateUserDefineMsgParser(long imSvc) {
		return ImLib.put(new ImLib.UdMsg());
	}

	@Implementation
	protected void DestroyUserDefineMsgParser(long builder) {
		ImLib.remove(builder);
	}

	@Implementation
	protected boolean UserDefineMsgParserParseImPkt(long impkt, long customBusiCode) {
		// declared (packet, business code): tells whether the packet carries a user-defined body
		String s = body(impkt);
		return s != null && s.startsWith("<ud_msg");
	}

	@Implementation
	protected boolean SetRuntimeMode(long imSvc, long mode) {
		ImServer.Session s = srv().session(imSvc);
		if (s != null) {
			s.runtimeMode = mode;
		}
		return true;
	}

	@Implementation
	protected long UserDefineMsgParserBuild(long builder) {
		ImLib.UdMsg m = ImLib.get(builder, ImLib.UdMsg.class);
		return m == null ? 0 : ImLib.put(new ImLib.Buffer(null, m.toXml()));
	}

	@Implementation
	protected int UserDefineMsgParserReadInt(long parser, String section, String key, int defValue) {
		ImLib.UdMsg m = ImLib.get(parser, ImLib.UdMsg.class);
		return m == null ? defValue : (int) ImData.parseLong(m.read(section, key, null), defValue);
	}

	@Implementation
	protected boolean UserDefineMsgParserWriteInt(long builder, String section, String key, int value) {
		return writeUd(builder, section, key, String.valueOf(value));
	}

	@Implementation
	protected String UserDefineMsgParserReadString(long parser, String section, String key, String defValue) {
		ImLib.UdMsg m = ImLib.get(parser, ImLib.UdMsg.class);
		return m == null ? defValue : m.read(section, key, defValue);
	}

	@Implementation
	protected boolean UserDefineMsgParserWriteString(long builder, String section, String key, String value) {
		return writeUd(builder, section, key, value);
	}

	@Implementation
	protected long CreateImGroupPairList(long imSvc) {
		return ImLib.put(new ImLib.PairList());
	}

	@Implementation
	protected void DestroyImGroupPairList(long list) {
		ImLib.remove(list);
	}

	@Implementation
	protected void ImGroupPairListPushBack(long list, long id, long serverId) {
		ImLib.PairList l = ImLib.get(list, ImLib.PairList.class);
		if (l != null) {
			l.pairs.add(new long[] { id, serverId });
		}
	}

	@Implementation
	protected void DestroyImEvent(long imSvc, long event) {
		ImLib.destroyEvent(event);
	}

	@Implementation
	protected boolean FileEnCrypt(long imSvc, String src, String dst, int flag, int fileSum) {
		return copyFile(src, dst);
	}

	@Implementation
	protected boolean FileDeCrypt(long imSvc, String src, String dst, int flag) {
		// the stand-in files are not encrypted: a plain copy
		return copyFile(src, dst);
	}

	@Implementation
	protected void DestroyBuffer(long buf) {
		ImLib.remove(buf);
	}

	@Implementation
	protected String GetImPktRowBodyCopy(long imSvc, long impkt) {
		return body(impkt);
	}

	@Implementation
	protected int BufferGetLength(long buf) {
		String s = body(buf);
		return s == null ? 0 : s.length();
	}

	@Implementation
	protected long BufferGetRdPtr(long buf) {
		return buf;
	}

	@Implementation
	protected String GetMyNbr(long imSvc) {
		return srv().myNbr(imSvc);
	}

	@Implementation
	protected String GetMyToken(long imSvc) {
		return srv().token(imSvc);
	}

	@Implementation
	protected Object[] GetAotImUserStatusInfoList(long imSvc, long list) {
		return ImServer.statusInfos(ImLib.get(list, ImLib.StatusList.class), AotImSvc.class.getClassLoader());
	}

	@Implementation
	protected void ISPSetCustomBusiCode(long isp, long code) {
		withIsp(isp, i -> i.customBusiCode = code);
	}

	@Implementation
	protected void ISPSetDestGuid(long isp, String guid) {
		withIsp(isp, i -> i.destGuid = ImServer.nz(guid));
	}

	@Implementation
	protected void ISPSetExhdFlag(long isp, long value) {
		withIsp(isp, i -> i.exhdFlag = value);
	}

	@Implementation
	protected boolean SubscribeMsgEnt(long imSvc, long pairList) {
		return srv().subscribeEnt(imSvc, ImLib.get(pairList, ImLib.PairList.class));
	}

	@Implementation
	protected boolean UndoSubscribeMsgTribe(long imSvc, long pairList) {
		return srv().subscribeTribes(imSvc, ImLib.get(pairList, ImLib.PairList.class), false);
	}

	@Implementation
	protected boolean SubscribeMsgTribe(long imSvc, long pairList) {
		// called with a group pair list handle
		return srv().subscribeTribes(imSvc, ImLib.get(pairList, ImLib.PairList.class), true);
	}

	@Implementation
	protected boolean GetTribeMemberOnlineList(long imSvc, long entId, int mode) {
		return true;
	}

	@Implementation
	protected boolean ChangeMyStatus(long imSvc, int status) {
		return srv().changeMyStatus(imSvc, status);
	}

	@Implementation
	protected boolean ImsLogin(long imSvc, int mode) {
		return srv().imsLogin(imSvc, mode);
	}

	@Implementation
	protected boolean ImsLogout(long imSvc) {
		return srv().imsLogout(imSvc);
	}

	@Implementation
	protected boolean ImsIsOnline(long imSvc) {
		return srv().isOnline(imSvc);
	}

	@Implementation
	protected boolean LgsGetBuddyList(long imSvc) {
		return srv().lgsGetBuddyList(imSvc);
	}

	@Implementation
	protected boolean LgsGetTribeMemberList(long imSvc, String gids) {
		return srv().lgsGetTribeMemberList(imSvc, gids);
	}

	@Implementation
	protected boolean LgsGetUserData(long imSvc) {
		return srv().lgsGetUserData(imSvc);
	}

	@Implementation
	protected boolean LgsGetNbr(long imSvc, String userName) {
		return srv().lgsGetNbr(imSvc, userName);
	}

	@Implementation
	protected boolean LgsAuth(long imSvc, String password) {
		return srv().lgsAuth(imSvc, password);
	}

	@Implementation
	protected void LgsCancel(long imSvc) {
		srv().lgsCancel(imSvc);
	}

	@Implementation
	protected boolean LgsGetConfig(long imSvc, long offdays) {
		return srv().lgsGetConfig(imSvc);
	}

	@Implementation
	protected int IMDReadServerConfigInt(long imSvc, String key, int defValue) {
		return (int) ImData.parseLong(srv().readConfig(imSvc, key, String.valueOf(defValue)), defValue);
	}

	@Implementation
	protected String IMDReadServerConfigString(long imSvc, String key, String defValue) {
		return srv().readConfig(imSvc, key, defValue);
	}

	@Implementation
	protected boolean CanYouJoinToTribe(long imSvc, int pic, long tribeId, String name, long serverId, String adminNbr, String adminName, long adminId, String newNbr, String newName, long newId) {
		// called as (imSvc, picture, tribe, name, server, admin number, admin name, admin id, new number, new name, new id)
		return srv().inviteToTribe(imSvc, pic, tribeId, name, serverId, adminNbr, adminName, adminId, newNbr, newName, newId);
	}

	@Implementation
	protected boolean CanIJoinToTribe(long imSvc, int pic, long tribeId, String name, long serverId, String adminNbr, String adminName, long adminId, String newNbr, String newName, long newId, String password) {
		return srv().askToJoinTribe(imSvc, pic, tribeId, name, serverId, adminNbr, adminName, adminId, newNbr, newName, newId);
	}

	@Implementation
	protected boolean SendJoinToTribeResult(long imSvc, int result, int pic, long tribeId, String name, long serverId, String adminNbr, String adminName, long adminId, String newNbr, String newName, long newId, String message) {
		// called as (imSvc, result, picture, tribe, name, server, admin number, admin name, admin id, new number, new name, new id, message)
		return srv().joinTribeResult(imSvc, result, pic, tribeId, name, serverId, adminNbr, adminName, adminId, newNbr, newName, newId, message);
	}

	@Implementation
	protected long ReadBuddySyncMsgReslutGetBuddyID(long result) {
		return msgLong(result, r -> r.id1);
	}

	@Implementation
	protected long ReadBuddySyncMsgReslutGetMsgCount(long result) {
		return msgLong(result, r -> r.count);
	}

	@Implementation
	protected String ReadBuddySyncMsgReslutGetNextMsgKey(long result) {
		return nextKey(result);
	}

	@Implementation
	protected long ReadBuddySyncMsgReslutGetNextMsgSeq(long result) {
		return nextLong(result, m -> m.seq);
	}

	@Implementation
	protected long ReadBuddySyncMsgReslutGetNextMsgTimeStamp(long result) {
		return nextLong(result, m -> m.ts);
	}

	@Implementation
	protected boolean ReadBuddySyncMsgReslutHaveNextMsg(long result) {
		return haveNextMsg();
	}

	@Implementation
	protected long CreateLongVector(long imSvc) {
		return ImLib.put(new ImLib.LongVector());
	}

	@Implementation
	protected void DestroyLongVector(long longVector) {
		ImLib.remove(longVector);
	}

	@Implementation
	protected void LongVectorPushBack(long vector, long value) {
		ImLib.LongVector v = ImLib.get(vector, ImLib.LongVector.class);
		if (v != null) {
			v.values.add(value);
		}
	}

	@Implementation
	protected long CreateReadBuddySyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadBuddySyncMsgParam"));
	}

	@Implementation
	protected void DestroyReadBuddySyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected void ReadBuddySyncMsgParamSetVal(long param, long a1, long a2, long a3, long a4, long a5, long a6, long a7, String s8, long a9, long a10, String s11) {
		// called as (param, buddy, max count, max len, how read, how write, begin time, begin seq, begin key, end time, end seq, end key)
		setVal(param, new long[] { a1, a2, a3, a4, a5, a6, a7, a9, a10 }, s8, s11);
	}

	@Implementation
	protected boolean MQUESreadBuddySyncMsg(long imSvc, long param) {
		return srv().readBuddySync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected long CreateReadTribeSyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadTribeSyncMsgParam"));
	}

	@Implementation
	protected void ReadTribeSyncMsgParamSetVal(long param, long a1, long a2, long a3, long a4, long a5, long a6, long a7, long a8, String s9, long a10, long a11, String s12) {
		// called as (param, tribe, server, max count, max len, how read, how write, begin time, begin seq, begin key, end time, end seq, end key)
		setVal(param, new long[] { a1, a2, a3, a4, a5, a6, a7, a8, a10, a11 }, s9, s12);
	}

	@Implementation
	protected boolean MQUESreadTribeSyncMsg(long imSvc, long param) {
		return srv().readTribeSync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadTribeSyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadEntDepSyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadEntDepSyncMsgParam"));
	}

	@Implementation
	protected void ReadEntDepSyncMsgParamSetVal(long param, long a1, long a2, long a3, long a4, long a5, long a6, long a7, long a8, long a9, String s10, long a11, long a12, String s13) {
		// called as (param, ent, dep, server, max count, max len, how read, how write, begin time, begin seq, begin key, end time, end seq, end key)
		setVal(param, new long[] { a1, a2, a3, a4, a5, a6, a7, a8, a9, a11, a12 }, s10, s13);
	}

	@Implementation
	protected boolean MQUESreadEntDepSyncMsg(long imSvc, long param) {
		return srv().readDeptSync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadEntDepSyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long ReadEntDepSyncMsgReslutGetEntID(long result) {
		return msgLong(result, r -> r.id1);
	}

	@Implementation
	protected long ReadEntDepSyncMsgReslutGetDepID(long result) {
		return msgLong(result, r -> r.id2);
	}

	@Implementation
	protected long ReadEntDepSyncMsgReslutGetMsgCount(long result) {
		return msgLong(result, r -> r.count);
	}

	@Implementation
	protected String ReadEntDepSyncMsgReslutGetNextMsgKey(long result) {
		return nextKey(result);
	}

	@Implementation
	protected long ReadEntDepSyncMsgReslutGetNextMsgSeq(long result) {
		return nextLong(result, m -> m.seq);
	}

	@Implementation
	protected long ReadEntDepSyncMsgReslutGetNextMsgTimeStamp(long result) {
		return nextLong(result, m -> m.ts);
	}

	@Implementation
	protected boolean ReadEntDepSyncMsgReslutHaveNextMsg(long result) {
		return haveNextMsg();
	}

	@Implementation
	protected long CreateReadBuddyOfflineMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadBuddyOfflineMsgParam"));
	}

	@Implementation
	protected void ReadBuddyOfflineMsgParamSetVal(long param, long a1, long a2, long a3, long a4, long a5, long a6, String s7, long a8, long a9, String s10) {
		// called as (param, max count, max len, how read, how write, begin time, 0, "", end time, 0, "")
		setVal(param, new long[] { a1, a2, a3, a4, a5, a6, a8, a9 }, s7, s10);
	}

	@Implementation
	protected boolean MQUESreadBuddyOfflineMsg(long imSvc, long param) {
		return srv().readBuddyOffline(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadBuddyOfflineMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadTribeListOfflineMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadTribeListOfflineMsgParam"));
	}

	@Implementation
	protected void ReadTribeListOfflineMsgParamPushback(long param, long serverId, long tribeId) {
		// called as (param, server id, tribe id)
		pushRow(param, null, serverId, tribeId);
	}

	@Implementation
	protected boolean MQUESreadTribeListOfflineMsg(long imSvc, long param) {
		return srv().readTribeOffline(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadTribeListOfflineMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadEntDepListLastSyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadEntDepListLastSyncMsgParam"));
	}

	@Implementation
	protected void ReadEntDepListLastSyncMsgReslutGotoBegin(long result) {
		rowsBegin(result);
	}

	@Implementation
	protected void ReadEntDepListLastSyncMsgReslutGotoNext(long result) {
		rowsNext(result);
	}

	@Implementation
	protected boolean ReadEntDepListLastSyncMsgReslutIsEnd(long result) {
		return rowsEnd(result);
	}

	@Implementation
	protected long ReadEntDepListLastSyncMsgReslutIteratorGetDepID(long result) {
		return col(result, 0);
	}

	@Implementation
	protected long ReadEntDepListLastSyncMsgReslutIteratorGetSyncMsgCount(long result) {
		return col(result, 1);
	}

	@Implementation
	protected long ReadEntDepListLastSyncMsgReslutIteratorGetOfflineMsgCount(long result) {
		return col(result, 2);
	}

	@Implementation
	protected long ReadEntDepListLastSyncMsgReslutSize(long result) {
		return rowsSize(result);
	}

	@Implementation
	protected void ReadEntDepListLastSyncMsgParamPushbackToEndList(long param, long serverId, long id, long time, long seq, String key) {
		// called as (param, server id, id, time, seq, key)
		pushRow(param, key, serverId, id, time, seq);
	}

	@Implementation
	protected void ReadEntDepListLastSyncMsgParamPushback(long param, long serverId, long id, long time, long seq, String key) {
		// called as (param, server id, id, time, seq, key)
		pushRow(param, key, serverId, id, time, seq);
	}

	@Implementation
	protected boolean MQUESreadEntDepListLastSyncMsg(long imSvc, long param) {
		return srv().readDeptLastSync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadEntDepListLastSyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadEntDepListOfflineMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadEntDepListOfflineMsgParam"));
	}

	@Implementation
	protected void ReadEntDepListOfflineMsgParamPushback(long param, long serverId, long depId) {
		// called as (param, server id, department id)
		pushRow(param, null, serverId, depId);
	}

	@Implementation
	protected boolean MQUESreadEntDepListOfflineMsg(long imSvc, long param) {
		return srv().readDeptOffline(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadEntDepListOfflineMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadTribeListLastSyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadTribeListLastSyncMsgParam"));
	}

	@Implementation
	protected void ReadTribeListLastSyncMsgReslutGotoBegin(long result) {
		rowsBegin(result);
	}

	@Implementation
	protected void ReadTribeListLastSyncMsgReslutGotoNext(long result) {
		rowsNext(result);
	}

	@Implementation
	protected boolean ReadTribeListLastSyncMsgReslutIsEnd(long result) {
		return rowsEnd(result);
	}

	@Implementation
	protected long ReadTribeListLastSyncMsgReslutIteratorGetOfflineMsgCount(long result) {
		return col(result, 2);
	}

	@Implementation
	protected long ReadTribeListLastSyncMsgReslutIteratorGetSyncMsgCount(long result) {
		return col(result, 1);
	}

	@Implementation
	protected long ReadTribeListLastSyncMsgReslutIteratorGetTribeID(long result) {
		return col(result, 0);
	}

	@Implementation
	protected long ReadTribeListLastSyncMsgReslutSize(long result) {
		return rowsSize(result);
	}

	@Implementation
	protected void ReadTribeListLastSyncMsgParamPushbackToEndList(long param, long serverId, long id, long time, long seq, String key) {
		// called as (param, server id, id, time, seq, key)
		pushRow(param, key, serverId, id, time, seq);
	}

	@Implementation
	protected void ReadTribeListLastSyncMsgParamPushback(long param, long serverId, long id, long time, long seq, String key) {
		// called as (param, server id, id, time, seq, key)
		pushRow(param, key, serverId, id, time, seq);
	}

	@Implementation
	protected boolean MQUESreadTribeListLastSyncMsg(long imSvc, long param) {
		return srv().readTribeLastSync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadTribeListLastSyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected long CreateReadBuddylistLastSyncMsgParam(long imSvc) {
		return ImLib.put(new ImLib.Param("ReadBuddylistLastSyncMsgParam"));
	}

	@Implementation
	protected void ReadBuddylistLastSyncMsgReslutGotoBegin(long result) {
		rowsBegin(result);
	}

	@Implementation
	protected void ReadBuddylistLastSyncMsgReslutGotoNext(long result) {
		rowsNext(result);
	}

	@Implementation
	protected boolean ReadBuddylistLastSyncMsgReslutIsEnd(long result) {
		return rowsEnd(result);
	}

	@Implementation
	protected long ReadBuddylistLastSyncMsgReslutIteratorGetBuddyID(long result) {
		return col(result, 0);
	}

	@Implementation
	protected long ReadBuddylistLastSyncMsgReslutIteratorGetSyncMsgCount(long result) {
		return col(result, 1);
	}

	@Implementation
	protected long ReadBuddylistLastSyncMsgReslutIteratorGetOfflineMsgCount(long result) {
		return col(result, 2);
	}

	@Implementation
	protected long ReadBuddylistLastSyncMsgReslutSize(long result) {
		return rowsSize(result);
	}

	@Implementation
	protected void ReadBuddylistLastSyncMsgParamPushbackToEndLIst(long param, long buddyId, long time, long seq, String key) {
		// called as (param, buddy id, time, seq, key)
		pushRow(param, key, buddyId, time, seq);
	}

	@Implementation
	protected void ReadBuddylistLastSyncMsgParamPushback(long param, long buddyId, long time, long seq, String key) {
		// called as (param, buddy id, time, seq, key)
		pushRow(param, key, buddyId, time, seq);
	}

	@Implementation
	protected boolean MQUESreadBuddylistLastSyncMsg(long imSvc, long param) {
		return srv().readBuddyLastSync(imSvc, ImLib.get(param, ImLib.Param.class));
	}

	@Implementation
	protected void DestroyReadBuddylistLastSyncMsgParam(long param) {
		ImLib.remove(param);
	}

	@Implementation
	protected void InitEntInfo(long imSvc, int entID, int depID) {
		// the server knows the organisation already
	}

	@Implementation
	protected boolean MQUESgetRecentContactsBuddyList(long imSvc) {
		return srv().recentContacts(imSvc);
	}

	@Implementation
	protected void RecentContactsListResultGotoBegin(long result) {
		rowsBegin(result);
	}

	@Implementation
	protected void RecentContactsListResultGotoNext(long result) {
		rowsNext(result);
	}

	@Implementation
	protected boolean RecentContactsListResultIsEnd(long result) {
		return rowsEnd(result);
	}

	@Implementation
	protected long RecentContactsListResultIteratorGetBuddyID(long result) {
		return col(result, 0);
	}

	@Implementation
	protected long RecentContactsListResultIteratorGetSeq(long result) {
		return col(result, 1);
	}

	@Implementation
	protected long RecentContactsListResultIteratorGetTimeStamp(long result) {
		return col(result, 2);
	}

	@Implementation
	protected String RecentContactsListResultIteratorGetMsgKey(long result) {
		ImLib.RowResult r = rows(result);
		return r == null ? "" : r.key();
	}

	@Implementation
	protected long ReadTribeSyncMsgReslutGetMsgCount(long result) {
		return msgLong(result, r -> r.count);
	}

	@Implementation
	protected long ReadTribeSyncMsgReslutGetTribeID(long result) {
		return msgLong(result, r -> r.id1);
	}

	@Implementation
	protected String ReadTribeSyncMsgReslutGetNextMsgKey(long result) {
		return nextKey(result);
	}

	@Implementation
	protected long ReadTribeSyncMsgReslutGetNextMsgSeq(long result) {
		return nextLong(result, m -> m.seq);
	}

	@Implementation
	protected long ReadTribeSyncMsgReslutGetNextMsgTimeStamp(long result) {
		return nextLong(result, m -> m.ts);
	}

	@Implementation
	protected boolean ReadTribeSyncMsgReslutHaveNextMsg(long result) {
		return haveNextMsg();
	}

	@Implementation
	protected boolean FeatureAddBuddyToDB(long imSvc, int fgId, String nbr, long userKey) {
		// called as (imSvc, friend group id, number, user key)
		return srv().addBuddyToDB(imSvc, fgId, nbr, userKey);
	}

	@Implementation
	protected boolean FeatureDeleteBuddyToDB(long imSvc, String nbr, long buddyId, long userKey) {
		return srv().deleteBuddy(imSvc, nbr, buddyId, userKey);
	}

	@Implementation
	protected boolean FeatureAddBuddyGroup(long imSvc, String groupName, long userKey) {
		return srv().addFriendGroup(imSvc, groupName, userKey);
	}

	@Implementation
	protected boolean FeatureDeleteBuddyGroup(long imSvc, int groupId, long userKey) {
		return srv().deleteFriendGroup(imSvc, groupId, userKey);
	}

	@Implementation
	protected boolean FeatureChangeBuddyMemo(long imSvc, String nbr, String memo, long userKey) {
		return srv().changeBuddyMemo(imSvc, nbr, memo, userKey);
	}

	@Implementation
	protected boolean FeatureChangeBuddyGroup(long imSvc, String oldName, int groupId, String newName, long userKey) {
		// called as (imSvc, old name, group id, new name, user key)
		return srv().renameFriendGroup(imSvc, oldName, groupId, newName, userKey);
	}

	@Implementation
	protected boolean FeatureGetUserInfo(long imSvc, String nbr, long userKey) {
		return srv().getUserInfo(imSvc, nbr, userKey);
	}

	@Implementation
	protected boolean FeatureGetBuddyInfo(long imSvc, String nbr, long userKey) {
		return srv().getUserInfo(imSvc, nbr, userKey);
	}

	@Implementation
	protected boolean FeatureGetBuddyList(long imSvc, long userKey) {
		return srv().lgsGetBuddyList(imSvc);
	}

	@Implementation
	protected boolean FeatureGetSrvNotifyMsg(long imSvc, long lastUpdateTime) {
		return srv().session(imSvc) != null;
	}

	@Implementation
	protected boolean FeatureGetAccountBalance(long imSvc, long userKey) {
		return false;
	}

	@Implementation
	protected boolean FeatureMoveBuddyToGroup(long imSvc, int groupId, String nbr, long userKey) {
		return srv().moveBuddy(imSvc, groupId, nbr, userKey);
	}

	@Implementation
	protected boolean FeatureChangeTataInfo(long imSvc, String nickName, String sex, String birthday, String mobile, String homePhone, String workPhone, String telFixWork, String sign, String face, String faceUrl, String email, long userKey) {
		// called as (imSvc, nickname, sex, birthday, mobile, home phone, office phone, office extension, sign, face, face url, email, user key)
		return srv().changeMyInfo(imSvc, nickName, sex, birthday, mobile, homePhone, workPhone, telFixWork, sign, face, faceUrl, email, userKey);
	}

	@Implementation
	protected boolean FeatureChangeTempTribeName(long imSvc, String name, long tribeId, long userKey) {
		return srv().renameDiscussion(imSvc, name, tribeId, userKey);
	}

	@Implementation
	protected boolean FeatureGetTribeInfo(long imSvc, long tribeId, long userKey) {
		return srv().getTribeInfo(imSvc, tribeId, userKey);
	}

	@Implementation
	protected boolean FeatureCreateTempTribe(long imSvc, String name, String nbrList, long userKey) {
		return srv().createDiscussion(imSvc, name, nbrList, userKey);
	}

	@Implementation
	protected boolean FeatureSetTribeMemberPower(long imSvc, long tribeId, String nbr, int power, long userKey) {
		return srv().setTribePower(imSvc, tribeId, nbr, power, userKey);
	}

	@Implementation
	protected boolean FeatureChangeTribeInfoe(long imSvc, long tribeId, String name, int type, int pic, int authFlag, int attribute, String broadcast, String synopsis, int kinds, long userKey) {
		// called as (imSvc, tribe, name, type, picture, auth flag, attribute, broadcast, synopsis, kinds, user key)
		return srv().changeTribeInfo(imSvc, tribeId, name, type, pic, authFlag, attribute, broadcast, synopsis, kinds, userKey);
	}

	@Implementation
	protected boolean FeatureAddMemberToTribe(long imSvc, long tribeId, String nbrList, long userKey) {
		return srv().addTribeMembers(imSvc, tribeId, nbrList, userKey);
	}

	@Implementation
	protected boolean FeatureCreateTribe(long imSvc, String name, int type, int pic, int authFlag, int attribute, String broadcast, String synopsis, int closure, long userKey) {
		// called as (imSvc, name, type, picture, auth flag, attribute, broadcast, synopsis, 0, user key)
		return srv().createTribe(imSvc, name, type, pic, authFlag, attribute, broadcast, synopsis, userKey);
	}

	@Implementation
	protected boolean FeatureDeleteTribe(long imSvc, long tribeId, long userKey) {
		return srv().deleteTribe(imSvc, tribeId, userKey);
	}

	@Implementation
	protected boolean FeatureDeleteTribeMember(long imSvc, long tribeId, String nbrList, long userKey) {
		return srv().deleteTribeMembers(imSvc, tribeId, nbrList, userKey);
	}

	@Implementation
	protected long ReadBuddyOfflineMsgResultGetMsgCount(long result) {
		return msgLong(result, r -> r.count);
	}

	@Implementation
	protected long ReadBuddyOfflineMsgResultGetMsgSeqBegin(long result) {
		return msgLong(result, r -> r.seqBegin);
	}

	@Implementation
	protected long ReadBuddyOfflineMsgResultGetMsgSeqEnd(long result) {
		return msgLong(result, r -> r.seqEnd);
	}

	@Implementation
	protected long ReadBuddyOfflineMsgResultGetNextMsgSeq(long result) {
		return nextLong(result, m -> m.seq);
	}

	@Implementation
	protected long ReadBuddyOfflineMsgResultGetNextMsgTimeStamp(long result) {
		return nextLong(result, m -> m.ts);
	}

	@Implementation
	protected String ReadBuddyOfflineMsgResultGetNextMsgKey(long result) {
		return nextKey(result);
	}

	@Implementation
	protected boolean ReadBuddyOfflineMsgResultHaveNextMsg(long result) {
		return haveNextMsg();
	}

	@Implementation
	protected boolean SendSingleChatMsg(long imSvc, long buddyId, String peerNbr, long buffer, long isp) {
		// called as (imSvc, session user id, peer number, buffer, isp)
		return srv().sendSingleChat(imSvc, buddyId, peerNbr, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendTbmUserDefineMsg(long imSvc, long tribeId, long buffer, long isp) {
		return srv().sendTbmUserDefine(imSvc, tribeId, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendEntChatMsg(long imSvc, long depId, long ccUserId, long buffer, long isp) {
		// called as (imSvc, department id, cc user id, buffer, isp)
		return srv().sendEntChat(imSvc, depId, ccUserId, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendEbmUserDefineMsg(long imSvc, long depId, long buffer, long isp, long ccUserId) {
		// called as (imSvc, department id, buffer, isp, cc user id), not as declared
		return srv().sendEbmUserDefine(imSvc, depId, buf(buffer), isp(isp), ccUserId);
	}

	@Implementation
	protected boolean SendD2DUserDefineMsg(long imSvc, long buffer, long isp) {
		// called as (imSvc, buffer, isp)
		return srv().sendD2DUserDefine(imSvc, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendT2TUserDefineMsg(long imSvc, long userId, String nbr, long buffer, long isp) {
		// called as (imSvc, user id, user number, buffer, isp)
		return srv().sendT2TUserDefine(imSvc, userId, nbr, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendAddBuddyInvite(long imSvc, long senderId, String senderNbr, String senderName, int fgId, long receiverId, String receiverNbr, String receiverName, String message) {
		// called as (imSvc, requester id, requester number, requester name, friend group, receiver id, receiver number, receiver name, message)
		return srv().addBuddyInvite(imSvc, senderId, senderNbr, senderName, fgId, receiverId, receiverNbr, receiverName, message);
	}

	@Implementation
	protected boolean FeatureAddMemberToTempTribe(long imSvc, long tribeId, String nbrList, long userKey) {
		return srv().addDiscussionMembers(imSvc, tribeId, nbrList, userKey);
	}

	@Implementation
	protected boolean FeatureExitTempTribe(long imSvc, long tribeId, long userKey) {
		return srv().exitDiscussion(imSvc, tribeId, userKey);
	}

	@Implementation
	protected boolean SendGetMyDeviceOnlineList(long imSvc) {
		return srv().getMyDeviceOnlineList(imSvc);
	}

	@Implementation
	protected boolean SendGetUserListStatus(long imSvc, long vector) {
		ImLib.LongVector v = ImLib.get(vector, ImLib.LongVector.class);
		return v != null && srv().sendBuddyList(imSvc, v.values, ImServer.EV_USER_STATUS_LIST);
	}

	@Implementation
	protected boolean SendTribeChatMsg(long imSvc, long tribeId, long buffer, long isp) {
		return srv().sendTribeChat(imSvc, tribeId, buf(buffer), isp(isp));
	}

	@Implementation
	protected boolean SendChatInputting(long imSvc, long ToID, String ToGuid, String FromGuid) {
		return true;
	}

	@Implementation
	protected boolean SendD2DChatMsg(long imSvc, long buffer, long isp) {
		// called as (imSvc, buffer, isp)
		return srv().sendD2DChat(imSvc, buf(buffer), isp(isp));
	}

	@Implementation
	protected byte[] DecodeSip(long imSvc, byte[] param, int paramSize) {
		return copyOf(param, paramSize);
	}

	@Implementation
	protected byte[] EncodeSip(long imSvc, byte[] param, int paramSize) {
		// the stand-in SIP link carries plain bytes
		return copyOf(param, paramSize);
	}

	@Implementation
	protected boolean SendExchangeBuddyInfo(long imSvc, long buddyID) {
		return true;
	}

	@Implementation
	protected boolean SendExchangeBuddyInfo(long imSvc, long buddyID, String nbr, int flag, String data) {
		return true;
	}

	@Implementation
	protected boolean SendExchangeUserPersonData(long imSvc, long buddyID, String nbr, long timeStamp, int flag) {
		return true;
	}

	@Implementation
	protected boolean SendAddBuddyResult(long imSvc, int result, long answererId, String answererNbr, String answererName, int fgId, long requesterId, String requesterNbr, String requesterName, String message) {
		// called as (imSvc, result, answerer id, answerer number, answerer name, group, requester id, requester number, requester name, message)
		return srv().addBuddyResult(imSvc, result, answererId, answererNbr, answererName, fgId, requesterId, requesterNbr, requesterName, message);
	}

	@Implementation
	protected boolean SendDelBuddy(long imSvc, long userId, String nbr) {
		return srv().delBuddyNotify(imSvc, userId, nbr);
	}

	@Implementation
	protected boolean SendBuddyList(long imSvc, long vector) {
		ImLib.LongVector v = ImLib.get(vector, ImLib.LongVector.class);
		return v != null && srv().sendBuddyList(imSvc, v.values, ImServer.EV_BUDDY_ONLINE_LIST);
	}

	@Implementation
	protected boolean FeatureGetTribeMemberList(long imSvc, long tribeId, long userKey) {
		return srv().lgsGetTribeMemberList(imSvc, String.valueOf(tribeId));
	}

	@Implementation
	protected String EncodePwd(long imSvc, String nbr, String password) {
		// called as (imSvc, number, password)
		return ImServer.encodePassword(nbr, password);
	}
}
