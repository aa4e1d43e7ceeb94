/*
 * Keeps the IM login address in shared preferences under key lgs_addr; the build default from
 * CustomVersionUtil is used when nothing is stored and on reset.
 */
package cn.calnotra.application;

import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.SharePrefs;

/**
 * 登录地址  和端口 静态变量
 */
public class LoginAdressConstant {

	public static final String IMLOGINADDR = "lgs_addr";
	
	public final static String LOGINPORT = "";
	
	/**获取im地址，优先从preferences读取*/
	public static String getImLoginAddr(){
		// Needs SimbaApplication.mContext to be set, and the value is trimmed on every read.
		return SharePrefs.get(SimbaApplication.mContext, IMLOGINADDR, CustomVersionUtil.str_imserverUrl()).trim();
	}
	
	/**
	 * 重设为默认地址
	 */
	public static void reSetImLoginAddr(){
		setImLoginAddr(CustomVersionUtil.str_imserverUrl());
	}
	
	/**设置im服务器地址*/
	public  static void setImLoginAddr(String addr) {
		SharePrefs.set(SimbaApplication.mContext, IMLOGINADDR, addr);
	}
	
}
