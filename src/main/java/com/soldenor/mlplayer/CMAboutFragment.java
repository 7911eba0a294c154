/*
 * Shows a static about page: the toolbar gets the about title and a back arrow, and a text view
 * shows the installed package's version name, read from the package manager once the activity
 * exists.
 */
package com.soldenor.mlplayer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;

/**
 * About the app: its name and version.
 */
public class CMAboutFragment extends BaseFragment {

	public static CMAboutFragment newInstance() {
		return new CMAboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.about);
		setLeftBack();
		String version = "";
		try {
			// Reads this app's own package, so the lookup is expected to succeed; if it throws,
			// the version placeholder in the string gets an empty text instead of failing the
			// page.
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		((TextView) getView().findViewById(R.id.version)).setText(getString(R.string.version, version));
	}
}
