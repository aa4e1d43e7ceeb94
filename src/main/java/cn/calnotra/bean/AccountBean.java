package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;

/**
 * 登录帐号
 * 
 * One row of t_account in AccountDatabase. save() writes the bean back, stamping it as the latest
 * login.
 */
public class AccountBean {
	public String username;// 登录名
	public String password;// 密码
	public int userId;// 用户id
	public int autoLogin;// 自动登录 1:是 0:否
	public int remeberPwd;// 记住密码 (savepassword)

	public AccountBean() {
	}

	public boolean isAutoLogin() {
		return autoLogin == 1;
	}

	/**
	 * 保存帐号，已存在的登录名更新原记录
	 */
	public void save() {
		DaoFactory.getInstance().getAccountDao().insert(this);
	}
}
