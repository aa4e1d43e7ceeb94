package cn.calnotra.jobs;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.activitys.MainActivity;
import cn.calnotra.activitys.SplashActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.host.AppHost;
import cn.calnotra.host.HttpStandIn;
import cn.calnotra.host.ImPeer;
import cn.calnotra.host.ImServer;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.service.IPCsiphoneTool;
import cn.calnotra.util.UIHelper;

/**
 * 作业测试的起点：启动替身 IM 服务器和 HTTP 服务器，由 AppHost 像系统一样打开应用。
 * 应用的单例留在进程里，所以每个测试类在自己的 JVM 中运行（见 pom 的 surefire 设置）。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HttpStandIn http;
	protected ImPeer peer;
	protected AppHost host;

	@Before
	public void startServers() throws IOException {
		// Resetting first means the port, the peer and the account data below all belong to this
		// test's server.
		ImServer.reset();
		http = new HttpStandIn();
		ImServer.get().setHttpPort(http.port());
		peer = ImServer.get().peer();
		host = new AppHost();
		// 上一个测试留在静态字段和帐号表里的登录状态清掉，从没有登录过的应用开始
		GlobalVarData.getInstance().setCurrentUser(null);
		GlobalVarData.getInstance().mAccount = null;
		ImLoginStatusManager.getInstance().clear();
		DaoFactory.getInstance().getAccountDao().deleteAllAccount();
		// 新进程里语音线路初始化的防重复时间是 0：上一个测试最后一次初始化不挡住这次登录后的初始化
		ReflectionHelpers.setStaticField(IPCsiphoneTool.class, "lastTime", 0L);
		// 自动登录的“正在进行”标记也和新进程一样是 false
		ReflectionHelpers.setStaticField(UIHelper.class, "isRunning", new java.util.concurrent.atomic.AtomicBoolean(false));
	}

	/** 每个测试之后应用退出（和结束进程一样清掉登录状态），服务器停下 */
	@After
	public void stopServers() throws InterruptedException {
		UIHelper.exit();
		host.settle();
		http.stop();
		// 进程结束时它的线程也停了：线程池里排着和在跑的事（如断线后的自动登录）做完，不在下一个测试里改登录状态
		ExecutorService pool = (ExecutorService) SimbaApplication.simbaThreadpool;
		// shutdown refuses new tasks but lets queued ones run; awaitTermination blocks for up to
		// 10 seconds while they finish.
		pool.shutdown();
		pool.awaitTermination(10, TimeUnit.SECONDS);
	}

	/** 李四（80000002）先发来一句话，张三（80000001）登录后打开和李四的聊天 */
	protected void openChatFromLisi() {
		login("80000001", "123456");
		peer.sendChat("80000002", "80000001", "在吗");
		// The wait result is not asserted; if the row never appears, the tap below is what fails.
		host.waitUntil(() -> host.find("李四") != null, 5000);
		host.tap("李四");
		host.waitUntil(() -> host.find("在吗") != null, 5000);
	}

	/** 屏幕上这个 id 或文字的视图显示的文字（不是文字视图时为 null） */
	protected String text(String id) {
		View view = host.find(id);
		// A missing view also gives null, because instanceof is false for null.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/** 通话计时已经走起来（离开 00:00；忙的机器上第一次看到时可能已是 00:02） */
	protected boolean timerStarted(String id) {
		String time = text(id);
		// Example: "00:00" gives false, "00:02" gives true, and "1:05" gives false because each
		// part must be two digits.
		return time != null && time.matches("\\d\\d:\\d\\d") && !"00:00".equals(time);
	}

	/** 打开通讯录页，等这一行出来再点（这一页的列表在线程池里建，建好之前可能是空的） */
	protected void openContactRow(String row) {
		host.tap("rbtn_unit");
		assertTrue(host.screen(), host.waitUntil(() -> host.find(row) != null, 5000));
		host.tap(row);
	}

	protected boolean on(Class<? extends Activity> screen) {
		Activity current = host.current();
		// Compares exact classes, so a subclass of the screen does not count.
		return current != null && current.getClass() == screen;
	}

	protected void waitFor(Class<? extends Activity> screen) {
		assertTrue("expected " + screen.getSimpleName() + " on\n" + host.screen(), host.waitUntil(() -> on(screen), 10000));
	}

	/** 从启动页打开应用，在登录页用帐号密码登录，经过引导页进入主界面 */
	protected void login(String account, String password) {
		host.launch(SplashActivity.class);
		assertTrue(host.screen(), host.waitUntil(() -> host.find("btn_login") != null, 10000));
		host.type("et_account", account);
		host.type("et_pwd", password);
		host.tap("btn_login");
		toMainScreen();
	}

	/** 登录页登录以后：经过引导页（有时）进入主界面 */
	protected void toMainScreen() {
		// The first wait is not asserted, because the guide screen may or may not appear; the
		// waitFor below is what fails if the main screen never comes.
		host.waitUntil(() -> host.find("跳过") != null || on(MainActivity.class), 10000);
		if (host.find("跳过") != null) {
			host.tap("跳过");
		}
		waitFor(MainActivity.class);
	}

	/**
	 * 数据库由静态字段打开，留在本 JVM 的各个测试之间，设置和替身服务器却每个测试重来：去掉前一个测试留下的
	 * 组织架构版本（地址指向上一个测试的服务器），登录时像新设备一样下载组织架构
	 */
	protected void newDevice() {
		// Deleting the stored org version forces a full org download on the next login.
		DaoFactory.getInstance().getOrgVersionDao().delete();
	}
}
