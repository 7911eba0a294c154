/*
 * Shows a course's credit, formatted into a string, and its description in the course's
 * description tab, and draws them again when updateItem hands in a new item.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.TClassItem;

/**
 * The description tab of a course: its credit and text.
 */
public class CMCourseInfoDescFragment extends PageFragment {

	private TClassItem mItem = null;

	public static CMCourseInfoDescFragment newInstance(TClassItem item) {
		CMCourseInfoDescFragment f = new CMCourseInfoDescFragment();
		// The item is kept in a field, not in the arguments, so a fragment the system re-creates
		// starts with null and shows nothing until updateItem.
		f.mItem = item;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_course_desc, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		show();
	}

	/** Shows the course again, as it is now. */
	public void updateItem(TClassItem item) {
		mItem = item;
		show();
	}

	private void show() {
		// Before the view exists updateItem only stores the item, and onActivityCreated draws it
		// later.
		if (getView() == null || mItem == null) {
			return;
		}
		((TextView) getView().findViewById(R.id.credit)).setText(getString(R.string.course_credit, mItem.GetCredit()));
		((TextView) getView().findViewById(R.id.desc)).setText(mItem.GetDesc());
	}
}
