/*
 * Adds a watch button for the lot and a follow button for its primary artist to the lot detail
 * screen, and draws each one as a label with a tinted icon. showLotDetail wires both buttons to
 * onClick, keeps the entry as lotSummary and paints the first state of each button through
 * setFollowState and onLotRefresh. A watch tap goes to refreshLot when the lot is not watched and
 * to showErrorState when it is. Both of those pass the login gate in applyLotDetails first, then
 * call the base method, flip lotSummary's watched flag and repaint through onLotRefresh.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.Utils;

public class LotItemReviewFragmentPremiumImpl extends LotDetailFragment {

    @Override
    public final void showLotDetail(AuctionLotDetailEntry lotDetail) {
        super.showLotDetail(lotDetail);
        getView().findViewById(R.id.btnWatch).setOnClickListener(this);
        // Paints the watch control from isActive, but the call at the end of this method repaints
        // it from isWatched, so that later value is what stays on screen.
        onLotRefresh(lotDetail.isActive());

        View follow = getView().findViewById(R.id.btnFollow);
        follow.setOnClickListener(this);

        // Kept for onClick, refreshLot and showErrorState, which read and set its watched flag.
        lotSummary = lotDetail;

        // The artist comes from the detail entry held by the base fragment.
        ArtistSummaryEntry primaryArtist = this.lotDetail.getPrimaryArtist();
        // With no primary artist the follow control is drawn as not following.
        boolean isWatched = primaryArtist != null && primaryArtist.isWatched();

        // The follow button is hidden, not disabled, when there is no primary artist, and
        // setFollowState still runs on the hidden views.
        if(primaryArtist == null){
            follow.setVisibility(View.GONE);
        }
        setFollowState((TextView)getView().findViewById(R.id.lblFollow), isWatched);
        onLotRefresh(lotDetail.isWatched());
    }

    @Override
    public void onClick(View view) {
        // Watch taps toggle the state: a watched lot goes through showErrorState, which clears the
        // flag, and an unwatched lot goes through refreshLot, which sets it. Any id other than
        // btnWatch or btnFollow goes to the base handler.
        switch (view.getId()) {
            case R.id.btnWatch: {
                if (lotSummary.isWatched()) {
                    showErrorState();
                } else {
                    refreshLot();
                }
                break;
            }
            case R.id.btnFollow:{
                toggleWatchArtist();
                break;
            }
            default: {
                super.onClick(view);
                break;
            }
        }
    }

    @Override
    protected final void setFollowState(TextView follow, boolean isFollowing) {
        super.setFollowState(follow, isFollowing);

        // Colours come from the app's branding, with the watch star colour for the active state
        // and fixed greys for the inactive one.
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        TextView followLbl = (TextView)getView().findViewById(R.id.lblFollow);
        followLbl.setText(isFollowing ? getString(R.string.btnFollowStateFollowing) : getString(R.string.btnFollow));

        ImageView img = (ImageView)getView().findViewById(R.id.imgFollowArtist);
        BrandedString titleForArtist =
                BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();


        // Both drawables load the same resource, so following and not following differ only in
        // tint and label colour, not in icon shape.
        Drawable drWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_artist_active);
        Drawable drUnWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_artist_active);
        // A brand whose singular artist title is "make", in any letter case, uses ic_make_follow
        // instead; a null title keeps the default icon.
        if (titleForArtist != null &&
                titleForArtist.getSingular().equalsIgnoreCase("make")) {
            drWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_make_follow);
            drUnWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_make_follow);
        }
        if (isFollowing) {
            // MULTIPLY keeps the icon's shape and shading while tinting it; for example, a white
            // pixel takes on the full watch star colour.
            img.setColorFilter(colorManager.getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_f6),
                    PorterDuff.Mode.MULTIPLY);
        }
        img.setImageDrawable(isFollowing ? drWatch : drUnWatch);
        followLbl.setTextColor(isFollowing ? colorManager.getWatchStarColor() : ContextCompat.getColor(getContext(), R.color.grey_55));
    }

    @Override
    public final void onLotRefresh(boolean isWatching) {
        super.onLotRefresh(isWatching);
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        TextView watchLbl = (TextView)getView().findViewById(R.id.lblWatch);
        watchLbl.setText(isWatching ? getString(R.string.btnWatchStateWatching) : getString(R.string.btnWatch));
        watchLbl.setTextColor(isWatching ? colorManager.getWatchStarColor() : ContextCompat.getColor(getContext(), R.color.grey_55));

        ImageView img = (ImageView)getView().findViewById(R.id.imgWatch);
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of ic_watched_white that share the same resource state.
        Drawable drWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_watched_white).mutate();
        drWatch.setColorFilter(colorManager.getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
        // The unwatched icon is shown as loaded, with no filter.
        Drawable drUnWatch = ContextCompat.getDrawable(getContext(), R.drawable.ic_watch);
        img.setImageDrawable(isWatching ? drWatch : drUnWatch);
    }

    @Override
    public final void refreshLot() {
        // If the user is not registered, there is no base call and no flag change; the login
        // dialog may be showing instead.
        boolean flowOpened = applyLotDetails();

        if (!flowOpened) {
            return;
        }

        super.refreshLot();

        // The summary is marked watched after the base call, so the next watch tap goes to
        // showErrorState.
        lotSummary.setItemIsWatched(true);
        onLotRefresh(true);
    }

    @Override
    public final void showErrorState() {
        boolean flowOpened = applyLotDetails();

        if (!flowOpened) {
            return;
        }

        super.showErrorState();

        // Clearing the flag sends the next watch tap back to refreshLot.
        lotSummary.setItemIsWatched(false);
        onLotRefresh(false);
    }

    // Asks an unregistered user to log in; returns whether the user is registered.
    private boolean applyLotDetails() {

        boolean isConnectionAvailable = Utils.isNetworkAvailable(getContext());
        boolean isUserLoggedIn = AuthController.getInstance().isRegistered();

        // The dialog appears only when the device is online and the user is not registered; an
        // offline, unregistered user gets no prompt and the method still returns false.
        if (!isUserLoggedIn && isConnectionAvailable) {
            // Login is handled by a LotReviewAuthClickListener given this fragment; Cancel has no
            // listener and only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(getString(R.string.dialog_login_required_to_watch))
                    .setPositiveButton(R.string.btnLogin, new LotReviewAuthClickListener(this))
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }

        // show() returns at once, so a login made from the dialog happens later; this second check
        // sees the state before the user answers.
        return AuthController.getInstance().isRegistered();
    }
}
