/*
 * Declares event identifiers as int codes and enum types; nothing here sends or handles them. The
 * hex codes 0x1001 and 0x1002 (4097 and 4098) sit well apart from the small codes 1 and 2.
 */
package cn.calnotra.application;

public class EventConstant {
	
    public static final int CHANNEL_GET_SUCCEE = 1;
    public static final int DATACHANGE_ADDMEMBER_CHOOSE = 2;
    
    public static final int FOUCE_UPDATE = 0x1001;
    public static final int NEW_VERSION = 0x1002;

    public enum PushMessageEvent { 
		UNREAD_FREFRESH;
	}
    
    public enum EventUploadFile {
    	FILE_CLICK,
    	UPDATE_ADAPTER;
    }
    
    
    public enum SelectContactEvent{
    	CONTACT,
    	FRIENDS,
    	GROUPS,
    	UNIT,
    	DISCUSSIONS,
    	PHONECONTACT,
    	CONFERENCE_HISTORY,
    	MANUAL_INPUT;
    	
    	/**
    	 * Each enum constant is one shared instance, so this mutable value is seen by every user
    	 * of the constant it is set on.
    	 */
    	public int departid;
    }
    
    public enum EventOrganizationData{ 
		ORGDATA_DEL_DEPART_FINISH,
		ORGDATA_DEL_MEMBER_FINISH,
		ORGDATA_EDIT_MEMBER_FINISH, 
		ORGDATA_ADD_MEMBER_FINISH,
		ORGDATA_ADD_MEMBER_LIST_FINISH,
		ORGDATA_EDIT_ORG_FINISH,
		ORGDATA_EDIT_DEPART_FINISH,
		ORGDATA_ADD_DEPART_FINISH;
    }
    
    public enum EventFile{
    	FILE_CHANGE;
    }
    
    public enum EventPhoneDB{
    	CONTACT_CHANGE,
    	CALLS_RECORD_CHANGE;
    }
   
}
