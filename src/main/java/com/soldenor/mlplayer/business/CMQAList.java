package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Questions, all or the user's own, and asking a new one.
 */
public class CMQAList {

	private static final String TAG = "CMQAList-Java";

	/**
	 * Native results are handled on the main looper, so listener calls and the cache always
	 * change on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //进度
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2: //完成
				// A refresh replaces the cache; more items are appended after the cached ones.
				int ifrom = mItems.size();
				int ito = GetItemCount();
				if (IsRefresh() || ito < ifrom) {
					mItems.clear();
					ifrom = 0;
				}
				for (int i = ifrom; i < ito; i++) {
					mItems.add(GetItem(i));
				}
				// With arg1 100 the cache is synced without telling the listener.
				if (msg.arg1 != 100 && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 3: //请求结果
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMQAList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;

	public CMQAList() {
		super();
		nativeConstructor(new WeakReference<CMQAList>(CMQAList.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	//C++判断是否为刷新
	public native boolean IsRefresh();

	//C++获取项数目
	private native int GetItemCount();

	//C++获取项数据
	private native TQAItem GetItem(int nIndex);

	public native boolean GetQuestionList(int nMode, String sCategoryID);

	public native boolean AskQuestion(String sCategoryID, int nAnonymity, int nValue, String sQuestion, String sImage, String sExpertID);

	public native boolean IsRunning();

	public native boolean IsEnd();

	public native boolean RequestMore();

	public native void Cancel();

	//大小
	public int size() {
		return mItems.size();
	}

	/**
	 * Returns null when nIndex is outside the cache.
	 */
	public TQAItem get(int nIndex) {
		return nIndex >= 0 && nIndex < mItems.size() ? mItems.get(nIndex) : null;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListenerU, IMCommon.IMSimpleResultListener pListenerS) {
		m_pListener1 = pListenerU;
		m_pListener2 = pListenerS;
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMQAList pObj = (CMQAList) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			Log.e(TAG, "CMQAList obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	private ArrayList<TQAItem> mItems = new ArrayList<TQAItem>();
}
