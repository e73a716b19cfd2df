/*
 * Dialog fragment showing a lot's description text, built by newInstance from a lot summary and a
 * top position stored as arguments. onCreate reads them back and applies a frameless app theme.
 * onCreateView fills the description label, rendering HTML when the tenant rules say descriptions
 * are HTML, and a tap anywhere on the view dismisses the fragment when it is shown as a dialog.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.TenantBuildRules;

public class LotDescriptionFragment extends DialogFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "ag";

    public static final String ARG_LOT_DETAIL = FRAGMENT_TAG + ".lotDetail";

    private AuctionLotSummaryEntry lotSummary;

    private int topPosition;

    public static LotDescriptionFragment newInstance(AuctionLotSummaryEntry lotDetail, int topPos) {
        LotDescriptionFragment desriptionFragment = new LotDescriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_DETAIL, lotDetail);
        args.putInt("com.fentazo.auctions.topPos", topPos);
        desriptionFragment.setArguments(args);
        return desriptionFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null){
            lotSummary = args.getParcelable(ARG_LOT_DETAIL);
            // Falls back to -1 when the top-position argument is absent.
            topPosition = args.getInt("com.fentazo.auctions.topPos", -1);
        }

        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);
        // Only dialog mode gets the dismiss-on-tap listener; embedded as a plain fragment, the
        // view ignores clicks.
        if (getShowsDialog()) view.setOnClickListener(this);

        TextView tv = (TextView)view.findViewById(R.id.lblDescription);
        // With no lot summary in the arguments, the label keeps its layout text.
        if (lotSummary != null) {
            String text = lotSummary.getDescription();
            if (TenantBuildRules.getInstance().hasHtmlLotDescriptions()){
                tv.setText(Html.fromHtml(text));
            } else{
                tv.setText(text);
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
