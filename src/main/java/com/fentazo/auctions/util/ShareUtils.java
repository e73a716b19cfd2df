/*
 * Shares an auction or lot through several channels. launchShare first chooses the title and works
 * out a share URL: a tenant override, else a branding web-module link for a lot, else the app
 * download link. It then builds the share text and dispatches on the share type to one of the
 * launch helpers. Each helper starts an activity from the given Activity, through a chooser. Build
 * rules can replace the generated text for every type, and the helpers can also be called on their
 * own.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Class that takes care of the http and mail intent requests for share button clicks of auction
 * lots
 */

public class ShareUtils {

    public static final String TAG;

    /**
     * Share types are numbered 0 to 4 in order; launchShare treats any value other than email,
     * Twitter, Google+ or Facebook as generic.
     */
    public static final int SHARE_TYPE_GENERIC = 0;

    public static final int SHARE_TYPE_EMAIL = SHARE_TYPE_GENERIC + 1;

    public static final int SHARE_TYPE_TWITTER = SHARE_TYPE_EMAIL + 1;

    public static final int SHARE_TYPE_GOOGLE_PLUS = SHARE_TYPE_TWITTER + 1;

    public static final int SHARE_TYPE_FACEBOOK = SHARE_TYPE_GOOGLE_PLUS + 1;

    static {
        TAG = ShareUtils.class.getSimpleName();
    }

    public static void launchShare(final Resources resources,
                                   final Activity activity,
                                   final int shareType,
                                   final AuctionSummaryEntry auction,
                                   final AuctionLotDetailEntry lot) {
        // The lot's title wins when a lot is given; otherwise auction must be non-null.
        String title = (lot != null) ? lot.getTitle() : auction.getTitle();

        final String appTitle = resources.getString(R.string.app_name);

        String shareUrl = null;

        BrandingResponse brandingResponse = BaseApplication.getAppInstance().getBrandingController()
                .getBrandingResponse();

        // figure out the share URL
        String buildShareUrl = TenantBuildRules.getInstance().getShareLotUrl();
        // A tenant share URL overrides everything. Without one, a lot is linked through the
        // branding web-module URL and its id, but only once branding has loaded. An auction alone,
        // or missing branding, falls back to the app download link.
        if (TextUtils.isEmpty(buildShareUrl)) {
            if (brandingResponse != null && lot != null) {
                shareUrl = String.format(resources.getString(R.string.share_link),
                        brandingResponse.getWebmoduleUrl(), lot.getId());
            } else {
                shareUrl = String.format(resources.getString(R.string.app_download_link_prefix),
                        "com.fentazo.auctions.bidalotcoinauction");
            }
        } else {
            shareUrl = buildShareUrl;
        }

        // Keeps at most 20 characters, trims them and always appends "...". For example, "Vintage
        // Gold Pocket Watch" becomes "Vintage Gold Pocket..." and "Lamp" becomes "Lamp...".
        String shortFormTitle = title.substring(0, Math.min(20, title.length())).trim() + "...";
        String shareText;

        // Non-null custom text from the build rules replaces the generic body here and the
        // personal email body below.
        String customShareText = DefaultBuildRules.getInstance().getCustomShareText(resources,
                shareType, auction, lot, title);
        if (customShareText != null) {
            shareText = customShareText;
        } else {
            shareText = resources.getString(R.string.details_sharing_body_generic,
                    appTitle,
                    title,
                    shareUrl);
        }

        // This check comes after the text is built but before any intent starts, so an empty URL
        // stops every share type, email included.
        if (TextUtils.isEmpty(shareUrl)) {
            // disable share intents for Demo.
            android.util.Log.i(TAG, "Ignoring Share Click -- Disabled for demo (no URL supplied)");
            return;
        }

        if (shareType == SHARE_TYPE_EMAIL) {
            String emailShareText = customShareText;

            if (emailShareText == null) {
                // The email body links to the app download page, not to shareUrl.
                emailShareText = resources.getString(R.string.details_sharing_body_personal,
                        appTitle,
                        title,
                        appTitle,
                        String.format(resources.getString(R.string.app_download_link_prefix),
                                "com.fentazo.auctions.bidalotcoinauction"));
            }

            launchEmailIntent(activity, resources.getString(R.string.details_sharing_subject,
                    appTitle), emailShareText);

        } else if (shareType == SHARE_TYPE_TWITTER) {
            // Twitter gets shorter text built from the shortened title, and the URL is sent as a
            // separate parameter.
            String twitterShortFormText = DefaultBuildRules.getInstance()
                    .getCustomShareShortFormText(resources,
                            shareType, auction, lot, shortFormTitle);

            if (twitterShortFormText == null) {
                twitterShortFormText = resources.getString(R.string.details_sharing_body_twitter,
                                        appTitle,
                                        shortFormTitle);
            }

            launchTwitterIntent(activity, twitterShortFormText, shareUrl);
        } else if (shareType == SHARE_TYPE_GOOGLE_PLUS) {
            launchGooglePlusIntent(activity, shareText);
        } else if (shareType == SHARE_TYPE_FACEBOOK) {
            // no action for Facebook
        } else { // shareType == SHARE_TYPE_GENERIC
            launchGenericShareIntent(activity, shareText);
        }
    }

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can handle the intent under MATCH_DEFAULT_ONLY, the flag
        // that matches how startActivity resolves implicit intents.
        return list.size() > 0;
    }

    /**
     * Launch a generic share dialog.
     */
    public static void launchGenericShareIntent(final Activity context, final String shareText) {
        launchGenericShareIntent(context, "text/plain", shareText);
    }

    /**
     * Launch a generic share dialog.
     */
    private static void launchGenericShareIntent(final Activity context,
                                                 final String mimeType,
                                                 final String shareText) {
        // Null text becomes an empty string, so the chooser always receives text.
        String shareableText = shareText == null ? "" : shareText;
        context.startActivity(ShareCompat.IntentBuilder.from(context).setText(shareableText)
                .setType(mimeType).createChooserIntent());
    }

    public static void launchEmailIntent(Activity ctx, String subject, String body) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(ctx);

        if (subject != null) {
            builder.setSubject(subject);
        }

        if (body != null) {
            builder.setText(body);
        }

        // The message/rfc822 type limits the chooser to apps that take email messages; a null
        // subject or body is simply left unset.
        builder.setType("message/rfc822");

        Intent shareIntent = builder.createChooserIntent();

        ctx.startActivity(shareIntent);
    }

    public static void launchTwitterIntent(Activity ctx, String body, String url) {
        StringBuilder bodyBuilder = new StringBuilder("https://twitter.com/intent/tweet?text=");

        try {
            // URLEncoder uses form encoding, so "Bid now!" becomes "Bid+now%21". If encoding
            // fails, the link keeps whatever was appended before the failure.
            String shareBody = URLEncoder.encode(body, "UTF-8");

            bodyBuilder.append(shareBody);
            bodyBuilder.append("&url=");
            bodyBuilder.append(URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            android.util.Log.w(TAG, "Unable to encode share body text:" + e);
        }

        // The tweet link opens as a VIEW intent through a chooser, so a browser or the Twitter app
        // can take it.
        Intent shareIntent = Intent.createChooser(new Intent("android.intent.action.VIEW",
                        Uri.parse(bodyBuilder.toString())),
                "Share Via Twitter");

        ctx.startActivity(shareIntent);
    }

    /**
     * Launches a share intent with Google+ being the only targeted share to use.
     *
     * @throws ActivityNotFoundException
     */
    public static void launchGooglePlusIntent(final Activity context,
                                                      final String shareText)
            throws ActivityNotFoundException {
        String shareableText = shareText == null ? "" : shareText;

        // setPackage limits the intent to the Google+ app, so no other sharing app can receive it.
        Intent shareIntent = ShareCompat.IntentBuilder.from(context)
                .setText(shareableText)
                .setType("text/plain")
                .getIntent()
                .setPackage("com.google.android.apps.plus");

        context.startActivity(Intent.createChooser(shareIntent,
                "Share via Google Plus"));
    }
}
