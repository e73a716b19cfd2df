package com.fentazo.auctions;

import com.fentazo.auctions.util.BaseFragment;

/**
 * A lot list whose rows open the swipeable lot details (the tenant's lot-details-swipeable
 * feature): when the details come back, the host reloads the whole list, since any lot of it may
 * have been seen and changed in the pager.
 */
public abstract class LotDetailsPagerFragment extends BaseFragment {

    /** Reloads the list from its first page. */
    public abstract void refresh();
}
