/*
 * Describes one of the account's logged-in devices and maps its numeric login type to display
 * labels: 1 is PC, 2 iOS and 4 Android, with every other value treated as PC.
 */
package cn.calnotra.bean;

/**
 * 我的设备
 * 
 */
public class MyDeviceBean {

	public static final String PC_DEVICE_NAME = "我的PC";
	public static final String PC_DEVICE_LOGIN = "我的PC";
	public static final String PC_DEVICE_LOGIN2 = "PC";
	public static final String IOS_DEVICE_NAME = "我的IOS";
	public static final String IOS_DEVICE_LOGIN = "我的IOS设备";
	public static final String IOS_DEVICE_LOGIN2 = "IOS设备";
	public static final String ANDROID_DEVICE_NAME = "我的Android";
	public static final String ANDROID_DEVICE_LOGIN = "我的Android设备";
	public static final String ANDROID_DEVICE_LOGIN2 = "Android设备";
	public static final String UNKNOWN_DEVICE_NAME = "其他设备";
	public static final String MYDEVICE_NAME = "我的设备";
    
	public String mDeviceType;
	public String mGuid; // 登录的guid
	public int mDeviceLoginType; // 登录的类型
	public int mStatus; // 在线状态

	public MyDeviceBean() {

	}

	public MyDeviceBean(String guid, int deviceLoginType, int status,
			String deviceTpye) {
		this.mGuid = guid;
		this.mDeviceLoginType = deviceLoginType;
		this.mStatus = status;
		this.mDeviceType = deviceTpye;
	}

	/**
	 * Delegates to the static mapping so instance callers and callers holding only a type get the
	 * same label.
	 */
	public String getDeviceName() {
		return getDeviceName(this.mDeviceLoginType);
	}

	/**
	 * Long login label; types other than 1, 2 and 4, such as 3, fall back to the PC text.
	 */
	public String getDeviceLogin() {
		String deviceLogin = "";
		switch (this.mDeviceLoginType) {
		case 1:
			deviceLogin = MyDeviceBean.PC_DEVICE_LOGIN;
			break;
		case 2:
			deviceLogin = MyDeviceBean.IOS_DEVICE_LOGIN;
			break;
		case 4:
			deviceLogin = MyDeviceBean.ANDROID_DEVICE_LOGIN;
			break;
		default:
			deviceLogin = MyDeviceBean.PC_DEVICE_LOGIN;
			break;
		}
		return deviceLogin;
	}
	
	/**
	 * Short form of the same mapping with the same PC fallback, e.g. type 4 gives Android设备.
	 */
	public String getDeviceLogin2() {
		String deviceLogin = "";
		switch (this.mDeviceLoginType) {
		case 1:
			deviceLogin = MyDeviceBean.PC_DEVICE_LOGIN2;
			break;
		case 2:
			deviceLogin = MyDeviceBean.IOS_DEVICE_LOGIN2;
			break;
		case 4:
			deviceLogin = MyDeviceBean.ANDROID_DEVICE_LOGIN2;
			break;
		default:
			deviceLogin = MyDeviceBean.PC_DEVICE_LOGIN2;
			break;
		}
		return deviceLogin;
	}

	/**
	 * Every path assigns a name, so an unmatched type such as 0 returns the PC name rather than
	 * the starting value.
	 */
	public static String getDeviceName(int deviceLoginType) {
		String deviceName = MyDeviceBean.UNKNOWN_DEVICE_NAME;
		switch (deviceLoginType) {
		case 1:
			deviceName = MyDeviceBean.PC_DEVICE_NAME;
			break;
		case 2:
			deviceName = MyDeviceBean.IOS_DEVICE_NAME;
			break;
		case 4:
			deviceName = MyDeviceBean.ANDROID_DEVICE_NAME;
			break;
		default:
			deviceName = MyDeviceBean.PC_DEVICE_NAME;
			break;
		}
		return deviceName;
	}
}
