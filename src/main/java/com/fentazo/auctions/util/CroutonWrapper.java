/*
 * Shows short Crouton messages over an activity in one of two shared styles, alert or info, built
 * once in the static initializer. Each show method accepts text as a string or a string resource
 * id. It logs and drops the message when the activity is null. Otherwise it looks up the
 * activity's toolbar through extractToolbarFromActivity, then builds and shows the crouton.
 * cleanup clears croutons held for an activity.
 */
package com.fentazo.auctions.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;

import com.fentazo.auctions.bidalotcoinauction.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class CroutonWrapper {

    private static final String TAG = CroutonWrapper.class.getSimpleName();

    /**
     * Background color is given as a color resource id through setBackgroundColor, which is what
     * the ResourceAsColor lint suppression on both style fields covers.
     */
    @SuppressLint("ResourceAsColor")
    private static final Style sAlertStyle;

    @SuppressLint("ResourceAsColor")
    private static final Style sInfoStyle;

    static {
        // Styles are built once at class load, before any show method can run, so every call
        // reuses the same Style instances.
        Style.Builder alertStyleBuilder = new Style.Builder();
        alertStyleBuilder.setBackgroundColor(R.color.black60);
        alertStyleBuilder.setPaddingDimensionResId(R.dimen.element_spacing_normal);
        alertStyleBuilder.setGravity(Gravity.CENTER);
        sAlertStyle = alertStyleBuilder.build();

        Style.Builder infoStyleBuilder = new Style.Builder();
        infoStyleBuilder.setBackgroundColor(R.color.black60);
        infoStyleBuilder.setPaddingDimensionResId(R.dimen.element_spacing_normal);
        infoStyleBuilder.setGravity(Gravity.CENTER);
        sInfoStyle = infoStyleBuilder.build();
    }

    public static void showAlert(final Activity activity, final String text) {
        // A null activity is logged and ignored rather than passed to Crouton.
        if (activity == null) {
            Log.w(TAG, "showAlert has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            // Html.fromHtml renders markup in the text as styled spans, while showText passes its
            // string through unchanged.
            Crouton crouton = Crouton.makeText(activity, Html.fromHtml(text), sAlertStyle);
            crouton.show();
        } else {
            Crouton crouton = Crouton.makeText(activity, Html.fromHtml(text), sAlertStyle);
            crouton.show();
        }
    }

    /**
     * The resource id goes straight to Crouton, which resolves the string from the activity.
     */
    public static void showAlert(final Activity activity, final int textResId) {
        if (activity == null) {
            Log.w(TAG, "showAlert has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.makeText(activity, textResId, sAlertStyle);
            crouton.show();
        } else {
            Crouton crouton = Crouton.makeText(activity, textResId, sAlertStyle);
            crouton.show();
        }
    }

    public static void showText(final Activity activity, final String text) {
        if (activity == null) {
            Log.w(TAG, "showText has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.makeText(activity, text, sInfoStyle);
            crouton.show();
        } else {
            Crouton crouton = Crouton.makeText(activity, text, sInfoStyle);
            crouton.show();
        }
    }

    public static void showText(final Activity activity, final int textResId) {
        if (activity == null) {
            Log.w(TAG, "showText has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.makeText(activity, textResId, sInfoStyle);
            crouton.show();
        } else {
            Crouton crouton = Crouton.makeText(activity, textResId, sInfoStyle);
            crouton.show();
        }
    }

    /**
     * Returns null for any activity that is not a BaseActivity; otherwise returns whatever
     * getToolbar yields, which may itself be null.
     */
    public static Toolbar extractToolbarFromActivity(final Activity activity) {
        Toolbar toolbar = null;
        if (activity instanceof BaseActivity) {
            LogUtil.LOGD("TOOLBAR", "base activity");
            toolbar = ((BaseActivity) activity).getToolbar();
        }
        return toolbar;
    }

    /**
     * Removes the croutons Crouton holds for this activity so none outlive it.
     */
    public static void cleanup(final Activity activity) {
        Crouton.clearCroutonsForActivity(activity);
    }

}
