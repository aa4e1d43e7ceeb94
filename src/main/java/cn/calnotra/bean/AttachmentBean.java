package cn.calnotra.bean;

/**
 * 通知公告附件
 */
public class AttachmentBean {
	public int attachmentId;// 附件id，主键
	public int noticeid;// 所属通知id
	public String name;// 附件名称
	public String url;// 附件地址
	public int fileSize;// 文件大小

	public AttachmentBean() {
	}
}
