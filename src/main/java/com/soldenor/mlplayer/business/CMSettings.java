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

	//告诉C++数据目录、服务器地址与应用版本
	public native void Init(String dataDir, String serverUrl, String downloadDir, int versionCode);

	public native String GetCustomer();

	public native String GetUserName();

	public native String GetUserPass();

	public native void SetSID(String sid);

	public native void SetUserPass(String pass);

	public native void setCer(String cer);

	//登录用户在服务器上的用户名
	public native String GetRealUsername();

	//服务器下发的配置项
	public native String GetConfig(String sKey);

	//缓冲时间（秒）
	public native int GetBufTime();

	public native void SetBufTime(int nSeconds);

	//播放模式：1 全屏，2 普通
	public native int GetPlayMode();

	public native void SetPlayMode(int nMode);

	//全屏模式：1 保持比例，2 填充
	public native int GetFullScreenMode();

	public native void SetFullScreenMode(int nMode);

	//新消息提醒
	public native boolean GetNewContent();

	public native void SetNewContent(boolean bOn);

	//摇一摇
	public native boolean GetShake();

	public native void SetShake(boolean bOn);

	//列表滚到底部时自动加载更多
	public native boolean GetAutoLoadMore();

	//保存设置
	public native void Save();
}
