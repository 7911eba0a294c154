package com.soldenor.mlplayer.business;

/**
 * Settings kept by the native core in a key=value file of the app's data folder.
 */
public class CMSettings {

	private static CMSettings gCMSettings = null;

	public static CMSettings GetInstance() {
		if (gCMSettings == null) {
			gCMSettings = new CMSettings();
		}
		return gCMSettings;
	}

	//告诉C++数据目录与服务器地址
	public native void Init(String dataDir, String serverUrl);

	public native String GetCustomer();

	public native String GetUserName();

	public native String GetUserPass();

	public native void SetSID(String sid);

	public native void setCer(String cer);
}
