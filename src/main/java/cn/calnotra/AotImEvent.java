/*
 * Holds one IM event as plain public fields that any code may read or set. No field is checked or
 * validated. isSyncMsg and isOfflineMsg answer their questions by passing PktExhdFlag to
 * AotPktExhdFlagConstant.
 */
package cn.calnotra;

import cn.calnotra.im.constant.AotPktExhdFlagConstant;

public class AotImEvent {
	
	public int EvCode;
	public int Ret;
	public String StrData;
	public long UserKey;
	public long ImPktImpl;
	public long wParam;
	public long lParam;
	public long EventImpl;
	
	public long CustomBusiCode;
	public long PktExhdSessionUniqueSeq;
	public long PktExhdTimeStamp;
	public long PktExhdFlag;
	public String PktExhdStrKey;
	public String StrUserKey;
	public int FromLoginType;
	public int FromStatus;
	public long SessionInfoPeerInnerID;
	public String SessionInfoPeerNbr;
	public String SessionInfoPeerGuid;
	public long SessionInfoGroupID;
	public long SessionInfoCcInnerID;
	public long SessionInfoT2TMyDeviceCcMsgPeerInnerID;
	public String SessionInfoT2TMyDeviceCcMsgPeerNbr;
	public String SessionInfoT2TMyDeviceCcMsgPeerGuid;
	public String MsgDateTime;
	public long MsgDateTimeExact;

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		// The text covers only EvCode through EventImpl plus MsgDateTime; the extended header and
		// session fields are left out. A null string field prints as "null".
		strBuf.append("AotImEvent：EvCode="+EvCode);
		strBuf.append(";Ret="+Ret);
		strBuf.append(";StrData="+StrData);
		strBuf.append(";UserKey="+UserKey);
		strBuf.append(";ImPktImpl="+ImPktImpl);
		strBuf.append(";wParam="+wParam);
		strBuf.append(";lParam="+lParam);
		strBuf.append(";EventImpl="+EventImpl);
		strBuf.append(";MsgDateTime="+MsgDateTime);
		return strBuf.toString();
	}

	/**
	 * The answer depends only on the current PktExhdFlag, so it changes if that field is
	 * reassigned.
	 */
	public boolean isSyncMsg(){
		return AotPktExhdFlagConstant.is_sync_msg(PktExhdFlag);
	}

	public boolean isOfflineMsg(){
		return AotPktExhdFlagConstant.is_offline_msg(PktExhdFlag);
	}
}
