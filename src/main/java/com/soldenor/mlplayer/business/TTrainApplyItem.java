package com.soldenor.mlplayer.business;

/**
 * Java handle for a training open for sign-up. Its fields are stored in native code.
 */
public class TTrainApplyItem extends CMItem {
	public TTrainApplyItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TTrainApplyItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetAddress();

	public native String GetAppliedTime();

	public native int GetIsPass();

	public native String GetTrainTime();
}
