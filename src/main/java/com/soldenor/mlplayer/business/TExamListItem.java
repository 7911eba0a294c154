package com.soldenor.mlplayer.business;

/**
 * Java handle for an exam. Its fields are stored in native code.
 */
public class TExamListItem extends CMItem {
	public TExamListItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TExamListItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetCurrNumber();

	public native int GetTotalNumber();
}
