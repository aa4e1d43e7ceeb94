/*
 * Stands in for the client half of the native IM library (libaot_im): the handle table and the
 * objects behind the long handles the Java side passes around (service sessions, chat message
 * builders and parsers, user-defined message builders, ISPs, group pair lists, long vectors,
 * query parameters, result iterators, status lists, packets, events and buffers). The server half
 * is ImServer; ShadowAotImSvc routes each native call here or there.
 */
package cn.calnotra.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ImLib {

	private ImLib() {
	}

	// ---------------------------------------------------------------- handle table

	private static final AtomicLong NEXT = new AtomicLong(0x10000);
	private static final ConcurrentHashMap<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();

	public static long put(Object o) {
		if (o == null) {
			return 0;
		}
		long h = NEXT.getAndIncrement();
		HANDLES.put(h, o);
		return h;
	}

	public static <T> T get(long h, Class<T> type) {
		Object o = HANDLES.get(h);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	public static Object remove(long h) {
		return HANDLES.remove(h);
	}

	// ---------------------------------------------------------------- chat messages

	/** One item of a chat message body: text/smiley items and the image item ("imcc-http-…"). */
	public static class Item {
		public final int type;
		public final String data;

		Item(int type, String data) {
			this.type = type;
			this.data = data == null ? "" : data;
		}
	}

	/** A chat message as the builder made it and the parser reads it. */
	public static class ChatMsg {
		public String headerId = "";
		public int version = 1;
		public String senderNbr = "";
		public String senderNickname = "";
		public final List<Item> items = new ArrayList<Item>();
		public int cmd;
		public final LinkedHashMap<String, String> cmdParams = new LinkedHashMap<String, String>();

		ChatMsg copy() {
			ChatMsg c = new ChatMsg();
			c.headerId = headerId;
			c.version = version;
			c.senderNbr = senderNbr;
			c.senderNickname = senderNickname;
			c.items.addAll(items);
			c.cmd = cmd;
			c.cmdParams.putAll(cmdParams);
			return c;
		}

		/** The text of the items, for the peer API and tests. */
		public String text() {
			StringBuilder sb = new StringBuilder();
			for (Item i : items) {
				sb.append(i.data);
			}
			return sb.toString();
		}

		/** Raw body of a chat packet as GetImPktRowBodyCopy gives it. */
		public String toXml() {
			StringBuilder sb = new StringBuilder();
			sb.append("<chat_msg");
			ImXml.attr(sb, "id", headerId);
			ImXml.attr(sb, "version", version);
			ImXml.attr(sb, "sender_nbr", senderNbr);
			ImXml.attr(sb, "sender_nickname", senderNickname);
			sb.append(">");
			for (Item i : items) {
				sb.append("<item");
				ImXml.attr(sb, "type", i.type);
				sb.append(">").append(ImXml.text(i.data)).append("</item>");
			}
			if (cmd != 0) {
				sb.append("<cmd");
				ImXml.attr(sb, "id", cmd);
				sb.append(">");
				for (Map.Entry<String, String> e : cmdParams.entrySet()) {
					sb.append("<param");
					ImXml.attr(sb, "name", e.getKey());
					ImXml.attr(sb, "value", e.getValue());
					sb.append("/>");
				}
				sb.append("</cmd>");
			}
			sb.append("</chat_msg>");
			return sb.toString();
		}
	}

	/** CreateChatMsgParser: reads the ChatMsg of a packet, item by item. */
	public static class ChatParser {
		ChatMsg msg;
		int index;
	}

	// ---------------------------------------------------------------- user-defined messages

	/**
	 * CreateUserDefineMsgParser: the callers use it as a builder of sections and keys (WriteString),
	 * built into &lt;ud_msg&gt;&lt;section key="value" …/&gt;&lt;/ud_msg&gt;.
	 */
	public static class UdMsg {
		public final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

		void write(String section, String key, String value) {
			LinkedHashMap<String, String> s = sections.get(section);
			if (s == null) {
				s = new LinkedHashMap<String, String>();
				sections.put(section, s);
			}
			s.put(key, value == null ? "" : value);
		}

		String read(String section, String key, String def) {
			LinkedHashMap<String, String> s = sections.get(section);
			if (s == null || !s.containsKey(key)) {
				return def;
			}
			return s.get(key);
		}

		public String toXml() {
			StringBuilder sb = new StringBuilder("<ud_msg>");
			for (Map.Entry<String, LinkedHashMap<String, String>> s : sections.entrySet()) {
				sb.append("<").append(s.getKey());
				for (Map.Entry<String, String> kv : s.getValue().entrySet()) {
					ImXml.attr(sb, kv.getKey(), kv.getValue());
				}
				sb.append("/>");
			}
			sb.append("</ud_msg>");
			return sb.toString();
		}
	}

	/** A built message (ChatMsgBuilderBuild / UserDefineMsgParserBuild), released by DestroyBuffer. */
	public static class Buffer {
		public final ChatMsg chat;
		public final String udBody;

		Buffer(ChatMsg chat, String udBody) {
			this.chat = chat;
			this.udBody = udBody;
		}

		public String body() {
			return chat != null ? chat.toXml() : (udBody == null ? "" : udBody);
		}
	}

	/** The send parameters (CreateISP): business code, packet flags, user key, source/destination. */
	public static class Isp {
		public long customBusiCode;
		public long exhdFlag;
		public String strUserKey = "";
		public String destGuid = "";
		public long srcBuddy, srcMy, destBuddy, destMy;
	}

	// ---------------------------------------------------------------- lists and query parameters

	/** CreateImGroupPairList: pairs (id, server id). */
	public static class PairList {
		public final List<long[]> pairs = new ArrayList<long[]>();
	}

	/** CreateLongVector. */
	public static class LongVector {
		public final List<Long> values = new ArrayList<Long>();
	}

	/** Every Create*Param handle: the raw values of SetVal and the rows of Pushback, as passed. */
	public static class Param {
		public final String kind;
		public long[] values = new long[0];
		public String[] strings = new String[0];
		public final List<long[]> rows = new ArrayList<long[]>();
		public final List<String> rowKeys = new ArrayList<String>();

		Param(String kind) {
			this.kind = kind;
		}
	}

	/** An iterator over rows of longs (last-sync results, recent contacts); keys go with the rows. */
	public static class RowResult {
		public final List<long[]> rows = new ArrayList<long[]>();
		public final List<String> keys = new ArrayList<String>();
		int cursor;

		long at(int col) {
			if (cursor < 0 || cursor >= rows.size()) {
				return 0;
			}
			long[] r = rows.get(cursor);
			return col < r.length ? r[col] : 0;
		}

		String key() {
			return cursor >= 0 && cursor < keys.size() ? keys.get(cursor) : "";
		}
	}

	/** A sync or offline read result: the session ids, the count and the keys of the messages read. */
	public static class MsgResult {
		public long id1;
		public long id2;
		public long count;
		public long seqBegin;
		public long seqEnd;
		public final List<ImServer.Stored> msgs = new ArrayList<ImServer.Stored>();

		/** The newest message read: the key the client continues from. */
		ImServer.Stored next() {
			return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
		}
	}

	/** A list of presence entries, turned into AotImUserStatusInfo objects on request. */
	public static class StatusList {
		public final List<ImServer.Status> entries = new ArrayList<ImServer.Status>();
	}

	// ---------------------------------------------------------------- packets and events

	/** The packet of an event (ImPktImpl): its raw body, and the chat message when it carries one. */
	public static class Packet {
		public final String body;
		public final ChatMsg chat;

		Packet(String body, ChatMsg chat) {
			this.body = body == null ? "" : body;
			this.chat = chat;
		}
	}

	/** The event record (EventImpl): what DestroyImEvent releases. */
	public static class EventRec {
		final List<Long> handles = new ArrayList<Long>();
		String body = "";
	}

	/** Releases an event and everything it owns; safe to call twice. */
	static void destroyEvent(long eventHandle) {
		Object o = remove(eventHandle);
		if (o instanceof EventRec) {
			for (Long h : ((EventRec) o).handles) {
				remove(h);
			}
		}
	}
}
