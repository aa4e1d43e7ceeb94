/*
 * Describes the chat record table: column names, fixed column positions, the creation statement
 * and a composite index. Through BaseColumns it takes _ID as its first column, stored as text and
 * used as the primary key, so message ids are supplied by the inserting code rather than
 * generated. The *_INDEX constants mirror the column order of CREATE_TABLE, so all three must
 * change together.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

public class SimbaChatMessageTable implements BaseColumns 
{
	
public static final String TABLE_NAME = "t_chatrecord";
	
	public static final String FIELD_SENDUSERID = "senduserid";
	public static final String FIELD_CONTACTTYPE = "chattype";
	public static final String FIELD_ISSHOW = "isshow";
	public static final String FIELD_MSGTYPE = "msgtype";
	public static final String FIELD_SESSIONID = "sessionid";
	public static final String FIELD_DATETIME = "datetime";
	public static final String FIELD_MSGCONTENT = "msgcontent";
	public static final String FIELD_CCUSERID = "ccuserid";
	public static final String FIELD_STATUS = "msgstatus";
	public static final String FIELD_ORDER = "orderid";
	public static final String FIELD_USERNAME="username";
	
	/**
	 * These positions match CREATE_TABLE order, e.g. msgcontent is the eighth column and so index
	 * 7; they hold for a cursor whose projection lists every column in that order, and username,
	 * at position 11, has no constant.
	 */
	public static final int _ID_INDEX = 0;
	public static final int FIELD_SENDUSERID_INDEX = 1;
	public static final int FIELD_CONTACTTYPE_INDEX = 2;
	public static final int FIELD_ISSHOW_INDEX = 3;
	public static final int FIELD_MSGTYPE_INDEX = 4;
	public static final int FIELD_SESSIONID_INDEX = 5;
	public static final int FIELD_DATETIME_INDEX = 6;
	public static final int FIELD_MSGCONTENT_INDEX = 7;
	public static final int FIELD_CCUSERID_INDEX = 8;
	public static final int FIELD_STATUS_INDEX = 9;
	public static final int FIELD_ORDER_INDEX = 10;
	
	/**
	 * Because _id is a text primary key with no generation, an insert repeating an existing _id is
	 * rejected unless a replace form is used.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID + " " + "text" + " primary key"+" ,"
            + FIELD_SENDUSERID + " " + "integer" + " ,"
            + FIELD_CONTACTTYPE + " " + "text" + " , "
            + FIELD_ISSHOW + " text , "
            + FIELD_MSGTYPE + " integer, "
            + FIELD_SESSIONID + " integer, "
            + FIELD_DATETIME + " text, "
            + FIELD_MSGCONTENT + " text, "
            + FIELD_CCUSERID + " integer, "
            + FIELD_STATUS + " integer, "
            + FIELD_ORDER + " long, "
            + FIELD_USERNAME+" text "
            + ")";
	
	/**
	 * The column order ccuserid, chattype, sessionid lets this index serve filters on ccuserid
	 * alone, on ccuserid with chattype, or on all three, but not on sessionid by itself.
	 */
	public static final String CREATE_CHATRECORD_ID_INDEX="create index if not exists sessionid_index on " +TABLE_NAME
	+"("+FIELD_CCUSERID+","+FIELD_CONTACTTYPE+","+FIELD_SESSIONID+")";
	
	
	
}
