package com.fentazo.auctions.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;

import com.fentazo.auctions.bidalotcoinauction.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Manager;
import de.keyboardsurfer.android.widget.crouton.d;

/**
 * Static helpers that queue crouton messages on an activity. Each call is added to the shared
 * Manager queue rather than shown directly.
 */
public final class CroutonWrapper {

    private static final String TAG = CroutonWrapper.class.getSimpleName();

    @SuppressLint("ResourceAsColor")
    private static final d sAlertStyle;

    @SuppressLint("ResourceAsColor")
    private static final d sInfoStyle;

    static {
        // Alert and info styles are built with identical settings, so both kinds of message
        // currently look the same; change one builder to tell them apart.
        d.a alertStyleBuilder = new d.a();
        alertStyleBuilder.c = R.color.black60;
        alertStyleBuilder.w = R.dimen.element_spacing_normal;
        alertStyleBuilder.l = Gravity.CENTER;
        sAlertStyle = alertStyleBuilder.a();

        d.a infoStyleBuilder = new d.a();
        infoStyleBuilder.c = R.color.black60;
        infoStyleBuilder.w = R.dimen.element_spacing_normal;
        infoStyleBuilder.l = Gravity.CENTER;
        sInfoStyle = infoStyleBuilder.a();
    }

    /**
     * A null activity is logged and ignored rather than thrown. The text is parsed as HTML, so
     * markup such as bold tags is rendered and a bare '<' or '&' may not show literally.
     */
    public static void showAlert(final Activity activity, final String text) {
        if (activity == null) {
            Log.w(TAG, "showAlert has no activity. dropping alert on the floor...");
            return;
        }
        // Which factory is used depends only on whether a toolbar was found.
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.a(activity, Html.fromHtml(text), sAlertStyle);
            Manager.getInstance().add(crouton);
        } else {
            Crouton crouton = Crouton.b(activity, Html.fromHtml(text), sAlertStyle);
            Manager.getInstance().add(crouton);
        }
    }

    public static void showAlert(final Activity activity, final int textResId) {
        if (activity == null) {
            Log.w(TAG, "showAlert has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.a(activity, textResId, sAlertStyle);
            Manager.getInstance().add(crouton);
        } else {
            Crouton crouton = Crouton.b(activity, textResId, sAlertStyle);
            Manager.getInstance().add(crouton);
        }
    }

    /**
     * Unlike showAlert, the text is passed as-is, so HTML markup appears literally.
     */
    public static void showText(final Activity activity, final String text) {
        if (activity == null) {
            Log.w(TAG, "showText has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.a(activity, text, sInfoStyle);
            Manager.getInstance().add(crouton);
        } else {
            Crouton crouton = Crouton.b(activity, text, sInfoStyle);
            Manager.getInstance().add(crouton);
        }
    }

    public static void showText(final Activity activity, final int textResId) {
        if (activity == null) {
            Log.w(TAG, "showText has no activity. dropping alert on the floor...");
            return;
        }
        if (extractToolbarFromActivity(activity) == null) {
            Crouton crouton = Crouton.a(activity, textResId, sInfoStyle);
            Manager.getInstance().add(crouton);
        } else {
            Crouton crouton = Crouton.b(activity, textResId, sInfoStyle);
            Manager.getInstance().add(crouton);
        }
    }

    /**
     * Returns null for any activity that is not a BaseActivity, and also when that activity has no
     * toolbar.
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
     * Call when the activity goes away so its croutons are removed along with it.
     */
    public static void cleanup(final Activity activity) {
        Crouton.a(activity);
    }

}
