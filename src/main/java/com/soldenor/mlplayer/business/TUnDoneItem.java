package com.soldenor.mlplayer.business;

/**
 * Java handle for a count of undone tasks of one type. Its fields are stored in native code.
 */
public class TUnDoneItem extends CMItem {
	public TUnDoneItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TUnDoneItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetItemCount();
}
