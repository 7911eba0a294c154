package com.soldenor.mlplayer.business;

/**
 * Java handle for a courseware of a course. Its fields are stored in native code.
 */
public class TCoursewareItem extends CMItem {
	public TCoursewareItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TCoursewareItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean GetEnablecomment();

	public native boolean GetIsLearned();

	public native String GetSetID();

	//从C++中的共享数据刷新本项
	public native boolean Refresh();

	//把本项写回C++中的共享数据
	public native boolean Update();
}
