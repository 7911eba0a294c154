/*
 * Lists a course's courseware items in a RecyclerView, each with a type icon, a one-based order
 * number and a learned label. Tapping an item opens it through CMGlobal.NavgateItem, after a
 * confirmation dialog for audio or video on some connection types. The course info object is
 * passed in by newInstance and replaced by updateCourseInfo. The adapter reads it on every bind,
 * so a refresh is just notifyDataSetChanged.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;
import com.soldenor.mlplayer.utils.DialogUtils;

public class CMCourseInfoWareFragment extends PageFragment {
	
	CMCourseInfo mCourseInfo=null;
	CourseInfoAdapter  mAdapter=null;
	RecyclerView mListView = null;
	
	/**
	 * Keeps a reference to the caller's object, so data the parent loads into it appears after the
	 * next notify.
	 */
	public static   CMCourseInfoWareFragment  newInstance(CMCourseInfo courseInfo){
		CMCourseInfoWareFragment f=new CMCourseInfoWareFragment();
		f.mCourseInfo=courseInfo;
		return f;
	}

	
	public static class ViewHolder extends XRecyclerView.ViewHolder {
		ImageView right;
		TextView title;
		TextView textlearned;
		TextView textOrder;
		
		public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
			super(itemView);

			right = (ImageView) itemView.findViewById(R.id.rightimage);
			title = (TextView) itemView.findViewById(R.id.title);
			textlearned = (TextView) itemView.findViewById(R.id.textlearn);
			textOrder = (TextView)itemView.findViewById(R.id.orderNum);
			setOnItemClickListener(onItemClickListener);
		}

	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.ui_courseinfo_ware, container, false);
    	return v;
    }
    
    public class CourseInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

		private XRecyclerView.OnItemClickListener onItemClickListener = null;

		public CourseInfoAdapter() {
			onItemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View v, final int position) {
					// A position with no item does nothing.
					final TCoursewareItem item = mCourseInfo.get(position);
					if (item == null) {
						return;
					}
					// Ask before playing audio or video over a non-wifi connection
					if ((item.GetType().contains("video") || item.GetType().contains("audio"))
							&& CMGlobal.getInstance().CurrentType() != 3
							&& CMGlobal.getInstance().CurrentType() > 0) {
						DialogUtils.createAlertDialog(v.getContext())
								.setMessage(R.string.play_without_wifi)
								.setPositiveButton(R.string.we_resume, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// In the dialog path the list is redrawn after Update. The
										// direct path has no notify here, and onResume notifies
										// when the fragment resumes.
										item.Update();
										notifyDataSetChanged();
										CMGlobal gl = CMGlobal.getInstance();
										gl.NavgateItem(getActivity(), item, position);
									}
								})
								.setNegativeButton(R.string.cancel, null)
								.create()
								.show();
					} else {
						item.Update();
						CMGlobal gl = CMGlobal.getInstance();
						gl.NavgateItem(getActivity(), item, position);
					}
				}
			};
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_courseinfo, parent, false);
			return new ViewHolder(v, onItemClickListener);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			TCoursewareItem item = mCourseInfo.get(position);
			if (item.GetIsLearned()) {
				holder.textlearned.setText(getString(R.string.courese_learned));
			} else {
				holder.textlearned.setText("");
			}
			String sType = item.GetType();
			// The text icon is the default when the type matches none. Checks run in order, so a
			// type containing both "text" and "video" gets the text icon.
			int draw = R.drawable.ic_coursetext;
			if (sType.contains("text")) {
				draw = R.drawable.ic_coursetext;
			} else if (sType.contains("audio")) {
				draw = R.drawable.ic_courseaudio;
			} else if (sType.contains("video")) {
				draw = R.drawable.ic_coursevideo;
			}

			holder.right.setImageResource(draw);
			// Order numbers are one-based: position 0 shows "1".
			holder.textOrder.setText(Integer.valueOf(position + 1).toString());
			holder.title.setText(item.GetTitle());
		}

		@Override
		public int getItemCount() {
			// A null course info gives an empty list instead of failing.
			return mCourseInfo == null ? 0 : mCourseInfo.size();
		}

		public TCoursewareItem getItem(int position) {
			return mCourseInfo.get(position);
		}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (RecyclerView) getView().findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.addItemDecoration(new CourseInfoWareDivider(getActivity(), getResources().getDimensionPixelOffset(R.dimen.padding_normal)));
        mAdapter = new CourseInfoAdapter();
        mListView.setAdapter(mAdapter);
    }

    public void updateCourseInfo(CMCourseInfo courseInfo) {
    	mCourseInfo=courseInfo;
    	// Before the adapter and view exist only the reference is stored; the adapter created in
    	// onActivityCreated reads it then.
    	if (mAdapter!=null && getView()!=null) mAdapter.notifyDataSetChanged();
    }
    

    public static class CourseInfoWareDivider extends DividerItemDecoration {

		int dimenPadding = 0;
        public CourseInfoWareDivider(Context context, int dimenPadding) {
            super(context, 1,true,false);
            this.dimenPadding = dimenPadding;
        }

        @Override
        public void drawVertical(Canvas c, RecyclerView parent) {
            // The line is inset by dimenPadding on both sides: with a 1080 width, no parent
            // padding and 32 padding it spans 32 to 1048.
            final int left = parent.getPaddingLeft() + dimenPadding;
            final int right = parent.getWidth() - parent.getPaddingRight() - dimenPadding;

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // With the footer hidden, the last visible child gets no bottom line.
                if (!mFootVisible && i == childCount -1) continue;
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // A line above the first visible child is drawn only when the head flag is set,
                // placed just above its top margin.
                if (i == 0 && mHeadVisible) {
	                final int top = child.getTop() - params.topMargin;
	
	                mDivider.setBounds(left, top - mDivider.getIntrinsicHeight(), right, top);
	                mDivider.draw(c);
                }
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

	@Override
	protected void onSelected() {

	}
	
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Redraws on return so item state changed while away, such as the learned flag, is shown.
    	if (mAdapter!=null) mAdapter.notifyDataSetChanged();
		
    }
    
}
