package com.soldenor.mlplayer.business;

/**
 * Java handle for a native enterprise record.
 */
public class TDummyItem extends CMItem {
	public TDummyItem() {
		super(0);
		nativeConstructor();
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();
}
