/*
 * Defines the department table, one row per text id with a parent_id column, and an index on
 * parent_id so rows sharing a parent can be found quickly; the table must be created before the
 * index.
 */
package cn.calnotra.db.table;

public class DepartTable {
	public static final String FIELD_DEPARTID="id";
	public static final String FIELD_PARENTID="parent_id";
	public static final String FIELD_UACEVIEW="uace_view";
	public static final String FIELD_ORDER="orderid";
	public static final String FIELD_NAME="name";
	public static final String TABLE_NAME = "t_depart";
	/**
	 * Despite the constant's name, this index covers parent_id, not the id column, which already
	 * carries the primary key.
	 */
	public static final String CREATE_DEPARTID_INDEX="create index if not exists depart_parentid_index on " +TABLE_NAME
	+"("+FIELD_PARENTID+")";
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + ""+FIELD_DEPARTID+" " + "text" + " primary key ,"
            + ""+FIELD_PARENTID+" " + "text" + " ,"
            + ""+FIELD_UACEVIEW+" " +"integer" + " ,"
            + ""+FIELD_ORDER+" " + "integer" + " ,"
            + ""+FIELD_NAME+" " + "text" + " "
            + ")";
	
}
