package com.fentazo.auctions.svc.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.PercentageUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data the jobs carry: JSON from the server, parcels between screens, money and the lot's own rules. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static final String LOT = "{\"row_id\":\"2001\",\"lot_number\":\"12\",\"lot_number_extension\":\"A\","
            + "\"title\":\"1 oz Gold Bar\",\"estimate_low\":\"1900\",\"estimate_high\":\"2100\",\"currency_code\":\"USD\","
            + "\"status\":\"sold\",\"auction\":{\"row_id\":\"102\",\"title\":\"Timed Bullion Auction\",\"auction_type\":\"timed\"},"
            + "\"timed_auction_bid\":{\"row_id\":\"b1\",\"amount\":\"1950\",\"registration\":{\"auction_id\":\"102\","
            + "\"customer\":{\"row_id\":\"u1\"}}}}";

    private static <T> T parse(String json, Class<T> type) throws Exception {
        return JsonParser.getInstance().fromJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), type);
    }

    @Test
    public void lotFromServerJsonSurvivesAParcel() throws Exception {
        AuctionLotDetailEntry lot = parse(LOT, AuctionLotDetailEntry.class);
        assertEquals("12A", lot.getLotIdentity());
        assertTrue(lot.isTimedAuction());

        Parcel parcel = Parcel.obtain();
        lot.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuctionLotDetailEntry copy = AuctionLotDetailEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("1 oz Gold Bar", copy.getTitle());
        assertEquals("Timed Bullion Auction", copy.getAuction().getTitle());
        assertEquals("1950", copy.getTimedAuctionBid().getAmount());
        assertEquals("2100", copy.getEstimateHigh().getValue());
    }

    @Test
    public void aSoldLotIsWonByTheHighBidderAndLostByNoOneElse() throws Exception {
        AuctionLotDetailEntry lot = parse(LOT, AuctionLotDetailEntry.class);
        BaseApplication app = BaseApplication.getAppInstance();

        app.getUserController().customerDetails = parse("{\"row_id\":\"u1\",\"registrations\":[]}", CustomerDetailRecord.class);
        assertTrue(lot.isUserWinning());
        assertTrue(lot.isWon());

        app.getUserController().customerDetails = parse("{\"row_id\":\"u2\",\"registrations\":[]}", CustomerDetailRecord.class);
        assertFalse(lot.isWon());
        assertFalse("no bid of theirs on the lot", lot.isLost());
    }

    @Test
    public void moneyAndPercentagesAreFormattedForTheScreen() {
        assertEquals("$1,500", CurrencyUtils.getSimpleCurrencyString(new CurrencyValue("1500.00", "USD")));
        assertEquals("$1,500.50", CurrencyUtils.formatPriceString(new CurrencyValue("1500.5", "USD")));
        assertEquals("12.50", CurrencyUtils.validateAndFormatPriceString("12.5", 1, 100));
        assertEquals(null, CurrencyUtils.validateAndFormatPriceString("120", 1, 100));
        assertEquals("12.5%", PercentageUtils.getPercentageString("12.50"));
        assertEquals("10% - 20%", PercentageUtils.getEstimateString(new CurrencyValue("10", null), new CurrencyValue("20", null)));
    }

    @Test
    public void serverErrorsMapToTheirClassOrTheirLastSuperclass() throws Exception {
        ErrorMessage session = parse("{\"message\":\"m\",\"class\":\"FOO\",\"superclasses\":[\"BAR\",\"SESSION-ERROR\"]}",
                ErrorMessage.class);
        assertTrue(ServerException.createInstance(session) instanceof SessionException);

        ErrorMessage unknown = parse("{\"message\":\"m\",\"class\":\"FOO\"}", ErrorMessage.class);
        ServerException plain = ServerException.createInstance(unknown);
        assertEquals(ServerException.class, plain.getClass());
        assertEquals("m", plain.getMessage());
    }
}
