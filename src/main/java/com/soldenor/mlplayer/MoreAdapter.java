/*
 * Base adapter for lists that load in pages. Subclasses set mInflater, keep mbLoading current and
 * implement hasMoredata and RequestMore. getView handles two cases. When more data exists it
 * builds the trailing "more" row at the last position, and it may request the next page by itself.
 * Otherwise, while mbLoading is set, it builds a loading row. For any other position it returns
 * null.
 */
package com.soldenor.mlplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSettings;

/**
 * 更多显示的adapter
 *
 */
public abstract class MoreAdapter extends BaseAdapter {

    // Adapter中的inflater,由子类初始化
    protected LayoutInflater mInflater = null;

    /**
     * While true, no further RequestMore is fired, and the loading views are shown instead of the
     * button.
     */
    public boolean mbLoading = false;

    /**
     * One holder is shared by every "more" row; its fields are rebound each time that row is
     * inflated, so UpdateMoreView always acts on the most recently inflated one.
     */
    private final ViewMore more = new ViewMore();

    // 首次刷新views
    static class ViewFirstLoading {
        TextView txt;
        ProgressBar pbar;
    }

    // more加载的views
    static class ViewMore {
        TextView txt;
        ProgressBar pbar;
        Button Btnmore;
    }

    /**
     * @return true,如果还有更多的数据需要获取
     */
    public abstract boolean hasMoredata();

    /**
     * 需要加载更多数据时调用,由子类实现获取更多数据
     */
    public abstract void RequestMore();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object oclass = null;

        // Whether convertView can be reused is decided by the simple class name of its tag.
        if (convertView != null)
            oclass = convertView.getTag();

        String strClass = new String();
        if (oclass != null)
            strClass = oclass.getClass().getSimpleName();

        // The "more" row is used only for the last position, and only while hasMoredata reports
        // more pages.
        if (hasMoredata() && position == this.getCount() - 1) {

            if (convertView == null
                    || !strClass.equalsIgnoreCase("MoreHolder")) {
                convertView = mInflater.inflate(R.layout.list_more,parent, false);
                more.pbar = (ProgressBar) convertView.findViewById(R.id.MoreProgress);
                more.txt = (TextView) convertView.findViewById(R.id.MoreText);
                more.Btnmore = (Button) convertView.findViewById(R.id.Btnmore);
                more.Btnmore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Ignores taps while a page is already loading, so no duplicate requests
                        // are made.
                        if (!mbLoading)
                            MoreAdapter.this.RequestMore();
                    }
                });
                convertView.setTag(more);
            }

            // With auto-load on, merely showing the last row fetches the next page without a tap;
            // the mbLoading check prevents a repeat request on each rebind.
            if (CMSettings.GetInstance().GetAutoLoadMore() && mbLoading == false) {
                RequestMore();
            }
            UpdateMoreView();

        } else if (mbLoading) {
            // This covers every position except a "more" row while loading; a fresh loading layout
            // is inflated unless the recycled view already holds one.
            if (convertView == null
                    || !strClass.equalsIgnoreCase("ViewFirstLoading")) {
                convertView = mInflater.inflate(R.layout.list_loading,parent, false);
                final ViewFirstLoading viewLoad = new ViewFirstLoading();
                viewLoad.pbar = (ProgressBar) convertView
                        .findViewById(R.id.LoadProgress);
                viewLoad.txt = (TextView) convertView
                        .findViewById(R.id.LoadText);
                convertView.setTag(viewLoad);
            } else {
                final ViewFirstLoading viewLoad = (ViewFirstLoading) convertView
                        .getTag();

            }

        } else {
            // Positions that are neither the "more" row nor loading get no view from this base
            // class.
            convertView = null;
        }

        return convertView;
    }

    /**
     * While loading, the progress bar and the "loading" text replace the button; otherwise only
     * the button is shown.
     */
    private void UpdateMoreView() {
        if (mbLoading) {
            more.pbar.setVisibility(View.VISIBLE);
            more.txt.setVisibility(View.VISIBLE);
            more.txt.setText(CMGlobal.getInstance().GetApplication().getString(R.string.loading));
            more.Btnmore.setVisibility(View.GONE);
        } else {
            more.pbar.setVisibility(View.GONE);
            more.txt.setVisibility(View.GONE);
            more.Btnmore.setVisibility(View.VISIBLE);
        }
    }

}
