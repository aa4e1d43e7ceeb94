/*
 * Holds one node of an organisation tree, which can be a company, a department or a user. The init
 * methods fill it from a company, department or user bean. Children are kept in two lists:
 * childNodes mirrors the database, while treeChildNodeList is what gets displayed. getChildNode
 * loads childNodes lazily from the tree-node DAO one level down from this node. A random
 * treeNodeid is part of equals, so nodes built separately for the same entity differ unless the id
 * is copied.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 组织结构树节点的数据bean
 * 
 */
public class TreeNodeBean {
	public int departId;//部门id
	public int companyId;//公司id
	public int userId;//用户id
	public int gid;//群，讨论组id
	/**
	 * Drawn from 0 up to Integer.MAX_VALUE − 1 by generatorTreeNodeid, which the constructor
	 * calls.
	 */
	public int treeNodeid;//节点随机id
	public boolean isAddChildNodeByDB=true;
	public int userCount=0;//该部门下的用户数
	public int type = DEPARTNODETYPE;//节点类型，0：部门节点，1：部门下的用户节点
	public TreeNodeBean parentNode;//父节点
	public TreeNodeBean showParentNode;//显示的父节点
	public List<TreeNodeBean> treeChildNodeList;//显示的子节点
	public List<TreeNodeBean> childNodes;//存在数据库的子节点
	public String nodeName;//节点名字（用户节点，部门节点）
	public int level;//节点部门所在的级别
	public int showLevel;//刷新后显示的级别
	public int parentDepartId;//父节点部门ID
	public int order=0;
	
	/** 部门节点*/
	public static final int DEPARTNODETYPE = 0;
	/** 用户节点*/
	public static final int USERNODETYPE = 1;
	
	/** 公共群组*/
	public static final int COMMONGID = 1;
	/** 单位群组*/
	public static final int ORGGID = 2;
	/** 群组*/
	public static final int GROUPTYPE = 2;
	
	public int position;//节点在该组merge中的位置
	public boolean isExpanded;//节点是否是展开的	
	
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof TreeNodeBean){
			TreeNodeBean node = (TreeNodeBean)o;
			// All five ids must match, and the random treeNodeid is among them.
			if(node.departId == departId && node.companyId == companyId && node.userId == userId && node.gid ==gid && node.treeNodeid == treeNodeid){
				return true;
			}
		}
		return false;
	}

	
	/** 
	 * 构造方法
	 * 
	 */
	public TreeNodeBean(){
		generatorTreeNodeid();
	}
	
	/** 
	 * 生成随机的节点id
	 */
	public void generatorTreeNodeid(){
		
		Random random = new Random();
		this.treeNodeid = random.nextInt(Integer.MAX_VALUE);
		
	}
	
	/**
	 * 返回父节点id
	 * 
	 * @return
	 */
	public int getParentDepartId(){
		
		return parentNode != null ? parentNode.departId : 0;
	}
	
	@Override
	public int hashCode() {
		
		return super.hashCode();
	}
	
	/**
	 * 初始化公司节点信息
	 * 
	 * @param  com
	 * 
	 */
	public void initCompany(CompanyBean com){
		
		if(com != null)
		{
			companyId = com.id;
			nodeName = com.name;
			
			// A company node reuses the company id as its department id, so the DAO child queries,
			// which look up by departId, find its top-level departments.
			departId = com.id;
		}
		
		type = DEPARTNODETYPE;
		
	}
	
	/**
	 * 初始化部门节点信息
	 * 
	 * @param  dep
	 * 
	 */
	public void initDepart(DepartBean dep){
		
		if(dep != null)
		{
			departId = dep.departId;
			nodeName = dep.departName;
		}
		
		type = DEPARTNODETYPE;
		
	}
	
	/**
	 * 初始化用户节点信息
	 * 
	 * @param  user
	 * 
	 */
	public void initUser(UserInfoBean user){
		
		if(user != null){
			
			userId  = user.userid;
			nodeName = user.getNickName();
			// A user node takes its parent department's id as departId.
			departId = user.parentDepartId;
		}
		
		type = USERNODETYPE;
		
	}
	
	
	
	/** 该节点是否展开 */
	public boolean isExpanded() {
		
		return this.isExpanded;
	}
	
	
	/** 用户数量 */
	public int getCount()
	{
		return this.userCount;
	}
	
	/** 节点所在层级 */
	public int getLevel() {
		
		return 0;
		
	}
	
	/** 父节点添加新的子节点 */
	public void addChildNode(TreeNodeBean childNode) {
		
		if(childNodes == null){
			
			childNodes = new ArrayList<TreeNodeBean>();
		}
		
		childNodes.add(childNode);
		// Also sets the back-link, so getParentDepartId on the child returns this node's
		// department id.
		childNode.parentNode = this;
	}

	/** 拥有子节点数量 */
	public int getChildNode() {
		
		// An empty list also triggers a query, so a leaf node hits the database on every call.
		if(childNodes == null || childNodes.size() == 0)
		{
			childNodes = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(this.departId, level+1);
		}
		
		return childNodes != null ? childNodes.size() : 0;
	}
	
	/**是否有子部门节点*/
	public boolean hasChildDepartNode(){
		
		// Counts only department-type children and asks the DAO each time, without using
		// childNodes.
		int departCount =  DaoFactory.getInstance().getTreeNodeDao().getChildNodeCount(departId,TreeNodeBean.DEPARTNODETYPE);
		
		return departCount > 0;
	}

}
