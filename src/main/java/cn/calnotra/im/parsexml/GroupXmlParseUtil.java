/*
 * Turns group-related XML from the IM server into beans or group ids, and for some messages into
 * local state as well. Record-set replies are walked child by child, with each "record" element
 * becoming a bean. Broadcast notices are read from a single element fetched under "ud_msg" and, in
 * most methods, accepted only when that element's name matches the expected notice. Member lists,
 * group info, discussions and power changes are also written through the DAO layer, the group
 * cache, GroupManager or SharePrefs, and an owner change triggers a member-list request. All
 * methods are static and share no state of their own.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * @ClassName: GroupXmlParseUtil 
 */
public class GroupXmlParseUtil extends XmlParseBase
{

    private static final String TAG = null;

    /**
     * @Title: parseGroupMember
     * @Description: 解析群成员
     * @param xml
     */
    public static int parseGroupMember(String xml) {
        // Rebuilds the stored membership of a group from a record set: every "record" child yields
        // a relation row and a user row, and old rows are deleted before the new ones are
        // inserted. Returns the first record's group id, or 0 when there is no record set or no
        // record.
        Element recordsetNode = getRecordNode(xml);
        // Taken from the first record only. The group lookup, the version key, the pending-request
        // removal and the cache clear all use this one id, even if later records carry another.
        int gid = 0;
        ArrayList<GroupRelationBean> groupRelations = new ArrayList<GroupRelationBean>();
        ArrayList<UserInfoBean> users = new ArrayList<UserInfoBean>();
 
        if (recordsetNode != null) {
            if (recordsetNode.hasChildNodes()) {

                NodeList nodes = recordsetNode.getChildNodes();
                int length = nodes.getLength();

                // Collects each distinct group id in the payload so the delete below runs once per
                // id; e.g. records with gids 12, 12 and 15 give {12, 15} and two deletes.
                HashSet<Integer> gids = new HashSet<Integer>();
                //群成员都是一个群的
                GroupBean group = null;
                for (int i = 0; i < length; i++) {
                    Element nodeChild = (Element) nodes.item(i);
                    if (nodeChild.getNodeType() == Node.ELEMENT_NODE
                            && nodeChild.getNodeName().equals("record")) {
                        GroupRelationBean groupRelation = new GroupRelationBean(nodeChild);
                        groupRelations.add(groupRelation);
 
                        gids.add(groupRelation.gid);
                        
                        if(gid == 0){
                            gid = groupRelation.gid;
                        }
                        
                        // Looked up once, so every relation in the list gets the type of the first
                        // record's group. When the cache has no such group, groupType is left as
                        // the bean set it.
                        if(group == null){
                            group = GroupCacheManager.getInstance().getGroup(gid);
                        }
                        if(group != null){
                            groupRelation.groupType = group.type;
                        }
                        
                        // A user row is built from the same record element, so each member also
                        // goes into the user table.
                        UserInfoBean user = new UserInfoBean();
                        user.parseGroupRelation(nodeChild);
                        users.add(user);
                    }
                }
                //delete old group relation by diff gid
                for (Integer gidTemp : gids) {
                    DaoFactory.getInstance().getGroupRelarionDao()
                            .deleteByGid(gidTemp);
                }
                
                //update group ver
                if(group != null && group.gid != 0){
                    SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId() + "_" + gid, group.ver);
                }
                
                // Called with the same gid whether or not a group was found, including 0 when no
                // child was a record.
                GroupData.getInstance().removeSendGetGroupMember(gid);
                //insert into database
                DaoFactory.getInstance().getGroupRelarionDao().inserts(groupRelations);
                // Relations are inserted fresh after the delete, while users go through a separate
                // insert-or-ignore call.
                DaoFactory.getInstance().getUserInfoDao().insertOrIgnoreUsers(users);
 
                //clear cache
                GroupCacheManager.getInstance().clearByGid(gid);
            }
        }
        return gid;
    }
    
    /**
     * Each "record" child becomes a GroupBean that is cached and saved at once. With several
     * records all are stored but only the last is returned, and null comes back when there is
     * none.
     */
    public static GroupBean parseGroupInfo(String xml){
        Element recordsetNode = getRecordNode(xml);
        GroupBean group = null;
        if (recordsetNode != null) {
            if (recordsetNode.hasChildNodes()) {
                NodeList nodes = recordsetNode.getChildNodes();
                int length = nodes.getLength();
 
                for (int i = 0; i < length; i++) {
                    Element nodeChild = (Element) nodes.item(i);
                    if (nodeChild.getNodeType() == Node.ELEMENT_NODE
                            && nodeChild.getNodeName().equals("record")) {
                        group = new GroupBean();
                        group.parseGroupInfo(nodeChild);
                        
                        GroupCacheManager.getInstance().put(group);
                        GroupManager.saveGroupInfo(group);
                    }
                }
            }
        }
        return group;
    }

    /**
     * @Title: parseGroupMemberPower
     * @Description: 群成员权限变化广播
     * @param xml
     */
    public static GroupRelationBean parseGroupMemberPower(String xml) {
        // Reads a single member-power notice whose element must be named
        // "tribe_change_member_power"; only the permission flag of an already stored relation is
        // changed.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        GroupRelationBean groupRelationTemp = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals(
                        "tribe_change_member_power")) {
            GroupRelationBean groupRelation = new GroupRelationBean();
            groupRelation.parseGroupMemberPower(recordsetNode);

            // The stored row is found by the group id and the member nbr parsed from the notice;
            // the parsed bean serves only to carry those values and the new flag.
            groupRelationTemp = DaoFactory.getInstance()
                    .getGroupRelarionDao()
                    .searchBySimbaId(groupRelation.gid, groupRelation.nbr);
            // No row is created when none matches. The caller then gets null, or the found row
            // unchanged if its gid is 0.
            if (groupRelationTemp != null && groupRelationTemp.gid != 0) {
                groupRelationTemp.popedom_flag = groupRelation.popedom_flag;
                DaoFactory.getInstance().getGroupRelarionDao()
                        .update(groupRelationTemp);
            }

        }
        // Returns the stored relation, not the parsed one, so the caller sees the full row with
        // the new flag.
        return groupRelationTemp;
    }

    /**
     * @Title: parseQuitGroupBroadcast
     * @Description: 接收到退群通知
     * @param xml
     */
    public static GroupRelationBean parseQuitGroupBroadcast(String xml)
    {
        // Builds a relation from an "exit_tribe" notice without touching the database; the caller
        // gets null when the element is missing or has another name.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        GroupRelationBean gr = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals("exit_tribe"))
        {
            gr = new GroupRelationBean();

            int gid = RegexUtils.getInt(recordsetNode
                    .getAttribute("tribe_id"));
            int simbaid = RegexUtils.getInt(recordsetNode
                    .getAttribute("member_user_id"));
            // The member arrives as a simba id and is mapped to a local user id through the user
            // cache; what comes back for an unknown id depends on UserCacheManager.
            int userid = UserCacheManager.getInstance()
                    .getUserIdBySimbaId(simbaid);

            gr.gid = gid;
            gr.nbr = simbaid;
            gr.userid = userid;
        }

        return gr;
    }
    
    /**
     * @Title: parseDelGroupMember
     * @Description: 群成员被踢掉
     * @param xml
     */
    public static GroupRelationBean parseDelGroupMember(String xml)
    {
        // A "del_tribe_member" notice is read with the same field parsing as a power change, and
        // nothing is stored here.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        GroupRelationBean gr = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals("del_tribe_member"))
        {
            gr = new GroupRelationBean();
            gr.parseGroupMemberPower(recordsetNode);
        }
        return gr;
    }
    
    /**
     * Returns the tribe_id of a "dissolve_tribe" notice, or 0 when the element is missing or named
     * otherwise.
     */
    public static int parseDissolveGroup(String xml){
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int gid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals("dissolve_tribe"))
        {
            gid = RegexUtils.getInt(recordsetNode
                    .getAttribute("tribe_id"));
        }
        return gid;
    }
    

    
    /**
     * @Title: parseFileTran
     * @Description: 群发文件
     */
    public static SimbaChatMessage parseFileTran(String xml)
    {
        SimbaChatMessage msg = null;
        SimbaLog.v(TAG, "收到群发文件：" + xml);
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals("file_trans"))
        {
            String senderId = recordsetNode.getAttribute("sender_id");
            String senderName = recordsetNode.getAttribute("sender_name");
            int type = RegexUtils.getInt(recordsetNode.getAttribute("type"));
            String fileName = recordsetNode.getAttribute("file_name");
            String httpUrl = recordsetNode.getAttribute("http_url");
            int filesize = RegexUtils.getInt(recordsetNode.getAttribute("file_size"));
            int gId = RegexUtils.getInt(recordsetNode.getAttribute("recver_id"));
            
            // Returns null unless the element is "file_trans". The message carries only the id,
            // contact type and file details; sender fields are not set on it.
            msg = new SimbaChatMessage();
            // Each received file gets a new random id, so the same notice parsed twice gives two
            // distinct messages.
            msg.id = UUID.randomUUID().toString();
            
            // The notice's type is mapped to mContactType: 1 gives 3, 2 gives 4, 3 gives 2, and
            // any other value leaves the field as the new message set it.
            switch(type){
                case 1:
                    msg.mContactType = 3;
                    break;
                case 2:
                    msg.mContactType = 4;
                    break;
                case 3:
                    msg.mContactType = 2;
                    break;
                default:
                    break;
            }
            msg.offlineFileName = fileName;
            msg.fileDownUrl = httpUrl;
            msg.filename = fileName;
            msg.filesize = filesize;
        }

        return msg;
    }
    
    /**
     * @Title: parseTransferGroup
     * @Description: 更换群主
     * @return void
     */
    public static void parseTransferGroup(String xml)
    {
        // A null payload returns at once, before getRecordNode is reached.
        if (xml == null) {
            return;
        }
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals(
                        "tribe_transfer_power"))
        {
            int gid = RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
            int userid = RegexUtils.getInt(recordsetNode.getAttribute(
                    "dest_member_user_id"));

            // The new owner is not written locally. When both ids are non-zero a fresh member list
            // is requested for the group, and a zero in either skips it.
            if(gid != 0 && userid != 0){
                //更新群关系
                AotImCom.getInstance().getGroupMember(gid);
            }
        }
    }
    
    /**
     * @Title: parseUpdateGroupNotice
     * @Description: 更换群公告
     */
    public static int parseUpdateGroupNotice(String xml)
    {
        // Only the group id of a "tribe_update_notice" is taken; the notice text is not read here,
        // and 0 means no match.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int gid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE
                && recordsetNode.getNodeName().equals(
                        "tribe_update_notice"))
        {
            gid = RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
        }
        return gid;
    }

    /**
     * @Title: parseCreateDiscussionInfo
     * @Description: 创建讨论组
     * @param xml
     */
    public static GroupBean parseCreateDiscussionInfo(String xml)
    {
        // Each record is read as a discussion and saved through GroupManager but, unlike in
        // parseGroupInfo, not put into GroupCacheManager. The last record is returned.
        Element recordsetNode = getRecordNode(xml);
        GroupBean group = null;
        if (recordsetNode != null)
        {
            if (recordsetNode.hasChildNodes())
            {
                NodeList nodes = recordsetNode.getChildNodes();
                int length = nodes.getLength();

                for (int i = 0; i < length; i++)
                {
                    Element nodeChild = (Element) nodes.item(i);
                    if (nodeChild.getNodeType() == Node.ELEMENT_NODE
                            && nodeChild.getNodeName().equals("record"))
                    {
                        group = new GroupBean();
                        group.parseDiscussion(nodeChild);
                        GroupManager.saveGroupInfo(group);
                    }
                }
            }
        }
        
        return group;
    }
    
    /**
     * @Title: parseQuitGroup
     * @Description: 退群
     * @param xml
     */
    public static int parseQuitGroup(String xml)
    {
        // When several records are present the last tribe_id wins; 0 is returned when there is
        // none.
        Element recordsetNode = getRecordNode(xml);
        int gid = 0;
        if (recordsetNode != null)
        {
            if (recordsetNode.hasChildNodes())
            {
                NodeList nodes = recordsetNode.getChildNodes();
                int length = nodes.getLength();

                for (int i = 0; i < length; i++)
                {
                    Element nodeChild = (Element) nodes.item(i);
                    if (nodeChild.getNodeType() == Node.ELEMENT_NODE
                            && nodeChild.getNodeName().equals("record"))
                    {
                        gid = RegexUtils.getInt(nodeChild.getAttribute("tribe_id"));
                    }
                }
            }
        }
        
        return gid;
    }
    /**
     * @Title: parseCreateGroup
     * @Description: 创建群
     * @param xml
     */
    public static GroupBean parseCreateGroup(String xml)
    {
        // Records are only parsed, not cached or saved; the caller gets the last record's group or
        // null.
        Element recordsetNode = getRecordNode(xml);

        GroupBean group = null;
        if (recordsetNode != null)
        {
            if (recordsetNode.hasChildNodes())
            {
                NodeList nodes = recordsetNode.getChildNodes();
                int length = nodes.getLength();

                for (int i = 0; i < length; i++)
                {
                    Element nodeChild = (Element) nodes.item(i);
                    if (nodeChild.getNodeType() == Node.ELEMENT_NODE
                            && nodeChild.getNodeName().equals("record"))
                    {
                        group = new GroupBean();
                        group.parseCreateGroup(nodeChild);
                    }
                }
            }
        }
        
        return group;
    }

    /**
     * @Title: parseAddGroupMember
     * @Description: 加群
     * @param xml
     */
    public static int parseAddGroupMember(String xml)
    {
        // Unlike the other notice parsers here, the element name is not checked, so any element
        // found under "ud_msg" yields its tribe_id.
        Element recordsetNode = getRecordNode(xml, "ud_msg");
        int gid = 0;

        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            gid = RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
        }

        return gid;
    }

}
