package com.soldenor.mlplayer.business;

/**
 * Java handle for a native enterprise record.
 */
public class TADImages extends CMItem {
	public TADImages() {
		super(0);
		nativeConstructor();
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();
}
