/*
 * Reads the business middleware address from shared preferences under the embedded service key,
 * falling back to SharePrefs' default when nothing is stored.
 */
package cn.calnotra.lib;

import android.content.Context;

import cn.calnotra.im.constant.AotImUrlConstant;
import cn.calnotra.util.SharePrefs;

/**
 * 业务接口地址
 */
public class Config {

	/**
	 * 业务中间件地址（判断管理员、注册、试用帐号、组织管理等接口，参数 type/subType）。
	 * 登录时服务器配置下发，保存在设置 embeded_service_url 中，与 EOSCom 使用的是同一个地址。
	 */
	public static String getOtherDomain(Context context) {
		return SharePrefs.get(context, AotImUrlConstant.EMBEDED_SERVICE_PATH, SharePrefs.DEFAULT_EMBEDED_SERVICE_PATH);
	}
}
