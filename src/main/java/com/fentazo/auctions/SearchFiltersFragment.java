package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.SearchFilterParameters;

/**
 * Parent class for search filters Fragment.
 * create() looks for a branded subclass and falls back to the standard one if it does not exist.
 */
public abstract class SearchFiltersFragment extends BaseFragment {

    protected static final String TAG = "SearchFiltersFragment";

    /**
     * Notifies listener that filter has changed.
     */
    public interface FilterListener {
        void onParametersChanged(SearchFilterParameters params);
    }

    /**
     * The resulting key is "SearchFiltersFragment.params".
     */
    protected static final String ARG_PARAMS = TAG + ".params";

    /**
     * Subclasses read the parameters back from ARG_PARAMS. A null params value is stored as is.
     */
    public static SearchFiltersFragment create(final SearchFilterParameters params) {
        final SearchFiltersFragment fragment = createFragmentInstance();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not assigned in this class.
     */
    protected FilterListener filterListener;
    protected SearchFilterParameters filterParameters;

    protected abstract void updateViews(final View view);

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Sets new filter parameter, and updates views.
     */
    public final void setFilterParameters(final SearchFilterParameters newParameters) {
        // getView() is null before onCreateView and after onDestroyView, so updateViews
        // implementations must accept a null view.
        filterParameters = newParameters;
        updateViews(getView());
    }

    public SearchFilterParameters getFilterParameters() {
        return filterParameters;
    }

    /**
     * Tries to instantiate the branded implementation; falls back to the standard one.
     */
    private static SearchFiltersFragment createFragmentInstance() {
        Class<?> cls;
        SearchFiltersFragment mFragment;

        try {
            String mClassName = "com.fentazo.auctions.branding.SearchFiltersFragmentBrandImpl";

            // The branded class must extend this class and have an accessible no-arg constructor.
            // Otherwise SearchFiltersViewFragment is used.
            cls = Class.forName(mClassName);
            mFragment = (SearchFiltersFragment) cls.newInstance();
            if (mFragment != null) return mFragment;
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard product impl");
            return new SearchFiltersViewFragment();
        } catch (Throwable e) {
            LogUtil.LOGD(TAG, "Using standard product impl");
            return new SearchFiltersViewFragment();
        }

        LogUtil.LOGD(TAG, "Using standard product impl");
        mFragment = new SearchFiltersViewFragment();
        return mFragment;
    }
}
