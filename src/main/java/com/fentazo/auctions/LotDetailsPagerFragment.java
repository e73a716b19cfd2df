package com.fentazo.auctions;

/**
 * A lot list whose rows open the swipeable lot details (the tenant's lot-details-swipeable
 * feature): when a row's details come back changed, the host refreshes the whole list, since any
 * lot of it may have been seen and changed in the pager.
 */
public abstract class LotDetailsPagerFragment extends LotQueryFragment {
}
