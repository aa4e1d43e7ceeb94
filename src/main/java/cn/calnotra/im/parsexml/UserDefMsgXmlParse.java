/*
 * Reads user-defined notices that arrive inside a "ud_msg" element and turns each into a group,
 * friend-group or friend-relation bean, or into an id. Every method fetches the element through
 * the inherited getRecordNode, and none checks the element's name, so the caller must already know
 * which notice it holds. These methods write nothing themselves; their only outside call is the
 * user-id lookup through UserCacheManager.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * @ClassName: UserDefMsgXmlParse 
 * @Description: 用户自定义消息
 */
public class UserDefMsgXmlParse extends XmlParseBase
{
    /**
     * @Title: parseCreateGroup
     * @Description: d2d创建群
     * @param xml
     */
    public static GroupBean parseCreateGroup(String xml)
    {
        // Returns null when no element is found; otherwise the bean's own d2d parser fills the
        // group fields.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        GroupBean group = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            group = new GroupBean();
            group.parseCreateGroupByD2DMsg(recordsetNode);
        }

        return group;
    }
    
    /**
     * @Title: parseCreateDiscussion
     * @Description: d2d创建讨论组
     * @param xml
     */
    public static GroupBean parseCreateDiscussion(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        GroupBean group = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            group = new GroupBean();
            group.parseDiscussionByD2DMsg(recordsetNode);
        }

        return group;
    }
    
    /**
     * @Title: parseCreateFriendGroup
     * @param xml
     */
    public static FriendGroupBean parseCreateFriendGroup(String xml)
    {
        // Creation and deletion (parseDeleteFriendGroup) both fill the bean through
        // initFriendGroup, so the two results look alike and only the caller knows which event it
        // was.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        FriendGroupBean friendGroup = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            friendGroup = new FriendGroupBean();
            friendGroup.initFriendGroup(recordsetNode);;
        }

        return friendGroup;
    }
    
    /**
     * @Title: parseModfiyFriendGroupName
     * @param xml
     */
    public static FriendGroupBean parseModfiyFriendGroupName(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        FriendGroupBean friendGroup = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            friendGroup = new FriendGroupBean();
            friendGroup.initModifyName(recordsetNode);
        }

        return friendGroup;
    }
    
    /**
     * @Title: parseDeleteGroup
     * @param xml
     */
    public static int parseDeleteGroup(String xml)
    {
        // Gives the tribe_id, or 0 when there is no element.
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int gid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            gid = RegexUtils.getInt(recordsetNode
                    .getAttribute("tribe_id"));
        }

        return gid;
    }
    
    
    /**
     * @Title: parseJoinGroup
     * @param xml
     */
    public static GroupBean parseJoinGroup(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        // The bean is created before the check, so the caller always gets a non-null GroupBean,
        // left unparsed when the element is missing.
        GroupBean group = new GroupBean();
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            group.parseJoinGroup(recordsetNode);
        }

        return group;
    }
    
    /**
     * @Title: parseAddFriendResult
     * @param xml
     */
    public static FriendRelationBean parseAddFriendResult(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        // As in parseJoinGroup, the result is never null; an unparsed bean comes back when the
        // element is missing.
        FriendRelationBean fr = new FriendRelationBean();
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            fr.parseAddFriendResultXml(recordsetNode);
        }

        return fr;
    }
    
    /**
     * @Title: parseMoveFriendResult
     * @param xml
     */
    public static FriendRelationBean parseMoveFriendResult(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        FriendRelationBean fr = new FriendRelationBean();
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            // These ids go through Integer.valueOf rather than RegexUtils.getInt. A missing
            // attribute reads as an empty string under DOM, and that or any non-numeric value
            // makes valueOf throw NumberFormatException.
            fr.fgid = Integer.valueOf(recordsetNode.getAttribute("new_group_id"));
            int simbaid = Integer.valueOf(recordsetNode.getAttribute("buddy_id"));
            // buddy_id is a simba id and is mapped to a local user id through the user cache.
            fr.userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
        }

        return fr;
    }
    
    /**
     * @Title: parseDeleteFriendResult
     * @param xml
     */
    public static int parseDeleteFriendResult(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int userid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            // Same conversion from buddy_user_id; userid stays 0 when no element is found.
            int simbaid = Integer.valueOf(recordsetNode.getAttribute("buddy_user_id"));
            userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
        }

        return userid;
    }
    
    /**
     * @Title: parseQutiGroup
     * @param xml
     */
    public static int parseQutiGroup(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int gid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            gid = RegexUtils.getInt(recordsetNode
                    .getAttribute("tribe_id"));
        }

        return gid;
    }
    
    
    /**
     * @Title: parseQuitDiscussion
     * @param xml
     */
    public static int parseQuitDiscussion(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        int gid = 0;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            // Discussions carry their id in temp_tribe_id, so this differs from parseQutiGroup
            // only in the attribute read.
            gid = RegexUtils.getInt(recordsetNode
                    .getAttribute("temp_tribe_id"));
        }

        return gid;
    }
    
    /**
     * @Title: parseDeleteFriendGroup
     * @param xml
     */
    public static FriendGroupBean parseDeleteFriendGroup(String xml)
    {
        Element recordsetNode = getRecordNode(xml, "ud_msg");

        FriendGroupBean friendGroup = null;
        if (recordsetNode != null
                && recordsetNode.getNodeType() == Node.ELEMENT_NODE)
        {
            friendGroup = new FriendGroupBean();
            friendGroup.initFriendGroup(recordsetNode);
        }

        return friendGroup;
    }
    
}
