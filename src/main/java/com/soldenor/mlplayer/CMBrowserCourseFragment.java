/*
 * Shows one course category: a top banner pager that advances on its own, a grid of sub-categories
 * that expands and collapses with an animation, and tabbed inner browse pages under a draggable
 * app bar. onCreate takes the shared category store and the category index, and registers this
 * fragment as the store's listener. onActivityCreated wires the toolbar, tabs and grid. Each
 * onResume requests a data refresh, and OnUpdateDataFinish rebuilds the banner through
 * undateTopUI. The isShowTopPic flag is shared between the banner setup and CateAdapter's cell
 * counts, and onDestroyView stops the banner timer and detaches the app bar listeners.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives fragment results from the host activity and data-update callbacks from the category
 * store it registers with in onCreate.
 */
public class CMBrowserCourseFragment extends BaseFragment implements
        BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    /**
     * pCat is the shared category store; mItem is its entry at index, and its children fill both
     * the banner and the grid.
     */
    CMCategory pCat = null;
    CMCategoryItem mItem = null;

    private MyAdapter mAdapter = null;

    private ViewPagerCustom mViewPager = null;
    private SmartTabLayout rbgTab = null;
    CateAdapter cateAdapter = null;
    LinearLayout moreLayout = null;
    LinearLayout cateLayout = null;
    GridView gridView;
    /**
     * Position of this category in pCat, taken from the "index" argument; it stays 0 when no
     * arguments were set.
     */
    private int index;
    AppBarLayout mAppBarLayout = null;
    /**
     * Delay before the first banner step and the period between steps, in milliseconds (5 s).
     */
    public static final int SCROLL_TIME = 5000;
    FrameLayout topPic;
    /**
     * Set by undateTopUI; when true, child 0 of mItem is the banner source, so CateAdapter counts
     * one entry fewer.
     */
    boolean isShowTopPic = false;

    ViewPagerCustom mFlipper = null;
    TextView mHeadTitle = null;
    SmartTabLayout mHeadRadio = null;
    Handler viewHandler = null;
    CMCategoryItem topItem;
    CourseTopPicAdapter mCourseTopPicAdapter = null;
    /**
     * Banner page last selected, passed back to setHeadItem so a rebuilt banner resumes on the
     * same page.
     */
    int mHeadIndex = 0;

    public CMBrowserCourseFragment() {

    }

    /**
     * Only "index" is read back, in onCreate, where it selects the category.
     */
    public static CMBrowserCourseFragment newInstance(int index, String text) {
        CMBrowserCourseFragment fragment = new CMBrowserCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("string", text);
        fragment.setArguments(bundle);
        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pCat = CMCategory.GetInstance();
        pCat.SetListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index");
        }
        mItem = pCat.get(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_browser_course, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the entry again in case it was not available in onCreate; the lines below require
        // a non-null mItem.
        if (mItem == null) {
            mItem = CMCategory.GetInstance().get(index);
        }
        // The field outlives the view, so a recreated view reuses the adapter and its cached inner
        // fragments; the child fragment manager nests those pages under this fragment.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(this.getChildFragmentManager());
        }
        setTitle(mItem.GetTitle());
        // Inside the main UI the left button shows the user's head image and opens the side menu;
        // any other host gets a back arrow.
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

        mAppBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // Always allow dragging the app bar
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return true;
            }
        });
        // Setting the behavior on the app bar's layout params replaces whatever behavior the
        // layout declared.
        params.setBehavior(behavior);

        setMenu(R.menu.menu_browser_new);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_search: {
                        // Search opens with PushFragmentToDetailsWithPopAll rather than a plain
                        // push.
                        CMSearchListFragment fragment = CMSearchListFragment.newInstance(0, null, true);
                        ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                    }
                    break;

                }
                return true;
            }
        });
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerCourse);
        mViewPager.setAdapter(mAdapter);

        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        // Binding after setAdapter lets the tab strip read its labels from MyAdapter.getPageTitle.
        rbgTab.setViewPager(mViewPager);

        moreLayout = (LinearLayout) getView().findViewById(R.id.bottomLayout);
        cateLayout = (LinearLayout) getView().findViewById(R.id.cateLayout);

        gridView = (GridView) getView().findViewById(R.id.gridView);
        cateAdapter = new CateAdapter(getActivity());
        gridView.setAdapter(cateAdapter);
        // getMinViewHeight clears cateAdapter.spread when every row fits, so the spread check
        // below must follow this call. With 7 categories there are 3 rows, the height is 3 ×
        // defaultHeight and "more" is hidden. With 14 there are 5 rows, the height is capped at 4
        // rows and "more" is shown.
        gridView.getLayoutParams().height = cateAdapter.getMinViewHeight();
        if (cateAdapter.getCount() == 0) {
            cateLayout.setVisibility(View.GONE);
        } else {
            cateLayout.setVisibility(View.VISIBLE);
        }
        if (cateAdapter.spread) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);

        }

        // Toggle between the collapsed and expanded category grid
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // To expand, isSpread is set first so getCount includes every cell and
                // getMaxViewHeight measures the full grid. To collapse, the animation runs first
                // and isSpread is only cleared in onAnimationEnd, so the extra cells stay visible
                // while the grid shrinks.
                if (!moreLayout.isSelected()) {
                    moreLayout.setSelected(true);
                    cateAdapter.isSpread = true;
                    cateAdapter.notifyDataSetChanged();
                    performAnimate(cateAdapter.getMaxViewHeight(), gridView);
                } else {
                    performAnimate(cateAdapter.getMinViewHeight(), gridView);
                    moreLayout.setSelected(false);
                }
            }
        });

    }

    /**
     * Called from OnUpdateDataFinish. Each call looks up the banner views again, sets the banner
     * height to 17/32 of the screen width (1080 px gives 573 px), decides whether a banner exists,
     * and hands its entries to the banner adapter.
     */
    public void undateTopUI(CMCategoryItem item) {
        topPic = (FrameLayout) getView().findViewById(R.id.head);
        topPic.setVisibility(View.GONE);
        mFlipper = (ViewPagerCustom) getView().findViewById(R.id.headfliper);
        FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) mFlipper.getLayoutParams();
        // When the stored screen width is still zero, getScreenSize is called before the width is
        // used.
        if (CMGlobal.mWidth == 0)
            CMGlobal.getScreenSize();
        old.height = CMGlobal.mWidth * 17 / 32;
        mHeadTitle = (TextView) getView().findViewById(R.id.headtitle);
        mHeadRadio = (SmartTabLayout) getView().findViewById(R.id.headradio);
        // A new handler is built around the banner pager on each call; the banner timer sends it
        // the next page index as the message code.
        viewHandler = new ItemAdapter.HeadViewHolder.ScrollHandler(this.mFlipper);

        if (mCourseTopPicAdapter == null) {
            mCourseTopPicAdapter = new CourseTopPicAdapter(getContext());
        }

        // The first child holds the banner images when its id is "largeimage"
        if (item != null) {
            if (item.GetItem(0).GetID().equals("largeimage")
                    && ((CMCategoryItem) item.GetItem(0)).GetItemCount() != 0) {
                isShowTopPic = true;
                topItem = (CMCategoryItem) item.GetItem(0);
            } else {
                isShowTopPic = false;
            }
        } else {
            isShowTopPic = false;
        }
        if (isShowTopPic) {
            topPic.setVisibility(View.VISIBLE);
        } else {
            topPic.setVisibility(View.GONE);
        }
        // The grid's cell count depends on isShowTopPic, which changed just above.
        cateAdapter.notifyDataSetChanged();

        // setHeadItem resizes the view cache, restores mHeadIndex and restarts the timer, so the
        // pager's adapter is set only after it.
        mCourseTopPicAdapter.setHeadItem(topItem, this.mFlipper, mHeadIndex, this.viewHandler);
        mFlipper.setAdapter(mCourseTopPicAdapter);
        mHeadRadio.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int page) {
                // Runs for both swipes and timed steps; updating what makes the timer count on
                // from the page now visible.
                mHeadIndex = page;
                mCourseTopPicAdapter.setWhat(page);
                mHeadTitle.setText(topItem.GetItem(mHeadIndex).GetTitle());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mHeadRadio.setViewPager(mFlipper);
        // Skipped when there are no banner pages, because topItem.GetItem(mHeadIndex) needs at
        // least one entry.
        if (mCourseTopPicAdapter.getCount() > 0) {

            mFlipper.setCurrentItem(mHeadIndex);
            mHeadTitle.setText(topItem.GetItem(mHeadIndex).GetTitle());
        }
    }

    /**
     * Animates the view's layout height from its current value to toHeight over 500 ms with a
     * decelerating curve. ObjectAnimator resolves the "height" property to ViewWrapper.getHeight
     * and setHeight.
     */
    private void performAnimate(int toHeight, View v) {
        ViewWrapper wrapper = new ViewWrapper(v);
        ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "height",
                v.getLayoutParams().height, toHeight).setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the toggle keeps a second tap from starting another animation on the
                // same grid.
                moreLayout.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Selected means the grid just expanded, so the label offers collapsing. Otherwise
                // a collapse has finished, and only now are the cells beyond the collapsed rows
                // dropped.
                if (moreLayout.isSelected()) {
                    ((TextView) moreLayout.getChildAt(0)).setText(R.string.cate_put);
                } else {
                    cateAdapter.isSpread = false;
                    cateAdapter.notifyDataSetChanged();
                    ((TextView) moreLayout.getChildAt(0)).setText(R.string.cate_more);
                }
                moreLayout.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the view jumps straight to the target height so the grid is not left
                // part-way.
                moreLayout.setEnabled(true);
                v.getLayoutParams().height = toHeight;
                v.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Pager adapter with one image page per child of mHeadItem, each view cached by position. A
     * Timer thread picks the next page and passes it to viewHandler. The current page (what) and
     * the pause flag are shared between the UI and timer threads, hence the AtomicInteger and the
     * volatile field.
     */
    public static class CourseTopPicAdapter extends PagerAdapter {
        protected CMCategoryItem mHeadItem;
        /**
         * Cleared while a finger is down or moving on the pager, so timed steps are skipped during
         * a swipe.
         */
        private volatile boolean headIsContinue = true;
        Timer mTimer = null;
        AtomicInteger what = null;
        Handler viewHandler = null;
        SimpleDraweeView[] simpleDraweeViews = null;

        public void setWhat(int i) {
            what.set(i);
        }

        Context cxt;

        public CourseTopPicAdapter(Context cxt) {

            this.cxt = cxt;
            what = new AtomicInteger(0);
        }

        public void setHeadItem(CMCategoryItem item, final ViewPager viewPager, int i, Handler hand) {
            mHeadItem = item;
            // The cache is resized to the new page count before notifyDataSetChanged, so
            // instantiateItem indexes into an array of matching length; views from the previous
            // item are dropped.
            simpleDraweeViews = new SimpleDraweeView[getCount()];
            this.notifyDataSetChanged();
            what.set(i);
            viewHandler = hand;
            // Pause auto scrolling while the user touches the pager
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            headIsContinue = false;
                            break;
                        // Up and every other action, such as cancel, resume auto scrolling.
                        // Returning false still lets the pager handle the touch.
                        case MotionEvent.ACTION_UP:
                            headIsContinue = true;
                            break;
                        default:
                            headIsContinue = true;
                            break;
                    }
                    return false;
                }
            });


            startScroll();

        }

        /**
         * Cancels any running timer first so only one schedule runs, and starts a new one only
         * with two or more pages. The timer never changes what itself, so the page only moves on
         * when onPageSelected calls setWhat. With 3 pages and what = 2 it sends 0; with what = 0
         * it sends 1.
         */
        public void startScroll() {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (this.getCount() > 1) {
                mTimer = new Timer(false);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (headIsContinue) {

                            int i = what.get();
                            if (i < CourseTopPicAdapter.this.getCount() - 1) {
                                i++;
                            } else {
                                i = 0;
                            }

                            // The timer thread only hands the index to viewHandler and does not
                            // touch the pager itself.
                            viewHandler.sendEmptyMessage(i);
                        }

                    }
                }, SCROLL_TIME, SCROLL_TIME);
            }
        }

        /**
         * Nulling the timer lets a later startScroll create a fresh one.
         */
        public void cancelScroll() {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused from the cache, so an image URI is set only when a page's view is
            // first built. A click opens course info for type "course" and subject detail for any
            // other type; both casts require cxt to be a BaseActivity.
            final CMCategoryItem item = (CMCategoryItem) mHeadItem.GetItem(position);
            SimpleDraweeView imgView = simpleDraweeViews[position];
            if (imgView == null) {
                imgView = (SimpleDraweeView) LayoutInflater.from(cxt).inflate(
                        R.layout.list_header_image, container, false);
                imgView.setAspectRatio(1.88f);
                imgView.setImageURI(Uri.parse(item.GetImage()), container.getContext());
                simpleDraweeViews[position] = imgView;
            }
            ((ViewPager) container).addView(imgView);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.GetType().equals("course")) {
                        CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(), -1);
                        ((BaseActivity) cxt).PushFragmentToDetails(fragment);
                    } else {
                        CMSubjectDetailFragment f = CMSubjectDetailFragment.newInstance(item.GetID());
                        ((BaseActivity) cxt).PushFragmentToDetails(f);
                    }
                }
            });
            return (View) imgView;
        }

        @Override
        public int getCount() {
            // Zero until a head item is set, which also keeps startScroll from creating a timer.
            return mHeadItem == null ? 0 : mHeadItem.GetItemCount();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Tab labels come from the resource ids in tab_course, and each tab's tag comes from
     * tab_course_tag at the same position. Built fragments are kept in mFragments, so getItem
     * returns the same instance every time; onResume and onDestroyView rely on this to add and
     * remove the same offset listeners.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mFragments = new ArrayList<>();
        List<Integer> titleList = null;
        String[] titleTag = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            titleList = new ArrayList<>();
            // The TypedArray is recycled once every resource id has been copied into titleList.
            TypedArray array = getResources().obtainTypedArray(R.array.tab_course);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                titleList.add(array.getResourceId(i, 0));
            }
            array.recycle();
            titleTag = getResources().getStringArray(R.array.tab_course_tag);
        }

        private CMBrowserNewFragment.CMBrowserInnerFragment newItem(int position) {
            CMBrowserNewFragment.CMBrowserInnerFragment fg = CMBrowserNewFragment.CMBrowserInnerFragment
                    .newInstanceOrder(CMBrowserCourseFragment.this, mItem.GetType(), "all", index, titleTag[position]);
            return fg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleList.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            // Reuses a cached fragment when one exists. Otherwise it pads the list with nulls up
            // to position and stores the new one; asking for position 2 on an empty list gives
            // [null, null, fragment].
            if (mFragments.size() > position) {
                result = mFragments.get(position);
                if (result != null) {
                    return result;
                }
            }
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            result = newItem(position);
            mFragments.set(position, result);

            return result;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {
    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // undateTopUI looks up views through getView, so it is skipped while this fragment has no
        // view.
        if (this.getView() != null) {
            CMCategoryItem list = pCat.get(index);
            undateTopUI(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a refresh of the shared category data on every resume.
        pCat.UpdateCategoryList();
        // Each resume registers every inner page with the app bar, and onDestroyView removes them.
        // The casts require each inner page to implement the offset listener.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAppBarLayout.addOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment) mAdapter.getItem(i));
        }
    }


    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            // The pager's adapter is cleared before the view goes away.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAppBarLayout.removeOnOffsetChangedListener((CMBrowserNewFragment.CMBrowserInnerFragment) mAdapter.getItem(i));
        }
        // The banner's timer ends with the view; the next view starts it again.
        if (mCourseTopPicAdapter != null) {
            // Stops the banner's timer so no steps are scheduled once the view is gone.
            mCourseTopPicAdapter.cancelScroll();
        }

        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 with RESULT_OK and a non-empty "signId" extra opens the sign info page
        // for that id.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("signId");
            if (id != null && id.length() != 0) {
                CMSignInfoFragment f = CMSignInfoFragment.newInstance(id, 1, -1);
                ((BaseActivity) getActivity()).PushFragmentToDetails(f);
            }
        }
    }

    /**
     * Holds a grid cell's label and divider so getView does not look them up again when a cell is
     * recycled.
     */
    public static class ViewHolder {
        TextView textView = null;
        View line = null;
    }

    /**
     * Three-column grid of the category's sub-entries. When collapsed it shows at most DEF_ROW
     * rows, and the count is always padded to whole rows with blank cells. Positions are shifted
     * by one because child 0 of mItem is not a grid entry.
     */
    public class CateAdapter extends BaseAdapter {
        public static final int DEF_ROW = 4;
        public static final int DEF_COL = 3;
        /**
         * spread is true while the categories need more rows than the collapsed grid shows, and
         * getMinViewHeight clears it when they do not; isSpread says whether all rows are
         * currently shown.
         */
        private boolean spread = true;
        int defaultHeight = 0;
        boolean isSpread = false;


        public CateAdapter(Context cxt) {
            defaultHeight = cxt.getResources().getDimensionPixelOffset(R.dimen.li_course_cate_height);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (isShowTopPic) {
                count = mItem.GetItemCount() - 1;
            } else {
                count = mItem.GetItemCount();
            }
            // Collapsed grid shows at most DEF_ROW rows; otherwise pad to full rows
            if (!isSpread) {
                if (count > 12) {
                    return DEF_ROW * DEF_COL;
                }
                // Rounds up to whole rows of three: 7 entries give 2 full rows plus a remainder,
                // so 3 rows or 9 cells. A collapsed grid with 15 entries stops at 12 cells.
                return (count / DEF_COL + ((count % DEF_COL > 0) ? 1 : 0)) * DEF_COL;
            }
            return (count / DEF_COL + ((count % DEF_COL > 0) ? 1 : 0)) * DEF_COL;
        }

        @Override
        public Object getItem(int position) {
            // Offsets by one to skip child 0 of mItem.
            return mItem.GetItem(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return (position + 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_course_cate_normal, parent, false);
                holder.line = convertView.findViewById(R.id.line1);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions from GetItemCount() - 1 upward are filler cells with no text and no click.
            // With 8 entries, positions 0 to 6 are real and 7 and 8 are blank out of 9 cells.
            if (position < mItem.GetItemCount() - 1) {
                CMCategoryItem pItem = (CMCategoryItem) this.getItem(position);
                holder.textView.setText(pItem.GetTitle());
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMCategoryItem item = (CMCategoryItem) CateAdapter.this.getItem(position);
                        if (item != null) {
                            // The detail page gets the category index and the child's own position
                            // in mItem, which is position + 1.
                            CMBrowserCourseDetailFragment fragment = CMBrowserCourseDetailFragment.newInstance(index, position + 1);
                            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        }
                    }
                });
            } else {
                holder.textView.setText("");
                convertView.setClickable(false);
            }
            // The divider is hidden in the last column, at positions 2, 5, 8 and so on.
            if ((position + 1) % DEF_COL == 0) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Rounds the entry count up to rows and caps it at DEF_ROW. 10 entries give 4 rows, so 4 ×
         * defaultHeight with spread cleared; 14 entries give 5 rows, which are capped to 4 while
         * spread stays true.
         */
        public int getMinViewHeight() {
            int result = 0;
            int count = 0;
            if (isShowTopPic) {
                count = mItem.GetItemCount() - 1;
            } else {
                count = mItem.GetItemCount();
            }
            if (count % DEF_COL == 0) {
                result = count / DEF_COL;
            } else {
                result = count / DEF_COL + 1;
            }
            if (result <= DEF_ROW) {
                spread = false;
                result = defaultHeight * result;
            } else {
                result = defaultHeight * DEF_ROW;
            }
            return result;

        }

        /**
         * Based on getCount, so it depends on isSpread; the click handler sets isSpread before
         * calling this to get the full height.
         */
        public int getMaxViewHeight() {
            int result = 0;
            int count = getCount();
            if (count % DEF_COL == 0) {
                result = count / DEF_COL;
            } else {
                result = count / DEF_COL + 1;
            }
            return defaultHeight * result;
        }
    }

    /**
     * Exposes the wrapped view's layout-param width and height as getter and setter pairs for
     * ObjectAnimator. Each setter requests a layout so every animation frame is applied.
     */
    private static class ViewWrapper {
        private View mWrapper = null;

        public ViewWrapper(View v) {
            mWrapper = v;
        }

        public int getWidth() {
            return mWrapper.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mWrapper.getLayoutParams().width = width;
            mWrapper.requestLayout();
        }

        public int getHeight() {
            return mWrapper.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mWrapper.getLayoutParams().height = height;
            mWrapper.requestLayout();
        }
    }

}
