package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;

/**
 * Realtime message of a live sale: the state of the lot on the block. Its status is one of
 * "open" (taking bids), "closed" (hammer down, sold or not) and "passed" (closed unsold). Prices
 * come as amounts and, for percentage-bidding auctions, as percentages.
 */
public class RTState
{
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_CLOSED = "closed";
    public static final String STATUS_PASSED = "passed";

    protected String status;
    protected String message;
    /** a standard message is only shown; it does not change the lot's state */
    protected boolean is_standard_message;
    /** true while no bid has been taken and the asking price is the opening bid */
    protected boolean is_opening_bid;
    protected BigDecimal starting_price;
    protected BigDecimal starting_percentage;
    protected BigDecimal asking_price;
    protected BigDecimal asking_percentage;
    protected BigDecimal off_increment_bid_price;
    protected BigDecimal off_increment_bid_percentage;
    protected String[] allowed_off_increment_bids;
    protected String increment;
    protected int ending_price;
    protected RTBid high_bid;
    /** how long a fair warning lasts, in milliseconds */
    protected long timer;

    public RTState()
    {
    }

    public boolean isActive()
    {
        return STATUS_OPEN.equals(status);
    }

    /**
     * Passed lots are closed too.
     */
    public boolean isClosed()
    {
        return STATUS_CLOSED.equals(status) || isPassed();
    }

    public boolean isPassed()
    {
        return STATUS_PASSED.equals(status);
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isStandardMessage()
    {
        return is_standard_message;
    }

    public boolean isOpeningBid()
    {
        return is_opening_bid;
    }

    public BigDecimal getStartingPrice(boolean percentageBidding)
    {
        return percentageBidding ? starting_percentage : starting_price;
    }

    public BigDecimal getAskingPrice(boolean percentageBidding)
    {
        return percentageBidding ? asking_percentage : asking_price;
    }

    public BigDecimal getOffIncrementBidPrice(boolean percentageBidding)
    {
        return percentageBidding ? off_increment_bid_percentage : off_increment_bid_price;
    }

    /**
     * Never null.
     */
    public String[] getAllowedOffIncrementBids()
    {
        return allowed_off_increment_bids != null ? allowed_off_increment_bids : new String[0];
    }

    public String getIncrement()
    {
        return increment;
    }

    public int getEndingPrice()
    {
        return ending_price;
    }

    public RTBid getHighBid()
    {
        return high_bid;
    }

    public long getTimer()
    {
        return timer;
    }
}
