package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private int mErrorImageId;
    private int mDefaultImageId = R.drawable.ic_placeholder;
    private int mLocalImageResourceId;

    private ScaleType mImageScaleType;

    private PhotoViewAttacher mPhotoViewAttacher;

    public interface Listener {
        void onImageRequestStarted(NetworkImageView imageView);
        void onImageRequestError(NetworkImageView imageView);
        void onImageRequestSuccess(NetworkImageView imageView, Drawable resultDrawable);
    }

    private Listener mListener;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scale type from XML is captured here. It stays null for views built in code until
        // setScaleType is called.
        mImageScaleType = getScaleType();
    }

    /**
     * Requests an image from Picasso using scale type from view
     */
    public void setImageUrl(String url, ImageLoaderWrapper imageLoader) {
        // Passing 0 for both sizes takes the fit-to-layout path below, using the stored scale
        // type.
        setImageUrl(url, imageLoader,0,0, mImageScaleType);
    }

    /**
     * Sets the URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link NetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} and
     * {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url                The URL that should be loaded into this ImageView.
     * @param imageLoader        ImageLoader that will be used to make the request.
     * @param maxWidth           Maximum width to decode this bitmap to.
     * @param maxHeight          Maximum height to decode this bitmap to.
     * @param scaleType          Scale type that decides how the image is cropped.
     */
    public void setImageUrl(String url, ImageLoaderWrapper imageLoader, int maxWidth, int maxHeight, ScaleType scaleType) {
        mUrl = url;
        // A null URL shows the default image and cancels any pending request, so an earlier load
        // cannot land later. The listener is not told a request started.
        if (mUrl == null) {
            setImageResource(mDefaultImageId);
            imageLoader.cancelRequest(this);
            return;
        }

        onRequestStart();

        RequestCreator creator = imageLoader.load(mUrl);
        creator.noFade();
        // A resource id of 0 means no placeholder or error image is set.
        if(mDefaultImageId > 0){
            creator.placeholder(mDefaultImageId);
        }
        if(mErrorImageId > 0){
            creator.error(mErrorImageId);
        }

        //let picasso fit the size to the layout unless a size is given or the layout wraps its content
        if(maxWidth == 0 && maxHeight == 0 && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT){
            creator.fit();
        }else if(maxWidth > 0 && maxHeight > 0){
            creator.resize(maxWidth, maxHeight);
        }

        // USE IT ONLY IF YOU NOW EXACT SIZE OF THE IMAGE!!!!!
        // otherwise aspect ratio of the photo will be distorted
        if(ScaleType.CENTER_CROP.equals(scaleType)){
            creator.centerCrop();
        }
        else if(ScaleType.CENTER_INSIDE.equals(scaleType) || ScaleType.FIT_CENTER.equals(scaleType)){
            creator.centerInside();
        }

        creator.into(this, mCallback);
    }


    /**
     * Sets the given resource as the image right away.
     */
    @Deprecated //use setDefaultImageResId()+setErrorImageResId()/setImageResource()
    public void setLocalImageResource(int localImageResId) {
        mLocalImageResourceId = localImageResId;
        setImageResource(mLocalImageResourceId);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setListener (Listener listener) {
        mListener = listener;
    }

    /**
     * The listener is dropped on detach, so results finishing afterwards reach nobody. It must be
     * set again after reattaching.
     */
    @Override protected void onDetachedFromWindow() {
        mListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so that state-dependent drawables show their new state.
        this.invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The stored scale type is kept so that the set-image overrides below can reapply it.
        super.setScaleType(scaleType);
        mImageScaleType = scaleType;
    }

    //pinch to zoom impl
    @Override public void setImageBitmap(Bitmap bm) {
        // The attacher is updated so the zoom matrix matches the new image. The stored scale type
        // is then restored after any placeholder override.
        super.setImageBitmap(bm);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }

        if (mImageScaleType != null) {
            setScaleType(mImageScaleType);
        }
    }

    @Override public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }

        // This calls super.setScaleType so that the stored scale type stays unchanged. The next
        // bitmap, drawable or URI restores it.
        if (resId == mDefaultImageId) {
            //force onto CENTER_INSIDE if we set default placeholder
            super.setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }

        if (mImageScaleType != null) {
            setScaleType(mImageScaleType);
        }
    }

    @Override public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mPhotoViewAttacher != null) {
            mPhotoViewAttacher.update();
        }

        if (mImageScaleType != null) {
            setScaleType(mImageScaleType);
        }
    }

    private void onRequestStart() {
        if (mListener != null) {
            mListener.onImageRequestStarted(this);
        }

        // This goes through the overriding setScaleType, so the stored type also becomes
        // FIT_CENTER, and later images are shown with FIT_CENTER.
        if (mDefaultImageId == R.drawable.ic_placeholder) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    private void onRequestError() {
        if (mListener != null) {
            mListener.onImageRequestError(this);
        }
    }

    private void onRequestSuccess() {
        if (mListener != null) {
            mListener.onImageRequestSuccess(this, getDrawable());
        }
    }

    private Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {
            onRequestSuccess();
        }

        @Override
        public void onError(Exception e) {
            onRequestError();
        }
    };

    /**
     * Enabling twice keeps the existing attacher. Disabling cleans it up and drops it, so enabling
     * again creates a new one.
     */
    public void setPinchToZoomEnabled(boolean enabled) {
        if (enabled) {
            if (mPhotoViewAttacher == null) {
                mPhotoViewAttacher = new PhotoViewAttacher(this);
            }
        } else {
            if (mPhotoViewAttacher != null) {
                mPhotoViewAttacher.cleanup();
            }

            mPhotoViewAttacher = null;
        }
    }
}
