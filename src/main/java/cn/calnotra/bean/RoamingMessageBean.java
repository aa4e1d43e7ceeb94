/*
 * Holds one roaming history chat message read from JSON. parseContent passes the bean to
 * RoamingMessageParse, which turns it into a list of messages. cloneRoamingMessage copies the
 * sender and paging fields without content or time, for the caller to fill in. getDate turns mTime
 * into a Date on first use and keeps it.
 */
package cn.calnotra.bean;

import android.text.Spannable;

import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RoamingMessageParse;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RoamingMessageBean {
    protected String TAG = RoamingMessageBean.class.getSimpleName();

    public static final int TEXT_TYPE = 0;
    public static final int IMAGE_TYPE = 1;

    public int mSendAccNbr;
    public int msgType;

    public long mTime;
    public long mPreTime;

    public Date date;

    public boolean isSelfSend = false;// 是否自己发送
    /**
     * 收到的消息
     */
    public String mContent = "";
    public String mSendName = "";
    public String mSendTime = "";

    /**
     * 漫游历史记录分页属性
     */
    public int currentPage = 0;
    public int userId = -1;

    /**
     * A null object leaves the defaults. mTime is never read from the JSON; only the sendTime text
     * is kept, in mSendTime.
     */
    public RoamingMessageBean(JSONObject obj) {
        // 将需要的属性从json对象中抽取出来
        if (obj != null) {
            // The whole JSON object is written to the log at info level.
            SimbaLog.i(TAG, "漫游消息："+obj.toString());
            mSendAccNbr = JsonObjecthelper.getInt(obj, "sendAccNbr");
            mContent = JsonObjecthelper.getString(obj, "message");
            mSendName = JsonObjecthelper.getString(obj, "sendName");
            mSendTime = JsonObjecthelper.getString(obj, "sendTime");
            isSelfSend = JsonObjecthelper.getBoolean(obj, "self");
            messageId = JsonObjecthelper.getInt(obj, "id");
        }
    }

    public int messageId;

    public String time = "";
    public int index = -1;

    public RoamingMessageBean() {
    }

    public Spannable showSpan;

    /**
     * 处理返回的内容数据
     *
     * @return 解析出的消息列表，失败时为null
     */
    public ArrayList<RoamingMessageBean> parseContent() {
        ArrayList<RoamingMessageBean> arrayList = null;
        try {
            arrayList = RoamingMessageParse.parseRoamingMessage(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error rr) {
            rr.printStackTrace();
        }
        return arrayList;
    }


    /**
     * 复制除内容和时间外的消息属性
     */
    public RoamingMessageBean cloneRoamingMessage() {
        // Fields not copied keep their defaults: mContent "", mTime and mPreTime 0, date null,
        // time "", index and userId -1, showSpan null.
        RoamingMessageBean rm = new RoamingMessageBean();
        rm.msgType = this.msgType;
        rm.mSendAccNbr = this.mSendAccNbr;
        rm.mSendName = this.mSendName;
        rm.mSendTime = this.mSendTime;
        rm.isSelfSend = this.isSelfSend;
        rm.currentPage = this.currentPage;
        rm.messageId = this.messageId;
        return rm;
    }

    public Date getDate() {
        // Cached on the first call, so a later change to mTime is not reflected. An mTime of 0
        // gives the epoch.
        if (this.date == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mTime);
            date = calendar.getTime();
        }
        return this.date;
    }
}
