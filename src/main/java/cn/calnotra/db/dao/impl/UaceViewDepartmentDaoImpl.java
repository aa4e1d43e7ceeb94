/*
 * Stores and checks (type, obj) pairs in the t_uace table. Writes use replace, either for a whole
 * list inside one transaction or for a single value through sqliteTemplate. Reads either test
 * whether a given pair exists with a non-zero type or count the rows of one type.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UaceViewDepartmentDao;

import java.util.List;

public class UaceViewDepartmentDaoImpl extends BaseDao implements UaceViewDepartmentDao {

	/**
	 * Returns a bean with type 0 and obj null when the cursor is null or empty.
	 */
	private static final class UaceViewDepartmentMapper implements RowMapper<UaceViewDepartment> {
		public UaceViewDepartment mapRow(Cursor cursor, int rowNum) {
			UaceViewDepartment mUaceViewDepartment = new UaceViewDepartment();
			if (null != cursor && cursor.getCount() > 0) {
				 mUaceViewDepartment.type  = cursor.getInt(cursor.getColumnIndex("type"));
				 mUaceViewDepartment.obj  = cursor.getString(cursor.getColumnIndex("obj"));
			}
			return mUaceViewDepartment;
		}
	}

	public void inserts(List<UaceViewDepartment> list) {
		// A null list does nothing; any exception is printed and, because setTransactionSuccessful
		// is skipped, rolls back every row of this call.
		if(list != null){
			try{
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				if(null != db) {
				    db.beginTransaction();
				    try {
				    int size = list.size();
				    for(int j=0;j<size;j++) {
				    	UaceViewDepartment uaceViewDepartment =list.get(j);
				    	// replace overwrites a row that conflicts on a unique constraint instead
				    	// of failing.
				    	db.replace("t_uace", null, uaceViewDepartmentToValues(uaceViewDepartment));
				    }
				    db.setTransactionSuccessful();
				    } finally {
				    db.endTransaction();
				    }
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	private ContentValues uaceViewDepartmentToValues(UaceViewDepartment mUaceViewDepartment) {
		ContentValues v = new ContentValues();
		v.put("type", mUaceViewDepartment.type);
		v.put("obj", mUaceViewDepartment.obj);
		return v;
	}

	public void insert(UaceViewDepartment mUaceViewDepartment) {
		Query query = new Query();
		query.into("t_uace");
		query.values(uaceViewDepartmentToValues(mUaceViewDepartment));
		sqliteTemplate.replace(query);
	}

	public void delete() {
		Query query = new Query();
		query.setTable("t_uace");
		sqliteTemplate.delete(query);
	}
	
	/**
	 * True only when a matching row comes back with a non-zero type; the mapper's empty bean has
	 * type 0 and reads as false, and a search for type 0 always returns false.
	 */
	public boolean search(int type, String obj) {
		Query query = new Query();
		query.from("t_uace", null).where(
				"type" + "=?", type).where(
						"obj" + "=?", obj);
		UaceViewDepartment mUaceViewDepartment = sqliteTemplate.queryForObject(
				query, new UaceViewDepartmentMapper());
		return mUaceViewDepartment!=null&&mUaceViewDepartment.type!=0;
	}

	@Override
	public int searchByType(int type) {
		Query query = new Query();
		query.from("t_uace", new String[] {"count(*)"});
		query.where(
				"type" + " = ?", type);
		return sqliteTemplate.queryForInt(query);
	}

}
