package com.soldenor.mlplayer.business;

/**
 * Java handle for a section of the home page and its items. Its fields are stored in native code.
 */
public class CMCatItem extends CMItem {
	public CMCatItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected CMCatItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetCount();

	public native int GetItemCount();

	public native CMItem GetItem(int nIndex);
}
