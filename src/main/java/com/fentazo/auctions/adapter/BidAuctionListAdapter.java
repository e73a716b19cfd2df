/*
 * Binds each auction summary in the Bids screen list to a recycled row showing a cover thumbnail,
 * title, start date and group and single bid counts. getView inflates a row only when none is
 * recycled and caches its child views in a holder stored as the row's tag. Each later call fills
 * that holder from getItem(position). setContext must be called before the list is drawn, because
 * getView uses the context for inflation, colors and strings.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.util.Date;

/**
 * Adapter for Bids screen auction list view.
 */
public final class BidAuctionListAdapter extends BidsAuctionAdapter {
    /**
     * Set only through setContext; getView reads it on every call, so it must be non-null before
     * the first row is requested.
     */
    protected Context context;

    /**
     * Caches the four child views of one row so findViewById runs only when the row is first
     * inflated; getView reads it back from the row's tag.
     */
    private final class BidAuctionHolder {
        NetworkImageView thumbnail;
        TextView titleView;
        TextView timeView;

        TextView groupsBidsCountView;

        private BidAuctionHolder(View root) {
            thumbnail = (NetworkImageView) root.findViewById(R.id.bid_auction_item_thumbnail);
            titleView = (TextView) root.findViewById(R.id.bid_auction_item_title);
            timeView = (TextView) root.findViewById(R.id.bid_auction_item_time);
            groupsBidsCountView = (TextView) root.findViewById(R.id.bid_auction_item_groups_bids_count);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row exists; attachToRoot is false because the list
        // adds the returned row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_bid_auction_list_item, parent, false);
            convertView.setTag(new BidAuctionHolder(convertView));
        }

        final BidAuctionHolder holder = (BidAuctionHolder) convertView.getTag();
        final AuctionSummaryEntry auction = (AuctionSummaryEntry) getItem(position);

        final NetworkImageView thumbnail = holder.thumbnail;
        String url = auction.getCoverThumbnailUrl();
        // With a URL, the background is cleared so the no-image color from an earlier binding of a
        // recycled row does not show behind the photo. The scale type follows the cropping flag
        // only when configurations are loaded; otherwise the row keeps its previous scale type.
        if (!TextUtils.isEmpty(url)) {
            thumbnail.setBackgroundDrawable(null);
            Configurations configurations = BaseApplication.getAppInstance().getBrandingController()
                    .getConfigurationManager().getConfigurations();
            if (configurations != null) {
                thumbnail.setScaleType(Utils.getThumbnailScaleType(
                        configurations.isCroppingForAuctionImageDisabled()));
            }
            thumbnail.setImageUrl(url, ImageLoaderWrapper.getImageLoader());
        } else {
            // With no URL, the row gets the no-image background, and a null URL is passed so a
            // load started for a previous lot in this recycled row is not shown before the local
            // icon.
            thumbnail.setBackgroundColor(context.getResources().getColor(R.color.no_image_background));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
        }

        // show auction title
        holder.titleView.setText(auction.getTitle());

        // show auction date
        Date auctionDate = auction.getStartTime();
        // With no start time, the date text is cleared.
        if (auctionDate != null) {
            String date = DateUtils.convertDateToFullString(auctionDate);
            holder.timeView.setText(date);
        } else {
            holder.timeView.setText("");
        }

        // The registration entry is dereferenced without a null check, so every auction in the
        // list needs one; its group count and single bid count fill the two format arguments of
        // group_bids_count.
        RegistrationEntry registration = auction.get_registrationEntry();
        holder.groupsBidsCountView.setText(context.getString(R.string.group_bids_count, registration
                .getGroupsCount(), registration.getSingleBidsCount()));

        return convertView;
    }

    @Override
    public final void setContext(Context context) {
        this.context = context;
    }
}
