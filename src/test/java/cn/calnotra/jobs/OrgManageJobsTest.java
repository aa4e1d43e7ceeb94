/*
 * Covers the admin screens for the organisation. openManager starts from a new device, logs in as
 * the admin and opens the manager screen from the contacts tab; openEditorAt goes on into the
 * department editor at a named department. The tests add, rename, move and delete departments and
 * members through the UI. They then check the result in ImServer's data and, for some, in the
 * local DAOs. Every read of server data holds the monitor of ImServer.get().
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import cn.calnotra.activitys.org.EditDepartMemberActivity;
import cn.calnotra.activitys.org.OrganizationEditActivity;
import cn.calnotra.activitys.org.OrganizationManagerActivity;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.ImData;
import cn.calnotra.host.ImServer;

/** 组织管理（张三是管理员）：改组织名称和登录后缀、部门的增改删、成员的增改删和重置密码（MGR-3..14） */
public class OrgManageJobsTest extends AppTestBase {

	private boolean toast(String text) {
		// Only the latest toast is compared, so a matching toast that has since been replaced
		// gives false. A null latest text also gives false, because equals is called on the
		// expected string.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** 服务器保存的部门，按名称找；没有为 null */
	private ImData.Dept serverDept(String name) {
		// A linear scan by name that returns the first match. If two departments share a name,
		// which one is returned depends on the map's iteration order.
		synchronized (ImServer.get()) {
			for (ImData.Dept d : ImServer.get().data().depts.values()) {
				if (d.name.equals(name)) {
					return d;
				}
			}
			return null;
		}
	}

	/**
	 * True when the account with this number is listed among the named department's members. A
	 * number with no account gives false because a is null-checked inside the loop. A department
	 * that does not exist makes serverDept return null and the loop throw NullPointerException.
	 */
	private boolean serverMember(String dept, String nbr) {
		synchronized (ImServer.get()) {
			ImData.Account a = ImServer.get().data().byNbr(nbr);
			// serverDept locks the same monitor again while it is already held. Java monitors are
			// reentrant, so this does not block.
			for (ImData.DeptMember m : serverDept(dept).members) {
				if (a != null && m.innerId == a.innerId) {
					return true;
				}
			}
			return false;
		}
	}

	private void openManager() {
		newDevice();
		login("80000001", "123456");
		host.tap("rbtn_unit");
		// The manage button may exist before it is shown, so the wait checks isShown as well as
		// presence.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("btn_right") != null && host.find("btn_right").isShown(), 10000));
		host.tap("btn_right");
		waitFor(OrganizationManagerActivity.class);
		// The manager screen itself must show no right header button.
		assertNull(host.find("header_btn_right"));
	}

	/** 管理部门和成员，进入研发部 */
	private void openEditorAt(String dept) {
		openManager();
		host.tap("organization_manager_layout_edit");
		waitFor(OrganizationEditActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find(dept) != null, 5000));
		host.tap(dept);
		// && binds tighter than ||. The wait ends when both the add-member row and the first
		// member appear, or as soon as the other member appears, so one helper serves departments
		// with different members.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("添加成员") != null && host.find("李四") != null
				|| host.find("王五") != null, 5000));
	}

	private void addDepartment(String name) {
		host.tap("添加部门");
		host.type("adddepartment_edit_subdepartName", name);
		host.tap("header_btn_right");
		// The "continue adding" prompt is taken as the sign the department was created. Back then
		// returns to the editor, where the new row must appear.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("继续添加") != null, 5000));
		host.tap("返回");
		assertTrue(host.screen(), host.waitUntil(() -> host.find(name) != null, 5000));
	}

	/** MGR-3/4：改组织名称、登录后缀，服务器保存；名称清空时没有“完成”可点 */
	@Test
	public void renameOrganisationAndPostfix() {
		openManager();
		host.tap("text_orginazition_name");
		// Clearing the name must remove the done button, checked on the next line, so an empty
		// name cannot be saved.
		host.type("createOrg_tv_allnameOfOrg", "");
		assertNull(host.find("header_btn_right"));
		host.type("createOrg_tv_allnameOfOrg", "星河集团");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> "星河集团".equals(text("text_orginazition_name")), 5000));
		// Checked without waiting: the success toast must still be the latest once the new name is
		// showing.
		assertTrue(toast("修改成功"));
		host.tap("text_postfix");
		host.type("createOrg_tv_lastnameOfOrg", "xh");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> "xh".equals(text("text_postfix")), 5000));
		// Both company fields are read in one locked block after the UI shows the new postfix.
		synchronized (ImServer.get()) {
			assertEquals("星河集团", ImServer.get().data().company.name);
			assertEquals("xh", ImServer.get().data().company.domain);
		}
	}

	/** MGR-5/6/7/9：加子部门，改名、换上级部门、排序 1500 按 999 保存（应用和服务器一样）；名称为空时提示 */
	@Test
	public void addThenEditDepartmentClampsOrder() {
		openEditorAt("研发部");
		addDepartment("测试组");
		assertNotNull(serverDept("测试组"));
		host.tap("测试组");
		host.tap("编辑部门");
		host.type("editdepartment_edittext_departname", "");
		host.tap("header_btn_right");
		// An empty name is refused with a toast, and the same form stays open for the next input.
		assertTrue(toast("部门名称不能为空"));
		host.type("editdepartment_edittext_departname", "质量组");
		host.tap("editdepartment_layou_tochoose");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("市场部") != null, 5000));
		host.tap("市场部");
		// 1500 is typed as the order; both the local row and the server are expected to store 999.
		host.type("editdepartment_edit_order", "1500");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> toast("修改成功"), 5000));
		ImData.Dept server = serverDept("质量组");
		// The local row is looked up by the server's id, so the department must carry the same id
		// on both sides.
		DepartBean local = DaoFactory.getInstance().getDepartDao().searchDepart(server.id);
		assertEquals("质量组", local.departName);
		// After choosing the other department as parent, both sides must record parent 102.
		assertEquals(102, local.parentDepartId);
		assertEquals(999, local.orderid);
		assertEquals(102, server.parentId);
		assertEquals(999, server.order);
	}

	/** MGR-10/8：给新部门加成员（号码已被使用时服务器拒绝），仅删除部门时成员移到上级部门 */
	@Test
	public void addMemberThenDeleteDepartmentKeepsMembers() {
		openEditorAt("研发部");
		addDepartment("测试组");
		host.tap("测试组");
		host.tap("添加成员");
		host.type("addmemberone_edit_nameOfMember", "孙七");
		host.type("addmemberone_edit_phoneOrLoginName", "13800000002");
		host.tap("header_btn_right");
		// A number that an existing account already uses must be refused with the "exists" toast.
		// The form stays open so a new number can be typed.
		assertTrue(host.screen(), host.waitUntil(() -> toast("人员已存在"), 5000));
		host.type("addmemberone_edit_phoneOrLoginName", "13800000005");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> toast("已经成功邀请[孙七]进入本组织"), 5000));
		waitFor(OrganizationEditActivity.class);
		// Membership is checked on the server by account number after the editor is back.
		assertTrue(serverMember("测试组", "80000005"));

		host.tap("编辑部门");
		host.tap("editdepartment_layout_delete");
		// With only the department deleted, its members must move up: the new member then shows
		// beside the admin and is a server member of the parent.
		host.tap("仅删除该部门");
		host.tap("确定");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("孙七") != null && host.find("张三") != null, 5000));
		assertNull(serverDept("测试组"));
		assertTrue(serverMember("研发部", "80000005"));
	}

	/** MGR-8：删除部门及下级部门，只在这个部门的成员从本地各表删除，服务器上部门不再有 */
	@Test
	public void deleteDepartmentWithMembersPurgesThem() {
		openEditorAt("市场部");
		// The user id whose local department relations are counted after the delete.
		int wangwu = 1003;
		host.tap("编辑部门");
		host.tap("editdepartment_layout_delete");
		host.tap("删除部门及下级部门");
		host.tap("确定");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("研发部") != null && host.find("市场部") == null, 5000));
		assertNull(serverDept("市场部"));
		// Zero relations means the member who belonged only to the deleted department is gone from
		// the local tables.
		assertEquals(0, DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationCount(wangwu));
	}

	/** MGR-14：李四同时在研发部和市场部，从研发部删除后仍在市场部 */
	@Test
	public void deleteMemberKeepsOtherDepartment() {
		// Before login, the server adds the same member id to a second department, so the client
		// downloads that member in both.
		synchronized (ImServer.get()) {
			ImData.DeptMember m = new ImData.DeptMember();
			m.innerId = 1002;
			serverDept("市场部").members.add(m);
		}
		openEditorAt("研发部");
		host.tap("icon_arrow#2");
		waitFor(EditDepartMemberActivity.class);
		host.tap("addmemberbymanul_btn_delete");
		host.tap("确定");
		assertTrue(host.screen(), host.waitUntil(() -> toast("删除成功") && host.find("李四") == null, 5000));
		// A relation must still exist for the second department and this user. A missing row would
		// throw NullPointerException on .userid instead of failing the assertion.
		assertEquals(1002, DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(serverDept("市场部").id, 1002).userid);
	}

	/** MGR-12/13/14：改成员职务、重置密码、删除成员；不能删除自己（系统默认管理员） */
	@Test
	public void editResetAndDeleteMember() {
		openEditorAt("研发部");
		host.tap("icon_arrow#2");
		waitFor(EditDepartMemberActivity.class);
		host.type("addmemberbymanul_edit_duty", "高级工程师");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> toast("修改成功"), 5000));
		synchronized (ImServer.get()) {
			assertEquals("高级工程师", ImServer.get().data().byNbr("80000002").headship);
		}

		host.tap("icon_arrow#2");
		host.tap("addmemberbymanul_btn_resetpwd");
		host.type("dialogResetpwd_edit_newpwd", "654321");
		host.tap("确定");
		assertTrue(host.screen(), host.waitUntil(() -> toast("重置成功"), 5000));
		synchronized (ImServer.get()) {
			// The stored hash must equal ImServer.encodePassword over the number and the new
			// password.
			assertEquals(ImServer.encodePassword("80000002", "654321"), ImServer.get().data().byNbr("80000002").pwdHash);
		}
		host.tap("addmemberbymanul_btn_delete");
		host.tap("确定");
		assertTrue(host.screen(), host.waitUntil(() -> toast("删除成功") && host.find("李四") == null, 5000));
		// After the delete, the member must no longer be listed in the department on the server.
		assertTrue(!serverMember("研发部", "80000002"));

		host.tap("icon_arrow");
		host.tap("addmemberbymanul_btn_delete");
		// Checked straight after the delete tap with no confirmation, so the refusal toast must
		// come before any dialog.
		assertTrue(toast("系统默认管理员不能被删除"));
	}

	/** MGR-12：改女成员王五的职务，服务器上她仍是女（性别从成员资料读出，不是默认的男） */
	@Test
	public void editFemaleMemberKeepsSex() {
		openEditorAt("市场部");
		host.tap("icon_arrow");
		waitFor(EditDepartMemberActivity.class);
		assertEquals("王五", text("addmemberbymanul_edit_nameOfMember"));
		host.type("addmemberbymanul_edit_duty", "市场经理");
		host.tap("header_btn_right");
		assertTrue(host.screen(), host.waitUntil(() -> toast("修改成功"), 5000));
		synchronized (ImServer.get()) {
			// The server must still hold sex 2 after the duty change.
			assertEquals(2, ImServer.get().data().byNbr("80000003").sex);
		}
	}
}
