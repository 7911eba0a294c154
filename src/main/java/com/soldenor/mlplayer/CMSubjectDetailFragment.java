/*
 * Shows one subject: a header with title, publish date and image, and a tabbed pager whose pages
 * are built from the tab_subinfo title array. Once the activity exists, the fragment creates or
 * reuses a CMSubjectList, registers itself as its listener and, while the list is empty, requests
 * the subject detail for the ID from its arguments. When the request finishes, OnUpdateDataFinish
 * refreshes the header from item 0 and pushes the data into whichever pages exist: the list itself
 * to the courseware page and the description strings to the description page. Pages are cached by
 * their title resource ID, so the same fragment is reused when the pager is built again.
 */
package com.soldenor.mlplayer;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSubjectList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSubjectListItem;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;

/**
 * 专题详情
 */
public class CMSubjectDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    // 专题内容ID
    public static String ID = "id";
    /**
     * Argument keys; of these, newInstance and onCreate use only ID.
     */
    public static String TITLE = "title";
    public static String IMAGE = "image";
    public static String PUBSTART = "pubstart";
    public static String DESCRIPTION = "description";
    public static String MARKDOWM = "markcontent";
    public static String MARKID = "smarkid";
    // 专题内容ID
    String mId = "";
    String mTitle = "";
    String mImage = "";
    String mPubStart = "";
    /**
     * Copied from item 0 by updateUI and handed to the description page by updateAll, so they must
     * be set before updateAll runs.
     */
    String mDescription = "";
    String mMarkcontent = "";
    String mMarkid = "";
    /**
     * Holds the subject as item 0; the same instance is given to the courseware page, which lists
     * the items after it.
     */
    CMSubjectList subjectList;
    ViewPager viewPager;
    private PageAdapter mPageAdapter;
    SmartTabLayout smartTab;
    TextView textTitle;
    TextView textTv;
    SimpleDraweeView imageCourse;
    Button mButPv;

    /**
     * 专题课程详情
     */
    public CMSubjectDetailFragment() {
        viewPager = null;
        mPageAdapter = null;
        smartTab = null;
        textTitle = null;
        textTv = null;
        imageCourse = null;

    }

    /**
     * 专题课程详情
     * @param id 专题内容ID
     */
    public static CMSubjectDetailFragment newInstance(String id) {
        // Only the ID goes into the arguments; everything else is loaded from it in
        // onActivityCreated.
        CMSubjectDetailFragment f = new CMSubjectDetailFragment();
        Bundle b = new Bundle();
        b.putString(ID, id);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mId = args.getString(ID);
        }

    }

    //创建view
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_courseinfo, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        textTitle = (TextView) getView().findViewById(R.id.course_title);
        textTv = (TextView) getView().findViewById(R.id.vc);
        imageCourse = (SimpleDraweeView) getView().findViewById(R.id.leftimage);

        mButPv = (Button) getView().findViewById(R.id.pvbutton);
        mButPv.setVisibility(View.GONE);
        // The child fragment manager makes the pages belong to this fragment; the adapter
        // constructor reads resources, so the fragment must already be attached, which holds here.
        mPageAdapter = new PageAdapter(getChildFragmentManager());
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        smartTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        viewPager.setAdapter(mPageAdapter);
        smartTab.setViewPager(viewPager);

        // The list lives on the fragment, not the view, so when the view is built again the loaded
        // data is reused and no new request is sent.
        if (subjectList == null) {
            subjectList = new CMSubjectList();
        }
        // Registering again on each view build routes the finish callback to this instance.
        subjectList.SetListener(this);
        if (subjectList.size() == 0) {
            subjectList.GetSubjectDetail(mId);
        }
        // Renders at once when data is already there; on a fresh load it does nothing and the
        // header fills in from OnUpdateDataFinish.
        updateUI();

    }


    /**
     * 用专题信息刷新界面
     */
    public void updateUI() {
        // Item 0 carries the subject itself; a missing or empty list leaves the header and the
        // description fields untouched.
        if (subjectList != null && subjectList.size() != 0) {
            TSubjectListItem item = (TSubjectListItem) subjectList.get(0);

            textTitle.setText(item.GetTitle());
            textTv.setText(getString(R.string.course_pubdate, item.GetPubStart()));
            imageCourse.setImageURI(Uri.parse(item.GetImage()), getActivity());

            mDescription = item.GetDescription();
            mMarkcontent = item.GetMarkcontent();
            mMarkid = item.GetMarkid();
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // The callback can arrive after the view is gone, so views and the adapter are touched
        // only while it exists.
        if (getView() != null) {
            mPageAdapter.notifyDataSetChanged();
            // updateUI must run before updateAll so the description page receives the freshly
            // copied fields rather than the previous ones.
            updateUI();
            //通知课件列表页面更新数据
            mPageAdapter.updateAll();
            showCallbackMsg(Result);
        }
    }

    /**
     * pager适配
     */
    public class PageAdapter extends FragmentPagerAdapter {
        /**
         * Page fragments keyed by tab title resource ID, not by position.
         */
        SparseArray<Fragment> fragments = null;
        int[] titles = null;
        FragmentManager fm = null;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            // Each array entry is a string resource ID; an entry that is not a resource becomes 0.
            TypedArray array = getResources().obtainTypedArray(R.array.tab_subinfo);
            titles = new int[array.length()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = array.getResourceId(i, 0);
            }
            array.recycle();
            fragments = new SparseArray<>();
        }

        private Fragment newItem(int position) {
            Fragment fg = null;
            // The page type is chosen by the tab's title resource; any other title gives null.
            switch (titles[position]) {
                case R.string.courseinfo_desc:
                    fg = CMSubjectDesFragment.newInstance();
                    break;
                case R.string.courseinfo_warelist:
                    fg = CMSubjectWareFragment.newInstance(subjectList);
                    break;
            }
            return fg;
        }

        public Fragment getFragment(int id) {
            // Keyed by title resource ID; returns null until that page has been created.
            return fragments.get(id);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A page that the fragment manager still holds under its tag, when the view was built
            // again, is taken instead of a new one.
            Fragment fragment = fm.findFragmentByTag("" + (container.getId() + position));
            // Caching the found page lets getItem and updateAll reach the instance the manager
            // already holds.
            if (fragment != null) {
                fragments.put(titles[position], fragment);
            } else {
                fragment = getItem(position);
            }
            FragmentTransaction ft = fm.beginTransaction();
            //已添加过的页面重新关联，否则新增
            if (fragment.getTag() != null) {
                ft.attach(fragment);
            } else {
                // The tag is the integer sum of container ID and position turned into text, e.g.
                // container 1000 and position 1 give "1001", the same string the lookup above
                // builds.
                ft.add(container.getId(), fragment, "" + (container.getId() + position));
            }
            // Each call commits its own transaction for this one page.
            ft.commit();
            return fragment;
        }

        //通知课件列表页面更新数据
        public void updateAll() {
            Fragment f = null;
            // Pages not created yet are skipped; a courseware page made later still gets the list
            // through newInstance.
            for (int id : titles) {
                f = fragments.get(id);
                if (f != null) {
                    if (f instanceof CMSubjectWareFragment) {
                        ((CMSubjectWareFragment) f).updateCourseInfo(subjectList);
                    } else if (f instanceof CMSubjectDesFragment && f.getView() != null) {
                        ((CMSubjectDesFragment) f).updateView(mDescription, mMarkcontent, mMarkid);
                    } else if (f instanceof CMSubjectDesFragment) {
                        // A page without its view yet renders the values when its view is built.
                        ((CMSubjectDesFragment) f).updateData(mDescription, mMarkcontent, mMarkid);
                    }
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a page only once per title; later calls return the cached instance, which is
            // also the one instantiateItem adds.
            Fragment f = fragments.get(titles[position]);
            if (f == null) {
                f = newItem(position);
                fragments.put(titles[position], f);
            }
            return f;
        }

        @Override
        public int getCount() {
            // One page per entry of the title array.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
