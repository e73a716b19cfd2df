/*
 * Hosts the flash auction list and opens the review screen when an item is picked. The
 * ItemListFragment reports a selection through ItemListCallbacks, and onItemSelected starts
 * ItemReviewSinglePaneActivity flagged with the flash auction item type.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ItemListFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class FlashAuctionsActivity extends MenuDrawerActivity implements ItemListFragment.ItemListCallbacks 
{
	@Override
	protected MenuDrawerOption getSelectedMenuDrawerOption()
	{
		return MenuDrawerOption.FLASH_AUCTIONS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fragManager = getSupportFragmentManager();

        // The fragment manager restores fragments after the activity is recreated, so the list is
        // added only when the container is empty, which avoids a second copy.
        if (fragManager.findFragmentById(R.id.fragment) == null)
        {
            ItemListFragment fragment = new ItemListFragment();

            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.add(R.id.fragment, fragment);
            fragTransaction.commit();
        }
	}
	
	@Override
	public void onBackPressed() 
	{
        super.onBackPressed();
    }
	
	/**
	 * No item is passed in, so the intent carries only the flash auction item type and not a
	 * specific item.
	 */
	@Override
    public final void onItemSelected()
    {
        Intent detailIntent = new Intent(this, ItemReviewSinglePaneActivity.class);
        detailIntent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_FLASH_AUCTION);

        startActivity(detailIntent);
    }

	@Override
	protected int getContentView()
	{
		return R.layout.activity_flash_auctions;
	}

}
