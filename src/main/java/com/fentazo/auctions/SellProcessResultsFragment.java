/*
 * Final summary screen of the sell process: it shows the consignment's dimensions, description and
 * a grid of its images, and its finish button returns to HomeActivity. The consignment arrives
 * through the arguments and is read in onCreate, which runs before onActivityCreated fills the
 * views. The grid is sized only once its real width is known, inside a one-shot layout listener,
 * and the image adapter is given the computed column width.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.SellProcessImageAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessResultsBinding;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

import java.io.File;
import java.util.ArrayList;

public class SellProcessResultsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "bv";

    ConsignmentRecordWrapper consignment;

    public static SellProcessResultsFragment newInstance(ConsignmentRecordWrapper consignment) {
        SellProcessResultsFragment fragment = new SellProcessResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("consignment_info", consignment);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read only while the field is still empty, so a value already in the
        // field is kept.
        if (consignment == null) {
            consignment = (ConsignmentRecordWrapper) getArguments().getParcelable("consignment_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        FragmentSellprocessResultsBinding sellProcessImagesGenericBinding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_results, container, false);

        sellProcessImagesGenericBinding.setColorManager(colorManager);

        return sellProcessImagesGenericBinding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.btnFinish).setOnClickListener(this);

        // populate data
        TextView text;
        text = (TextView) findViewById(R.id.txtDimension);

        // Width and height must both be present, while depth is optional; `&` evaluates both
        // getters but gives the same result as `&&`.
        boolean isDimensionsPresent = consignment.getDimensionWidth() != null & consignment.getDimensionHeight() != null;
        if (isDimensionsPresent) {
            String dimension;
            String dimensionFormatted;
            // The unit picks both the two-value pattern and the pattern that appends a depth.
            if (consignment.isUsingInches()) {
                dimension = getString(R.string.dimensions_without_depth_in);
                dimensionFormatted = getString(R.string.dimensions_with_depth_in);
            } else {
                dimension = getString(R.string.dimensions_without_depth_cm);
                dimensionFormatted = getString(R.string.dimensions_with_depth_cm);
            }

            dimension = String.format(dimension, consignment.getDimensionWidth(), consignment.getDimensionHeight());
            if (!TextUtils.isEmpty(consignment.getDimensionDepth())) {
                // The already formatted width-height text becomes the first argument of the depth
                // pattern, with the depth as the second.
                dimension = String.format(dimensionFormatted, dimension, consignment.getDimensionDepth());
            }

            text.setText(dimension);
        }

        // A ready-made dimensions string wins over the formatted one and overwrites it when both
        // exist; if neither is present the text view keeps its layout text.
        if (consignment.getDimensions() != null) {
            text.setText(consignment.getDimensions());
        }

        text = (TextView) findViewById(R.id.txtDescription);
        text.setText(consignment.getDescription());

        // set up grid
        final GridView gridView = (GridView) findViewById(R.id.gridImages);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run only once, on the first layout
                // pass.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int columns = getResources().getInteger(R.integer.sellprocess_images_column_count);
                int spacing = getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);
                // Each column gets the width left after the gaps between columns, e.g. a 1000px
                // grid with 3 columns and 16px spacing gives (1000 - 2*16) / 3 = 322px, with
                // integer division dropping the remainder.
                int width = (gridView.getWidth() - ((columns - 1) * spacing)) / columns;

                // Uniform spacing puts any leftover pixels into the gaps rather than the columns.
                gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                gridView.setNumColumns(columns);
                gridView.setColumnWidth(width);

                // The image files are the keys of the consignment's image map, so their order
                // follows that map's key set.
                ArrayList<File> imagePaths = new ArrayList<File>(consignment.getImages().keySet());
                SellProcessImageAdapter adapter = new SellProcessImageAdapter(getActivity(), imagePaths, width);
                gridView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task,
                // taking the sell-process screens off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentResultsScreen";
    }

}
