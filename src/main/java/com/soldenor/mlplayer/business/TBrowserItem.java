package com.soldenor.mlplayer.business;

/**
 * Java handle for a content item (course, news, courseware) of a browser list. Its fields are stored in native code.
 */
public class TBrowserItem extends CMItem {
	public TBrowserItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * For subclasses that make their own native object.
	 */
	protected TBrowserItem(boolean na) {
		super(0);
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TBrowserItem(int id) {
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean SetFlag(String value);

	public native boolean SetType(String value);

	public native boolean SetUrl(String value);

	public native int GetCommentcount();

	public native String GetDesc();

	public native boolean GetEnablecomment();

	public native boolean GetEnablerating();

	public native boolean GetIsRated();

	public native String GetLargeimage();

	public native String GetMarkTitle();

	public native int GetModel();

	public native String GetPubdate();

	public native String GetThumbs();

	public native int GetVC();

	public native boolean SetIsRated(boolean value);

	public native boolean SetTitle(String value);

	//复制另一项的全部数据
	public native void CopyFromCMItem(CMItem pItem);

	//从C++中的共享数据刷新本项
	public native boolean Refresh();

	//把本项写回C++中的共享数据
	public native boolean Update();

	//点赞课程
	public native boolean RatingCourseinfo();
}
