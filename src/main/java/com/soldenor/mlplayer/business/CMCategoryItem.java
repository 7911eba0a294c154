package com.soldenor.mlplayer.business;

/**
 * Java handle for a category of the bottom tabs, the drawer or a browser. Its fields are stored in native code.
 */
public class CMCategoryItem extends CMItem {
	public CMCategoryItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected CMCategoryItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetGroupID();

	public native int GetItemCount();

	public native CMItem GetItem(int nIndex);
}
