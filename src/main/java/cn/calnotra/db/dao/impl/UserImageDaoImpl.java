/*
 * Stores and reads user image rows in the t_userimage table, keyed by userid. Both write paths
 * turn a bean into ContentValues through userImageToValues and write with replace: inserts handles
 * a whole list in one transaction on a database it gets from SimbaDatabase.getDb(true) and closes
 * itself, while insert goes through the inherited sqliteTemplate. search also uses sqliteTemplate,
 * reading the row back by userid through UserImageBeanMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.UserImageBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.UserImageDao;

import java.util.List;

public class UserImageDaoImpl extends BaseDao implements UserImageDao
{

	@Override
	public void inserts(List<UserImageBean> userImageList)
	{
		if (userImageList != null)
		{
			SQLiteDatabase db = null;
			try
			{
				// A null database means nothing can be written, so the method returns at once; the
				// finally block then still sees db as null and skips close.
				db = SimbaDatabase.getDb(true);
				if (db == null)
					return;

				db.beginTransaction();

				int len = userImageList.size();

				for (int i = 0; i < len; i++)
				{
					UserImageBean userInfo = userImageList.get(i);
					// Each bean is written with replace inside the one open transaction, so the
					// whole list becomes visible together once it is marked successful.
					db.replace("t_userimage", null, userImageToValues(userInfo));
				}

				db.setTransactionSuccessful();

				db.endTransaction();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
					db.close();
			}
		}

	}

	@Override
	public void insert(UserImageBean userImage)
	{
		if (userImage != null)
		{

			Query query = new Query();
			query.into("t_userimage");
			query.values(userImageToValues(userImage));

			this.sqliteTemplate.replace(query);
		}
	}

	@Override
	public UserImageBean search(int userId)
	{
		Query query = new Query();
		query.from("t_userimage", null);
		query.where("userid=?", userId);

		return this.sqliteTemplate.queryForObject(query, new UserImageBeanMapper());
	}

	/**
	 * 从用户头像实体转化成ContentValues
	 * 
	 * @param userImage
	 */
	private ContentValues userImageToValues(UserImageBean userImage)
	{
		ContentValues v = new ContentValues();

		v.put("userid", userImage.userId);
		v.put("face", userImage.face);
		v.put("faceurl", userImage.faceUrl);
		v.put("picurl", userImage.picUrl);

		return v;
	}

	private static final class UserImageBeanMapper implements RowMapper<UserImageBean>
	{

		@Override
		public UserImageBean mapRow(Cursor rs, int rowNum)
		{
			UserImageBean userImage = new UserImageBean();
			// For a null or empty cursor this mapper returns a bean with default field values
			// rather than null.
			if (rs != null && rs.getCount() > 0)
			{
				userImage.face = rs.getString(rs.getColumnIndex("face"));
				userImage.userId = rs.getInt(rs.getColumnIndex("userid"));
				userImage.faceUrl = rs.getString(rs.getColumnIndex("faceurl"));
				userImage.picUrl = rs.getString(rs.getColumnIndex("picurl"));
			}

			return userImage;
		}

	}
}
