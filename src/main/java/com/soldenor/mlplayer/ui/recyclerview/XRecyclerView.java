/*
 * Wraps a vertical RecyclerView inside a swipe-to-refresh layout, with an empty-state view and a
 * load-more footer row. Callers supply an IXListViewListener and an adapter; the adapter is
 * wrapped by RecyclerAdapter, which adds one footer row while hasMore is set and forwards the
 * child's change notifications. A pull gesture or reaching the last row calls onRefresh or
 * onLoadMore and sets mIsLoading, which blocks further loads until the caller calls finishLoad.
 * finishLoad removes the footer, re-enables pulling, picks an empty-state message, and after 300
 * ms brings the footer back when the listener reports more data.
 */
package com.soldenor.mlplayer.ui.recyclerview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.train.CMApplyListFragment;
import com.soldenor.mlplayer.ui.BaseItemAnimator;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.ui.MySwipeRefreshLayout;
import com.soldenor.mlplayer.ui.recyclerview.itemDecoration.DividerItemDecoration;

public class XRecyclerView extends LinearLayout {

    public static final int VIEWHOLDER_TYPE_CONTENT = 0;
    public static final int VIEWHOLDER_TYPE_FOOT = -1;
    private static final int CIRCLE_BG_LIGHT = 0xFFFAFAFA;
    private static final String Tag = "XRecyclerView";
    private MySwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRecyclerView = null;
    private View mEmptyView = null;
    private TextView mEmptyText = null;
    private TextView mEmptyCaption = null;
    private MaterialProgressDrawable mProgress = null;
    private IXListViewListener mIXListViewListener = null;
    private RecyclerAdapter mAdapter = null;
    private LinearLayoutManager mLayoutManager = null;
    private RecyclerView.ItemDecoration mItemDecoration = null;
    /**
     * True from the start of a refresh or load-more until finishLoad; while set, scrolling cannot
     * start another load.
     */
    private boolean mIsLoading = false;
    /**
     * When false, finishLoad hides the empty view even if there are no child rows.
     */
    private boolean mShowEmpty = true;
    /**
     * Upper limit on pull-to-refresh: scrolling and finishLoad enable the swipe layout only while
     * this is true.
     */
    private boolean mRefreshEnable = true;

    public XRecyclerView(Context context) {
        super(context);
        initView();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
		// Inflated without attaching so the returned view is the swipe layout itself and not this
		// parent; it is added by hand next.
		mSwipeRefreshLayout = (MySwipeRefreshLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_xrecycler, this, false);
        addView(mSwipeRefreshLayout);
		mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recyclerView);
        // Kept in mItemDecoration so addItemDecoration and removeItemDecoration can take this
        // default divider off later.
        mItemDecoration = new DividerItemDecoration(getContext(), 1);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new BaseItemAnimator(new OvershootInterpolator(1f)));
        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);
        mRecyclerView.getItemAnimator().setChangeDuration(300);
        mRecyclerView.getItemAnimator().setMoveDuration(300);
        mRecyclerView.setHasFixedSize(true);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_normal);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is dropped and pulling is disabled until finishLoad turns them back
                // on; nothing happens without a listener.
                if (mIXListViewListener != null) {
                    mEmptyView.setVisibility(GONE);
                    mIsLoading = true;
                    mAdapter.setHasMore(false);
                    mAdapter.notifyDataSetChanged();
                    mIXListViewListener.onRefresh();
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the last item becomes visible
                if (mIXListViewListener != null
                        && !mIsLoading
                        && mIXListViewListener.hasMore()
                        && mAdapter.getItemCount() == (mLayoutManager.findLastVisibleItemPosition() + 1)) {
                    // Set before onLoadMore so later scroll-state changes skip the trigger; the
                    // spinner runs inside the footer row.
                    mIsLoading = true;
                    mProgress.start();
                    mIXListViewListener.onLoadMore();
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pulling is allowed only when the first row is fully visible and refresh is
                // enabled, so a pull in mid-list scrolls instead of refreshing.
                mSwipeRefreshLayout.setEnabled(mRefreshEnable && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // Shared progress drawable: every footer row displays this one instance, and finishLoad
        // and the load trigger start and stop it.
        mProgress = new MaterialProgressDrawable(getContext(), this);
        mEmptyView = mSwipeRefreshLayout.findViewById(R.id.emptyLayout);
        mEmptyText = (TextView) mSwipeRefreshLayout.findViewById(R.id.emptyText);
        mEmptyCaption = (TextView) mSwipeRefreshLayout.findViewById(R.id.emptyCap);
        // Stays hidden until finishLoad finds no child rows.
        mEmptyView.setVisibility(GONE);
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        if (mLayoutManager != null) {
            mLayoutManager.setStackFromEnd(stackFromEnd);
        }
    }

    /**
     * Counts the wrapper's rows, so a visible footer adds one.
     */
    public int getItemCount() {
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    public void smoothScrollBy(int dx, int dy) {
        mRecyclerView.smoothScrollBy(dx, dy);
    }

    public void smoothScrollToPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setSelection(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Ends any refresh or load-more: clears mIsLoading, stops both spinners and drops the footer
     * before the empty check. That check counts only child rows, so a leftover footer cannot hide
     * an empty list. Does nothing beyond this without an adapter.
     */
    public void finishLoad(BaseFragment.EmptyType empty, int loadError) {
        mIsLoading = false;
        setRefreshing(false);
        mProgress.stop();
        if (mAdapter != null) {
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();

            if (mRefreshEnable) {
                mSwipeRefreshLayout.setEnabled(true);
            }
            if (mEmptyView != null && mShowEmpty && mAdapter.getChildItemCount() == 0) {
                mEmptyView.setVisibility(VISIBLE);
                mEmptyCaption.setVisibility(GONE);
                // Reset on every call because the Train branch makes the text clickable.
                mEmptyText.setEnabled(false);
                mEmptyText.setClickable(false);
                // Any loadError other than 0 or 4 wins over the empty type and shows the network
                // message.
                if (loadError != 0 && loadError != 4) {
                    mEmptyText.setText(R.string.justempty_network);
                    mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_empty_network, 0, 0);
                } else if (empty == BaseFragment.EmptyType.Search) {
                    mEmptyText.setText(R.string.empty_search);
                    mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_empty_search, 0, 0);
                } else if (empty == BaseFragment.EmptyType.Train) {
                    mEmptyCaption.setVisibility(VISIBLE);
                    mEmptyCaption.setText(R.string.empty_train);
                    mEmptyText.setText(Html.fromHtml(getContext().getString(R.string.now_to_apply)));
                    mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mEmptyText.setClickable(true);
                    mEmptyText.setEnabled(true);
                    // The click opens a new apply-list fragment; the view's context must be a
                    // BaseActivity for the cast to work.
                    mEmptyText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment fragment = CMApplyListFragment.newInstance(new Bundle());
                            ((BaseActivity) getContext()).PushFragmentToDetails(fragment);
                        }
                    });
                } else {
                    // Fallback for every other type, including Empty.
                    mEmptyText.setText(R.string.contacts_search_fail);
                    mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_empty_normal, 0, 0);
                }
            } else {
                mEmptyView.setVisibility(GONE);
            }
            // The footer comes back after 300 ms only when there are rows and the listener still
            // reports more; hasMore is false at this point, so the count is child rows only.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter.getItemCount() > 0 && mIXListViewListener != null && mIXListViewListener.hasMore()) {
                        mAdapter.setHasMore(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }
    }

    /**
     * Uses the Empty type, so only the network or default message can appear.
     */
    public void finishLoad(int loadError) {
        finishLoad(BaseFragment.EmptyType.Empty, loadError);
    }

    public void setShowEmpty(boolean show) {
        mShowEmpty = show;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        // Applies at once; later scrolls re-enable pulling only while this stays true.
        mSwipeRefreshLayout.setEnabled(mRefreshEnable);
    }

    /**
     * Starts a refresh from code: shows the spinner and blocks pulling until finishLoad. Unlike
     * the pull path it keeps the footer as it is.
     */
    public void refreshData() {
        mIsLoading = true;
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setEnabled(false);
        mEmptyView.setVisibility(GONE);
        if (mIXListViewListener != null) {
            mIXListViewListener.onRefresh();
        }
    }

    /**
     * The footer drawable takes colour values, not resource ids, so each id is resolved first;
     * e.g. two ids give two ARGB ints.
     */
    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
        Resources res = getResources();
        int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        mProgress.setColorSchemeColors(colorRes);
    }

    /**
     * The load trigger and the pull check use mLayoutManager, so only a LinearLayoutManager fits
     * here.
     */
    public void setLayoutManager(LinearLayoutManager layout) {
        mLayoutManager = layout;
        mRecyclerView.setLayoutManager(layout);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * A null adapter is ignored. The wrapper is created once and reused; before it takes another
     * child it leaves the list, which unregisters its observer from the old child. The child is
     * set before setAdapter because registering the wrapper's observer also registers on the
     * child. With init, finishLoad sets the initial empty view and footer.
     */
    public void setAdapter(RecyclerView.Adapter adapter, boolean init) {
        if (adapter != null) {
            if (mAdapter == null) {
                mAdapter = new RecyclerAdapter();
            } else {
                mRecyclerView.setAdapter(null);
            }
            mAdapter.setChildAdapter(adapter);
            mRecyclerView.setAdapter(mAdapter);
            if (init) {
                finishLoad(BaseFragment.EmptyType.Empty, 0);
            }
        }
    }

    /**
     * Always runs finishLoad to set up the empty view and footer.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter, true);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Only one custom decoration is tracked: a new one replaces the previous, and null only
     * removes it.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        if (decor != null) {
            mItemDecoration = decor;
            mRecyclerView.addItemDecoration(decor);
        }
    }

    public void removeItemDecoration() {
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = null;
    }

    public void setmIXListViewListener(IXListViewListener mIXListViewListener) {
        this.mIXListViewListener = mIXListViewListener;
    }

    /**
     * No effect until setAdapter has created the wrapper.
     */
    public void setEnableAnim(boolean enableAnim) {
        if (mAdapter != null) {
            mAdapter.setEnableAnim(enableAnim);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Child adapters must create this holder type because the wrapper is typed on it. Setting a
     * listener also hooks this holder onto itemView; the reported position is the wrapper
     * position, which matches the child's because the footer is last.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

        protected OnItemClickListener onItemClickListener = null;
        protected OnItemLongClickListener onItemLongClickListener = null;
        RecyclerAdapter recyclerAdapter = null;

        public ViewHolder(View view) {
            super(view);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Reports the long press as not consumed.
            return false;
        }
    }

    /**
     * Footer row; its ImageView shows the shared progress drawable.
     */
    public static class MoreViewHolder extends XRecyclerView.ViewHolder {

        ImageView progressView = null;

        public MoreViewHolder(View view) {
            super(view);
            progressView = (ImageView) view.findViewById(R.id.loadView);
        }
    }

    /**
     * Child rows keep their positions and types; at most one footer row follows them.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        private RecyclerView.Adapter<ViewHolder> mChildAdapter = null;
        private int mDuration = 300;
        private Interpolator mInterpolator = new LinearInterpolator();
        private int mLastPosition = -1;
        private boolean isFirstOnly = true;
        private RecyclerView.AdapterDataObserver mObserver = null;
        private boolean enableAnim = true;
        private boolean hasMore = false;

        public RecyclerAdapter() {
            // Forwards change notifications from the child adapter to this wrapper
            mObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            };
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setChildAdapter(RecyclerView.Adapter<ViewHolder> mAdapter) {
            this.mChildAdapter = mAdapter;
        }

        public void setEnableAnim(boolean enableAnim) {
            this.enableAnim = enableAnim;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int type) {
            ViewHolder holder;
            // The footer type is -1, so a child view type of -1 would be given a footer holder.
            if (type == VIEWHOLDER_TYPE_FOOT) {
                View view = LayoutInflater.from(group.getContext()).inflate(R.layout.li_xrecyler_foot, group, false);
                holder = new MoreViewHolder(view);
            } else {
                holder = mChildAdapter.createViewHolder(group, type);
            }
            // Back-link from every holder, footer or child, to this wrapper.
            holder.recyclerAdapter = this;
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEWHOLDER_TYPE_FOOT:
                    ((MoreViewHolder) holder).progressView.setImageDrawable(mProgress);
                    break;
                default:
                    mChildAdapter.onBindViewHolder(holder, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int item = getChildItemCount();
            // E.g. 10 child rows with hasMore give 11 rows, and position 10 is the footer.
            return item + (hasMore ? 1 : 0);
        }

        int getChildItemCount() {
            return mChildAdapter != null ? mChildAdapter.getItemCount() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position < getChildItemCount() ? mChildAdapter.getItemViewType(position) : VIEWHOLDER_TYPE_FOOT;
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            mChildAdapter.registerAdapterDataObserver(mObserver);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            mChildAdapter.unregisterAdapterDataObserver(mObserver);
        }

        /**
         * One slide-up animator from half the measured height to rest; an unmeasured view starts
         * at 0 and does not move.
         */
        protected Animator[] getAnimators(View view) {
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight() / 2, 0)
            };
        }
    }

    /**
     * Caller contract: onRefresh comes from a pull or refreshData and onLoadMore from reaching the
     * end, and each must be followed by finishLoad. hasMore decides both whether load-more starts
     * and whether the footer returns.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        boolean hasMore();
    }

}
