/*
 * Lets the user change the password by entering the old password and the new one twice. One
 * TextWatcher on all three fields re-runs updateBtn, which enables the commit button only when
 * every rule passes and otherwise shows the first broken rule as the button text. The commit click
 * locks the form, sends the trimmed old and new passwords through a lazily created CMResetPassword
 * and shows a cancellable wait dialog. OnRequestFinish closes the dialog, unlocks the form and
 * reports the outcome.
 */
package com.soldenor.mlplayer;

import android.content.DialogInterface;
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

public class CMResetPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {
    private EditText mEditOld = null;
    private EditText mEditNew = null;
    private EditText mEditCfm = null;
    private Button mCommit = null;

    private CMResetPassword mResetPassword;

    /**
     * Bounds apply to the trimmed new password and are inclusive: lengths 6 and 16 both pass.
     */
    public static final int PWD_LENGTH_MIN = 6;
    public static final int PWD_LENGTH_MAX = 16;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBtn();
        }
    };

    private View.OnClickListener mPwdChgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Created on the first commit with this fragment as its listener, then reused for
            // retries.
            if (mResetPassword == null)
                mResetPassword = new CMResetPassword(CMResetPasswordFragment.this);

            // Inputs are locked so the text cannot change while the request is under way.
            mEditOld.setEnabled(false);
            mEditNew.setEnabled(false);
            mEditCfm.setEnabled(false);
            mCommit.setEnabled(false);

            mResetPassword.Commit(mEditOld.getText().toString().trim(), mEditNew.getText().toString().trim());
            // Cancelling the wait dialog also cancels the pending request.
            startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mResetPassword.Cancel();
                }
            });
        }
    };

    public static CMResetPasswordFragment newInstance() {
        CMResetPasswordFragment f = new CMResetPasswordFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_resetpassword, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.menupwdchange);
        setLeftBack();
        setMenu(0);

        mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
        mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
        mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);
        mCommit = (Button) getView().findViewById(R.id.BtnOk);

        mCommit.setOnClickListener(mPwdChgListener);
        mEditOld.addTextChangedListener(mTextWatcher);
        mEditNew.addTextChangedListener(mTextWatcher);
        mEditCfm.addTextChangedListener(mTextWatcher);

        // Sets the button's starting state, since the watchers fire only on later edits.
        updateBtn();
    }

    /**
     * Rules are checked in order and the first failure wins, e.g. a filled old password with new
     * "abc12" shows pwd_too_short even if the confirmation differs. Trimming means leading and
     * trailing spaces never count toward a length.
     */
    private void updateBtn() {
        String strOld = mEditOld.getText().toString().trim();
        String strNew = mEditNew.getText().toString().trim();
        String strCfm = mEditCfm.getText().toString().trim();

        if (strOld.length() == 0) {
            mCommit.setEnabled(false);
            mCommit.setText(R.string.nooldpassword);
        } else if (strNew.length() < PWD_LENGTH_MIN) {
            mCommit.setEnabled(false);
            mCommit.setText(R.string.pwd_too_short);
        } else if (strNew.length() > PWD_LENGTH_MAX) {
            mCommit.setEnabled(false);
            mCommit.setText(R.string.pwd_too_long);
        } else if (strCfm.length() == 0) {
            mCommit.setEnabled(false);
            mCommit.setText(R.string.nonewpassword1);
        } else if (!strNew.equals(strCfm)) {
            mCommit.setEnabled(false);
            mCommit.setText(R.string.passworddiff);
        } else {
            mCommit.setEnabled(true);
            mCommit.setText(R.string.btnOK);
        }
    }

    @Override
    public void OnRequestFinish(int Result) {
        cancelWait();

        // The form is unlocked for every result, so a failed attempt can be retried.
        mEditOld.setEnabled(true);
        mEditNew.setEnabled(true);
        mEditCfm.setEnabled(true);
        mCommit.setEnabled(true);

        // On success the page closes, and showCallbackMsg still receives the 0 result afterwards.
        if (Result == 0) {
            toastShow(R.string.pwdchangesuccess);
            finish();

        } else if (Result == -10) {
            // Wrong old password: show the specific message only
            toastShow(getString(R.string.notoldpassword));
            return;
        } else
            toastStr = getString(R.string.pwdchangeerror);
        // Other failures assign the generic error text to toastStr first, then pass the code to
        // showCallbackMsg.
        showCallbackMsg(Result);
    }
}
