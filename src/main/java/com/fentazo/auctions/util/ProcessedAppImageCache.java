/*
 * Builds and caches blurred copies of two bundled background images in the app's cache directory.
 * Each image id maps to a drawable through getRawResourceId and to a cache file through
 * getProcessedImageFile. processAppImage decodes the drawable at reduced size on an AsyncTask,
 * blurs it with ImageBlurUtils and writes the result to that file. The task gives no callback, so
 * callers poll hasImageBeenProcessed, which reports true only once the file exists and is
 * non-empty. Ids other than the two constants map to no file and to resource id 0.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProcessedAppImageCache {

    /**
     * Constants
     */
    public static final String TAG = "ProcessedAppImageCache";

    /**
     * These are the image ids every method here accepts; any other value falls through the
     * switches.
     */
    public static final int IMAGE_BG_LOGIN = 1;

    public static final int IMAGE_BG_EMPTY = 2;


    /**
     * Determine the caching filename for an app-loaded image we want to process.
     */
    public static File getProcessedImageFile(final Context context, final int imageId) {
        // Get our image cache path
        final File cacheDir = context.getCacheDir();

        // Stays null for an unknown id, which hasImageBeenProcessed treats as not processed.
        File cachedImage = null;

        switch (imageId) {
            case IMAGE_BG_LOGIN: {
                cachedImage = new File(cacheDir, "blurredBgLogin");
            }
            break;
            case IMAGE_BG_EMPTY: {
                cachedImage = new File(cacheDir, "blurredBgEmpty");
            }
            break;
        }

        return cachedImage;
    }

    /**
     * Allows clients to see if the image has been processed yet.
     */
    public static boolean hasImageBeenProcessed(final Context context, final int imageId) {
        File cachedImage = getProcessedImageFile(context, imageId);

        // An empty file counts as unprocessed, so a zero-length file reads the same as no file at
        // all.
        return (cachedImage != null) && cachedImage.exists() && cachedImage.length() > 0;
    }

    /**
     * Allows clients to check if the image should be processed.
     */
    public static boolean shouldImageBeProcessed(final Context context, final int imageId) {
        Drawable drawable = null;
        switch (imageId) {
            case IMAGE_BG_LOGIN:
            case IMAGE_BG_EMPTY:
                // Only the two known ids are looked up, so any other id returns false without
                // touching resources.
                drawable = context.getResources().getDrawable(getRawResourceId(imageId));
                break;
            default:
        }

        return drawable != null;
    }

    /**
     * Process the image
     */
    public static void processAppImage(final Context context, final int imageId) {
        // Determine the best source dimension to aim for.
        int idealDimen = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        final File blurredImagePath = getProcessedImageFile(context, imageId);

        // Process on background thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Bitmap tempSrcBitmap = null;
                Bitmap tempBlurBitmap = null;

                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Let's grab the dimensions so we can choose a reasonable sample size when
                    // loading
                    options.inJustDecodeBounds = true;

                    final Resources resources = context.getResources();

                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                    // allocates no pixels.
                    BitmapFactory.decodeResource(resources, getRawResourceId(imageId), options);

                    int sampledWidth = options.outWidth;
                    int sampledHeight = options.outHeight;

                    int sampleSize = 1;

                    // Halves both sides until neither exceeds the screen's shorter side, stopping
                    // once the sample size passes 4, so it ends at 1, 2, 4 or 8. Example: a
                    // 2000x3000 image on a 1080-pixel-wide screen halves to 1000x1500, then
                    // 500x750, giving sample size 4.
                    while ((sampledWidth > idealDimen || sampledHeight > idealDimen) && (sampleSize <= 4)) {
                        sampledWidth /= 2;
                        sampledHeight /= 2;
                        sampleSize *= 2;
                    }

                    // The blur radius shrinks with the sample size, giving 16, 8, 4 or 2; in the
                    // example above it is 4.
                    int radius = 16 / sampleSize;

                    // Now let's reuse our options and load this resource, but with a sample size
                    // related to the size of the requested image.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;

                    tempSrcBitmap = BitmapFactory.decodeResource(resources, getRawResourceId
                            (imageId),
                            options);

                    // A failed decode ends the task before the cache file is created.
                    if (tempSrcBitmap == null) {
                        return null;
                    }

                    tempBlurBitmap = ImageBlurUtils.blurBitmap(context, tempSrcBitmap, radius);

                    // The cache file exists, at zero bytes, from the moment it is opened here. The
                    // length check in hasImageBeenProcessed keeps such a file from counting as
                    // done. PNG is lossless, and Android ignores the quality value 90 for it.
                    FileOutputStream fileOutputStream = new FileOutputStream(blurredImagePath);

                    // Write the blurred copy as PNG.
                    tempBlurBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);

                    fileOutputStream.close();

                    Log.i(TAG, "Cached Blurred copy of image : " + blurredImagePath.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "Error accessing file: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    // On an out-of-memory error, whichever bitmaps were already created are
                    // recycled to release their pixel memory.
                    Log.e(TAG, "Out of memory Error. Try our best to clean up...");
                    // We've had an OOM encounter, so let's try to recover a little...
                    if (tempBlurBitmap != null && !tempBlurBitmap.isRecycled()) {
                        tempBlurBitmap.recycle();
                    }

                    if (tempSrcBitmap != null && !tempSrcBitmap.isRecycled()) {
                        tempSrcBitmap.recycle();
                    }
                }

                return null;
            }
        };

        // Starts the task and returns at once; the file appears later, and only if the decode and
        // the write succeed.
        task.execute();
    }

    public static int getRawResourceId(final int imageId) {

        // Unknown ids return 0, which Android never uses as a valid resource id.
        int resourceId = 0;

        switch (imageId) {
            case IMAGE_BG_LOGIN: {
                resourceId = R.drawable.bg_login;
            }
            break;
            case IMAGE_BG_EMPTY: {
                resourceId = R.drawable.background;
            }
            break;
        }

        return resourceId;
    }
}
