package com.soldenor.mlplayer.business;

/**
 * Flags of the native core: the stored session and the enterprise's configured functions.
 */
public class CMGeneral {

	//短信找回密码是否开启
	public native boolean SmsFindPasswordEnabled();

	//是否存在已登录的SID
	public native boolean IsSidExist();
}
