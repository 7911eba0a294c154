package com.soldenor.mlplayer;

import android.os.Bundle;

import com.soldenor.mlplayer.business.CMGeneral;

/**
 * The comments of a course or courseware, on the learning server's page.
 */
public class CMCommentFragment extends CMWmlFragment {

	/**
	 * @param sTitle         the title
	 * @param sID            the course (or course set) id
	 * @param sFlag          the kind of item
	 * @param sCoursewareID  the courseware's id, "" for a course
	 * @param bEnableComment whether the user may comment
	 */
	public static CMCommentFragment newInstance(String sTitle, String sID, String sFlag, String sCoursewareID,
			boolean bEnableComment) {
		CMCommentFragment f = new CMCommentFragment();
		Bundle args = new Bundle();
		args.putString("url", new CMGeneral().FormatUrlBySID("comment/list?id=" + sID + "&flag=" + sFlag
				+ "&courseware=" + sCoursewareID + "&enable=" + (bEnableComment ? 1 : 0)));
		args.putString("title", sTitle);
		f.setArguments(args);
		return f;
	}
}
