/*
 * Dialog shown in the sell process when the user is not logged in, with a single login button. The
 * button opens the auth library's Lock login screen when that feature is on and the user is not
 * registered, and otherwise opens AuthActivity, asking it to return to the caller. Tapping outside
 * does not close the dialog, and cancelling it finishes the host activity, which leaves the sell
 * process.
 */
package com.fentazo.auctions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessNoaccessBinding;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.TenantBuildRules;

public class NoAccessDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String NO_ACCESS_TAG = "bu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app's dialog theme in the normal style, the same as the intro dialog.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        FragmentSellprocessNoaccessBinding binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_noaccess, container, false);
        binding.setColorManager(mColorManager);

        View rootView = binding.getRoot();

        rootView.findViewById(R.id.btnLogin).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps are ignored, so the dialog closes only through login or an explicit cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (getActivity() != null) {
            // getActivity() is null once detached; otherwise the whole host activity is finished,
            // not just this dialog.
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLogin) {
            // The Lock login is used only when the tenant enables that feature and the user is not
            // yet registered; every other case falls through to AuthActivity.
            if(TenantBuildRules.getInstance().isFeatureAuth0Login() && !AuthController.getInstance().isRegistered()){
                startActivity(BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(getActivity()));
            } else {
                Intent intent = new Intent(getActivity(), AuthActivity.class);
                // The flag tells AuthActivity to return to the calling screen after login, so the
                // user comes back here.
                intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "SellProcessNotLoggedIn";
    }
}
