/*
 * Holds the contact of the chat screen currently shown and its message list, and checks whether
 * the user may send into that chat. Callers set and clear the contact around the chat screen.
 * validateClearContact drops it when a group or discussion goes away, and validateSendChatRight
 * shows a toast and reports true when sending is blocked.
 */
package cn.calnotra.data;

import android.content.Context;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;

import java.util.List;

/**
 * 维护当前chat activity的数据信息
 * 
 */
public class CurrentChatData {
    private static CurrentChatData instance = null;
    // 当前聊天的联系对象
    private ChatContactBean mContact;
    public List<SimbaChatMessage> mList;

    private CurrentChatData() {
    }

    public static CurrentChatData getInstance() {
        if (instance == null) {
            instance = new CurrentChatData();
        }
        return instance;
    }

    public ChatContactBean getCurrentChatContact() {
        return mContact;
    }

    /**
     * 设置当前聊天的联系对象
     * 
     * @param contact
     */
    public void setCurrentChatContact(ChatContactBean contact) {
        mContact = contact;
    }

    public void clearCurrentChatContact() {
        mContact = null;
    }

    public void clear() {
        mContact = null;
        // The list is emptied before the reference is dropped, so any other holder of the same
        // list also sees it empty.
        if (mList != null) {
            mList.clear();
        }
        mList = null;
    }

    /**
     * 验证是否需要清除联系对象
     * 
     * @param sessionid
     */
    public boolean validateClearContact(int sessionid, ChatContactBean chatContactBean) {
        boolean isclear = false;
        // Tests the passed bean, not mContact. The stored contact is cleared only for type 2 or 3
        // with a matching sessionId, and the return value tells the caller whether that happened.
        if (chatContactBean != null && chatContactBean.sessionId == sessionid
                && (chatContactBean.type == 2 || chatContactBean.type == 3)) {
            mContact = null;
            isclear = true;
        }
        return isclear;
    }
    
    /**
     * 发送消息，文件，图片，闪屏时验证是否有权限
     * @return 没有权限时提示并返回true，否则返回false
     */
	public boolean validateSendChatRight(Context mContext, ChatContactBean chatContactBean) {
		boolean isForbidden = true;
		if (chatContactBean != null) {
			if (chatContactBean.type == 4) {
				// Type 4 is blocked when the department view table has no type 1 rows, or when
				// neither a "-1" entry nor the session id is found there.
				if (DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(1) == 0
						|| (!DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, "-1")
								&& !DaoFactory.getInstance().getUaceViewDepartmentDao().search(1, chatContactBean.getSessionId() + ""))) {
					ToastUtils.display(mContext, "对不起，由于管理员限制你不能向该部门群发消息.");
					return isForbidden;
				}
			} else if (chatContactBean.type == 2 || chatContactBean.type == 3) {
				GroupBean groupBean = GroupCacheManager.getInstance().getGroup(chatContactBean.sessionId);
				// A group missing from the cache is not blocked, and a null bean or any other type
				// also falls through to false.
				if (groupBean != null && groupBean.isReceiveMsg() == false) {
					if (chatContactBean.type == 2) {
						ToastUtils.display(mContext, "对不起，由于屏蔽了该群消息，不能向该群发送消息.");
						return isForbidden;
					} else if (chatContactBean.type == 3) {
						ToastUtils.display(mContext, "对不起，由于屏蔽了该讨论组消息，不能向该讨论组发送消息.");
						return isForbidden;
					}
				}
			}
		}
		return false;
	}
}
