/*
 * Holds the current user's own info behind a native object: points, experience, level,
 * organisation, push tags and similar values. It is reached through one lazily created shared
 * instance. Almost every accessor is a native call; Java keeps only the two listeners and the
 * Handler. The static callback posts native reports to a Handler on the main looper. There, codes
 * 1 and 2 go to the update-data listener as progress and finish, and code 3 goes to the
 * simple-result listener. Both listeners start null, so SetListener must be called before either
 * receives anything.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 单页我的信息数据，Java版本
 *
 */
public class CMMyInfo {
	
	private static final String TAG = "CMMyInfo-Java";
	
	private static CMMyInfo gCMMyInfo = null;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards. The
	 * protected constructors keep callers outside the package, other than subclasses, from
	 * creating more.
	 */
	public static CMMyInfo GetInstance() {
		if(gCMMyInfo==null){
			gCMMyInfo = new CMMyInfo();
		}
		return gCMMyInfo;
	}
	
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 1: //进度
        		if(m_pListener1 != null){
        			m_pListener1.OnUpdateDataProgress(msg.arg1);
        		}
        		break;
        	// Every finish code, 100 included, is passed on, and no items are copied into Java.
        	case 2: //完成
        		if(m_pListener1 != null){
        			m_pListener1.OnUpdateDataFinish(msg.arg1);
        		}
        		break;
        	case 3: //请求结果
        		if(m_pListener2 != null){
        			m_pListener2.OnRequestFinish(msg.arg1);
        		}
        		break;
        	default:
        		Log.e(TAG, "[ CMMyInfo handleMessage ] Unknown type: " + msg.what);
        		break;
        	}
        }
    };
    
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	/**
	 * Creates the native peer and hands it a weak reference, so native callbacks do not keep this
	 * object alive.
	 */
	protected CMMyInfo(){
		super();
		nativeConstructor(new WeakReference<CMMyInfo>(CMMyInfo.this));
	}
	
	/**
	 * Leaves the object without a native peer.
	 */
	protected CMMyInfo(int na){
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

	//设置Native层的监听者
	public native void nativeSetListener(Object listener, Object listener2);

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

	//C++获取项数
	public native int GetItemCount();
	
	//C++获取项数据
	public native boolean GetItem(int nIndex, TDummyItem pInfo);
	
	//C++删除项数据
	public native void Remove(int nIndex);
	
	//C++刷新项数据
	public native boolean Refresh(TDummyItem pItem);
	
	//C++更新项数据
	public native boolean Update(TDummyItem pItem);
	
	//请求更多数据
	public native boolean RequestMore();
	
	//C++判断是否已经获取过数据
	public native boolean isFetched();
	
	//更新数据库数据
	public native boolean UpdateData();

	//C++获取积分
	public native int GetIntegral();
	
	//C++获取积分
	public native int GetValue();
	
	//C++设置积分
	public native void SetIntegral(int value);
	
	//C++清除Tags
	public native boolean ClearTagsAlias();
	
	//C++比较Alias
	public native boolean CompareAlias();
	
	//C++比较Tags
	public native boolean CompareTags();
	
	//C++获取学分
	public native String GetCredit();
	
	//C++获取经验值
	public native int GetExperience();
	
	//C++获取级别基本信息
	public native int GetLevel();
	
	//C++获取头衔
	public native String GetTitle();
	
	//C++获取头像路径
	public native String GetHeadimage();
	
	//C++获取性别
	public native String GetSex();

	//C++获取机构
	public native String GetOrg();

	//C++获取部门基本信息
	public native String GetDep();
	
	//C++获取岗位信息
	public native String GetPosition();
	
	//C++获取全名
	public native String GetFullName();
	
	//C++上传用户头像
	public native boolean UpheadPhoto(String path);
	
	//C++获取当前最小值
	public native int GetCurrentminvalue();
	
	//C++获取下一级数值
	public native int GetNextvalue();

	//C++获取人员ID
	public native String GetUid();

	//C++获取工号
	public native String GetJobnumber();
	
	//C++获取网络url
	public native String GetRankUrl();
	
	//C++获取网络url
	public native String GetDetailUrl();
	

	//C++获取岗位课程数
	public native int GetPositionCourseCount();
	
	//C++设置岗位课程数
	public native void SetPositionCourseCount(int nc);

	//C++获取培训记录
	public native int GetStudyrecord();
	
	//C++获取待考试数
	public native int GetUndoExam();
	
	//C++获取错题数
	public native int GetWrongQa();
	
	//C++设置错题数
	public native boolean SetWrongQa(int value);
	
	//C++设置培训记录
	public native void SetStudyrecord(int nc);
	
	//C++获取Tags
	public native String GetTags();
	
	//C++更新推送信息
	public native boolean UpdatePushInfo(String alias, String tag);
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;

	/**
	 * Stores both listeners for the Handler and registers the same objects with the native side. A
	 * null listener makes the Handler ignore its codes.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pListener2){
		m_pListener1 = pListener;
		m_pListener2 = pListener2;
		nativeSetListener(pListener, pListener2);
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {  
		CMMyInfo pObj = (CMMyInfo)(((WeakReference<?>)thisReference).get());
		if (pObj == null) {  
			Log.e(TAG, "CMMyInfo obj from callback is null");
			return;
		}
	
		final Handler handler = pObj.mHandler;
		final Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
}
