/*
 * Stores the company profile in the t_company table and reads it back, using BaseDao's
 * sqliteTemplate with Query objects that carry the table, an optional filter and the column
 * values. insert writes the full column set, while update writes only a subset of columns to rows
 * whose enter_id matches the bean. search maps the result through CompanyMapper and swaps a null
 * result for a fresh empty bean, so callers of search never receive null. delete adds no filter,
 * so it clears the whole table.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.CompanyDao;

public class CompanyDaoImpl extends BaseDao implements CompanyDao
{
    /**
     * Builds the full column map for insert, including id and enter_id; the keys must match the
     * column names that CompanyMapper reads back.
     */
    private ContentValues companyToValues(CompanyBean company)
    {
        ContentValues v = new ContentValues();
        v.put("address", company.address);
        v.put("id", company.id);
        v.put("domain", company.domain);
        v.put("enter_id", company.enter_id);
        v.put("name", company.name);
        v.put("short_name", company.short_name);
        v.put("nbr", company.nbr);
        v.put("post_no", company.post_no);
        v.put("ver", company.ver);
        v.put("tdbs", company.tdbs);

        v.put("link_man", company.link_man);
        v.put("tel_no", company.tel_no);
        v.put("fax_no", company.fax_no);
        v.put("email", company.email);
        return v;
    }

    @Override
    public boolean delete()
    {
        // No where clause is added, so the delete covers every row of t_company; the boolean comes
        // straight from the template.
        Query query = new Query();
        query.from("t_company", null);
        return sqliteTemplate.delete(query);
    }

    @Override
    public void update(CompanyBean company)
    {
        Query query = new Query();
        // Rows are matched on enter_id, so a bean whose enter_id differs from the stored row
        // matches nothing.
        query.from("t_company", null).where("enter_id = ?", company.enter_id);
        query.values(companyPartToValues(company));
        sqliteTemplate.upload(query);
    }

    /**
     * Partial column map used only by update: address, id, enter_id, nbr, post_no, ver, tdbs and
     * fax_no keep their stored values.
     */
    private ContentValues companyPartToValues(CompanyBean company)
    {
        ContentValues v = new ContentValues();
        v.put("domain", company.domain);
        v.put("name", company.name);
        v.put("short_name", company.short_name);
        v.put("link_man", company.link_man);
        v.put("tel_no", company.tel_no);
        v.put("email", company.email);
        return v;
    }

    @Override
    public void insert(CompanyBean company)
    {
        Query query = new Query();
        // Uses the template's plain insert path, whereas DepartDaoImpl.insert and
        // FriendGroupDaoImpl.insert use replace.
        query.into("t_company").values(companyToValues(company));
        sqliteTemplate.insert(query);
    }

    @Override
    public CompanyBean search()
    {
        Query query = new Query();
        query.from("t_company", null);
        CompanyBean company = sqliteTemplate.queryForObject(query, new CompanyMapper());
        // When no row is found, an empty bean is returned in place of null.
        if (company == null)
        {
            company = new CompanyBean();
        }
        return company;
    }

    /**
     * Turns the current cursor row into a CompanyBean, reading each column by name through
     * getColumnIndex.
     */
    private static final class CompanyMapper implements RowMapper<CompanyBean>
    {
        @Override
        public CompanyBean mapRow(Cursor cursor, int rowNum)
        {
            CompanyBean company = new CompanyBean();
            // A null or empty cursor yields a bean that keeps its default field values instead of
            // null.
            if (cursor != null && cursor.getCount() > 0)
            {
                company.address = cursor.getString(cursor.getColumnIndex("address"));
                company.domain = cursor.getString(cursor.getColumnIndex("domain"));
                // enter_id and id are read as ints; the other columns are read as strings.
                company.enter_id = cursor.getInt(cursor.getColumnIndex("enter_id"));
                company.id = cursor.getInt(cursor.getColumnIndex("id"));
                company.short_name = cursor.getString(cursor.getColumnIndex("short_name"));
                company.name = cursor.getString(cursor.getColumnIndex("name"));
                company.nbr = cursor.getString(cursor.getColumnIndex("nbr"));
                company.post_no = cursor.getString(cursor.getColumnIndex("post_no"));
                company.short_name = cursor.getString(cursor.getColumnIndex("short_name"));
                company.tdbs = cursor.getString(cursor.getColumnIndex("tdbs"));
                company.ver = cursor.getString(cursor.getColumnIndex("ver"));

                company.fax_no = cursor.getString(cursor.getColumnIndex("fax_no"));
                company.tel_no = cursor.getString(cursor.getColumnIndex("tel_no"));
                company.email = cursor.getString(cursor.getColumnIndex("email"));
                company.link_man = cursor.getString(cursor.getColumnIndex("link_man"));
            }
            return company;
        }
    }

}
