/*
 * Drives navigation through a company's department tree loaded from the tree node table, and
 * expands or collapses its nodes. currentTreeNode is the level being shown: initCompanyTreeNodes
 * loads the company root and its first-level departments, initTreeNode steps into a child, and
 * setParentTreeNode steps back through showParentNode. addChildNodeByDB, addChildNode and
 * setCollNode edit a flat display list in place. They insert a node's children right after its row
 * or remove them.
 */
package cn.calnotra.util;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点获取器
 */
public class DepartTreeNodeHelper {


    public TreeNodeBean currentTreeNode;

    public List<TreeNodeBean> getTreeNodes() {
        // A missing or empty child list reloads the company root, so stepping into a department
        // with no children brings the view back to the company level.
        if (currentTreeNode == null || currentTreeNode.treeChildNodeList == null || currentTreeNode.treeChildNodeList.size() == 0) {
            initCompanyTreeNodes();
        }
        return currentTreeNode != null ? currentTreeNode.treeChildNodeList : null;
    }

    public void clear() {
        currentTreeNode = null;
    }

    /**
     * 如果有父节点则进入到父节点中
     * @return
     */

    public boolean setParentTreeNode() {
        if (currentTreeNode == null) {
            return false;
        }
        // At a node whose showParentNode is null, this sets currentTreeNode to null and still
        // returns true; the next getTreeNodes call then reloads the company root.
        currentTreeNode = currentTreeNode.showParentNode;
        return true;
    }

    public void initCompanyTreeNodes() {


        // Without a company record, currentTreeNode becomes null. If the company exists but its
        // root node is not found, the method returns early and keeps the previous currentTreeNode.
        CompanyBean companyInfo = DaoFactory.getInstance().getCompanyDao().search();
        TreeNodeBean treeNode = null;
        if (companyInfo != null) {
            treeNode = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeBean(companyInfo.id, companyInfo.id, 0, 0, 0);
            if (treeNode == null) {
                return;
            }
            synchronized (treeNode) {
                treeNode.treeChildNodeList = new ArrayList<TreeNodeBean>();
                if (treeNode != null) {   //获取公司下一级部门的树节点
                    List<TreeNodeBean> treeNodeList = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(companyInfo.id, 1, 0);
                    if (treeNodeList != null && treeNodeList.size() > 0) {

                        for (TreeNodeBean tempTreeNode : treeNodeList) {
                            tempTreeNode.showLevel = 0;
                        }

                        treeNode.treeChildNodeList.addAll(treeNodeList);
                    }
                }
            }
        }

        currentTreeNode = treeNode;
    }

    /**
     * 初始化树节点，显示子节点
     * @param treeNode
     * @param currentPosition   父节点所在位置
     */
    public void initTreeNode(TreeNodeBean treeNode, int currentPosition) {

        if (treeNode == null) {
            return;
        }

        // The node being left becomes the new node's parent and keeps currentPosition, the row
        // that was opened, in its position field.
        treeNode.showParentNode = currentTreeNode; //父节点
        if (treeNode.showParentNode != null) {   //如果父节点不为null，设置父节点position
            treeNode.showParentNode.position = currentPosition;
        }

        currentTreeNode = treeNode;
        treeNode.treeChildNodeList = new ArrayList<TreeNodeBean>();

        if (currentTreeNode != null) {
            List<TreeNodeBean> treeNodes =
                    DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(currentTreeNode.departId, currentTreeNode.level + 1, 0);
            if (treeNodes != null) {
                for (TreeNodeBean node : treeNodes) {
                    node.showLevel = 0;
                }

                treeNode.treeChildNodeList.addAll(treeNodes);


            }
        }

    }

    /**
     * @param treeNode
     * @param treeNodeList
     * @param pos     TreeNodeBean 所在的 位置
     * @param ptype    父节点类型
     * @return
     */
    public synchronized int addChildNodeByDB(TreeNodeBean treeNode, List<TreeNodeBean> treeNodeList, int pos, int ptype) {

        if (treeNode == null) {
            return 0;
        }

        // position counts rows from 1, so the first child lands at pos + 1, right after the
        // parent's row at pos.
        int position = 1;
        try {
            treeNode.isExpanded = true;
            treeNode.isAddChildNodeByDB = false;
            List<TreeNodeBean> tempList =
                    DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(treeNode.departId, treeNode.level + 1, ptype);

            if (tempList != null) {
                for (TreeNodeBean temp : tempList) {
                    // Loaded children are indented one step deeper than the parent and passed to
                    // treeNode.addChildNode before the loop below walks treeNode.childNodes.
                    temp.showLevel = treeNode.showLevel + 1;
                    treeNode.addChildNode(temp);
                }
            }


            // 子节点集合不为空
            if (treeNode.childNodes != null) {
                for (TreeNodeBean tn : treeNode.childNodes) {
                    synchronized (treeNodeList) {
                        // A child already in the list, or an index past the end, is not inserted,
                        // but position still advances; pos 3 with two new children inserts them at
                        // 4 and 5 and returns 3.
                        if (pos + position <= treeNodeList.size() && !treeNodeList.contains(tn)) {
                            treeNodeList.add(pos + position, tn);
                        }
                        position++;
                    }
                }
            }
        } catch (RuntimeException ex) {
            // A runtime failure returns 0, the same value as a null node.
            position = 0;
            ex.printStackTrace();
        }

        return position;
    }


    public synchronized int addChildNode(TreeNodeBean treeNode, List<TreeNodeBean> treeNodeList, int pos) {
        // 检验treeNode
        if (treeNode == null) {
            return 0;
        }

        int position = 1;// 初始
        try {
            treeNode.isExpanded = true;

            // 子节点集合不为空
            if (treeNode.childNodes != null) {

                // With pos 2, an expanded child A holding two children and a collapsed child B: A
                // goes to 3, the recursive call puts A's children at 4 and 5 and returns 3, and B
                // goes to 6. The method returns 5.
                for (TreeNodeBean tn : treeNode.childNodes) {
                    synchronized (treeNodeList) {
                        if (pos + position <= treeNodeList.size() && !treeNodeList.contains(tn)) {
                            treeNodeList.add(pos + position, tn);
                        }
                    }

                    position++;// 递增
                    // 判断子节点是否已经展开
                    if (tn.isExpanded()) {
                        //递归调用
                        int tempPos = addChildNode(tn, treeNodeList, (pos + position - 1));
                        // The count grows by one per child plus the rows each expanded child's
                        // recursive call inserted.
                        position += tempPos - 1; // 累计增加节点的大小
                    }
                }
            }
        } catch (RuntimeException ex) {
            position = 0;
            ex.printStackTrace();
        }

        return position;
    }


    public void setCollNode(TreeNodeBean treeNode, List<TreeNodeBean> treeNodeList, int pos) {

        // 检验treeNode
        if (treeNode == null) {
            return;
        }

        // A node that is already collapsed or has no children only has its flag cleared.
        if (treeNode.childNodes == null || !treeNode.isExpanded()) {
            treeNode.isExpanded = false;
            return;
        }

        treeNode.isExpanded = false;

        TreeNodeBean tnb = null;
        // 按位置循环子父节点的关系判定删除
        for (int j = pos; j < treeNodeList.size(); j++) {
            tnb = treeNodeList.get(j);

            // 子节点为null，循环退出
            if (tnb == null) {
                return;
            }

            if (tnb.parentNode == null || !tnb.parentNode.equals(treeNode)) {
                continue; // 不存在父子关系，循环跳过
            }

            treeNodeList.remove(pos); // 移除指定位置的
            j--; // 删除后索引要减一

            // 如果子节点是展开状态，还要收缩
            if (tnb.isExpanded() && tnb.type != 1) {
                setCollNode(tnb, treeNodeList, pos);
            }
        }
    }


}
