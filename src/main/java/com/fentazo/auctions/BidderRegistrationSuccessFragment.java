/*
 * Final registration screen: shows a confirmation and hands control back to the host through
 * finishEditing when Continue is tapped. newInstance stores a mode int in the arguments.
 * onCreateView inflates the default success layout and replaces it with the "normal" layout when
 * the mode is 1. onActivityCreated attaches the listener without a null check, so whichever layout
 * is chosen must contain registration_btn_continue.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegistrationSuccessBinding;
import com.fentazo.auctions.databinding.FragmentRegistrationSuccessNormalBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;

public class BidderRegistrationSuccessFragment extends BaseFragment implements View.OnClickListener {

	private ProfileUpdateListener callbacks;

	/**
	 * A state of 1 selects the normal layout; any other value keeps the default success layout.
	 */
	public static BidderRegistrationSuccessFragment newInstance(int state){
		BidderRegistrationSuccessFragment fragment = new BidderRegistrationSuccessFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(".mode", state);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected String getAnalyticsScreenName() {
		return BidderRegistrationSuccessFragment.class.getSimpleName();
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProfileUpdateListener) {
            callbacks = (ProfileUpdateListener) activity;
        } else {
            throw new UnsupportedOperationException("Activity must implement BidderRegistrationFragment.Callbacks");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
		FragmentRegistrationSuccessBinding binding =
				DataBindingUtil.inflate(inflater, R.layout.fragment_registration_success, container, false);
		binding.setColorManager(colorManager);
		View root = binding.getRoot();

		Bundle bundle = getArguments();
		if (bundle != null) {
			// 0 is the fallback when ".mode" is absent, which keeps the default layout.
			int state = 0;
			state = bundle.getInt(".mode", state);
			if(state == 1) {
				// The default binding is already inflated at this point; in mode 1 its root is
				// replaced by this one.
				FragmentRegistrationSuccessNormalBinding normalBinding =
						DataBindingUtil.inflate(inflater, R.layout.fragment_registration_success_normal, container, false);
				normalBinding.setColorManager(colorManager);
				root = normalBinding.getRoot();
			}
		}

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewById(R.id.registration_btn_continue).setOnClickListener(this);
		
		// The title is set on the host activity each time the fragment's activity is created.
		getActivity().setTitle(getString(R.string.fragment_reg_success_title));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.registration_btn_continue) {
			// callbacks is non-null here because onAttach throws for any host that does not
			// implement ProfileUpdateListener.
			callbacks.finishEditing();
		}
	}
}
