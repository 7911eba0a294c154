package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * The comments of a course or courseware, and a box to add one when the item allows it. A new
 * comment adds one to the course's count.
 */
public class CMCommentFragment extends CMListPageFragment {

	private CMBrowser mSend = null;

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
		Bundle args = titled(sTitle);
		args.putString("id", sCoursewareID.length() > 0 ? sCoursewareID : sID);
		args.putBoolean("enable", bEnableComment);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_comment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final EditText edit = (EditText) getView().findViewById(R.id.edit);
		getView().findViewById(R.id.commentLayout).setVisibility(getArguments().getBoolean("enable") ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				if (text.length() == 0) {
					toastShow(R.string.content_isempty);
					return;
				}
				mSend = new CMBrowser(new IMCommon.IMUpdateDataListener() {
					public void OnUpdateDataProgress(int nPercent) {
					}

					public void OnUpdateDataFinish(int Result) {
						cancelWait();
						if (getView() == null || Result != 0) {
							showCallbackMsg(Result);
							return;
						}
						edit.setText("");
						toastShow(R.string.commit_success);
						if (getParentFragment() instanceof CMCourseInfoFragment) {
							((CMCourseInfoFragment) getParentFragment()).updateCommentCount(1);
						}
						mListView.refreshData();
					}
				});
				startWait();
				mSend.SendComment(getArguments().getString("id"), text);
			}
		});
	}

	@Override
	protected CMContenthandler createList() {
		return new CMBrowser(this);
	}

	@Override
	protected ItemAdapter createAdapter() {
		return new ItemAdapter(getActivity()) {
			@Override
			public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				holder.setOnItemClickListener(null);
			}
		};
	}

	@Override
	protected void load(CMContenthandler list) {
		((CMBrowser) list).Request("comment", getArguments().getString("id"));
	}
}
