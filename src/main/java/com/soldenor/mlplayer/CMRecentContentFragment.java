/*
 * Lists recent content items in a pull-to-refresh recycler, arranged as a timeline by publication
 * date. MyAdapter is both the list adapter and the listener for refresh, load-more and data-finish
 * events. A refresh lazily creates a CMRecentContent handler and calls Update, load-more calls
 * RequestMore, and OnUpdateDataFinish ends the list's loading state and stores the total count.
 * Rows are read straight from the handler, and each row's type, date label, year header and
 * connector-line height come from comparing its pub date with its neighbours'. The handler is
 * cancelled when the view is destroyed.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMRecentContent;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.FlowLayout;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CMRecentContentFragment extends BaseFragment {
    private MyAdapter mAdapter = null;
    private XRecyclerView mlistView = null;
    /**
     * Shared by the fragment and MyAdapter; null until the first refresh, so getItemCount is 0 and
     * hasMore is false before that.
     */
    private CMContenthandler mContenthandler = null;

    public static CMRecentContentFragment newInstance(String title) {
        CMRecentContentFragment f = new CMRecentContentFragment();

        Bundle b = new Bundle();
        b.putString("title", title);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_recycler, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            setTitle(extras.getString("title"));
        }
        setLeftBack();
        setMenu(0);

        // An existing adapter is kept if the fragment's view is rebuilt, so it is created only on
        // the first pass.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.xRecyclerView);
        mlistView.addItemDecoration(null);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        mlistView.setEnableAnim(false);
        // Posted so the first refresh starts after onActivityCreated has returned and the list is
        // fully set up.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (mlistView != null)
                    mlistView.refreshData();
            }
        });
    }

    @Override
    protected void emptyRefresh() {
        super.emptyRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops any request in flight so it does not report back to a destroyed view.
        if (mContenthandler != null)
            mContenthandler.Cancel();
    }

    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_NORMAL = 2;
        public static final int VIEW_TYPE_CUT = 3;

        /**
         * Today's year, month and day as strings, taken once when the adapter is built and used to
         * label rows as today or yesterday.
         */
        private String[] date = null;

        public MyAdapter() {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            date = fmt.format(new Date()).split("-");
        }

        @Override
        public void OnUpdateDataProgress(int nPercent) {
        }

        @Override
        public void OnUpdateDataFinish(int Result) {
            // The result can arrive after the view is gone; in that case nothing is touched.
            if (getView() != null) {
                mlistView.finishLoad(Result);

                if (Result == 0) {
                    // Only a successful load (0) copies the handler's TotalCount into CMMyInfo.
                    CMMyInfo.GetInstance().SetStudyrecord(mContenthandler.TotalCount());
                }

                showCallbackMsg(Result);
            }
        }

        /**
         * The handler is created once with this adapter as its listener; every later refresh
         * reuses it and calls Update again.
         */
        public void LoadData() {
            if (mContenthandler == null) {
                mContenthandler = new CMRecentContent(this);
            }

            CMRecentContent mRecent = (CMRecentContent) mContenthandler;
            mRecent.Update();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == VIEW_TYPE_HEAD)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_recent_head, parent, false);
            else if (viewType == VIEW_TYPE_NORMAL)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_recent, parent, false);
            else view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_recent_cut, parent, false);

            return new ViewHolder(view, viewType);
        }

        public TBrowserItem getItem(int position) {
            return mContenthandler.get(position);
        }

        /**
         * Row 0 is always HEAD. For later rows, when Utils.compileWithYear(previous, current) is
         * true, an equal date string gives NORMAL and a different one CUT; when it is false the
         * row stays HEAD, which shows a year header at non-zero positions.
         */
        @Override
        public int getItemViewType(int position) {
            int nType = VIEW_TYPE_HEAD;

            if (position != 0) {
                String datePrev = getItem(position - 1).GetPubdate();
                String dateLater = getItem(position).GetPubdate();

                if (Utils.compileWithYear(datePrev, dateLater)) {
                    if (datePrev.equals(dateLater)) nType = VIEW_TYPE_NORMAL;
                    else nType = VIEW_TYPE_CUT;
                }
            }

            return nType;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            TBrowserItem item = getItem(position);

            holder.titlename.setText(item.GetTitle());
            int viewType = getItemViewType(position);
            // NORMAL rows share the previous row's date, so their date text is blanked.
            if (viewType == VIEW_TYPE_NORMAL)
                holder.textdate.setText("");
            else {
                // A date of three dash-separated parts is turned into a label; any other string is
                // shown as it is.
                String[] strings = item.GetPubdate().split("-");
                if (strings.length == 3) {
                    SpannableString spannableString = null;
                    // Today and yesterday are matched only within the current year and month, and
                    // yesterday by day number alone, so today's day 15 and an item's day 14 give
                    // yesterday, but the last day of the previous month does not.
                    if (strings[0].equals(date[0]) && strings[1].equals(date[1])) {
                        if (strings[2].equals(date[2]))
                            spannableString = new SpannableString(getString(R.string.today));
                        else if (Integer.parseInt(date[2]) - Integer.parseInt(strings[2]) == 1)
                            spannableString = new SpannableString(getString(R.string.yesterday));
                    }

                    // Other dates read day, then month, then the month string, with only the day
                    // styled: parts yyyy, 05, 14 give "1405" plus the month string, with "14" in
                    // text_subhead.
                    if (spannableString == null) {
                        spannableString = new SpannableString(strings[2] + strings[1] + getString(R.string.month));
                        spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_subhead), 0, strings[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_subhead), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    holder.textdate.setText(spannableString);
                } else holder.textdate.setText(item.GetPubdate());
            }

            // The year header appears only on HEAD rows after the first; the first row's header
            // stays hidden.
            if (viewType == VIEW_TYPE_HEAD) {
                if (position == 0) holder.yearLayout.setVisibility(View.GONE);
                else {
                    holder.yearLayout.setVisibility(View.VISIBLE);
                    holder.textYear.setText(item.GetPubdate().split("-")[0] + getString(R.string.year));
                }
            }

            ViewGroup.LayoutParams params = holder.line.getLayoutParams();
            // Applies when the row is the last or compileWithYear fails against the next row;
            // short-circuiting keeps getItem(position + 1) from running past the end. Such rows
            // get a line height by type (none for HEAD) and a bottom margin, other rows the full
            // line and no margin; both branches set the margin because recycled holders keep
            // earlier values.
            if (position == getItemCount() - 1 || !Utils.compileWithYear(item.GetPubdate(), getItem(position + 1).GetPubdate())) {
                params.height = (viewType == VIEW_TYPE_NORMAL) ? getActivity().getResources().getDimensionPixelOffset(R.dimen.recent_line_height_normal) : (viewType == VIEW_TYPE_CUT ? getActivity().getResources().getDimensionPixelOffset(R.dimen.recent_line_height_cut) : 0);
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_normal));
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
                params.height = getActivity().getResources().getDimensionPixelOffset(R.dimen.recent_line_height);
            }
            holder.line.setLayoutParams(params);

            // The tag strip is rebuilt from the item's mark titles on every bind.
            holder.flowLayout.setAdapter(new ItemAdapter.TagAdapter(holder.itemView.getContext(), item.GetMarkTitle()));

            // The item is looked up again at click time, using the position captured when the row
            // was bound.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TBrowserItem item = getItem(position);
                    if (item != null) {
                        CMGlobal.getInstance().NavgateItem(getActivity(), item, -1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return (mContenthandler == null) ? 0 : mContenthandler.size();
        }

        @Override
        public void onRefresh() {
            LoadData();
        }

        @Override
        public void onLoadMore() {
            CMRecentContent mBrowser = (CMRecentContent) mContenthandler;
            mBrowser.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // False before the first refresh and once the handler reports its end.
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }

    /**
     * One holder type serves all three layouts; yearLayout and textYear stay null where a layout
     * lacks them, and only HEAD rows use them.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        public TextView titlename;
        public TextView textdate;

        int viewType = 0;

        ViewGroup pointLayout = null;
        ViewGroup contentLayout = null;
        FlowLayout flowLayout = null;
        LinearLayout yearLayout = null;
        TextView textYear = null;
        View line = null;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            titlename = (TextView) itemView.findViewById(R.id.textname);
            textdate = (TextView) itemView.findViewById(R.id.textdate);

            pointLayout = (ViewGroup) itemView.findViewById(R.id.pointLayout);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.contentLayout);
            flowLayout = (FlowLayout) itemView.findViewById(R.id.flowLayout);

            View view = itemView.findViewById(R.id.yearLayout);
            if (view != null) yearLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.textYear);
            if (view != null) textYear = (TextView) view;

            line = itemView.findViewById(R.id.line);

            this.viewType = viewType;
        }
    }
}
