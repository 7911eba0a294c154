package com.soldenor.mlplayer.business;

/**
 * Java handle for a question category. Its fields are stored in native code.
 */
public class CMQACategoryItem extends CMItem {
	public CMQACategoryItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected CMQACategoryItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();
}
