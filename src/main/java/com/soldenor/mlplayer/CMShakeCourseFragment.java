/*
 * Shows a list loaded through CMShake and reloads it when the device is shaken while online.
 * onActivityCreated connects ShakeAdapter to the XRecyclerView and builds a ShakeListener whose
 * callback is the inner Shake. A shake stops detection, plays a sound, shows the vibrater overlay
 * and runs two pairs of animations on animone and animtwo. About 1500 ms later it either cancels a
 * CMShake request that is still running or asks the list to refresh. LoadData creates the CMShake
 * once and shares it through the cmshake field, and OnUpdateDataFinish hides the overlay and
 * restarts detection. Pausing stops detection and cancels the request, and the sound pool is
 * released with the view.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMShake;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;

public class CMShakeCourseFragment extends BaseFragment
{
    /**
     * Used in pairs: down/up start on animone/animtwo at the shake, then one/two start a second
     * later; fill-after is off, so each panel snaps back when its animation ends.
     */
    private Animation mAnimation_down;
    private Animation mAnimation_up;
    private Animation mAnimation_one;
    private Animation mAnimation_two;

    /**
     * Stopped by onShake and started again only by OnUpdateDataFinish or onResume, so a second
     * shake is ignored until the load finishes or the screen resumes.
     */
    private ShakeListener mShakeListerner;
    /**
     * Kept so onDestroyView can release the sound pool it owns.
     */
    private Shake mShake;

    /**
     * Kept across re-creation of the view: onDestroyView only detaches it from the list, and
     * onActivityCreated reuses it when it is non-null.
     */
    private ShakeAdapter mShakeAdapter = null;
    private XRecyclerView mlistView = null;

    /**
     * Set by LoadData from the adapter's content handler, so it stays null until the first load;
     * onShake and the lifecycle methods test it for that reason.
     */
    private CMShake cmshake = null;
    /**
     * Looked up through the activity, which searches the whole window, including this fragment's
     * view.
     */
    private LinearLayout animone = null;
    private LinearLayout animtwo = null;

    /**
     * Overlay made visible in onShake and hidden again in OnUpdateDataFinish.
     */
    private LinearLayout vibrater = null;

    // 定义动画监听器
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Attached only to mAnimation_one, so when the second stage ends on animone, both panels
        // are hidden at once; mAnimation_two has no listener of its own.
        @Override
        public void onAnimationEnd(Animation animation) {
            animone.setVisibility(View.GONE);
            animtwo.setVisibility(View.GONE);
        }
    };

    public static CMShakeCourseFragment newInstance() {
        CMShakeCourseFragment fragment = new CMShakeCourseFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_shake_course, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.courseyao);
        setLeftBack();
        setMenu(0);

        // Only the first view builds the adapter; later views reuse it together with the items it
        // already holds.
        if (mShakeAdapter == null) {
            mShakeAdapter = new ShakeAdapter(getActivity(), "");
        }

        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setmIXListViewListener(mShakeAdapter);
        mlistView.setAdapter(mShakeAdapter);
        // Pull-to-refresh is off; loading starts below, from emptyRefresh, or from a shake.
        mlistView.setRefreshEnable(false);

        // Requests only when the list is empty, so a recreated view that shows the kept adapter
        // does not load again.
        if (mlistView.getItemCount() <= 0) {
            mlistView.refreshData();
        }

        mAnimation_down = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
        mAnimation_down.setFillAfter(false);

        mAnimation_up = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_up);
        mAnimation_up.setFillAfter(false);

        mAnimation_one = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
        mAnimation_one.setAnimationListener(animListener);
        mAnimation_one.setFillAfter(false);

        mAnimation_two = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
        mAnimation_two.setFillAfter(false);

        animone = (LinearLayout) getActivity().findViewById(R.id.animation_one);
        animtwo = (LinearLayout) getActivity().findViewById(R.id.animation_two);
        vibrater = (LinearLayout) getActivity().findViewById(R.id.vibrater);

        // Not started here; onResume, which runs after onActivityCreated, starts detection.
        mShakeListerner = new ShakeListener(getActivity());
        mShakeListerner.setOnShakeListener(mShake = new Shake());
    }

    /**
     * Retry hook from BaseFragment: starts a new request through LoadData before the base class
     * does its own part.
     */
    @Override
    protected void emptyRefresh() {
        mShakeAdapter.LoadData();
        super.emptyRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mShakeListerner != null) {
            mShakeListerner.start();
        }

        if (mShakeAdapter != null) {
            mShakeAdapter.startScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mShakeListerner != null) {
            mShakeListerner.stop();
        }

        // Cancels any request LoadData started, so none keeps running while the screen is paused.
        if (cmshake != null) {
            cmshake.Cancel();
        }

        if (mShakeAdapter != null) {
            mShakeAdapter.cancelScroll();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept adapter from the old list and drops the reference to the list before
        // the view is torn down.
        if(mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }

        super.onDestroyView();

        if (cmshake != null) {
            cmshake.Cancel();
        }

        if (mShakeListerner != null) {
            mShakeListerner.stop();
        }
        // The sound of this view's Shake goes with the view.
        if (mShake != null) {
            // A new Shake, with a fresh pool, is built by onActivityCreated if the view is created
            // again.
            mShake.pool.release();
        }
    }

    // -----------------------其它类定义-------------------------
    private class ShakeAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener
    {

        /**
         * title is not used.
         */
        public ShakeAdapter (Context context, String title)
        {
            super(context);
        }

        /**
         * Creates the CMShake with this adapter as its update listener only once, publishes it in
         * the fragment's cmshake field for onShake and the lifecycle methods, and starts a request
         * whose result returns in OnUpdateDataFinish.
         */
        public void LoadData()
        {
            if (mShakeAdapter.mContenthandler == null) {
                mShakeAdapter.mContenthandler = new CMShake(this);
            }

            cmshake = (CMShake)mShakeAdapter.mContenthandler;
            cmshake.Request();

            notifyDataSetChanged();
        }

        // IMUpdateDataListener===========================
        @Override
        public void OnUpdateDataProgress(int nPercent) {

        }

        @Override
        public void OnUpdateDataFinish(int Result) {
            // Results that arrive after the view is gone are dropped, because the list and panels
            // belong to that view.
            if (CMShakeCourseFragment.this.getView() == null) {
                return;
            }

            cancelWait();

            mlistView.finishLoad(Result);
            // Hides the overlay shown by onShake and re-arms the shake detection that onShake
            // stopped; a paused screen re-arms it in onResume.
            vibrater.setVisibility(View.GONE);
            if (isResumed()) {
                mShakeListerner.start();
            }
            mShakeAdapter.notifyDataSetChanged();
            showCallbackMsg(Result);
        }

        // IXListViewListener===========================
        @Override
        public void onRefresh() {
            LoadData();
        }

        @Override
        public void onLoadMore() {

        }

        /**
         * With no further pages, the list has no reason to call onLoadMore, which is empty.
         */
        @Override
        public boolean hasMore() {
            return false;
        }
    }

    class Shake implements ShakeListener.OnShakeListener {
        /**
         * Created by field initializers when onActivityCreated constructs the Shake, so
         * getActivity() is attached when the sound is loaded; it allows up to 10 streams on the
         * system stream.
         */
        SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
        int sourceid = pool.load(getActivity(), R.raw.glass, 0);

        public boolean onShake() {
            // Stays false when offline, and the shake then has no effect; becomes true once the
            // shake starts the sequence below.
            boolean bResult = false;

            CMGeneral gl = new CMGeneral();
            if (gl.IsOffline()) {
                return bResult;
            } else {
                bResult = true;
            }

            mShakeListerner.stop();

            // Plays the loaded sound at 0.1 volume on both channels, with no loop and normal rate.
            pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1);

            animone.clearAnimation();
            animtwo.clearAnimation();
            vibrater.setVisibility(View.VISIBLE);

            animone.setVisibility(View.VISIBLE);
            animtwo.setVisibility(View.VISIBLE);
            animone.startAnimation(mAnimation_down);
            animtwo.startAnimation(mAnimation_up);

            // Timeline: down/up start now, the second pair starts after 1000 ms, and 500 ms later
            // (1500 ms after the shake) the list is reloaded.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    animone.clearAnimation();
                    animtwo.clearAnimation();

                    animone.startAnimation(mAnimation_one);
                    animtwo.startAnimation(mAnimation_two);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // cmshake stays null until LoadData has run once. A screen that was
                            // left meanwhile has no list to reload.
                            if (null == cmshake || null == mShakeAdapter || getView() == null) {
                                return;
                            }

                            // A request still running from an earlier load is cancelled instead of
                            // starting a second one, and no refresh follows in that case.
                            if (cmshake.IsRunning()) {
                                cmshake.Cancel();
                            } else {
                                mlistView.refreshData();
                            }
                        }
                    }, 500);
                }
            }, 1000);

            return bResult;
        }
    };
}
