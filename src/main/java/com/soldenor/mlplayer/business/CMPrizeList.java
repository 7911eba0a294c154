/*
 * Wraps a native prize list and its draw state. Prize items are copied into mItems. The draw
 * settings (points, prize id, titles, count, enable flag, version, description) and DrawPrize
 * itself are native calls. Both listeners are passed to the constructor before the native peer is
 * created with a weak reference to this object. Native reports arrive through the static callback
 * and are posted to a Handler on the main looper. Code 1 is progress, code 2 refills the cache and
 * then notifies the update listener, and code 3 goes to the simple-result listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 页数据，Java版本
 *
 */
public class CMPrizeList {
	
	private static final String TAG = "CMPrizeList-Java";
	
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 1: //进度
        		if(m_pListener1 != null){
        			m_pListener1.OnUpdateDataProgress(msg.arg1);
        		}
        		break;
        	case 2: //完成
        		// Copying starts at the old cache size; a refresh clears the cache and resets the
        		// start to 0. Example: with 8 cached, 8 available and no refresh, the loop runs
        		// zero times and the cache is unchanged.
        		int ifrom = mItems.size();
        		int ito = GetItemCount();
        		if(IsRefresh()){
        			mItems.clear();
        			ifrom = 0;
        		}
        		for(int i=ifrom;i<ito;i++){
        			mItems.add(GetItem(i));
        		}
        		// Finish code 100 stops here after the cache update, with no listener call.
        		if(msg.arg1!=100){
	        		if(m_pListener1 != null){
	        			m_pListener1.OnUpdateDataFinish(msg.arg1);
	        		}
        		}
        		break;
        	// The result of a single request is passed on with arg1 only, and the cache is not
        	// touched.
        	case 3: //请求结果
        		if(m_pListener2 != null){
        			m_pListener2.OnRequestFinish(msg.arg1);
        		}
        		break;
        	default:
        		Log.e(TAG, "[ CMPrizeList handleMessage ] Unknown type: " + msg.what);
        		break;
        	}
        }
    };
    
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	public CMPrizeList(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pSimpleResultListener){
		super();
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
		nativeConstructor(new WeakReference<CMPrizeList>(CMPrizeList.this));
	}
	
	/**
	 * Builds the object without a native peer.
	 */
	protected CMPrizeList(int na){
		super();
	}
	
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
	
	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	//C++取消Page
	public native void Cancel();

	//C++设置请求类型
	public native void SetRequestType(int nType);
	
	//C++判断是否为刷新
	public native boolean IsRefresh();
	
	//C++判断是否正在刷新
	public native boolean IsRunning();
	
	//C++判断是否请求到最后一页
	public native boolean IsEnd();
	
	//C++获取总记录数
	public native int TotalCount();

	//C++获取项目总数
	private native int GetItemCount();
	
	//C++获取项目数据
	private native TPrizeItem GetItem(int nIndex);
	
	//C++获取项目数据
	private native boolean GetItem(int nIndex, TPrizeItem pItem);
	
	//C++删除项目数据
	public native void Remove(int nIndex);
	
	//请求项目列表
	public native boolean RequestList();
	
	//刷新基本信息
	public native boolean Refresh(TPrizeItem pItem);
	
	//更新基本信息
	public native boolean Update(TPrizeItem pItem);
	
	//请求更多数据
	public native boolean RequestMore();
	
	//设置DrawIntegral
	public native boolean SetDrawIntegral(int value);
	
	//获取DrawIntegral的值
	public native int GetDrawIntegral();
	
	//设置DrawPrizeID
	public native boolean SetDrawPrizeID(String value);
	
	//获取DrawPrizeID的值
	public native String GetDrawPrizeID();
	
	//设置DrawTitle
	public native boolean SetDrawTitle(String value);
	
	//获取DrawTitle的值
	public native String GetDrawTitle();
	
	//设置DrawCount
	public native boolean SetDrawCount(int value);
	
	//获取DrawCount的值
	public native int GetDrawCount();
	
	//设置DrawPrizeTitle
	public native boolean SetDrawPrizeTitle(String value);
	
	//获取DrawPrizeTitle的值
	public native String GetDrawPrizeTitle();
	
	//设置EnableDraw
	public native boolean SetEnableDraw(boolean value);
	
	//获取EnableDraw的值
	public native boolean GetEnableDraw();
	
	//设置Version
	public native boolean SetVersion(String value);
	
	//获取Version的值
	public native String GetVersion();
	
	//设置Desc
	public native boolean SetDesc(String value);
	
	//获取Desc的值
	public native String GetDesc();
	
	//抽奖
	public native boolean DrawPrize();
	
	//大小
	public int size(){
		return mItems.size();
	}

	/**
	 * An out-of-range index logs a warning and gives null rather than an exception.
	 */
	public TPrizeItem get(int nIndex){
		TPrizeItem pRet = null;
		try{
			pRet = mItems.get(nIndex);
		}
		catch(IndexOutOfBoundsException e){
			Log.w(TAG, "TPrizeItem get error. " + nIndex+" of "+size());
		}
		return pRet;
	}
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	
	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {  
		CMPrizeList pObj = (CMPrizeList)(((WeakReference<?>)thisReference).get());
		if (pObj == null) {  
			Log.e(TAG, "CMPrizeList obj from callback is null");
			return;
		}
	
		final Handler handler = pObj.mHandler;
		final Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
	
	private ArrayList<TPrizeItem> mItems = new ArrayList<TPrizeItem>();
}
