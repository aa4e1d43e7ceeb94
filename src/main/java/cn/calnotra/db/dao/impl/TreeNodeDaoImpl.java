/*
 * Stores and queries the nodes of a tree in the t_treenode table, where each row has a department
 * id, a parent department id, a level, a type and an optional user id. The bulk insert writes rows
 * through a compiled statement inside one transaction. Every other method builds a Query of
 * equality filters and passes it to the inherited sqliteTemplate, and TreeNodeMapper turns each
 * cursor row back into a TreeNodeBean. Methods filtering on department nodes use type 0, and the
 * member and user-node methods use type 1. The two update methods write the full value set built
 * by treeNodeToValues.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.TreeNodeDao;

import java.util.Iterator;
import java.util.List;

public class TreeNodeDaoImpl extends BaseDao implements TreeNodeDao {

	/**
	 * Copies one cursor row into a new TreeNodeBean by column name; when the cursor is null or
	 * empty it returns a bean with every int 0 and nodeName null rather than null.
	 */
	private static final class TreeNodeMapper implements RowMapper<TreeNodeBean> {
		public TreeNodeBean mapRow(Cursor cursor, int rowNum) {
			TreeNodeBean node = new TreeNodeBean();
			if (null != cursor && cursor.getCount() > 0) {
				node.companyId = cursor.getInt(cursor
						.getColumnIndex("companyid"));
				node.departId = cursor.getInt(cursor
						.getColumnIndex("departid"));
				// parent_deaprtid is the exact column name used by every query, insert and values
				// map in this class, so renaming it in one place alone would break parent lookups.
				node.parentDepartId = cursor.getInt(cursor
						.getColumnIndex("parent_deaprtid"));
				node.userId = cursor.getInt(cursor.getColumnIndex("userid"));
				node.level = cursor.getInt(cursor.getColumnIndex("level"));
				node.nodeName = cursor.getString(cursor.getColumnIndex("name"));
				node.type = cursor.getInt(cursor.getColumnIndex("type"));
				node.userCount = cursor.getInt(cursor
						.getColumnIndex("usercount"));
				node.order = cursor.getInt(cursor.getColumnIndex("orderid"));
			}
			return node;
		}
	}

	/**
	 * Inserts each bean as a new row with a plain insert, so duplicates depend on the table's
	 * constraints; all rows share one transaction, so an SQLException on any row rolls back the
	 * whole list, and a null db does nothing.
	 */
	public void inserts(List<TreeNodeBean> list) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		if (null != db) {
			try {
				String sql = "insert into "
						+ "t_treenode"
						+ "(companyid,departid,level,name,orderid,parent_deaprtid,"
						+ "type,usercount,userid)" + "  values(?,?,?,?,?,?,?,?,?)";
				SQLiteStatement sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				int size = list.size();
				for (Iterator<TreeNodeBean> list_it = list.iterator(); list_it
						.hasNext();) {
					TreeNodeBean treeNode = list_it.next();
					// Parameter positions follow the column list in sql, not the bean's field
					// order: 3 is level, 5 orderid, 6 parent_deaprtid, 9 userid.
					sqlListStatment.bindLong(1, treeNode.companyId);
					sqlListStatment.bindLong(2, treeNode.departId);
					sqlListStatment.bindLong(3, treeNode.level);
					// nodeName must be non-null, because SQLiteStatement.bindString rejects null.
					sqlListStatment.bindString(4, treeNode.nodeName);
					sqlListStatment.bindLong(5, treeNode.order);
					sqlListStatment.bindLong(6, treeNode.parentDepartId);
					sqlListStatment.bindLong(7, treeNode.type);
					sqlListStatment.bindLong(8, treeNode.userCount);
					sqlListStatment.bindLong(9, treeNode.userId);
					// Bindings persist between executions; all nine are overwritten on every pass,
					// so no value carries over from the previous bean.
					sqlListStatment.executeInsert();
				}
				// Reached only when every row went in; endTransaction in finally commits if this
				// ran and rolls back otherwise.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (null != db)
					db.endTransaction();
			}
		}
	}

	/**
	 * Lists the children of one parent at one level ordered by type and then orderid, so all type
	 * 0 rows come before type 1 rows, each group in its own orderid order.
	 */
	public List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId,
			int level) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("parent_deaprtid" + " =?", parentDepartId);
		query.where("level" + " =?", level);
		query.orderBy("type" + " ASC ," + "orderid"
				+ " ASC");
		List<TreeNodeBean> list = sqliteTemplate.queryForList(query,
				new TreeNodeMapper());
		return list;
	}

	/**
	 * The Query is given no where condition, so every row in t_treenode is removed.
	 */
	public void delete() {
		Query query = new Query();
		query.from("t_treenode", null);
		sqliteTemplate.delete(query);
	}

	/**
	 * Matches department, parent, type and level together; sorting by orderid puts the lowest
	 * order value first when several rows match.
	 */
	public TreeNodeBean searchTreeNodeBean(int companyId, int departId,
			int parentDepartId, int type, int level) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + " =?", departId);
		query.where("parent_deaprtid" + " =?", parentDepartId);
		query.where("type" + " =?", type);
		query.where("level" + " =?", level);
		query.orderBy("orderid" + " ASC ");
		TreeNodeBean node = sqliteTemplate.queryForObject(query,
				new TreeNodeMapper());
		return node;
	}

	/**
	 * Maps all nine bean fields to their columns; because departid and type are included, an
	 * update also rewrites the values it matched on.
	 */
	private ContentValues treeNodeToValues(TreeNodeBean treeNode) {
		ContentValues v = new ContentValues();
		v.put("companyid", treeNode.companyId);
		v.put("departid", treeNode.departId);
		v.put("userid", treeNode.userId);
		v.put("level", treeNode.level);
		v.put("name", treeNode.nodeName);
		v.put("type", treeNode.type);
		v.put("parent_deaprtid", treeNode.parentDepartId);
		v.put("usercount", treeNode.userCount);
		v.put("orderid", treeNode.order);
		return v;
	}

	/**
	 * Matches every node type with this departid, ordered so the lowest orderid comes first.
	 */
	public TreeNodeBean searchTreeNodeByDepartid(int departid) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + " =?", departid);
		query.orderBy("orderid" + " ASC");
		return sqliteTemplate.queryForObject(query, new TreeNodeMapper());
	}

	/**
	 * Returns null, not an empty list, when no ids are given.
	 */
	public List<TreeNodeBean> searchTreeNodeByDepartids(String[] departids) {
		if (departids == null || departids.length == 0)
			return null;
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + " in (?)", departids);
		return sqliteTemplate.queryForList(query, new TreeNodeMapper());
	}

	public List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId,
			int level, int treeNodeType) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("parent_deaprtid" + " =?", parentDepartId);
		query.where("level" + " =?", level);
		query.where("type" + " =?", treeNodeType);
		query.orderBy("type" + " ASC ," + "orderid"
				+ " ASC");
		List<TreeNodeBean> list = sqliteTemplate.queryForList(query,
				new TreeNodeMapper());
		return list;
	}

	/**
	 * A zero departid, parentid or userid drops that condition while type is always applied; for
	 * example searchTreeNode(0, 5, 0, 0) matches any type 0 row with departid 5, whatever its
	 * parent or user.
	 */
	public TreeNodeBean searchTreeNode(int parentid, int departid, int userid,
			int type) {
		Query query = new Query();
		query.from("t_treenode", null);
		if (departid != 0) {
			query.where("departid" + " =?", departid);
		}
		if (parentid != 0) {
			query.where("parent_deaprtid" + " =?", parentid);
		}
		query.where("type" + " =?", type);
		if (userid != 0) {
			query.where("userid" + " =?", userid);
		}

		return sqliteTemplate.queryForObject(query, new TreeNodeMapper());
	}

	/**
	 * Renames only rows matching department, type and user id together; rows stored with userid 0
	 * need userid 0 here.
	 */
	@Override
	public void modifyTreeNodeName(int departid, int userid, int type,
			String departName) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", departid);
		query.where("type" + "=?", type);
		query.where("userid" + "=?", userid);
		ContentValues contentValue = new ContentValues();
		contentValue.put("name", departName);
		query.values(contentValue);
		sqliteTemplate.upload(query);
	}

	/**
	 * Matches on departid and type only, so every row sharing them, whatever its userid, receives
	 * this bean's full values; updateUserInfoNode adds userid to narrow that to one row.
	 */
	@Override
	public void update(TreeNodeBean treeNodeBean) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", treeNodeBean.departId);
		query.where("type" + "=?", treeNodeBean.type);
		ContentValues contentValue = new ContentValues();
		contentValue.putAll(treeNodeToValues(treeNodeBean));
		query.values(contentValue);
		sqliteTemplate.upload(query);
	}

	@Override
	public TreeNodeBean searchTreeNodeDepartByDepartid(int departid) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", departid);
		// Restricts the departid lookup to type 0 rows, unlike searchTreeNodeByDepartid, which
		// matches any type.
		query.where("type" + "=?", 0);
		return sqliteTemplate.queryForObject(query, new TreeNodeMapper());
	}

	/**
	 * Removes the type 1 row for one user under one department and returns whatever
	 * sqliteTemplate.delete reports.
	 */
	@Override
	public boolean deleteUserNode(int depid, int userid) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", depid);
		query.where("type" + "=?", 1);
		query.where("userid" + "=?", userid);
		boolean ret = sqliteTemplate.delete(query);
		return ret;
	}

	@Override
	public int getChildNodeCount(int parentid, int nodeType) {
		Query query = new Query();
		query.from("t_treenode", new String[] { "count(*)" });
		query.where("parent_deaprtid" + "=?", parentid);
		query.where("type" + "=?", nodeType);
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public void updateUserInfoNode(TreeNodeBean treeNodeBean) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", treeNodeBean.departId);
		query.where("type" + "=?", treeNodeBean.type);
		query.where("userid" + "=?", treeNodeBean.userId);
		ContentValues contentValue = new ContentValues();
		contentValue.putAll(treeNodeToValues(treeNodeBean));
		query.values(contentValue);
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteDepartAllNode(int depId) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid" + "=?", depId);
		boolean ret = sqliteTemplate.delete(query);
		return ret;
	}

	@Override
	public int searchDepartMemberNodeCount(int depId) {
		Query query = new Query();
		query.from("t_treenode", new String[] { "count(*)" });
		query.where("departid" + "=?", depId);
		query.where("type" + "=?", 1);
		return sqliteTemplate.queryForInt(query);
	}

	@Override
	public List<TreeNodeBean> searchTreeNodeByKey(String key, int type) {
		// 转义单引号，防止SQL注入
		String safeKey = key == null ? null : key.replace("'", "''");
		Query query = new Query();
		query.from("t_treenode");
		// The key is placed in the LIKE pattern rather than bound, so O'Neil becomes '%O''Neil%';
		// % and _ in the key act as wildcards, and a null key produces the pattern '%null%'.
		query.where("name" + " like '%" + safeKey + "%'");
		query.where("type" + "=?", type);
		return sqliteTemplate.queryForList(query, new TreeNodeMapper());
	}

	@Override
	public List<TreeNodeBean> searchTreeNodeDepartByParentDepId(int parentDepId) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("parent_deaprtid" + " =?", parentDepId);
		query.where("type" + " =?", 0);
		query.orderBy("type" + " ASC ," + "orderid"
				+ " ASC");
		List<TreeNodeBean> list = sqliteTemplate.queryForList(query,
				new TreeNodeMapper());
		return list;
	}
}
