/*
 * Drives the password-recovery screen, which has fields for user name, phone number and SMS code.
 * The code button asks CMLogin to send an SMS code, and the next button hands all three values to
 * CMRetrievePass.FindPWD. Both objects are built with this fragment as listener, so their answers
 * come back through OnSMSCode and OnRequestFinish. A successful SMS request starts a countdown on
 * the shared Timer that blocks the code button. A successful check opens the modify-password
 * dialog with request code 1, and this screen closes when that dialog returns result 2.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;

import java.util.Timer;
import java.util.TimerTask;

public class CMSMSRetrievePasswordFragment extends BaseFragment implements IMCommon.IMLoginListener, IMCommon.IMSimpleResultListener, 
		BaseActivity.OnFragmentResultListener {
	private EditText mEditUsername = null;
	private EditText mEditPhoneId = null;
	private EditText mEditAuthcode = null;
	private Button mBtnAuthcode = null;
	private Button mBtnNext = null;
	private CMRetrievePass mRetrievePwd;
	private CMLogin mLogin = null;
	/**
	 * Sent as the last argument of every RequestSMSCode call from this screen.
	 */
	private String mType = "findpwd";
	
	/**
	 * Checks the fields in screen order and shows a toast only for the first empty one, so FindPWD
	 * runs only when all three fields have text.
	 */
	private View.OnClickListener mNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEditUsername.getText().toString().length() <= 0) {
				toastShow(R.string.userempty);
			} else if (mEditPhoneId.getText().toString().length() <= 0) {
				toastShow(R.string.phoneempty);
			} else if (mEditAuthcode.getText().toString().length() <= 0) {
				toastShow(R.string.checkcodeempty);
			} else {
				retrievePwd();
			}
		}
	};
	
	public static CMSMSRetrievePasswordFragment newInstance() {
		CMSMSRetrievePasswordFragment fg = new CMSMSRetrievePasswordFragment();
		return fg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.retrieve_password, container, false);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (mLogin == null) {
			mLogin = new CMLogin(this);
		}
		
		setTitle(R.string.findbackpassword);
		setLeftBack();
		
		mEditUsername = (EditText)getView().findViewById(R.id.EditUsername);
		mEditPhoneId = (EditText)getView().findViewById(R.id.EditPhoneId);
		mEditAuthcode = (EditText)getView().findViewById(R.id.EditAuthcode);
		mBtnAuthcode = (Button)getView().findViewById(R.id.getauthcode);
		mBtnNext = (Button)getView().findViewById(R.id.BtnNext);
		
		mBtnNext.setOnClickListener(mNextListener);
		
		mBtnAuthcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sName = mEditUsername.getText().toString();
				String sPhoneId = mEditPhoneId.getText().toString();
				
				if (mEditUsername.getText().toString().length() <= 0) {
					toastShow(R.string.userempty);
				} else if (mEditPhoneId.getText().toString().length() <= 0) {
					toastShow(R.string.phoneempty);
				} else if (mLogin.RequestSMSCode(sName, getResources().getString(R.string.eidname), "", sPhoneId, mType)) {
					EnableSMSCode(false);
					mBtnAuthcode.setText(R.string.getingauth);
					mEditAuthcode.setText("");
					mEditPhoneId.setFocusable(true);
				}
			}
		});
	}
	
	private void retrievePwd() {
		if (mRetrievePwd == null) {
			mRetrievePwd = new CMRetrievePass(this);
		}
		
		mRetrievePwd.FindPWD(mEditUsername.getText().toString(), mEditPhoneId.getText().toString(), mEditAuthcode.getText().toString());
	}

	// 对话框返回时
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one passed in OnRequestFinish, and result 2 from the modify dialog
		// ends this screen too.
		if (requestCode == 1 && resultCode == 2)
			finish();
	}
	
	// 获取短信验证码
	final static int mTimeout = 60;
	/**
	 * Seconds left in the current countdown. It is changed only inside the posted Runnable.
	 */
	private int mCurrent = 0;
	/**
	 * All countdowns run on this one Timer, and onDestroy cancels it.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTaskCount = null;
	private Handler mHandler = new Handler();

	@Override
	public void onDestroy() {
		// The countdown ends with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	public void OnLogin(int Result, int HasNewVersion) {

	}
	
	@Override
	public void OnSMSCode(int Result) {
		if (Result == 0) {
			toastShow(R.string.checkcodesendsuccess);
			// Trace: mCurrent starts at 60, so the first tick shows "(60)" at once and later ticks
			// show 59 down to 1, one second apart. On the 61st tick the count is 0, so the task
			// stops and the button is enabled again.
			mCurrent = mTimeout;
			final String getcheckcode = getActivity().getResources().getString(R.string.getcheckcode);
			
			mTaskCount = new TimerTask() {
		        @Override
		        public void run() {
		        	// TimerTask.run executes on the Timer's thread, so the button update is posted
		        	// through mHandler instead of touching the view directly.
		        	mHandler.post(new Runnable() {
						
						public void run() {
							if (mCurrent > 0)
							{
								mBtnAuthcode.setText(String.format("%s(%d)", getcheckcode, mCurrent));
							} else {
								// Resolves to the enclosing TimerTask's cancel, which stops only
								// this countdown task and leaves the Timer usable.
								cancel();
								EnableSMSCode(true);
							}
							mCurrent--;
							
						}
					});
		        }
		    };
		    mTimer.scheduleAtFixedRate(mTaskCount, 0, 1000);
		} else {
			// On failure the button is enabled at once, and codes -35 and -28 get their own
			// messages.
			EnableSMSCode(true);
			if (Result == -35) {
				toastShow(R.string.userorphonewrong);
			} else if (Result == -28) {
				toastShow(R.string.nobingingphone);
			} else {
				toastShow(R.string.getcheckcodewrong);
			}
		}
	}

	public void EnableSMSCode(boolean b) {
		mBtnAuthcode.setEnabled(b);
		if (b) {
			mBtnAuthcode.setText(R.string.getcheckcode);
		}
	}
	
	// 验证结果
	public void OnRequestFinish(int Result) {
		cancelWait();
		
		// The name and code are passed to the modify dialog as arguments under "name" and
		// "checkcode".
		if (Result == 0) {
			CMModifyPasswordFragment fg = CMModifyPasswordFragment.newInstance();
			Bundle bd = new Bundle();
			bd.putString("name", mEditUsername.getText().toString());
			bd.putString("checkcode", mEditAuthcode.getText().toString());
			fg.setArguments(bd);
			((BaseActivity)getActivity()).startDialogFragmentForResult(fg, 1, this);
		} else if (Result == 8) {
			toastShow(String.format(getString(R.string.notsupportoffline), getString(R.string.menupwdchange)));
		} else if (Result == -28) {
			toastShow(R.string.nobingingphone);
		} else if (Result == -35) {
			toastShow(R.string.userorphonewrong);
		} else {
			toastShow(R.string.checkcodewrong);
		}
	}
	
}
