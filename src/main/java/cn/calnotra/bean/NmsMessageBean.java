/*
 * Holds one NMS notification; only busi_code and busi_type are set at construction, the rest by
 * callers.
 */
package cn.calnotra.bean;

/**
 * 网络通知NMS信息
 *
 *
 */
public class NmsMessageBean {
	
    public String senderSimbaid;//发送方 simbaId
    public int busi_type;
    public int busi_code;
    public String title;
    public int version;           //消息版本号, 为int数保留, 实际为毫秒数
    public String sid;              //注销用
    
    public NmsMessageBean(int busi_code, int busi_type){
        this.busi_code = busi_code;
        this.busi_type = busi_type;
    }
}
