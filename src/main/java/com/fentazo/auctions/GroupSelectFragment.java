/*
 * Lets the user pick the group a bid on a lot belongs to. It collects the user's bids for the
 * lot's auction into groups merged by name, sorts them, and lists them after two fixed positions:
 * no group and a new group. The choice goes to the host activity through Callbacks. It reuses the
 * place-bid fragment's lot header views, and its loader and bid hooks are empty.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.GroupAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentGroupselectBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.GroupNameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import android.support.v4.content.Loader;

import java.util.List;

/**
 * Group picker built on the place-bid fragment so it can reuse the lot header binding.
 */
public class GroupSelectFragment extends PlaceBidV2FragmentDefaultImpl {

    /**
     * Passed to adapter2 when the adapter is created, then cleared and refilled in place by
     * finishActivity.
     */
    protected List<GroupEntry> groupEntries = new ArrayList<GroupEntry>();
    /**
     * Maps each grouped bid to its resolved group; this class only ever adds entries.
     */
    protected HashMap<BidEntry, GroupEntry> bidGroups = new HashMap<BidEntry, GroupEntry>();
    protected AuctionLotSummaryEntry lotEntry;
    protected GroupSelectFragment.Callbacks callbacks;

    protected GroupAdapter adapter2;
    protected ListView listView;

    /**
     * The lot is stored under "auctionLotSummaryEntry", the key that onCreateView and bindViews
     * both read back.
     */
    public static GroupSelectFragment newInstance3(
            AuctionLotSummaryEntry auctionLot) {
        GroupSelectFragment fragment = new GroupSelectFragment();

        Bundle args = new Bundle();
        args.putParcelable("auctionLotSummaryEntry", auctionLot);
        fragment.setArguments(args);
        return fragment;

    }

    public static interface Callbacks {
        public void onGroupSelected(Group group);

        public void onGroupNameSelected(String groupName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        FragmentGroupselectBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_groupselect, container, false);
        binding.setColorManager(colorManager);

        View rootView = binding.getRoot();

        // The adapter and lotEntry must exist before finishActivity runs, since it reads lotEntry
        // and notifies the adapter.
        adapter2 = new GroupAdapter(super.getActivity(), groupEntries);

        lotEntry = getArguments().getParcelable(
                "auctionLotSummaryEntry");

        getActivity().setTitle(
                getString(R.string.fragment_groupselect_selectgroup));
        finishActivity();

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            // The host activity must implement Callbacks, or attaching fails with a
            // ClassCastException.
            callbacks = (GroupSelectFragment.Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement GroupSelectFragment.Callbacks interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * These overrides are empty and final, so the hooks do nothing here and subclasses cannot
     * change that.
     */
    public final void onDataChanged(Object data) {
    }

    @Override
    public final void onLoadFinished(Loader<List<String>> loader, List<String> data) {
    }

    @Override
    public final void loadBids() {
    }

    /**
     * Placing a bid here only rebuilds the group list.
     */
    public final void placeBid() {
        finishActivity();
    }

    /**
     * Rebuilds groupEntries from the user's registration for the lot's auction, which it expects
     * to exist.
     */
    private void finishActivity() {
        groupEntries.clear();

        RegistrationEntry registrationEntry = BaseApplication
                .getAppInstance().getUserController().findRegistration(
                lotEntry.getAuction().getId());
        // Collect all group names

        java.util.List<GroupEntry> filteredGroups = new java.util.ArrayList<GroupEntry>();
        // Bids with no group id are skipped.
        for (BidEntry bidEntry : registrationEntry.getBids()) {
            if (TextUtils.isEmpty(bidEntry.getGroupId())
                    || bidEntry.getGroupId() == null) {
                continue;
            }
            GroupEntry group = registrationEntry.getEitherOr().getGroup(
                    bidEntry.getGroupId());
            // Fall back to a placeholder group when the id is unknown
            if (group == null) {
                group = new GroupEntry(bidEntry.getGroupId(), "1", 1);
            }

            bidGroups.put(bidEntry, group);
            // Groups are merged by name, not id; for example, bids whose groups are both named "X"
            // end up as two lots in one entry.
            GroupEntry existingGroupEntry = findMatchingGroup(group,
                    filteredGroups);
            if (existingGroupEntry == null) {
                group.getLots().add(bidEntry);
                // The confirmed state is re-checked after each lot is added, so it reflects every
                // lot gathered so far.
                group.checkAndSetIfConfirmed();
                filteredGroups.add(group);
            } else {
                existingGroupEntry.getLots().add(bidEntry);
                existingGroupEntry.checkAndSetIfConfirmed();
            }

        }

        // Sorted before publishing, so the list positions used by the click handler follow this
        // order.
        Collections.sort(filteredGroups, new GroupEntry.GroupEntryComparator());

        groupEntries.clear();
        groupEntries.addAll(filteredGroups);
        adapter2.notifyDataSetChanged();

    }

    /**
     * Linear search by name; returns null when no listed group has the same name.
     */
    private static GroupEntry findMatchingGroup(GroupEntry group,
            java.util.List<GroupEntry> groups) {
        for (GroupEntry existingGroup : groups) {
            if (existingGroup.getName().equals(group.getName())) {
                return existingGroup;
            }
        }

        return null;
    }

    /**
     * Fills the inherited lot header fields, binds the lot from the arguments, and wires the group
     * list.
     */
    @Override
    public final void bindViews(View view) {

        selectGroupButton = (Button)view.findViewById(R.id.view_placebid_chosengroup_button);
        selectGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen-group button simply navigates back.
                getActivity().onBackPressed();
            }
        });

        artistText = (TextView)view.findViewById(R.id.lblArtist);
        lotNumberText = (TextView) view.findViewById(R.id.lblLotNumber);
        lotTitleText = (TextView) view.findViewById(R.id.lblLotTitle);
        estimateText = (TextView) view.findViewById(R.id.lblEstimate);
        currentBidText = (TextView) view.findViewById(R.id.lblCurrentBid);

        thumbnailView = (NetworkImageView) view.findViewById(R.id.imgLotThumbnail);

        bidLayout = (LinearLayout) view.findViewById(R.id.bidLayout);

        AuctionLotSummaryEntry lot = getArguments().getParcelable(
                "auctionLotSummaryEntry");
        bindLot(lot);

        listView = (ListView)view.findViewById(R.id.view_groupselect_listview);
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first two rows precede the group entries
                if (position == 0) {
                    callbacks.onGroupSelected(null);
                } else if (position == 1) {
                    // Create a temporary group name helper to generate a new group name
                    GroupNameHelper nameHelper = new GroupNameHelper();

                    GroupAdapter groupAdapter = (GroupAdapter) adapter2;

                    List<GroupEntry> entries = new ArrayList<GroupEntry>();
                    // The name helper sees only GroupEntry instances from the adapter's groups, so
                    // it can generate a name that builds on the existing groups.
                    for (Group group : groupAdapter.groups) {
                        if (group instanceof GroupEntry) {
                            entries.add((GroupEntry) group);
                        }
                    }

                    nameHelper.setGroupEntries(entries);

                    // Finally, we'll need to send the new name to the parent activity
                    callbacks.onGroupNameSelected(nameHelper.getName());
                } else {
                    GroupAdapter groupAdapter = (GroupAdapter) adapter2;
                    Group group = groupEntries.get(position - 2);
                    callbacks.onGroupSelected(group);
                }

            }
        });

        // Refreshes the inherited bid display once all views are bound.
        refreshBids();
    }
}
