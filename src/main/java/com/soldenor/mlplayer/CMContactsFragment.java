/*
 * Lists contacts or experts through a CMBrowser asking for "contact" with "contacts" or "experts".
 * In expert mode each row takes a tap that hands the expert back and ends the page. The result
 * travels through BaseActivity's pending result, so the caller's listener gets it after the page
 * is popped.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * The enterprise's contacts (mode 0) or its experts to choose one from (mode 1): a chosen expert
 * returns as the bundle "name" with "expertId" and "expertName".
 */
public class CMContactsFragment extends CMListPageFragment {

	/**
	 * The caller's bundle is changed in place: mode is written into it and it becomes the
	 * arguments.
	 */
	public static CMContactsFragment newInstance(Bundle bd, int mode) {
		CMContactsFragment f = new CMContactsFragment();
		bd.putInt("mode", mode);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getInt("mode") == 1 ? R.string.choose_expert : R.string.contacts);
	}

	@Override
	protected CMContenthandler createList() {
		return new CMBrowser(this);
	}

	@Override
	protected ItemAdapter createAdapter() {
		// Any mode but 1 keeps the default adapter and its row taps.
		if (getArguments().getInt("mode") != 1) {
			return super.createAdapter();
		}
		return new ItemAdapter(getActivity()) {
			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						TBrowserItem expert = mContenthandler.get(position);
						Bundle name = new Bundle();
						name.putString("expertId", expert.GetID());
						name.putString("expertName", expert.GetTitle());
						((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK, new Intent().putExtra("name", name));
						finish();
					}
				});
			}
		};
	}

	@Override
	protected void load(CMContenthandler list) {
		((CMBrowser) list).Request("contact", getArguments().getInt("mode") == 1 ? "experts" : "contacts");
	}
}
