/*
 * Lists the user's downloaded courses from the shared CMCourseDownload instance, which it reloads
 * with LoadList, under the "my download" title.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMCourseDownload;

/**
 * The courses the user downloaded.
 */
public class CMCourseDownloadFragment extends CMListPageFragment {

	public static CMCourseDownloadFragment newInstance(Bundle bd) {
		CMCourseDownloadFragment f = new CMCourseDownloadFragment();
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.mydownload);
	}

	@Override
	protected CMContenthandler createList() {
		// A single shared instance, so every page showing downloads works on the same list.
		return CMCourseDownload.GetInstance();
	}

	@Override
	protected void load(CMContenthandler list) {
		((CMCourseDownload) list).LoadList();
	}
}
