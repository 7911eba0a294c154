package com.soldenor.mlplayer.business;

/**
 * Java handle for an exercise. Its fields are stored in native code.
 */
public class TExerciseListItem extends CMItem {
	public TExerciseListItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TExerciseListItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();
}
