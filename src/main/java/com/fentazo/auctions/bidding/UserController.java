package com.fentazo.auctions.bidding;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.event.GetCurrencySuccessEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcDismissDialogEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcErrorEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcShowDialogEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.PaymentProcessorTypeJob;
import com.fentazo.auctions.svc.job.user.AddShippingAddressJob;
import com.fentazo.auctions.svc.job.user.DeleteCreditCardJob;
import com.fentazo.auctions.svc.job.user.RefreshUserDetailsJob;
import com.fentazo.auctions.svc.job.user.RegisterCreditCardJob;
import com.fentazo.auctions.svc.job.user.UpdateCreditCardJob;
import com.fentazo.auctions.svc.job.user.UpdateUserJob;
import com.fentazo.auctions.svc.job.user.UserLoginJob;
import com.fentazo.auctions.svc.job.user.UserRegistrationJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.Auth0Entry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BrandingEntry;
import com.fentazo.auctions.svc.node.CurrencyEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.fentazo.auctions.util.Prefs;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.JobManager;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds the signed-in user's profile, currencies and session flags. Processor-type, NDA and job
 * helpers work through SharedPreferences and the application's JobManager.
 */
public final class UserController {
    public JobManager jobManager;

    private final Context context;

    private ObjectCacheWrapper cache;

    public CustomerDetailRecord customerDetails;

    public List<CurrencyEntry> currencies;

    public boolean refreshing;

    /** Branding information for this auction. */
    public BrandingEntry branding;

    /** Auth0 values. */
    public Auth0Entry auth0;

    public boolean dataLoaded;

    public String selectedCountry;

    public boolean timeCheckPending;

    public UserController(final Context context,
                          final JobManager jobManager,
                          final ObjectCacheWrapper objectCacheWrapper) {
        super();
        this.context = context;
        this.jobManager = jobManager;
        cache = objectCacheWrapper;
        // Registers with the default EventBus, so the onEventMainThread handlers receive refresh,
        // currency and time-check events on the main thread.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(final UserProfileRefreshedEvent event) {
        // Clears the refreshing flag so the next refreshUserDetails call can enqueue a job again.
        refreshing = false;
        customerDetails = event.customerDetailRecord;
    }

    public void setCustomerDetails(final CustomerDetailRecord profile) {
        refreshing = false;
        customerDetails = profile;
    }

    public void refreshUserDetails() {
        // While refreshing is set, refresh requests are dropped instead of queued.
        if (refreshing) {
            return;
        }

        jobManager.addJobInBackground(new RefreshUserDetailsJob());
    }

    public void onEventMainThread(final GetCurrencySuccessEvent event) {
        currencies = event.response.getResults();
    }

    /** Gets the registration information for an auction if available. */
    public RegistrationEntry findRegistration(final String auctionId) {
        // A null auction id or a missing profile gives null rather than a lookup.
        if (auctionId == null) {
            return null;
        }
        if (customerDetails == null) {
            return null;
        }

        for (final RegistrationEntry record : customerDetails.getRegistrations()) {
            // The comparison is called on the argument, so registrations with a null auction id
            // simply do not match.
            if (auctionId.equals(record.getAuctionId())) {
                return record;
            }
        }

        return null;
    }

    /** Checks if the user has a registration for a particular auction. */
    public boolean hasRegistration(final String auctionId) {
        return findRegistration(auctionId) != null;
    }

    public BidEntry findBid(final String auctionId, final String lotId) {
        // Falls back to the cached profile when none is held in memory. The TypeToken supplies the
        // full type to the cache.
        if (customerDetails == null) {
            final Type customerDetailsType = new TypeToken<CustomerDetailRecord>() {
            }.getType();

            customerDetails = (CustomerDetailRecord) cache.get(CustomerDetailRecord
                    .CACHE_TAG, CustomerDetailRecord.class, customerDetailsType);
        }

        if (customerDetails == null) {
            return null;
        }

        final RegistrationEntry registration = findRegistration(auctionId);
        if (registration == null) {
            return null;
        }

        final BidEntry[] bids = registration.getBids();

        for (int i = 0; i < bids.length; i++) {
            // lotId must be non-null, but a bid with a null lot id just does not match.
            if (lotId.equals(bids[i].getLotId())) {
                return bids[i];
            }
        }

        return null;
    }

    /** Find the user's bid for a lot, if available. */
    public static BidEntry findBidForLot(final AuctionLotSummaryEntry lot) {
        // Uses the application-wide instance and, unlike findBid, does not fall back to the cache.
        final UserController appData = BaseApplication.getAppInstance().getUserController();
        if (appData.customerDetails == null) {
            return null;
        }

        final RegistrationEntry registration = appData.findRegistration(lot.getAuction().getId());
        if (registration == null) {
            return null;
        }

        for (final BidEntry bid : registration.getBids()) {
            // Here the bid's own lot id must be non-null.
            if (bid.getLotId().equals(lot.getId())) {
                return bid;
            }
        }

        return null;
    }

    /** Sends a request to the server to delete a credit card.
     *
     * @param cardId the ID of the credit card that must be deleted.
     */
    public static void deleteCreditCard(final String cardId) {
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(new DeleteCreditCardJob(cardId));
    }

    /** Adds a shipping address to the user's preferences on the server. */
    public static void addShippingAddress(final AddressEntry address) {
        // addJob enqueues on the calling thread, while the card deletion above uses
        // addJobInBackground.
        BaseApplication.getAppInstance().getJobManager().addJob(new AddShippingAddressJob(address));
    }

    /** Log in to the auction system as a user. */
    public static void login(final Context context,
                             final String username,
                             final String password) {
        BaseApplication.getAppInstance().getJobManager()
                .addJobInBackground(new UserLoginJob(context, username, password));
    }

    /** Clear user data. */
    public void clearUserData() {
        customerDetails = null;

        // NDA acceptances live in their own preferences file. Clearing it forgets every acceptance
        // along with the profile.
        final SharedPreferences ndaData =
                context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE);
        ndaData.edit().clear().apply();
    }

    public static void refreshPaymentProcessorType(final Context context) {
        // read the stored value, then request the current one from the server
        //noinspection CheckResult
        getProcessorType(context);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(new PaymentProcessorTypeJob());
    }

    public static boolean isCardConnect(final Context context) {
        final String type = getProcessorType(context);
        // Must match the value stored by setProcessorType. With nothing stored, the type is null
        // and every is* check returns false.
        return "cardconnect".equals(type);
    }

    public static boolean isNmi(final Context context) {
        final String type = getProcessorType(context);
        return "nmi".equals(type);
    }

    public static boolean isStripe(final Context context) {
        return "stripe".equals(getProcessorType(context));
    }

    private static String getProcessorType(final Context context) {
        return Prefs.get(context).getString("processorType", null);
    }

    public static void setProcessorType(
            final Context context,
            final String paymentProcessorType
    ) {
        SharedPreferences.Editor edit = Prefs.get(context).edit();
        edit.putString("processorType", paymentProcessorType);
        edit.apply();
    }

    /**
     * Remember that the user has accepted the non disclosure agreement.
     */
    public void setNdaFlag(final String auctionId) {
        // Keyed by auction id. hasNdaFlag tests only whether the key exists, so the stored value
        // is never read.
        context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE)
                .edit().putBoolean(auctionId, true).apply();
    }

    /**
     * Get non disclosure agreement flag.
     *
     * @return true if the flag has been stored
     */
    public boolean hasNdaFlag(final String auctionId) {
        return context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE)
                .contains(auctionId);
    }

    /** Send a request to register a credit card.
     *
     * @param creditCard the Stripe card to register.
     * @param registrationId ID sent along with the card.
     *
     */
    public static void registerCreditCard(final Card creditCard,
                                          final String registrationId) {
        RegisterCreditCardJob addCreditCardJob = new RegisterCreditCardJob(creditCard, registrationId);
        BaseApplication.getAppInstance().getJobManager().addJob(addCreditCardJob);
    }

    /** Send a request to update a credit card.
     *
     * @param request to be sent to the server.
     * @param id id of the credit card that must be updated.
     */
    public static void updateCreditCard(final EditCreditCardRequest request, final String id) {
        BaseApplication.getAppInstance().getJobManager().addJob(new UpdateCreditCardJob(request, id));
    }

    /**
     * Register a new user.
     *
     * @param request parameters
     */
    public static void registerUser(final UserRegistrationRequest request, final String password) {
        UserRegistrationJob job = new UserRegistrationJob(request, password);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    /**
     * Send a request to update the current user's data.
     *
     * @param request to be sent to the server.
     */
    public static void updateUser(final UpdateCustomerRequest request) {
        UpdateUserJob job = new UpdateUserJob(request);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void onEventMainThread(final GetCurrentTimeUtcSuccessEvent event) {
        // The pending flag is cleared on both success and error.
        timeCheckPending = false;
        // warn when the device time doesn't match the server time
        if (!DateUtils.isServerDateAndDeviceDateValid(
                DateUtils.getLocalConvertedUtcTimeMillis(event.entry.getResponse().getDateTime()))) {
            EventBus.getDefault().post(new GetCurrentTimeUtcShowDialogEvent());
            return;
        }
        // A matching time dismisses any warning dialog shown by an earlier check.
        EventBus.getDefault().post(new GetCurrentTimeUtcDismissDialogEvent());
    }

    public void onEventMainThread(final GetCurrentTimeUtcErrorEvent event) {
        timeCheckPending = false;

        // Errors are only logged; no retry is queued here.
        if (event.getError() != null) {
            event.getError().printStackTrace();
        }
    }
}
