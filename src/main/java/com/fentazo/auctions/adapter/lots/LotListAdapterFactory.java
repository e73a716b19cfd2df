/*
 * Picks and configures the lot list adapter for a view mode. The creators for list, image and
 * header adapters each try to load a branding class by name through reflection and build it with
 * its no-argument constructor. When that class is absent or cannot be instantiated, they fall back
 * to LotListAdapter, LotImagesAdapter or LotListRecyclerAdapterHeadersImpl, and then set the
 * adapter's context. The four-argument createAdapterInstance routes view modes 3 and 7 to the
 * image adapter, 4 to the header adapter and every other mode to the plain list, then sets the
 * fragment manager, auction summary and view mode on the result.
 */
package com.fentazo.auctions.adapter.lots;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.LogUtil;

public class LotListAdapterFactory {
    /**
     * Log tag for the fallback debug messages.
     */
    public static final String TAG = LotListAdapterFactory.class.getCanonicalName();

    /**
     * Delegates to the mode-based creator with view mode 1.
     */
    public static LotListAdapterBase createAdapterInstance(final Context context, boolean isBoxesMode) {
        return createAdapterInstance(context, 1);
    }

    // A brand-specific adapter is used when the build provides one, else the standard one
    public static LotListAdapterBase createAdapterInstance(final Context context, final int viewMode) {
        LotListAdapterBase adapter = null;
        try {
            Class<?> c = Class.forName("com.fentazo.auctions.branding.LotListRecyclerAdapterBrandImpl");
            // The loaded class needs an accessible no-argument constructor and must extend
            // LotListAdapterBase; a failed cast throws ClassCastException, which none of the catch
            // blocks handles.
            adapter = (LotListAdapterBase)c.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListAdapter();
        } catch (InstantiationException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListAdapter();
        } catch (IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListAdapter();
        } finally {
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
                adapter = new LotListAdapter();
            }
        }
        // Context and mode are set after construction because branding classes are built through
        // the no-argument constructor; holders read the context through getContext.
        adapter.setContext(context);
        adapter.setViewMode(viewMode);
        return adapter;
    }

    /**
     * Sets only the context; the view mode comes from the four-argument creator.
     */
    public static LotListAdapterBase createImagesAdapterInstance(Context context) {
        LotListAdapterBase adapter = null;
        try {
            Class<?> c = Class.forName("com.fentazo.auctions.branding.LotImagesRecyclerAdapterBrandImpl");
            adapter = (LotListAdapterBase)c.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotImagesAdapter();
        } catch (InstantiationException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotImagesAdapter();
        } catch (IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotImagesAdapter();
        } finally {
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
                adapter = new LotImagesAdapter();
            }
        }
        adapter.setContext(context);
        return adapter;
    }

    /**
     * Same reflective fallback as the other creators, for the adapter that inserts auction header
     * rows.
     */
    public static LotListAdapterBase createAdapterWithSimpleHeadersInstance(Context context) {
        LotListAdapterBase adapter = null;
        try {
            Class<?> c = Class.forName("com.fentazo.auctions.branding.LotListRecyclerAdapterHeadersBrandImpl");
            adapter = (LotListAdapterBase)c.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListRecyclerAdapterHeadersImpl();
        } catch (InstantiationException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListRecyclerAdapterHeadersImpl();
        } catch (IllegalAccessException e) {
            LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
            adapter = new LotListRecyclerAdapterHeadersImpl();
        } finally {
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard lot list adapter impl");
                adapter = new LotListRecyclerAdapterHeadersImpl();
            }
        }
        adapter.setContext(context);
        return adapter;
    }

    public static LotListAdapterBase createAdapterInstance(final Context context, FragmentManager fragmentManager,
                                                           AuctionSummaryEntry auctionSummary, final int viewMode) {
        LotListAdapterBase adapter = null;
        switch (viewMode) {
            case 7:
            // Mode 7 shares the image adapter with mode 3, though LotImagesAdapter places its info
            // fragment only in mode 3.
            case 3: {
                adapter = createImagesAdapterInstance(context);
                break;
            }
            case 4: {
                adapter = createAdapterWithSimpleHeadersInstance(context);
                break;
            }
            default: {
               adapter = createAdapterInstance(context, viewMode);
            }
        }
        // Applied to every branch; in the default branch the view mode is set a second time, to
        // the same value.
        adapter.setFragmentManager(fragmentManager);
        adapter.setAuctionSummary(auctionSummary);
        adapter.setViewMode(viewMode);
        return adapter;
    }
}
