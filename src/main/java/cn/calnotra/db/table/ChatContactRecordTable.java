/*
 * Defines the contact-record table, keyed by the triple of session id, type and ccuserid, plus an
 * index on time; CREATE_TABLE must run before CREATE_TIME_INDEX, which names the table.
 */
package cn.calnotra.db.table;

public class ChatContactRecordTable {
	public static final String FIELD_SESSIONID="sessionid";
	public static final String FIELD_TYPE="type";
	public static final String FIELD_NAME="name";
	public static final String FIELD_TIME="time";
	public static final String FIELD_CCUSERID="ccuserid";
	public static final String FIELD_SETTOP="settop";
	public static final String TABLE_NAME = "t_contactrecord";
	/**
	 * The composite key allows one row per session id, type and ccuserid, so inserting the same
	 * triple again violates the key unless the insert uses a replace form.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + ""+FIELD_SESSIONID+" integer " + " ,"
            + ""+FIELD_TYPE+" integer " + " ,"
            + ""+FIELD_NAME+" " + "text " + " ,"
            + ""+FIELD_TIME+" " + "text" + " ,"
            + ""+FIELD_CCUSERID+" " +"integer" + " ,"
            + ""+FIELD_SETTOP+" " +"integer" + " ,"
            + " constraint pk_t3 primary key ("+FIELD_SESSIONID+","+FIELD_TYPE+","+FIELD_CCUSERID+")" 
            + ")";
	
	/**
	 * time is a text column, so the index orders values as strings; "if not exists" lets this
	 * statement run again without error.
	 */
	public static final String CREATE_TIME_INDEX="create index if not exists index1 on " +TABLE_NAME
	+"("+FIELD_TIME+")";
}
