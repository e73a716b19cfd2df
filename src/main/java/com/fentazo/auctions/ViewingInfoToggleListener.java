/*
 * Toggles the detail section of the classic auction info fragment. It looks up the viewing-info
 * and description texts and their headers through the owner. On collapse it hides all four; on
 * expand it shows each pair unless the owner flagged it empty. It then rewrites the expandable
 * header with "+" or "-" and flips the owner's detailsExpanded flag, so all state lives on the
 * owner.
 */
package com.fentazo.auctions;

import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

final class ViewingInfoToggleListener implements View.OnClickListener {
    private final ClassicAuctionInfoFragmentDefaultImpl owner;

    ViewingInfoToggleListener(ClassicAuctionInfoFragmentDefaultImpl owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ClassicAuctionInfoFragmentDefaultImpl fragment = owner;
        TextView viewingInfoView = (TextView) fragment.findViewById(R.id.lblViewingInfo);
        TextView viewingInfoHeaderView = (TextView) fragment.findViewById(R.id.lblViewingInfoHeader);
        TextView descriptionView = (TextView) fragment.findViewById(R.id.lblDescription);
        TextView descriptionHeaderView = (TextView) fragment.findViewById(R.id.lblDescriptionHeader);

        // detailsExpanded still holds the state from before this click; it is flipped only at the
        // end.
        if (fragment.detailsExpanded) {
            // Hide detail views
            viewingInfoView.setVisibility(View.GONE);
            // "+" in the header marks the collapsed state.
            viewingInfoHeaderView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            descriptionHeaderView.setVisibility(View.GONE);

            // Toggle the expandable header
            fragment.expandableHeaderView.setText(String.format(fragment.getString(R.string.classicauctioninfo_viewinginfo_header), "+"));
        } else {
            // Show detail views
            viewingInfoView.setVisibility(fragment.viewingInfoEmpty ? View.GONE : View.VISIBLE);
            // With viewingInfoEmpty true and descriptionEmpty false, expanding shows only the
            // description and its header.
            viewingInfoHeaderView.setVisibility(fragment.viewingInfoEmpty ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(fragment.descriptionEmpty ? View.GONE : View.VISIBLE);
            descriptionHeaderView.setVisibility(fragment.descriptionEmpty ? View.GONE : View.VISIBLE);

            // Toggle the expandable header
            fragment.expandableHeaderView.setText(String.format(fragment.getString(R.string.classicauctioninfo_viewinginfo_header), "-"));
        }

        // Toggle state
        fragment.detailsExpanded = !fragment.detailsExpanded;
    }
}
