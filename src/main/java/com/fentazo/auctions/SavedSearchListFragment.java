package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.adapter.SavedSearchAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.GetSavedSearchesErrorEvent;
import com.fentazo.auctions.event.GetSavedSearchesResponseEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.job.search.GetSavedSearchesJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The user's saved searches, asked of the server each time the screen shows; a row opens the
 * search's edit screen, the button a new one.
 */
public class SavedSearchListFragment extends BaseFragment implements View.OnClickListener,
        SavedSearchAdapter.OnSavedSearchClickListener {

    /** Implemented by the host activity. */
    public interface SavedSearchListListener {
        void showCreateSearch();

        void onSearchEdit(SavedSearchEntry entry);

        void onSearchSave(SavedSearchEntry entry);
    }

    private SavedSearchListListener listener;
    private SavedSearchAdapter adapter;
    private View emptyView;

    public static SavedSearchListFragment newInstance() {
        return new SavedSearchListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SavedSearchListListener) {
            listener = (SavedSearchListListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_search_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.saved_search_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SavedSearchAdapter(new ArrayList<SavedSearchEntry>());
        adapter.listener = this;
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.saved_search_empty);
        view.findViewById(R.id.saved_search_add).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.getAppInstance().getSearchController().jobManager
                .addJobInBackground(new GetSavedSearchesJob());
    }

    public void onEventMainThread(GetSavedSearchesResponseEvent event) {
        adapter.entries.clear();
        adapter.entries.addAll(event.searches);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(GetSavedSearchesErrorEvent event) {
        ClientErrorWrapper.showErrorToast(getActivity(), event.getError());
    }

    @Override
    public void onEntryClicked(SavedSearchEntry entry) {
        if (listener != null) {
            listener.onSearchEdit(entry);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saved_search_add && listener != null) {
            listener.showCreateSearch();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "SavedSearchesScreen";
    }
}
