/*
 * Turns the caller's list of PopItem into pop-up menu rows in a vertical list. The constructor
 * also sets a vertical LinearLayoutManager on the given RecyclerView. Each created holder gets the
 * one shared click listener. Binding copies a row's title, left icon and marked state onto the
 * inflated row.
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

import java.util.List;

/**
 * Adapter for the see-through right-aligned pop-up menu: an icon and a title a row; a marked row
 * shows selected.
 */
public class PopAdapterRightAphla extends RecyclerView.Adapter<PopAdapterRightAphla.ViewHolder> {

	public static class ViewHolder extends XRecyclerView.ViewHolder {
		TextView textTitle;

		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);
			// This one text view shows both the title and the icon, because binding sets the icon
			// as its left compound drawable.
			textTitle = (TextView) itemView.findViewById(R.id.itemtextview);
			setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * The caller's list is kept by reference, not copied, so the caller's edits to it are what the
	 * adapter shows.
	 */
	private final List<PopAdapterRight.PopItem> mList;
	private final XRecyclerView.OnItemClickListener onItemClickListener;

	public PopAdapterRightAphla(Context cxt, List<PopAdapterRight.PopItem> list, RecyclerView recyclerView,
			XRecyclerView.OnItemClickListener onItemClickListener) {
		mList = list;
		this.onItemClickListener = onItemClickListener;
		recyclerView.setLayoutManager(new LinearLayoutManager(cxt, LinearLayoutManager.VERTICAL, false));
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_poptext_right, parent, false);
		return new ViewHolder(v, onItemClickListener);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		PopAdapterRight.PopItem item = mList.get(position);
		holder.textTitle.setText(item.titleId);
		// The zeros for top, right and bottom leave those sides without a drawable.
		holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
		// The selected state is set on every bind, so a recycled row never keeps the mark of the
		// row it last showed.
		holder.itemView.setSelected(item.isSelected);
	}
}
