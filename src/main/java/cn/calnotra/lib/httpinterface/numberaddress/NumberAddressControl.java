package cn.calnotra.lib.httpinterface.numberaddress;

import android.content.Context;

import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.TextUtil;

/**
 * 号码归属地查询（通话接通后 VoipService 调用）。
 * 不依赖页面：请求地址为业务中间件 Config.getOtherDomain，GET 参数 type=getNumberAddress、token，
 * 以及 ip（按对方 IP 查，壹信号码）或 phoneNumber（按号码查），只带非空的一项。
 */
public class NumberAddressControl extends BaseControl {

	public static final String TYPE_getNumberAddress = "getNumberAddress";

	private Context mContext;

	public NumberAddressControl(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 发出查询，立即返回这次请求（可再次 send 重试、abort 中止）
	 * 
	 * @param ajaxId 请求 id
	 * @param parser 解析器
	 * @param success 成功回调
	 * @param error 失败回调
	 * @param ip 对方 IP，为空时不带
	 * @param phoneNumber 号码，为空时不带
	 * @param token 登录 token
	 */
	public Ajax getNumberAddressWithContextByToken(int ajaxId, NumberAddressParser parser,
			OnSuccessListener<NumberAddressResponseModel> success, OnErrorListener error,
			String ip, String phoneNumber, String token) {
		Ajax ajax = AjaxUtil.get(mContext, Config.getOtherDomain(mContext));
		ajax.setId(ajaxId);
		ajax.setData("type", TYPE_getNumberAddress);
		if (!TextUtil.isEmpty(ip)) {
			ajax.setData("ip", ip);
		}
		if (!TextUtil.isEmpty(phoneNumber)) {
			ajax.setData("phoneNumber", phoneNumber);
		}
		ajax.setData("token", token == null ? "" : token);
		ajax.setParser(parser);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		addAjax(ajax);
		ajax.send();
		return ajax;
	}
}
