/*
 * Tests a contact's profile screen, friend groups and the user's own profile. friends checks
 * friendship on the peer's server under its lock, and openLisi reaches a profile from the friends
 * list. The tests add and delete a friend, delete and rename a friend group, and keep a
 * per-contact prompt switch in SharePrefs. They also clear a chat, refresh a profile after its
 * server version changes, and edit the user's own signature. Server state is polled with waitUntil
 * because requests complete asynchronously.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.CompoundButton;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.MyUserInfoActivity;
import cn.calnotra.activitys.org.OrganizationActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.host.ImData.Account;
import cn.calnotra.util.SharePrefs;

/** 联系人资料（USER-2/3/4/5/7）、改名和删除好友分组（FRI-5/6）和修改自己的资料（EDIT-1） */
public class ProfileJobsTest extends AppTestBase {

	/** 服务器上 owner 的好友里有没有 buddy */
	private boolean friends(String owner, String buddy) {
		synchronized (peer.server()) {
			// Both accounts are looked up by number and compared by innerId, so both must exist on
			// the server.
			return peer.account(owner).hasBuddy(peer.account(buddy).innerId);
		}
	}

	/** 从好友列表打开李四的资料 */
	private void openLisi() {
		openContactRow("我的好友");
		host.tap("我的好友#2");
		host.tap("user_item_img_face");
		waitFor(UserInfoActivity.class);
		assertEquals(host.screen(), "李四", text("tv_name"));
	}

	/** USER-2：从单位的市场部打开和赵六（不是好友）的聊天，再打开他的资料，“加为好友”发出请求，赵六同意后成了好友 */
	@Test
	public void addFriendFromProfile() {
		login("80000001", "123456");
		openContactRow("我的单位");
		waitFor(OrganizationActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("市场部") != null, 5000));
		host.tap("市场部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("赵六") != null, 5000));
		host.tap("赵六");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(UserInfoActivity.class);
		assertEquals(host.screen(), "赵六", text("tv_name"));
		host.tap("tv_add_friend");
		// Read straight after the tap with no wait, so this toast must already be the latest.
		assertEquals("您的添加好友请求已经发送,正在等待对方验证!", ShadowToast.getTextOfLatestToast());
		// The server must record the friendship once the other side accepts, and the profile must
		// switch to the delete-friend button.
		assertTrue(host.screen(), host.waitUntil(() -> friends("80000001", "80000004") && host.find("tv_del_friend") != null, 10000));
	}

	/** USER-3：李四的资料里“删除好友”，确认后服务器上不再是好友，资料页换成“加为好友” */
	@Test
	public void deleteFriendFromProfile() {
		login("80000001", "123456");
		openLisi();
		host.tap("tv_del_friend");
		host.tap("vw_alert_btn_action");
		// The confirm button must both end the friendship on the server and switch the profile
		// back to add-friend.
		assertTrue(host.screen(), host.waitUntil(() -> !friends("80000001", "80000002") && host.find("tv_add_friend") != null, 10000));
	}

	/** FRI-6：王五在分组“同学”里，删掉这个分组后他回到默认分组“我的好友”，和李四在一起 */
	@Test
	public void deletedGroupsFriendsMoveToDefault() {
		login("80000001", "123456");
		openContactRow("我的好友");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("同学") != null, 5000));
		host.longTap("同学");
		host.tap("friendgroup_btn_delete");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("同学") == null, 10000));
		host.tap("我的好友#2");
		// The moved friend must now appear in the default group next to the friend already there.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null && host.find("小王") != null, 5000));
	}

	/** FRI-5：分组名只填空格时保存不发出改名，界面不关，服务器上仍是“同学” */
	@Test
	public void blankFriendGroupNameIsNotSent() {
		login("80000001", "123456");
		openContactRow("我的好友");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("同学") != null, 5000));
		host.longTap("同学");
		host.type("friendgroup_edit_groupname", "  ");
		host.tap("保存");
		// A fixed pause rather than a poll: the test asserts that nothing happened, so it can only
		// give a request time to go out.
		host.waitFor(500);
		assertTrue(host.screen(), on(ModifyFriendGroupActivity.class));
		synchronized (peer.server()) {
			// The server must still have a group with the old name.
			assertTrue(peer.account("80000001").friendGroups.stream().anyMatch(g -> "同学".equals(g.name)));
		}
	}

	/** USER-4：关掉李四的消息提醒，设置按“我_李四_prompt”保存，再打开资料仍是关的 */
	@Test
	public void promptSwitchIsKept() {
		login("80000001", "123456");
		openLisi();
		assertTrue(((CompoundButton) host.find("userinfo_switchbutton_msgpromt")).isChecked());
		host.tap("userinfo_switchbutton_msgpromt");
		// The key is the current user id, '_', the contact's innerId and '_prompt'. The default
		// passed is true, so reading false proves the switch wrote the key.
		String key = GlobalVarData.getInstance().getCurrentUserId() + "_" + peer.account("80000002").innerId + "_prompt";
		assertFalse(SharePrefs.get(host.current(), key, true));
		host.back();
		// 头像的点击一秒内只算一次
		host.waitFor(1100);
		host.tap("user_item_img_face");
		waitFor(UserInfoActivity.class);
		assertFalse(host.screen(), ((CompoundButton) host.find("userinfo_switchbutton_msgpromt")).isChecked());
	}

	/** USER-5：李四发来一句话，从聊天打开他的资料清空聊天记录，记录删除，消息列表里没有他的会话 */
	@Test
	public void clearChatFromProfile() {
		login("80000001", "123456");
		assertTrue(peer.sendChat("80000002", "80000001", "你好"));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 10000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(UserInfoActivity.class);
		host.tap("rl_msg_set_clear");
		host.tap("vw_alert_btn_action");
		host.back();
		host.back();
		waitFor(MainActivity.class);
		// The sender's conversation must vanish from the message list once the chat is cleared.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") == null, 5000));
	}

	/** USER-7：服务器上李四改了签名，资料页点“更新”取回新资料，签名随之显示 */
	@Test
	public void updateFetchesProfile() {
		login("80000001", "123456");
		openLisi();
		synchronized (peer.server()) {
			Account lisi = peer.account("80000002");
			lisi.personLabel = "出差中";
			// The label and its version change together under the server lock; tapping update must
			// then bring the new label to the sign view.
			lisi.selfInfoVer++;
		}
		assertEquals("更新", text("header_btn_right"));
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> "出差中".equals(text("tv_sign")), 10000));
	}

	/** EDIT-1：我的资料里改个性签名，服务器保存，再打开我的资料显示新签名 */
	@Test
	public void editOwnProfile() {
		login("80000001", "123456");
		host.tap("header_btn_left");
		host.tap("menu_layout_face");
		waitFor(MyUserInfoActivity.class);
		host.tap("scrmyinfo_layout_sign");
		host.type("alert_edit", "好好学习");
		host.tap("header_btn_right");
		assertTrue(host.waitUntil(() -> {
			synchronized (peer.server()) {
				return "好好学习".equals(peer.account("80000001").personLabel);
			}
		}, 10000));
		// Pending UI work finishes before leaving, and the 1100 ms wait again clears the
		// one-second guard on tapping the face.
		host.settle();
		host.back();
		host.waitFor(1100);
		host.tap("menu_layout_face");
		waitFor(MyUserInfoActivity.class);
		assertEquals(host.screen(), "好好学习", text("scrmyinfo_text_sign"));
	}
}
