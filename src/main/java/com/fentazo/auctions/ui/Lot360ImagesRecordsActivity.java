/*
 * Full-screen viewer for one 360-degree image record, chosen by position from the record list
 * passed in the launch intent. The record's frame URLs are given to the shared
 * PicassoImageProvider, and the ScrollImageSwitcher reads images from it. Preparation restarts in
 * each onStart and is cancelled in onStop. When the provider reports the images are ready, the
 * spinner is hidden and the switcher shows the first frame.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.Lot360ImagesRecord;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.PicassoImageProvider;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.ScrollImageSwitcher;

import java.util.ArrayList;
import java.util.List;

public class Lot360ImagesRecordsActivity extends Activity implements View.OnClickListener, PicassoImageProvider.PicassoImageProviderListener {

    /**
     * The extra keys are built from ImageReviewActivity's simple name, not this class's, so
     * senders should use these constants rather than rebuild the strings.
     */
    public static final String TAG = ImageReviewActivity.class.getSimpleName();

    public static final String EXTRA_RECORDS = TAG + ".360ImageRecords";
    public static final String EXTRA_SELECTED_POSITION = TAG + ".selected360ImageRecordsPosition";

    private int recordPosition;

    private ProgressBar progressBar;
    private ScrollImageSwitcher imageSwitcher;

    private ArrayList<Lot360ImagesRecord> records;
    private PicassoImageProvider imageProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lot_360_images_records);

        Intent i = getIntent();

        Bundle args = i.getExtras();
        if (args != null) {
            // Defaults to the first record when no position is passed.
            recordPosition = args.getInt(EXTRA_SELECTED_POSITION, 0);
            records = args.getParcelableArrayList(EXTRA_RECORDS);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        imageSwitcher = (ScrollImageSwitcher) findViewById(R.id.imageSwitcher);
        // The switcher asks this factory for its child views; each one fills the frame and fits
        // the whole image inside it.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public final View makeView() {
                ImageView view = new ImageView(getApplicationContext());
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return view;
            }
        });

        imageSwitcher.setOnClickListener(this);

        imageProvider = PicassoImageProvider.getInstance();

        // Requires records to be present and recordPosition to be within its range; otherwise this
        // line throws.
        final Lot360ImagesRecord record = records.get(recordPosition);
        final List<String> frames = record.getFrames();
        imageProvider.setImageUrls(frames);
        imageSwitcher.setImageProvider(imageProvider);
        imageProvider.setListener(this);

        findViewById(R.id.imgClose).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels any preparation still running, then starts afresh with 5.
        if (imageProvider.isPreparingImages()) {
            imageProvider.cancelImagePreparation();
        }
        imageProvider.prepareImages(5);
    }

    @Override
    protected void onStop() {
        // Preparation starts again in onStart.
        if (imageProvider.isPreparingImages()) {
            imageProvider.cancelImagePreparation();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The provider comes from getInstance and is shared, so the listener is cleared to stop
        // callbacks into a destroyed activity.
        imageProvider.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                finish();
                break;
        }
    }

    @Override
    public void onImagesPrepared() {
        progressBar.setVisibility(View.GONE);
        imageSwitcher.setVisibility(View.VISIBLE);
        imageSwitcher.switchTo(0);
    }
}
