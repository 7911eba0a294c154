package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The trainings open for sign-up, applied or over.
 */
public class CMTrainApplyList {

	private static final String TAG = "CMTrainApplyList-Java";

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
			default:
				Log.e(TAG, "[ CMTrainApplyList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	public CMTrainApplyList() {
		super();
		nativeConstructor(new WeakReference<CMTrainApplyList>(CMTrainApplyList.this));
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
	private native TTrainApplyItem GetItem(int nIndex);

	public native boolean RequestTrainApplyList(String sFlag);

	//报名一个培训，结果为消息2
	public native boolean Apply(String sID);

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
	public TTrainApplyItem get(int nIndex) {
		return nIndex >= 0 && nIndex < mItems.size() ? mItems.get(nIndex) : null;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListenerU) {
		m_pListener1 = pListenerU;
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMTrainApplyList pObj = (CMTrainApplyList) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			Log.e(TAG, "CMTrainApplyList obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	private ArrayList<TTrainApplyItem> mItems = new ArrayList<TTrainApplyItem>();

	/**
	 * Drops an item that the user applied for from this list.
	 */
	public void RemoveSuccessItem(int nIndex) {
		if (nIndex >= 0 && nIndex < mItems.size()) {
			Remove(nIndex);
			mItems.remove(nIndex);
		}
	}

	//C++删除项数据
	private native void Remove(int nIndex);
}
