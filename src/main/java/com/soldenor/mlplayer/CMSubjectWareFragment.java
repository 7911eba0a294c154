/*
 * Lists the courseware entries of a subject from a CMSubjectList shared with the detail page,
 * where item 0 is the subject itself and each later item is one row. The list arrives by reference
 * through newInstance and later through updateCourseInfo, not through arguments, so the adapter
 * reads whatever list the fragment holds at bind time. A tap branches on the item's flag: exams
 * open a survey page, coursewares are copied into a TBrowserItem and opened through CMGlobal,
 * courses open the course info page, and any other flag shows a toast.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSubjectList;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TSubjectListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

/**
 * 专题课件
 */
public class CMSubjectWareFragment extends BaseFragment {
    RecyclerView mListView = null;
    SubwareAdapter mAdapter;
    CMSubjectList subjectList;

    /**
     * 专题课件
     */
    public CMSubjectWareFragment() {
        mListView = null;
        mAdapter = null;
    }

    /**
     * The list is stored directly on the instance rather than in arguments, so it is not part of
     * the argument bundle.
     */
    public static CMSubjectWareFragment newInstance(CMSubjectList list) {
        CMSubjectWareFragment f = new CMSubjectWareFragment();
        f.subjectList = list;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //创建view
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_courseinfo_ware, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (RecyclerView) getView().findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Rows are separated with the divider from the course info ware page, inset by the normal
        // padding.
        mListView.addItemDecoration(new CMCourseInfoWareFragment.CourseInfoWareDivider(getActivity(), getResources().getDimensionPixelOffset(R.dimen.padding_normal)));
        // The adapter reads subjectList on each bind, so a list given before the view existed
        // shows up here.
        mAdapter = new SubwareAdapter();
        mListView.setAdapter(mAdapter);
    }



    public void updateCourseInfo(CMSubjectList list){
        subjectList = list;
        // Before the view is built only the reference changes; onActivityCreated then builds an
        // adapter over it.
        if (mAdapter != null && getView() != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class SubwareAdapter extends RecyclerView.Adapter<ViewHolder> {
        private XRecyclerView.OnItemClickListener onItemClickListener  = null;

        public SubwareAdapter() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    TSubjectListItem item = getItem(position);
                    if (item != null) {
                        //获取课件的FLAG,根据FLAG区分不同的类型
                        String mFlag = item.GetFlag();
                        if (mFlag.equals("exam")) {
                            //测验
                            CMSurveyMedelFragment frag = CMSurveyMedelFragment
                                    .newInstance(0, 3,
                                            item.GetID(), null);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(frag);

                        } else if ( mFlag.equals("courseware")){
                            //课件

                            TBrowserItem browserItemitem = new TBrowserItem();

                            // Only ID, type, flag, URL and title are copied into the browser item.
                            browserItemitem.SetID(item.GetID());
                            browserItemitem.SetType(item.GetType());
                            browserItemitem.SetFlag(item.GetFlag());
                            browserItemitem.SetUrl(item.GetUrl());
                            browserItemitem.SetTitle(item.GetTitle());

                            CMGlobal gl = CMGlobal.getInstance();
                            // The row position is passed, not the list index, which is position +
                            // 1.
                            gl.NavgateItem(getActivity(),browserItemitem,position);

                        }
                        //课件flag = course，打开课程详情
                        else if( mFlag.equals("course")){

                            // Only the item ID identifies the course to open.
                            CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), 0);
                             ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

                        }
                        else {
                            //其他未知类型
                            toastShow(getString(R.string.subject_out_type));
                        }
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
            TSubjectListItem item = getItem(position);
            if (item != null) {
                // Rows are numbered from 1, e.g. position 0 shows "1 " plus the title of list item
                // 1.
                holder.title.setText((position+1) + " " + item.GetTitle());
                // The learned text, rightimage view and order number of the shared row layout are
                // hidden for subject items.
                holder.textlearned.setVisibility(View.GONE);
                holder.right.setVisibility(View.GONE);
                holder.textOrder.setVisibility(View.GONE);
            }
        }

        public TSubjectListItem getItem(int pos) {
            // Skips item 0, the subject header: row 0 reads item 1, row 2 reads item 3.
            TSubjectListItem item = (TSubjectListItem) subjectList.get( pos + 1);
            return item;
        }


        @Override
        public int getItemCount() {
            // One row fewer than the list size: 4 items give 3 rows, 1 item gives 0, and a null or
            // empty list gives 0.
            return (subjectList != null && subjectList.size() != 0) ? subjectList.size()-1 : 0;
        }
    }

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        ImageView right;
        TextView title, textlearned, textOrder;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            // Looks up the four views of li_courseinfo once and attaches the shared click
            // listener.
            right = (ImageView) itemView.findViewById(R.id.rightimage);
            title = (TextView) itemView.findViewById(R.id.title);
            textlearned = (TextView) itemView.findViewById(R.id.textlearn);
            textOrder = (TextView) itemView.findViewById(R.id.orderNum);
            setOnItemClickListener(onItemClickListener);
        }
    }
}
