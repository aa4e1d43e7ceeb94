/*
 * Defines the friend-relation table and an index on fgid; because userid is the primary key, each
 * user id has exactly one row and so one memo and one fgid.
 */
package cn.calnotra.db.table;

public class FriendRelationTable {
	public static final String FIELD_USERID="userid";
	public static final String FIELD_MEMO="memo";
	public static final String FIELD_FGID="fgid";
	
	public static final String TABLE_NAME = "t_friendrelation";
	public static final String CREATE_FRIENDGROUPID_INDEX="create index if not exists fgid_index on " +TABLE_NAME
	+"("+FIELD_FGID+")";
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + ""+FIELD_USERID+" integer" + " primary key "+" ,"
            + ""+FIELD_MEMO+" " + "text" + " , "
            + ""+FIELD_FGID+" " + "integer" + " "
            + ")";
}
