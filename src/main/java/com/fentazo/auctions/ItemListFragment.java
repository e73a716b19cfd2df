package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.MockupAdapter;
import com.fentazo.auctions.adapter.StickyGridAdapterWrapper;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.MockupItem;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * A fragment showing a list of placeholder Flash Auction items.
 * <p>
 * Activities containing this fragment MUST implement the {@link ItemListCallbacks}
 * interface.
 */
public class ItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * itemAdapter holds the items, and listAdapter wraps it for the list view.
	 */
	private MockupAdapter itemAdapter;
	private StickyGridAdapterWrapper listAdapter;

	/**
	 * The fragment's ListView/GridView.
	 */
	private AbsListView listView;

	/**
	 * The Internal callback to handle interaction events.
	 */
	private ItemListCallbacks callbacks;

	public static final String TAG = "ac";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_list, container, false);

		listView = (AbsListView) view.findViewById(R.id.list);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setSelector(R.drawable.list_selector_holo_light);

		// Set OnItemClickListener so we can be notified on item clicks
		listView.setOnItemClickListener(this);

		// Multiple columns apply only when the resource flag is set and the layout supplies a
		// GridView. Columns then fit as many lot_min_width columns as possible and stretch to fill
		// the row.
		final boolean isMultiColumn = getResources().getBoolean(R.bool.flashauction_multi_column);
		if (isMultiColumn && listView instanceof GridView) {
			final GridView grid = (GridView) listView;
			grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.lot_min_width));
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MenuDrawerActivity menuDrawerActivity = getMenuDrawerActivity();
		if (menuDrawerActivity != null) {
			menuDrawerActivity.setTitle(R.string.menudrawer_flash_auctions);
		}

		itemAdapter = new MockupAdapter(getActivity());
		listAdapter = new StickyGridAdapterWrapper(getActivity(), itemAdapter);
		// Items are shown without sticky section headers.
		listAdapter.setStickyHeaders(false);
		listView.setAdapter(listAdapter);

		// placeholder items
		itemAdapter.addItem(new MockupItem("Chateau Lafite Rothschild 2000", 1));
		itemAdapter.addItem(new MockupItem("Scrader Cabernet Sauvignon 2008", 2));
		itemAdapter.addItem(new MockupItem("Chateau Haut Brion 1989", 0));
		itemAdapter.addItem(new MockupItem("Chateau La Conseillante 1990", 0));
		// Notifies once after all four additions so the list draws them together.
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof ItemListCallbacks)) {
			// Fails at attach time rather than on the first item click.
			throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
		}
		callbacks = (ItemListCallbacks) activity;
	}

	@Override
	public void onDetach() {
		// Cleared before detaching; onItemClick checks for null, so clicks after this are ignored.
		callbacks = null;
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != callbacks) {
			// The position is not passed on, so every item triggers the same callback.
			callbacks.onItemSelected();
		}
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface ItemListCallbacks {
		void onItemSelected();
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "ITEM QUERY";
	}
}
