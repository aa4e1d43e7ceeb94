/*
 * Holds one friend relation (group id, user id and memo) read from XML, either a friend-list node
 * or an add-friend result that also carries a return code.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;

public class FriendRelationBean {
	public int ret;              //	ret: 返回值 0：添加成功 1：成员在此群中 2：无权加群
	public int fgid;             //	buddy_group_id: 组
	public int userid;           //	inner_id: 用户id
	public String memo;         //	buddy_nick_memo: 好友备注
	
		public FriendRelationBean(){}
		
		public void parseAddFriendResultXml(Element ele){
			if(ele != null){
				// Integer.valueOf throws NumberFormatException when an attribute is missing or not
				// numeric, because getAttribute then returns an empty or non-numeric string.
				this.ret = Integer.valueOf(ele.getAttribute("ret"));
				this.userid = Integer.valueOf(ele.getAttribute("buddy_inner_id"));
				this.fgid = Integer.valueOf(ele.getAttribute("buddy_group_id"));
			}
		}
		
		/**
		 * 解析好友节点
		 * @param ele
		 */
		public FriendRelationBean(Element ele) {
			if(ele!=null){
				String groupid=ele.getAttribute("group_id");
				// Non-numeric ids are skipped, which leaves fgid or userid at 0.
				if(RegexUtils.isNumeric(groupid)){
					this.fgid=Integer.valueOf(groupid);
				}
				String inid=ele.getAttribute("inner_id");
				if(RegexUtils.isNumeric(inid)){
					this.userid=Integer.valueOf(inid);
				}
				this.memo=ele.getAttribute("buddy_nick_memo");
			}
		}

}
