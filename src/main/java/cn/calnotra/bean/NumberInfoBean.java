/*
 * Carries one phone number of a device contact together with its contact ids, name, numeric type,
 * custom label and display type name, each filled through a setter.
 */
package cn.calnotra.bean;

/**
 * 手机联系人的一个电话号码
 */
public class NumberInfoBean {
	/**
	 * The ids are kept as strings, as read from the contacts data.
	 */
	private String id;// 号码记录id (Phone._ID)
	private String contactId;// 联系人id
	private String raw_contact_id;// 原始联系人id
	private String contactName;// 联系人名字
	private String number;// 电话号码
	private int type;// 号码类型 (Phone.TYPE)
	private String label;// 自定义类型名称
	private String typeName;// 显示的类型名称

	public NumberInfoBean() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getRaw_contact_id() {
		return raw_contact_id;
	}

	public void setRaw_contact_id(String raw_contact_id) {
		this.raw_contact_id = raw_contact_id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * typeName is set on its own; nothing here derives it from type or label, so the caller keeps
	 * the three consistent.
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
