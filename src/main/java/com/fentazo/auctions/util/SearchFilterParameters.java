package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.CategorySummaryEntry;

import java.util.ArrayList;

/**
 * The choices of the search filters screen: how the catalog is shown (view mode: 0 list, 1 grid;
 * view type: 0 all lots, 1 the user's bids, 2 watched lots), its sort position (0 to 9) and the
 * filters on the lots. The category list is kept and reset in place, so a caller holding it
 * sees the changes.
 */
public class SearchFilterParameters implements Parcelable {

    private int viewMode;
    private int viewType;
    private int sortBy;
    private ArrayList<CategorySummaryEntry> categories = new ArrayList<>();
    private String minVintageYear;
    private String maxVintageYear;
    private boolean winesWithNoVintage;
    private String bottleType;
    private boolean includeMixedLots;
    private boolean cardboardOnlyLots;
    private boolean singleBottleLots;
    private String auctionId;
    private boolean isTimedAuction;
    private String currency;

    public SearchFilterParameters() {
    }

    /** Back to the defaults: list of all lots by lot number, no filter. */
    public void reset() {
        viewMode = 0;
        viewType = 0;
        sortBy = 0;
        categories.clear();
        minVintageYear = null;
        maxVintageYear = null;
        winesWithNoVintage = false;
        bottleType = null;
        includeMixedLots = false;
        cardboardOnlyLots = false;
        singleBottleLots = false;
    }

    /** True when no filter is set; the view and the sort order don't count. */
    public boolean hasDefaultValues() {
        return categories.isEmpty() && minVintageYear == null && maxVintageYear == null && !winesWithNoVintage
                && (bottleType == null || bottleType.isEmpty()) && !includeMixedLots && !cardboardOnlyLots
                && !singleBottleLots;
    }

    public boolean isViewModeList() {
        return viewMode == 0;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public ArrayList<CategorySummaryEntry> getCategories() {
        return categories;
    }

    public String getMinVintageYear() {
        return minVintageYear;
    }

    public void setMinVintageYear(String minVintageYear) {
        this.minVintageYear = minVintageYear;
    }

    public String getMaxVintageYear() {
        return maxVintageYear;
    }

    public void setMaxVintageYear(String maxVintageYear) {
        this.maxVintageYear = maxVintageYear;
    }

    public boolean isWinesWithNoVintage() {
        return winesWithNoVintage;
    }

    public void setWinesWithNoVintage(boolean winesWithNoVintage) {
        this.winesWithNoVintage = winesWithNoVintage;
    }

    public String getBottleType() {
        return bottleType;
    }

    public boolean isIncludeMixedLots() {
        return includeMixedLots;
    }

    public boolean isCardboardOnlyLots() {
        return cardboardOnlyLots;
    }

    public boolean isSingleBottleLots() {
        return singleBottleLots;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionID(String auctionId) {
        this.auctionId = auctionId;
    }

    public boolean isTimedAuction() {
        return isTimedAuction;
    }

    public void setIsTimedAuction(boolean isTimedAuction) {
        this.isTimedAuction = isTimedAuction;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewMode);
        dest.writeInt(viewType);
        dest.writeInt(sortBy);
        dest.writeTypedList(categories);
        dest.writeString(minVintageYear);
        dest.writeString(maxVintageYear);
        dest.writeByte((byte) (winesWithNoVintage ? 1 : 0));
        dest.writeString(bottleType);
        dest.writeByte((byte) (includeMixedLots ? 1 : 0));
        dest.writeByte((byte) (cardboardOnlyLots ? 1 : 0));
        dest.writeByte((byte) (singleBottleLots ? 1 : 0));
        dest.writeString(auctionId);
        dest.writeByte((byte) (isTimedAuction ? 1 : 0));
        dest.writeString(currency);
    }

    protected SearchFilterParameters(Parcel in) {
        viewMode = in.readInt();
        viewType = in.readInt();
        sortBy = in.readInt();
        in.readTypedList(categories, CategorySummaryEntry.CREATOR);
        minVintageYear = in.readString();
        maxVintageYear = in.readString();
        winesWithNoVintage = in.readByte() != 0;
        bottleType = in.readString();
        includeMixedLots = in.readByte() != 0;
        cardboardOnlyLots = in.readByte() != 0;
        singleBottleLots = in.readByte() != 0;
        auctionId = in.readString();
        isTimedAuction = in.readByte() != 0;
        currency = in.readString();
    }

    public static final Creator<SearchFilterParameters> CREATOR = new Creator<SearchFilterParameters>() {
        @Override
        public SearchFilterParameters createFromParcel(Parcel in) {
            return new SearchFilterParameters(in);
        }

        @Override
        public SearchFilterParameters[] newArray(int size) {
            return new SearchFilterParameters[size];
        }
    };
}
