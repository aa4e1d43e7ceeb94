package cn.calnotra.bean;

/**
 * 消息
 * 
 */
public abstract class MessageBean
{
    /**是否更新联系人*/
    public boolean isUpdateContact = true;
    
    /**
     * 获取联系人
     */
    public abstract ChatContactBean getContact();

}
