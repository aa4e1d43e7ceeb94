/*
 * Checks the account table two ways: through the account DAO, and through Query objects run by an
 * anonymous SqliteTemplate that opens AccountDatabase. The setup method empties the table before
 * every test, because the database stays open across tests in the same JVM. Each test seeds rows
 * through the save helper, whose short pause gives each row a later loginTime. The tests then
 * check four things: updates by username, newest-first ordering, how where and limit/orderBy
 * combine, and what each query style returns when nothing matches.
 */
package cn.calnotra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.dao.AccountDao;

/**
 * 登录依赖的数据库层：帐号表（AccountDaoImpl 在 AccountDatabase 上）经 Query 和 SqliteTemplate 读写。
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	/**
	 * Reassigned in each setup call from the factory singleton; every test reads rows through it.
	 */
	private AccountDao dao;

	/** 与 AccountDaoImpl 一样指向帐号库的模板 */
	private final SqliteTemplate accounts = new SqliteTemplate() {
		@Override
		public SQLiteDatabase getDb(boolean write) {
			// The write flag is passed straight through, so reads and writes hit the same database
			// the DAO uses.
			return AccountDatabase.getDb(write);
		}
	};

	/** 帐号库在同一个 JVM 的各个测试之间留着：每个测试从空表开始 */
	@Before
	public void emptyAccountTable() {
		dao = DaoFactory.getInstance().getAccountDao();
		// Without this, row counts and ordering would include rows saved by earlier tests.
		dao.deleteAllAccount();
	}

	/** 保存一个帐号（AccountBean.save，登录页和自动登录都这样保存），保存时间即最后登录时间 */
	private AccountBean save(String username, String password, int autoLogin) throws InterruptedException {
		AccountBean account = new AccountBean();
		account.username = username;
		account.password = password;
		account.autoLogin = autoLogin;
		account.save();
		// loginTime 以毫秒记，先后保存的帐号时间不同
		Thread.sleep(5);
		return account;
	}

	/** 同一登录名再次保存：更新原记录（新密码、关闭自动登录），不增加一行 */
	@Test
	public void savingSameUsernameUpdatesRowAndAutoLoginFlag() throws InterruptedException {
		save("80000001", "123456", 1);
		save("80000002", "123456", 1);
		// Same username as the first save, so the existing row is updated; the following lines
		// change two flags and save that row a third time.
		AccountBean again = save("80000001", "654321", 1);
		again.autoLogin = 0;
		again.remeberPwd = 2;
		again.save();

		// Four save calls over two usernames leave exactly 2 rows, which shows that repeated saves
		// update rather than insert.
		assertEquals(2, dao.search().size());
		AccountBean saved = dao.searchByAccount("80000001");
		assertEquals("654321", saved.password);
		assertFalse(saved.isAutoLogin());
		assertEquals(2, saved.remeberPwd);
		assertTrue(dao.searchByAccount("80000002").isAutoLogin());
	}

	/** 帐号列表和“上次登录的帐号”按 loginTime 从新到旧；重新保存的帐号排到最前 */
	@Test
	public void searchOrdersByLoginTimeNewestFirst() throws InterruptedException {
		save("80000001", "123456", 1);
		save("80000002", "123456", 1);
		save("80000003", "123456", 0);
		assertEquals("80000003", dao.searchByLastLonginTime().username);

		// Re-saving 80000001 refreshes its loginTime, so the order becomes 1, 3, 2 instead of 3,
		// 2, 1.
		save("80000001", "123456", 1);
		List<AccountBean> all = dao.search();
		assertEquals("80000001", all.get(0).username);
		assertEquals("80000003", all.get(1).username);
		assertEquals("80000002", all.get(2).username);
		assertEquals("80000001", dao.searchByLastLonginTime().username);
	}

	/** 多个 where 以 AND 连接，每个条件加括号，条件里的 OR 不会越过 AND */
	@Test
	public void whereClausesAreJoinedWithAnd() throws InterruptedException {
		save("80000001", "123456", 1);
		save("80000002", "123456", 0);
		save("80000003", "123456", 0);

		// Rows are 1 (autologin 1), 2 (0) and 3 (0). Parenthesised, (user 1 OR user 2) AND
		// autologin 0 matches only row 2, giving 1. Unparenthesised, user 1 OR (user 2 AND
		// autologin 0) would match two rows.
		Query query = new Query().from(AccountDatabase.TABLE_ACCOUNT, new String[] { "count(*)" })
				.where("username = ? OR username = ?", "80000001", "80000002").where("autologin = ?", 0);
		assertEquals(1, accounts.queryForInt(query));

		Query one = new Query().from(AccountDatabase.TABLE_ACCOUNT, null).where("autologin = ?", 0)
				.where("username = ?", "80000003");
		assertEquals("80000003", accounts.queryForObject(one, new UsernameMapper()));
	}

	/** limit 与 orderBy 的调用先后不影响结果：先排序再取条数 */
	@Test
	public void orderByComesBeforeLimitWhateverCallOrder() throws InterruptedException {
		save("80000001", "123456", 1);
		save("80000002", "123456", 1);
		save("80000003", "123456", 1);

		// limit is called before orderBy here, yet the two newest rows (3, then 2) come back, so
		// the clauses are assembled in SQL order.
		Query limitFirst = new Query().from(AccountDatabase.TABLE_ACCOUNT, null).limit(2).orderBy("loginTime DESC");
		List<String> names = accounts.queryForList(limitFirst, new UsernameMapper());
		assertEquals(2, names.size());
		assertEquals("80000003", names.get(0));
		assertEquals("80000002", names.get(1));

		// The string form "0,1" means offset 0 and count 1; with ascending order this picks the
		// oldest row.
		Query orderFirst = new Query().from(AccountDatabase.TABLE_ACCOUNT, null).orderBy("loginTime ASC").limit("0,1");
		assertEquals("80000001", accounts.queryForObject(orderFirst, new UsernameMapper()));
	}

	/** 没有行时：queryForObject 仍交给映射器（帐号映射器给空帐号，不抛异常），queryForInt 为 0，列表为空 */
	@Test
	public void noRowsGiveBlankObjectZeroAndEmptyList() throws InterruptedException {
		AccountBean none = dao.searchByLastLonginTime();
		assertNotNull(none);
		assertNull(none.username);
		assertFalse(none.isAutoLogin());
		assertTrue(dao.search().isEmpty());

		save("80000001", "123456", 1);
		// A missing username yields a bean with a null username, not a null bean.
		assertNull(dao.searchByAccount("80009999").username);
		assertFalse(dao.isExists("80009999"));
		assertTrue(dao.isExists("80000001"));
		Query userid = new Query().from(AccountDatabase.TABLE_ACCOUNT, new String[] { "userid" }).where("username = ?",
				"80009999");
		// No row matches, and queryForInt reports 0 instead of failing.
		assertEquals(0, accounts.queryForInt(userid));
		Query count = new Query().from(AccountDatabase.TABLE_ACCOUNT, new String[] { "count(*)" });
		assertEquals(1, accounts.queryForInt(count));
	}

	/** 只读登录名的映射器；空游标给 null */
	private static final class UsernameMapper implements RowMapper<String> {
		@Override
		public String mapRow(android.database.Cursor cursor, int rowNum) {
			// Lets the mapper handle an empty result by returning null instead of reading a column
			// from no row.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			return cursor.getString(cursor.getColumnIndex("username"));
		}
	}
}
