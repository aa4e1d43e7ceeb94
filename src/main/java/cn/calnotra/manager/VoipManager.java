/*
 * Records VoIP calls in two independent ways, with no shared state. saveCallRecordToDB turns a
 * call's direction and connection outcome into a call-log entry through CallLogHelper.
 * startVoipCallRecord resolves a phone-number string to a cached user and stores an audio-talk
 * chat message in the chat record DAO.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.VoipCallRecord;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.database.CallLogHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.RegexUtils;

import java.util.UUID;

public class VoipManager {

    /**
     * Connected calls are logged as "in" or "out" with their duration. An unconnected incoming
     * call is logged as "miss" and keeps the passed duration. An unconnected outgoing call is
     * logged as "out" with duration forced to 0L.
     */
    public static void saveCallRecordToDB(String currentPhoneNum, String name, boolean
            isIncoming, boolean isConnected, long duration, boolean isVideocall) {
        if (isConnected) {
            if (isIncoming) {
                CallLogHelper.saveCallRecord(currentPhoneNum, name, duration, "in",
                        isVideocall);
            } else {
                CallLogHelper.saveCallRecord(currentPhoneNum, name, duration, "out",
                        isVideocall);
            }
        } else {
            if (isIncoming) {
                CallLogHelper.saveCallRecord(currentPhoneNum, name, duration, "miss", isVideocall);
            } else {
                CallLogHelper.saveCallRecord(currentPhoneNum, name, 0L, "out", isVideocall);
            }
        }
    }

    public static void startVoipCallRecord(String phoneNumber, boolean isIncoming) {
        // The simba id is the integer parsed from the phone string. If that is 0, or the user
        // cache maps it to 0, userid stays 0 and nothing is stored.
        int simbaid = RegexUtils.getInt(phoneNumber);
        int userid = 0;
        if (simbaid != 0) {
            userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
        }

        if (userid != 0) {
            SimbaChatMessage msg = new SimbaChatMessage();
            msg.id = UUID.randomUUID().toString();
            msg.mMsgType = SimbaChatMessage.AUDIO_TALK_TYPE;
            msg.mCcUserid = userid;
            // On an incoming call the remote user is the sender; on an outgoing call the current
            // user is.
            if (isIncoming) {
                msg.mFromId = userid;
            } else {
                msg.mFromId = GlobalVarData.getInstance().getCurrentUserId();
            }
            msg.mSimbaid = simbaid;
            msg.mSessionid = userid;
            msg.mContactType = 1;

            DaoFactory.getInstance().getChatRecordDao().insert(msg);

            VoipCallRecord vcrMsg = new VoipCallRecord();
            vcrMsg.msgid = msg.id;

        }
    }
}
