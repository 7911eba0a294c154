package com.soldenor.mlplayer.phone;

import android.os.Bundle;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;

/**
 * Hosts one detail page: the caller puts the fragment in CMGlobal.mDetailFragment and passes its
 * hashCode() as the int extra "hash".
 */
public class DetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseFragment fragment = CMGlobal.getInstance().mDetailFragment;
		if (savedInstanceState != null) {
			return;
		}
		if (fragment == null || fragment.hashCode() != getIntent().getIntExtra("hash", 0)) {
			finish();
			return;
		}
		CMGlobal.getInstance().mDetailFragment = null;
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		mFragment = fragment;
	}

	private BaseFragment mFragment = null;

	/** Back goes to the page first, which may keep it. */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mFragment != null && mFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
