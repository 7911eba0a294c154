/*
 * Shows the groups held by CMMyGroup in a list, either as a browsing page with unread counts or as
 * a share page. The fragment registers as CMMyGroup's listener, asks for the groups only when none
 * are loaded, and redraws the count and list in OnUpdateDataFinish. In share mode a tap sends a
 * text naming the shared item to the group through XmppConnection and closes the page on success.
 */
package com.soldenor.mlplayer.hudong;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

import java.sql.SQLException;

/**
 * Interaction: the user's groups with their unread messages (mode 0), or sharing an item into a
 * group (mode 1, the bundle holding what is shared): a tap on a group sends it there.
 */
public class CMInteractiveFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/** The list shown; a second tap on the tab scrolls it to the top. */
	public BaseFragment currentInnerFragment = null;
	private RecyclerView mList = null;
	private boolean mShare = false;

	public static CMInteractiveFragment newInstance(int mode, Bundle bd) {
		CMInteractiveFragment f = new CMInteractiveFragment();
		// The mode is put into the caller's bundle itself, so the shared item's keys (title, desc,
		// image, flag, sid) stay beside it.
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
		mShare = getArguments().getInt("mode") == 1;
		setTitle(mShare ? R.string.share : R.string.interaction);
		// Inside the main screen the left button opens the side menu; in any other host it goes
		// back.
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
		// The header with the shared item's title, description and image shows only when sharing.
		getView().findViewById(R.id.sharelayout).setVisibility(mShare ? View.VISIBLE : View.GONE);
		((TextView) getView().findViewById(R.id.title)).setText(getArguments().getString("title", ""));
		((TextView) getView().findViewById(R.id.desc)).setText(getArguments().getString("desc", ""));
		((SimpleDraweeView) getView().findViewById(R.id.image)).setImageURI(Uri.parse(getArguments().getString("image", "")));
		mList = (RecyclerView) getView().findViewById(R.id.list);
		mList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mList.setAdapter(new GroupAdapter());
		CMMyGroup.getInstance().setListener(this);
		if (CMMyGroup.getInstance().size() == 0) {
			CMMyGroup.getInstance().requestGroupList();
		}
		// Draws the groups already loaded without waiting for a request to finish.
		OnUpdateDataFinish(0);
		currentInnerFragment = this;
	}

	@Override
	public void selectFirstOfList() {
		mList.scrollToPosition(0);
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// A load may finish after the view is gone; then nothing is drawn.
		if (getView() == null) {
			return;
		}
		((TextView) getView().findViewById(R.id.groupcount)).setText(
				getString(R.string.groups, CMMyGroup.getInstance().size()));
		mList.getAdapter().notifyDataSetChanged();
		showCallbackMsg(Result);
	}

	/** The unread messages of a group in the chat database. */
	private static long unread(String groupId) {
		try {
			return CMChatList.countUnread(groupId);
		} catch (SQLException e) {
			// A database error shows as no unread messages, which hides the badge.
			return 0;
		}
	}

	private class GroupAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return CMMyGroup.getInstance().size();
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new XRecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_app, parent, false));
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			final TBrowserItem group = CMMyGroup.getInstance().get(position);
			((TextView) holder.itemView.findViewById(R.id.title)).setText(group.GetTitle());
			// Unread counts are read only when browsing; in share mode n is 0 and the badge stays
			// hidden.
			long n = mShare ? 0 : unread(group.GetID());
			TextView count = (TextView) holder.itemView.findViewById(R.id.count);
			count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			count.setText(String.valueOf(n));
			// Only the share page reacts to taps.
			if (!mShare) {
				return;
			}
			holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Bundle bd = getArguments();
					try {
						// The text is the flag and sid in brackets, then the title: flag "course",
						// sid "42" and title "Java" give "[course:42] Java".
						XmppConnection.getInstance().sendMessage(group.GetID(), CMSettings.GetInstance().GetUserName(),
								"[" + bd.getString("flag") + ":" + bd.getString("sid") + "] " + bd.getString("title"),
								new IMCommon.IMSimpleResultListener() {
									@Override
									public void OnRequestFinish(int Result) {
										if (getView() == null) {
											return;
										}
										toastShow(Result == 0 ? R.string.share_success : R.string.share_failed);
										// Only a send the server accepted closes the page; after a
										// failure the user can pick another group.
										if (Result == 0) {
											finish();
										}
									}
								});
					} catch (SQLException e) {
						// Storing the message locally failed, so nothing was posted.
						toastShow(R.string.share_failed);
					}
				}
			});
		}
	}
}
