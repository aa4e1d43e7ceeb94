/*
 * Stores saved login accounts in the t_account table of AccountDatabase. It builds its own
 * SqliteTemplate, whose getDb delegates to AccountDatabase, instead of inheriting one. Writes go
 * through accountToValues, which stamps loginTime with the current time, so every insert or modify
 * also marks that account as the latest login. Reads map rows with AccountBeanMapper, and search
 * and searchByLastLonginTime both order by loginTime descending. insert checks isExists first and
 * falls back to modify, so this path does not add a second row for an existing username.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.AccountDatabase;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SqliteTemplate;
import cn.calnotra.db.dao.AccountDao;

import java.util.List;

public class AccountDaoImpl implements AccountDao {

	private SqliteTemplate sqliteTemplate = null;

	/**
	 * The anonymous template is the only link to a database here: every template-based call reads
	 * or writes AccountDatabase, using the write flag the template passes in.
	 */
	public AccountDaoImpl() {
		sqliteTemplate = new SqliteTemplate() {

			@Override
			public SQLiteDatabase getDb(boolean write) {
				return AccountDatabase.getDb(write);
			}

		};
	}

	@Override
	public List<AccountBean> search() {
		Query query = new Query();
		query.from("t_account", null).orderBy(
				"loginTime" + " DESC ");
		return sqliteTemplate.queryForList(query, new AccountBeanMapper());
	}

	@Override
	public void deleteAllAccount() {
		Query query = new Query();
		query.from("t_account", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public void deleteByUserName(String userName) {
		Query query = new Query();
		query.from("t_account", null).where(
				"username" + "=?", userName);
		sqliteTemplate.delete(query);
	}

	@Override
	public void insert(AccountBean account) {
		// An existing username is updated in place rather than added again.
		if (isExists(account.username)) {
			modify(account);
		} else {
			Query query = new Query();
			// This path bypasses the template, so the writable database is set on the query
			// directly before replace runs.
			query.setDb(AccountDatabase.getDb(true));
			query.into("t_account");
			query.values(accountToValues(account));
			query.replace();
		}
	}

	@Override
	public void modify(AccountBean account) {
		Query query = new Query();
		query.from("t_account", null);
		query.where("username" + " = ?", account.username)
				.values(accountToValues(account));
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean isExists(String accountName) {
		Query query = new Query(AccountDatabase.getDb(false));
		query.from("t_account", null);
		query.where("username" + " = ?", accountName);
		Cursor c = query.select();
		// A null cursor counts as not existing, and the cursor is closed before returning so it is
		// not left open.
		boolean result = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return result;
	}

	private ContentValues accountToValues(AccountBean account) {
		ContentValues cv = new ContentValues();
		cv.put("password", account.password);
		cv.put("userid", account.userId);
		cv.put("username", account.username);
		cv.put("autologin", account.autoLogin);
		cv.put("savepassword", account.remeberPwd);
		// loginTime is stored as the millisecond count turned into a string, refreshed on every
		// write.
		cv.put("loginTime", System.currentTimeMillis()
				+ "");
		return cv;
	}

	private static final class AccountBeanMapper implements
			RowMapper<AccountBean> {
		public AccountBean mapRow(Cursor cursor, int index) {
			AccountBean account = new AccountBean();
			// A null or empty cursor yields a bean with default fields rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				account.username = cursor.getString(cursor
						.getColumnIndex("username"));
				account.password = cursor.getString(cursor
						.getColumnIndex("password"));
				account.userId = cursor.getInt(cursor
						.getColumnIndex("userid"));
				account.remeberPwd = cursor.getInt(cursor
						.getColumnIndex("savepassword"));
				account.autoLogin = cursor.getInt(cursor
						.getColumnIndex("autologin"));
			}
			return account;
		}
	}

	@Override
	public AccountBean searchByAccount(String userName) {
		Query query = new Query();
		query.from("t_account", null).where(
				"username" + "=?", userName);
		return sqliteTemplate.queryForObject(query, new AccountBeanMapper());
	}

	@Override
	public AccountBean searchByLastLonginTime() {
		Query query = new Query();
		query.from("t_account", null).orderBy(
				"loginTime" + " DESC ");
		return sqliteTemplate.queryForObject(query, new AccountBeanMapper());
	}
}
