/*
 * Bid entry form for one lot and an optional bidding group. bindViews, called from onCreateView,
 * fills the lot details and group label from a Parcelable array in the arguments, and onResume
 * then prefills the amount and group from the user's existing bid on the lot. Button clicks and
 * pausing pass the amount normalised by getBidAmount to the hosting activity through the
 * PlaceBidListener it is cast to in onAttach. lotSummary, group and listener are shared with
 * PlaceBidFragment.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

public class PlaceBidFormFragment
  extends PlaceBidFragment
  implements View.OnClickListener
{
  private Button chosenGroupButton;
  private EditText bidEditText;
  private TextView chosenGroupText;
  private TextView estimateView;
  private Button placeBidButton;
  private TextView lotNumberView;
  private TextView authorView;
  private TextView titleView;
  private ImageView lotImage;
  
  public PlaceBidFormFragment() {}
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_placebid, container, false);
    getActivity().setTitle(getString(R.string.fragment_placebid_placebid));
    bindViews(view);
    return view;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // If the activity does not implement PlaceBidListener the cast throws, the stack trace is
      // printed and listener keeps its previous value.
      listener = PlaceBidFragment.PlaceBidListener.class.cast(activity);
      return;
    }
    catch (ClassCastException e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default: 
      return;
    // The place-bid button reports the amount through onMessage only.
    case R.id.view_placebid_button: 
      listener.onMessage(getBidAmount());
      return;
    // The group button reports the amount through onTitle and then calls onCancel, in that order.
    case R.id.view_placebid_chosengroup_button: 
      listener.onTitle(getBidAmount());
      listener.onCancel();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    UserController userController = getUserController();
    // Runs only once customer details are loaded; lotSummary is used without a check, so bindLot
    // must have received a lot.
    if (userController.customerDetails != null)
    {
      RegistrationEntry registration = userController.findRegistration(lotSummary.getAuction().getId());
      if (registration != null)
      {
        // Every bid is checked; if several match the lot, the last one sets both the group and the
        // amount text.
        for (BidEntry bid : registration.getBids())
        {
          if (bid.getLotId().equals(lotSummary.getId()))
          {
            // The group is built with an empty name, which is not null, so bindGroup shows the
            // group label followed by a space and nothing else.
            group = new GroupEntry(bid.getGroupId(), "", 1);
            if (bidEditText != null) {
              bidEditText.setText(bid.getMaxBid(false) + "");
            }
          }
        }
      }
    }
    // With no matching bid, the group from the arguments or an earlier selection is bound again
    // unchanged.
    handleParcelable(group);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if (listener != null) {
      // Reports the current amount on each pause while an activity is attached.
      listener.onTitle(getBidAmount());
    }
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    listener = null;
  }
  
  @Override
  public final void handleParcelable(Parcelable parcelable)
  {
    // A null parcelable is allowed and shows the no-group text; any type other than GroupEntry
    // throws ClassCastException.
    group = ((GroupEntry)parcelable);
    bindGroup(group);
  }
  
  protected void bindViews(View view)
  {
    chosenGroupButton = view.findViewById(R.id.view_placebid_chosengroup_button);
    chosenGroupButton.setOnClickListener(this);
    placeBidButton = view.findViewById(R.id.view_placebid_button);
    placeBidButton.setOnClickListener(this);
    estimateView = view.findViewById(R.id.vieW_auctioninfo_estimate_textview);
    titleView = view.findViewById(R.id.view_auctioninfo_title_textview);
    authorView = view.findViewById(R.id.view_auctioninfo_author_textview);
    lotNumberView = view.findViewById(R.id.view_auctioninfo_lotnumber_textview);
    lotImage = view.findViewById(R.id.view_auctioninfo_image);
    bidEditText = view.findViewById(R.id.view_placebid_bid_edittext);
    chosenGroupText = view.findViewById(R.id.view_placebid_chosengroup_textview);
    // Arguments must hold an array of at least two entries: index 0 is the lot summary, index 1
    // the group, which may be null.
    Parcelable[] parcelables = getArguments().getParcelableArray("parcelables");
    bindLot(parcelables[0]);
    bindGroup(parcelables[1]);
    TextView groupLabel = view.findViewById(R.id.view_placebid_group_textview);
    RelativeLayout groupSelectionLayout = view.findViewById(R.id.view_placebid_groupselection_layout);
    boolean groupBiddingEnabled = TenantBuildRules.getInstance().isGroupBiddingEnabled();
    // The group label and selector show only when group bidding is enabled.
    groupLabel.setVisibility(groupBiddingEnabled ? View.VISIBLE : View.GONE);
    groupSelectionLayout.setVisibility(groupBiddingEnabled ? View.VISIBLE : View.GONE);
  }
  
  protected void bindLot(Parcelable parcelable)
  {
    lotSummary = ((AuctionLotSummaryEntry)parcelable);
    if (lotSummary != null)
    {
      estimateView.setText(DefaultBuildRules.getInstance().getEstimateString(lotSummary.getEstimateLow(), lotSummary.getEstimateHigh()));
      titleView.setText(lotSummary.getTitle());
      authorView.setText(lotSummary.getArtistName());
      lotNumberView.setText(lotSummary.getLotIdentity());
      ImageLoaderWrapper.getImageLoader().load(lotSummary.getThumbnailUrl()).into(lotImage, null);
    }
  }
  
  protected void bindGroup(Parcelable parcelable)
  {
    group = ((GroupEntry)parcelable);
    // Before bindViews the text view is null, so the group is stored but not shown.
    if (chosenGroupText == null) {
      return;
    }
    if ((group != null) && (group.getName() != null))
    {
      chosenGroupText.setText(getString(R.string.fragment_placebid_group) + " " + group.getName());
      return;
    }
    chosenGroupText.setText(getString(R.string.fragment_placebid_nogroup));
  }
  
  // Pads or truncates the entered amount to two decimals before validating it.
  protected String getBidAmount()
  {
    // Traces: "12.5" becomes "12.50", "12.345" becomes "12.34" (truncated, not rounded), "1.2.3"
    // becomes "1.20" with the third part dropped.
    String[] parts = bidEditText.getText().toString().split("\\.");
    String amount;
    if (parts.length > 1)
    {
      String decimals = parts[1];
      if (decimals.length() > 2)
      {
        decimals = decimals.substring(0, 2);
      }
      else
      {
        int missingDigits = 2 - decimals.length();
        if (missingDigits > 0) {
          for (int n = 0; n < missingDigits; n++) {
            decimals = decimals + "0";
          }
        }
      }
      parts[1] = decimals;
      amount = parts[0] + "." + parts[1];
    }
    else
    {
      // "3." splits to one part and gives "3.00"; an empty field gives ".00"; "." splits to no
      // parts and gives "0.00".
      amount = parts.length == 1 ? parts[0] + ".00" : "0.00";
    }
    // The formatter receives bounds of 0 and 9.999999999999E10.
    return CurrencyUtils.validateAndFormatPriceString(amount, 0.0D, 9.999999999999E10D);
  }
  
  @Override
  protected String getAnalyticsScreenName()
  {
    return null;
  }
}
