package cn.calnotra.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.calnotra.host.SipPeer;

public class CallJobsTest extends AppTestBase {

	/** CALL-REG / MAIN-5：登录后语音线路注册，主界面提示注册成功 */
	@Test
	public void lineRegistersAfterLogin() {
		login("80000001", "123456");
		assertTrue(host.screen(), host.waitUntil(() -> "语音注册成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(SipPeer.get().registered());
	}
}
