/*
 * Holds one group or discussion group and fills itself from server replies: a JSON constructor, an
 * XML element constructor and several parse methods each read a different set of attribute names
 * into the same public fields. Other methods read through shared stores keyed on gid. Member
 * count, member list and member names are loaded lazily from the group relation DAO and cached on
 * the instance. Receive and prompt settings live in the receive-message DAO and in shared
 * preferences. The gid must be set before any of these lookups.
 */
package cn.calnotra.bean;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;

import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class GroupBean
{

    private static final String TAG = "GroupBean";
    public static final int     GROUPTYPE = 0;//群组
    public static final int     DISCUSSIONTYPE = 1;//讨论组
    public String               describe;   
    public int                  gid;        
    public String               groupName;  
    public String               synopsis;   
    public int                  pic;        
    public int                  tdbs;       
    public String               createName; 
    public int                  createUserId; 
    public int                  createSimbaId; 
    public List<GroupRelationBean>    groupMemberList;//并不代表群组成员信息
    /**
     * Built once by getContact and kept; later changes to gid or type do not reach it.
     */
    private ChatContactBean     mContact;//返回群组对应的聊天联系人
    
    /**
     * -1 means not loaded yet; getMemberCount queries the DAO only for this value, and any other
     * value, including 0, is returned as is.
     */
    public int count = -1;
    
    public int auth_flag;        //字段存储的是群允许加入状态。取值为：0、直接加入；1、认证加入；3、不允许加入；
    public String broadcast;     //群广播
    public String clan_buddy_version;     //若该字段的值大于本地的值，就返回buddy
    public int ret;             // 0 - 成功，1- 群已达到上限，2群已设置不接受任何人入群了，3 需要认证
    public String memo;          //类型说明 "1" - 讨论组；"2"- 模式说明"3"- 普通群
    public int type; //0：固定群，1：临时群
    public String ver;
    public String creator; //创建者
    
    /**
     * Cache for getMemberNames; null or empty makes the next call rebuild it.
     */
    public String membersName = null;
    /**
     * Reads describe from the top level and every other field from the nested imclan object; with
     * no imclan only describe is set, and a null obj leaves every field at its default.
     */
    public GroupBean(JSONObject obj)
    {
        if(obj != null){
            describe = JsonObjecthelper.getString(obj, "describe");
            JSONObject imClan = JsonObjecthelper.getJSONObject(obj, "imclan");
            if(imClan != null){
                gid = JsonObjecthelper.getInt(imClan, "clanId");
                groupName = JsonObjecthelper.getString(imClan, "clanName");
                synopsis = JsonObjecthelper.getString(imClan, "clansynopsis");
                pic = JsonObjecthelper.getInt(imClan, "picid");
                tdbs = JsonObjecthelper.getInt(imClan, "serverid");
                createName = JsonObjecthelper.getString(imClan, "creatorName");
                createUserId = JsonObjecthelper.getInt(imClan, "innerId");
                createSimbaId = JsonObjecthelper.getInt(imClan, "accnbr");
            }
        }
    }
    public GroupBean()
    {
    }
    public GroupBean(Element eGrouList)
    {
        if (eGrouList != null)
        {
            //将clan_id 和 tribe_id都解析出来, 需要适配新老版本的
            this.gid = RegexUtils.getInt(eGrouList.getAttribute("clan_id"));
            
            // DOM getAttribute returns an empty string for a missing attribute, so tribe_id
            // overrides only when present; otherwise a reply carrying only clan_id would lose its
            // gid.
            if(eGrouList.hasAttribute("tribe_id"))
                this.gid = RegexUtils.getInt(eGrouList.getAttribute("tribe_id"));
            
            this.groupName = eGrouList.getAttribute("clan_name");
            this.auth_flag = RegexUtils.getInt(eGrouList.getAttribute("auth_flag"));
            this.broadcast = eGrouList.getAttribute("broadcast");
            this.clan_buddy_version = eGrouList.getAttribute("clan_buddy_version");
            this.memo = eGrouList.getAttribute("memo");
            this.pic = RegexUtils.getInt(eGrouList.getAttribute("pic"));
            this.synopsis = eGrouList.getAttribute("synopsis");
            if(eGrouList.hasAttribute("clan_synopsis")){
                this.synopsis = eGrouList.getAttribute("clan_synopsis");
            }
            this.tdbs = RegexUtils.getInt(eGrouList.getAttribute("tdbs"));
            // Replaces the -1 sentinel with the reply's value, so getMemberCount then skips the
            // DAO unless this parses to -1.
            this.count = RegexUtils.getInt(eGrouList.getAttribute("count"));
            
            this.type = RegexUtils.getInt(eGrouList.getAttribute("type"));
            
            if(eGrouList.hasAttribute("object_type")){
                this.type = RegexUtils.getInt(eGrouList.getAttribute("object_type"));
            }
            this.ver = eGrouList.getAttribute("ver");
            this.creator = eGrouList.getAttribute("creator");
        }
    }
    
    /**
     * Creates the contact on first call with gid as session id and type 3 for a discussion group,
     * 2 for anything else; type 0 gives 2.
     */
    public ChatContactBean getContact() {
        if (mContact == null) {
            mContact = new ChatContactBean();
            mContact.sessionId = gid;
            if(type == DISCUSSIONTYPE)
                mContact.type = 3;
            else
                mContact.type = 2;
        }
        return mContact;
    }
    /**
     * Like the element constructor, but gid comes only from tribe_id, the picture from pic_id, and
     * server_id overrides tdbs when present; object_type likewise overrides type.
     */
    public void parseGroupInfo(Element eGrouList)
    {
        if (eGrouList != null)
        {
            this.gid = RegexUtils.getInt(eGrouList.getAttribute("tribe_id"));
            this.count = RegexUtils.getInt(eGrouList.getAttribute("count"));
            this.groupName = eGrouList.getAttribute("clan_name");
            
            this.auth_flag = RegexUtils.getInt(eGrouList.getAttribute("auth_flag"));
            this.broadcast = eGrouList.getAttribute("broadcast");
            this.clan_buddy_version = eGrouList.getAttribute("clan_buddy_version");
            this.memo = eGrouList.getAttribute("memo");
            this.pic = RegexUtils.getInt(eGrouList.getAttribute("pic_id"));
            this.synopsis = eGrouList.getAttribute("synopsis");
            if(eGrouList.hasAttribute("clan_synopsis")){
                this.synopsis = eGrouList.getAttribute("clan_synopsis");
            }
            this.tdbs = RegexUtils.getInt(eGrouList.getAttribute("tdbs"));
            if(eGrouList.hasAttribute("server_id")){
                this.tdbs = RegexUtils.getInt(eGrouList.getAttribute("server_id"));
            }
            if(eGrouList.hasAttribute("clan_synopsis")){
                this.synopsis = eGrouList.getAttribute("clan_synopsis");
            }
            
            this.type = RegexUtils.getInt(eGrouList.getAttribute("type"));
            
            if(eGrouList.hasAttribute("object_type")){
                this.type = RegexUtils.getInt(eGrouList.getAttribute("object_type"));
            }
            this.ver = eGrouList.getAttribute("ver");
            this.creator = eGrouList.getAttribute("creator");
        }
    }
    /**
     * Fills a newly created group: creator comes from acc_nbr and type is forced to GROUPTYPE;
     * fields not named here keep their previous values.
     */
    public void parseCreateGroup(Element eParent)
    {
        if(eParent != null){
            this.groupName = eParent.getAttribute("tribe_name"); //群组名称
            this.gid= RegexUtils.getInt(eParent.getAttribute("tribe_id")); //群组ID
            this.tdbs= RegexUtils.getInt(eParent.getAttribute("server_id")); //服务器ID
            this.pic= RegexUtils.getInt(eParent.getAttribute("pic")); //图片 ID
            this.broadcast=eParent.getAttribute("broadcast"); //广播 
            this.synopsis=eParent.getAttribute("synopsis"); //简述
            this.creator = eParent.getAttribute("acc_nbr");
            this.type=GROUPTYPE; 
        }
        
    }
    /**
     * Same as parseCreateGroup but reads tribe_pic_id and tribe_broadcast, and sets creator to the
     * current user's simba id as text, e.g. 1001 becomes "1001".
     */
    public void parseCreateGroupByD2DMsg(Element eParent){
        if(eParent != null){
            this.groupName = eParent.getAttribute("tribe_name"); //群组名称
            this.gid= RegexUtils.getInt(eParent.getAttribute("tribe_id")); //群组ID
            this.tdbs= RegexUtils.getInt(eParent.getAttribute("server_id")); //服务器ID
            this.pic= RegexUtils.getInt(eParent.getAttribute("tribe_pic_id")); //图片 ID
            this.broadcast=eParent.getAttribute("tribe_broadcast"); //广播 
            this.synopsis=eParent.getAttribute("synopsis"); //简述
            this.creator = GlobalVarData.getInstance().getCurrentSimbaId() + ""; //创建者
            this.type=GROUPTYPE; 
        }
    }
    /**
     * Sets only name, gid, tdbs and DISCUSSIONTYPE; broadcast, pic, creator and the rest stay as
     * they were.
     */
    public void parseDiscussion(Element eParent){
        if(eParent != null){
            this.groupName = eParent.getAttribute("tribe_name");
            this.gid= RegexUtils.getInt(eParent.getAttribute("tribe_id"));
            this.tdbs= RegexUtils.getInt(eParent.getAttribute("server_id"));
            this.type=DISCUSSIONTYPE;
        }
    }
    /**
     * Same as parseDiscussion but reads the temp_tribe_ attribute names.
     */
    public void parseDiscussionByD2DMsg(Element eParent){
        
        if(eParent != null){
            this.groupName = eParent.getAttribute("temp_tribe_name");
            this.gid= RegexUtils.getInt(eParent.getAttribute("temp_tribe_id"));
            this.tdbs= RegexUtils.getInt(eParent.getAttribute("server_id"));
            this.type=DISCUSSIONTYPE;
        }
        
    }
    /**
     * Looks the creator up in the user info DAO by simba number; an empty or non-numeric creator,
     * or no stored user, yields an empty string.
     */
    public String getCreatorName(){
        if(!TextUtil.isEmpty(creator) && RegexUtils.isNumeric(creator)){
            UserInfoBean user = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(Integer.valueOf(creator));
            if(user != null)
                return user.getUnitNickName();
        }
        
        return "";
    }
    /**
     * 如果群主也是管理员
     * 
     */
    public boolean isAdmin(){
        
        // Parses creator like the other numeric attributes, so isAdmin is true only when the
        // current simba id equals the creator.
        int creatorSimba = RegexUtils.getInt(creator);
        int adminSimba = GlobalVarData.getInstance().getCurrentSimbaId();
        
        return (adminSimba == creatorSimba);
    }
    
    /**
     * 从缓存里面获取
     */
    public int getMemberCount(){
        int mCount = -1;
        // Only the -1 sentinel triggers initMemberCount, which always overwrites count, so a
        // stored 0 is returned on later calls without another query.
        if(this.count != -1){
            mCount =  this.count;
        }else{
            
            initMemberCount();
            mCount = this.count;
        }
        return mCount;
    }
    /**
     * Counts members stored locally for this gid; when that is 0 and the IM link is online, asks
     * the server for members, recording the request in GroupData only if getGroupMember returns
     * true.
     */
    public void initMemberCount(){
        
        this.count = DaoFactory.getInstance().getGroupRelarionDao().searchByMemberCount(this.gid);
        
        //去网络请求群组成员信息
        if(this.count == 0 && AotImCom.getInstance().isOnLine()){
            // A request already on record for this gid means no resend while its reply is pending.
            if(GroupData.getInstance().isSendGetGroupMember(this.gid))
                return;
            
            boolean result = AotImCom.getInstance().getGroupMember(this.gid);
            if(result){
                GroupData.getInstance().addSendGetGroupMember(this.gid);
            }
        }
    }
    
    /**
     * Loads from the DAO on first call and caches it; initGroupMemberNames also refreshes this
     * cache.
     */
    public List<GroupRelationBean> getGroupMemberList(){
        if(groupMemberList == null){
            groupMemberList = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid);
        }
        return groupMemberList;
    }
    public String getMemberNames(){
        
        if(!TextUtil.isEmpty(membersName)){
            return membersName;
            
        }else{
            initGroupMemberNames();
            return membersName;
        }
    }
    /**
     * True when the current user's relation row for this gid has popedom_flag 0 or 1; no row, or a
     * row with gid 0, counts as not a manager.
     */
    public boolean isManager(){
        boolean isManager = false;
        GroupRelationBean gr = DaoFactory.getInstance().getGroupRelarionDao().search(this.gid, GlobalVarData.getInstance().getCurrentUserId());
        if(gr != null && gr.gid != 0){
            if(gr.popedom_flag == 0 || gr.popedom_flag ==1)
                isManager =  true;
        }
        return isManager;
    }
    /**
     * Joins at most ten members with a full-width space, using the cached user's nickname when the
     * cache returns the same userid and the stored username otherwise. With 12 members, after the
     * tenth name index is 10, below size, so a separator is added, then 等; with exactly 10,
     * neither is added. A null list gives an empty string.
     */
    public void initGroupMemberNames(){
        
        groupMemberList = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid);
        if(groupMemberList != null){
            StringBuffer strBuf = new StringBuffer();
            int index = 0;
            int size = groupMemberList.size();
            for(GroupRelationBean gr : groupMemberList){
                
                UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(gr.userid);
                if(user != null && user.userid == gr.userid)
                    strBuf.append(user.getUnitNickName());
                else
                    strBuf.append(gr.username);
                
                index++;
                if(index < size)
                    strBuf.append("　");
                if(index >= 10){
                    if(size > 10)
                        strBuf.append("等");
                    break;
                }
            }
            membersName = strBuf.toString();
        }else{
            membersName = "";
        }
    }
    
    /**
     * Receiving is the default; only a stored row with receive equal to 1 turns it off.
     */
    public boolean isReceiveMsg(){
        boolean isReceiveMsg = true;
        GroupReceiveMsgBean grm = DaoFactory.getInstance().getGroupReceiveMsgDao().search(this.gid);
        if(grm != null && grm.receive == 1)
            isReceiveMsg = false;
        return isReceiveMsg;
    }
    /**
     * 是否要提醒该群的消息
     */
    public boolean isPromptMsg(){//取得是否要提醒
        // The key combines current user id and gid, e.g. user 12 and gid 34 give
        // 12_group_34_prompt, so the setting is per user; a missing key reads as true.
        return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", true);
    }
    /**
     * 是否提醒群消息
     */
    public void setPromtMsg(boolean prompt){//设置是否要提醒 
        SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", prompt);
    }
    
    /**
     * 是否提醒该群的消息
     */
    public static boolean isPromtMsg(int gid){//取得是否要提醒
        // Static form using the same key, for callers holding only a gid.
        return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", true);
    }
    
    public static void setPromptMsg(int gid, boolean prompt){//设置是否要提醒
        SharePrefs.set(SimbaApplication.mContext, 
                       GlobalVarData.getInstance().getCurrentUserId()+"_group_" + gid + "_prompt",
                       prompt);
    }
    
    /**
     * Stores 0 for receive and 1 for not, the encoding isReceiveMsg reads back.
     */
    public void setReceiveMsg(boolean isReceive){
        GroupReceiveMsgBean grm = new GroupReceiveMsgBean(this.gid,isReceive?0:1);
        DaoFactory.getInstance().getGroupReceiveMsgDao().insert(grm);
    }
    /**
     * Pictures 1 to 7 map by offset from i_creategroup_head1, e.g. pic 3 gives that id plus 2,
     * which needs the seven drawables to have consecutive ids; any other pic, including 0, keeps
     * the i_creategroup_head1_s default.
     */
    public int getGroupImageResId() {
        int resid = R.drawable.i_creategroup_head1_s;
        switch (pic) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            resid = R.drawable.i_creategroup_head1 + pic-1;
            break;
        }
        return resid;
    }
    
    /**
     * Fills fields from a join reply; ret holds the outcome code and type is forced to GROUPTYPE,
     * leaving other fields unchanged.
     */
    public void parseJoinGroup(Element eParent)
    {
        if (eParent != null)
        {
            groupName = eParent.getAttribute("tribe_name"); //群组名称
            gid = RegexUtils.getInt(eParent.getAttribute("tribe_id")); //群组ID
            ret=RegexUtils.getInt(eParent.getAttribute("ret")); // 0 - 成功，1- 群已达到上限，2群已设置不接受任何人入群了，3 需要认证
            tdbs = RegexUtils.getInt(eParent.getAttribute("server_id")); //服务器ID
            pic = RegexUtils.getInt(eParent.getAttribute("tribe_pic_id")); //图片 ID
            type=GROUPTYPE; 
        }
    }
}
