/*
 * Joins the live room of one auction in a background job and reports the outcome as LiveSales
 * events on the default EventBus. onRun opens a realtime connection at the auction's own server
 * URL and wraps it, with the application's client, in a LiveAuctionClient. It then asks to join by
 * auction id. A null response, a response carrying an error and a thrown failure each become a
 * JoinRoomErrorEvent. Only a clean response becomes a JoinRoomResponseEvent. Every event except
 * the null-response error carries the auction, so subscribers can tell which room it concerns.
 */
package com.fentazo.auctions.svc.job.live;

import android.content.Context;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.live.LiveAuctionClient;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.api.live.RealtimeServerConnection;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class JoinRoomJob extends BaseJob {

    private Context context;

    private AuctionSummaryEntry auction;

    public JoinRoomJob(final AuctionSummaryEntry auction, final Context context) {
        // Grouping under "create-bids" makes these jobs run one after another with the rest of
        // that group. Unlike GetCurrentTimeUtcJob, no network requirement is set.
        super(new Params(1000).groupBy("create-bids"));
        this.context = context;
        this.auction = auction;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        RealtimeServerConnection connection = new RealtimeServerConnection(auction.getRealtimeServerUrl());

        LiveAuctionClient liveAuctionClient = new LiveAuctionClient(BaseApplication.get(context).getClient(), connection);
        JoinRoomResponse joinRoomResponse = liveAuctionClient.joinRoom(auction.getId());

        if (joinRoomResponse == null) {
            EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(
                    new RuntimeException(context.getResources().getString(R.string.error_unknown))));
        } else {
            if (joinRoomResponse.hasError()) {
                EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new RuntimeException(joinRoomResponse.getError().message),
                        joinRoomResponse.getError().errorClass, auction));
            } else {
                EventBus.getDefault().post(new LiveSales.JoinRoomResponseEvent(joinRoomResponse, auction));
            }
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(final Throwable throwable) {
        String errorMessage = (throwable.getMessage() != null)
                ? throwable.getMessage()
                : context.getResources().getString(R.string.error_unknown);
        EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new RuntimeException(errorMessage), auction));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
