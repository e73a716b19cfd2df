/*
 * Shows a non-disclosure text passed as an HTML string in EXTRA_NDA_TEXT, rendered with
 * Html.fromHtml into the lblNda label. With no extras or no text, the label keeps its layout
 * content. The drawer is disabled and Up finishes the activity.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class NdaActivity extends MenuDrawerActivity {

    public static final String EXTRA_NDA_TEXT = NdaActivity.class.getName() + ".ndaText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.activity_nda_title);
        setTitle(title);

        Intent i = getIntent();
        Bundle args = i.getExtras();
        if (args != null) {
            String ndaText = args.getString(EXTRA_NDA_TEXT);

            if (ndaText != null) {
                TextView lblNda = (TextView) findViewById(R.id.lblNda);
                // Html.fromHtml turns the markup into styled text, so tags in the string show as
                // formatting rather than as literal text.
                lblNda.setText(Html.fromHtml(ndaText));
            }
        }
        setMenuDrawerEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_nda;
    }

}
