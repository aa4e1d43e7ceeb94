/*
 * Stand-in for the business middleware's requests from the settings screens
 * ("/SimbaEmbeded/service"): the password change (type=setNewPwd, subType=tokenWay, token,
 * oldPassWord and newPassWord as the client's EncodePwd gives them). The new password goes into the
 * stand-in IM server's account, so the next login takes it and refuses the old one.
 */
package cn.calnotra.host;

import java.util.Map;

import org.json.JSONObject;

import cn.calnotra.host.ImData.Account;

class HttpSettings {

	private static final int CODE_OK = 200;
	private static final int CODE_FAIL = 500;

	static JSONObject setNewPwd(Map<String, String> p) {
		ImServer im = ImServer.get();
		synchronized (im) {
			Account a = im.accountByToken(p.get("token"));
			if (a == null || !"tokenWay".equals(p.get("subType"))) {
				return HttpStandIn.reply(301, "令牌无效");
			}
			if (!a.pwdHash.equals(p.getOrDefault("oldPassWord", ""))) {
				return HttpStandIn.reply(CODE_FAIL, "旧密码不正确");
			}
			String newHash = p.getOrDefault("newPassWord", "");
			if (newHash.isEmpty()) {
				return HttpStandIn.reply(CODE_FAIL, "新密码不能为空");
			}
			a.pwdHash = newHash;
			return HttpStandIn.reply(CODE_OK, "密码修改成功");
		}
	}
}
