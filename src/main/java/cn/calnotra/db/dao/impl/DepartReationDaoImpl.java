/*
 * Stores user-to-department memberships in t_departrelation; each row ties a user id to a
 * department and a company, with an order, an optional duty text and a uaceview flag. Lookups by
 * department, by user or by both go through BaseDao's sqliteTemplate and DepartRelationMapper, and
 * deletes narrow the rows the same way. Bulk loading uses a compiled statement inside one
 * transaction. DepartDaoImpl calls searchDepartRelationsByDepartId, updateDepartRelation and
 * deleteOneDepart when it re-parents or removes departments.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.DepartRelationDao;

import java.util.List;

public class DepartReationDaoImpl extends BaseDao implements DepartRelationDao
{
    @Override
    public void delete()
    {
        Query query = new Query();
        // No filter is added, so every membership row is removed.
        query.from("t_departrelation", null);
        sqliteTemplate.delete(query);
    }

    @Override
    public void inserts(List<DepartRelationBean> list)
    {
        // Without a database the call returns and nothing is written.
        SQLiteDatabase db = SimbaDatabase.getDb(true);
        if (db == null)
        {
            return;
        }
        try
        {
            String sql = "insert into t_departrelation(depart_id,company_id,user_id,orderid,duty,uaceview) values(?,?,?,?,?,?)";
            SQLiteStatement sqlListStatment = db.compileStatement(sql);
            // One transaction for the whole list: an SQLException skips setTransactionSuccessful,
            // so endTransaction in the finally block rolls back every row inserted so far.
            db.beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                DepartRelationBean departRelation = list.get(i);
                sqlListStatment.bindLong(1, departRelation.departId);
                sqlListStatment.bindLong(2, departRelation.companyid);
                sqlListStatment.bindLong(3, departRelation.userid);
                sqlListStatment.bindLong(4, departRelation.order);
                // duty is the only nullable text column here; bindString rejects null, so a
                // missing duty is bound with bindNull instead.
                if (departRelation.duty != null)
                {
                    sqlListStatment.bindString(5, departRelation.duty);
                }
                else
                {
                    sqlListStatment.bindNull(5);
                }
                sqlListStatment.bindLong(6, departRelation.uaceView);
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

    /**
     * Column map used by updateDepartRelation; note the column names differ from the bean fields
     * (order to orderid, uaceView to uaceview, companyid to company_id).
     */
    private ContentValues departToValues(DepartRelationBean departRelation)
    {
        ContentValues v = new ContentValues();
        v.put("company_id", departRelation.companyid);
        v.put("depart_id", departRelation.departId);
        v.put("user_id", departRelation.userid);
        v.put("orderid", departRelation.order);
        v.put("duty", departRelation.duty);
        v.put("uaceview", departRelation.uaceView);
        return v;
    }

    @Override
    public List<DepartRelationBean> searchDepartRelationsByDepartId(int departid)
    {
        Query query = new Query();
        // Results are sorted by orderid ascending, unlike the lookup by user below, which has no
        // ordering.
        query.from("t_departrelation", null).where("depart_id=?", departid)
                .orderBy("orderid ASC ");
        List<DepartRelationBean> list = sqliteTemplate.queryForList(query, new DepartRelationMapper());
        return list;
    }

    @Override
    public List<DepartRelationBean> searchDepartRelationsByUserId(int userid)
    {
        Query query = new Query();
        query.from("t_departrelation", null).where("user_id=?", userid);
        List<DepartRelationBean> list = sqliteTemplate.queryForList(query, new DepartRelationMapper());
        return list;
    }

    @Override
    public List<DepartRelationBean> searchDepartRelationsByDepartId(int departid, int uaceView)
    {
        Query query = new Query();
        query.from("t_departrelation", null).where("depart_id=?", departid)
                .where("uaceview=?", uaceView)
                .orderBy("orderid ASC ");
        List<DepartRelationBean> list = sqliteTemplate.queryForList(query, new DepartRelationMapper());
        return list;
    }

    @Override
    public DepartRelationBean searchDepartRelation(int departid, int userid)
    {
        Query query = new Query();
        query.from("t_departrelation", null).where("depart_id=?", departid)
                .where("user_id=?", userid);
        // Filters on both department and user and returns whatever queryForObject yields for that
        // pair.
        return sqliteTemplate.queryForObject(query, new DepartRelationMapper());
    }

    @Override
    public void updateDepartRelation(DepartRelationBean bean, int olddepartid)
    {
        Query query = new Query();
        query.from("t_departrelation", null);
        // The row is found by its old department id plus the bean's user and company, then all six
        // columns are rewritten from the bean. Setting bean.departId to a new value before the
        // call therefore moves the membership; DepartDaoImpl sets it to the parent id and passes
        // the old id here.
        query.where("depart_id=?", olddepartid)
                .where("user_id=?", bean.userid)
                .where("company_id=?", bean.companyid).values(departToValues(bean));
        sqliteTemplate.upload(query);
    }

    @Override
    public boolean deleteOneDepart(int departid)
    {
        Query query = new Query();
        // Removes every membership of the department, returning the template's result.
        query.from("t_departrelation", null).where("depart_id=?", departid);
        return sqliteTemplate.delete(query);

    }

    @Override
    public boolean deleteOneDepartUser(int departid, int userid)
    {
        Query query = new Query();
        query.from("t_departrelation", null).where("depart_id=?", departid)
                .where("user_id=?", userid);
        return sqliteTemplate.delete(query);
    }

    @Override
    public boolean deleteOneUser(int userid)
    {
        Query query = new Query();
        query.from("t_departrelation", null).where("user_id=?", userid);
        return sqliteTemplate.delete(query);
    }

    @Override
    public int searchDepartRelationCount(int userid)
    {
        Query query = new Query();
        // Selects count(*) instead of all columns, and queryForInt reads that single value; a user
        // in two departments gives 2.
        query.from("t_departrelation", new String[]
        { "count(*)" });
        query.where("user_id=?", userid);
        return sqliteTemplate.queryForInt(query);
    }

    private static final class DepartRelationMapper implements RowMapper<DepartRelationBean>
    {
        @Override
        public DepartRelationBean mapRow(Cursor cursor, int rowNum)
        {
            DepartRelationBean depart = new DepartRelationBean();
            // A null or empty cursor yields an empty bean with default field values rather than
            // null.
            if (cursor != null && cursor.getCount() > 0)
            {
                depart.companyid = cursor.getInt(cursor.getColumnIndex("company_id"));
                depart.departId = cursor.getInt(cursor.getColumnIndex("depart_id"));
                depart.userid = cursor.getInt(cursor.getColumnIndex("user_id"));
                depart.order = cursor.getInt(cursor.getColumnIndex("orderid"));
                depart.duty = cursor.getString(cursor.getColumnIndex("duty"));
                depart.uaceView = cursor.getInt(cursor.getColumnIndex("uaceview"));
            }
            return depart;
        }
    }

}
