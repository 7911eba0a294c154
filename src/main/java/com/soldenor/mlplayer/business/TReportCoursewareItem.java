package com.soldenor.mlplayer.business;

/**
 * Java handle for a courseware study report. Its fields are stored in native code.
 */
public class TReportCoursewareItem extends CMItem {
	public TReportCoursewareItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TReportCoursewareItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean SetCourseID(String value);

	public native boolean SetProgress(int value);

	public native boolean SetTime(int value);

	public native boolean SetType(String value);
}
