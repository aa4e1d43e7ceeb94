/*
 * Toggles a chat contact's pinned state and stores it through the chat contact DAO. setTop holds 0
 * when unpinned and the pin time in milliseconds otherwise. Pinning is refused with a toast once
 * MAX_COUNT contacts are pinned. Returns false for a null contact or a refused pin, and true
 * otherwise.
 */
package cn.calnotra.manager;

import android.content.Context;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;

/**
 * 聊天联系人置顶管理
 * @ClassName: ContactSetTopManager 
 *
 */
public class ContactSetTopManager {
	
	static final int MAX_COUNT = 5;
	
	public static boolean toggleSetTopStatus(Context context, ChatContactBean tempContact){
		
		boolean is = false;
		if(tempContact != null){
						
			if(tempContact.setTop == 0){
				int count = DaoFactory.getInstance().getChatContactDao().getSetTopCount();
				
				if(count >= MAX_COUNT){
					ToastUtils.display(context, String.format(context.getString(R.string.settop_no_more_than), MAX_COUNT));
					return is;
				}
				
				tempContact.setTop = System.currentTimeMillis();
			}
			else{
				tempContact.setTop = 0;
			}
			
			DaoFactory.getInstance().getChatContactDao().insert(tempContact);
			
			is = true;
		}
		
		return is;
	}
	
	

}
