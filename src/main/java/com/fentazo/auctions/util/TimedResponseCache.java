package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the timed-auction socket messages that TimedAuctionService received, so that a screen
 * coming back to the foreground replays what it missed while it was not registered on the bus.
 * Also remembers whether the service was started.
 */
public final class TimedResponseCache {

    private static final TimedResponseCache sInstance = new TimedResponseCache();

    private final List<RTTimedBid> mTimedBids = new CopyOnWriteArrayList<>();
    private final List<RTOutbid> mOutbids = new CopyOnWriteArrayList<>();
    private final List<RTAuctionLotEnd> mAuctionLotEnds = new CopyOnWriteArrayList<>();
    private final List<RTAuctionEnd> mAuctionEnds = new CopyOnWriteArrayList<>();
    private final List<RTAuctionLotGroupExtendedEndTime> mGroupEndTimes = new CopyOnWriteArrayList<>();

    private volatile RTAuctionEnd mRTAuctionEnd;
    private volatile boolean mServiceStarted;

    private TimedResponseCache() {
    }

    public static TimedResponseCache getInstance() {
        return sInstance;
    }

    public List<RTTimedBid> getRTTimedBidList() {
        return mTimedBids;
    }

    public List<RTOutbid> getRTOutbidList() {
        return mOutbids;
    }

    public List<RTAuctionLotEnd> getRTAuctionLotEndList() {
        return mAuctionLotEnds;
    }

    public List<RTAuctionEnd> getRTAuctionEndList() {
        return mAuctionEnds;
    }

    public List<RTAuctionLotGroupExtendedEndTime> getRTAuctionLotGroupExtendedEndTimeList() {
        return mGroupEndTimes;
    }

    /** The last auction end received, or null. */
    public RTAuctionEnd getRTAuctionEnd() {
        return mRTAuctionEnd;
    }

    public void setRTAuctionEnd(RTAuctionEnd rtAuctionEnd) {
        mRTAuctionEnd = rtAuctionEnd;
    }

    public boolean isServiceStarted() {
        return mServiceStarted;
    }

    public void setServiceStarted(boolean serviceStarted) {
        mServiceStarted = serviceStarted;
    }

    /** Forgets every cached message; the service state stays. */
    public void flush() {
        mTimedBids.clear();
        mOutbids.clear();
        mAuctionLotEnds.clear();
        mAuctionEnds.clear();
        mGroupEndTimes.clear();
        mRTAuctionEnd = null;
    }
}
