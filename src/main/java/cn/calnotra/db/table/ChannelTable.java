/*
 * Holds the column names, table name and creation statement for a channel table, so code that
 * builds queries can use one constant per column; CREATE_TABLE must run before any query that uses
 * these names.
 */
package cn.calnotra.db.table;

public class ChannelTable {
	public static final String FIELD_RECID="recid";
	public static final String FIELD_CHANNELNAME="channelName";
	public static final String FIELD_CHANNELURL="channelUrl";
	public static final String FIELD_CREATETIME="createTime";
	public static final String FIELD_ENTERID="enterId";
	/**
	 * The stored column is is_show_browser_head, which differs from the constant's name, so
	 * queries should go through this constant rather than spell the column out.
	 */
	public static final String FIELD_IS_SHOW_BROWSER_HEADER="is_show_browser_head";
	public static final String FIELD_IS_SHOW_FOOT="is_show_foot";
	public static final String FIELD_IMAGEURL="imageUrl";
	public static final String FIELD_ID="id";
	
	
	public static final String TABLE_NAME = "t_channel";
	/**
	 * The statement is built by string concatenation; every column but id is a plain text or
	 * integer column with no constraint, while id comes last and gets its value from the database
	 * when an insert leaves it out.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + ""+FIELD_CHANNELNAME+" " + "text" + " ,"
            + ""+FIELD_CHANNELURL+" " + "text" + " ,"
            + ""+FIELD_CREATETIME+" " + "text" + " ,"
            + ""+FIELD_RECID+" " + "integer" + " ,"
            + ""+FIELD_ENTERID+" " +"integer" + " ,"
            + ""+FIELD_IS_SHOW_BROWSER_HEADER+" " +"integer" + " ,"
            + ""+FIELD_IS_SHOW_FOOT+" " +"integer" + " ,"
            + ""+FIELD_IMAGEURL+" " +"text" + " ,"
            + ""+FIELD_ID+" " +" integer primary key autoincrement " 
            + ")";
	
}
