/*
 * Fills a BidHistoryAdapter with the history of a live auction lot, built from events on the
 * application's live-sales event bus, which the fragment is registered on between onStart and
 * onStop. A LotMessageEvent clears the list, stores the lot detail and replays the lot's bids and
 * state, while each later event appends one entry and refreshes the list. lotDetail must be set by
 * a LotMessageEvent before any handler that formats prices, since currency code and percentage
 * mode come from it. The event list is saved as parcelables in onSaveInstanceState and restored in
 * onCreate.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentazo.auctions.adapter.BidHistoryAdapter;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.PercentageUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

public class BidHistoryFragment extends Fragment {
   private static final String TAG = "c";
   /**
    * Created in onCreate and bound to the list view in onActivityCreated, after onCreateView has
    * found that view.
    */
   private BidHistoryAdapter adapter;
   /**
    * Last asking price taken from a price change or a cancelled bid, in percentage or currency
    * units to match the lot.
    */
   private BigDecimal currentPrice;
   /**
    * Replaced by each LotMessageEvent; read for the currency code, the lot number and the
    * percentage mode.
    */
   private AuctionLotDetailEntry lotDetail;
   private ListView listView;

   /**
    * Adds an entry with no id whose text is the price-changed string with the price formatted as a
    * percentage or in the lot currency; the caller refreshes the list.
    */
   private void addAskingPriceEvent(BigDecimal price) {
      String priceText;
      if(this.usesPercentageBidding()) {
         priceText = PercentageUtils.getPercentageString(price);
      } else {
         priceText = CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(String.valueOf(price), this.lotDetail.getCurrencyCode()));
      }

      BidHistoryAdapter historyAdapter = this.adapter;
      Date now = new Date();
      String format = this.getString(R.string.auction_room_history_asking_price_changed_to);
      Object[] formatArgs = new Object[]{priceText};
      historyAdapter.addEvent(now, (String)null, String.format(format, formatArgs), "", true);
   }

   /**
    * Bids whose user id equals the signed-in customer's id get the you-bid title and the current
    * time; other bids keep their own timestamp and are titled floor bid, internet bid or by paddle
    * number. With no signed-in customer, currentUserId is null and every bid counts as someone
    * else's.
    */
   private void addBidEvent(RTBid bid) {
      CustomerDetailRecord currentUser = BaseApplication.getAppInstance().getUserController().customerDetails;
      String currentUserId;
      if(currentUser == null) {
         currentUserId = null;
      } else {
         currentUserId = currentUser.getId();
      }

      String bidUserId = bid.getUserId();
      // The currency amount is always shown; in percentage mode the percentage leads and the
      // currency follows in brackets, so a percentage text P and amount A become "P (A)".
      String amountText = CurrencyUtils.getSimpleCurrencyString(String.valueOf(bid.getAmount(false)), this.lotDetail);
      if(this.usesPercentageBidding()) {
         String percentageText = PercentageUtils.getPercentageString(String.valueOf(bid.getAmount(true)));
         Object[] formatArgs = new Object[]{percentageText, amountText};
         amountText = String.format("%s (%s)", formatArgs);
      }

      if(bidUserId != null && bidUserId.equals(currentUserId)) {
         LogUtil.LOGD(TAG, "[PERF] WebSocket Latency: %d ms", new Object[]{Long.valueOf(bid.getLatency())});
         this.adapter.addEvent(new Date(), bid.getId(), this.getString(R.string.auction_room_history_youbid), amountText, bid.isActive());
      } else {
         LogUtil.LOGD(TAG, "Bid Latency %d", new Object[]{Long.valueOf(bid.getLatency())});
         if(bid.isFloorBid()) {
            this.adapter.addEvent(bid.getTimestamp(), bid.getId(), this.getString(R.string.auction_room_history_floorbid), amountText, bid.isActive());
         } else {
            String title;
            // A build rule replaces the paddle number with a generic internet-bid title.
            if(DefaultBuildRules.getInstance().isUsingAnonymousUserDescriptionInBiddingRoom()) {
               title = this.getString(R.string.auction_room_history_internetbid);
            } else {
               title = this.getString(R.string.auction_room_history_paddlebid, bid.getPaddleNumber());
            }

            this.adapter.addEvent(bid.getTimestamp(), bid.getId(), title, amountText, bid.isActive());
         }
      }

      // Unlike the other helpers, this one refreshes and scrolls to the top itself, so each bid
      // replayed from a LotMessageEvent does so too.
      this.adapter.notifyDataSetChanged();
      this.listView.smoothScrollToPosition(0);
   }

   /**
    * Ignores null or inactive states. The id "askingprice" marks the starting-price entry, so a
    * state seen twice, as on resume, adds it only once; the lot-open status entry is likewise
    * added only when the adapter reports none.
    */
   private void addStateEvent(RTState state) {
      if(state != null && state.isActive()) {
         // Only one "asking price starts at" entry is shown per lot
         boolean hasAskingPrice = false;

         for(Iterator<BidHistoryAdapter.HistoryEvent> iterator = this.adapter.events.iterator(); iterator.hasNext();) {
            if("askingprice".equals(iterator.next().getId())) {
               hasAskingPrice = true;
               break;
            }
         }

         if(!hasAskingPrice) {
            BigDecimal askingPrice = state.getAskingPrice(this.usesPercentageBidding());
            String priceText;
            if(this.usesPercentageBidding()) {
               priceText = PercentageUtils.getPercentageString(askingPrice);
            } else {
               priceText = CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(String.valueOf(askingPrice), this.lotDetail.getCurrencyCode()));
            }

            BidHistoryAdapter historyAdapter = this.adapter;
            Date now = new Date();
            String format = this.getString(R.string.auction_room_history_asking_price_starts_at);
            Object[] formatArgs = new Object[]{priceText};
            historyAdapter.addEvent(now, "askingprice", String.format(format, formatArgs), "", true);
         }

         if(!this.adapter.hasLotOpenEvent()) {
            this.adapter.addStatusEvent(new Date(), "placeyourbids", BrandingController.transformToHybridText(this.getString(R.string.auction_room_history_lotopen)));
         }

         this.adapter.notifyDataSetChanged();
      }
   }

   /**
    * Reads lotDetail directly, so every price-formatting handler depends on a LotMessageEvent
    * having arrived first.
    */
   private boolean usesPercentageBidding() {
      return this.lotDetail.getAuction().isPercentageBidding();
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // listView was set in onCreateView, which runs before onActivityCreated.
      this.listView.setAdapter(this.adapter);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_auction_bid_history, container, false);
      this.listView = (ListView)view.findViewById(R.id.list);
      return view;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A fresh adapter is made on each creation; on restore, the saved events are copied back in
      // saved order with no refresh, since the adapter is not yet bound to a view.
      this.adapter = new BidHistoryAdapter(this.getActivity());
      if(savedInstanceState != null) {
         ArrayList<BidHistoryAdapter.HistoryEvent> restoredEvents = new ArrayList<>();
         // Reads the list that onSaveInstanceState wrote under the same key.
         Iterator iterator = savedInstanceState.getParcelableArrayList("com.fentazo.auctions.history").iterator();

         while(iterator.hasNext()) {
            Parcelable parcelable = (Parcelable)iterator.next();
            restoredEvents.add((BidHistoryAdapter.HistoryEvent)parcelable);
         }

         BidHistoryAdapter historyAdapter = this.adapter;
         historyAdapter.events.addAll(restoredEvents);
      }

   }

   public void onEventMainThread(LiveSales.AskingPriceChangedEvent event) {
      // The state gives the price in percentage or currency units to match the lot.
      this.currentPrice = event.state.getAskingPrice(this.usesPercentageBidding());
      this.addAskingPriceEvent(this.currentPrice);
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.CancelledBidEvent event) {
      Log.d("LiveSales", event.toString());

      // Every entry whose id matches the cancelled bid is marked cancelled rather than removed,
      // and entries without an id are skipped. The cancelled bid's amount then becomes a new
      // asking-price entry.
      for(int i = 0; i < this.adapter.getCount(); ++i) {
         BidHistoryAdapter.HistoryEvent historyEvent = this.adapter.getEvent(i);
         if(historyEvent.getId() != null && historyEvent.getId().equals(event.bid.getId())) {
            this.adapter.getEvent(i).setCancelled(true);
         }
      }

      this.currentPrice = event.bid.getAmount(this.usesPercentageBidding());
      this.addAskingPriceEvent(this.currentPrice);
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.FairWarningEvent event) {
      this.adapter.addMessageEvent(new Date(), this.getString(R.string.auction_room_history_warning), (String)null);
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.LastCallEvent event) {
      this.adapter.addMessageEvent(new Date(), this.getString(R.string.auction_room_history_lastcall), (String)null);
      this.adapter.notifyDataSetChanged();
      this.listView.smoothScrollToPosition(0);
   }

   public void onEventMainThread(LiveSales.LotClosedEvent event) {
      // The host must be a LiveSalesActivity; its presenter decides the subject-to case and
      // whether this user is the high bidder.
      LiveSalesActivity activity = (LiveSalesActivity)this.getActivity();
      boolean subjectTo = Objects.requireNonNull(activity).presenter.liveLotHasStatusSubjectTo();
      String message;
      // The anonymous rule is checked first, so with it on the message is always the internet-bid
      // closing text, whatever the subject-to status.
      if(DefaultBuildRules.getInstance().isUsingAnonymousUserDescriptionInBiddingRoom()) {
         message = this.getString(R.string.auction_room_history_closed_internetbid);
      } else if(subjectTo) {
         if(Objects.requireNonNull(activity).presenter.isHighestBidder()) {
            message = this.getString(R.string.auction_room_history_highest_bidder_subject_to);
         } else {
            message = this.getString(R.string.auction_room_history_lot_sold_subject_to);
         }
      } else {
         message = this.getString(R.string.auction_room_history_closed);
      }

      RTState state = event.state;
      // The ending price is an int, formatted in the lot's percentage or currency units.
      int endingPrice = state.getEndingPrice();
      String priceText;
      if(this.usesPercentageBidding()) {
         priceText = PercentageUtils.getPercentageString(endingPrice);
      } else {
         priceText = CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(String.valueOf(endingPrice), this.lotDetail.getCurrencyCode()));
      }

      // "Subject to" closings show the price as detail instead of formatting it into the message
      this.adapter.addMessageEvent(new Date(),
            !subjectTo ? String.format(message, priceText, state.getHighBid().getPaddleNumber()) : message,
            !subjectTo ? null : priceText);
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.LotMessageEvent event) {
      LogUtil.LOGI(TAG, "Received lot message");
      // Starts the lot from scratch: old entries are dropped, and lotDetail is replaced before any
      // bid is formatted, because formatting reads it.
      this.adapter.events.clear();
      this.adapter.notifyDataSetChanged();
      this.lotDetail = event.message.getItem();
      RTBid[] bids = event.message.getBids();
      int count = bids.length;

      for(int i = 0; i < count; ++i) {
         RTBid bid = bids[i];
         this.addBidEvent(bid);
      }

      // The state is applied after the bids, so the asking-price and lot-open entries are added
      // after the replayed bids.
      this.addStateEvent(event.message.getState());
   }

   public void onEventMainThread(LiveSales.LotPassedEvent event) {
      // The id "lotispassed" lets LotResumedEvent find and remove this entry.
      this.adapter.addStatusEvent(new Date(), "lotispassed", BrandingController.transformToHybridText(this.getString(R.string.auction_room_history_passed)));
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.LotPausedEvent event) {
      this.adapter.addMessageEvent(new Date(), BrandingController.transformToHybridText(this.getString(R.string.auction_room_history_paused)), (String)null);
      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.LotResumedEvent event) {
      RTState state = event.state;
      BidHistoryAdapter historyAdapter = this.adapter;
      // Removes the first lot-passed entry, if any; the list is refreshed here only when none is
      // found, and again at the end in either case.
      Iterator<BidHistoryAdapter.HistoryEvent> iterator = historyAdapter.events.iterator();

      while(true) {
         if(!iterator.hasNext()) {
            historyAdapter.notifyDataSetChanged();
            break;
         }

         if("lotispassed".equals(iterator.next().getId())) {
            iterator.remove();
            break;
         }
      }

      // Re-adds the starting-price and lot-open entries only when they are missing.
      this.addStateEvent(state);
      // A resumed message is added only when the entry at position 0 is the paused message; the
      // comparison uses the branded text, so both sides must go through the same transform.
      if(this.adapter.getEvent(0).getMessage().equals(BrandingController.transformToHybridText(this.getString(R.string.auction_room_history_paused)))) {
         BidHistoryAdapter resumedAdapter = this.adapter;
         Date now = new Date();
         String resumedText = this.getString(R.string.auction_room_history_resumed);
         resumedAdapter.addMessageEvent(now, BrandingController.transformToHybridText(resumedText), (String)null);
      }

      this.adapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.NewBidEvent event) {
      this.addBidEvent(event.bid);
   }

   public void onEventMainThread(LiveSales.RequestWebSocketConnectionEvent event) {
      BidHistoryAdapter historyAdapter = this.adapter;
      Date now = new Date();
      String reconnectText = this.getString(R.string.auction_room_history_tryingtoreconnect);
      historyAdapter.addMessageEvent(now, BrandingController.transformToHybridText(reconnectText), (String)null);
      historyAdapter.notifyDataSetChanged();
   }

   public void onEventMainThread(LiveSales.WonLotEvent event) {
      // A status entry with no id whose text inserts the lot number into the won-lot string.
      this.adapter.addStatusEvent(new Date(), null, BrandingController.transformToHybridText(String.format(this.getString(R.string.auction_room_history_wonlot), this.lotDetail.getLotNumber())));
      this.adapter.notifyDataSetChanged();
      this.listView.smoothScrollToPosition(0);
   }

   public void onSaveInstanceState(Bundle outState) {
      // Saves the adapter's own event list; onCreate reads it back under the same key.
      outState.putParcelableArrayList("com.fentazo.auctions.history", this.adapter.events);
      super.onSaveInstanceState(outState);
   }

   public void onStart() {
      super.onStart();
      // Registers on the live-sales bus rather than the default EventBus, so only live-room events
      // arrive here.
      BaseApplication.get(this.getActivity()).getLiveSalesEventBus().register(this);
   }

   public void onStop() {
      super.onStop();
      BaseApplication.get(this.getActivity()).getLiveSalesEventBus().unregister(this);
   }
}
