/*
 * Builds a three-column grid from one category item, looked up by the index argument, whose
 * children are the entries. Each row shows the entry's title over an icon picked by its type, plus
 * a badge with the undone count found by type in the shared CMUnDone list. A tap builds the
 * entry's page from its type and opens it in DetailActivity. The counts are read again on every
 * bind, so notifyDataSetChangedAll is how new undone numbers reach the screen.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.TUnDoneItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;

/**
 * The application tab: the entries of the app category with their icons and undone counts; a tap
 * opens the entry's page.
 */
public class CMApplicationFragment extends BaseFragment {

	private static final int COLUMNS = 3;
	private CMCategoryItem mItem = null;
	private AppAdapter mAdapter = null;

	public static CMApplicationFragment newInstance(int index) {
		CMApplicationFragment f = new CMApplicationFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_application, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An index with no category gives null: the title becomes empty and getItemCount reports
		// zero rows, so no bind touches mItem.
		mItem = CMCategory.GetInstance().get(getArguments().getInt("index"));
		setTitle(mItem != null ? mItem.GetTitle() : "");
		RecyclerView grid = (RecyclerView) getView().findViewById(R.id.list);
		grid.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
		mAdapter = new AppAdapter();
		grid.setAdapter(mAdapter);
	}

	/** Shows the undone counts again. */
	public void notifyDataSetChangedAll() {
		// Rebinding every row makes onBindViewHolder call undone again for each entry; before
		// onActivityCreated there is no adapter and the call does nothing.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** The undone tasks of an entry's type. */
	private static int undone(String type) {
		CMUnDone undone = CMUnDone.GetInstance();
		for (int i = 0; i < undone.size(); i++) {
			TUnDoneItem item = undone.get(i);
			if (type.equals(item.GetType())) {
				return item.GetItemCount();
			}
		}
		return 0;
	}

	private class AppAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return mItem == null ? 0 : mItem.GetItemCount();
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new XRecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_app, parent, false));
		}

		@Override
		public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
			// Entries are the category's children and are expected to be CMCategoryItem, since the
			// cast throws otherwise.
			final CMCategoryItem entry = (CMCategoryItem) mItem.GetItem(position);
			TextView title = (TextView) holder.itemView.findViewById(R.id.title);
			title.setText(entry.GetTitle());
			title.setCompoundDrawablesWithIntrinsicBounds(0, Utils.getDrawableId(Utils.DrawType.TypeApp, entry.GetType()), 0, 0);
			TextView count = (TextView) holder.itemView.findViewById(R.id.count);
			int n = undone(entry.GetType());
			// A count of 0 hides the badge; for example, 3 undone tasks shows "3".
			count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			count.setText(String.valueOf(n));
			holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					// When no page is known for the type, null comes back and the tap does
					// nothing.
					BaseFragment fragment = Utils.getFragmentWithFlag(entry.GetType(), entry);
					if (fragment != null) {
						((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
					}
				}
			});
		}
	}
}
