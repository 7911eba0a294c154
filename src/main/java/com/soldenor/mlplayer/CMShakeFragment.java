/*
 * Shake screen: when the device is shaken while online, it plays a sound, runs a two-stage panel
 * animation and then pushes a CMShakeCourseFragment through the hosting BaseActivity. The title
 * comes from the "title" argument and falls back to a string resource. It also listens to its own
 * CMShake: a finished update with result 0 or 4 takes the first item and navigates to it, or shows
 * a toast when there is none. Shake detection runs from onResume until onPause or onStop, and the
 * sound pool is released with the view.
 */
package com.soldenor.mlplayer;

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
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ShakeListener;

public class CMShakeFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
    private Animation mAnimation_down;
    private Animation mAnimation_up;
    private Animation mAnimation_one;
    private Animation mAnimation_two;

    private ShakeListener mShakeListerner;
    private Shake mShake;

    /**
     * Built with the fragment itself as update listener, so its results arrive in
     * OnUpdateDataFinish; onPause cancels it.
     */
    CMShake cmshake = new CMShake(this);
    private LinearLayout animone;
    private LinearLayout animtwo;

    // 定义动画监听器
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animone.setVisibility(View.GONE);
            animtwo.setVisibility(View.GONE);
        }
    };

    /**
     * bundle may carry a "title" string; it may also be null, which onActivityCreated checks
     * through getArguments().
     */
    public static CMShakeFragment newInstance(Bundle bundle) {
        CMShakeFragment fragment = new CMShakeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_mcmshake, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String mTitle = null;
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        }

        // A missing or empty title falls back to R.string.ymove.
        if (mTitle == null || mTitle.length() == 0) {
            setTitle(R.string.ymove);
        }
        else {
            setTitle(mTitle);
        }

        setLeftBack();
        setMenu(0);

        mAnimation_down = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
        mAnimation_down.setFillAfter(false);

        mAnimation_up = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_up);
        mAnimation_up.setFillAfter(false);

        mAnimation_one = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
        mAnimation_one.setAnimationListener(animListener);
        mAnimation_one.setFillAfter(false);

        mAnimation_two = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
        mAnimation_two.setFillAfter(false);

        // Looked up in this fragment's own view, so they come from the layout inflated in
        // onCreateView.
        animone = (LinearLayout) getView().findViewById(R.id.animation_one);
        animtwo = (LinearLayout) getView().findViewById(R.id.animation_two);

        new CMGeneral();
        // Detection is not started here; onResume starts it.
        mShakeListerner = new ShakeListener(getActivity());
        mShakeListerner.setOnShakeListener(mShake = new Shake());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mShakeListerner != null) {
            mShakeListerner.stop();
        }

        if (cmshake != null) {
            cmshake.Cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mShakeListerner != null) {
            mShakeListerner.start();
        }
    }

    /** The sound of this view's Shake goes with the view. */
    @Override
    public void onDestroyView() {
        // Released before the base class tears down the view; building the view again creates a
        // new Shake with its own pool.
        if (mShake != null) {
            mShake.pool.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Also stops detection when the fragment leaves the started state, matching the stop in
        // onPause.
        super.onStop();

        if (mShakeListerner != null) {
            mShakeListerner.stop();
        }
    }

    // ----------- === IMUpdateDataListener
    // ===========================-----------
    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // Only results 0 and 4 navigate; every result still reaches showCallbackMsg below.
        if (Result == 0 || Result ==4)
        {
            // 跳转路径。
            TBrowserItem item = cmshake.get(0);

            // Detection is stopped before leaving this screen, so no further shake fires during
            // navigation.
            mShakeListerner.stop();

            if (item != null) {
                // Opens the first item, passing the fixed value -2.
                CMGlobal.getInstance().NavgateItem(getActivity(), item, -2);
            }
            else {
                toastShow(R.string.courseyaop);
            }
        }

        showCallbackMsg(Result);
    }


    // ----------- === OnShakeListener
    // ===========================-----------
    class Shake implements ShakeListener.OnShakeListener {

        SoundPool pool = null;
        int sourceid = 0;

        public Shake() {
            // Runs when onActivityCreated creates the Shake, so getActivity() is attached when the
            // sound is loaded.
            pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
            sourceid = pool.load(getActivity(), R.raw.glass, 0);
        }

        public boolean onShake() {
            // Stays false when offline, and nothing happens; becomes true when the shake starts
            // the sequence.
            boolean bResult = false;

            CMGeneral gl = new CMGeneral();
            if (gl.IsOffline()) {
                return bResult;
            } else {
                bResult = true;
            }

            // Detection stays off until onResume runs again.
            mShakeListerner.stop();

            pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1);

            animone.clearAnimation();
            animtwo.clearAnimation();

            animone.setVisibility(View.VISIBLE);
            animtwo.setVisibility(View.VISIBLE);

            animone.startAnimation(mAnimation_down);
            animtwo.startAnimation(mAnimation_up);

            // After 1000 ms the second animation pair starts, and 500 ms later the course list
            // screen is pushed; each stage checks getView(), so neither touches a destroyed view.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // execute the task
                    if (getView() != null) {
                        animone.clearAnimation();
                        animtwo.clearAnimation();

                        animone.startAnimation(mAnimation_one);
                        animtwo.startAnimation(mAnimation_two);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (getView() != null) {
                                    // Each completed shake pushes a new CMShakeCourseFragment, and
                                    // that screen handles shakes of its own.
                                    CMShakeCourseFragment fragment = CMShakeCourseFragment.newInstance();
                                    ((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
                                }
                            }
                        }, 500);
                    }
                }
            }, 1000);

            return bResult;
        }
    };
}
