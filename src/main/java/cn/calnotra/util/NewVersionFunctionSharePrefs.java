/*
 * Tracks whether the user has yet tapped the new features of a given app version, keeping one
 * boolean flag per version, block and function under a "version|block|function" key in SharePrefs.
 * A flag that was never written reads as true, which means the feature is still unclicked, and
 * setNewFunctionClick writes false to clear it. The installed version code is read once into a
 * static cache. The query methods report new features only while that code equals VERSION_COED_62.
 */
package cn.calnotra.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.calnotra.application.SimbaApplication;

/**
 * 每次升级新功能
 * 将是否有新功能点击打包，类似于文件
 * 要更新的功能，请更第一步更改上边两个参数即可
 */
public class NewVersionFunctionSharePrefs {
	
	//代表block对象
	public static final int FUNCTION_BLOCK_discover=1;
	
	//代表功能点
	public static final int FUNCTION_telemeeting=1;
	
	
	/**
	 * Version code whose discover block has highlighted features; any other installed version
	 * reports nothing new.
	 */
	public static final int VERSION_COED_62=68;
	
	public static final int[] functions_COED_62_blockDiscover={
		FUNCTION_telemeeting,
	};
	/**
	 * Cached installed version code, where 0 means not loaded yet; getCurrentVersionCode returns 0
	 * when there is no context, so the next call tries again.
	 */
	private static int version=0;
	
	private static boolean isHaveNewFunctionNoClick_one(int version,int block,int function){
		// The default of true makes a key that was never written, such as "68|1|1", count as a
		// new, unclicked feature.
		boolean isClick=SharePrefs.get(SimbaApplication.mContext, 
				version+"|"+block+"|"+function,true);
		return isClick;
	}
	
	/**
	 * Returns true at the first unclicked function; an empty array gives false.
	 */
	private static boolean isHaveNewFunctionNoClick_mult(int version,int block,int[] functions){
		boolean isClick=false;
		for(int i=0;i<functions.length;i++){
			isClick=isHaveNewFunctionNoClick_one(version,block,functions[i]);
			if(isClick==true){
				return isClick;
			}
		}
		return isClick;
	}
	
	/**
	 * 判断相应的block是否有新功能，请写在此
	 * 由于发现目前在这里需要哪一版本的功能，直接判断即可，不用相同的来做判断
	 * 以后类似的根据版本判断，
	 * 请在常量里边放一个int型常量，将自己要做的block,写成一个数组，
	 * 放里边即可，方法体貌似不需要改动
	 * 
	 * @param block
	 * @return
	 */
	public static boolean isHaveNewFunctionNoClick_block(int block){
		if(version==0){
			version=NewVersionFunctionSharePrefs.getCurrentVersionCode();
		}
		if(version==VERSION_COED_62&&block==FUNCTION_BLOCK_discover){
			return isHaveNewFunctionNoClick_mult(VERSION_COED_62,block,functions_COED_62_blockDiscover);
		}
		return false;
	}
	
	
	

	/**
	 * 获取当前版本 CODE
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getCurrentVersionCode() {
		int version = 0;
		if (SimbaApplication.mContext != null) {
			// 获取packagemanager的实例
			PackageManager packageManager = SimbaApplication.mContext.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(SimbaApplication.mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			version = packInfo.versionCode;
		}
		return version;
	}
	
	
	public static void setNewFunctionClick(int block, int function) {
		if(version==0){
			version=NewVersionFunctionSharePrefs.getCurrentVersionCode();
		}
		// The key is built from the cached installed version code, so it matches the key that
		// isHaveNewFunctionNoClick_one(block, function) reads when that code is 68.
		SharePrefs.set(SimbaApplication.mContext,
				version + "|" + block + "|" + function, false);
	}
	
	
	/**判断某一版本具体功能是否有新功能
	 * @param block
	 * @param function
	 * @return
	 */
	public static boolean isHaveNewFunctionNoClick_one(int block,int function){
		if(version==0){
			version=NewVersionFunctionSharePrefs.getCurrentVersionCode();
		}
		if(version==VERSION_COED_62){
			return isHaveNewFunctionNoClick_one(version,block,function);
		}
		return false;
	}
}
