/*
 * Tests the phone contacts list, which is filled from the device's contacts. openPhoneContacts
 * goes from the contacts tab into the list and waits for an exact row count. The tests search and
 * clear the list, open a contact's detail, and check the Intents the app hands out for an SMS
 * invite and a new contact. Adding a contact on the device must grow the list from 3 to 4. Other
 * tests start a chat from a user's contact info, and let the admin import members from phone
 * contacts with one expected failure.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.LocalContactDetailActivity;
import cn.calnotra.activitys.PhoneContactActivity;
import cn.calnotra.activitys.SimbaContactDetailActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.org.AddMemberByContactActivity;
import cn.calnotra.activitys.org.AddMemberOneActivity;
import cn.calnotra.activitys.org.AddMemberSomeFalseActivity;
import cn.calnotra.activitys.org.ChooseDepartmentActivity;
import cn.calnotra.data.GlobalVarData;

/** 手机通讯录：列表和搜索、详情和短信推荐（PHN-1、PHN-2），手机里的联系人变了列表跟着变（SVC-1），本应用用户的免费消息（PHN-3），管理员从手机通讯录加成员（MGR-11） */
public class PhoneJobsTest extends AppTestBase {

	private int count(String id) {
		// Returns the adapter count of the view with this id. It returns -1 when the view is
		// missing or is not an AdapterView, so a wait for a real count keeps polling until the
		// list exists.
		View view = host.find(id);
		return view instanceof AdapterView ? ((AdapterView<?>) view).getCount() : -1;
	}

	private void openPhoneContacts(int rows) {
		host.tap("rbtn_unit");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("手机通讯录") != null, 10000));
		host.tap("手机通讯录");
		waitFor(PhoneContactActivity.class);
		// Waiting for the exact count, not just a visible list, keeps the test from asserting on a
		// half-loaded list.
		assertTrue(host.screen(), host.waitUntil(() -> count("lv_adderss_book") == rows, 5000));
	}

	/** PHN-1、PHN-2：三个联系人按字母排，搜“周”只剩周二；吴三的详情有他的号码，“加好友”给不是用户的号码发短信推荐 */
	@Test
	public void listSearchDetailAndSmsInvite() {
		login("80000001", "123456");
		openPhoneContacts(3);
		// An index letter shown in the list, which shows the contacts are grouped by initial.
		assertNotNull(host.find("C"));
		host.type("vw_search_edit", "周");
		assertTrue(host.screen(), host.waitUntil(() -> count("lv_adderss_book") == 1 && host.find("周二") != null, 5000));
		// An empty query must bring back all three rows.
		host.type("vw_search_edit", "");
		assertTrue(host.screen(), host.waitUntil(() -> count("lv_adderss_book") == 3, 5000));

		host.tap("吴三");
		waitFor(LocalContactDetailActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> count("lv_phone") == 1, 5000));
		assertEquals("13900000003", text("item_contactiteminfo_tv_content"));
		host.tap("ll_bottom");
		host.tap("短信推荐");
		// The most recent Intent handed out is the one the SMS invite just fired. Its data must be
		// the smsto: URI of the contact's only number.
		Intent sms = host.handedOut().get(host.handedOut().size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000003", sms.getDataString());
	}

	/** PHN-1、SVC-1：右上角“新建”打开手机的新建联系人；在手机的通讯录里新加一个人，应用的联系人缓存重新加载，再打开手机通讯录就有他 */
	@Test
	public void contactAddedOnThePhoneShowsInTheList() {
		login("80000001", "123456");
		openPhoneContacts(3);
		host.tap("新建");
		// "New" hands out an INSERT Intent instead of opening an app screen; back then leaves it.
		assertEquals("android.intent.action.INSERT", host.handedOut().get(host.handedOut().size() - 1).getAction());
		host.back();
		host.device.contact("郑四", "13800000004");
		// Waiting again for exactly 4 rows means this passes only once the app has reloaded its
		// contacts after the device change.
		openPhoneContacts(4);
		assertNotNull(host.find("郑四"));
	}

	/** PHN-3：李四的资料里打开联系方式，“免费消息”进入和他的单聊 */
	@Test
	public void freeMessageToAppUser() {
		login("80000001", "123456");
		// An incoming message puts the sender's row in the message list, which is the route used
		// here to reach his chat.
		peer.sendChat("80000002", "80000001", "你好");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(UserInfoActivity.class);
		host.tap("rl_contact_detail_info");
		waitFor(SimbaContactDetailActivity.class);
		assertEquals("80000002", text("tv_simba"));
		host.tap("rl_free_msg");
		waitFor(ChatActivity.class);
		assertEquals("李四", text("header_text_title"));
	}

	/** MGR-11：管理员从手机通讯录选吴三和周二加到研发部；吴三加上了，周二的手机号已是李四的，列为添加失败 */
	@Test
	public void managerAddsMembersFromPhoneContacts() {
		login("80000001", "123456");
		host.tap("rbtn_unit");
		// The admin's menu is used only after login has set the manager flag, so the test waits
		// for it first.
		assertTrue(host.waitUntil(() -> GlobalVarData.getInstance().isManager, 5000));
		host.tap("header_img_right2");
		host.tap("添加成员");
		waitFor(AddMemberOneActivity.class);
		host.tap("addmemberone_layout_import_phonecontact");
		waitFor(AddMemberByContactActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> count("chooseContact_lv") == 3, 5000));
		host.tap("吴三");
		host.tap("周二");
		// The two picked contacts show as two cells in the selection grid.
		assertEquals(2, count("gridview"));
		host.tap("chooseContact_btn_sure");
		host.tap("fragResultContact_iv_chooseDep");
		waitFor(ChooseDepartmentActivity.class);
		host.tap("研发部");
		waitFor(AddMemberByContactActivity.class);
		host.tap("完成");
		waitFor(AddMemberSomeFalseActivity.class);
		// Of the two chosen contacts, one phone number already belongs to an account, so exactly
		// one row is listed as failed.
		assertEquals(host.screen(), 1, count("addmembersomefalse_lv_chooseList"));
		assertNotNull(host.find("周二"));
		// The imported contact must exist on the peer, found by phone number, with the contact's
		// name as nickname.
		assertEquals("吴三", peer.account("13900000003").nickName);
	}
}
