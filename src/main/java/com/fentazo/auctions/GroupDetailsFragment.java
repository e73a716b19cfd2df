/*
 * Shows one bid group of an auction: a header with the auction title and artist, a list of the
 * group's lots, and buttons to cancel, save, continue or delete the group. newInstance packs the
 * group and lot summary into arguments that onCreateView unpacks. Each onResume sends a lot query
 * for the group. The greenrobot EventBus, registered between onStart and onStop, delivers the
 * response on the main thread; the handler fills the list, updates the group's lots from the
 * user's registration bids and rebuilds the quantity spinner. Button presses and lot taps are
 * forwarded to the host activity through Callbacks.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.adapter.LotItemsAdapter;
import com.fentazo.auctions.adapter.LotsAdapter;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

public final class GroupDetailsFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Runtime class name, used as the tag for the lot query debug logs.
     */
    private final String logTag = this.getClass().getName();

    /**
     * Both are unpacked from the arguments in onCreateView and then read by onResume, the event
     * handlers and the click handlers, so they stay null until the view is first created.
     */
    private GroupEntry group;
    private AuctionLotSummaryEntry auctionLotSummary;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private Button cancelButton;
    private Spinner quantitySpinner;
    private Button continueButton;
    private AbsListView lotsListView;
    private Button saveButton;
    private Button deleteButton;

    private TextView listTitleTextView;

    private ProgressBar progressBar;

    /**
     * Created for each view in onCreateView, attached to the list on resume and detached on pause.
     */
    LotsAdapter lotsAdapter;

    Callbacks callbacks;

    /**
     * The argument keys "group" and "auctionLotSummary" must match the ones read back in
     * onCreateView.
     */
    public static GroupDetailsFragment newInstance(GroupEntry group,
                                    AuctionLotSummaryEntry auctionLotSummary) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("auctionLotSummary", auctionLotSummary);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupdetails, container, false);

        group = getArguments().getParcelable("group");
        auctionLotSummary = (AuctionLotSummaryEntry)getArguments()
                .getParcelable("auctionLotSummary");

        lotsAdapter = LotItemsAdapter.create(getActivity());

        getActivity().setTitle(getString(R.string.fragment_groupdetails_group,
                group.getName()));

        // The header row holds the cancel, save and quantity controls, the list title and the
        // progress bar, so those are looked up in listHeader rather than in the main view.
        View listHeader = getLayoutInflater(null).inflate(
                R.layout.view_groupdetails_list_header, null);

        lotsListView = (ListView) view.findViewById(R.id.view_groupdetails_lots_listview);
        ((ListView) lotsListView).addHeaderView(listHeader);
        lotsListView.setAdapter(lotsAdapter);
        lotsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        // Header rows report a negative id through the header-wrapping adapter
                        // that ListView uses, so only real lot rows reach the callback; the id is
                        // then used as the index into lotsAdapter.
                        if (callbacks != null && id >= 0) {
                            callbacks.onLotClicked(lotsAdapter.getLot((int)id));
                        }
                    }
                }
        );

        titleTextView = (TextView) view.findViewById(
                R.id.view_groupdetails_header_title_textview);
        titleTextView.setText(auctionLotSummary.getAuction().getTitle());

        descriptionTextView =
                (TextView) view.findViewById(
                        R.id.view_groupdetails_header_description_textview);
        descriptionTextView.setText(auctionLotSummary.getArtistName());

        cancelButton = (Button) listHeader.findViewById(
                R.id.view_groupdetails_cancel_button);
        // All four buttons share this fragment's onClick, which dispatches on the view id.
        cancelButton.setOnClickListener(this);

        quantitySpinner =
                (Spinner) listHeader.findViewById(
                        R.id.view_groupdetails_quantity_spinner);

        continueButton = (Button) view.findViewById(
                R.id.view_groupdetails_continue_button);
        continueButton.setOnClickListener(this);

        saveButton = (Button) listHeader.findViewById(
                R.id.view_groupdetails_save_button);
        saveButton.setOnClickListener(this);

        deleteButton = (Button) view.findViewById(
                R.id.view_groupdetails_delete_button);
        deleteButton.setOnClickListener(this);

        listTitleTextView = (TextView) listHeader.findViewById(
                R.id.view_groupdetails_listtitle_textview);
        // Starts with the no-lots title; the lot query response replaces it with a count.
        listTitleTextView.setText(BrandingController.transformToHybridText(
                getString(R.string.fragment_groupdetails_nolots)));

        progressBar = (ProgressBar) listHeader.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (Callbacks) activity;
        }
        catch (ClassCastException exception) {
            // Rethrows with a message naming the activity class, so a host missing Callbacks fails
            // at attach time rather than on the first click.
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement GroupDetailsFragment.Callbacks interface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        String bidLotsUrl = AuctionsApiURLs.getAuctionLotsUrl(auctionLotSummary.getAuction().getId());

        // Asks for all absentee bid lots of the auction whose bid group equals this group's name;
        // the answer arrives as a LotQueryResponseEvent or a LotQueryErrorEvent.
        String bidGroupQuery = new AuctionsApiUrlParamBuilder(bidLotsUrl)
                .setAbsenteeBidLots(AuctionsApiUrlParamBuilder.AbsenteeBidRequestType.ALL)
                .setBidGroup(group.getName())
                .build();

        BaseApplication applicationInstance = BaseApplication.getAppInstance();

        applicationInstance.getLotController().queryLots(bidGroupQuery, true);

        // Reattaches the adapter that onPause removed and resets it before the new query's results
        // arrive.
        if (lotsListView != null) {
            lotsListView.setAdapter(lotsAdapter);
        }
        if (lotsAdapter != null) {
            lotsAdapter.reset();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (lotsListView != null) {
            lotsListView.setAdapter(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
       switch(v.getId()) {
           case R.id.view_groupdetails_cancel_button:
               callbacks.onGroupCancelled(group);
               break;
           case R.id.view_groupdetails_save_button:
               callbacks.onGroupSaved(group);
               // The progress bar stays visible until a UserProfileRefreshedEvent arrives and
               // hides it.
               setProgressVisible(true);
               break;
           case R.id.view_groupdetails_continue_button:
               callbacks.onContinue();
               break;
           case R.id.view_groupdetails_delete_button:
               callbacks.onGroupDeleted(group);
               break;
       }
    }

    public void onEventMainThread(DeleteGroupErrorEvent deleteError) {
        // Only the message of the error's cause is shown, wrapped in a new Throwable for the
        // crouton.
        ClientErrorWrapper.showErrorCrouton(getActivity(),
                new Throwable(deleteError.getError().getCause().getMessage()));
    }

    public void onEventMainThread(LotQueryResponseEvent lotResponse) {
        LogUtil.LOGD(logTag, "(%s) LotsResponse", lotResponse.query);

        // The format resource receives the lot count; for example, 3 returned lots give a title
        // built with 3.
        listTitleTextView.setText(String.format(BrandingController.transformToHybridText(
                getString(R.string.fragment_groupdetails_lots)), lotResponse.lots.size()));

        // The group's lots are refreshed from the bids of the user's registration for this auction
        // before the spinner is rebuilt, because the spinner size is derived from group.getLots().
        group.updateLots(getUserController()
                .findRegistration(auctionLotSummary.getAuction().getId()).getBids());

        lotsAdapter.setLots(lotResponse.lots);
        lotsAdapter.notifyDataSetChanged();

        updateQuantitySpinner();
    }

    public void onEventMainThread(LotQueryErrorEvent errorResponse) {
        // Query failures are only logged; the list keeps what it showed before.
        LogUtil.LOGD(logTag,"(%s) ErrorResponse", errorResponse.query);
    }

    public void onEventMainThread(UserProfileRefreshedEvent profileRefresh) {
        // Rebuilds the spinner and hides the progress bar that the save button showed.
        updateQuantitySpinner();
        setProgressVisible(false);
    }

    /**
     * Offers quantities 1 to n-1 for a group of n lots, except that a single lot still offers 1.
     * For example, 4 lots give "1","2","3", 1 lot gives "1" and 0 lots give an empty array.
     */
    private void updateQuantitySpinner() {
        final int numQuantities;
        int groupLots = group.getLots().size();
        if (groupLots == 1) {
            numQuantities = 1;
        }
        else {
            numQuantities = Math.max(0, groupLots - 1);
        }
        final String[] quantities = new String[numQuantities];
        for (int i = 0; i < quantities.length; ++i) {
            quantities[i] = String.valueOf(i+1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, quantities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quantitySpinner.setAdapter(adapter);
        quantitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Spinner positions map to quantities[pos]; the group is updated only when
                        // the selected string differs from its current quantity.
                        String selectedQty = quantities[pos];
                        if (!group.getQuantity().equals(selectedQty)) {
                            group.setQuantity(selectedQty);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Restores the saved quantity as a position clamped into range: quantity "5" with 3
        // entries gives position 4, clamped to 2; quantity "0" gives -1, raised to 0.
        int position = Integer.valueOf(group.getQuantity()) - 1;
        if (position < 0) {
            position = 0;
        }
        if (numQuantities > 0 && position >= numQuantities) {
            position = numQuantities - 1;
        }
        quantitySpinner.setSelection(position);
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
    /**
     * A callback interface that notifies interested classes of lot clicks
     * and group actions in this fragment.
     */
    public interface Callbacks {
        /**
         * @param lotSummary The lot that has been clicked.
         */
        void onLotClicked(AuctionLotSummaryEntry lotSummary);
        /**
         * Called from the save button, just before the progress bar is shown.
         */
        void onGroupSaved(Group group);
        void onContinue();
        void onGroupDeleted(Group group);
        void onGroupCancelled(Group group);
    }
}
