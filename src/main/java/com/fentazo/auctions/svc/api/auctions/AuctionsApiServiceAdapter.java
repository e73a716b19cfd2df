package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.svc.node.AuctionDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CurrencyResponse;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.DocumentUrlEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.ErrorMessage;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.GetCurrentTimeUtcEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.svc.node.TenantEntry;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.stripe.android.model.Card;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * What jobs and screens call to reach the REST API: each method runs one AuctionsRetrofitApi call
 * synchronously (jobs run off the main thread) on the shared OkHttp client, and returns the
 * parsed answer. Errors come as IOException: ServerException (and its svc.err subclasses) for
 * an error answer of the server.
 */
public class AuctionsApiServiceAdapter {

    /** The client the Retrofit calls run on (its interceptors add the token and map errors). */
    private final OkHttpClient client;
    private final AuctionsRetrofitApi api;
    /** The session the interceptors read the token from. */
    private final AuthController authController;

    public AuctionsApiServiceAdapter(OkHttpClient client, AuctionsRetrofitApi api, AuthController authController) {
        this.client = client;
        this.api = api;
        this.authController = authController;
    }

    // ---- helpers

    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            // ErrorInterceptor throws for an error body; this covers an answer without one.
            throw new ServerException("HTTP " + response.code() + " " + response.message());
        }
        return response.body();
    }

    private static void check(ErrorMessage error) throws ServerException {
        if (error != null) {
            throw ServerException.createInstance(error);
        }
    }

    private static <T> T unwrap(Call<AuctionsRetrofitApi.Wrapped<T>> call) throws IOException {
        AuctionsRetrofitApi.Wrapped<T> wrapped = execute(call);
        if (wrapped == null) {
            return null;
        }
        check(wrapped.error);
        return wrapped.response;
    }

    private static <T> AuctionsRetrofitApi.QueryResponse<T> list(Call<AuctionsRetrofitApi.QueryResponse<T>> call)
            throws IOException {
        AuctionsRetrofitApi.QueryResponse<T> response = execute(call);
        if (response == null) {
            throw new ServerException("Empty answer");
        }
        check(response.error);
        if (response.results == null) {
            response.results = new ArrayList<>();
        }
        return response;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- tenant, time, currencies

    public GetCurrentTimeUtcEntry getCurrentTimeUtcRequest() throws IOException {
        return execute(api.getCurrentTimeUtc());
    }

    public TenantResponse getTenant() throws IOException {
        return execute(api.getTenant());
    }

    public BrandingResponse getBranding(TenantEntry tenantEntry) throws IOException {
        return execute(api.getBranding("branding?brand=" + URLEncoder.encode(
                String.valueOf(tenantEntry.getBrand()), "UTF-8")));
    }

    public CurrencyResponse getCurrencies() throws IOException {
        return execute(api.getCurrencies());
    }

    // ---- sign-in and the user

    public AuthObject login(String username, String password) throws IOException {
        return execute(api.login(map("username", username, "password", password)));
    }

    public AuthObject loginByAuth0(String sessionKey) throws IOException {
        return execute(api.loginByAuth0(map("session_key", sessionKey)));
    }

    public AuthObject registerNewUser(UserRegistrationRequest request) throws IOException {
        return execute(api.registerUser(request));
    }

    public CustomerDetailResponse getCurrentUserInfo() throws IOException {
        return execute(api.getCurrentUser(null));
    }

    /** The same profile, after the server has synchronised it with the sign-in service. */
    public CustomerDetailResponse getCurrentUserInfoWithSync() throws IOException {
        return execute(api.getCurrentUser(Boolean.TRUE));
    }

    public CustomerDetailResponse updateUser(UpdateCustomerRequest request) throws IOException {
        return execute(api.updateUser(request));
    }

    public GenericServerResponse changePassword(String oldPassword, String newPassword) throws IOException {
        return execute(api.changePassword(map("old_password", oldPassword, "new_password", newPassword)));
    }

    public GenericServerResponse resetPassword(String email) throws IOException {
        return execute(api.resetPassword(map("email", email)));
    }

    public AddressEntry createUserAddress(AddressEntry address) throws IOException {
        return execute(api.createAddress(address));
    }

    public AddressEntry updateUserAddress(String id, AddressEntry address) throws IOException {
        return execute(api.updateAddress(id, address));
    }

    /** Tokenizes the card with the tenant's payment processor, then stores the token. */
    public CreditCardEntry createCreditCard(Card card, String cardToken) throws Exception {
        return execute(api.createCreditCard(RegistrationRequestHelper.createTokenizedCreditCard(card, cardToken)));
    }

    public CreditCardEntry updateCreditCard(String id, EditCreditCardRequest request) throws IOException {
        return execute(api.updateCreditCard(id, request));
    }

    public GenericServerResponse deleteCreditCard(String id) throws IOException {
        return execute(api.deleteCreditCard(id));
    }

    public GenericServerResponse registerDevice(String pushToken) throws IOException {
        return execute(api.registerDevice(map("token", pushToken, "platform", "android")));
    }

    public GenericServerResponse unregisterDevice(String pushToken) throws IOException {
        return execute(api.unregisterDevice(pushToken));
    }

    public AuctionsRetrofitApi.QueryResponse<SavedSearchEntry> getSavedSearches() throws IOException {
        return list(api.getSavedSearches());
    }

    public SavedSearchEntry saveSearch(SavedSearchEntry search) throws IOException {
        return execute(api.createSavedSearch(search));
    }

    public SavedSearchEntry updateSavedSearch(SavedSearchEntry search) throws IOException {
        return execute(api.updateSavedSearch(search.getId(), search));
    }

    // ---- auctions, lots, categories, artists

    public AuctionsRetrofitApi.QueryResponse<AuctionSummaryEntry> getAuctions(String url) throws IOException {
        return list(api.getAuctions(url));
    }

    public AuctionDetailEntry getAuction(String url) throws IOException {
        return unwrap(api.getAuction(url));
    }

    /** Runs a lot query; useSession false sends it without the user's token. */
    public AuctionsRetrofitApi.QueryResponse<AuctionLotSummaryEntry> queryLots(String url, boolean useSession)
            throws IOException {
        return list(api.queryLots(url, String.valueOf(useSession)));
    }

    public AuctionLotDetailEntry getLotDetail(String url) throws IOException {
        return unwrap(api.getLotDetail(url));
    }

    /** Watches (POST) or unwatches (DELETE) the lot or artist behind a watch url. */
    public GenericServerResponse setWatched(String watchUrl, boolean watch) throws IOException {
        return execute(watch ? api.watch(watchUrl) : api.unwatch(watchUrl));
    }

    public CategoriesResponse getCategories(String url) throws IOException {
        return execute(api.getCategories(url));
    }

    public ArtistsResponse getArtists(String url) throws IOException {
        return execute(api.getArtists(url));
    }

    // ---- registrations, bids, groups

    public RegistrationEntry registerForAuction(String auctionId, AuctionRegistrationRequest request)
            throws IOException {
        return unwrap(api.registerForAuction(auctionId, request));
    }

    public GenericServerResponse updateRegistrationEntry(String auctionId, RegistrationEntry registration)
            throws IOException {
        return execute(api.updateRegistration(auctionId, registration));
    }

    public BidEntry placeBid(String auctionId, String lotId, BidEntry bid) throws IOException {
        return unwrap(api.placeBid(auctionId, lotId, bid));
    }

    public GenericServerResponse deleteBid(String auctionId, String lotId, String bidId) throws IOException {
        return execute(api.deleteBid(auctionId, lotId, bidId));
    }

    public GenericServerResponse saveGroup(String auctionId, EitherOrEntry groups) throws IOException {
        return execute(api.saveGroup(auctionId, groups));
    }

    public GenericServerResponse deleteGroup(String auctionId, String groupName) throws IOException {
        return execute(api.deleteGroup(auctionId, groupName));
    }

    public GenericServerResponse cancelGroup(String auctionId, List<String> bidIds) throws IOException {
        Map<String, List<String>> body = new HashMap<>();
        body.put("bid_ids", bidIds);
        return execute(api.cancelGroup(auctionId, body));
    }

    // ---- lot comments, NDA, condition report, documents

    public AuctionsRetrofitApi.QueryResponse<CommentEntry> getLotComments(String lotId, String count)
            throws IOException {
        return list(api.getComments(lotId, count));
    }

    /** Posts a new comment, or edits the comment with commentId when isEdit is set. */
    public CommentEntry postLotComment(String lotId, String commentId, String text, boolean isEdit)
            throws IOException {
        Map<String, String> body = map("text", text);
        return unwrap(isEdit ? api.editComment(lotId, commentId, body) : api.postComment(lotId, body));
    }

    public GenericServerResponse confirmNda(String lotId) throws IOException {
        return execute(api.confirmNda(lotId));
    }

    public GenericServerResponse requestConditionReport(String lotId, Object request) throws IOException {
        return execute(api.requestConditionReport(lotId, request));
    }

    /** The address a document can be downloaded from: {"response":{"url":...}}. */
    public DocumentUrlEntry getDocumentUrl(String url) throws IOException {
        return execute(api.getDocumentUrl(url));
    }

    // ---- selling

    public ConsignmentRecord consignItem(ConsignmentRecord record) throws IOException {
        return unwrap(api.consignItem(record));
    }

    /** Uploads one image of a consignment and returns the id the server gave it. */
    public String uploadConsignmentImage(File image) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), image);
        Map<String, String> answer = unwrap(api.uploadConsignmentImage(
                MultipartBody.Part.createFormData("image", image.getName(), body)));
        return answer == null ? null : answer.get("id");
    }

    public GenericServerResponse schedulePickup(AddressEntry address, UpdateCustomerRequest customer,
                                                String description) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("address", address);
        body.put("customer", customer);
        body.put("description", description);
        return execute(api.schedulePickup(body));
    }
}
