/*
 * Shows a set of image URLs as swipeable pages with a "current/total" label. The factory methods
 * pack the URLs and the start index into the arguments, and onActivityCreated reads them, installs
 * ImageAdapter on the pager and keeps the label in step through pageChangeListener and updateView.
 * ImageAdapter builds each page once, caches it by position and starts a Fresco fetch for it.
 * MyDataSubsrcriber receives that result on the UI thread, hides the page's spinner and shows a
 * private copy of the bitmap. Each page and its subscriber share one ViewHolder, which is also
 * stored as the page's tag.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class CMQdeletImageFragement extends BaseFragment {
    TextView textView = null;
    ViewPagerCustom mViewPager = null;
    ImageAdapter mAdapter = null;

    String[] imgUrls = null;

    /**
     * Page to open first; it is only set from the arguments.
     */
    int currIndex = 0;

    /**
     * currIndex must be a valid index into imgUrls, because updateView reads imgUrls[currIndex]
     * and throws otherwise.
     */
    public static CMQdeletImageFragement newInstance(String[] imgUrls, int currIndex) {
        CMQdeletImageFragement fragment = new CMQdeletImageFragement();
        final Bundle bd = new Bundle();

        bd.putStringArray("imgUrls", imgUrls);
        bd.putInt("currIndex", currIndex);
        fragment.setArguments(bd);

        return fragment;
    }

    /**
     * Wraps one URL as a one-element array at index 0, which makes onActivityCreated hide the
     * counter label.
     */
    public static CMQdeletImageFragement newInstance(String imgUrl) {
        CMQdeletImageFragement fragment = new CMQdeletImageFragement();
        final Bundle bd = new Bundle();

        String[] imgUrls = { imgUrl };
        bd.putStringArray("imgUrls", imgUrls);
        bd.putInt("currIndex", 0);
        fragment.setArguments(bd);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_deletimage, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bd = getArguments();

        setLeftBack();

        textView = (TextView) getView().findViewById(R.id.textView);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.viewPager);

        // Without arguments nothing is loaded: no adapter is set and the label is never updated.
        if (bd != null) {
            imgUrls = bd.getStringArray("imgUrls");
            currIndex = bd.getInt("currIndex");
            mAdapter = new ImageAdapter();
            // The adapter is set before setCurrentItem so the pager has pages to move to.
            mViewPager.setAdapter(this.mAdapter);
            mViewPager.setCurrentItem(currIndex);
            mViewPager.setOnPageChangeListener(pageChangeListener);

            // A lone image needs no "1/1" counter; INVISIBLE rather than GONE keeps the label's
            // space in the layout.
            if (imgUrls.length == 1) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
            // The listener is attached after setCurrentItem, so it does not report the starting
            // page; the label is filled here instead.
            updateView(currIndex);
        }
    }

    public class ImageAdapter extends PagerAdapter {
        /**
         * Page views indexed by position; slots not yet built hold null so that set(position)
         * works for any position reached so far.
         */
        private List<View> viewList = null;

        public ImageAdapter() {
            super();
            viewList = new ArrayList<View>();
        }

        @Override
        public int getCount() {
            return imgUrls == null ? 0 : imgUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The second getItem call returns the view cached by the first, so the object handed
            // back is the very view just added, which isViewFromObject needs since it compares by
            // identity.
            container.addView(getItem(position, container), 0);
            return getItem(position, container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in viewList, so revisiting the page re-adds it without a new fetch or
            // spinner.
            container.removeView(getItem(position, container));
        }

        private View getItem(int position, ViewGroup container) {
            View view = null;
            if (viewList.size() > position) {
                view = viewList.get(position);
                if (view != null) {
                    return view;
                }
            }

            // Pads with nulls, e.g. a first request for position 3 on an empty list grows it to
            // size 4, so viewList.set(3, view) below cannot go out of range.
            while (viewList.size() <= position) {
                viewList.add(null);
            }

            view = LayoutInflater.from(getActivity()).inflate(R.layout.li_seepic, container, false);

            final ViewHolder holder = new ViewHolder();
            holder.imgView = (PhotoView) view.findViewById(R.id.deletimage);
            holder.loadLayout = (LinearLayout) view.findViewById(R.id.dialog_view);
            holder.loadView = (ImageView) view.findViewById(R.id.loadView);
            holder.mProgress = new MaterialProgressDrawable(getActivity(), holder.loadView);
            holder.mProgress.updateSizes(0);
            holder.loadView.setImageDrawable(holder.mProgress);
            // The holder is kept both as the view tag and inside the subscriber, which fills the
            // page once the image arrives.
            view.setTag(holder);

            final ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrls[position])).build();

            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, getActivity());

            // The spinner is shown before subscribing, since the immediate UI executor can deliver
            // a cached result during subscribe and hide it again at once.
            holder.loadLayout.setVisibility(View.VISIBLE);
            holder.mProgress.start();

            DataSubscriber dataSubscriber = new MyDataSubsrcriber(holder);
            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());

            // Cached only after setup, so later calls for this position return this page and never
            // start a second fetch.
            viewList.set(position, view);
            return view;
        }
    }

    /**
     * Static, so it holds no reference to the fragment and reaches the page only through its
     * ViewHolder.
     */
    public static class MyDataSubsrcriber extends BaseDataSubscriber<CloseableReference<CloseableBitmap>> {
        ViewHolder holder = null;

        public MyDataSubsrcriber(ViewHolder viewholder) {
            holder = viewholder;
        }

        @Override
        protected void onNewResultImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
            // The spinner stops on any result, including intermediate ones, while the image is set
            // only once the source has finished.
            holder.mProgress.stop();
            holder.loadLayout.setVisibility(View.GONE);

            if (dataSource.isFinished()) {
                CloseableReference<CloseableBitmap> imageReference = dataSource.getResult();

                if (imageReference != null) {
                    // The clone holds its own reference while the bitmap is read; it and the
                    // reference from getResult are both closed in finally, so the image is
                    // released even if drawing throws.
                    CloseableReference<CloseableBitmap> closeableReference = imageReference.clone();

                    try {
                        // An image that is no bitmap, such as an animated one, leaves the page blank.
                        Object image = closeableReference.get();
                        Bitmap bitmap = image instanceof CloseableBitmap ? ((CloseableBitmap) image).getUnderlyingBitmap() : null;

                        // Drawing a recycled bitmap throws, so such results leave the page blank. The
                        // page draws its own copy, since the pipeline may reuse its bitmap once both
                        // references are closed.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            holder.imgView.setImageDrawable(new BitmapDrawable(bitmap.copy(bitmap.getConfig(), false)));
                        }
                    } finally {
                        imageReference.close();
                        closeableReference.close();
                    }
                }
            }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableBitmap>> dataSource) {
            // A failed fetch only removes the spinner, leaving the page empty.
            holder.mProgress.stop();
            holder.loadLayout.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {
        PhotoView imgView;
        LinearLayout loadLayout;
        ImageView loadView;
        MaterialProgressDrawable mProgress = null;
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateView(position);
        }
    };

    /**
     * Shows the 1-based position over the total, e.g. position 2 of five URLs gives "3/5".
     */
    private void updateView(int position) {
        String s = imgUrls[position];
        textView.setText(position + 1 + "/" + imgUrls.length);
    }
}
