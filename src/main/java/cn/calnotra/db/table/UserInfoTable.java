/*
 * Defines the main user table: twenty-one column names keyed by integer user_id, a projection
 * array holding all of them, and the creation statement. It carries sign and uaceview in addition
 * to the columns of UnitUserInfoTable and, like that class, lists the projection in a different
 * order from the table itself.
 */
package cn.calnotra.db.table;

import android.provider.BaseColumns;

/**
 * 人员数据表
 */
public class UserInfoTable implements BaseColumns
{
    public static final String FIELD_USERID = "user_id";
    public static final String FIELD_NICKNAME = "nickname";
    public static final String FIELD_BYNAME = "byname";
    public static final String FIELD_REMARK = "remark";
    public static final String FIELD_SEX = "sex";
    public static final String FIELD_SIGN = "sign";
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
    public static final String FIELD_UACEVIEW="uaceview";
    
    // 全拼
    public static final String FIELD_PINYIN="pinyin";
    // 全拼简写
    public static final String FIELD_PINYIN2="pinyin2";
    // 登陆名
    public static final  String FIELD_LOGINNAME = "login_name";
    // 职务
    public static final String FIELD_HEADSHIP = "headship";
    
    
    
    public static final String TABLE_NAME = "t_userinfo";

    /**
     * Cursor positions follow this array: with it as projection, index 17 is sign and index 20 is
     * uaceview, while CREATE_TABLE puts uaceview seventh.
     */
    public static final String[] TABLE_COLUMNS = new String[] {
        FIELD_USERID, FIELD_NICKNAME,FIELD_BYNAME,
        FIELD_REMARK, FIELD_SEX, 
        FIELD_EMAIL, FIELD_MOBILE, FIELD_NBR, FIELD_TELFIXHOME,
        FIELD_TELFIXWORK,FIELD_TELFIXEXT,FIELD_FACE, FIELD_FACEURL, FIELD_BIRTHDAY,
        FIELD_PARENTDEPARTID,FIELD_PINYIN,FIELD_PINYIN2, FIELD_SIGN,FIELD_LOGINNAME,FIELD_HEADSHIP,FIELD_UACEVIEW
    };
    /**
     * Only user_id is constrained, so a second insert with the same user_id fails unless a replace
     * form is used; a new column has to be added both here and to TABLE_COLUMNS to be read through
     * the projection.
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
            + FIELD_UACEVIEW + " integer, "
            + FIELD_EMAIL + " text, "
            + FIELD_PINYIN + " text, "
            + FIELD_SIGN + " text, "
            + FIELD_PINYIN2 + " text, "
            + FIELD_MOBILE + " text, "
            + FIELD_TELFIXHOME + " text, "
            + FIELD_TELFIXWORK + " text, "
            + FIELD_TELFIXEXT + " text, "
            + FIELD_FACE + " text, "
            + FIELD_FACEURL + " text, "
            + FIELD_LOGINNAME + " text, "
            + FIELD_HEADSHIP + " text, "
            + FIELD_PARENTDEPARTID + " text, "
            + FIELD_BIRTHDAY + " text "
            + ")";
}
