/*
 * Opens fixed app screens and shows registration-status dialogs. The two view methods start
 * WebViewActivity on a named page with the menu drawer off. The dialog methods build AlertDialogs
 * whose buttons lead to external or in-app registration, or to the about-us page. The dialogs need
 * a context that can show windows, such as an Activity.
 */
package com.fentazo.auctions.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.BidderRegistrationActivity;
import com.fentazo.auctions.ui.WebViewActivity;

public class StaticNavigationHandler {
    public static void showHowBiddingWorksView(final Context context) {
        Intent nextActivity = new Intent(context, WebViewActivity.class);
        nextActivity.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        nextActivity.putExtra(WebViewActivity.ARG_PAGE, "how-bidding-works");

        // No FLAG_ACTIVITY_NEW_TASK is set, so the context must be an Activity for this start to
        // succeed.
        context.startActivity(nextActivity);
    }

    public static void showAboutUsView(final Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        intent.putExtra(WebViewActivity.ARG_PAGE,
                "about-us");

        context.startActivity(intent);
    }

    /**
     * Shows a confirmation dialog with user having the option to continue to the registration flow
     *
     * @param auction AuctionSummaryEntry related to view that caused this to be called
     */
    public static void showRegisterToBidDialog(final Context context,
                                               final AuctionSummaryEntry auction) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title_unknown)
                .setMessage(R.string.dialog_not_registered)
                .setPositiveButton(R.string.btn_register_to_bid,
                        (dialogInterface, i) -> {
                            // The URL is read when the button is tapped, not when the dialog is
                            // built. A non-empty tenant URL fills the registration_url template
                            // with that base and the auction id. It then opens the result in a
                            // browser and returns before the in-app flow.
                            String registrationUrl =
                                    TenantBuildRules.getInstance()
                                    .getFeatureAuctionRegistrationUrl();
                            if (!TextUtils.isEmpty(registrationUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(String.format(
                                        context.getString(R.string.registration_url),
                                        registrationUrl,
                                        auction.getId())));
                                context.startActivity(intent);
                                return;
                            }
                            // Without a tenant URL, registration runs in-app: the auction travels
                            // as an extra and registrationType is set to 1.
                            Intent beginningIntent = new Intent(context,
                                    BidderRegistrationActivity.class);
                            beginningIntent.putExtra(LiveAuctionService.EXTRA_AUCTION, auction);
                            beginningIntent.putExtra("registrationType", 1);
                            context.startActivity(beginningIntent);
                        })
                .setNeutralButton(R.string.btnCancel, null)
                .show();
    }

    public static void showDeclinedRegistrationDialog(final Context context) {
        // The title string is parsed as HTML and the message embeds the app name; OK only
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml(
                        context.getResources().getString(R.string.registration_declined_title)))
                .setMessage(context.getString(R.string.registration_declined_dialog_message,
                        context.getString(R.string.app_name)))
                .setNeutralButton(R.string.btnOK, null)
                .show();
    }

    public static void showPendingRegistrationDialog(final Context context) {
        // Same layout as the declined dialog, plus a Contact Us button that opens the about-us
        // page.
        new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml(
                        context.getResources().getString(R.string.registration_pending_msg)))
                .setMessage(context.getString(R.string.registration_pending_dialog_message,
                        context.getString(R.string.app_name)))
                .setNeutralButton(R.string.btnOK, null)
                .setPositiveButton(R.string.btnContactUs,
                        (dialogInterface, i) -> showAboutUsView(context))
                .show();
    }
}
