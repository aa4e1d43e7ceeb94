/*
 * Holds one member's relation to a group, ids, name, sex, label and popedom_flag, filled either
 * from a member element or from a power-change notice.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;

public class GroupRelationBean
{
    public int gid;                    /**群组id*/  
    public int userid;                   /**人id*/     
    public String username;     /**人名称*/
    public int groupType;       /**群组类型*/ 
    public int nbr;                /**simbaId*/
    public int sex;                /**  1.男,2女 */
    public int popedom_flag;                /**权限*/
    public String person_label;
    public GroupRelationBean()
    {
        
    }
    public GroupRelationBean(Element eGroupInfo)
    {
        if (eGroupInfo != null)
        {
            this.gid = RegexUtils.getInt(eGroupInfo.getAttribute("clan_id"));
            this.userid = RegexUtils.getInt(eGroupInfo.getAttribute("inner_id"));
            this.username = eGroupInfo.getAttribute("nick_name");
            this.nbr = RegexUtils.getInt(eGroupInfo.getAttribute("nbr"));
            this.sex = RegexUtils.getInt(eGroupInfo.getAttribute("sex"));
            this.popedom_flag=RegexUtils.getInt(eGroupInfo.getAttribute("popedom_flag"));
            this.person_label = eGroupInfo.getAttribute("person_label");
        }
    }
    
    /**
     * Applies a power change: member_user_id is a simba id, so nbr is read first and the userid is
     * then resolved from it through UserCacheManager; popedom_flag 0 or 1 makes
     * GroupBean.isManager return true.
     */
    public void parseGroupMemberPower(Element eParent){
        
        if (eParent != null)
        {
            this.gid = RegexUtils.getInt(eParent.getAttribute("tribe_id"));
            this.nbr = RegexUtils.getInt(eParent.getAttribute("member_user_id")); //群成员权限修改此处所叙述的成员ID是simba ID
            this.userid = UserCacheManager.getInstance().getUserIdBySimbaId(nbr);
            this.popedom_flag = RegexUtils.getInt(eParent.getAttribute("member_new_power"));
        }
    }
}
