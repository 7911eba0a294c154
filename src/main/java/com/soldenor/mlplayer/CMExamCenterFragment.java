/*
 * Lists exams through a CMBrowser asking for "exam" with a category id. The title and id come from
 * the category at the index, and they are written into the caller's bundle.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMContenthandler;

/**
 * The user's exams: of the exam category (index), or all of them (index -10).
 */
public class CMExamCenterFragment extends CMListPageFragment {

	public static CMExamCenterFragment newInstance(int index, Bundle bd) {
		CMExamCenterFragment f = new CMExamCenterFragment();
		// When get gives null, neither key is set, and load asks with an empty cate.
		CMCategoryItem item = CMCategory.GetInstance().get(index);
		if (item != null) {
			bd.putString("title", item.GetTitle());
			bd.putString("cate", item.GetID());
		}
		f.setArguments(bd);
		return f;
	}

	@Override
	protected CMContenthandler createList() {
		return new CMBrowser(this);
	}

	@Override
	protected void load(CMContenthandler list) {
		((CMBrowser) list).Request("exam", getArguments().getString("cate", ""));
	}
}
