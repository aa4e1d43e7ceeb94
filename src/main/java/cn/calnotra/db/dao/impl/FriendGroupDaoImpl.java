/*
 * Keeps the user's friend groups in t_friendgroup as pairs of a group id (fgid) and a group name.
 * A whole list is bulk-loaded through one compiled insert inside a transaction. Single groups are
 * written with replace, renamed by fgid, looked up by exact name, or deleted by fgid or all at
 * once, all through BaseDao's sqliteTemplate and FriendGroupMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.FriendGroupDao;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupDaoImpl extends BaseDao implements FriendGroupDao
{

    @Override
    public void inserts(ArrayList<FriendGroupBean> list)
    {
        SQLiteDatabase db = SimbaDatabase.getDb(true);
        // Without a database the call returns and nothing is written.
        if (db == null)
        {
            return;
        }
        try
        {
            String sql = "insert into t_friendgroup(fgid,groupname) values(?,?)";
            SQLiteStatement sqlListStatment = db.compileStatement(sql);
            // All rows share one transaction, so an SQLException skips setTransactionSuccessful
            // and endTransaction rolls back the whole list.
            db.beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                FriendGroupBean friendGroup = list.get(i);
                sqlListStatment.bindLong(1, friendGroup.fgId);
                // groupName has to be non-null here, since bindString rejects null.
                sqlListStatment.bindString(2, friendGroup.groupName);
                sqlListStatment.executeInsert();
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.endTransaction();
            }
        }
    }

    @Override
    public void delete()
    {
        Query query = new Query();
        // No filter is added, so every group row is deleted.
        query.from("t_friendgroup", null);
        sqliteTemplate.delete(query);
    }

    @Override
    public List<FriendGroupBean> search()
    {
        Query query = new Query();
        query.from("t_friendgroup", null);
        return sqliteTemplate.queryForList(query, new FriendGroupMapper());
    }

    private ContentValues friendGroupToValues(FriendGroupBean friendGroup)
    {
        ContentValues v = new ContentValues();
        v.put("fgid", friendGroup.fgId);
        v.put("groupname", friendGroup.groupName);
        return v;
    }

    @Override
    public FriendGroupBean searchFriendGroupByName(String name)
    {
        Query query = new Query();
        query.from("t_friendgroup", null);
        // Uses exact equality on the name, not a like pattern as in DepartDaoImpl.searchByKey.
        query.where("groupname =? ", name);
        return sqliteTemplate.queryForObject(query, new FriendGroupMapper());
    }

    @Override
    public void insert(FriendGroupBean fgb)
    {
        Query query = new Query();
        query.into("t_friendgroup");
        query.values(friendGroupToValues(fgb));
        // Writes through the template's replace path rather than plain insert.
        sqliteTemplate.replace(query);
    }

    @Override
    public void deleteByFgid(int fgid)
    {
        Query query = new Query();
        query.from("t_friendgroup", null);
        query.where("fgid =? ", fgid);
        sqliteTemplate.delete(query);
    }

    @Override
    public void updateFriendGroup(int fgid, String name)
    {
        Query query = new Query();
        // Sets the table with setTable instead of from; only the groupname column is written, so
        // fgid stays the same.
        query.setTable("t_friendgroup");
        query.where("fgid = ?", fgid);
        ContentValues values = new ContentValues();
        values.put("groupname", name);
        query.values(values);
        sqliteTemplate.upload(query);
    }

    private static final class FriendGroupMapper implements RowMapper<FriendGroupBean>
    {

        @Override
        public FriendGroupBean mapRow(Cursor cursor, int rowNum)
        {
            // A null or empty cursor yields a bean with default field values rather than null.
            FriendGroupBean friendGroup = new FriendGroupBean();
            if (cursor != null && cursor.getCount() > 0)
            {
                friendGroup.fgId = cursor.getInt(cursor.getColumnIndex("fgid"));
                friendGroup.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
            }
            return friendGroup;
        }
    }

}
