package com.fentazo.auctions.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * The app's one image loader: a Picasso instance built for the application context, handed to
 * screens, adapters and binding adapters through {@link #getImageLoader()}.
 */
public final class ImageLoaderWrapper {

    private static ImageLoaderWrapper sImageLoader;

    private final Picasso mPicasso;

    private ImageLoaderWrapper(Context context) {
        mPicasso = new Picasso.Builder(context.getApplicationContext()).build();
    }

    /**
     * Called once from BaseApplication.onCreate; later calls keep the first instance.
     */
    public static synchronized void init(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoaderWrapper(context);
            try {
                Picasso.setSingletonInstance(sImageLoader.mPicasso);
            } catch (IllegalStateException e) {
                // a singleton was already set: this loader keeps its own instance
            }
        }
    }

    public static ImageLoaderWrapper getImageLoader() {
        if (sImageLoader == null) {
            init(BaseApplication.getAppInstance());
        }
        return sImageLoader;
    }

    public Picasso getPicassoInstance() {
        return mPicasso;
    }

    /** A URL, or the absolute path of a local file (photos of the sell process). */
    public RequestCreator load(String url) {
        if (url != null && url.startsWith("/")) {
            return mPicasso.load(new File(url));
        }
        return mPicasso.load(url);
    }

    public RequestCreator load(File file) {
        return mPicasso.load(file);
    }

    public void cancelRequest(ImageView view) {
        mPicasso.cancelRequest(view);
    }

    public void displayImage(File file, ImageView view) {
        displayImage(file, view, true);
    }

    /**
     * Shows a local image file, scaled to fit the view.
     *
     * @param fade false shows the image at once, without Picasso's fade-in
     */
    public void displayImage(File file, ImageView view, boolean fade) {
        RequestCreator creator = mPicasso.load(file).fit().centerCrop();
        if (!fade) {
            creator.noFade();
        }
        creator.into(view);
    }
}
