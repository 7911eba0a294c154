package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;

/**
 * Interaction: the user's chats and groups (mode 0), or sharing an item into a group (mode 1,
 * the bundle holding what is shared).
 */
public class CMInteractiveFragment extends BaseFragment {

	/** The list shown; a second tap on the tab scrolls it to the top. */
	public BaseFragment currentInnerFragment = null;

	public static CMInteractiveFragment newInstance(int mode, Bundle bd) {
		CMInteractiveFragment f = new CMInteractiveFragment();
		Bundle args = bd == null ? new Bundle() : bd;
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_interactive, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean share = getArguments().getInt("mode") == 1;
		setTitle(share ? R.string.share : R.string.interaction);
		if (getActivity() instanceof CMMainUI) {
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).OpenLeftMenu();
				}
			});
		} else {
			setLeftBack();
		}
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setVisibility(share ? View.VISIBLE : View.GONE);
		title.setText(getArguments().getString("title", ""));
		((TextView) getView().findViewById(R.id.groupcount)).setText(
				getString(R.string.groups, CMMyGroup.getInstance().size()));
		currentInnerFragment = this;
	}
}
