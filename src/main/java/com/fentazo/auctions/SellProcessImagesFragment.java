/*
 * Shows three photo slots (front, back and signature), each a clickable container holding a
 * thumbnail. A click on a slot is mapped to that slot's index and passed to takePhoto; other
 * clicks go to the superclass. setPhotos draws each stored image file into the thumbnail with the
 * same index, then keeps the delegate in mImages.
 */
package com.fentazo.auctions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessImagesBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

import java.io.File;

public class SellProcessImagesFragment extends SellProcessImagesBaseFragment implements View.OnClickListener {
	
	public static final String TAG = "bn";

    /**
     * The array index is the slot number: 0 front, 1 back, 2 signature. It is passed to takePhoto
     * and used as the record index in setPhotos.
     */
    private ImageView[] thumbnailViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        FragmentSellprocessImagesBinding binding = DataBindingUtil.inflate( inflater, R.layout.fragment_sellprocess_images, container, false);
        binding.setColorManager( colorManager );
        View root = binding.getRoot();

        thumbnailViews = new ImageView[3];
		
		// Front image
		ViewGroup container1 = (ViewGroup)root.findViewById(R.id.containerImageFront);
        thumbnailViews[0] = (ImageView)container1.findViewById(R.id.imgThumbnail);
        container1.setOnClickListener(this);
		
		// Back Image
		ViewGroup container2 = (ViewGroup)root.findViewById(R.id.containerImageBack);
        thumbnailViews[1] = (ImageView)container2.findViewById(R.id.imgThumbnail);
		container2.setOnClickListener(this);

        // Signature Image
        ViewGroup container3 = (ViewGroup)root.findViewById(R.id.containerImageSignature);
        thumbnailViews[2] = (ImageView)container3.findViewById(R.id.imgThumbnail);
        container3.setOnClickListener(this);

		return root;
	}

    @Override
    public void onClick(View view) {

        switch ( view.getId() ) {
            case R.id.containerImageFront:
            case R.id.containerImageBack:
            case R.id.containerImageSignature: {
                // Looks up the thumbnail inside the clicked container and matches it to the array
                // by identity; if nothing matches, side stays -1.
                View imageView = view.findViewById(R.id.imgThumbnail);

                int side = -1;
                for ( int i = 0; i < thumbnailViews.length; i++ ) {
                    if ( imageView == thumbnailViews[i] ) {
                        side = i;
                        break;
                    }
                }
                takePhoto( side );
                break;
            }
            default:
                super.onClick(view);
                break;
        }
    }



    @Override
	public void setPhotos(LocalConsignmentImagesDelegate images) {

        for ( int i = 0; i < thumbnailViews.length; i++ ) {
            ImageView thumb = thumbnailViews[i];
            LocalConsignmentImagesDelegate.LocalConsignmentImageRecord rec = images.get( i );

            // A slot with no thumbnail view or no record at that index is skipped and keeps
            // whatever image it already showed.
            if ( thumb == null || rec == null ) {
                continue;
            }
            File file = rec.file;
            ImageLoaderWrapper.getImageLoader().displayImage(file, thumb);
        }

        mImages = images;
	}

}
