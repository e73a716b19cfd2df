package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.automation.BrandingResponse;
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
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The auction house's REST API, as Retrofit calls. Paths are relative to the REST server URL
 * (RESTServerPrefs, for example {@code http://localhost:8080/api/}); every body is JSON, with the
 * field names of the svc.node classes (Gson). The server answers a failure with an HTTP status of
 * 400 or more and the body {@code {"error": {"message": ..., "class": ..., "superclasses": [...]}}}
 * (ErrorInterceptor turns it into a svc.err exception). A signed-in user's requests carry
 * {@code Authorization: Bearer <access_token>} (AuctionsApiRequestInterceptor).
 *
 * <pre>
 * GET    time                              GetCurrentTimeUtcEntry {"response":{"date_time":...}}
 * GET    tenant                            TenantResponse (payment processor, branding flags)
 * GET    branding?brand={brand}            BrandingResponse (the tenant's brand)
 * GET    currencies                        CurrencyResponse {"results":[CurrencyEntry...]}
 * POST   auth/login                        {"username","password"} -> AuthObject
 * POST   auth/auth0                        {"session_key"} -> AuthObject
 * POST   users                             UserRegistrationRequest -> AuthObject
 * GET    users/me[?sync=true]              CustomerDetailResponse {"response":CustomerDetailRecord}
 * PUT    users/me                          UpdateCustomerRequest -> CustomerDetailResponse
 * POST   users/me/password                 {"old_password","new_password"} -> GenericServerResponse
 * POST   users/password-reset              {"email"} -> GenericServerResponse
 * POST   users/me/addresses                AddressEntry -> AddressEntry
 * PUT    users/me/addresses/{id}           AddressEntry -> AddressEntry
 * POST   users/me/credit-cards             TokenizedCreditCard -> CreditCardEntry
 * PUT    users/me/credit-cards/{id}        EditCreditCardRequest -> CreditCardEntry
 * DELETE users/me/credit-cards/{id}        GenericServerResponse
 * POST   users/me/devices                  {"token","platform"} -> GenericServerResponse
 * DELETE users/me/devices/{token}          GenericServerResponse (the device token is enough:
 *                                          it is sent after sign-out)
 * GET    users/me/saved-searches           QueryResponse of SavedSearchEntry
 * POST   users/me/saved-searches           SavedSearchEntry -> SavedSearchEntry
 * PUT    users/me/saved-searches/{id}      SavedSearchEntry -> SavedSearchEntry
 * GET    auctions?status=upcoming|past     QueryResponse of AuctionSummaryEntry  (AuctionsApiURLs)
 * GET    auctions/calendar                 QueryResponse of AuctionSummaryEntry
 * GET    {auction list}&registered=always  only auctions the user is registered for (same shape)
 * GET    auctions/{id}                     {"response": AuctionDetailEntry}     (entry's detail url)
 * GET    auctions/{id}/lots                QueryResponse of AuctionLotSummaryEntry
 * GET    lots[?status=upcoming|past]       QueryResponse of AuctionLotSummaryEntry; query
 *                                          parameters: AuctionsApiUrlParamBuilder; the
 *                                          query_info holds the next page's url
 * GET    lots/{id}                         {"response": AuctionLotDetailEntry}   (entry's detail url)
 * POST   {watch url} / DELETE {watch url}  watch / unwatch a lot or an artist -> GenericServerResponse
 * GET    categories[?auction_id=]          CategoriesResponse
 * GET    artists[?watched=true]            ArtistsResponse
 * POST   auctions/{id}/registrations       AuctionRegistrationRequest -> {"response": RegistrationEntry}
 * PUT    auctions/{id}/registration        RegistrationEntry -> GenericServerResponse
 * POST   auctions/{a}/lots/{l}/bids        BidEntry -> {"response": BidEntry}
 * DELETE auctions/{a}/lots/{l}/bids/{id}   GenericServerResponse
 * POST   auctions/{a}/groups               EitherOrEntry -> GenericServerResponse
 * DELETE auctions/{a}/groups/{name}        GenericServerResponse
 * POST   auctions/{a}/groups/cancel        {"bid_ids":[...]} -> GenericServerResponse
 * GET    lots/{id}/comments?page_size=     QueryResponse of CommentEntry
 * POST   lots/{id}/comments                {"text"} -> {"response": CommentEntry}
 * PUT    lots/{id}/comments/{cid}          {"text"} -> {"response": CommentEntry}
 * POST   lots/{id}/nda                     GenericServerResponse
 * POST   lots/{id}/condition-report        {"name","email"} -> GenericServerResponse
 * GET    documents?url=                    DocumentUrlEntry {"response":{"url":...}}
 * POST   consignments                      ConsignmentRecord -> {"response": ConsignmentRecord}
 * POST   consignments/images (multipart)   part "image" -> {"response":{"id":...}}
 * POST   pickups                           {"address","customer","description"} -> GenericServerResponse
 * </pre>
 */
public interface AuctionsRetrofitApi {

    /** A request header the interceptors read and remove: "false" sends a request without the token. */
    String USE_SESSION_HEADER = "X-Use-Session";

    /** A list answer: {"query_info": QueryInfo, "results": [...]}, or {"error": ...}. */
    class QueryResponse<T> {
        public QueryInfo query_info;
        public ArrayList<T> results;
        public ErrorMessage error;
    }

    /** A single-object answer: {"response": ...}, or {"error": ...}. */
    class Wrapped<T> {
        public T response;
        public ErrorMessage error;
    }

    @GET("time")
    Call<GetCurrentTimeUtcEntry> getCurrentTimeUtc();

    @GET("tenant")
    Call<TenantResponse> getTenant();

    @GET
    Call<BrandingResponse> getBranding(@Url String url);

    @GET("currencies")
    Call<CurrencyResponse> getCurrencies();

    @POST("auth/login")
    Call<AuthObject> login(@Body Map<String, String> credentials);

    @POST("auth/auth0")
    Call<AuthObject> loginByAuth0(@Body Map<String, String> sessionKey);

    @POST("users")
    Call<AuthObject> registerUser(@Body UserRegistrationRequest request);

    @GET("users/me")
    Call<CustomerDetailResponse> getCurrentUser(@Query("sync") Boolean sync);

    @PUT("users/me")
    Call<CustomerDetailResponse> updateUser(@Body UpdateCustomerRequest request);

    @POST("users/me/password")
    Call<GenericServerResponse> changePassword(@Body Map<String, String> passwords);

    @POST("users/password-reset")
    Call<GenericServerResponse> resetPassword(@Body Map<String, String> email);

    @POST("users/me/addresses")
    Call<AddressEntry> createAddress(@Body AddressEntry address);

    @PUT("users/me/addresses/{id}")
    Call<AddressEntry> updateAddress(@Path("id") String id, @Body AddressEntry address);

    @POST("users/me/credit-cards")
    Call<CreditCardEntry> createCreditCard(@Body TokenizedCreditCard card);

    @PUT("users/me/credit-cards/{id}")
    Call<CreditCardEntry> updateCreditCard(@Path("id") String id, @Body EditCreditCardRequest card);

    @DELETE("users/me/credit-cards/{id}")
    Call<GenericServerResponse> deleteCreditCard(@Path("id") String id);

    @POST("users/me/devices")
    Call<GenericServerResponse> registerDevice(@Body Map<String, String> device);

    @DELETE("users/me/devices/{token}")
    Call<GenericServerResponse> unregisterDevice(@Path("token") String token);

    @GET("users/me/saved-searches")
    Call<QueryResponse<SavedSearchEntry>> getSavedSearches();

    @POST("users/me/saved-searches")
    Call<SavedSearchEntry> createSavedSearch(@Body SavedSearchEntry search);

    @PUT("users/me/saved-searches/{id}")
    Call<SavedSearchEntry> updateSavedSearch(@Path("id") String id, @Body SavedSearchEntry search);

    @GET
    Call<QueryResponse<AuctionSummaryEntry>> getAuctions(@Url String url);

    @GET
    Call<Wrapped<AuctionDetailEntry>> getAuction(@Url String url);

    /** useSession "false" sends the query without the user's token (AuctionsApiRequestInterceptor). */
    @GET
    Call<QueryResponse<AuctionLotSummaryEntry>> queryLots(@Url String url,
                                                          @Header(USE_SESSION_HEADER) String useSession);

    @GET
    Call<Wrapped<AuctionLotDetailEntry>> getLotDetail(@Url String url);

    @POST
    Call<GenericServerResponse> watch(@Url String watchUrl);

    @DELETE
    Call<GenericServerResponse> unwatch(@Url String watchUrl);

    @GET
    Call<CategoriesResponse> getCategories(@Url String url);

    @GET
    Call<ArtistsResponse> getArtists(@Url String url);

    @POST("auctions/{id}/registrations")
    Call<Wrapped<RegistrationEntry>> registerForAuction(@Path("id") String auctionId,
                                                        @Body AuctionRegistrationRequest request);

    @PUT("auctions/{id}/registration")
    Call<GenericServerResponse> updateRegistration(@Path("id") String auctionId,
                                                   @Body RegistrationEntry registration);

    @POST("auctions/{auctionId}/lots/{lotId}/bids")
    Call<Wrapped<BidEntry>> placeBid(@Path("auctionId") String auctionId, @Path("lotId") String lotId,
                                     @Body BidEntry bid);

    @DELETE("auctions/{auctionId}/lots/{lotId}/bids/{bidId}")
    Call<GenericServerResponse> deleteBid(@Path("auctionId") String auctionId, @Path("lotId") String lotId,
                                          @Path("bidId") String bidId);

    @POST("auctions/{auctionId}/groups")
    Call<GenericServerResponse> saveGroup(@Path("auctionId") String auctionId, @Body EitherOrEntry groups);

    @DELETE("auctions/{auctionId}/groups/{name}")
    Call<GenericServerResponse> deleteGroup(@Path("auctionId") String auctionId, @Path("name") String groupName);

    @POST("auctions/{auctionId}/groups/cancel")
    Call<GenericServerResponse> cancelGroup(@Path("auctionId") String auctionId,
                                            @Body Map<String, List<String>> bidIds);

    @GET("lots/{id}/comments")
    Call<QueryResponse<CommentEntry>> getComments(@Path("id") String lotId, @Query("page_size") String count);

    @POST("lots/{id}/comments")
    Call<Wrapped<CommentEntry>> postComment(@Path("id") String lotId, @Body Map<String, String> text);

    @PUT("lots/{id}/comments/{commentId}")
    Call<Wrapped<CommentEntry>> editComment(@Path("id") String lotId, @Path("commentId") String commentId,
                                            @Body Map<String, String> text);

    @POST("lots/{id}/nda")
    Call<GenericServerResponse> confirmNda(@Path("id") String lotId);

    @POST("lots/{id}/condition-report")
    Call<GenericServerResponse> requestConditionReport(@Path("id") String lotId, @Body Object request);

    @GET("documents")
    Call<DocumentUrlEntry> getDocumentUrl(@Query("url") String url);

    @POST("consignments")
    Call<Wrapped<ConsignmentRecord>> consignItem(@Body ConsignmentRecord record);

    @Multipart
    @POST("consignments/images")
    Call<Wrapped<Map<String, String>>> uploadConsignmentImage(@Part MultipartBody.Part image);

    @POST("pickups")
    Call<GenericServerResponse> schedulePickup(@Body Map<String, Object> pickup);
}
