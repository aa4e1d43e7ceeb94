/*
 * Declares the operations on saved login accounts: listing, adding, changing, deleting, checking
 * existence, and looking one up by user name or by latest login.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.AccountBean;

import java.util.List;

/**
 * 登录帐号 (t_account, kept in AccountDatabase)
 */
public interface AccountDao
{
	List<AccountBean> search();

	void deleteAllAccount();

	void deleteByUserName(String userName);

	void insert(AccountBean account);

	void modify(AccountBean account);

	boolean isExists(String accountName);

	AccountBean searchByAccount(String userName);

	AccountBean searchByLastLonginTime();
}
