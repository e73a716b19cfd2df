/*
 * Sign-in listener for a dialog in LotItemReviewFragmentPremiumImpl; the button pressed makes no
 * difference. If the tenant has Auth0 login and the user is not yet registered, the Lock intent
 * starts with no result expected; otherwise AuthActivity starts for a result under REQUEST_CODE,
 * flagged to return to the caller.
 */
package com.fentazo.auctions;

import android.content.DialogInterface;
import android.content.Intent;

import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;

final class LotReviewAuthClickListener implements DialogInterface.OnClickListener {
  private final LotItemReviewFragmentPremiumImpl host;
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if ((TenantBuildRules.getInstance().isFeatureAuth0Login()) && (!AuthController.getInstance().isRegistered()))
    {
      host.startActivity(BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(host.getActivity()));
      return;
    }
    Intent intent = new Intent(host.getActivity(), AuthActivity.class);
    intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
    host.startActivityForResult(intent, AuthActivity.REQUEST_CODE);
  }
  
  LotReviewAuthClickListener(LotItemReviewFragmentPremiumImpl fragment)
  {
    host = fragment;
  }
}
