/*
 * Holds the shared state of a bid-placing fragment and provides a factory that picks the concrete
 * subclass at run time. newInstance2 calls createFragmentInstance, which first tries a branded
 * class by reflection. Failing that, it takes a branded V2 class or the default V2 implementation
 * when the tenant build rules enable V2, and otherwise the standard form fragment. The chosen
 * fragment gets the lot directly in lotSummary and gets the lot, group and mode in its arguments
 * bundle. The listener field holds the host callbacks.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;

public class PlaceBidFragment extends BaseFragment {

    /**
     * Callbacks for the host of a bid fragment; implementers must supply every method except
     * deleteBid, which has an empty default.
     */
    public interface PlaceBidListener {
        void onMessage(String message);
        void onTitle(String title);
        void onCancel();
        void onDismiss();
        void onSubmit();

        /** Deletes the user's bid on the lot; hosts without a bid to delete ignore it. */
        default void deleteBid() {
        }
    }

    /**
     * Not assigned anywhere in this class.
     */
    protected PlaceBidListener listener;
    protected GroupEntry group;
    protected AuctionLotSummaryEntry lotSummary;
    /**
     * Starts at 11; newInstance2 puts its mode argument in the bundle under ".Mode" and does not
     * write this field.
     */
    protected int mode = 11;

    public static PlaceBidFragment newInstance2(
            GroupEntry group,
            AuctionLotSummaryEntry lot, int mode) {
        // The concrete fragment is chosen before the arguments are built, and setArguments applies
        // to whichever subclass was picked.
        PlaceBidFragment f = createFragmentInstance(lot);
        Bundle args = new Bundle();
        // The array holds the lot at index 0 and the group at index 1. The group travels only
        // here, while the lot is also set directly on the fragment.
        args.putParcelableArray("parcelables", new Parcelable[] {lot, group});
        args.putInt(".Mode", mode);
        f.setArguments(args);
        return f;
    }

    // Prefers a branded implementation, then the V2 one if enabled, else the standard form.
    private static PlaceBidFragment createFragmentInstance(AuctionLotSummaryEntry lot) {
        // Stays null until a branch below assigns an instance; the outer finally checks this to
        // see whether a choice was made.
        PlaceBidFragment fragment = null;

        try {
            // newInstance needs an accessible no-argument constructor. The three catches cover a
            // missing class, a class that cannot be instantiated and a constructor that cannot be
            // accessed.
            Class clazz = Class.forName(
                    "com.fentazo.auctions.branding.PlaceBidFragmentBrandImpl");
            // The branded class must extend PlaceBidFragment for this cast.
            fragment = (PlaceBidFragment) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtil.LOGD("PlaceBidFragment", "Using standard placebid fragment impl");

            // Each catch below runs this same choice. With V2 enabled, the branded V2 class is
            // tried by name, and any of the three reflection failures falls back to
            // PlaceBidV2FragmentDefaultImpl; with V2 off, PlaceBidFormFragment is used. For
            // example, with no branded class at all and V2 enabled, the result is
            // PlaceBidV2FragmentDefaultImpl.
            if(TenantBuildRules.getInstance().usePlaceBidV2Fragment()){
                try {
                    Class clazz = Class.forName(
                            "com.fentazo.auctions.branding.PlaceBidV2FragmentBrandImpl");
                    fragment = (PlaceBidFragment) clazz.newInstance();
                } catch (ClassNotFoundException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (java.lang.InstantiationException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (IllegalAccessException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                }finally {
                    if(fragment == null) {
                        fragment = new PlaceBidV2FragmentDefaultImpl();
                    }
                }
            } else {
                fragment = new PlaceBidFormFragment();
            }


        } catch (java.lang.InstantiationException e) {
            // Same fallback as for a missing class, reached when the branded class exists but
            // cannot be instantiated.
            LogUtil.LOGD("PlaceBidFragment", "Using standard placebid fragment impl");

            if(TenantBuildRules.getInstance().usePlaceBidV2Fragment()) {
                try {
                    Class clazz = Class.forName(
                            "com.fentazo.auctions.branding.PlaceBidV2FragmentBrandImpl");
                    fragment = (PlaceBidFragment) clazz.newInstance();
                } catch (ClassNotFoundException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (java.lang.InstantiationException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (IllegalAccessException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } finally {
                    if (fragment == null) {
                        fragment = new PlaceBidV2FragmentDefaultImpl();
                    }
                }
            } else {
                fragment = new PlaceBidFormFragment();
            }
        } catch (IllegalAccessException e) {
            // Same fallback, reached when the branded class's constructor cannot be accessed.
            LogUtil.LOGD("PlaceBidFragment", "Using standard placebid fragment impl");

            if(TenantBuildRules.getInstance().usePlaceBidV2Fragment()) {
                try {
                    Class clazz = Class.forName(
                            "com.fentazo.auctions.branding.PlaceBidV2FragmentBrandImpl");
                    fragment = (PlaceBidFragment) clazz.newInstance();
                } catch (ClassNotFoundException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (java.lang.InstantiationException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } catch (IllegalAccessException e1) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } finally {
                    if (fragment == null) {
                        fragment = new PlaceBidV2FragmentDefaultImpl();
                    }
                }
            } else {
                fragment = new PlaceBidFormFragment();
            }
        } finally {
            // Runs after the try or whichever catch ran, and chooses again, V2 or form, only when
            // no fragment was assigned.
            if(fragment == null) {
                LogUtil.LOGD("PlaceBidFragment", "Using standard placebid fragment impl");

                if(TenantBuildRules.getInstance().usePlaceBidV2Fragment()) {
                    try {
                        Class clazz = Class.forName(
                                "com.fentazo.auctions.branding.PlaceBidV2FragmentBrandImpl");
                        fragment = (PlaceBidFragment) clazz.newInstance();
                    } catch (ClassNotFoundException e1) {
                        if (fragment == null) {
                            fragment = new PlaceBidV2FragmentDefaultImpl();
                        }
                    } catch (java.lang.InstantiationException e1) {
                        if (fragment == null) {
                            fragment = new PlaceBidV2FragmentDefaultImpl();
                        }
                    } catch (IllegalAccessException e1) {
                        if (fragment == null) {
                            fragment = new PlaceBidV2FragmentDefaultImpl();
                        }
                    } finally {
                        if (fragment == null) {
                            fragment = new PlaceBidV2FragmentDefaultImpl();
                        }
                    }
                } else {
                    fragment = new PlaceBidFormFragment();
                }
            }
        }

        // The lot goes straight onto the new instance, so lotSummary is set as soon as the factory
        // returns, before any lifecycle callback runs.
        fragment.lotSummary = lot;

        return fragment;
    }


    /**
     * Does nothing in this class; subclasses can override it to receive a Parcelable.
     */
    public void handleParcelable(Parcelable parcelable) {
        
    }

    @Override
    protected String getAnalyticsScreenName() {
        // This class supplies no analytics screen name.
        return null;
    }
}
