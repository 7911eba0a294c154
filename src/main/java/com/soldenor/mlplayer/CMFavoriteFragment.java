/*
 * Lists the user's favourite courses from the shared CMFavorites instance, refreshed with
 * UpdateList, under the title it is given.
 */
package com.soldenor.mlplayer;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMFavorites;

/**
 * The user's favourite courses.
 */
public class CMFavoriteFragment extends CMListPageFragment {

	public static CMFavoriteFragment newInstance(String title) {
		CMFavoriteFragment f = new CMFavoriteFragment();
		f.setArguments(titled(title));
		return f;
	}

	@Override
	protected CMContenthandler createList() {
		// One shared instance, so each page that shows favourites sees the same list.
		return CMFavorites.GetInstance();
	}

	@Override
	protected void load(CMContenthandler list) {
		((CMFavorites) list).UpdateList();
	}
}
