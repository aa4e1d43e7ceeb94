/*
 * Defines a table linking user ids to department and company ids, with an index for lookups by
 * depart_id; CREATE_TABLE must be executed before CREATE_DEPARTID_INDEX, which refers to the
 * table.
 */
package cn.calnotra.db.table;

public class DepartRelationTable {
	public static final String FIELD_DEPARTID="depart_id";
	public static final String FIELD_COMPANYID="company_id";
	public static final String FIELD_USERID="user_id";
	public static final String FIELD_DUTY="duty";
	public static final String FIELD_ORDER="orderid";
	public static final String FIELD_UACEVIEW="uaceview";
	public static final String TABLE_NAME = "t_departrelation";
	public static final String CREATE_DEPARTID_INDEX="create index if not exists departid_index on " +TABLE_NAME
	+"("+FIELD_DEPARTID+")";
	/**
	 * All three ids are text and together form the key, so one user id may appear in several rows
	 * as long as the department or company differs, while a repeated triple is rejected.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + ""+FIELD_DEPARTID+" " + "text" + " ,"
            + ""+FIELD_COMPANYID+" " + "text" + " ,"
            + ""+FIELD_USERID+" " + "text" + " ,"
            + ""+FIELD_DUTY+" " + "text" + " ,"
            + ""+FIELD_ORDER+" " +"integer" + " ,"
            + ""+FIELD_UACEVIEW+" " +"integer" + " ,"
            + " constraint pk_t3 primary key ("+FIELD_DEPARTID+","+FIELD_COMPANYID+","+FIELD_USERID+")" 
            + ")";
}
