/*
 * Opening dialog of the consignment flow. It has no input fields, so updateRecord and updateUI do
 * nothing. The Next button dismisses the dialog and then runs the base goToNextPage, which
 * notifies the listener. Its label depends on whether the build has categories. Tapping outside
 * does not close it, while cancelling, for example with the back key, finishes the host activity
 * instead of returning to an earlier step.
 */
package com.fentazo.auctions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessIntroBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;

public class ConsignmentIntroDialogFragment extends ConsignmentBaseFragment {
    public static final String INTRO_TAG = "bs";

    public static ConsignmentIntroDialogFragment newInstance(ConsignmentRecordWrapper consignmentRecord){
        ConsignmentIntroDialogFragment fragment = new ConsignmentIntroDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme in the normal style, so the layout from onCreateView is
        // shown inside the dialog frame.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        FragmentSellprocessIntroBinding binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_intro, container, false);
        binding.setColorManager(mColorManager);

        View rootView = binding.getRoot();

        Button mNextButton = (Button) rootView.findViewById(R.id.btnNext);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextPage();
            }
        });

        // With categories the button leads to category selection, otherwise it simply starts the
        // flow; either way the click only calls goToNextPage.
        if(DefaultBuildRules.getInstance().hasCategories()){
            mNextButton.setText(R.string.sellprocess_select_category);
        } else {
            mNextButton.setText(R.string.sellprocess_start);
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps do not cancel, so onCancel, and with it finishing the activity, is reached
        // only through an explicit cancel such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // just quit sell, not go back
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    protected void goToNextPage() {
        // Dismisses first, then the base step hides the keyboard and notifies the listener;
        // updateRecord is empty here, so the record is passed on unchanged.
        dismiss();
        super.goToNextPage();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentIntroScreen";
    }

    @Override
    protected void updateRecord() {

    }

    @Override
    protected void updateUI(View view, ConsignmentRecordWrapper consignmentRecord) {

    }
}
