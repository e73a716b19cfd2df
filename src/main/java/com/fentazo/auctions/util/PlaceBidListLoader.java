package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidTableEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Loads the amounts a bidder can pick for a lot, lowest first: the steps of the auction's bid
 * table from the lot's starting price up. A proxy bid (a raised maximum) starts above the bidder's
 * current bid instead. The bidder's own bid stays in the list, so the screen can show it picked.
 * Without a bid table, the steps are ten percent of the starting price. An empty list means the
 * amounts could not be worked out.
 */
public class PlaceBidListLoader extends AsyncTaskLoader<List<String>> {

    private static final int STEPS_WITHOUT_TABLE = 20;

    private final UserController userController;
    private final AuctionLotSummaryEntry lot;
    private final String absenteeBid;
    private final String baseBid;
    private final boolean proxy;

    public PlaceBidListLoader(Context context) {
        this(context, null, null, null, null, false);
    }

    public PlaceBidListLoader(Context context, UserController userController, AuctionLotSummaryEntry lot,
                              String absenteeBid, String baseBid, boolean proxy) {
        super(context);
        this.userController = userController;
        this.lot = lot;
        this.absenteeBid = absenteeBid;
        this.baseBid = baseBid;
        this.proxy = proxy;
    }

    @Override
    public List<String> loadInBackground() {
        List<String> amounts = new ArrayList<String>();
        if (lot == null || lot.getAuction() == null) {
            return amounts;
        }
        boolean percentage = lot.getAuction().isPercentageBidding();
        BigDecimal start = number(lot.getStartingPrice() != null ? lot.getStartingPrice().getValue() : null);
        if (start == null) {
            start = BigDecimal.ZERO;
        }

        String ownBid = absenteeBid;
        if (ownBid == null && userController != null) {
            BidEntry bid = userController.findBid(lot.getAuction().getId(), lot.getId());
            ownBid = bid != null ? bid.getMaxBid(percentage) : null;
        }
        BigDecimal own = number(ownBid);
        BigDecimal base = number(baseBid);

        TreeSet<BigDecimal> steps = new TreeSet<BigDecimal>();
        BidTableEntry[] table = lot.getAuction().getBidTable();
        if (table != null) {
            for (BidTableEntry entry : table) {
                BigDecimal value = number(entry.getValue());
                if (value != null && value.signum() > 0) {
                    steps.add(value);
                }
            }
        }
        if (steps.isEmpty()) {
            BigDecimal step = start.signum() > 0
                    ? start.divide(BigDecimal.TEN, 0, BigDecimal.ROUND_UP).max(BigDecimal.ONE) : BigDecimal.ONE;
            BigDecimal value = start.signum() > 0 ? start : step;
            for (int i = 0; i < STEPS_WITHOUT_TABLE; i++) {
                steps.add(value);
                value = value.add(step);
            }
        }

        for (BigDecimal value : steps) {
            boolean aboveFloor = proxy && base != null ? value.compareTo(base) > 0 : value.compareTo(start) >= 0;
            if (aboveFloor || (own != null && value.compareTo(own) == 0)) {
                amounts.add(value.stripTrailingZeros().toPlainString());
            }
        }
        return amounts;
    }

    private static BigDecimal number(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
