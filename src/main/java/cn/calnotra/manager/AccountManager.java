/*
 * Static helpers that read accounts through the account DAO: either the one found by last login
 * time, or all stored accounts.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class AccountManager {

	public static AccountBean searchByLastLonginTime(){
		return DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
	}
	
	public static List<AccountBean> searchAll(){
		
		List<AccountBean> list = DaoFactory.getInstance().getAccountDao().search();
		return list;
	}
	
	
}
