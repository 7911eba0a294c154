/*
 * Same as the centred variant, but its rows come from li_poptext_left. It shows a list of strings
 * and marks the row at currIndex as selected. The constructor sets up the passed RecyclerView with
 * a vertical LinearLayoutManager and dividers; attaching the adapter is left to the caller. Taps
 * reach the caller's listener with the row position.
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

public class PopAdapterLeft extends RecyclerView.Adapter<PopAdapterLeft.ViewHolder> {

	public static class ViewHolder extends XRecyclerView.ViewHolder {
	
		// 文字内容
		TextView textTitle;

		/**
		 * Hands the caller's listener to XRecyclerView's holder, so each tap is reported with the
		 * row's position.
		 */
		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			textTitle = (TextView) itemView.findViewById(R.id.itemtextview);
			setOnItemClickListener(onItemClickListener);
		}

	}

	List<String> mList = null;
	/**
	 * A value of -1 leaves every row unselected.
	 */
	private int currIndex = -1;
	private XRecyclerView.OnItemClickListener onItemClickListener;

	public PopAdapterLeft(Context cxt, List<String> list,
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
	 * Stores the new index without notifying; the highlight moves only after the rows are rebound.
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
		// Positions double as row ids.
		return position;
	}

	@Override
	public PopAdapterLeft.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.li_poptext_left, parent, false);
		return new ViewHolder(v, onItemClickListener);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.textTitle.setText(mList.get(position));
		// Selection is set or cleared on every bind, so a recycled row never keeps a stale
		// highlight; for example, with currIndex 0 only the first row is selected.
		if (currIndex == position) {
			holder.itemView.setSelected(true);
		} else {
			holder.itemView.setSelected(false);
		}
	}
}
