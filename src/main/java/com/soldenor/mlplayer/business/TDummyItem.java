package com.soldenor.mlplayer.business;

/**
 * The item type that CMMyInfo's generic item natives (GetItem, Refresh, Update) take; the profile
 * is read through CMMyInfo's own getters, so no screen fills one.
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
