/*
 * Shows the documents for one auction lot in a full-screen activity with the menu drawer turned
 * off. The lot summary arrives as a parcelable intent extra under LOT_DETAILS_EXTRA and is handed
 * to a DocumentsFragment placed in the fragment container. The toolbar home button closes the
 * screen.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fentazo.auctions.DocumentsFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class DocumentActivity extends MenuDrawerActivity{

    /**
     * Extra key for the lot summary, prefixed with the class name so it stays distinct from other
     * extras in the intent.
     */
    public static final String LOT_DETAILS_EXTRA = DocumentActivity.class.getName() + ".lotDetails";

    private AuctionLotSummaryEntry lotSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(getString(R.string.activity_documents_title));
        setMenuDrawerEnabled(false);
        
        Bundle extras = getIntent().getExtras();
        // With no extras, no fragment is added and the container stays empty. If the key is
        // missing, lotSummary is null and is still passed to the fragment.
        if(extras != null){
            lotSummary =  extras.getParcelable(LOT_DETAILS_EXTRA);

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            
            fragmentTransaction.replace(R.id.fragment, DocumentsFragment.newInstance(lotSummary));
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }
}
