package com.soldenor.mlplayer;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.soldenor.mlplayer.phone.DetailActivity;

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

	/** Hears the result of the next activity this one starts for a result. */
	private OnFragmentResultListener mFragListener = null;

	public void setmFragListener(OnFragmentResultListener listener) {
		mFragListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFragListener != null) {
			OnFragmentResultListener l = mFragListener;
			mFragListener = null;
			l.onFragmentResult(requestCode, resultCode, data);
		}
	}

	/** Shows a detail page in DetailActivity. */
	public void PushFragmentToDetails(BaseFragment fragment) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("hash", fragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = fragment;
		startActivity(intent);
	}

	/** Shows a detail page in place of this detail page. */
	public void PushFragmentToDetailsWithPopAll(BaseFragment fragment) {
		PushFragmentToDetails(fragment);
		if (this instanceof DetailActivity) {
			finish();
		}
	}

	/** Shows a page over this activity. */
	public void ShowDialogFragment(BaseFragment fragment) {
		startDialogFragmentForResult(fragment, 0, new OnFragmentResultListener() {
			public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			}
		});
	}

	/** Shows a page over this activity; its result goes to the listener, else to onActivityResult. */
	public void PushFragmentTo(BaseFragment fragment, OnFragmentResultListener listener, int requestCode) {
		startDialogFragmentForResult(fragment, requestCode, listener);
	}

	/** Closes every page shown over this activity. */
	public void PopFragments() {
		getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/** Back goes first to the page shown on top, which may keep it. */
	@Override
	public void onBackPressed() {
		if (!mPendingResults.isEmpty() && mPendingResults.get(mPendingResults.size() - 1).fragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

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
		setFragmentResult(resultCode, null);
	}

	public void setFragmentResult(int resultCode, Intent data) {
		if (!mPendingResults.isEmpty()) {
			mPendingResults.get(mPendingResults.size() - 1).resultCode = resultCode;
			mPendingResults.get(mPendingResults.size() - 1).data = data;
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
