/*
 * Shows a list of strings as single-text rows from li_poptext_center and marks the row at
 * currIndex as selected. The constructor also gives the passed RecyclerView a vertical
 * LinearLayoutManager and a divider decoration; attaching the adapter is left to the caller. Row
 * taps go to the caller's listener through each holder.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;

import java.util.List;

public class PopAdapterCenter extends RecyclerView.Adapter<PopAdapterCenter.ViewHolder> {

	public static class ViewHolder extends XRecyclerView.ViewHolder {
		
		// 文字内容
		TextView textTitle;

		/**
		 * Passes the caller's listener to XRecyclerView's holder, so a tap reports this row's
		 * position.
		 */
		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textTitle = (TextView) itemView.findViewById(R.id.itemtextview);
			setOnItemClickListener(onItemClickListener);
		}

	}

	List<String> mList = null;
	/**
	 * -1 means no row is selected.
	 */
	private int currIndex = -1;
	private XRecyclerView.OnItemClickListener onItemClickListener;

	public PopAdapterCenter(Context cxt, List<String> list,
			RecyclerView recyclerView, XRecyclerView.OnItemClickListener onItemClickListener) {
		mList = list;
		this.onItemClickListener = onItemClickListener;
		initRecyclerView(cxt, recyclerView);

	}

	private void initRecyclerView(Context cxt, RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(cxt,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(cxt,
				LinearLayoutManager.VERTICAL, false, false));
	}

	/**
	 * Only stores the index; rows change their look the next time they are bound, so the caller
	 * must trigger a refresh.
	 */
	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public PopAdapterCenter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.li_poptext_center, parent, false);
		return new ViewHolder(v, onItemClickListener);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.textTitle.setText(mList.get(position));
		// Both branches are needed because holders are recycled: with currIndex 2, row 2 is
		// selected and every other bound row is cleared.
		if (currIndex == position) {
			holder.itemView.setSelected(true);
		} else {
			holder.itemView.setSelected(false);
		}
	}
}
