/*
 * Covers the offline file lists, downloads and the group share space. sendFile stores content in
 * FileStore and has 80000002 send it as an offline file; openFriendFiles logs in, sends two files
 * and goes from the chat to user info to the file list, where later steps continue. setNetwork
 * replaces the active network in the connectivity shadow to choose between the download screen's
 * mobile path and Wi-Fi path. Upload tests count entries in the HTTP stub's share space and read
 * each entry's parent, with 0 meaning top level.
 */
package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.calnotra.activity.fileexplorer.LocaleFileMainActivity;
import cn.calnotra.activitys.ChatActivity;
import cn.calnotra.activitys.DownloadFileActivity;
import cn.calnotra.activitys.UserInfoActivity;
import cn.calnotra.activitys.group.GroupInfoActivity;
import cn.calnotra.activitys.offlinefile.FriendOfflineFilesActitivty;
import cn.calnotra.activitys.offlinefile.MineOfflineFileActivity;
import cn.calnotra.activitys.sharespace.AllShareSpaceActivity;
import cn.calnotra.activitys.sharespace.ShareSpaceActivity;
import cn.calnotra.host.FileStore;

/** 离线文件列表（好友、群、我的文件）与下载、共享空间的列表和上传（OFF-LIST, DL-FILE, SPACE-LIST, SPACE-UPLOAD） */
public class FileJobsTest extends AppTestBase {

	private static final String ME = "80000001";

	private void sendFile(String name) {
		// The content is built from the name in UTF-8, and its byte length is passed as the
		// declared size, so the size matches the stored bytes.
		byte[] bytes = ("文件 " + name + " 的内容").getBytes(StandardCharsets.UTF_8);
		String url = FileStore.put(name, bytes);
		peer.sendOfflineFile("80000002", ME, name, url, url, bytes.length);
	}

	/** 李四发来两个文件，张三从聊天、联系人资料打开历史文件 */
	private void openFriendFiles() {
		login(ME, "123456");
		sendFile("合同.pdf");
		sendFile("报价单.xlsx");
		assertTrue(host.waitUntil(() -> host.find("李四") != null, 10000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(UserInfoActivity.class);
		host.tap("rl_file");
		waitFor(FriendOfflineFilesActitivty.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("合同.pdf") != null && host.find("报价单.xlsx") != null, 10000));
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Builds a connected, available NetworkInfo of the given type with subtype 0 and installs
		// it as the active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** OFF-LIST（好友）：选中两个一起下载，之后打开文件页是"打开" */
	@Test
	public void friendFilesSelectAndDownload() {
		openFriendFiles();
		host.tap("offlinefile_row_check#1");
		host.tap("offlinefile_row_check#2");
		host.tap("layoutCloud_layout_download");
		// 下载后选择已清空，底部也回到没有选中
		assertEquals("已选:", text("layoutCloud_tv_selectSize"));
		assertFalse(host.find("layoutCloud_layout_download").isEnabled());
		// Once downloaded, the file screen offers the open button instead of starting a download.
		host.tap("合同.pdf");
		waitFor(DownloadFileActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("打开") != null, 10000));
	}

	/** OFF-LIST（聊天里发离线文件）：文件 → 离线文件里勾上一个，底部显示大小、发送可点，发送后李四收到 */
	@Test
	public void chatSendsChosenOfflineFile() {
		login(ME, "123456");
		sendFile("合同.pdf");
		assertTrue(host.waitUntil(() -> host.find("李四") != null, 10000));
		host.tap("李四");
		waitFor(ChatActivity.class);
		int before = peer.inbox("80000002").size();
		host.tap("chat_img_select");
		host.tap("文件");
		host.tap("离线文件");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("offlinefile_row_check") != null, 10000));
		host.tap("offlinefile_row_check");
		// One checked row shows as a count of 1 on the send button, and the size label must differ
		// from the zero-size text.
		assertEquals("发送(1)", text("localefile_bottom_btn"));
		assertNotEquals("已选 0KB", text("localefile_bottom_tv"));
		host.tap("localefile_bottom_btn");
		waitFor(ChatActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> peer.inbox("80000002").size() == before + 1, 10000));
	}

	/** OFF-LIST（群、我的文件）：群资料的离线文件一行打开群的文件；发现页"我的文件"列出收到的文件 */
	@Test
	public void groupAndOwnFiles() {
		login(ME, "123456");
		String url = FileStore.put("周报.docx", "本周进展".getBytes(StandardCharsets.UTF_8));
		peer.sendGroupOfflineFile("80000002", 5001, "周报.docx", url, 12);
		peer.sendGroupChat("80000002", 5001, "周报发群文件了");
		sendFile("合同.pdf");
		assertTrue(host.waitUntil(() -> host.find("项目群") != null, 10000));
		host.tap("项目群");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(GroupInfoActivity.class);
		host.tap("groupinfo_layout_offlinefile");
		waitFor(FriendOfflineFilesActitivty.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("周报.docx") != null, 10000));
		// The friend's file must not leak into the group's file list.
		assertNull(host.find("合同.pdf"));
		host.back();
		host.back();
		// Three backs leave the file list, group info and the chat, so the discover tab can be
		// reached.
		host.back();
		host.tap("rbtn_discover");
		host.tap("我的文件");
		waitFor(MineOfflineFileActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("合同.pdf") != null && host.find("周报.docx") != null, 10000));
	}

	/** DL-FILE：移动网络下先确认再下载；Wi-Fi 下打开即自动下载 */
	@Test
	public void downloadConfirmsOnMobileAndStartsOnWifi() {
		openFriendFiles();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		host.tap("合同.pdf");
		waitFor(DownloadFileActivity.class);
		host.tap("downloadfile_btn_download");
		// On a mobile network the download asks for confirmation first, and the alert's action
		// button confirms it.
		assertNotNull(host.find("vw_alert_btn_action"));
		host.tap("vw_alert_btn_action");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("打开") != null, 10000));
		host.back();
		waitFor(FriendOfflineFilesActitivty.class);
		// After switching to Wi-Fi, just opening the second file starts the download with no
		// further tap.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		host.tap("报价单.xlsx");
		waitFor(DownloadFileActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("打开") != null, 10000));
	}

	/** SPACE-LIST：群的共享空间和我的共享空间，文件夹打开后是里面的文件 */
	@Test
	public void shareSpaceListsAndFolders() {
		login(ME, "123456");
		host.tap("rbtn_discover");
		host.tap("共享空间");
		waitFor(AllShareSpaceActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("设计文档") != null && host.find("员工手册.pdf") != null, 10000));
		host.tap("设计文档");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("界面草图.png") != null, 10000));
		host.back();
		host.back();
		openGroupSpace();
		// The file in the user's own space must not appear in the group's space.
		assertNull(host.find("员工手册.pdf"));
	}

	private void openGroupSpace() {
		// A group message is sent first so that the group's row exists in the conversation list.
		peer.sendGroupChat("80000002", 5001, "资料放共享空间了");
		host.tap("rbtn_dialog");
		assertTrue(host.waitUntil(() -> host.find("项目群") != null, 10000));
		host.tap("项目群");
		waitFor(ChatActivity.class);
		host.tap("header_btn_right");
		waitFor(GroupInfoActivity.class);
		host.tap("groupinfo_layout_sharedspace");
		waitFor(ShareSpaceActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("设计文档") != null, 10000));
	}

	/** SPACE-UPLOAD：从手机存储的 Download 选两个文件上传到群的共享空间，刷新后列出 */
	@Test
	public void uploadChosenFilesToGroupSpace() {
		login(ME, "123456");
		openGroupSpace();
		host.tap("上传");
		waitFor(LocaleFileMainActivity.class);
		host.tap("手机存储");
		host.tap("Download");
		host.tap("localefile_row_check#1");
		host.tap("localefile_row_check#2");
		host.tap("localefile_bottom_btn");
		waitFor(ShareSpaceActivity.class);
		// The stub space starts with 3 entries, and two uploads bring it to 5.
		assertTrue(host.waitUntil(() -> http.space.entries.size() == 5, 10000));
		// Pull-to-refresh reloads the list so that the uploaded names appear.
		host.pull("scrsharespace_list", true);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("会议纪要.txt") != null && host.find("产品介绍.pdf") != null, 10000));
	}

	/** 从手机存储的 Download 选第 row 个文件上传到当前打开的共享空间文件夹 */
	private void uploadFromDownload(int row) {
		host.tap("上传");
		waitFor(LocaleFileMainActivity.class);
		host.tap("手机存储");
		host.tap("Download");
		host.tap("localefile_row_check#" + row);
		host.tap("localefile_bottom_btn");
		waitFor(ShareSpaceActivity.class);
	}

	/** SPACE-UPLOAD：先传一个文件到文件夹“设计文档”里，回到顶层再传一个，后一个留在顶层 */
	@Test
	public void uploadToTopAfterFolder() {
		login(ME, "123456");
		openGroupSpace();
		host.tap("设计文档");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("界面草图.png") != null, 10000));
		uploadFromDownload(1);
		assertTrue(host.waitUntil(() -> http.space.entries.size() == 4, 10000));
		// The single upload inside the folder becomes entry 4 (index 3), and its parent must be
		// non-zero.
		assertNotEquals(0, http.space.entries.get(3).parent);
		host.back();
		// Waits until the folder's content is gone and the folder row is back, so the next upload
		// targets the top level.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("界面草图.png") == null && host.find("设计文档") != null, 10000));
		uploadFromDownload(2);
		assertTrue(host.waitUntil(() -> http.space.entries.size() == 5, 10000));
		// The second upload is entry 5 (index 4) and must have parent 0.
		assertEquals(0, http.space.entries.get(4).parent);
	}
}
