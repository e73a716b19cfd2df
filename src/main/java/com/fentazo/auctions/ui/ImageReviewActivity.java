package com.fentazo.auctions.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows a lot's images full screen, one zoomable page each, opening on the tapped one. The
 * page grows out of the tapped thumbnail (its screen rectangle comes in the leftPos / topPos /
 * width / height extras).
 */
public class ImageReviewActivity extends Activity {

    public static final String EXTRA_IMAGES = ImageReviewActivity.class.getName() + ".images";
    public static final String EXTRA_IMAGE_RECORDS = EXTRA_IMAGES;
    public static final String EXTRA_POSITION = ImageReviewActivity.class.getName() + ".position";
    public static final String EXTRA_IMAGE_POSITION = EXTRA_POSITION;

    private static final String EXTRA_LEFT = "com.fentazo.auctions.leftPos";
    private static final String EXTRA_TOP = "com.fentazo.auctions.topPos";
    private static final String EXTRA_WIDTH = "com.fentazo.auctions.width";
    private static final String EXTRA_HEIGHT = "com.fentazo.auctions.height";
    private static final long ANIMATION_DURATION = 250;

    private ArrayList<LotImageRecord> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        final ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagesAdapter());
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);

        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_WIDTH)) {
            final int left = getIntent().getIntExtra(EXTRA_LEFT, 0);
            final int top = getIntent().getIntExtra(EXTRA_TOP, 0);
            final int width = getIntent().getIntExtra(EXTRA_WIDTH, 0);
            final int height = getIntent().getIntExtra(EXTRA_HEIGHT, 0);
            pager.post(new Runnable() {
                @Override
                public void run() {
                    growFromThumbnail(pager, left, top, width, height);
                }
            });
        }
    }

    private void growFromThumbnail(View view, int left, int top, int width, int height) {
        if (view.getWidth() == 0 || view.getHeight() == 0 || width <= 0 || height <= 0) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationX(left - location[0]);
        view.setTranslationY(top - location[1]);
        view.setScaleX((float) width / view.getWidth());
        view.setScaleY((float) height / view.getHeight());
        view.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                .setDuration(ANIMATION_DURATION).start();
    }

    private final class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String url = images.get(position).getDetailUrl();
            if (url != null && !url.isEmpty()) {
                ImageLoaderWrapper.getImageLoader().load(url).into(photoView);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
