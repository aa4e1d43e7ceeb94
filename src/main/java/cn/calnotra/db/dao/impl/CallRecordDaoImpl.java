/*
 * Keeps the call history in the call_record table of SimbaDatabase, converting beans with
 * callRecordBeanToValues and rows with CallRecordBeanMapper. Lookups by call type or number return
 * the highest ids first. searchAll orders by system_time descending and also trims the table: when
 * more than MAX rows come back, it deletes the DEL oldest rows in one transaction and drops them
 * from the returned list. Deletes report the template's success flag, and insert writes the
 * generated row id back onto the bean.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.CallRecordDao;

import java.util.ArrayList;
import java.util.List;

public class CallRecordDaoImpl extends BaseDao implements CallRecordDao {

	// 只保留前125条，多于125条将删除25条
	public static final int MAX = 125;
	/**
	 * Removing DEL rows at once, rather than one, spaces out the trimming. For example, 126 rows
	 * become 101, and the next trim happens only once the count exceeds 125 again.
	 */
	public static final int DEL = 25;

	@Override
	public void inserts(List<CallRecordBean> lst_bean) {
	}

	@Override
	public boolean delete() {
		Query query = new Query();
		query.from("call_record", null);
		boolean isSuccess = sqliteTemplate.delete(query);
		return isSuccess;
	}

	@Override
	public boolean deleteById(String id) {
		Query query = new Query();
		query.from("call_record", null).where(
				"id" + "=?", id);
		boolean isSuccess = sqliteTemplate.delete(query);
		return isSuccess;
	}

	@Override
	public boolean deleteByNumber(String number) {
		Query query = new Query();
		query.from("call_record", null).where(
				"phone_number" + "=?", number);
		boolean isSuccess = sqliteTemplate.delete(query);
		return isSuccess;
	}

	@Override
	public void insert(CallRecordBean callRecordBean) {
		Query query = new Query();
		query.into("call_record").values(
				callRecordBeanToValues(callRecordBean));
		// The id returned by the template is narrowed to int and stored on the bean, so callers
		// can later delete that record by id.
		callRecordBean.id = (int) sqliteTemplate.insert(query);
	}

	private ContentValues callRecordBeanToValues(CallRecordBean callRecordBean) {
		ContentValues cv = new ContentValues();
		cv.put("call_chanel", callRecordBean.call_chanel);
		cv.put("call_state", callRecordBean.call_state);
		cv.put("call_time", callRecordBean.call_time);
		cv.put("call_type", callRecordBean.call_type);
		cv.put("date", callRecordBean.date);
		cv.put("face", callRecordBean.face);
		cv.put("nickname", callRecordBean.nickname);
		cv.put("number_addr", callRecordBean.number_addr);
		cv.put("number_type", callRecordBean.number_type);
		cv.put("phone_number",
				callRecordBean.phone_number);
		cv.put("remark", callRecordBean.remark);
		cv.put("time", callRecordBean.time);
		cv.put("title", callRecordBean.title);
		cv.put("user_id", callRecordBean.user_id);
		cv.put("system_time", callRecordBean.system_time);
		return cv;
	}

	@Override
	public List<CallRecordBean> searchByCallType(String call_type) {
		Query query = new Query();
		query.from("call_record", null)
				.where("call_type" + "=?", call_type)
				.orderBy("id" + " DESC");
		return sqliteTemplate
				.queryForList(query, new CallRecordBeanMapper());
	}

	@Override
	public List<CallRecordBean> searchByNumber(String number) {
		Query query = new Query();
		query.from("call_record", null)
				.where("phone_number" + "=?", number)
				.orderBy("id" + " DESC");
		return sqliteTemplate
				.queryForList(query, new CallRecordBeanMapper());
	}

	@Override
	public List<CallRecordBean> searchByNumbers(List<String> lst_numbers) {
		Query query = new Query();
		// The condition is built as literal SQL text by getNumbers rather than bound with
		// arguments.
		query.from("call_record", null)
				.where(getNumbers(lst_numbers))
				.orderBy("id" + " DESC");
		return sqliteTemplate
				.queryForList(query, new CallRecordBeanMapper());
	}

	// 单引号转义，避免号码破坏拼接的条件语句
	private String getNumbers(List<String> lst_numbers) {
		String numbersInfo = "";
		for (int i = 0; i < lst_numbers.size(); i++) {
			// String.valueOf turns a null entry into the text null. Example: the list 123 and 4'5
			// produces phone_number='123' or phone_number='4''5'.
			String number = String.valueOf(lst_numbers.get(i)).replace("'", "''");
			if (i == 0) {
				numbersInfo = numbersInfo
						+ "phone_number" + "='"
						+ number + "'";
			} else {
				numbersInfo = numbersInfo
						+ " or "
						+ "phone_number" + "='"
						+ number + "'";
			}
		}
		return numbersInfo;
	}

	@Override
	public List<CallRecordBean> searchAll() {
		Query query = new Query();
		query.from("call_record", null).orderBy(
				"system_time" + " DESC");		
		List<CallRecordBean> lst_bean=sqliteTemplate.queryForList(query,
				new CallRecordBeanMapper());
		
		// A null result is replaced by an empty list, so callers never receive null here.
		if(lst_bean==null){
			lst_bean=new ArrayList<CallRecordBean>();
		}else if(lst_bean.size()>MAX){
			// Trimming needs the writable database; if it is unavailable, the method returns an
			// empty list instead of the rows.
			SQLiteDatabase mDb = SimbaDatabase.getDb(true);
			if (mDb == null) {
				lst_bean=new ArrayList<CallRecordBean>();
			}else{
				mDb.beginTransaction();// 开启事务
				try {
				// Because the list is sorted newest first, its last element is the oldest record.
				// Each pass deletes that row by id and then removes it from the list, so the next
				// pass sees the next-oldest.
				for(int i=0;i<DEL;i++){
					String sql="delete from call_record where id="+lst_bean.get(lst_bean.size()-1).id;
					SimbaDatabase.getDb(true).execSQL(
							sql);
					lst_bean.remove(lst_bean.size()-1);
				}
						
				mDb.setTransactionSuccessful();
				} finally {
				// endTransaction sits in finally so a failed delete still ends the transaction.
				// Without setTransactionSuccessful having run, any rows already deleted in this
				// batch are rolled back.
				mDb.endTransaction();// 关闭事务
				}
			}
			
		}
		return lst_bean;
	}	

	private static final class CallRecordBeanMapper implements
			RowMapper<CallRecordBean> {
		@Override
		public CallRecordBean mapRow(Cursor cursor, int rowNum) {
			CallRecordBean userInfo = new CallRecordBean();
			// Only eight columns are read back; the other stored fields stay at their defaults on
			// the returned bean.
			if (cursor != null && cursor.getCount() > 0) {
				userInfo.call_type = cursor.getString(cursor
						.getColumnIndex("call_type"));
				userInfo.nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				userInfo.phone_number = cursor.getString(cursor
						.getColumnIndex("phone_number"));
				userInfo.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				userInfo.system_time = cursor.getLong(cursor
						.getColumnIndex("system_time"));
				userInfo.date = cursor.getString(cursor
						.getColumnIndex("date"));
				userInfo.time = cursor.getString(cursor
						.getColumnIndex("time"));
				userInfo.call_time = cursor.getLong(cursor
						.getColumnIndex("call_time"));
			}
			return userInfo;
		}
	}
}
