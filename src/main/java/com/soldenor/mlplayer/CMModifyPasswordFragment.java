/*
 * Screen for setting a new password for the account in its "name" and "checkcode" arguments; the
 * old password field is hidden. A text watcher keeps the commit button disabled, with a label
 * saying why, until the trimmed new password is 6 to 16 characters and matches the confirmation.
 * The click sends ChangePWD, locks the inputs and waits for OnRequestFinish.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMResetPassword;
import com.soldenor.mlplayer.business.IMCommon;

public class CMModifyPasswordFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener {
	public static final int PWD_LENGTH_MIN = 6;
	public static final int PWD_LENGTH_MAX = 16;
	private EditText mEditOld = null;
	private EditText mEditNew = null;
	private EditText mEditCfm = null;
	private Button mCommit = null;
	private CMResetPassword mResetPassword;
	String mName = "";
	String mCheckCode = "";

	public static CMModifyPasswordFragment newInstance() {
		CMModifyPasswordFragment f = new CMModifyPasswordFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_resetpassword, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bd = getArguments();
		// Without arguments both values stay "". A missing key yields null from getString.
		if (bd != null) {
			mName = bd.getString("name");
			mCheckCode = bd.getString("checkcode");
		}
		setTitle(R.string.menupwdchange);
		setLeftBack();

		mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
		mEditOld.setVisibility(View.GONE);

		mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
		mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);

		mCommit = (Button) getView().findViewById(R.id.BtnOk);
		mCommit.setOnClickListener(mPwdChgListener);

		mEditNew.addTextChangedListener(mTextWatcher);
		mEditCfm.addTextChangedListener(mTextWatcher);
		// Runs once before any typing, so the button starts disabled with the no-new-password
		// label.
		updateBtn();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateBtn();
		}
	};

	/**
	 * Checks run in order, and the first failing rule sets the label. For example, "abc" gives
	 * pwd_too_short, 17 characters give pwd_too_long, and "  abcdef " trims to 6 characters and
	 * then needs a confirmation that is equal after trimming.
	 */
	private void updateBtn() {
		String strNew = mEditNew.getText().toString().trim();
		String strCfm = mEditCfm.getText().toString().trim();
		if (strNew.length() == 0) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.nonewpassword);
		} else if (strNew.length() < PWD_LENGTH_MIN) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_short);
		} else if (strNew.length() > PWD_LENGTH_MAX) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.pwd_too_long);
		} else if (!strNew.equals(strCfm)) {
			mCommit.setEnabled(false);
			mCommit.setText(R.string.passworddiff);
		} else {
			mCommit.setEnabled(true);
			mCommit.setText(R.string.btnOK);
		}
	}

	/**
	 * Repeats the empty and match checks with toasts but not the length rules, and relies on
	 * updateBtn to keep the button disabled for bad lengths. Both inputs and the button stay
	 * disabled until OnRequestFinish.
	 */
	private View.OnClickListener mPwdChgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mEditNew.getText().toString().trim().length() == 0) {
				toastShow(R.string.nonewpassword);
				mEditNew.setFocusable(true);
			} else if (mEditCfm.getText().toString().trim().length() == 0) {
				toastShow(R.string.passworddiff);
				mEditNew.setFocusable(true);
			} else if (!mEditCfm.getText().toString().trim()
					.equals(mEditNew.getText().toString().trim())) {
				toastShow(R.string.passworddiff);
				mEditNew.setFocusable(true);
			} else {
				// The CMResetPassword is created on the first commit and reused afterwards, with
				// this fragment as its result listener.
				if (mResetPassword == null) {
					mResetPassword = new CMResetPassword(CMModifyPasswordFragment.this);
				}
				mEditNew.setEnabled(false);
				mEditCfm.setEnabled(false);
				mCommit.setEnabled(false);
				mResetPassword.ChangePWD(mName, mCheckCode, mEditNew
						.getText().toString().trim());
				startWait();
			}
		}
	};

	/**
	 * Re-enables the inputs for every result. On 0 it sets fragment result 2 and closes the
	 * screen. showCallbackMsg runs for every result, 0 included.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		mEditNew.setEnabled(true);
		mEditCfm.setEnabled(true);
		mCommit.setEnabled(true);
		if (Result == 0) {
			toastShow(R.string.pwdchangesuccess);
			((BaseActivity) getActivity()).setFragmentResult(2);
			finish();
		}
		showCallbackMsg(Result);
	}
}
