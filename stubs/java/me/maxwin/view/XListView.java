/*
 * Stand-in for the XListView widget (a pull-to-refresh ListView copied into apps, in no package
 * here): a ListView whose listener is asked to load more when the last row shows.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        boolean hasMore();
    }

    private IXListViewListener listener;
    private boolean loadingMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (listener != null && !loadingMore && total > 0 && first + visible >= total) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        loadingMore = false;
    }
}
