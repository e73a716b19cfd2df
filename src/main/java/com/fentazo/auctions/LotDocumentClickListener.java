/*
 * Opens DocumentActivity for one lot when a document view's view-all action is clicked, passing
 * the lot detail as an extra and starting the activity from the owning lot detail fragment.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.ui.DocumentActivity;
import com.fentazo.auctions.ui.widget.DocumentView;

final
class LotDocumentClickListener implements DocumentView.OnViewAllClickListener {
    private final LotDetailFragment owner;
    private final AuctionLotDetailEntry lotDetail;

    @Override
    public final void onViewAllClick(View view) {
        LotDetailFragment owner = this.owner;
        AuctionLotDetailEntry lotDetail = this.lotDetail;
        Intent intent = new Intent(owner.getActivity(), DocumentActivity.class);
        intent.putExtra(DocumentActivity.LOT_DETAILS_EXTRA, lotDetail);
        owner.startActivity(intent);
    }

    /**
     * Owner and lot detail are fixed at construction; each click reuses them.
     */
    LotDocumentClickListener(LotDetailFragment owner, AuctionLotDetailEntry lotDetail) {
        this.owner = owner;
        this.lotDetail = lotDetail;
    }
}
