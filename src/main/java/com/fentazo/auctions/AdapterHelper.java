package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Headless fragment kept by the sign-in screen across recreation; its host implements Callbacks.
 * reset() forgets the auction list fetches in flight, so that a reload asks the server again.
 */
public class AdapterHelper extends Fragment {

    public static final String TAG = "AdapterHelper";

    /** Implemented by the activity that holds this fragment. */
    public interface Callbacks {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public static void reset() {
        AuctionController controller = BaseApplication.getAppInstance().getAuctionController();
        controller.pendingUrls.clear();
    }
}
