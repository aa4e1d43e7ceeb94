/*
 * Declares storage of notice attachments: saving one or many, listing or deleting by notice id,
 * and deleting all.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.AttachmentBean;

import java.util.List;

/**
 * 通知公告附件 (t_attachment)
 */
public interface AttachmentDao
{
	void save(AttachmentBean attachment);

	void inserts(List<AttachmentBean> lst_bean);

	List<AttachmentBean> searchByNoticeid(int noticeid);

	void delete();

	void deleteByNoticeid(int noticeid);
}
