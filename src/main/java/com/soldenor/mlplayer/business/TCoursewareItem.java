package com.soldenor.mlplayer.business;

/**
 * Java handle for a courseware of a course. Its fields are stored in native code.
 */
public class TCoursewareItem extends TBrowserItem {
	public TCoursewareItem() {
		super(false);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TCoursewareItem(int id) {
		super(false);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean GetIsLearned();

	public native String GetSetID();

}
