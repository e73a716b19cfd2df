package com.fentazo.auctions;

/**
 * The alternate lot screen that the lot review activity can show in place of the review; like
 * the condition report request, Back from it returns to the lot review. It shows the lot's
 * details as the lot detail fragment does.
 */
public class AuctionLotFragmentAlt extends LotItemReviewFragmentPremiumImpl {
}
