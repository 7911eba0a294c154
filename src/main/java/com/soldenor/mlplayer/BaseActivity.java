package com.soldenor.mlplayer;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Base of the app's activities: shows fragments over the activity for a result and hands detail
 * pages to DetailActivity.
 */
public class BaseActivity extends AppCompatActivity {

	public interface OnFragmentResultListener {
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}

	/** A fragment shown for a result, and the result it has set so far. */
	private static class PendingResult {
		BaseFragment fragment;
		int requestCode;
		OnFragmentResultListener listener;
		int resultCode = RESULT_CANCELED;
		Intent data;
	}

	private final ArrayList<PendingResult> mPendingResults = new ArrayList<PendingResult>();

	/**
	 * Shows the fragment over this activity. When it ends, the listener gets its result; without a
	 * listener the result goes to this activity's onActivityResult.
	 */
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode,
			OnFragmentResultListener listener) {
		PendingResult p = new PendingResult();
		p.fragment = fragment;
		p.requestCode = requestCode;
		p.listener = listener;
		mPendingResults.add(p);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/** Sets the result of the fragment shown last for a result. */
	public void setFragmentResult(int resultCode) {
		if (!mPendingResults.isEmpty()) {
			mPendingResults.get(mPendingResults.size() - 1).resultCode = resultCode;
		}
	}

	boolean isShownForResult(BaseFragment fragment) {
		return find(fragment) != null;
	}

	/** Called by a fragment that ends; delivers its result when it was shown for one. */
	void onFragmentEnded(BaseFragment fragment) {
		PendingResult p = find(fragment);
		if (p == null) {
			return;
		}
		mPendingResults.remove(p);
		if (isFinishing()) {
			return;
		}
		if (p.listener != null) {
			p.listener.onFragmentResult(p.requestCode, p.resultCode, p.data);
		} else {
			onActivityResult(p.requestCode, p.resultCode, p.data);
		}
	}

	private PendingResult find(BaseFragment fragment) {
		for (PendingResult p : mPendingResults) {
			if (p.fragment == fragment) {
				return p;
			}
		}
		return null;
	}
}
