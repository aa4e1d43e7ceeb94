package cn.calnotra.activitys.group;

/**
 * 群成员列表
 * 
 * Lists the members of one group, started by ActivityUtil.toGroupMemberListActivity with the same
 * extras as the discussion member list ("gid" and "title"). Groups and discussions keep their
 * members in the same relation table and report changes through the same callbacks, so the
 * discussion member list serves as it is: rows from the local table, a fresh member request on
 * open, tap a member to chat, and the screen closes when the group is left or no longer exists.
 */
public class GroupMemberListActivity extends DiscussionMemberListActivity {

}
