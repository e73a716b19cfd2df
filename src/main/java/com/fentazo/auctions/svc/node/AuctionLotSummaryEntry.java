/*
 * Models one auction lot. Its raw string fields become CurrencyValue, Date and Boolean views on
 * request, often combined with the owning AuctionSummaryEntry and the current user's data from the
 * application's UserController. Status checks such as isWon, isLost and isUserOutbid compare the
 * status string, winning_bid_id and timed_auction_bid with the user's registration and bids for
 * the auction. End-time methods use extended_end_time instead of the auction's end time when
 * hasExtendedTime holds. The class is Parcelable, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ServerDateFormat;
import com.fentazo.auctions.util.TenantBuildRules;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AuctionLotSummaryEntry extends ItemEntry implements Parcelable
{
    /**
     * The owning auction. getStartingPrice, isUserOutbid, isAuctionLotInProgress, setBidValue and
     * the currency fallback in getCurrencyCode call into it directly, so it must be set before
     * they run.
     */
    protected AuctionSummaryEntry auction;
    protected String title;
    /**
     * Stored as the text "true" or "false", or null when unknown. setReserveMet writes it and
     * isReserveMet turns it back into a three-state Boolean.
     */
    private String reserve_met;

    /** product production date/time string **/
    
    protected String when_produced;

    /**
     * Joined with lot_number_extension in getLotIdentity to form the displayed lot identity.
     */
    protected String lot_number;
    protected String rating;
    protected String designation;
    protected String appellation;

    /** used for multi-part lots */ 
    
    protected String lot_number_extension;

    protected String truncated_description;
    protected String description;
    protected ArrayList<ArtistSummaryEntry> artist_records;
    /**
     * A decimal string. getAdditionalEstimateList parses it with Float.valueOf, so text that is
     * not numeric throws NumberFormatException there.
     */
    protected String estimate_low;
    protected String estimate_high;
    private String estimate_symbols;
    protected String starting_price;
    /**
     * May be null. getCurrencyCode then falls back to the auction's code. getEstimateLow,
     * getEstimateHigh and getStartingPrice test this field directly, so they return null when it
     * is missing, even if the auction has a code.
     */
    protected String currency_code;
    protected String cover_thumbnail;
    /**
     * Compared with fixed literals: "active", "sold", "subject_to", "expired", "reserve_not_met",
     * "bidding_open" and "lot_open". Any other value, including null, makes every one of those
     * checks false.
     */
    protected String status;
    protected String sold_price;
    protected String reserve_price;
    protected String color;
    protected String package_type;
    protected int quantity;
    protected String dimensions;
    /**
     * The user's own bid on this lot. getBidEntry stamps the effective currency code on it each
     * time it is read, and isUserOutbid compares its amount with the leading timed bid.
     */
    protected BidEntry _bidEntry;
    /**
     * Matched against the ids of the user's live bids in isWon and isSubjectToHighestBidder.
     */
    protected String winning_bid_id;
    protected boolean is_mixed_lot;
    protected String watch_url;
    /**
     * The leading timed bid. Its registration's customer identifies the current leader in
     * isUserWinning and isUserOutbid.
     */
    protected TimedAuctionBidEntry timed_auction_bid;
    /**
     * Kept as a string. getExtendedEndTime parses it with ServerDateFormat on every call and
     * caches nothing.
     */
    protected String extended_end_time;
    protected boolean is_watched;
    protected ArrayList<DocumentEntry> document_repository;
    protected String condition;
    
    protected AuctionLotAddressEntry address;

    protected List<YoutubeVideoEntry> youtube_videos;

    /**
     * getLiveBidTimedCount returns an empty string instead of null.
     */
    protected String live_bid_timed_count;
    protected boolean condition_report_exists;
    protected String commodity_type;

    /**
     * Defaults to true for entries built in code. The Parcel constructor overwrites it with the
     * parceled value.
     */
    protected boolean bidding_enabled = true;

    /** Flag indicating that this item entry is a fake,
     * i.e. it was created locally and not received from the server.
     */
    protected transient boolean mIsFake = false;

    /** Flag indicating that this item is expanded or not, in a list view. */
    protected boolean mIsExpanded = true;
    
    /**
     * Creates an entry flagged as fake or real. All other fields keep their defaults.
     */
    public AuctionLotSummaryEntry(boolean isFake) {
        super();
        mIsFake = isFake;
    }

    public AuctionLotSummaryEntry()
    {
        super();
    }

    /**
     * Sets the inherited row_id, which isLost and getBidEntryFromAuctionRegistration use to match
     * the user's bids to this lot.
     */
    public AuctionLotSummaryEntry(String row_id, String title, AuctionSummaryEntry auction)
    {
        super();
        this.row_id = row_id;
        this.title = title;
        this.auction = auction;
    }

    public AuctionSummaryEntry getAuction()
    {
        return auction;
    }

    public void setAuction(AuctionSummaryEntry auction)
    {
        this.auction = auction;
    }

    public boolean isTimedAuction()
    {
        // Returns false when no auction is attached. isTimedThenLiveAuction does the same.
        return auction!=null? auction.isTimedAuction():false;
    }

    public boolean isTimedThenLiveAuction()
    {
        return auction!=null? auction.isTimedThenLiveAuction():false;
    }

    public String getTitle()
    {
        return title;
    }

    public String getProductionDateString()
    {
        return when_produced;
    }

    public String getLotNumber()
    {
        return lot_number;
    }

    public String getLotIdentity()
    {
        // A non-empty extension is appended directly to the number before tenant formatting. For
        // example, lot_number "12" and extension "A" pass "12A" to formatLotNumber.
        if(lot_number_extension!=null&& lot_number_extension.length()>0) {
            return TenantBuildRules.getInstance().formatLotNumber(String.format("%1$s%2$s", lot_number, lot_number_extension));
        }
        return TenantBuildRules.getInstance().formatLotNumber(String.valueOf(lot_number));
    }

    public String getTruncatedDescription()
    {
        return truncated_description;
    }

    public String getDescription()
    {
        return description;
    }

    public ArtistSummaryEntry getPrimaryArtist()
    {
        // The first artist record counts as the primary artist. The result is null when the list
        // is null or empty, and getArtistName then returns null too.
        ArtistSummaryEntry artist = null;
        if (artist_records != null && artist_records.size() > 0)
        {
            artist = artist_records.get(0);
        }
        return artist;
    }

    public String getArtistName()
    {
        ArtistSummaryEntry artist_entry = getPrimaryArtist();
        String name = null;
        if(artist_entry!=null)
        {
            name = artist_entry.getName();
        }
        return name;
    }

    public ArrayList<ArtistSummaryEntry> getArtistRecords()
    {
        return artist_records;
    }

    public CurrencyValue getEstimateLow()
    {
        CurrencyValue value = null;
        
        // Both the estimate and this lot's own currency_code must be present. The auction's
        // currency is not used as a fallback here.
        if(estimate_low!=null&&currency_code!=null)
        {
        	value = new CurrencyValue(estimate_low, currency_code);
        }
        return value;
    }

    public CurrencyValue getEstimateHigh()
    {
        CurrencyValue value = null;
        
        if(estimate_high!=null&&currency_code!=null)
        {
        	value = new CurrencyValue(estimate_high, currency_code);
        }
        return value;
    }

    public String getLiveBidTimedCount()
    {
        if(live_bid_timed_count!=null) {
            return live_bid_timed_count;
        }
        return "";
    }

    public Boolean isReserveMet() {
        if (reserve_met == null) {
            return null;
        }
        // Only the exact lowercase text "true" gives true. Any other non-null text gives false.
        return reserve_met.equals("true");
    }

    public boolean conditionReportExists() {
        return condition_report_exists;
    }

    public String estimateSymbols() {
        return estimate_symbols;
    }
    
    public String getCommodityType() {
        return commodity_type;
    }

    /**
     * Converts the low estimate into each additional tenant currency. getAdditionalEstimateHigh
     * does the same for the high estimate.
     */
    public List<CurrencyValue> getAdditionalEstimateLow()
    {
        return getAdditionalEstimateList(estimate_low);
    }
    
    public List<CurrencyValue> getAdditionalEstimateHigh()
    {
        return getAdditionalEstimateList(estimate_high);
    }
    
    /**
     * Returns null when the tenant defines no currency codes. Otherwise it returns a list, which
     * may be empty, with one CurrencyValue for each matching entry in the user's currency table.
     * The estimate is scaled by 1 / getUsdPerUnit() of the lot's currency, then multiplied by
     * getUsdPerUnit() of the target currency. For example, estimate "1000", lot-currency rate 2.0
     * and target rate 0.5 give 1000 × 0.5 × 0.5 = 250, formatted as "250".
     */
    private List<CurrencyValue> getAdditionalEstimateList(final String estimate) 
    {
        List<CurrencyValue> additionalCurrencies = new ArrayList<CurrencyValue>();
        
        UserController uc = BaseApplication.getAppInstance().getUserController();
        
        String[] additionalCurrencyCodes = TenantBuildRules.getInstance().getCurrencyCodes();
        if (additionalCurrencyCodes == null) {
        	return null;
        }
        
        // Starts at 1.0, so if the lot's currency is missing from the user's currency table, the
        // estimate is converted without being divided first.
        float primaryCurrencyRate = 1.0f;
        
        for(CurrencyEntry entry: uc.currencies) 
        {
            if (entry.getCurrencyCode().equals(getCurrencyCode())) 
            {
            	primaryCurrencyRate = primaryCurrencyRate / Float.valueOf(entry.getUsdPerUnit());
            }
        }
        
        for (String code : additionalCurrencyCodes) 
        {
            for(CurrencyEntry entry: uc.currencies) 
            {
                // A tenant code equal to the lot's own currency adds no entry, so the primary
                // currency is not listed again among the additional ones.
                if (code.equals(getCurrencyCode())) 
                {
                    break;
                }
                
                // A null estimate matches nothing, which leaves the returned list empty instead of
                // null.
                if (estimate != null && entry.getCurrencyCode().equals(code)) 
                {
                	float usdInLocale = Float.valueOf(estimate) * primaryCurrencyRate;
                    float value = usdInLocale * Float.valueOf(entry.getUsdPerUnit());
                    // US symbols with '.' as the decimal separator keep the output the same
                    // whatever the device locale.
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    // The "##" pattern prints whole numbers only, with no grouping. The fraction
                    // is rounded with DecimalFormat's default half-even mode.
                    DecimalFormat decimalFormat = new DecimalFormat("##", symbols);
                    additionalCurrencies.add(new CurrencyValue(decimalFormat.format(value), code));
                }
            }
        }
        return additionalCurrencies;		
    }
    
    public CurrencyValue getStartingPrice()
    {
        CurrencyValue value = null;

        // For percentage-bidding auctions, a starting price of exactly "0.00" is replaced by the
        // first value in the auction's bid table, or by the second value when the first is "0.0".
        // For example, values ["0.0", "50"] give a starting price of "50".
        if(getAuction().isPercentageBidding()&&starting_price!=null&&starting_price.equals("0.00")&&currency_code!=null) {
            BidTableEntry[] itemBiddingGrid = getAuction().getBidTable();
            String starting = itemBiddingGrid[0].getValue();
            if (starting.equals("0.0") && itemBiddingGrid.length > 1) {
                starting = itemBiddingGrid[1].getValue();
            }
            value = new CurrencyValue(starting, currency_code);
        } else if(starting_price!=null&&currency_code!=null) {
        	value = new CurrencyValue(starting_price, currency_code);
        }
        return value;
    }

    public String getThumbnailUrl()
    {
        return cover_thumbnail;
    }

    public String getStatus()
    {
        return status;
    }

    public boolean isActive()
    {
        return "active".equals(status);
    }

    public boolean isBiddingAvailable() { return isActive()
			&& !isWon()
			&& !isSold()
			&& !isPassed()
	        && !isLost();
    }

    public CurrencyValue getSoldPrice()
    {
        CurrencyValue value = null;
        // Unlike the estimates, this uses getCurrencyCode, so the auction's currency is used when
        // the lot has none. getReservePrice does the same.
        if(sold_price!=null&&getCurrencyCode()!=null)
        {
        	value = new CurrencyValue(sold_price, getCurrencyCode());
        }
        return value;
    }

    public CurrencyValue getReservePrice()
    {
        CurrencyValue value = null;
        if(reserve_price!=null&&getCurrencyCode()!=null)
        {
        	value = new CurrencyValue(reserve_price, getCurrencyCode());
        }
        return value;
    }        
    
    public void setSoldPrice(String price)
    {
        sold_price = price;
    }

    public String getSoldPriceValue()
    {
        return sold_price;
    }

    public String getColor()
    {
        return color;
    }

    public String getPackageType()
    {
        return package_type;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public String getDimensions()
    {
        return dimensions;
    }

    public void setItemIsWatched(boolean is_watched)
    {
        this.is_watched = is_watched;
    }

    public boolean isWatched()
    {
        return is_watched;
    }

    public void setBidEntry(BidEntry bidEntry) 
    {
        _bidEntry = bidEntry;
    }
    

    public void setTimedAuctionBid(TimedAuctionBidEntry timedAuctionBidEntry)
    {
        this.timed_auction_bid = timedAuctionBidEntry;
    }

    public boolean hasBid()
    {
        return _bidEntry != null;
    }
    
    public String getCondition() 
    { 
        return condition; 
    }

    public String getWinningBidId()
    {
        return winning_bid_id;
    }

    public String getRating()
    {
        return rating;
    }

    public String getDesignation()
    {
        return designation;
    }

    public String getAppellation()
    {
        return appellation;
    }

    /**
     * Joins the parts with ", ". Appellation "A" with designation "B" gives "A, B", a single part
     * comes back alone, and neither part gives "".
     */
    public String getAppellationDesignation()
    {
        StringBuilder sb = new StringBuilder();
        if(appellation!=null)
        {
            sb.append(appellation);
        }

        if(designation!=null)
        {
            if(sb.length()>0)
            {
                sb.append(", ");
            }

            sb.append(designation);
        }

        return sb.toString();
    }

    public boolean isMixedLot()
    {
        return is_mixed_lot;
    }

    public String getWatchUrl()
    {
        return watch_url;
    }

    public TimedAuctionBidEntry getTimedAuctionBid()
    {
        return timed_auction_bid;
    }

    /**
     * True only for a "sold" lot when a user is logged in and either leads through the timed bid
     * or owns a live bid whose id equals winning_bid_id. A missing registration gives false.
     */
    public boolean isWon() {

        if(!"sold".equals(status)){
            return false;
        }

        UserController uc = BaseApplication.getAppInstance().getUserController();
        /** current user is null so they can't have won **/
        if(uc.customerDetails==null)
        {
            return false;
        }
        /** if the current user is deemed as winning the auction - we assume they won **/
        if(isUserWinning()){
            return true;
        }
        /** otherwise check whether one of the user's live bids is the winning bid **/
        boolean userOwnsWinningBid = false;
        // The registration is looked up by the auction's id, so this needs an attached auction.
        RegistrationEntry registrationEntry = uc.findRegistration(getAuction().getId());
        if(registrationEntry!=null)
        {
            BidEntry[] bids = registrationEntry.getLiveBids();
            for(BidEntry bidEntry : bids)
            {
                if(bidEntry.getId().equals(winning_bid_id))
                {
                    userOwnsWinningBid = true;
                    break;
                }
            }
        }
        return userOwnsWinningBid;
    }

    /**
     * Uses the same test as isWon, but for lots in the "subject_to" status.
     */
    public boolean isSubjectToHighestBidder(){

        if(!"subject_to".equals(status)){
            return false;
        }

        UserController uc = BaseApplication.getAppInstance().getUserController();
		/** current user is null so they can't have won **/
		if(uc.customerDetails==null)
		{
			return false;
		}
        /** if the current user is deemed as winning the auction - we assume they won **/
        if(isUserWinning()){
            return true;
        }
        /** otherwise check whether one of the user's live bids is the winning bid **/
        boolean userOwnsWinningBid = false;
        RegistrationEntry registrationEntry = uc.findRegistration(getAuction().getId());
        if(registrationEntry!=null)
        {
            BidEntry[] bids = registrationEntry.getLiveBids();
            for(BidEntry bidEntry : bids)
            {
                if(bidEntry.getId().equals(winning_bid_id))
                {
                    userOwnsWinningBid = true;
                    break;
                }
            }
        }
        return userOwnsWinningBid;
    }

    /**
     * True for a "sold" lot when the logged-in user has any bid on this lot. It does not check who
     * owns the winning bid, so a lot the user won also returns true.
     */
    public boolean isLost()
    {
    	if("sold".equals(status)==false)
		{
			return false;
		}
		
		/** current user is null so they can't have lost **/
		UserController uc = BaseApplication.getAppInstance().getUserController();
		if(uc.customerDetails==null)
		{
			return false;
		}

		/** user can only be lost if they placed a bid **/
		boolean userCouldPossiblyHaveLost = false;
		RegistrationEntry registrationEntry = uc.findRegistration(getAuction().getId());
		if(registrationEntry!=null)
		{
		    BidEntry[] liveBids = registrationEntry.getLiveBids();
		    for(BidEntry bidEntry : liveBids)
		    {
		    	// Live bids point to the lot through getAuctionLotId, while entries from getBids
		    	// use getLotId. Each list is matched on its own field.
		    	if(bidEntry.getAuctionLotId()!=null && bidEntry.getAuctionLotId().equals(this.row_id))
		    	{
		    		userCouldPossiblyHaveLost = true;
		    		break;
		    	}
		    }

		    BidEntry[] bids = registrationEntry.getBids();
		    for(BidEntry bidEntry : bids)
		    {
		    	if(bidEntry.getLotId()!=null && bidEntry.getLotId().equals(this.row_id))
		    	{
		    		userCouldPossiblyHaveLost = true;
		    		break;
		    	}
		    }
		}

    	return userCouldPossiblyHaveLost;
    }
    /**
     * Both "expired" and "reserve_not_met" count as passed.
     */
    public boolean isPassed(){ return ("expired".equals(status) || "reserve_not_met".equals(status));}

    public BidEntry getBidEntry() 
    {
    	// Overwrites the stored bid's currency code on every call, so the bid always carries the
    	// lot's effective currency.
    	if(_bidEntry!=null)
    	{
    		_bidEntry.setCurrencyCode(getCurrencyCode());
    	}
        return _bidEntry; 
    }

    /**
     * "lot_open" counts as live but not as bidding open, which needs "bidding_open" exactly.
     */
    public boolean isLive(){ return "bidding_open".equals(status) || "lot_open".equals(status); }
    public boolean isBiddingOpen(){ return "bidding_open".equals(status);}
    public boolean isSold(){ return "sold".equals(status);}
    public boolean hasStatusSubjectTo(){ return "subject_to".equals(status);}

    /**
     * Compares the logged-in customer's id with the customer on the leading timed bid's
     * registration. It is false when there is no logged-in user, no timed bid, no registration or
     * no customer.
     */
    public boolean isUserWinning()
    {
        UserController uc;
        uc = BaseApplication.getAppInstance().getUserController();
        CustomerDetailRecord myCustomerDetail = uc.customerDetails;

        RegistrationEntry winningRegistrationsPage = null;

        if(timed_auction_bid!=null){

            winningRegistrationsPage = timed_auction_bid.getRegistration();
        }

        CustomerDetailRecord winningCustomer = null;

        if(winningRegistrationsPage!=null){

            winningCustomer = winningRegistrationsPage.getCustomer();
        }

        return (myCustomerDetail!=null&&winningCustomer!=null&&myCustomerDetail.getId().equals(winningCustomer.getId()));
    }

    /**
     * Needs the user's own bid to be a timed bid. When the leader's registration is known, the
     * user is outbid if another customer leads and the user's amount is missing or lower. When no
     * registration is attached, only the amounts are compared. For example, leading 120 against
     * the user's 100 gives true.
     */
    public boolean isUserOutbid()
    {

        UserController uc;
        uc = BaseApplication.getAppInstance().getUserController();
        CustomerDetailRecord myCustomerDetail = uc.customerDetails;

        RegistrationEntry winningRegistrationsPage = null;

        if(timed_auction_bid!=null){

            winningRegistrationsPage = timed_auction_bid.getRegistration();
        }

        CustomerDetailRecord winningCustomer = null;

        if(winningRegistrationsPage!=null){

            winningCustomer = winningRegistrationsPage.getCustomer();
        }

        // Reads the percentage-bidding flag from the auction, so this method needs an attached
        // auction.
        boolean percentageAmount = auction.isPercentageBidding();

        if(winningRegistrationsPage!=null){
            boolean isOutBid =
                    myCustomerDetail!=null&&
                    winningCustomer!=null&&
                    (myCustomerDetail.getId().equals(winningCustomer.getId())==false)&&
                    _bidEntry!=null&&
                    _bidEntry.isTimedBid()&&
                    (_bidEntry.getAmount()==null||Double.valueOf(timed_auction_bid.getAmount(percentageAmount)).doubleValue()>Double.valueOf(_bidEntry.getAmount()).doubleValue());
            return isOutBid;
        }
        else if(timed_auction_bid!=null)
        {
            /** winning timed bid has no registration **/
            boolean isOutBid =
                    myCustomerDetail!=null&&
                    _bidEntry!=null&&
                    _bidEntry.isTimedBid()&&
                    (_bidEntry.getAmount()==null||Double.valueOf(timed_auction_bid.getAmount(percentageAmount)).doubleValue()>Double.valueOf(_bidEntry.getAmount()).doubleValue());
            return isOutBid;
        }
        return false;
    }

    public String getExtendedEndTimeString()
    {
        return extended_end_time;
    }

    public Date getExtendedEndTime()
    {
        Date date;
        ServerDateFormat sdf;
        sdf = new ServerDateFormat();
        date = sdf.parse(extended_end_time);
        return date;
    }

    public boolean hasExtendedTime()
    {
        // True when the extended end is in the future and later than the auction's end, or when it
        // equals the auction's end exactly. For example, with the auction ending at 18:00 and an
        // extension to 18:05, this is true at 18:02 and false at 18:06.
        boolean hasExtendedTime = extended_end_time!=null&&
                getExtendedEndTime()!=null&&
                getAuction()!=null&&
                ((getExtendedEndTime().after(new Date())&& getExtendedEndTime().after(getAuction().getEndTime()))||
                        getExtendedEndTime().equals(getAuction().getEndTime()));

        return hasExtendedTime;
    }

    /**
     * Falls back to the auction's end time whenever hasExtendedTime is false, including after an
     * extension has passed.
     */
    public Date getEndTime()
    {
        if(hasExtendedTime()==false)
        {
            return getAuction().getEndTime();
        }
        return getExtendedEndTime();
    }

    /**
     * @return boolean True if auction is closed.
     */
    public boolean isAuctionClosed() 
    {
	    final Date now = new Date();
	    // Closure is decided entirely by the auction.
	    return getAuction().isAuctionClosed();
    }
    
    /**
     * @return boolean True if the lot is still in progress.
     * For timed and timed then live auctions the auction must also have started.
     */
    public boolean isAuctionLotInProgress() 
    {
		final Date now = new Date();
		final boolean dateLogic = getEndTime().after(now);
		// Timed and timed-then-live auctions also need the auction to have started. Other auctions
		// only need an end time in the future.
		final boolean isTimedThenLiveOrTimedAuction = auction.isTimedAuction() || auction.isTimedThenLiveAuction();
		boolean result = false;
		if (isTimedThenLiveOrTimedAuction && dateLogic && auction.isStarted()) {
		    result = true;
		} else if (!isTimedThenLiveOrTimedAuction && getEndTime().after(now)) {
		    result = true;
		}
		return result;
    }
    
    /** returns the lot timeleft for the timed view */
    public long getTimeLeftInMillis() 
    {
    	// Goes negative once the end time has passed. An end 60 seconds ahead gives 60000.
    	Date end = getEndTime();
    	Date now = new Date();
    	return end.getTime() - now.getTime();
    }
    
    public long getExtendedTimeLeftInMillis() 
    {
        // Reads the extended end directly, without checking hasExtendedTime, so the parsed date
        // must not be null.
        final Date end = getExtendedEndTime();
        final Date now = new Date();
        return end.getTime() - now.getTime();
    }

    
    /** returns the auction timeleft for the timed view */
    public long getAuctionTimeLeftInMillis() 
    {
    	Date end = getAuction().getEndTime();
    	Date now = new Date();
    	return end.getTime() - now.getTime();
    }
    
    /** returns the auction timeleft for a timethenlive auction */
    public long getAuctionTimeLeftInMillisForTimeThenLiveAuction() 
    {
    	// Counts down to the auction's live start time rather than to any end time.
    	Date end = getAuction().getLiveAuctionStartTime();
    	Date now = new Date();
    	return end.getTime() - now.getTime();
    }
    
    public boolean isFake() 
    {
        return mIsFake;
    }
    
    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(final boolean isExpanded) {
        mIsExpanded = isExpanded;
    }
    
    public void setLotNumber(String lot_number) 
    {
        this.lot_number = lot_number;
    }

    public void setLiveBidTimedCount(String livebidTimedCount)
    {
        this.live_bid_timed_count = livebidTimedCount;
    }

    public void setReserveMet(Boolean reserveMet)
    {
        String reserveMetValue = null;

        if(reserveMet!=null)
        {
            // Maps back to the "true" or "false" text that isReserveMet reads. Null stays null,
            // meaning unknown.
            reserveMetValue = reserveMet? "true":"false";
        }

        this.reserve_met = reserveMetValue;
    }

    public void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }

    public boolean isSelected()
    {
        return this.isSelected;
    }
    
    /**
     * The lot's own code takes precedence. When it is null, the auction's code is used, which
     * needs an attached auction.
     */
    public String getCurrencyCode() 
    {
        if(currency_code!=null)
        {
            return currency_code;
        }
        else
        {
            return auction.getCurrencyCode();
        }
    }
    
    /**
     * UI selection state. Neither this nor the expanded flag is written to the parcel, so both
     * return to their defaults after unparceling.
     */
    protected boolean isSelected;
    

    /**
     * Set only through setIsOutbid and carried through the parcel. isUserOutbid does not read it
     * and computes its answer from the bids.
     */
    protected boolean isOutbid;

    /**
     * Set only through setIsWinning and carried through the parcel. isUserWinning does not read it
     * and computes its answer from the timed bid.
     */
    protected boolean isWinning;

    public void setIsOutbid(boolean isOutbid)
    {
        this.isOutbid = isOutbid;
    }

    public void setIsWinning(boolean isWinning)
    {
        this.isWinning = isWinning;
    }

    public ArrayList<DocumentEntry> getDocumentRepository() {
        return document_repository;
    }

    public void setBidValue(final String bidValue)
    {
        if (_bidEntry != null) {
            // Does nothing when there is no bid. Otherwise it passes the auction's
            // percentage-bidding flag along with the new value.
            _bidEntry.setMaxBid(auction.isPercentageBidding(), bidValue);
        }
    }

    /**
     * Checks live bids first, matched by auction lot id, and returns the first match at once. Only
     * after that does it take the first matching entry from getBids by lot id. It returns null
     * when no user is logged in, the user has no registration or no bid matches.
     */
    public BidEntry getBidEntryFromAuctionRegistration() 
    {
        UserController uc = BaseApplication.getAppInstance().getUserController();
        if(uc.customerDetails==null)
        {
            return null;
        }

        BidEntry bidEntry = null;
        RegistrationEntry registrationEntry = uc.findRegistration(getAuction().getId());
        if(registrationEntry!=null)
        {
            BidEntry[] liveBids = registrationEntry.getLiveBids();
            for(BidEntry tempBidEntry : liveBids)
            {
                if(tempBidEntry.getAuctionLotId()!=null && tempBidEntry.getAuctionLotId().equals(row_id))
                {
                    return tempBidEntry;
                }
            }

            BidEntry[] bids = registrationEntry.getBids();
            for(BidEntry tempBidEntry : bids)
            {
                if(tempBidEntry.getLotId()!=null && tempBidEntry.getLotId().equals(row_id))
                {
                    bidEntry = tempBidEntry;
                    break;
                }
            }
        }

        return bidEntry;
    }

    public AuctionLotAddressEntry getAddress() {
        return address;
    }

    public List<YoutubeVideoEntry> getYoutubeVideos() {
        return youtube_videos;
    }

    public void setWinning_bid_id(String winning_bid_id){
        this.winning_bid_id = winning_bid_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExtendedEndTime(String extendedEndTime) {
        this.extended_end_time = extendedEndTime;
    }

    public boolean isBiddingEnabled()
    {
        return bidding_enabled;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass fields go first because the Parcel constructor reads them first through
        // super(parcel).
        super.writeToParcel(dest, flags);

        dest.writeParcelable(auction, flags);
        dest.writeString(title);
        dest.writeString(when_produced);
        dest.writeString(lot_number);
        dest.writeString(lot_number_extension);
        dest.writeString(truncated_description);
        dest.writeString(description);
        dest.writeTypedList(artist_records);
        dest.writeString(estimate_low);
        dest.writeString(estimate_high);
        dest.writeString(starting_price);
        dest.writeString(currency_code);
        dest.writeString(cover_thumbnail);
        dest.writeString(status);
        dest.writeString(sold_price);
        dest.writeString(reserve_price);
        dest.writeString(color);
        dest.writeString(package_type);
        dest.writeInt(quantity);
        dest.writeString(dimensions);
        dest.writeParcelable(_bidEntry, flags);
        dest.writeString(winning_bid_id);
        // Booleans are written as single bytes, 1 for true and 0 for false. The constructor treats
        // only 1 as true.
        dest.writeByte((byte) (is_mixed_lot ? 1 : 0));
        dest.writeString(watch_url);
        dest.writeParcelable(timed_auction_bid, flags);
        dest.writeString(extended_end_time);
        dest.writeByte((byte) (isOutbid ? 1 : 0));
        dest.writeByte((byte) (isWinning ? 1 : 0));
        dest.writeByte((byte) (is_watched ? 1 : 0));
        dest.writeTypedList(document_repository);
        dest.writeString(condition);
        dest.writeString(appellation);
        dest.writeParcelable(address, flags);
        dest.writeTypedList(youtube_videos);
        dest.writeByte((byte) (bidding_enabled ? 1 : 0));
        dest.writeString(live_bid_timed_count);
        dest.writeString(reserve_met);
        dest.writeByte((byte) (condition_report_exists ? 1 : 0));
        dest.writeString(estimate_symbols);
        dest.writeString(commodity_type);
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. A field added to one
     * method has to go into the other at the same position. Each list field is given a fresh
     * ArrayList before its typed list is read, so list fields are never null after unparceling.
     */
    public AuctionLotSummaryEntry(Parcel parcel)
    {
        super(parcel);
        // Nested parcelables are read with their own class loaders so Android can rebuild their
        // concrete types.
        auction = parcel.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        title = parcel.readString();
        when_produced = parcel.readString();
        lot_number = parcel.readString();
        lot_number_extension = parcel.readString();
        truncated_description = parcel.readString();
        description = parcel.readString();
        artist_records = new ArrayList<>();
        parcel.readTypedList(artist_records, ArtistSummaryEntry.CREATOR);
        estimate_low = parcel.readString();
        estimate_high = parcel.readString();
        starting_price = parcel.readString();
        currency_code = parcel.readString();
        cover_thumbnail = parcel.readString();
        status = parcel.readString();
        sold_price = parcel.readString();
        reserve_price = parcel.readString();
        color = parcel.readString();
        package_type = parcel.readString();
        quantity = parcel.readInt();
        dimensions = parcel.readString();
        _bidEntry = parcel.readParcelable(BidEntry.class.getClassLoader());
        winning_bid_id = parcel.readString();
        is_mixed_lot = parcel.readByte() == 1;
        watch_url = parcel.readString();
        timed_auction_bid = parcel.readParcelable(TimedAuctionBidEntry.class.getClassLoader());
        extended_end_time = parcel.readString();
        isOutbid = parcel.readByte() == 1;
        isWinning = parcel.readByte() == 1;
        is_watched = parcel.readByte() == 1;
        document_repository = new ArrayList<>();
        parcel.readTypedList(document_repository, DocumentEntry.CREATOR);
        condition = parcel.readString();
        appellation = parcel.readString();
        address = parcel.readParcelable(AuctionLotAddressEntry.class.getClassLoader());
        youtube_videos = new ArrayList<>();
        parcel.readTypedList(youtube_videos, YoutubeVideoEntry.CREATOR);
        bidding_enabled = parcel.readByte() == 1;
        live_bid_timed_count = parcel.readString();
        reserve_met = parcel.readString();
        condition_report_exists = parcel.readByte() == 1;
        estimate_symbols = parcel.readString();
        commodity_type = parcel.readString();
    }

    /**
     * Android calls this creator to rebuild entries, and arrays of entries, from a Parcel.
     */
    public static final Parcelable.Creator<AuctionLotSummaryEntry> CREATOR = new Parcelable.Creator<AuctionLotSummaryEntry>()
    {
        @Override
        public AuctionLotSummaryEntry createFromParcel(Parcel parcel)
        {
            return new AuctionLotSummaryEntry(parcel);
        }

        @Override
        public AuctionLotSummaryEntry[] newArray(int size)
        {
            return new AuctionLotSummaryEntry[size];
        }
    };
}
