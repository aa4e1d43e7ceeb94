/*
 * Applies organization edits for departments, members and company info to the local database and
 * keeps the tree-node table in step. Each public method writes the department, relation and user
 * rows through DaoFactory, then fixes the tree nodes, including the per-department member counts
 * that the private recursive helpers push up through each ancestor. Some methods do all their work
 * on the calling thread, while addDepart, the tree part of addDepartMember and addDepartMembers
 * run on SimbaApplication.simbaThreadpool. Every public method ends by posting an EventBus finish
 * event, so listeners learn when the tables are written.
 */
package cn.calnotra.manager;

import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListResponseModel;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneData;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberData;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrganizationEditManager {
    
    /**
     * Runs wholly on the calling thread: the department row is written and the contact items
     * rebuilt before the tree node gets the new name, and the finish event comes last.
     */
    public static void editDepart(final DepartBean newBean) {
        
        DaoFactory.getInstance().getDepartDao().update(newBean);
        NewContactItemManager.getInstance().initContacts();
        DaoFactory.getInstance().getTreeNodeDao().modifyTreeNodeName(newBean.departId, 0, 0, newBean.departName);
        
        EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_EDIT_DEPART_FINISH);
    }
    
    public static void deleteDepart(final int departid, int otptype) {
        
        // The department's chat entry is matched as a contact of type 4 keyed by the department
        // id. An otptype of 2 selects full removal, and any other value is passed on to
        // deleteOneDepart.
        ChatContactBean contact = new ChatContactBean();
        contact.type = 4;
        contact.sessionId = departid;
        ChatContactData.getInstance().removeContact(contact);
        
        CommonDepartManager.getInstance().removeMakeCommon(departid, GlobalVarData.getInstance().getCurrentUserId());
        
        NewContactItemManager.getInstance().initContacts();
        
        /*彻底删除：删除部门数据后，更新上级部门人数，并递归删除部门树结点*/
        if(otptype == 2)
        {
            // This removes department rows, their relations, the users left without any
            // department, and sub-departments, but not tree nodes, which are handled below.
            deleteDepartComplete(departid);
            
            /*通知更新好友、群*/
            noticeRefresh();
            
            // The node is read before deleteDepartNodeComplete removes it, so its userCount is
            // still known. For example, a node holding 12 members under parent 3 lowers node 3 and
            // each of its ancestors by 12.
            TreeNodeBean currentDepNode = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(departid);
            
            if(currentDepNode!=null)
            {
                int count = currentDepNode.userCount;
                OrganizationEditManager.changeRelationDepartNodeMemberCount(currentDepNode.parentDepartId, false, count);
            }
            
            OrganizationEditManager.deleteDepartNodeComplete(departid);
        }
        else
        {
            DaoFactory.getInstance().getDepartDao().deleteOneDepart(departid, otptype);
        }
        EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_DEL_DEPART_FINISH);
        
        }

    
    /**
     * The inserts run on the thread pool, so this returns before the rows exist; callers must wait
     * for ORGDATA_ADD_DEPART_FINISH.
     */
    public static void addDepart(final DepartBean depart) {
        
        SimbaApplication.simbaThreadpool.execute(new Runnable() {

            @Override
            public void run() {
                
                DaoFactory.getInstance().getDepartDao().insert(depart);
                List<DepartRelationBean> list_rl = new ArrayList<DepartRelationBean>();
                DaoFactory.getInstance().getDepartRelationDao().inserts(list_rl);
                
                // The parent's node supplies companyId and level, and the new node sits one level
                // deeper: a parent at level 2 gives level 3. If there is no parent node,
                // treeNode_parent is null, the task stops with an exception and no event is
                // posted.
                TreeNodeBean treeNode_parent = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByDepartid(depart.parentDepartId);
                TreeNodeBean treeNode = new TreeNodeBean();
                treeNode.departId = depart.departId;
                treeNode.parentDepartId = depart.parentDepartId;
                // Type 0 marks a department node, whereas member nodes use type 1. A new
                // department starts with a userCount of 0, and Integer.MAX_VALUE gives it the
                // largest possible order value.
                treeNode.type = 0;
                treeNode.companyId = treeNode_parent.companyId;
                treeNode.level = treeNode_parent.level + 1;
                treeNode.nodeName = depart.departName;
                treeNode.order = Integer.MAX_VALUE;
                treeNode.userCount = 0;
                treeNode.userId = 0;
                List<TreeNodeBean> list = new ArrayList<TreeNodeBean>();
                list.add(treeNode);
                DaoFactory.getInstance().getTreeNodeDao().inserts(list);
                
                EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_ADD_DEPART_FINISH);
            }
            });
            
            
    }
    
    /***
     * 1.add UnitUser  2 add DepartRelation 3 increase depart node at treeNode, departId is parentDepartId
     */
    public static void addDepartMember(final UserInfoBean newInfoBean, AddMemberOneData data, final int depid) {
                
        // The user goes into both the unit-user and user tables, and the relation is written on
        // the calling thread. Only the tree node and the count updates are deferred to the pool.
        DaoFactory.getInstance().getUnitUserInfoDao().insert(newInfoBean);
        
        DaoFactory.getInstance().getUserInfoDao().insert(newInfoBean);
        
        List<DepartRelationBean> list = new ArrayList<DepartRelationBean>();
        DepartRelationBean relationBean = new DepartRelationBean();
        // The relation takes the company's enter_id when a company row exists, and otherwise
        // companyid keeps its default. Sort number and position come from the request data.
        CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
        if(companyBean!=null)
        {
            relationBean.companyid = companyBean.enter_id;
        }
        relationBean.departId = depid;
        relationBean.order = data.getSortNo();
        relationBean.userid = newInfoBean.userid;
        relationBean.duty = data.getPosition();
        list.add(relationBean);
        DaoFactory.getInstance().getDepartRelationDao().inserts(list);
        
        SimbaApplication.simbaThreadpool.execute(new Runnable() {
            
            @Override
            public void run() {
                
                // Member nodes store the department id in both parentDepartId and departId, and
                // sit one level below the department node. A missing department node makes this
                // task fail before the event.
                TreeNodeBean treeNode_parent = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(depid);
                TreeNodeBean treeNode = new TreeNodeBean();
                treeNode.parentDepartId = treeNode_parent.departId;
                treeNode.type = 1;
                treeNode.companyId = treeNode_parent.companyId;
                treeNode.level = treeNode_parent.level + 1;
                treeNode.nodeName = newInfoBean.getNickName();
                treeNode.order = Integer.MAX_VALUE;
                treeNode.userCount = 0;
                treeNode.userId = newInfoBean.userid;
                treeNode.departId = treeNode_parent.departId;
                List<TreeNodeBean> list = new ArrayList<TreeNodeBean>();
                list.add(treeNode);
                DaoFactory.getInstance().getTreeNodeDao().inserts(list);
                
                // Adds one to the department node and to every ancestor node.
                OrganizationEditManager.changeRelationDepartNodeMemberCount(depid, true, 1);
                
                EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_ADD_MEMBER_FINISH);
            }
            });
    }
    
    /**
     * 递归修改部门及其上级部门结点的人数
     * */
    private static void changeRelationDepartNodeMemberCount(int depid, boolean isAdd, int growth) {
        // Walks upward from depid, adding the signed delta to each department node's userCount. It
        // stops at a missing node, at a parentDepartId of 0 or at a node that is its own parent.
        // For example, adding 1 at department 5, whose parent 2 has parent 0, updates 5 and 2 and
        // stops.
        int delta = growth;
        if(!isAdd)
        {
            delta = -growth;
        }
        
        TreeNodeBean treeNode_parent = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(depid);
        if(treeNode_parent!=null)
        {
            treeNode_parent.userCount = treeNode_parent.userCount+delta;
            DaoFactory.getInstance().getTreeNodeDao().update(treeNode_parent);
            if(treeNode_parent.parentDepartId!=treeNode_parent.departId && treeNode_parent.parentDepartId!=0)
            {
                changeRelationDepartNodeMemberCount(treeNode_parent.parentDepartId, isAdd, growth);
            }
        }
    }
    
    /**
     * The finish event is posted only after saveLocalDb returns, so it follows all inserts and
     * count changes.
     */
    public static void addDepartMembers(final AddMemberListResponseModel model , final int depid) {
        
        SimbaApplication.simbaThreadpool.execute(new Runnable() {
            
            @Override
            public void run() {
                
                OrganizationEditManager.saveLocalDb(model, depid);
                
                EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_ADD_MEMBER_LIST_FINISH);
            }
            });
        
    }
    
    
    /**
     * Writes the user to both user tables and drops its cache entry, so later lookups reload it.
     * If the edited user is the logged-in one, the global current user is replaced too. depidOld
     * must be the user's present department, because the node and the relation are looked up by
     * it.
     */
    public static void editMember(final UserInfoBean newBean, final int depidOld, final ModifyMemberData editData) {
        
        DaoFactory.getInstance().getUnitUserInfoDao().update(newBean);
        
        DaoFactory.getInstance().getUserInfoDao().update(newBean);
        
        UserCacheManager.getInstance().clearByUserid(newBean.userid);
        
        if(GlobalVarData.getInstance().getCurrentUserId() == newBean.userid)
        {
            GlobalVarData.getInstance().setCurrentUser(newBean);
        }
        
        // When the department stays the same only the tree node name is updated; otherwise the
        // node moves to the target department and both departments' counts change.
        if(depidOld == editData.getTargetDeptId())
        {
            // depidOld is passed twice because member nodes hold the department id in both
            // departId and parentDepartId. A missing node gives null here.
            TreeNodeBean treeNodeBean = DaoFactory.getInstance().getTreeNodeDao().searchTreeNode(depidOld, depidOld, newBean.userid, 1);
            treeNodeBean.nodeName = newBean.getNickName();
            DaoFactory.getInstance().getTreeNodeDao().updateUserInfoNode(treeNodeBean);
        }
        else
        {
            // A move subtracts one along the old department's chain and adds one along the
            // target's chain. Moving from 4 to 9, where both sit under 1, gives -1 on 4, +1 on 9
            // and no net change on 1.
            DaoFactory.getInstance().getTreeNodeDao().deleteUserNode(depidOld, newBean.userid);
            changeRelationDepartNodeMemberCount(depidOld, false, 1);
            TreeNodeBean treeNode_parent = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(editData.getTargetDeptId());
            TreeNodeBean treeNode = new TreeNodeBean();
            treeNode.parentDepartId = treeNode_parent.departId;
            treeNode.type = 1;
            treeNode.companyId = treeNode_parent.companyId;
            treeNode.level = treeNode_parent.level + 1;
            treeNode.nodeName = newBean.getNickName();
            treeNode.order = Integer.MAX_VALUE;
            treeNode.userCount = 0;
            treeNode.userId = newBean.userid;
            treeNode.departId = treeNode_parent.departId;
            List<TreeNodeBean> list_node = new ArrayList<TreeNodeBean>();
            list_node.add(treeNode);
            DaoFactory.getInstance().getTreeNodeDao().inserts(list_node);
            changeRelationDepartNodeMemberCount(editData.getTargetDeptId(), true, 1);
        }
        
        // The relation is found by the old department and then given the target id, sort number
        // and position. depidOld is passed so the update matches the old row. With no relation,
        // this step is skipped and the tree changes above remain.
        DepartRelationBean relationBean = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(depidOld, newBean.userid);
        if(relationBean!=null)
        {
            relationBean.departId = editData.getTargetDeptId();
            relationBean.order = editData.getSortNo();
            relationBean.duty = editData.getPosition();
            DaoFactory.getInstance().getDepartRelationDao().updateDepartRelation(relationBean, depidOld);
        }
        
        EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_EDIT_MEMBER_FINISH);
    }
    
    /**
     * 用户属于多个部门时只删除关系，否则删除用户，然后更新原部门
     * */
    public static void deleteDepartMember(int departid, int userid) {
        
        // rel_count covers the user's relations in all departments. A count of 2 means another
        // department still holds the user. With one relation or none, the user is removed through
        // UserCacheManager.deleteUser, and the relation row is not deleted here. Both branches
        // drop the tree node and lower the counts by one.
        int rel_count = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationCount(userid);
        if(rel_count>1)
        {
            DaoFactory.getInstance().getDepartRelationDao().deleteOneDepartUser(departid, userid);
            DaoFactory.getInstance().getTreeNodeDao().deleteUserNode(departid, userid);
            changeRelationDepartNodeMemberCount(departid, false, 1);
            EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_DEL_MEMBER_FINISH);
        }
        else
        {
            List<Integer> list_userid = new ArrayList<Integer>();
            list_userid.add(userid);
            UserCacheManager.getInstance().deleteUser(list_userid);
            DaoFactory.getInstance().getTreeNodeDao().deleteUserNode(departid, userid);
            changeRelationDepartNodeMemberCount(departid, false, 1);
            EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_DEL_MEMBER_FINISH);
        }
    }
    
    /**
     * The company's own tree node is stored as a department node whose departId is the company id,
     * so it is renamed along with the company. A missing node gives null here.
     */
    public static void editOrgInfo(final CompanyBean newCompanyBean) {
        
        DaoFactory.getInstance().getCompanyDao().update(newCompanyBean);
        TreeNodeBean node = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(newCompanyBean.id);
        node.nodeName = newCompanyBean.name;
        DaoFactory.getInstance().getTreeNodeDao().update(node);
        NewContactItemManager.getInstance().initContacts();
        
        EventBus.getDefault().post(EventConstant.EventOrganizationData.ORGDATA_EDIT_ORG_FINISH);
    }
    
    /**
     * Turns each returned user into user rows, a relation and a member node under depid. User rows
     * are inserted one at a time in the loop, while the nodes and relations are collected and
     * inserted in batches afterwards.
     */
    private static void saveLocalDb(AddMemberListResponseModel model , final int depid) {
        
        List<AddMemberListResponseModel.ResponseUser> listRUser = model.list_ruser;
        List<DepartRelationBean> list = new ArrayList<DepartRelationBean>();
        List<TreeNodeBean> list_treenode = new ArrayList<TreeNodeBean>();

        for (AddMemberListResponseModel.ResponseUser rUser : listRUser) {
            UserInfoBean user = new UserInfoBean();
            String simbaId = rUser.getAccNbr();
            user.departId = depid;
            // Only a numeric account number sets simbaid and userid, and otherwise both keep their
            // defaults. userid is parsed from the inner id, not the account number, so a
            // non-numeric inner id throws NumberFormatException here.
            if (RegexUtils.isNumeric(simbaId)) {
                user.simbaid = Integer.valueOf(simbaId);
                user.userid = Integer.valueOf(rUser.getInnerId());
            }
            user.setNickName(rUser.getUserName());
            user.mobile = rUser.getMobile();
            // Both pinyin forms are derived from the user name.
            user.pinyin = PinYinHelper.getPinYin(rUser.getUserName());
            user.pinyin2 = PinYinHelper.getPinYinFirst(rUser.getUserName());

            DaoFactory.getInstance().getUnitUserInfoDao().insert(user);

            DaoFactory.getInstance().getUserInfoDao().insert(user);

            DepartRelationBean relationBean = new DepartRelationBean();
            CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
            if(companyBean!=null)
            {
                relationBean.companyid = companyBean.enter_id;
            }
            relationBean.departId = depid;
            relationBean.userid = user.userid;
            list.add(relationBean);
            

            // The department node supplies the parent id, company and level for each member node.
            // A missing department node fails here.
            TreeNodeBean treeNode_currentDep = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByDepartid(depid);
            TreeNodeBean treeNode = new TreeNodeBean();
            treeNode.parentDepartId = treeNode_currentDep.departId;
            treeNode.type = 1;
            treeNode.companyId = treeNode_currentDep.companyId;
            treeNode.level = treeNode_currentDep.level + 1;
            treeNode.nodeName = rUser.getUserName();
            treeNode.order = Integer.MAX_VALUE;
            treeNode.userCount = 0;
            treeNode.userId = user.userid;
            treeNode.departId = treeNode_currentDep.departId;
            list_treenode.add(treeNode);
        }
        DaoFactory.getInstance().getTreeNodeDao().inserts(list_treenode);
        // Counts rise once for the whole batch: three returned users add 3 to depid and to each
        // ancestor. An empty list runs this with a growth of 0.
        changeRelationDepartNodeMemberCount(depid, true, listRUser.size());

        DaoFactory.getInstance().getDepartRelationDao().inserts(list);
    }
    
    /**
     * Removes this department's nodes, then recurses into each node whose parent is this
     * department, so the subtree is removed depth-first.
     */
    private static void deleteDepartNodeComplete(int depId) {
        
        DaoFactory.getInstance().getTreeNodeDao().deleteDepartAllNode(depId);
        List<TreeNodeBean> list_subNode = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeDepartByParentDepId(depId);
        for(TreeNodeBean node : list_subNode)
        {
            deleteDepartNodeComplete(node.departId);
        }
    }
    
    /**
     * Relations are read before they are deleted, so the affected users are still known. Counting
     * each user's relations after the delete shows whether this was the only department. For
     * example, a user in 7 and 8 keeps a count of 1 when 7 goes, so the user stays.
     */
    private static void deleteDepartComplete(int depId) {

        DaoFactory.getInstance().getDepartDao().deleteOne(depId);

        List<DepartRelationBean> list_rlbean = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(depId);
        DaoFactory.getInstance().getDepartRelationDao().deleteOneDepart(depId);
        // The user cache is cleared before any user rows are deleted below.
        UserCacheManager.getInstance().clear();
        for (DepartRelationBean bean : list_rlbean) {
            int userid = bean.userid;

            // 权衡是否真正删一个用户
            int rel_count = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationCount(userid);
            if (rel_count <= 0) {
                // 删除用户
                DaoFactory.getInstance().getDepartRelationDao().deleteOneUser(userid);
                DaoFactory.getInstance().getUnitUserInfoDao().deleteOne(userid);
                DaoFactory.getInstance().getUserInfoDao().deleteByUserId(userid);
                DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(userid);
                DaoFactory.getInstance().getGroupRelarionDao().deleteByUserId(userid);
                DaoFactory.getInstance().getChatContactDao().deleteContact(userid, 0, 1);
            }
        }

        // 自然递归删除后续
        List<DepartBean> list_depbean = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(depId);
        // Children are found by parentDepartId, which still works after this department's own row
        // was deleted at the start.
        for (DepartBean bean : list_depbean) {
            deleteDepartComplete(bean.departId);
        }
    }
    
    /**
     * Reloads friend groups and their counts, and group and discussion data, from the database,
     * then sends two broadcast codes. Deleted users may have appeared in any of these.
     */
    private static void noticeRefresh() {

        FriendGroupData.getInstance().initFriendNodesByDB();
        ImStatusCacheManager.getInstance().calculateFriendGroupCount();
        GroupData.getInstance().initGroupData();
        GroupData.getInstance().initDiscussionData();
        AotImCallReceiverHandle.sendBroadcast(263);
        AotImCallReceiverHandle.sendBroadcast(16);
    }
}
