/*
 * Shows a fixed item review screen: a hard-coded title, value range and description, plus a
 * one-page image pager that always shows the same drawable. An action button opens a dialog
 * listing three test account names, and choosing one of them does nothing. The artist, provenance,
 * size, exhibited, literature and condition sections are always hidden.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseFragment;

public class ItemReviewFragment extends BaseFragment {

	public static final String TAG = "ab";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_review, container, false);
		Button actionButton = (Button) view.findViewById(R.id.btnAction);
		// The layout may lack the action button, so it is configured only when found.
		if (actionButton != null) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText("Join the Flash Auction");
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String[] dummyAccounts = new String[]{"dummy1", "dummy2", "dummy3"};
					new AlertDialog.Builder(getActivity())
							.setTitle("Choose Test Account")
							.setItems(dummyAccounts, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				}
			});
		}
		TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		lblTitle.setText("6 Bottles of Dominus 1983");

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The pager has exactly one page, and the page view itself serves as the key object.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.wine);
				// The view must be added to the container here, because destroyItem removes this
				// same object.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the view itself as the
				// key.
				return view == object;
			}
		});

		TextView lblValue = (TextView) view.findViewById(R.id.lblValue);
		lblValue.setText("$2000 - $3000");


		View lblDescriptionHeader = view.findViewById(R.id.lblDescriptionHeader);
		TextView lblDescription = (TextView) view.findViewById(R.id.lblDescription);
		View lblReadMore = view.findViewById(R.id.lblReadMore);
		lblDescriptionHeader.setVisibility(View.VISIBLE);
		lblDescription.setText("6 Bottles of Dominus in excellent condition");
		lblDescription.setVisibility(View.VISIBLE);
		// Read-more is optional in the layout, while the description views above are expected to
		// exist.
		if (lblReadMore != null) {
			lblReadMore.setVisibility(View.VISIBLE);
		}

		TextView lblTitleArtist = (TextView) view.findViewById(R.id.lblTitleArtist);
		lblTitleArtist.setVisibility(View.GONE);

		View containerArtist = view.findViewById(R.id.containerArtist);
		containerArtist.setVisibility(View.GONE);

		View lblProvenanceHeader = view.findViewById(R.id.lblProvenanceHeader);
		TextView lblProvenance = (TextView) view.findViewById(R.id.lblProvenance);
		lblProvenanceHeader.setVisibility(View.GONE);
		lblProvenance.setVisibility(View.GONE);

		View lblSizeHeader = view.findViewById(R.id.lblSizeHeader);
		TextView lblSize = (TextView) view.findViewById(R.id.lblSize);
		lblSizeHeader.setVisibility(View.GONE);
		lblSize.setVisibility(View.GONE);

		View lblExhibitedHeader = view.findViewById(R.id.lblExhibitedHeader);
		TextView lblExhibited = (TextView) view.findViewById(R.id.lblExhibited);
		lblExhibitedHeader.setVisibility(View.GONE);
		lblExhibited.setVisibility(View.GONE);

		View lblLiteratureHeader = view.findViewById(R.id.lblLiteratureHeader);
		TextView lblLiterature = (TextView) view.findViewById(R.id.lblLiterature);
		lblLiteratureHeader.setVisibility(View.GONE);
		lblLiterature.setVisibility(View.GONE);

		View lblConditionHeader = view.findViewById(R.id.lblConditionHeader);
		TextView lblCondition = (TextView) view.findViewById(R.id.lblCondition);
		lblConditionHeader.setVisibility(View.GONE);
		lblCondition.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Nothing is added beyond the superclass behaviour; all setup happens in onCreateView.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "FlashAuctionItemReview";
	}
}
