/*
 * Stands in for the department-picking step of the sell process by showing one fixed departments
 * image inside a scroll view, and a tap on the image calls the inherited goToNextPage. Both record
 * hooks are empty, so this step neither reads nor changes the consignment it is given.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

// pick a department
public class SellProcessDepartmentsFragment extends ConsignmentBaseFragment {

    public static final String TAG = "bw";

    /**
     * The consignment travels in the arguments under the inherited ARG_CONSIGNMENT_RECORD key.
     */
    public static SellProcessDepartmentsFragment newInstance(ConsignmentRecordWrapper consignment) {
        SellProcessDepartmentsFragment fragment = new SellProcessDepartmentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CONSIGNMENT_RECORD, consignment);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void updateUI(View rootView, ConsignmentRecordWrapper consignment) {
        // NOP
    }

    @Override
    protected void updateRecord() {
        // NOP
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "SellProcessStep2";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());

        ImageView imageView = new ImageView(inflater.getContext());
        // Full width and natural height let the scroll view scroll when the image is taller than
        // the screen.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // CENTER draws the image at its own size, without scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.departments);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        scrollView.addView(imageView);

        return scrollView;
    }

}
