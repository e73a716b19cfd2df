/*
 * Shows one web page in a WebView, taken either from a full URL or from a relative path that is
 * prefixed with the server URL and a tenant segment. Some links stay in the WebView: those to the
 * internal host or its subdomains, the tenant's reset-password host or its subdomains, and the
 * custom terms or privacy hosts. Any other link is handed to an external ACTION_VIEW activity.
 * Page start and finish are forwarded to the hosting activity when it implements
 * WebViewFragmentListener, and load progress goes to the activity's progress bar. A load error
 * hides the page and shows a connectivity error view; clicking that view reloads the page.
 */
package com.fentazo.auctions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.Locale;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    public static final String UAT_PAGES_SERVER = "http://uat-app-pages.company.example/";
    public static final String UAT_AUTOMATION_PAGES_SERVER = "http://uat-app-pages-v2-automation.company.example";
    public static final String CLUSTER4_UAT_PAGES_SERVER = "http://uat4-app-pages.company.example/";
    public static final String CLUSTER4_UAT_AUTOMATION_PAGES_SERVER = "http://uat4-app-pages-v2-automation.company.example";
    public static final String CLUSTER6_UAT_PAGES_SERVER = "http://uat6-app-pages.company.example/";
    public static final String CLUSTER6_UAT_AUTOMATION_PAGES_SERVER = "http://uat6-app-pages-v2-automation.company.example";
    public static final String PROD_PAGES_SERVER = "http://app-pages.company.example/";
    public static final String PROD_AUTOMATION_PAGES_SERVER = "http://app-pages-v2-automation.company.example";
    public static final String CLUSTER4_PROD_PAGES_SERVER = "http://app-pages4.company.example/";
    public static final String CLUSTER4_PROD_AUTOMATION_PAGES_SERVER = "http://app-pages4-v2-automation.company.example";
    public static final String CLUSTER6_PROD_PAGES_SERVER = "http://app-pages6.company.example/";
    public static final String CLUSTER6_PROD_AUTOMATION_PAGES_SERVER = "http://app-pages6-v2-automation.company.example";

    /**
     * Bundle key under which prepareBundleArguments stores the final URL that onCreateView loads.
     */
    public static final String ARG_URL = TAG + ".url";
    /**
     * Base domain passed to isHostOrSubdomainOf; links to it or any of its subdomains count as
     * internal.
     */
    private static final String INTERNAL_SERVER_HOST = "company.example";

    /**
     * Shown when an internal link is followed, and hidden when any page finishes or fails.
     */
    private View mProgressContainer;
    private WebView mWebView;
    private EmptyViewLayout mEmptyViewLayout;

    public static interface WebViewFragmentListener {
        void onWebViewPageStarted(String url);

        void onWebViewPageFinished(String url);
    }

    /**
     * Set only while attached to an activity that implements the listener; cleared in onDetach so
     * later page callbacks reach no one.
     */
    private WebViewFragmentListener mListener;

    public static WebViewFragment createInstance(String path) {
        // Fails fast here because prepareBundleArguments calls startsWith on the path.
        if (path == null) {
            throw new NullPointerException("A path or URL must be provided to initialize the fragment");
        }
        final WebViewFragment fragment = new WebViewFragment();

        fragment.setArguments(prepareBundleArguments(path));

        return fragment;
    }

    @NonNull
    private static Bundle prepareBundleArguments(String path) {
        String targetUrl = path;

        // Anything starting with http, https included, is kept as is; e.g. "help/faq" becomes the
        // server URL, then the tenant segment, then "help/faq".
        if (!path.startsWith("http")) {
            TenantBuildRules.getInstance().getClusterNumber();
            targetUrl = Utils.getServerUrl() + "sampletenant/" + path;
        }

        final Bundle args = new Bundle();
        args.putString(ARG_URL, targetUrl);

        return args;
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            final Activity activity = getActivity();
            // Progress callbacks can still arrive when the fragment has no activity, in which case
            // getActivity returns null and nothing is reported.
            if (activity != null) {
                // The Activity receives the WebView's 0–100 progress multiplied by 100.
                activity.setProgress(progress * 100);
            }
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (null != mListener) {
                mListener.onWebViewPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the progress view for every finished page, both the first load and links
            // followed inside the WebView.
            mProgressContainer.setVisibility(View.GONE);

            if (null != mListener) {
                mListener.onWebViewPageFinished(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself; returning true means the
            // fragment has dealt with it.
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();

            // Links without a host, such as mailto: or tel:, are never internal and fall through
            // to the later checks.
            final boolean isInternal = host != null && isHostOrSubdomainOf(host, INTERNAL_SERVER_HOST);

            if (isInternal) {
                mProgressContainer.setVisibility(View.VISIBLE);
                return false;
            }

            // This check applies only when the tenant configures a reset-password URL.
            final String resetPasswordUrl = TenantBuildRules.getInstance().getResetPasswordUrl();
            if (!TextUtils.isEmpty(resetPasswordUrl)) {
                final String hostResetPassword = Uri.parse(resetPasswordUrl).getHost();
                // Stays in the WebView when the link's host equals the reset-password host or is a
                // subdomain of it.
                if (!TextUtils.isEmpty(hostResetPassword) && !TextUtils.isEmpty(host)
                        && isHostOrSubdomainOf(host, hostResetPassword)) {
                    return false;
                }
            }

            final String customTermsUrl = TenantBuildRules.getInstance().customTermsAndConditionsUrl();
            final String customPrivacyPolicyUrl = TenantBuildRules.getInstance().customPrivacyPolicy();

            // Unlike the checks above, these compare hosts for exact equality, so a subdomain of
            // the terms or privacy host still goes external.
            if ((!TextUtils.isEmpty(customTermsUrl) &&
                    TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(customTermsUrl).getHost()))
                    || (!TextUtils.isEmpty(customPrivacyPolicyUrl) &&
                    TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(customPrivacyPolicyUrl).getHost()))) {
                return false;
            }

            // Any other link opens outside the app; when no activity can handle it the link is
            // simply dropped, since true is returned either way.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (ShareUtils.isIntentAvailable(getActivity(), intent)) {
                startActivity(intent);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.e(TAG, "Error : " + errorCode + " : " + description);

            // The failed page is hidden and the empty view takes its place, offering a retry
            // through onClick.
            mWebView.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyViewLayout);
        }
    };

    /**
     * Case-insensitive match on whole labels: host "Shop.Example.org" against "example.org"
     * becomes "shop.example.org", which ends with ".example.org" and matches, while
     * "badexample.org" neither equals nor ends with ".example.org".
     */
    private static boolean isHostOrSubdomainOf(String host, String domain) {
        final String normalizedHost = host.toLowerCase(Locale.US);
        final String normalizedDomain = domain.toLowerCase(Locale.US);
        return normalizedHost.equals(normalizedDomain) || normalizedHost.endsWith("." + normalizedDomain);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_webview, container, false);
        final Bundle args = getArguments();
        // Without arguments, an empty URL is loaded.
        final String url = args != null ? args.getString(ARG_URL) : "";

        mWebView = (WebView) contentView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        // After recreation the saved history is restored instead of reloading the argument URL, so
        // the user stays on the page they had reached.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            LogUtil.LOGD(TAG, "Loading url: " + url);
            mWebView.loadUrl(url);
        }

        mProgressContainer = contentView.findViewById(R.id.containerProgress);
        mEmptyViewLayout = (EmptyViewLayout) contentView.findViewById(R.id.emptyViewLayout);
        // The whole empty view acts as the retry button; see onClick.
        mEmptyViewLayout.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof WebViewFragmentListener) {
            mListener = (WebViewFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreateView by writing the WebView history into the
        // fragment's own saved bundle.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.emptyViewLayout) {
            EmptyViewLayout.Helper.hide(mEmptyViewLayout);
            // Reloads the original URL of the current page rather than the argument URL, so a link
            // that failed inside the WebView is retried.
            mWebView.loadUrl(mWebView.getOriginalUrl());
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public void updateArgumentsForUrl(final String url) {
        // Only replaces the arguments; a WebView already on screen keeps its page until the view
        // is created again without saved state.
        setArguments(prepareBundleArguments(url));
    }

    /**
     * Lets the host activity route the back key: true when the WebView stepped back in its own
     * history, false when the activity should handle it.
     */
    public boolean handleBackButton() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return TAG;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }
}
