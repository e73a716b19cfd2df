/*
 * Produces the app's logo images either from remote branding graphics or from bundled drawables,
 * writing each one as a PNG into the app's private files directory so views can load them from
 * disk. Three logos each get one lazily created LogoTarget, kept in a field, that owns its output
 * file; the file getters return that path whether or not it has been written yet.
 * prefetchLogoImages starts all three writes and reports through one shared callback, failing at
 * once when no branding graphics exist. Drawables can also be tinted with a color filter.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IconManager extends Manager {

    /**
     * Null when no branding response was given or it had no graphics; isUsingResources and each
     * logo's choice of remote URL depend on this.
     */
    @Nullable private Graphics mGraphics;

    private Context mContext;

    public IconManager(@NonNull Context context, @Nullable BrandingResponse branding) {
        super(context, branding);
        mGraphics = branding != null ? branding.getGraphics() : null;
        mContext = context;
    }

    /**
     * Leaves mGraphics null, so isUsingResources returns true and every logo target falls back to
     * a bundled drawable.
     */
    public IconManager(@NonNull Context context) {
        super(context, null);
        mContext = context;
    }

    /**
     * Color filter the image in the icon based on the passed in color
     * @param icon the icon that is being given the filter
     * @param color the color to filter the icon with
     * @return the same {@link Drawable} with the color filter applied
     */
    public Drawable getBrandedIcon(Drawable icon, @ColorInt int color) {
        // SRC_IN keeps the icon's alpha shape and replaces its colors with the given color; the
        // drawable passed in is changed in place and returned.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }

    public boolean isUsingResources() {
        return (mGraphics == null);
    }

    @Nullable
    public Graphics getGraphics() {
        return mGraphics;
    }

    /**
     * Created on first use by the init methods and kept afterwards, so repeated calls reuse one
     * target and one file per logo.
     */
    private LogoTarget mLogoTarget;
    private LogoTarget mSplashScreenLogoTarget;
    private LogoTarget loginLogoTarget;

    /**
     * The returned file may not exist yet; it is only written once a prefetch has saved a bitmap.
     */
    public File getLogoFile() {
        initLogoTarget();
        return mLogoTarget.getFile();
    }

    public File getSplashScreenLogoFile() {
        initSplashScreenLogoTarget();
        return mSplashScreenLogoTarget.getFile();
    }

    public File getLoginLogoFile() {
        initLoginLogoTarget();
        return loginLogoTarget.getFile();
    }

    private void initLogoTarget() {
        if (mLogoTarget == null) {
            mLogoTarget = new LogoTarget(mContext, mGraphics != null ? mGraphics.getLogo3x() : null, "logo");
        }
    }

    private void initSplashScreenLogoTarget() {
        if (mSplashScreenLogoTarget == null) {
            mSplashScreenLogoTarget = new LogoTarget(mContext, mGraphics != null ? mGraphics.getSplashScreenLogo3x() : null, "logo_big");
        }
    }

    private void initLoginLogoTarget() {
        if (loginLogoTarget == null) {
            loginLogoTarget = new LogoTarget(mContext, mGraphics != null ? mGraphics.getLogoLogin() : null, "logo_login");
        }
    }

    /**
     * Each target reports to the same callback on its own, so a full success calls onSuccess twice
     * (the plain logo never reports success) and each failing target adds one onFailure call.
     */
    public void prefetchLogoImages(IconManagerCallback callback) {
        if (mGraphics == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // The init calls must come first because the target fields start as null.
        initLogoTarget();
        initSplashScreenLogoTarget();
        initLoginLogoTarget();

        mLogoTarget.tryToPrefetch(callback);
        mSplashScreenLogoTarget.tryToPrefetch(callback);
        loginLogoTarget.tryToPrefetch(callback);
    }

    private class LogoTarget implements Target {

        private Context mContext;
        private File mFile;
        private String mFileName;
        private String mImageUri;
        private IconManagerCallback mIconManagerCallback;

        LogoTarget(Context context, String imageUri, String fileName) {
            mContext = context;
            mFileName = fileName;
            // For example the name logo_big gives <files dir>/logo_big.png; the path depends only
            // on the name, so a later save overwrites the earlier image.
            mFile = new File(mContext.getFilesDir() + "/" + mFileName + ".png");
            mImageUri = imageUri;
        }

        void tryToPrefetch(IconManagerCallback iconManagerCallback) {
            // Replaces any earlier callback, so only the most recent caller hears about results
            // that arrive later.
            mIconManagerCallback = iconManagerCallback;
            if (mImageUri != null && !mImageUri.isEmpty()) {
                // Picasso requires into() on the main thread, so the load is posted to the main
                // looper; the result comes back later through onBitmapLoaded or onBitmapFailed.
                new Handler(Looper.getMainLooper()).post(() -> ImageLoaderWrapper.getImageLoader().getPicassoInstance().load(mImageUri).into(LogoTarget.this));
            } else {
                // No remote image: fall back to the bundled drawable for this logo
                int resourceId = R.drawable.logo_big;
                // Any name other than logo and logo_login keeps the logo_big default.
                switch (mFileName) {
                    case "logo":
                        resourceId = R.drawable.logo;
                        break;
                    case "logo_big":
                        break;
                    case "logo_login":
                        resourceId = R.drawable.logo_login;
                        break;
                }
                // This path decodes and saves on the calling thread, so its callback can fire
                // before tryToPrefetch returns.
                saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), resourceId));
            }
        }

        File getFile() {
            return mFile;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            saveBitmapToFile(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (mIconManagerCallback != null) {
                mIconManagerCallback.onFailure();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        private void saveBitmapToFile(Bitmap bitmap) {
            try {
                // createNewFile does nothing when the file exists; FileOutputStream then truncates
                // it, so the previous image is replaced.
                mFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(mFile);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                // The plain logo's save never signals success, so onSuccess counts only the splash
                // and login logos.
                if (mIconManagerCallback != null && !mFileName.equals("logo")) {
                    mIconManagerCallback.onSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
                    if (mIconManagerCallback != null) {
                        mIconManagerCallback.onFailure();
                    }
            }
        }
    }

    public interface IconManagerCallback {
        void onSuccess();
        void onFailure();
    }
}
