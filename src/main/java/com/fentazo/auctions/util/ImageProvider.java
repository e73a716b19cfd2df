package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Create a intent to create a image via the camera or using an existing image
 * in the system via a chooser so the user can pick witch source
 * they want.
 * The third party activities can a few different identifiers,
 * so this class helps keep it simplif and also converts the image
 * to a File that can easily be passed around.
 */
public class ImageProvider {

    public static final String CONSIGNMENT_IMAGE_DIR = "consignmentImageDir";

    protected static final String CONTENT_PHOTOS_URI_PREFIX = "content://com.google.android.apps.photos.contentprovider";

    private final Context mContext;

    private String mPendingImageFilePath;

    private ImageProviderListener mImageProviderListener;

    public interface ImageProviderListener {
        /**
         * onImageFileProvided will
         * get the img File.
         *
         * @param file the img file provided via the intent activity result.
         */
        void onImageFileProvided(final File file);
    }

    public ImageProvider(final Context context) {
        mContext = context;
    }

    public void setImageProviderListener(final ImageProviderListener consignmentPresenter) {
        mImageProviderListener = consignmentPresenter;
    }

    /**
     * This will provide a intent chooser with the different
     * sources that can be used to create/get a new image.
     *
     * @return an intent to use to create/choose a image
     */
    public Intent createImageIntentRequest() {
        Intent contentSelectionIntent = new Intent()
                .setType("image/*")
                .setAction(Intent.ACTION_PICK);
        Intent intentChooser = Intent.createChooser(contentSelectionIntent
                , mContext.getString(R.string.pick_image));

        Intent cameraIntent = createCaptureImageIntent();
        if (cameraIntent != null) {
            // The camera is offered next to the pick apps only when a camera activity exists and
            // its file could be created.
            intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        return intentChooser;
    }

    /**
     * This will provide a intent chooser with the different
     * sources that can be used to create/get a new image or a PDF document.
     *
     * @return an intent to use to create/choose a image
     */
    public Intent getFileChooserIntent() {
        String[] mimeTypes = {"image/*", "application/pdf"};
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // The type must stay general because the accepted types are listed in EXTRA_MIME_TYPES;
        // EXTRA_LOCAL_ONLY limits the choice to on-device content.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        Intent filePickerChooser = Intent.createChooser(intent, mContext.getString(R.string.pick_image));
        Intent cameraIntent = createCaptureImageIntent();
        if (cameraIntent != null) {
            filePickerChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {cameraIntent});
        }
        return filePickerChooser;
    }

    /**
     * Request a image to be processed as a file is provided
     * from the previous call to {@link #createImageIntentRequest()}.
     *
     * @param result indicates what the result was from the activity. If
     *               the result is RESULT_OK we will process the intent otherwise
     *               it is deleted, if it exists
     * @param data   the gallery image to be stored to a file.
     */
    public void handleImageIntentResult(final int result, final Intent data) {
        // A cancelled pick, or one with no listener, discards any camera file made for this
        // request.
        if (result != Activity.RESULT_OK || mImageProviderListener == null) {
            deletePendingImageFile();
            return;
        }
        File file = null;
        // A gallery pick returns a Uri that is copied into the cache. The camera file prepared for
        // this request was not used, so it is removed.
        if (data != null && data.getData() != null) {
            file = getGalleryImageFile(data.getData());
            deletePendingImageFile();
        } else if (mPendingImageFilePath != null) {
            file = new File(mPendingImageFilePath);
        }
        // Nothing is reported when the copy failed.
        if (file != null) {
            mImageProviderListener.onImageFileProvided(file);
        }
    }

    private Intent createCaptureImageIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ComponentName componentName = cameraIntent.resolveActivity(mContext.getPackageManager());
        File captureFile;
        // Returns null when no app handles image capture or the file cannot be made, and callers
        // then omit the camera option.
        if (componentName == null) {
            return null;
        }
        try {
            captureFile = createPendingImageFile();
        } catch (IOException ex) {
            return null;
        }

        // The authority must match the FileProvider declared for this app, and the file must sit
        // under one of its configured paths, or this throws.
        Uri contentUri = FileProvider.getUriForFile(mContext,
                "com.fentazo.auctions.bidalotcoinauction.provider", captureFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Access is granted directly to the resolved camera package as well as through the intent
        // flags.
        mContext.grantUriPermission(componentName.getPackageName(), contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return cameraIntent;
    }

    private File getGalleryImageFile(Uri uri) {
        File fileOutputDirectory = new File(mContext.getCacheDir(), CONSIGNMENT_IMAGE_DIR);
        if (!fileOutputDirectory.exists()) {
            fileOutputDirectory.mkdir();
        }
        // The name is the time plus the MIME subtype, e.g. "image/png" gives ".png". A content
        // type of null throws rather than producing a nameless file.
        File tempFile = new File(fileOutputDirectory, System.currentTimeMillis()
                + "." + Objects.requireNonNull(mContext.getContentResolver().getType(uri)).split("/")[1]);
        try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(tempFile);) {

            // read bytes from uri and write in the destination file
            byte[] buffer = new byte[4096];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return tempFile;
    }

    private File createPendingImageFile() throws IOException {
        File directory = new File(mContext.getCacheDir(), CONSIGNMENT_IMAGE_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // createTempFile adds its own random part to the timestamp prefix, so two captures in the
        // same millisecond still get distinct files.
        File imageFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", directory);
        // The path is kept so handleImageIntentResult can find the camera output or delete it.
        mPendingImageFilePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void deletePendingImageFile() {
        if (mPendingImageFilePath == null) {
            return;
        }
        File file = new File(mPendingImageFilePath);
        // The path is kept if deletion fails, so a later call tries again.
        if (file.delete()) {
            mPendingImageFilePath = null;
        }
    }

    private File saveBitmapToFile(Bitmap bitmap) {
        try {
            File f = new File("temp.jpg");
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            return f;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the files directly inside the consignment image directory. list() can return null on
     * an I/O error, which is skipped.
     */
    public static void deleteConsignmentImagesTempFiles(Context context) {
        File fileOutputDirectory = new File(context.getCacheDir(), ImageProvider.CONSIGNMENT_IMAGE_DIR);
        if (fileOutputDirectory.isDirectory()) {
            String[] children = fileOutputDirectory.list();
            if (children != null) {
                for (String child : children) {
                    new File(fileOutputDirectory, child).delete();
                }
            }
        }
    }
}
