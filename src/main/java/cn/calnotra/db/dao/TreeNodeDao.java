/*
 * Declares storage for organisation tree nodes. Nodes are found by parent department and level
 * (optionally also by node type), by department id or ids, by key, or by their full coordinates.
 * Methods also update nodes, rename them, count child or member nodes, and delete user or
 * department nodes.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.TreeNodeBean;

import java.util.List;

/**
 * 组织树节点 (t_treenode)
 */
public interface TreeNodeDao
{
	void inserts(List<TreeNodeBean> list);

	List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId, int level);

	void delete();

	TreeNodeBean searchTreeNodeBean(int companyId, int departId, int parentDepartId, int type, int level);

	TreeNodeBean searchTreeNodeByDepartid(int departid);

	/**
	 * Department ids arrive as strings, unlike the int ids used elsewhere here.
	 */
	List<TreeNodeBean> searchTreeNodeByDepartids(String[] departids);

	/**
	 * Adds a node type filter to the two-argument lookup above.
	 */
	List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId, int level, int treeNodeType);

	TreeNodeBean searchTreeNode(int parentid, int departid, int userid, int type);

	void modifyTreeNodeName(int departid, int userid, int type, String departName);

	void update(TreeNodeBean treeNodeBean);

	TreeNodeBean searchTreeNodeDepartByDepartid(int departid);

	boolean deleteUserNode(int depid, int userid);

	int getChildNodeCount(int parentid, int nodeType);

	void updateUserInfoNode(TreeNodeBean treeNodeBean);

	boolean deleteDepartAllNode(int depId);

	int searchDepartMemberNodeCount(int depId);

	List<TreeNodeBean> searchTreeNodeByKey(String key, int type);

	List<TreeNodeBean> searchTreeNodeDepartByParentDepId(int parentDepId);
}
