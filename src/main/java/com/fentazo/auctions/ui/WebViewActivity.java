/*
 * Screen that shows a web page in a WebViewFragment, chosen by a full URL or by a PAGE_ key passed
 * in the intent. onCreate turns the key into a URL from the server host, string resources or
 * tenant overrides, sets the title and mostly tracks the view. It then appends the Android suffix
 * and, for a non-English locale, a lang parameter before adding or reloading the fragment. The
 * drawer item is picked from an explicit option or the page key. After each page load the drawer
 * is enabled only for a top-level page with no web history, and back first goes through the
 * fragment's history.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.fentazo.auctions.WebViewFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.Locale;

public class WebViewActivity extends MenuDrawerActivity implements WebViewFragment.WebViewFragmentListener {

    public final static String TAG = WebViewActivity.class.getSimpleName();

    /**
     * When false, the drawer is turned off and the home button acts as back.
     */
    public final static String ARG_MENU_DRAWER_ENABLED = TAG + ".menuDrawerEnabled";
    /**
     * Either a full URL starting with http or www, or one of the PAGE_ keys below.
     */
    public final static String ARG_PAGE = TAG + ".pageOrUrl";
    /**
     * A top-level screen may show the drawer once the web view has no history; the default is
     * true.
     */
    public final static String ARG_TOP_LEVEL = TAG + ".topLevel";
    /**
     * Index into MenuDrawerOption.values() that overrides the drawer selection derived from the
     * page.
     */
    public final static String ARG_MENU_DRAWER_OPTION = TAG + ".menuDrawerOption";

    /** The intent that shows pageOrUrl (a URL or a PAGE_ key), as a top-level screen or not. */
    public static android.content.Intent intent(android.content.Context context, String pageOrUrl, boolean topLevel) {
        return new android.content.Intent(context, WebViewActivity.class)
                .putExtra(ARG_PAGE, pageOrUrl)
                .putExtra(ARG_TOP_LEVEL, topLevel);
    }

    public final static String PAGE_ABOUT_US = "about-us";
    public final static String PAGE_PRICE_GUIDE = "price-guide";
    public final static String PAGE_PRIVACY_POLICY = "privacy_policy";
    public final static String PAGE_HOW_BIDDING_WORKS = "how-bidding-works";
    public final static String PAGE_DEPARTMENTS = "departments";
    /**
     * Appended to the departments key, giving the relative path departments.html.
     */
    public final static String PAGE_DEPARTMENTS_SUFFIX = ".html";
    public final static String PAGE_TERMS_AND_CONDITIONS = "terms-and-conditions-root";

    private boolean isTopLevel = true;
    /**
     * True when the intent disabled the drawer, forcing the home button to act as back.
     */
    private boolean isForcedBackButton = false;
    private MenuItem mHomeMenuItem;

    /**
     * Example: an option extra of 2 selects MenuDrawerOption.values()[2]. Without that extra, a
     * known page key maps to its drawer item, and any other page, including a plain URL, falls
     * back to ABOUT_US.
     */
    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        MenuDrawerOption result = MenuDrawerOption.ABOUT_US;     // default value
        if (getIntent().hasExtra(ARG_MENU_DRAWER_OPTION)) {
            // menu drawer selection is forced by explicit option
            result = MenuDrawerOption.values()[getIntent().getIntExtra(ARG_MENU_DRAWER_OPTION, 0)];
        } else {
            String page = getIntent().getStringExtra(ARG_PAGE);
            if (PAGE_ABOUT_US.equals(page)) {
                result = MenuDrawerOption.ABOUT_US;
            } else if (PAGE_DEPARTMENTS.equals(page)) {
                result = MenuDrawerOption.DEPARTMENTS;
            } else if (PAGE_TERMS_AND_CONDITIONS.equals(page)) {
                result = MenuDrawerOption.TERMS;
            } else if (PAGE_HOW_BIDDING_WORKS.equals(page)) {
                result = MenuDrawerOption.HELP;
            } else if (PAGE_PRICE_GUIDE.equals(page)) {
                result = MenuDrawerOption.PRICE_GUIDE;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        // set the action bar title
        setTitle(R.string.app_name);

        final boolean automatedPages = AuthController.getInstance().isAutomatedStaticPages();
        String brandName = AuthController.getInstance().getBrandName();
        final String hostname = Utils.getServerUrl();
        String url = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            isTopLevel = args.getBoolean(ARG_TOP_LEVEL, true);
            isForcedBackButton = !args.getBoolean(ARG_MENU_DRAWER_ENABLED, true);
            final String page = args.getString(ARG_PAGE);
            // The http test also matches https, and such URLs are used as given apart from the
            // suffix added below.
            if (page != null && page.startsWith("http")) {
                url = page;
            } else if (PAGE_ABOUT_US.equals(page)) {
                url = hostname + (automatedPages ? String.format(getString(R.string.app_about_us_automation), brandName) : getString(R.string.app_about_us));
                setTitle(R.string.menudrawer_about);
                AnalyticsUtils.getInstance().trackView("AboutUsScreen");
            } else if (PAGE_DEPARTMENTS.equals(page)) {
                // Unlike the other pages, this is a bare relative path with no hostname in front.
                url = page + PAGE_DEPARTMENTS_SUFFIX;
                setTitle(R.string.menudrawer_departments);
                AnalyticsUtils.getInstance().trackView("DepartmentsScreen");
            } else if (PAGE_TERMS_AND_CONDITIONS.equals(page)) {
                // A tenant-supplied terms URL, when not null, replaces the server page.
                if (TenantBuildRules.getInstance().customTermsAndConditionsUrl() != null) {
                    url = TenantBuildRules.getInstance().customTermsAndConditionsUrl();
                } else {
                    url = hostname + (automatedPages ? String.format(getString(R.string.app_terms_automation), brandName) : getString(R.string.app_terms));
                }

                setTitle(R.string.terms_and_conditions);
                AnalyticsUtils.getInstance().trackView("TermsScreen");
            } else if (PAGE_PRIVACY_POLICY.equals(page)) {
                AnalyticsUtils.getInstance().trackView("PrivacyPolicyScreen");
                final String privacyPolicyUrl;
                // The privacy URL is resolved in order: the tenant's custom policy if not empty,
                // then the privacy_policy_url string if not empty, then a path on the server.
                if (!TextUtils.isEmpty(getString(R.string.privacy_policy_url))) {
                    privacyPolicyUrl = getString(R.string.privacy_policy_url);
                } else {
                    privacyPolicyUrl = hostname + (automatedPages ? String.format(getString(R.string.app_privacy_policy), brandName) : getString(R.string.app_privacy));
                }
                url = TenantBuildRules.getInstance().customPrivacyPolicy();
                if (TextUtils.isEmpty(url)) {
                    url = privacyPolicyUrl;
                }
                setTitle(R.string.privacy_policy);
            } else if (PAGE_HOW_BIDDING_WORKS.equals(page)) {
                url = hostname + (automatedPages ? String.format(getString(R.string.app_how_bidding_works_automation), brandName) : getString(R.string.app_how_bidding_works));
                setTitle(R.string.how_bidding_works);
                AnalyticsUtils.getInstance().trackView("HowBiddingWorksScreen");

            }else if (PAGE_PRICE_GUIDE.equals(page)) {
                // No hostname is added here, and if the tenant has no price guide URL, url stays
                // null and no page is shown.
                url = TenantBuildRules.getInstance().customPriceGuideUrl();
                setTitle(getString(R.string.title_price_guide));
            } else if (page != null && page.startsWith("www")) {
                url = "https://" + page;
            }

            if (url != null) {
                // Every resolved URL, full ones included, gets the Android suffix.
                url = url + getString(R.string.app_url_android_suffix);
                // Example: with a default locale of fr_CA, "&lang=fr-CA" is added, while an
                // English locale adds nothing.
                if (!Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    url = url + "&lang=" + Locale.getDefault().toString().replace('_', '-');
                }
            }
        }

        // An unknown or missing page leaves url null, so no fragment is added or changed.
        if (url != null) {

            final FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // On first creation a new fragment is added. If one already exists, as after the
            // activity is recreated, its arguments take the new URL and detach/attach rebuild its
            // view.
            if (fragment == null) {
                fragment = WebViewFragment.createInstance(url);
                ft.add(R.id.fragment, fragment);
                ft.commit();
            } else {
                ((WebViewFragment)fragment).updateArgumentsForUrl(url);
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commit();
            }
        }

        // Turns the drawer off up front when the intent asked for a back button instead.
        if (isForcedBackButton) {
            setMenuDrawerEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mHomeMenuItem = (MenuItem) findViewById(android.R.id.home);
        colorizeToolbar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the drawer while its indicator is on; otherwise it behaves as back, which
        // first walks the web history.
        if (item.getItemId() == android.R.id.home) {
            if (isActionBarDrawerIndicatorEnabled()) {
                super.onOptionsItemSelected(item);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWebViewPageStarted(final String url) {
    }

    /**
     * Re-evaluated after every page load, since navigating inside the web view changes whether it
     * can go back.
     */
    @Override
    public void onWebViewPageFinished(final String url) {
        // turn-off the action bar indicator
        setActionBarDrawerIndicatorEnabled(false);

        final WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment);

        getSupportActionBar();

        // enable menu drawer feature only when navigation stack is exhausted
        // and selected screen is registered as start of the flow
        if (!(isTopLevel && !isForcedBackButton && fragment != null && (!fragment.canGoBack()) && (getSelectedMenuDrawerOption() != null))) {
            setMenuDrawerEnabled(false);
        } else {
            setMenuDrawerEnabled(true);
            return;
        }

    }

    /**
     * The fragment gets the first chance to go back in its web history, and the activity closes
     * only when it declines.
     */
    @Override
    public void onBackPressed() {

        final WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (!fragment.handleBackButton()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

}
