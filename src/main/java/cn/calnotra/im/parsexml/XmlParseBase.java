/*
 * Turns IM message bodies into DOM trees and reads records and attributes out of them.
 * parseDocument builds a document with doctype declarations and external entities shut off, then
 * strips comments and whitespace-only text so later walks over children see elements only. The
 * getRecordNode overloads parse a body and pick either the recordset or the first element under a
 * named tag, and getRecords, getNamedRecords and getAttribute read from those elements. Missing
 * elements and unparsable text come back as null, an empty list or "" rather than as exceptions.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IM包正文（xml）解析的基础方法
 * 
 * 正文有两种形式：
 * 应答包 &lt;recordset&gt;&lt;record .../&gt;...&lt;/recordset&gt;，数据在各个 record 的属性上；
 * 自定义消息 &lt;ud_msg&gt;&lt;名称 .../&gt;&lt;/ud_msg&gt;，数据在 ud_msg 下那个元素的属性上。
 * 元素之间的空白在解析时去掉，调用方可以把子节点直接当元素处理。
 */
public class XmlParseBase {

	private static final String TAG = XmlParseBase.class.getName();

	/**
	 * 解析xml，失败时返回 null
	 */
	public static Document parseDocument(String xml) {
		// Null or empty text is never handed to the parser, so callers get the same null as they
		// would for malformed XML.
		if (TextUtil.isEmpty(xml)) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// With this feature on, any body that carries a DOCTYPE fails to parse and yields
				// null.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 不支持该特性的解析器依靠下面的实体设置
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 不加载外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity is answered with empty input, so a referenced file or
					// URL is never read and the entity expands to nothing.
					return new InputSource(new StringReader(""));
				}
			});
			// 解析错误只通过异常返回，不打印到标准错误
			builder.setErrorHandler(new DefaultHandler());
			// Trimming matters because whitespace before an XML declaration makes the parse fail.
			Document document = builder.parse(new InputSource(new StringReader(xml.trim())));
			// This runs before the document is returned, so getRecordNode and firstChildElement
			// see element children with no blank text between them.
			removeBlankText(document.getDocumentElement());
			return document;
		} catch (Exception e) {
			// Errors such as OutOfMemoryError are caught along with exceptions, so a failed parse
			// is logged with the whole body and reported only as null.
			SimbaLog.e(TAG, "xml解析失败：" + xml);
		} catch (Error e) {
			SimbaLog.e(TAG, "xml解析失败：" + xml);
		}
		return null;
	}

	/**
	 * 去掉元素之间只含空白的文本节点
	 */
	private static void removeBlankText(Node node) {
		if (node == null) {
			return;
		}
		NodeList children = node.getChildNodes();
		// The loop runs backwards because the child list is live: removing item i shifts the later
		// items down, and starting from the end keeps the unvisited indices valid.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.COMMENT_NODE) {
				String text = child.getNodeValue();
				// Comments are always removed, but text is removed only when it is empty or blank,
				// so text with content, as in <a> x </a>, stays untouched.
				if (child.getNodeType() == Node.COMMENT_NODE || text == null || text.trim().length() == 0) {
					node.removeChild(child);
				}
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only elements are recursed into; other node types are left as they are.
				removeBlankText(child);
			}
		}
	}

	/**
	 * 找到名为 tag 的第一个元素（根元素本身或其后代）
	 */
	public static Element findElement(Element root, String tag) {
		if (root == null || tag == null) {
			return null;
		}
		// The root is checked first because getElementsByTagName searches descendants only.
		if (tag.equals(root.getNodeName())) {
			return root;
		}
		NodeList list = root.getElementsByTagName(tag);
		if (list != null && list.getLength() > 0) {
			// The list is in document order, so this is the first match in a top-down walk; for
			// <a><b><c/></b><c/></a> and tag c it is the c inside b.
			return (Element) list.item(0);
		}
		return null;
	}

	/**
	 * 第一个子元素，没有时返回 null
	 */
	public static Element firstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	/**
	 * 名为 name 的直接子元素
	 */
	public static List<Element> childElements(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// A null name matches every element child, and only direct children are looked at, not
			// deeper ones.
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(child.getNodeName()))) {
				list.add((Element) child);
			}
		}
		return list;
	}

	/**
	 * 应答包的 recordset 元素，其子元素为各个 record。
	 * 正文里没有 recordset 时返回根元素，xml无法解析时返回 null。
	 */
	public static Element getRecordNode(String xml) {
		Document document = parseDocument(xml);
		if (document == null) {
			return null;
		}
		Element root = document.getDocumentElement();
		Element recordset = findElement(root, "recordset");
		// Falling back to the root means a body without a recordset is read as if the root held
		// the records.
		return recordset != null ? recordset : root;
	}

	/**
	 * 名为 tag 的元素下的第一个元素，例如 getRecordNode(xml, "ud_msg") 取自定义消息的数据元素。
	 * tag 元素没有子元素时返回它本身，找不到 tag 或xml无法解析时返回 null。
	 */
	public static Element getRecordNode(String xml, String tag) {
		Document document = parseDocument(xml);
		if (document == null) {
			return null;
		}
		Element element = findElement(document.getDocumentElement(), tag);
		if (element == null) {
			return null;
		}
		Element child = firstChildElement(element);
		// Example: for <ud_msg><chat id="3"/></ud_msg> and tag ud_msg the result is the chat
		// element; for an empty <ud_msg/> it is ud_msg itself.
		return child != null ? child : element;
	}

	/**
	 * recordset 中的各个 record 元素
	 */
	public static List<Element> getRecords(Element recordset) {
		return childElements(recordset, "record");
	}

	/**
	 * 根元素本身及其后代中 name 属性等于 name 的 recordset 元素
	 */
	public static List<Element> getNamedRecordsets(Element root, String name) {
		List<Element> list = new ArrayList<Element>();
		if (root == null || name == null) {
			return list;
		}
		// The root is tested on its own because getElementsByTagName below lists descendants only,
		// which also keeps it from being added twice.
		if ("recordset".equals(root.getNodeName()) && name.equals(root.getAttribute("name"))) {
			list.add(root);
		}
		NodeList nodes = root.getElementsByTagName("recordset");
		// Nested recordsets with the same name are all returned, outer before inner.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element recordset = (Element) nodes.item(i);
			if (name.equals(recordset.getAttribute("name"))) {
				list.add(recordset);
			}
		}
		return list;
	}

	/**
	 * 根元素下所有 name 属性等于 name 的 recordset 中的 record；
	 * 没有带该 name 的 recordset 时返回空列表
	 */
	public static List<Element> getNamedRecords(Element root, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Element recordset : getNamedRecordsets(root, name)) {
			// Only direct record children of each recordset count, so the records of a nested
			// recordset come from that recordset's own entry in the list.
			list.addAll(getRecords(recordset));
		}
		return list;
	}

	/**
	 * 读取第一个非空的属性值，都为空时返回 ""
	 */
	public static String getAttribute(Element element, String... names) {
		if (element == null) {
			return "";
		}
		// Names are tried in the given order; for id="" uid="7" and names ("id", "uid") the result
		// is "7".
		for (String name : names) {
			if (element.hasAttribute(name)) {
				String value = element.getAttribute(name);
				if (!TextUtil.isEmpty(value)) {
					return value;
				}
			}
		}
		return "";
	}
}
