package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.ServerDateFormat;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Realtime message of a live sale: a bid in the room (the user's, another paddle's or a floor
 * bid), its amount and percentage, and the lot's state after it.
 */
public class RTBid
{
    protected String row_id;
    protected String user_id;
    protected String paddle_number;
    /** the amount bid */
    public BigDecimal bid;
    /** the bid as a percentage, for percentage-bidding auctions */
    protected BigDecimal percentage;
    /** false once the bid was cancelled */
    protected boolean is_active = true;
    protected boolean is_floor_bid;
    /** server date string of when the bid was taken */
    protected String timestamp;
    protected RTState state;

    public RTBid()
    {
    }

    public String getId()
    {
        return row_id;
    }

    public String getUserId()
    {
        return user_id;
    }

    public String getPaddleNumber()
    {
        return paddle_number;
    }

    public BigDecimal getAmount(boolean percentageBidding)
    {
        return percentageBidding ? percentage : bid;
    }

    public boolean isActive()
    {
        return is_active;
    }

    public boolean isFloorBid()
    {
        return is_floor_bid;
    }

    /**
     * Now, when the message carries no readable time.
     */
    public Date getTimestamp()
    {
        Date date = new ServerDateFormat().parse(timestamp);
        return date != null ? date : new Date();
    }

    /**
     * Milliseconds from when the server took the bid until now.
     */
    public long getLatency()
    {
        return System.currentTimeMillis() - getTimestamp().getTime();
    }

    public RTState getState()
    {
        return state;
    }
}
