/*
 * Images step of the consignment flow: a grid of photo slots backed by the record's images
 * delegate. onCreateView binds the grid and takes the images from the record. onActivityCreated
 * builds the adapter with the configured column count and sizes the columns on the first pre-draw.
 * Tapping a slot that holds an image asks the host to review it, passing the cell's screen bounds;
 * tapping any other slot asks for a new photo. setPhotos swaps the delegate when the host supplies
 * new images.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.ConsignmentImageAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessImagesGenericBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

public class ConsignmentImagesFragment extends SellProcessImagesBaseFragment implements AdapterView.OnItemClickListener {
    public static final String IMAGES_TAG = "bq";
    private GridView imageGrid;
    private ConsignmentImageAdapter imageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        FragmentSellprocessImagesGenericBinding binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_images_generic, container, false);
        binding.setColorManager(mColorManager);

        View rootView = binding.getRoot();

        imageGrid = (GridView) rootView.findViewById(R.id.gridImages);
        imageGrid.setOnItemClickListener(this);

        // mImages is inherited; it is set here so that the adapter created in onActivityCreated is
        // built from the record's images.
        mImages =  mConsignmentRecord.getImages();

        return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final int columnCount = getResources().getInteger(R.integer.sellprocess_images_column_count);
        imageAdapter = new ConsignmentImageAdapter(getActivity(), columnCount, mImages);
        imageGrid.setAdapter(imageAdapter);
        // Size the columns to fill the grid once its width is known
        imageGrid.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                // The listener removes itself at once, so the sizing below runs only on the first
                // pre-draw.
                imageGrid.getViewTreeObserver().removeOnPreDrawListener(this);
                int gridWidth = imageGrid.getWidth();
                int spacing = (columnCount - 1) * getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);
                // Example: a grid 1080 px wide with 3 columns and 16 px spacing gives spacing 32
                // and imageSize (1080 - 32) / 3 = 349 with integer division.
                int imageSize = (gridWidth - spacing) / columnCount;

                imageGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                imageGrid.setColumnWidth(imageSize);
                imageGrid.setNumColumns(columnCount);
                imageAdapter.imageSize = imageSize;
                imageAdapter.notifyDataSetChanged();
                // Returning true lets the current draw go ahead with the new column width.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A slot counts as filled only when it is at or below highestPosition() and its entry is
        // non-null; every other position goes to takePhoto.
        if (position <= imageAdapter.delegate.highestPosition() && imageAdapter.delegate.get(position) != null) {
            int[] locs = new int[2];
            // The cell's screen position and size are passed so that the review screen can start
            // from the cell's bounds.
            view.getLocationOnScreen(locs);
            int startX = locs[0];
            int startWidth = view.getWidth();
            reviewPhoto(position, startX, locs[1],  startWidth, view.getHeight());
        } else {
            takePhoto(position);
        }
    }

    @Override
    public void setPhotos(LocalConsignmentImagesDelegate images) {
        // The adapter is null before onActivityCreated; mImages is still stored so the adapter
        // created later uses these images.
        if (imageAdapter != null) {
            imageAdapter.delegate = images;
            imageAdapter.notifyDataSetChanged();
        }

        mImages = images;
    }
}
