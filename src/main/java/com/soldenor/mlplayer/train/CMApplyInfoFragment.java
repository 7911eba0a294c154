/*
 * Shows the training held in the global training UI data (title, time and address) and offers
 * Apply only when it has no applied time and its train time is still ahead. A tap builds a
 * CMTrainApplyList with this fragment as its listener, starts the wait indicator and sends the
 * apply for the "id" argument. The result arrives in OnUpdateDataFinish, which ends the wait and
 * then either reports the failure or reports success, hands the list position back to the hosting
 * BaseActivity and closes.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMTrainApplyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainApplyItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A training open for sign-up, where the user applies. A good application returns the item's
 * list position as "index".
 */
public class CMApplyInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * Created again on each tap; the field holds the running request and its listener.
	 */
	private CMTrainApplyList mApply = null;

	public static CMApplyInfoFragment newInstance(String sID, int nType, int nIndex) {
		CMApplyInfoFragment f = new CMApplyInfoFragment();
		Bundle args = new Bundle();
		args.putString("id", sID);
		args.putInt("index", nIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_train_apply_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.train_apply);
		setLeftBack();
		TTrainApplyItem item = CMGlobal.getInstance().mTrainUIData.applyItem;
		((TextView) getView().findViewById(R.id.title)).setText(item.GetTitle());
		((TextView) getView().findViewById(R.id.traintime)).setText(item.GetTrainTime());
		((TextView) getView().findViewById(R.id.address)).setText(item.GetAddress());
		// Apply is offered only while the training is open for sign-up: not applied to, not yet held.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		// Compares text, so it relies on GetTrainTime using the same zero-padded "yyyy-MM-dd
		// HH:mm" form, where character order follows time order; a train time equal to now counts
		// as closed.
		boolean open = item.GetAppliedTime().isEmpty() && item.GetTrainTime().compareTo(now) > 0;
		getView().findViewById(R.id.apply).setVisibility(open ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApply = new CMTrainApplyList();
				mApply.SetListener(CMApplyInfoFragment.this);
				startWait();
				// The id comes from the arguments, while the details shown above come from the
				// global applyItem.
				mApply.Apply(getArguments().getString("id"));
			}
		});
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		// Any non-zero Result is a failure; it goes to showCallbackMsg and the fragment stays
		// open, so the user can tap again.
		if (Result != 0) {
			showCallbackMsg(Result);
			return;
		}
		// On success the caller gets RESULT_OK with the "index" given to newInstance before finish
		// closes the fragment.
		toastShow(R.string.commit_success);
		((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK,
				new Intent().putExtra("index", getArguments().getInt("index")));
		finish();
	}
}
