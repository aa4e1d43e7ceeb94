/*
 * Checked exception that carries only a message, with a fixed serialVersionUID.
 */
package cn.calnotra.util.xml.parse;

/**
 * 组织架构 XML 解析失败
 */
public class OrgXmlParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public OrgXmlParseException(String message) {
		super(message);
	}
}
