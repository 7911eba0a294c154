package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMHomePage;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.zxing.CaptureActivity;

import java.util.HashMap;

public class CMHomePageFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    CMHomePage mHomePage = null;
    String mTitle = null;
    public static final int REQUEST_CODE_CONTENT = 10;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    HashMap<String, Boolean> clickMap = null;

    boolean loadFirst = true;

    private IMCommon.IMUpdateDataListener mPushMsgListener = new IMCommon.IMUpdateDataListener() {
        @Override
        public void OnUpdateDataProgress(int nPercent) {

        }

        @Override
        public void OnUpdateDataFinish(int Result) {
            if (CMHomePageFragment.this.getView() != null && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    };


    public static class MyAdapter extends ItemAdapter.MyAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CMItem aitem = mHeadItem.GetItem(position);
            final TBrowserItem item;
            if (aitem instanceof TBrowserItem) {
                item = (TBrowserItem) aitem;
            } else {
                item = new TBrowserItem();
                item.CopyFromCMItem(aitem);
            }

            SimpleDraweeView imgView = simpleDraweeViews[position];
            if (imgView == null) {

                imgView = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(R.layout.list_header_image, container, false);
                imgView.setAspectRatio(1.88f);
                imgView.setImageURI(Uri.parse(item.GetLargeimage()), container.getContext());
                simpleDraweeViews[position] = imgView;
            }

            ((ViewPager) container).addView(imgView);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMGlobal.getInstance().NavgateItem(cxt, item, -1);
                }
            });
            return imgView;
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_CONTENT = 2;
        public static final int VIEW_TYPE_BOTTOM_HEAD = 3;
        public static final int VIEW_TYPE_BOTTOM_COURSE = 4;
        public static final int VIEW_TYPE_SUBJECANDADS = 5;
        public static final int VIEW_TYPE_BOTTOM_UNKNOW = 6;


        int mHeadIndex = 0;

        public RecyclerAdpater() {
        }

        private MyAdapter headAdapter = null;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_browser,
                            parent, false);
                    holder = new ItemAdapter.HeadViewHolder(view);
                    break;
                case VIEW_TYPE_CONTENT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_content,
                            parent, false);
                    holder = new ContentHolder(view);
                    break;
                case VIEW_TYPE_BOTTOM_HEAD:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_bottom_head,
                            parent, false);
                    holder = new BottomHeadHolder(view);
                    break;
                case VIEW_TYPE_BOTTOM_COURSE:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_new_browser, parent, false);
                    holder = new ItemAdapter.CourseViewHolder(view);
                    break;
                case VIEW_TYPE_SUBJECANDADS:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_subads, parent, false);
                    holder = new SubContentHolder(view);
                    break;
                default:
                    // A section of a kind this screen does not know takes an empty row.
                    holder = new XRecyclerView.ViewHolder(new View(parent.getContext()));
                    break;
            }

            return holder;
        }


        public void startScroll() {

        }

        public void cancelScroll() {

        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder != null) {
                if (holder instanceof ItemAdapter.HeadViewHolder) {
                    final CMCatItem headitem = (CMCatItem) getItem(position);
                    final ItemAdapter.HeadViewHolder headHolder = (ItemAdapter.HeadViewHolder) holder;
                    if (headAdapter == null) {
                        headAdapter = new MyAdapter(getActivity());
                    }

                    headAdapter.setHeadItem(headitem, headHolder.mFlipper, mHeadIndex, headHolder.viewHandler);
                    headHolder.mFlipper.setAdapter(headAdapter);
                    headHolder.mHeadRadio.setViewPager(headHolder.mFlipper);
                    headHolder.mHeadRadio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            headAdapter.setWhat(position);
                            mHeadIndex = position;
                            headHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    if (headAdapter.getCount() > 0) {
                        headHolder.mFlipper.setCurrentItem(mHeadIndex);
                        headHolder.mHeadTitle.setText(headitem.GetItem(mHeadIndex).GetTitle());
                    }
                } else if (holder instanceof ContentHolder) {
                    final CMCatItem headitem = (CMCatItem) getItem(position);
                    ContentHolder contentHolder = (ContentHolder) holder;

                    contentHolder.gridView.setAdapter(new ContentAdapter(headitem));
                    contentHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ContentAdapter contentAdapter = (ContentAdapter) parent.getAdapter();
                            CMItem item = (CMItem) contentAdapter.getItem(position);
                            if (item != null) {
                                clickMap.put(item.GetFlag(), true);
                                BaseFragment fragment = Utils.getFragmentWithFlag(item.GetFlag(), item);
                                if (fragment != null) {
                                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_CODE_CONTENT, CMHomePageFragment.this);
                                }
                            }
                        }
                    });
                } else if (holder instanceof BottomHeadHolder) {
                    CMItem bottomHeadItem = getItem(position);
                    BottomHeadHolder bottomHeadHolder = (BottomHeadHolder) holder;

                    bottomHeadHolder.textView.setText(bottomHeadItem.GetTitle());
                } else if (holder instanceof ItemAdapter.CourseViewHolder) {
                    CMItem aItem = getItem(position);
                    ItemAdapter.CourseViewHolder contentHolder = (ItemAdapter.CourseViewHolder) holder;
                    final TBrowserItem item;
                    if (aItem instanceof TBrowserItem) {
                        item = (TBrowserItem) aItem;
                    } else {
                        item = new TBrowserItem();
                        item.CopyFromCMItem(aItem);
                    }
                    item.Refresh();
                    contentHolder.leftimage.setImageURI(Uri.parse(item.GetThumbs()));
                    contentHolder.title.setText(item.GetTitle());
                    contentHolder.vc.setText(String.valueOf(item.GetVC()));
                    contentHolder.pubdate.setText(getActivity().getString(R.string.course_pubdate, item.GetPubdate()));
                    contentHolder.comment.setText(String.valueOf(item.GetCommentcount()));
                    ((ItemAdapter.CourseViewHolder) holder).desc.setAdapter(new ItemAdapter.TagAdapter(((ItemAdapter.CourseViewHolder) holder).itemView.getContext(), item.GetMarkTitle()));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CMItem aItem = getItem(position);
                            final TBrowserItem item;
                            if (aItem instanceof TBrowserItem) {
                                item = (TBrowserItem) aItem;
                            } else {
                                item = new TBrowserItem();
                                item.CopyFromCMItem(aItem);
                            }
                            CMGlobal.getInstance().NavgateItem(getActivity(), item, -1);
                        }
                    });

                } else if (holder instanceof SubContentHolder) {
                    SubContentHolder subHolder = (SubContentHolder) holder;
                    final CMCatItem subitem = (CMCatItem) getItem(position);
                    subHolder.title.setText(subitem.GetTitle());
                    subHolder.gridView.setAdapter(new SubContentAdapter(subitem));
                    subHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SubContentAdapter contentAdapter = (SubContentAdapter) parent.getAdapter();
                            CMItem item = (CMItem) contentAdapter.getItem(position);
                            if (item != null) {
                                if (item.GetFlag().equals("subject")) {//专题
                                    CMSubjectDetailFragment f = CMSubjectDetailFragment.newInstance(item.GetID());
                                    ((BaseActivity) getActivity()).PushFragmentToDetails(f);
                                } else if (item.GetFlag().equals("course")) {//课程
                                    CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), 0);
                                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                } else {
                                    CMSubjectListFragment fragment = CMSubjectListFragment.newInstance(item.GetID(), item.GetFlag(), item.GetTitle());
                                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                }
                            }
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int i = 0; i < mHomePage.size(); i++) {
                CMItem item = mHomePage.get(i);
                if (item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list")) {
                    count += ((CMCatItem) item).GetItemCount();
                }
                if (!(item instanceof CMCatItem) || ((CMCatItem) item).GetItemCount() != 0)
                    count++;
            }
            return count;
        }

        public CMItem getItem(int position) {
            int count = 0;
            for (int i = 0; i < mHomePage.size(); i++) {
                CMItem item = mHomePage.get(i);
                if (!(item instanceof CMCatItem) || ((CMCatItem) item).GetItemCount() != 0)
                    count++;
                if (position == count - 1)
                    return mHomePage.get(i);
                if (item instanceof CMCatItem && ((CMCatItem) item).GetFlag().equals("list")) {
                    int childcount = ((CMCatItem) item).GetItemCount();
                    if (count - 1 < position && position <= count + childcount - 1) {

                        return ((CMCatItem) item).GetItem(position - count);
                    }
                    count += ((CMCatItem) item).GetItemCount();
                }
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            String flag = getItem(position).GetFlag();
            switch (flag) {
                case "banner":
                    return VIEW_TYPE_HEAD;
                case "grid":
                    return VIEW_TYPE_CONTENT;
                case "list":
                    return VIEW_TYPE_BOTTOM_HEAD;
                case "course":
                    return VIEW_TYPE_BOTTOM_COURSE;
                case "learnnews":
                    return VIEW_TYPE_SUBJECANDADS;
                default:
                    return VIEW_TYPE_BOTTOM_UNKNOW;

            }
        }

        @Override
        public void onRefresh() {
            if (loadFirst) {
                mHomePage.SetRequestType(1);
            } else {
                mHomePage.SetRequestType(0);
            }
            mHomePage.Request();
        }

        @Override
        public void onLoadMore() {
            mHomePage.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return false;
        }
    }


    public static CMHomePageFragment newInstance(String title) {
        CMHomePageFragment f = new CMHomePageFragment();
        Bundle bd = new Bundle();
        bd.putString("title", title);
        f.setArguments(bd);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            mTitle = bd.getString("title");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_homepage_layout, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof CMMainUI) {
            setLeftNaviImg(Uri.parse(CMMyInfo.GetInstance().GetHeadimage()));
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CMMainUI) getActivity()).OpenLeftMenu();
                }
            });
        } else {
            setLeftBack();
        }

        if (mTitle != null) {
            setTitle(mTitle);
        } else {
            setTitle(getString(R.string.homepage));
        }
        setMenu(R.menu.menu_browser_course);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_qrcode: {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        Bundle bd = new Bundle();
                        bd.putInt("mode", 0);
                        intent.putExtras(bd);
                        ((BaseActivity) getActivity()).setmFragListener(CMHomePageFragment.this);
                        ((BaseActivity) getActivity()).startActivityForResult(intent, 2);
                    }
                    break;
                    case R.id.menu_search:
                        CMSearchListFragment fragment = CMSearchListFragment.newInstance(0, null, false);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                        break;
                }
                return true;
            }
        });

        if(clickMap == null) {
            clickMap = new HashMap<>();
        }
        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        if (mHomePage == null) {
            mHomePage = new CMHomePage();
        }
        mHomePage.SetListener(this);

        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);

        if (mHomePage.size() == 0) {//数据为空
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });

        }
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        CMPushMsg.GetInstance().SetListener(mPushMsgListener);
        CMPushMsg.GetInstance().Update();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set again in onResume.
        CMPushMsg.GetInstance().SetListener(null);
        if (mAdapter != null) {
            mAdapter.cancelScroll();
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_CONTENT:
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                // A scanned sign-in code opens its sign-in page, as on the browser pages.
                if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("signId"))) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(
                            CMSignInfoFragment.newInstance(data.getStringExtra("signId"), 1, -1));
                }
                break;
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        if (getView() == null) return;
        loadFirst = false;
        recyclerView.finishLoad(Result);
        this.showCallbackMsg(Result);
    }


    public static class ContentHolder extends XRecyclerView.ViewHolder {
        GridView gridView = null;

        public ContentHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView.findViewById(R.id.gridView);
        }
    }

    public static class BottomHeadHolder extends XRecyclerView.ViewHolder {

        TextView textView = null;

        public BottomHeadHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    public static class SubContentHolder extends XRecyclerView.ViewHolder {
        GridView gridView = null;
        TextView title = null;

        public SubContentHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView.findViewById(R.id.subgridlist);
            title = (TextView) itemView.findViewById(R.id.subgridtitle);
        }
    }

    public class ContentAdapter extends BaseAdapter {
        class DetailHolder {
            SimpleDraweeView imageView;
            TextView unRead;
            TextView textTitle;
        }

        private CMCatItem mTopItem = null;

        public ContentAdapter(CMCatItem topItem) {
            mTopItem = topItem;
        }

        @Override
        public int getCount() {
            return mTopItem.GetItemCount();
        }

        @Override
        public Object getItem(int position) {
            return mTopItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_content_detail, parent, false);
                holder = new DetailHolder();
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                holder.unRead = (TextView) convertView.findViewById(R.id.sessionnum);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (DetailHolder) convertView.getTag();
            }
            CMItem item = (CMItem) getItem(position);

            int drawId = Utils.getDrawableId(Utils.DrawType.TypeHome, item.GetFlag());
            if (drawId != 0) {
                holder.imageView.getHierarchy().setPlaceholderImage(parent.getContext().getResources().getDrawable(drawId), ScalingUtils.ScaleType.FIT_CENTER);
            } //要在setImageRUI方法前面
            if (!TextUtils.isEmpty(item.GetImage())) {
                holder.imageView.setImageURI(Uri.parse(item.GetImage()), parent.getContext());
            }

            holder.textTitle.setText(item.GetTitle());
            if (item instanceof CMCatItem) {
                Boolean b = clickMap.get(item.GetFlag());

                int count;
                if (item.GetFlag().contains("pushmsg")) {
                    count = CMPushMsg.GetInstance().GetUnReadCount();
                } else {
                    count = ((CMCatItem) item).GetCount();
                }

                if (count > 0 && (b == null || !b)) {
                    holder.unRead.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        holder.unRead.setText("99+");
                    } else {
                        holder.unRead.setText("" + count);
                    }
                } else {
                    holder.unRead.setVisibility(View.GONE);
                }
            } else {
                holder.unRead.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public class SubContentAdapter extends BaseAdapter {

        private CMCatItem mTopItem = null;

        public SubContentAdapter(CMCatItem topItem) {
            mTopItem = topItem;
        }

        @Override
        public int getCount() {
            return mTopItem.GetItemCount();
        }

        @Override
        public Object getItem(int position) {
            return mTopItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_home_subcontent_detail, parent, false);
                holder = new DetailHolder();
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                holder.imageView.setAspectRatio(1.78f);
                convertView.setTag(holder);
            } else {
                holder = (DetailHolder) convertView.getTag();
            }
            CMItem item = (CMItem) getItem(position);

            if (!TextUtils.isEmpty(item.GetImage())) {
                holder.imageView.setImageURI(Uri.parse(item.GetImage()), parent.getContext());
            }
            return convertView;
        }

        class DetailHolder {
            SimpleDraweeView imageView;

        }

    }
}
