package com.soldenor.mlplayer.business;

/**
 * Java handle for an answer to a question. Its fields are stored in native code.
 */
public class TAnswerItem extends CMItem {
	public TAnswerItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TAnswerItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetAnswer();

	public native String GetAnswerer_fullname();

	public native String GetAnswerer_icon();

	public native String GetAnswerer_username();

	public native int GetIsliked();

	public native int GetPV();

	public native String GetPic_url();

	public native String GetPubdate();

	public native String GetThumburl();
}
