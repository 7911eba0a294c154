/*
 * Shows a paged list of subjects for one category, taken from the id, flag and title arguments.
 * The adapter serves both as the RecyclerView adapter and as the XRecyclerView load listener: a
 * refresh calls GetList with the category ID and flag, a load-more calls RequestMore, and IsEnd
 * decides whether more pages exist. The CMSubjectList reports back through OnUpdateDataFinish,
 * which passes the result to the list view and redraws the rows. Tapping a row opens that
 * subject's detail page, and the search menu item opens a search page given this list's flag.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSubjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSubjectListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * 专题列表
 */
public class CMSubjectListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    XRecyclerView listview;
    MyAdpater adapter;
    /**
     * Created on the first view build and kept, so building the view again keeps the loaded rows.
     */
    CMSubjectList subjectList;
    //flag: 专题分类
    String mFlag;
    //专题分类ID
    String mID;
    //专题标题
    String mTitle;


    /**
     * 专题列表
     * @param categoryid 专题分类ID
     * @param flag 专题分类
     * @param categoryTitle 父级分类名称
     */
    public static CMSubjectListFragment newInstance(String categoryid, String flag, String categoryTitle) {
        CMSubjectListFragment f = new CMSubjectListFragment();
        Bundle b = new Bundle();
        b.putString("flag", flag);
        b.putString("id", categoryid);
        b.putString("title", categoryTitle);

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made in onCreate, not with the view, so it outlives view rebuilds along
        // with the list.
        if (adapter == null) {
            adapter = new MyAdpater();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as empty strings; without any arguments the three fields stay
            // null.
            mFlag = bundle.getString("flag", "");
            mID = bundle.getString("id", "");
            mTitle = bundle.getString("title", "");
        }
    }

    //创建view
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_subjectlist, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty title falls back to the generic list title; a null mTitle fails this test and
        // is passed to setTitle as is.
        if ("".equals(mTitle)) {
            setTitle(getString(R.string.title_subjectlist));
        } else {
            setTitle(mTitle);
        }
        setLeftBack();
        setMenu(R.menu.menu_browser_new);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_search:
                        // The search page is given this list's category flag.
                        CMSearchListFragment fragment = CMSearchListFragment.newInstance(3, null, true, mFlag);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                        break;
                }
                // Returns true for every item, so all menu clicks count as handled.
                return true;
            }
        });

        listview = (XRecyclerView) getView().findViewById(R.id.list);
        listview.setAdapter(adapter);
        //设置加载回调接口
        listview.setmIXListViewListener(adapter);
        if (subjectList == null) {
            subjectList = new CMSubjectList();
        }

        subjectList.SetListener(this);
        // Only an empty list triggers the first refresh; posting it runs the call later on the UI
        // thread, after this method returns.
        if (subjectList.size() == 0) {
            listview.post(new Runnable() {
                @Override
                public void run() {
                    listview.refreshData();
                }
            });
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        if (getView() != null) {
            // The result code goes to the list view before the rows are redrawn and the message is
            // shown.
            listview.finishLoad(Result);
            adapter.notifyDataSetChanged();
            showCallbackMsg(Result);
        }
    }

    /**
     * 专题列表adapter
     */
    public class MyAdpater extends RecyclerView.Adapter<ViewHolder> implements
            XRecyclerView.IXListViewListener {
        //item点击监听
        private XRecyclerView.OnItemClickListener onItemClickListener;

        public MyAdpater() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The clicked position maps straight to the list index, as in
                    // onBindViewHolder.
                    TSubjectListItem item = getItem(position);
                    // Only the subject ID is passed; the detail page loads the rest itself.
                    CMSubjectDetailFragment f = CMSubjectDetailFragment.newInstance(item.GetID());
                    ((BaseActivity) getActivity()).PushFragmentToDetails(f);

                }
            };
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subject, parent, false);
            return new ViewHolder(view, onItemClickListener);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TSubjectListItem item = getItem(position);
            holder.imageView.setImageURI(Uri.parse(item.GetImage()));
            holder.textTitle.setText(item.GetTitle());
            // The publish date is formatted into the course_pubdate string resource.
            holder.textPub.setText(getString(R.string.course_pubdate, item.GetPubStart()));
        }

        @Override
        public int getItemCount() {
            // Zero rows until the list exists, so the adapter can be attached before
            // onActivityCreated creates the list.
            return subjectList == null ? 0 : subjectList.size();
        }


        public TSubjectListItem getItem(int pos) {
            // Unlike getItemCount, this assumes the list exists; the cast relies on the list
            // holding TSubjectListItem entries.
            return (TSubjectListItem) subjectList.get(pos);
        }

        @Override
        public void onRefresh() {
            //重新获取专题列表，刷新当前页
            subjectList.GetList(mID, mFlag);
        }

        @Override
        public void onLoadMore() {
            //加载下一页
            subjectList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // More pages are offered until the list reports its end.
            return !subjectList.IsEnd();
        }
    }//end adapter

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView textTitle, textPub;

        /**
         * 创建专题列表View holer
         */
        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            // Binds the three row views once and hands the shared click listener to the base
            // holder.
            super(itemView);

            textTitle = (TextView) itemView.findViewById(R.id.title);
            textPub = (TextView) itemView.findViewById(R.id.detail);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            setOnItemClickListener(onItemClickListener);
        }
    }

}
