/*
 * Exercises the organisation browser. openOrganization logs in, opens the unit row from the
 * contacts and waits until a known department is listed. From there the tests tap departments,
 * path entries and members, and check the titles of the chats that open. Other tests cover the
 * my-department row and its settings, contact search, and a new organisation version that the peer
 * adds and the client downloads by pull-to-refresh. The last test checks how an account's
 * visibility rows, stored in the local DAO at login, limit which departments the tree shows.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.org.OrganizationActivity;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.manager.OrganizationManager;

/** 组织架构：浏览、我的部门、部门设置、搜索、更新组织架构（ORG-1..7），以及登录带来的部门视权 */
public class OrgJobsTest extends AppTestBase {

	private void openOrganization(String account) {
		login(account, "123456");
		openContactRow("我的单位");
		waitFor(OrganizationActivity.class);
		// Waiting for a known department row keeps later taps from landing before the tree has
		// loaded.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("市场部") != null, 5000));
	}

	/** ORG-1/2/4：进入部门、由导航回到上级；点成员打开单聊，底部栏打开部门聊天 */
	@Test
	public void browseDepartmentsAndOpenChats() {
		openOrganization("80000001");
		host.tap("研发部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("李四") != null, 5000));
		host.tap("星河科技有限公司");
		// Both conditions are needed. After tapping the root path entry, top-level departments
		// must show and the sub-department's member must be gone, so a screen that kept its old
		// rows would fail.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("市场部") != null && host.find("李四") == null, 5000));
		host.tap("市场部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("王五") != null, 5000));
		host.tap("王五");
		waitFor(ChatActivity.class);
		assertEquals("王五", text("header_text_title"));
		host.back();
		waitFor(OrganizationActivity.class);
		host.tap("部门聊天");
		waitFor(ChatActivity.class);
		// The department chat title only has to end with the department name, so any text before
		// it is allowed; the title is also the assertion message.
		assertTrue(text("header_text_title"), text("header_text_title").endsWith("市场部"));
	}

	/** ORG-3/5：通讯录上“我的部门”一行打开本部门（导航带上级），由导航到市场部，设置打开部门资料，设为常用部门后通讯录多一行 */
	@Test
	public void myDepartmentRowAndItsSettings() {
		login("80000001", "123456");
		openContactRow("我的部门");
		waitFor(OrganizationActivity.class);
		assertEquals("研发部", text("header_text_title"));
		assertNotNull(host.screen(), host.find("星河科技有限公司"));
		// A member row appearing shows the department's contents finished loading, not only its
		// header and path.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("张三") != null, 5000));
		host.tap("星河科技有限公司");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("市场部") != null, 5000));
		host.tap("市场部");
		host.tap("设置");
		assertTrue(host.screen(), host.waitUntil(() -> "市场部".equals(text("departinfo_text_departname")), 5000));
		// The checkbox marks the department as common. The two backs return to the main screen,
		// which must then gain a common-department row.
		host.tap("departinfo_checkbox_common");
		host.back();
		host.back();
		waitFor(MainActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("常用部门") != null, 5000));
	}

	/** ORG-7：通讯录搜索找到成员和部门 */
	@Test
	public void searchFindsMembersAndDepartments() {
		login("80000001", "123456");
		host.tap("rbtn_unit");
		host.tap("header_img_right1");
		host.type("vw_search_edit", "李四");
		assertTrue(host.screen(), host.waitUntil(() -> "李四".equals(text("adapter_search_user_item_text_name")), 5000));
		// Typing replaces the previous query. Each wait reads the name view of the search results,
		// which must change from the member to the department.
		host.type("vw_search_edit", "研发");
		assertTrue(host.screen(), host.waitUntil(() -> "研发部".equals(text("adapter_search_user_item_text_name")), 5000));
	}

	/** ORG-6、CONT-2/CONT-3：服务器公布组织架构新版本，通讯录出现更新提示；下拉刷新下载后提示消失，组织架构里有新部门 */
	@Test
	public void newVersionIsDownloadedByPull() {
		newDevice();
		login("80000001", "123456");
		host.tap("rbtn_unit");
		// 登录时的组织架构下载结束之后，服务器才有新版本
		assertTrue(host.waitUntil(() -> host.find("我的部门") != null && !OrganizationManager.getInstance().isLoading(), 10000));
		// The department is added only after the download at login has finished, as checked above.
		// The client must therefore see it as a newer version rather than taking it in with the
		// first download.
		peer.addDepartment("财务部");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("单位通讯录有更新，点击刷新") != null, 5000));
		host.pull("listview", true);
		// 下载在线程池里进行：等下拉的刷新状态由下载结束的广播收起，不在下载时读数据库
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) host.find("listview");
		assertTrue(host.waitUntil(() -> !list.isRefreshing(), 10000));
		// Checked once, not polled: by the time refreshing has stopped, the update hint must
		// already be gone.
		assertNull(host.screen(), host.find("单位通讯录有更新，点击刷新"));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("我的单位") != null, 5000));
		host.tap("我的单位");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("财务部") != null, 5000));
	}

	/** 视权：王五只能看到本部门（type 2 obj 102），其他部门不显示；可建群的权限（type 3）同时保存 */
	@Test
	public void visibilityRowsLimitTheTree() {
		newDevice();
		openOrganization("80000003");
		assertNull(host.screen(), host.find("研发部"));
		// The DAO must hold a type 2 row for department 102, and exactly one row each of type 2
		// and type 3 for this account.
		assertTrue(DaoFactory.getInstance().getUaceViewDepartmentDao().search(2, "102"));
		assertEquals(1, DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(2));
		assertEquals(1, DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(3));
		host.tap("市场部");
		// The one department that stays visible still opens and lists its members.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("赵六") != null, 5000));
	}
}
