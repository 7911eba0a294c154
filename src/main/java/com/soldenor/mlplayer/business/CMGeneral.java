package com.soldenor.mlplayer.business;

/**
 * Flags of the native core: the stored session and the enterprise's configured functions.
 */
public class CMGeneral {

	//短信找回密码是否开启
	public native boolean SmsFindPasswordEnabled();

	//是否存在已登录的SID
	public native boolean IsSidExist();

	//是否离线
	public native boolean IsOffline();

	//修改密码是否开启
	public native boolean ResetPasswordEnabled();

	//给地址加上服务器与SID
	public native String FormatUrlBySID(String sUrl);
}
