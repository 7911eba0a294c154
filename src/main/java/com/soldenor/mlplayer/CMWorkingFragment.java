/*
 * Shows a pull-to-refresh list filled by a CMBrowser request. The inner WorkingAdapter is at once
 * the list's adapter, its refresh and load-more listener, and the data listener of the browser. A
 * refresh creates or reuses the CMBrowser and calls RequestPisitionCourse, load-more asks for the
 * next page, and OnUpdateDataFinish ends the list's loading state and redraws it. Resume and pause
 * start and cancel the adapter's scrolling, and destroying the view cancels any pending request
 * and detaches the adapter.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

public class CMWorkingFragment extends BaseFragment {

    private WorkingAdapter mWorkingAdapter = null;
    private XRecyclerView mlistView = null;
    private CMBrowser mBrowser = null;

    public static CMWorkingFragment newInstance(String title) {
        CMWorkingFragment f = new CMWorkingFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ui_list, container, false);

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

        if (mWorkingAdapter == null) {
            mWorkingAdapter = new WorkingAdapter(getActivity(), "");
        }

        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mWorkingAdapter = new WorkingAdapter(getActivity(), "");
        mlistView.setAdapter(mWorkingAdapter);
        mlistView.setmIXListViewListener(mWorkingAdapter);
        // Starts the first load once the adapter and listener are attached.
        mlistView.refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mBrowser != null) {
            // A pending request is cancelled first because its finish callback uses mlistView,
            // which is cleared just below.
            mBrowser.Cancel();
        }
        mlistView.setAdapter(null);
        mlistView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWorkingAdapter != null) {
            mWorkingAdapter.startScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWorkingAdapter != null) {
            mWorkingAdapter.cancelScroll();
        }
    }

    public class WorkingAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener,
            XRecyclerView.IXListViewListener {

        public WorkingAdapter(Context c, String name) {
            super(c);
        }

        public void LoadData() {
            // The handler is created once, with this adapter as its listener, and kept on the
            // adapter so later refreshes reuse it; mBrowser holds it too so onDestroyView can
            // cancel it.
            if (mWorkingAdapter.mContenthandler == null) {
                mWorkingAdapter.mContenthandler = new CMBrowser(this);
            }
            mBrowser = (CMBrowser) mWorkingAdapter.mContenthandler;
            mBrowser.RequestPisitionCourse();

            notifyDataSetChanged();
        }


        @Override
        public void SelectItem(TBrowserItem item) {
            ((BaseActivity) getActivity()).PopFragments();
            if (item != null) {
                super.SelectItem(item);
            }
        }

        @Override
        public void OnUpdateDataProgress(int nPercent) {
        }

        @Override
        public void OnUpdateDataFinish(int Result) {
            // Runs for success and failure alike, passing the result code to both the list and the
            // message display.
            CMWorkingFragment.this.cancelWait();
            mlistView.finishLoad(Result);
            mWorkingAdapter.notifyDataSetChanged();
            CMWorkingFragment.this.showCallbackMsg(Result);
        }


        @Override
        public void onRefresh() {
            mWorkingAdapter.LoadData();
        }

        @Override
        public void onLoadMore() {
            // Before the first refresh there is no handler, so load-more does nothing.
            if (mContenthandler != null) {
                CMBrowser mBrowser = (CMBrowser) mContenthandler;
                mBrowser.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            // Reports no more pages until a handler exists, and after that until the handler says
            // it has reached the end.
            return mContenthandler != null && !mContenthandler.IsEnd();
        }
    }

}
