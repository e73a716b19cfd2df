package com.fentazo.auctions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.io.File;

/**
 * Shows one local photo full screen, growing out of the thumbnail that was tapped (its screen
 * rectangle comes in the arguments). Delete asks the host to delete the photo and closes; a tap on
 * the photo closes.
 */
public class PhotoReviewFragment extends DialogFragment {

    /** The host (activity) that deletes photos. */
    public interface PhotoReviewListener {
        void deletePhoto2(String path);
    }

    private static final String ARG_PATH = "photo_review_path";
    private static final String ARG_LEFT = "photo_review_left";
    private static final String ARG_TOP = "photo_review_top";
    private static final String ARG_WIDTH = "photo_review_width";
    private static final String ARG_HEIGHT = "photo_review_height";
    private static final long ANIMATION_DURATION = 250;

    int startX;
    int startY;
    int startWidth;
    int startHeight;

    private String path;
    private ImageView imageView;
    private PhotoReviewListener listener;

    public static PhotoReviewFragment newInstance(String path, int left, int top, int width, int height) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_LEFT, left);
        args.putInt(ARG_TOP, top);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        PhotoReviewFragment fragment = new PhotoReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhotoReviewListener) {
            listener = (PhotoReviewListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle args = getArguments();
        path = args.getString(ARG_PATH);
        startX = args.getInt(ARG_LEFT);
        startY = args.getInt(ARG_TOP);
        startWidth = args.getInt(ARG_WIDTH);
        startHeight = args.getInt(ARG_HEIGHT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPivotX(0f);
        imageView.setPivotY(0f);
        if (path != null) {
            imageView.setImageURI(Uri.fromFile(new File(path)));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button delete = new Button(inflater.getContext());
        delete.setText(R.string.btnDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.deletePhoto2(path);
                }
                dismiss();
            }
        });
        root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Once laid out, the image starts over the thumbnail's rectangle and grows to full size.
        root.getViewTreeObserver().addOnPreDrawListener(new PhotoReviewFragmentPreDrawListener(this, root));
        return root;
    }

    /**
     * Places the image at (x, y) inside the screen, scaled to the thumbnail, then animates it to
     * fill the screen.
     */
    void setImageViewPosition(int x, int y, float scaleX, float scaleY) {
        imageView.setTranslationX(x);
        imageView.setTranslationY(y);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.animate()
                .translationX(0f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(ANIMATION_DURATION)
                .start();
    }
}
