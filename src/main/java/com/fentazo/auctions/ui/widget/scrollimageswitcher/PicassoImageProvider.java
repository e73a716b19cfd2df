package com.fentazo.auctions.ui.widget.scrollimageswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Supplies the frames of a 360 image: the frame URLs are set, prepareImages fetches them through
 * Picasso in the background and tells the listener once every frame is in memory.
 */
public final class PicassoImageProvider {

    private static final String TAG = "PicassoImageProvider";

    private static PicassoImageProvider sInstance;

    public interface PicassoImageProviderListener {
        void onImagesPrepared();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Picasso mPicasso;
    private List<String> mImageUrls = new ArrayList<>();
    private Bitmap[] mImages = new Bitmap[0];
    private PicassoImageProviderListener mListener;
    private ExecutorService mExecutor;
    private final List<Future<?>> mTasks = new ArrayList<>();
    private int mGeneration;

    private PicassoImageProvider() {
    }

    public static synchronized PicassoImageProvider getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoImageProvider();
        }
        return sInstance;
    }

    public void init(Context context) {
        mPicasso = ImageLoaderWrapper.getImageLoader().getPicassoInstance();
    }

    public synchronized void setImageUrls(List<String> urls) {
        cancelImagePreparation();
        mImageUrls = urls != null ? new ArrayList<>(urls) : new ArrayList<String>();
        mImages = new Bitmap[mImageUrls.size()];
    }

    public void setListener(PicassoImageProviderListener listener) {
        mListener = listener;
    }

    public synchronized boolean isPreparingImages() {
        return mExecutor != null;
    }

    /**
     * Loads every frame, at most {@code parallelLoads} at a time. The listener is called on the
     * main thread when the last frame is in.
     */
    public synchronized void prepareImages(int parallelLoads) {
        cancelImagePreparation();
        final int generation = ++mGeneration;
        final int count = mImageUrls.size();
        if (count == 0) {
            notifyPrepared(generation);
            return;
        }
        mExecutor = Executors.newFixedThreadPool(Math.max(1, parallelLoads));
        final AtomicInteger left = new AtomicInteger(count);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final String url = mImageUrls.get(i);
            mTasks.add(mExecutor.submit(() -> {
                Bitmap bitmap = null;
                try {
                    bitmap = getPicasso().load(url).get();
                } catch (IOException e) {
                    LogUtil.LOGE(TAG, e, "frame %d failed: %s", index, url);
                }
                synchronized (PicassoImageProvider.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                    mImages[index] = bitmap;
                }
                if (left.decrementAndGet() == 0) {
                    notifyPrepared(generation);
                }
            }));
        }
    }

    public synchronized void cancelImagePreparation() {
        mGeneration++;
        for (Future<?> task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public synchronized int getImageCount() {
        return mImages.length;
    }

    /** The frame at index, or null while it is not loaded (or failed to load). */
    public synchronized Bitmap getImage(int index) {
        return index >= 0 && index < mImages.length ? mImages[index] : null;
    }

    /** Drops the loaded frames and any running preparation. */
    public synchronized void flush() {
        cancelImagePreparation();
        mImages = new Bitmap[mImageUrls.size()];
    }

    private Picasso getPicasso() {
        if (mPicasso == null) {
            mPicasso = ImageLoaderWrapper.getImageLoader().getPicassoInstance();
        }
        return mPicasso;
    }

    private void notifyPrepared(final int generation) {
        mMainHandler.post(() -> {
            synchronized (PicassoImageProvider.this) {
                if (generation != mGeneration) {
                    return;
                }
                if (mExecutor != null) {
                    mExecutor.shutdown();
                    mExecutor = null;
                }
                mTasks.clear();
            }
            if (mListener != null) {
                mListener.onImagesPrepared();
            }
        });
    }
}
