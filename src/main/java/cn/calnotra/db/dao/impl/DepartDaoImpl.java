/*
 * Persists the department tree in t_depart, where each row points to its parent through parent_id
 * and carries a uace_view flag and an orderid used to sort siblings. Single-row work goes through
 * BaseDao's sqliteTemplate, while inserts bulk-loads a list through one compiled statement inside
 * a transaction on the database from SimbaDatabase.getDb(true). Removing a department either
 * re-parents its children and membership rows to its own parent (type 1) or recursively deletes
 * the whole subtree along with its memberships and cached users (type 2). Both paths coordinate
 * with the relation DAO and UserCacheManager obtained through DaoFactory.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.DepartDao;

import java.util.ArrayList;
import java.util.List;

public class DepartDaoImpl extends BaseDao implements DepartDao
{
    /**
     * Column map shared by insert and update; uace_view is taken from getUaceView() rather than a
     * field.
     */
    private ContentValues departToValues(DepartBean depart)
    {
        ContentValues v = new ContentValues();
        v.put("id", depart.departId);
        v.put("name", depart.departName);
        v.put("parent_id", depart.parentDepartId);
        v.put("uace_view", depart.getUaceView());
        v.put("orderid", depart.orderid);
        return v;
    }

    @Override
    public boolean delete()
    {
        Query query = new Query();
        query.from("t_depart", null);
        return sqliteTemplate.delete(query);
    }

    @Override
    public void insert(DepartBean depart)
    {
        Query query = new Query();
        query.into("t_depart").values(departToValues(depart));
        // Goes through the template's replace path instead of plain insert.
        sqliteTemplate.replace(query);
    }

    @Override
    public void update(DepartBean depart)
    {
        Query query = new Query();
        query.from("t_depart", null);
        // Every column, parent_id included, is rewritten for the row with this id; deleteOneDepart
        // relies on this to move children to a new parent.
        query.where("id=?", depart.departId).values(departToValues(depart));
        sqliteTemplate.upload(query);
    }

    @Override
    public List<DepartBean> searchDepartByParentId(int parentDepartid)
    {
        Query query = new Query();
        query.from("t_depart", null).where("parent_id=?", parentDepartid);
        // Siblings come back sorted by orderid ascending.
        query.orderBy("orderid ASC ");
        return sqliteTemplate.queryForList(query, new DepartMapper());
    }

    @Override
    public List<DepartBean> searchDepartByParentId(int parentDepartid, int uaceView)
    {
        Query query = new Query();
        // Both filters are added, so a row has to match the parent id and the uace_view value.
        query.from("t_depart", null)
                .where("parent_id=?", parentDepartid)
                .where("uace_view=?", uaceView);
        query.orderBy("orderid ASC ");
        return sqliteTemplate.queryForList(query, new DepartMapper());
    }

    @Override
    public void inserts(List<DepartBean> list)
    {
        SQLiteDatabase db = SimbaDatabase.getDb(true);
        // Without a database the call returns and nothing is written.
        if (db == null)
        {
            return;
        }
        try
        {
            String sql = "insert into t_depart(id,parent_id,name,uace_view,orderid) values(?,?,?,?,?)";
            // Compiled once and rebound for each row, so the loop reuses one statement.
            SQLiteStatement sqlListStatment = db.compileStatement(sql);
            // All rows share one transaction: an SQLException stops the loop before
            // setTransactionSuccessful, and endTransaction in the finally block then rolls back
            // every row already inserted.
            db.beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                DepartBean depart = list.get(i);
                sqlListStatment.bindLong(1, depart.departId);
                sqlListStatment.bindLong(2, depart.parentDepartId);
                sqlListStatment.bindString(3, depart.departName);
                sqlListStatment.bindLong(4, depart.getUaceView());
                sqlListStatment.bindLong(5, depart.orderid);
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
    public DepartBean searchDepart(int departid)
    {
        Query query = new Query();
        query.from("t_depart", null).where("id=?", departid);
        return sqliteTemplate.queryForObject(query, new DepartMapper());
    }

    /**
     * @param depid
     * @param type 1 for delete one depart, 2 for delete one depart all
     */
    @Override
    public void deleteOneDepart(int depid, int type)
    {
        // Example: deleting department 5, whose parent is 2, with type 1 removes row 5, sets
        // parent_id of each child of 5 to 2 and moves each membership of department 5 to
        // department 2. If the department is not found, parent falls back to 0 and type 1 does
        // nothing.
        DepartBean bean = searchDepart(depid);
        int parent = bean == null ? 0 : bean.parentDepartId;
        if (type == 1 && bean != null)
        {
            Query query = new Query();
            query.from("t_depart", null).where("id=?", depid);
            sqliteTemplate.delete(query);
            // The children are looked up after the row is deleted; the lookup filters only on
            // parent_id, so they are still found.
            List<DepartBean> list_sub = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(depid);
            for (DepartBean b : list_sub)
            {
                b.parentDepartId = parent;
                update(b);
            }
            List<DepartRelationBean> list_subrela = DaoFactory.getInstance().getDepartRelationDao()
                    .searchDepartRelationsByDepartId(depid);
            for (DepartRelationBean rbean : list_subrela)
            {
                rbean.departId = parent;
                // The old department id is passed so the relation DAO can find the row by its
                // previous depart_id while writing the new one.
                DaoFactory.getInstance().getDepartRelationDao().updateDepartRelation(rbean, depid);
            }
        }
        else if (type == 2)
        {
            // Type 2 runs whether or not the department was found; any other type value does
            // nothing.
            deleteOneDepartAll(depid);
        }
    }

    @Override
    public void deleteOne(int depid)
    {
        Query query = new Query();
        query.from("t_depart", null).where("id=?", depid);
        sqliteTemplate.delete(query);
    }

    @Override
    public List<DepartBean> searchByKey(String key)
    {
        Query query = new Query();
        // The key is wrapped in % for a substring match; only rows with uace_view 0 are returned,
        // highest id first.
        query.from("t_depart", null).where("name like ?", "%" + key + "%")
                .where("uace_view =?", 0).orderBy("id DESC ");
        return sqliteTemplate.queryForList(query, new DepartMapper());
    }

    /**
     * Deletes depth-first: this department's row, then its memberships, then its members from
     * UserCacheManager, then recurses into each child, so a chain 1 to 3 to 7 is removed from the
     * top down.
     */
    public void deleteOneDepartAll(int depid)
    {
        Query query = new Query();
        query.from("t_depart", null).where("id=?", depid);
        sqliteTemplate.delete(query);
        List<DepartRelationBean> list_rlbean = DaoFactory.getInstance().getDepartRelationDao()
                .searchDepartRelationsByDepartId(depid);
        List<Integer> list_userid = new ArrayList<Integer>();
        for (DepartRelationBean bean : list_rlbean)
        {
            // Every relation row here has depart_id equal to depid, so this removes the
            // department's memberships while the loop collects the user ids for the cache.
            DaoFactory.getInstance().getDepartRelationDao().deleteOneDepart(bean.departId);
            list_userid.add(bean.userid);
        }
        UserCacheManager.getInstance().deleteUser(list_userid);
        List<DepartBean> list_depbean = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(depid);
        for (DepartBean bean : list_depbean)
        {
            deleteOneDepartAll(bean.departId);
        }
    }

    private static final class DepartMapper implements RowMapper<DepartBean>
    {
        @Override
        public DepartBean mapRow(Cursor cursor, int rowNum)
        {
            // Unlike the other mappers in this package, an empty cursor gives null here, so
            // searchDepart can return null, which deleteOneDepart checks.
            DepartBean depart = null;
            if (cursor != null && cursor.getCount() > 0)
            {
                // uace_view is read first because the DepartBean constructor takes it.
                int uaceView = cursor.getInt(cursor.getColumnIndex("uace_view"));
                depart = new DepartBean(uaceView);
                depart.departId = cursor.getInt(cursor.getColumnIndex("id"));
                depart.departName = cursor.getString(cursor.getColumnIndex("name"));
                depart.parentDepartId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                depart.orderid = cursor.getInt(cursor.getColumnIndex("orderid"));
            }
            return depart;
        }
    }

}
