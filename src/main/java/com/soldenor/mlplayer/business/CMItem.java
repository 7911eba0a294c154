package com.soldenor.mlplayer.business;

/**
 * Base of the Java handles for native items. The fields live in native code; mNativeObj is the
 * handle of the native item.
 */
public class CMItem {
	protected int mNativeObj = 0;

	protected CMItem(int na) {
		super();
	}

	public native String GetID();

	public native boolean SetID(String strID);

	public native String GetTitle();

	public native String GetImage();

	public native String GetFlag();

	public native String GetUrl();

	public native String GetType();
}
