/*
 * Defines a user-info table with nineteen columns keyed by integer user_id, a projection array of
 * the same nineteen names, and a helper that builds the column list of a REPLACE statement. The
 * array order differs from the creation order, so cursor indices must be taken from positions in
 * TABLE_COLUMNS, not from CREATE_TABLE. The REPLACE text lists seventeen of the columns, leaving
 * out face and face_url.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

public class UnitUserInfoTable implements BaseColumns
{
    public static final String FIELD_USERID = "user_id";
    public static final String FIELD_NICKNAME = "nickname";
    public static final String FIELD_BYNAME = "byname";
    public static final String FIELD_REMARK = "remark";
    public static final String FIELD_SEX = "sex";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_MOBILE = "mobile";
    public static final String FIELD_NBR = "nbr";
    public static final String FIELD_TELFIXHOME = "tel_fix_home";
    public static final String FIELD_TELFIXWORK = "tel_fix_work";
    public static final String FIELD_TELFIXEXT = "tel_fix_ext";
    public static final String FIELD_FACE = "face";
    public static final String FIELD_FACEURL = "face_url";
    public static final String FIELD_PARENTDEPARTID = "depart_id";

    public static final String FIELD_BIRTHDAY = "birthday";
    
    public static final String FIELD_PINYIN="pinyin";
    public static final String FIELD_PINYIN2="pinyin2";  
    
    public static final  String FIELD_LOGINNAME = "login_name";
    
    public static final String FIELD_HEADSHIP = "headship";
	
    
    
    
    public static final String TABLE_NAME = "t_unituserinfo";

    /**
     * With this array as projection, index 2 is byname and index 3 is remark, the reverse of their
     * order in CREATE_TABLE.
     */
    public static final String[] TABLE_COLUMNS = new String[] {
        FIELD_USERID, FIELD_NICKNAME,FIELD_BYNAME,
        FIELD_REMARK, FIELD_SEX, 
        FIELD_EMAIL, FIELD_MOBILE, FIELD_NBR, FIELD_TELFIXHOME,
        FIELD_TELFIXWORK,FIELD_TELFIXEXT,FIELD_FACE, FIELD_FACEURL, FIELD_BIRTHDAY,
        FIELD_PARENTDEPARTID,FIELD_PINYIN,FIELD_PINYIN2,FIELD_LOGINNAME,FIELD_HEADSHIP
    };
    /**
     * user_id is an integer primary key, so each user id has one row; the other eighteen columns
     * are nullable and have no defaults.
     */
    public static final String CREATE_TABLE = "create table "
            + TABLE_NAME
            + " ("
            + FIELD_USERID + " integer" + " primary key"+ " ,"
            + FIELD_NICKNAME + " text , "
            + FIELD_REMARK + " text , "
            + FIELD_BYNAME + " text, "
            + FIELD_SEX + " integer, "
            + FIELD_NBR + " integer, "
            + FIELD_EMAIL + " text, "
            + FIELD_PINYIN + " text, "
            + FIELD_PINYIN2 + " text, "
            + FIELD_MOBILE + " text, "
            + FIELD_TELFIXHOME + " text, "
            + FIELD_TELFIXWORK + " text, "
            + FIELD_TELFIXEXT + " text, "
            + FIELD_FACE + " text, "
            + FIELD_FACEURL + " text, "
            + FIELD_PARENTDEPARTID + " text, "
            + FIELD_BIRTHDAY + " text, "
            + FIELD_LOGINNAME + " text, "
            + FIELD_HEADSHIP + " text "

            + ")";
    
    
    
    /**
     * Returns only the head of the statement, ending at the closing parenthesis of the column
     * list, e.g. REPLACE INTO t_unituserinfo(user_id , nickname , ... , headship); the caller must
     * append a VALUES clause with seventeen values in exactly this order. Since REPLACE deletes a
     * row with the same user_id before inserting, face and face_url, which are not listed, come
     * back null after the write.
     */
    public static String buildUnitUserReplaceColunm()
    {
    	StringBuffer buffer = new StringBuffer();
		buffer.append("REPLACE INTO ").append(TABLE_NAME).append("(")
				.append(FIELD_USERID).append(" , ")
				.append(FIELD_NICKNAME).append(" , ")
				.append(FIELD_BYNAME).append(" , ")
				.append(FIELD_REMARK).append(" , ")
				.append(FIELD_SEX).append(" , ")
				.append(FIELD_BIRTHDAY).append(" , ")
				.append(FIELD_EMAIL).append(" , ")
				.append(FIELD_MOBILE).append(" , ")
				.append(FIELD_TELFIXHOME).append(" , ")
				.append(FIELD_TELFIXWORK).append(" , ")
				.append(FIELD_TELFIXEXT).append(" , ")
				.append(FIELD_PARENTDEPARTID).append(" , ")
				.append(FIELD_NBR).append(" , ")
				.append(FIELD_PINYIN).append(" , ")
				.append(FIELD_PINYIN2).append(" , ")
				.append(FIELD_LOGINNAME).append(" , ")
				.append(FIELD_HEADSHIP)
				.append(")");
    	return buffer.toString();
    }
}
