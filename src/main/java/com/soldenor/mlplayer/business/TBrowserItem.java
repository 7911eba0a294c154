package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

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

	/** Native results arrive on the main thread: message 6 (rating) goes to the rating listener. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6 && m_pListener2 != null) {
				m_pListener2.OnRating(msg.arg1, msg.arg2);
			}
		}
	};

	protected IMCommon.IMRatingListener m_pListener2 = null;

	public void SetListener(IMCommon.IMRatingListener pListener2) {
		m_pListener2 = pListener2;
		nativeSetListener(new WeakReference<TBrowserItem>(this));
	}

	private native void nativeSetListener(Object Ref);

	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		TBrowserItem pObj = (TBrowserItem) (((WeakReference<?>) thisReference).get());
		if (pObj != null) {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
}
