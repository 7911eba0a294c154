/*
 * Holds a course whose fields live in a native object and carries the course's asynchronous
 * results back to Java. The public constructor creates the native object and gives it a weak
 * reference to this item, which native code passes to the static callback. The callback posts to a
 * main-looper Handler that sends message 3 to the simple-result listener and message 6 to the
 * rating listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Java handle for a course with its coursewares. Its fields are stored in native code.
 */
public class TClassItem extends CMItem {
	public TClassItem() {
		super(0);
		nativeConstructor(new WeakReference<TClassItem>(TClassItem.this));
	}

	/**
	 * Wraps an existing native object without creating one.
	 */
	protected TClassItem(int id) {
		// Only records the given native object id; unlike the public constructor, this one passes
		// no weak reference to native code.
		super(0);
		mNativeObj = id;
	}

	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor(Object Ref);

	private native void nativeDestructor();

	public native boolean SetCommentcount(int value);

	public native int GetCommentcount();

	public native String GetCredit();

	public native String GetDesc();

	public native boolean GetEnablecomment();

	public native boolean GetEnabledownload();

	public native boolean GetEnablerating();

	public native boolean GetIsFav();

	public native boolean GetIsRated();

	public native int GetModel();

	public native int GetPV();

	public native String GetThumbs();

	public native int GetVC();

	//从C++中的共享数据刷新本项
	public native boolean Refresh();

	//把本项写回C++中的共享数据
	public native boolean Update();

	//复制内容项的全部数据
	public native void CopyFromTBrowserItem(TBrowserItem pItem);

	//点赞课程，结果为消息6
	public native boolean Rating();

	/**
	 * Native results arrive on the main thread: message 3 goes to the first listener, 6 (rating)
	 * to the second.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// For message 3, arg1 is the result; for message 6, arg1 is the new rating and arg2
			// the result, in the order IMRatingListener takes them. Other message types, and
			// messages with no listener, are ignored without logging.
			if (msg.what == 3 && m_pListener1 != null) {
				m_pListener1.OnRequestFinish(msg.arg1);
			} else if (msg.what == 6 && m_pListener2 != null) {
				m_pListener2.OnRating(msg.arg1, msg.arg2);
			}
		}
	};

	protected IMCommon.IMSimpleResultListener m_pListener1 = null;
	protected IMCommon.IMRatingListener m_pListener2 = null;

	/**
	 * Both listeners are replaced together, so passing null for one of them stops its messages.
	 */
	public void SetListener(IMCommon.IMSimpleResultListener pListener1, IMCommon.IMRatingListener pListener2) {
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
	}

	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		TClassItem pObj = (TClassItem) (((WeakReference<?>) thisReference).get());
		if (pObj != null) {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
}
