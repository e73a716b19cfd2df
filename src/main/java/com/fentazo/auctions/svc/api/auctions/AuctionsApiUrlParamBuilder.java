package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds the query parameters of a lot or auction list to a URL of the REST API. A parameter set
 * again replaces its earlier value. The parameters the server reads:
 * <pre>
 * status        upcoming | past (in the list URLs of AuctionsApiURLs)
 * q             search text                  categories    category ids, comma-separated
 * order_by      a field (getValue)           order         asc | desc
 * watched       true: watched lots only      watched_artist true: lots of watched artists
 * artist_id     lots of one artist           bid_group     lots of one either-or group
 * absentee_bids all: lots with the user's bids
 * won / lost    true: lots the user won/lost all_lots      true: every lot of the auction
 * lot_status    lot states, comma-separated (sold, expired, reserve_not_met)
 * offset        first result (paging)        page_size     results per page
 * fieldsets     fields to return, comma-separated
 * lot_number    jump to this lot (the page holding it)
 * mixed_lots, single_bottle, package_type: true     bottle_size, vintage_low, vintage_high,
 * vintage_year_low, vintage_year_high: values of the wine filters
 * </pre>
 */
public class AuctionsApiUrlParamBuilder {

    /** Which of the user's absentee bids a lot query returns. */
    public enum AbsenteeBidRequestType {
        ALL
    }

    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    public AuctionsApiUrlParamBuilder(String url) {
        this(url, false);
    }

    /**
     * @param resetPaging true to drop the url's own offset and page size, starting at the first page
     */
    public AuctionsApiUrlParamBuilder(String url, boolean resetPaging) {
        int query = url.indexOf('?');
        path = query < 0 ? url : url.substring(0, query);
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.put(key, value);
            }
        }
        if (resetPaging) {
            params.remove("offset");
            params.remove("page_size");
        }
    }

    /** The value of an order field in the order_by parameter. */
    public static String getValue(OrderByField field) {
        return String.valueOf(field).toLowerCase(Locale.US);
    }

    private static String getValue(BooleanQueryValue value) {
        return String.valueOf(value).toUpperCase(Locale.US).endsWith("FALSE") ? "false" : "true";
    }

    private AuctionsApiUrlParamBuilder put(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    private static String join(List<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public AuctionsApiUrlParamBuilder setSearchQuery(String query) {
        return put("q", query);
    }

    public AuctionsApiUrlParamBuilder setCategories(List<CategorySummaryEntry> categories) {
        if (categories == null || categories.isEmpty()) {
            return put("categories", null);
        }
        StringBuilder sb = new StringBuilder();
        for (CategorySummaryEntry category : categories) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(category.getId());
        }
        return put("categories", sb.toString());
    }

    public AuctionsApiUrlParamBuilder orderBy(OrderByField field, OrderValue order) {
        put("order_by", getValue(field));
        return put("order", String.valueOf(order).toLowerCase(Locale.US));
    }

    public AuctionsApiUrlParamBuilder setWatched(BooleanQueryValue value) {
        return put("watched", getValue(value));
    }

    public AuctionsApiUrlParamBuilder setWatchedArtist(BooleanQueryValue value) {
        return put("watched_artist", getValue(value));
    }

    public AuctionsApiUrlParamBuilder setArtist(String artistId) {
        return put("artist_id", artistId);
    }

    public AuctionsApiUrlParamBuilder setBidGroup(String groupName) {
        return put("bid_group", groupName);
    }

    public AuctionsApiUrlParamBuilder setAbsenteeBidLots(AbsenteeBidRequestType type) {
        return put("absentee_bids", type == null ? null : type.name().toLowerCase(Locale.US));
    }

    public AuctionsApiUrlParamBuilder setWonOnly() {
        params.remove("lost");
        return put("won", "true");
    }

    public AuctionsApiUrlParamBuilder setLostOnly() {
        params.remove("won");
        return put("lost", "true");
    }

    /** Adds a lot state (sold, expired, ...) to the lot_status list; each call adds one. */
    public AuctionsApiUrlParamBuilder setStatus(StatusField status) {
        String current = params.get("lot_status");
        return put("lot_status", current == null || current.isEmpty() ? String.valueOf(status) : current + "," + status);
    }

    public AuctionsApiUrlParamBuilder setAllLots() {
        return put("all_lots", "true");
    }

    public AuctionsApiUrlParamBuilder setOffset(int offset) {
        return put("offset", offset);
    }

    public AuctionsApiUrlParamBuilder setPageSize(int pageSize) {
        return put("page_size", pageSize);
    }

    public AuctionsApiUrlParamBuilder setFieldset(List<Fieldset> fieldsets) {
        return put("fieldsets", fieldsets == null || fieldsets.isEmpty() ? null : join(fieldsets));
    }

    public AuctionsApiUrlParamBuilder goToLot(String lotNumber) {
        params.remove("offset");
        return put("lot_number", lotNumber);
    }

    public AuctionsApiUrlParamBuilder setMixedLots() {
        return put("mixed_lots", "true");
    }

    public AuctionsApiUrlParamBuilder setSingleBottleLots() {
        return put("single_bottle", "true");
    }

    public AuctionsApiUrlParamBuilder setPackageType() {
        return put("package_type", "true");
    }

    public AuctionsApiUrlParamBuilder setBottleSize(Object bottleSize) {
        return put("bottle_size", bottleSize);
    }

    public AuctionsApiUrlParamBuilder setVintageRangeLow(Object year) {
        return put("vintage_low", year);
    }

    public AuctionsApiUrlParamBuilder setVintageRangeHigh(Object year) {
        return put("vintage_high", year);
    }

    public AuctionsApiUrlParamBuilder setVintageYearLow(String year) {
        return put("vintage_year_low", year);
    }

    public AuctionsApiUrlParamBuilder setVintageYearHigh(String year) {
        return put("vintage_year_high", year);
    }

    public String build() {
        if (params.isEmpty()) {
            return path;
        }
        StringBuilder sb = new StringBuilder(path);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
