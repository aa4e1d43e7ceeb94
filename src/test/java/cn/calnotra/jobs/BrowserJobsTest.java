package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

import cn.calnotra.activity.fileexplorer.FileManager;
import cn.calnotra.activity.fileexplorer.LocaleFileGallery;
import cn.calnotra.activity.fileexplorer.LocaleFileMainActivity;
import cn.calnotra.activitys.BrowserActivity;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.activitys.NewRecordTimesActivity;
import cn.calnotra.file.upload.UploadFilesForH5Activity;
import cn.calnotra.host.ShadowPageWebView;

/** 应用内浏览器：打开频道页、网页调用桥接方法、H5 上传、录音、图库选图（WEB-OPEN, WEB-BRIDGE, WEB-H5UPLOAD, AUDIO-REC, LFB-PICK） */
public class BrowserJobsTest extends AppTestBase {

	/** 登录后从发现页打开第一个频道的网页 */
	private WebView openChannel() {
		login("80000001", "123456");
		host.tap("rbtn_discover");
		host.swipe("discoverfrag_lv", "up");
		host.tap("公司新闻");
		waitFor(BrowserActivity.class);
		WebView web = find(host.current().getWindow().getDecorView());
		// Discards the scripts sent during page load so that later takeScripts calls return only
		// what the test caused.
		ShadowPageWebView.takeScripts();
		return web;
	}

	/**
	 * Depth-first search in child order; returns the first WebView found, or null if the tree has
	 * none.
	 */
	private static WebView find(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** WEB-OPEN：频道地址带上 token 载入，"更多"调用网页的 onBnClickedMore */
	@Test
	public void channelPageOpensWithToken() {
		WebView web = openChannel();
		assertTrue(web.getUrl(), web.getUrl().matches("http://127.0.0.1:\\d+/channel/1\\?token=\\w+&sid=.*"));
		host.tap("header_layout_right");
		assertEquals(List.of("onBnClickedMore()"), ShadowPageWebView.takeScripts());
	}

	/** WEB-BRIDGE：网页要客户端版本，应用回给网页 androidClientVersion；loadUrl 另开一页 */
	@Test
	public void bridgeAnswersVersionAndOpensUrl() {
		WebView web = openChannel();
		ShadowPageWebView.call(web, "uc", "getAndroidClinetVersion");
		host.settle();
		// The bridge answers with a JSON object carrying version 1.0, passed as a quoted string
		// argument.
		assertEquals(List.of("androidClientVersion('{\"version\":\"1.0\"}')"), ShadowPageWebView.takeScripts());
		ShadowPageWebView.call(web, "uc", "loadUrl", "http://127.0.0.1:" + http.port() + "/news/2");
		// The WebView on screen must be a different instance from the first one, which shows that
		// loadUrl opened a new page instead of reusing the current one.
		assertTrue(host.waitUntil(() -> on(BrowserActivity.class) && find(host.current().getWindow().getDecorView()) != web, 5000));
		assertTrue(find(host.current().getWindow().getDecorView()).getUrl().contains("/news/2?token="));
	}

	/** WEB-BRIDGE：网页带号码打开拨号盘，号码已在输入框里 */
	@Test
	public void bridgeOpensDialPadWithNumber() {
		WebView web = openChannel();
		ShadowPageWebView.call(web, "uc", "openCallPhone", "13800138000");
		waitFor(DialActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> "13800138000".equals(text("et_input")), 5000));
	}

	/** WEB-H5UPLOAD：网页请求上传，选一个文件上传到网页给的地址，结果交回网页 */
	@Test
	public void h5UploadHandsResultToPage() {
		WebView web = openChannel();
		ShadowPageWebView.call(web, "uc", "uploadFile", "http://127.0.0.1:" + http.port() + "/h5/upload");
		waitFor(LocaleFileMainActivity.class);
		host.tap("手机存储");
		host.tap("Documents");
		// Here "#1" picks one of several views with the same id, as the loop in the gallery test
		// does with its index.
		host.tap("localefile_row_check#1");
		host.tap("localefile_bottom_btn");
		waitFor(UploadFilesForH5Activity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("成功") != null, 10000));
		assertEquals(List.of("项目计划.doc"), http.space.h5Uploads);
		host.tap("完成");
		waitFor(BrowserActivity.class);
		List<String> scripts = ShadowPageWebView.takeScripts();
		assertEquals(1, scripts.size());
		// Exactly one script reaches the page, and its JSON result begins with the uploaded file's
		// name.
		assertTrue(scripts.get(0), scripts.get(0).startsWith("uploadFileResult('[{\"fileName\":\"项目计划.doc\""));
	}

	/** 网页要录音，在录音页按住 millis 毫秒后松开 */
	private void record(long millis) {
		ShadowPageWebView.call(openChannel(), "uc", "selectAudio");
		waitFor(NewRecordTimesActivity.class);
		host.hold("audioRecord_viewgroup_record", millis, false);
	}

	/** AUDIO-REC：网页要录音，按住录两秒松开，录音文件的路径交回网页 */
	@Test
	public void recordedAudioPathGoesToPage() {
		record(2000);
		waitFor(BrowserActivity.class);
		List<String> scripts = ShadowPageWebView.takeScripts();
		assertEquals(1, scripts.size());
		assertTrue(scripts.get(0), scripts.get(0).matches("selectAudioResult\\('/.+\\.amr'\\)"));
		// Strips the wrapper to get the path: selectAudioResult('/a/b.amr') becomes /a/b.amr. The
		// file must be non-empty.
		assertTrue(new File(scripts.get(0).replaceAll("^selectAudioResult\\('|'\\)$", "")).length() > 0);
	}

	/** AUDIO-REC：录得太短，提示无效，网页什么也没收到，录音页留着可再录 */
	@Test
	public void tooShortRecordingGivesPageNothing() {
		record(100);
		// A 100 ms hold is refused, as the toast shows, and nothing is sent to the page.
		assertEquals("录音时间太短，无效", ShadowToast.getTextOfLatestToast());
		assertTrue(on(NewRecordTimesActivity.class));
		assertEquals(List.of(), ShadowPageWebView.takeScripts());
	}

	/** LFB-PICK：图库里最多选 8 张，超过 200MB 的图片不能选 */
	@Test
	public void galleryPickLimits() throws Exception {
		for (int i = 0; i < 6; i++) {
			// Six pictures with different colour values, so each one is a distinct image file.
			host.device.picture(new File(host.device.card(), "DCIM/Camera/IMG_2026121" + i + ".jpg"), 0x102030 * (i + 1));
		}
		File big = new File(host.device.card(), "DCIM/Camera/IMG_big.jpg");
		host.device.picture(big, 0xffffff);
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// One byte over MAX_FILE_SIZE, so this picture must be refused on selection.
			f.setLength(FileManager.MAX_FILE_SIZE + 1);
		}
		WebView web = openChannel();
		ShadowPageWebView.call(web, "uc", "uploadFile", "http://127.0.0.1:" + http.port() + "/h5/upload");
		waitFor(LocaleFileMainActivity.class);
		host.tap("图片");
		waitFor(LocaleFileGallery.class);
		// 图库在 AsyncTask 里读出全部图片后一次填进列表
		assertTrue(host.screen(), host.waitUntil(() -> host.find("layout_root") != null, 10000));
		java.util.Set<String> toasts = new java.util.HashSet<String>();
		// Taps tiles from index 1 until no more are found, recording the latest toast after each
		// tap; with no toast, String.valueOf records "null".
		for (int i = 1; host.find("layout_root", i) != null; i++) {
			host.tap("layout_root#" + i);
			toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(toasts.toString(), toasts.contains("文件大小超出限制，无法选择"));
		assertTrue(toasts.toString(), toasts.contains("已达到可选文件的数量上限"));
		// After both refusals, the choice list holds exactly MAX_FILE_CNT files.
		assertEquals(FileManager.MAX_FILE_CNT, FileManager.getInstance().getChoosedFiles().size());
	}
}
