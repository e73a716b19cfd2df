/*
 * Counts down the given milliseconds in one-second ticks, writing the remaining time into a
 * TextView through the auction_time_left string, and hides that view when the count ends. It reads
 * the adapter's context, which must be set, and runs only after start() is called.
 */
package com.fentazo.auctions.adapter.lots;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.DateUtils;

final class TimeLeftCountDownTimer extends CountDownTimer {

    final LotListAdapterBase adapter;
    final TextView timeView;

    TimeLeftCountDownTimer(final LotListAdapterBase adapter, long millisInFuture, final TextView view) {
        super(millisInFuture, 1000);
        this.adapter = adapter;
        this.timeView = view;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        final String displayedTime = this.adapter.context.getString(R.string.auction_time_left,
                DateUtils.convertDateToTimeLeftString(millisUntilFinished));
        this.timeView.setText(displayedTime);
    }

    @Override
    public final void onFinish() {
        this.timeView.setVisibility(View.GONE);
    }
}
