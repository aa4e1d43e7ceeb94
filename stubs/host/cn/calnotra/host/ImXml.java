/*
 * Part of the stand-in IM server: writes the XML packet bodies the native library hands the
 * client (GetImPktRowBodyCopy). Bodies carry no whitespace between elements, since the client's
 * parsers cast every child node to Element.
 */
package cn.calnotra.host;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class ImXml {

	private ImXml() {
	}

	/** An element with ordered attributes, written as &lt;name a="…" …/&gt;. */
	public static class Rec {
		final String name;
		final LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();

		public Rec(String name) {
			this.name = name;
		}

		public Rec a(String key, Object value) {
			attrs.put(key, value == null ? "" : String.valueOf(value));
			return this;
		}

		public String xml() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> e : attrs.entrySet()) {
				attr(sb, e.getKey(), e.getValue());
			}
			return sb.append("/>").toString();
		}
	}

	public static Rec rec(String name) {
		return new Rec(name);
	}

	/** &lt;recordset&gt;&lt;record …/&gt;…&lt;/recordset&gt; */
	public static String recordset(List<Rec> records) {
		StringBuilder sb = new StringBuilder("<recordset>");
		for (Rec r : records) {
			sb.append(r.xml());
		}
		return sb.append("</recordset>").toString();
	}

	public static String recordset(Rec... records) {
		return recordset(java.util.Arrays.asList(records));
	}

	/** &lt;ud_msg&gt;&lt;section …/&gt;&lt;/ud_msg&gt; */
	public static String udMsg(Rec section) {
		return "<ud_msg>" + section.xml() + "</ud_msg>";
	}

	static void attr(StringBuilder sb, String key, Object value) {
		sb.append(' ').append(key).append("=\"").append(escape(value == null ? "" : String.valueOf(value))).append('"');
	}

	static String text(String s) {
		return escape(s);
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}
}
