package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotAddressEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.CommentActivity;
import com.fentazo.auctions.ui.DescriptionActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.ImageReviewActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.Lot360ImagesRecordsActivity;
import com.fentazo.auctions.ui.MapActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.auctions.AuctionsServer;

/**
 * The lot screens, reached as a person does (home, an auction, its catalog, a lot): details with
 * estimate and current bid, images and the image viewer, 360 view, description, documents, video,
 * share, location map, condition report request, comments read and written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LotTest {

    private static AuctionsServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIns.startServer();
    }

    @After
    public void tenantDefaults() {
        // The build rules are one object for the whole run: later tests get the tenant's defaults.
        DefaultBuildRules.getInstance().init(null, null);
        AuthController.getInstance().clearTokens();
    }

    /** The tenant's downloaded branding with these configurations, as the branding screen applies it. */
    static void tenantConfiguration(String configurationsJson) {
        BrandingResponse branding = new Gson().fromJson("{\"configurations\":" + configurationsJson + "}", BrandingResponse.class);
        BaseApplication.getAppInstance().getBrandingController().init(branding);
    }

    /** Home, the auction, its catalog, a tap on the lot: the lot's details as they show. */
    static ItemReviewSinglePaneActivity openLot(String auction, String lot) {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> position(list, auction) >= 0));
        int at = position(list, auction);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        AuctionLotsActivity catalog = StandIns.launch(StandIns.nextStartedActivity());
        RecyclerView lots = catalog.findViewById(R.id.list);
        View[] row = new View[1];
        assertTrue(StandIns.waitUntil(() -> (row[0] = rowShowing(lots, lot)) != null));
        press(row[0]);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(ItemReviewSinglePaneActivity.class.getName(), next.getComponent().getClassName());
        ItemReviewSinglePaneActivity review = StandIns.launch(next);
        assertTrue(StandIns.waitUntil(() -> lot.equals(text(review, R.id.lblTitle))));
        return review;
    }

    static int position(AdapterView<?> list, String auction) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AuctionSummaryEntry && auction.equals(((AuctionSummaryEntry) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** A tap once the view is laid out on screen. */
    static void press(View view) {
        assertTrue("shown: " + view, StandIns.waitUntil(() -> view.isShown() && view.getWidth() > 0));
        StandIns.tap(view);
    }

    static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static Intent nextActivity(String className) {
        Intent next = StandIns.nextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(className, next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        return next;
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void lotFromTheCatalogShowsItsDetails() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View root = review.findViewById(R.id.root);
        String shown = StartTest.texts(root);
        assertTrue(shown, shown.contains("Lot 1"));
        assertTrue(shown, shown.contains("Estimate: $2,000 - $3,000"));
        assertTrue(shown, shown.contains("Gold twenty dollars, high relief, wire rim. Graded MS-64."));
        assertTrue(shown, shown.contains("Springfield Auction Hall, vault 3"));
        assertTrue(shown, shown.contains("Augustus Saint-Gaudens"));
        assertTrue(shown, shown.contains("Certificate of grading"));
        // The lot's video, cued on the YouTube player.
        assertTrue(shown, shown.contains("YouTube: dEagle1907"));
    }

    @Test
    public void lotsOfTheSeedShowTheirDetailsAndBidBox() {
        ItemReviewSinglePaneActivity morgan = openLot("Winter Coin Sale", "1881-S Morgan Dollar");
        String shown = StartTest.texts(morgan.findViewById(R.id.root));
        assertTrue(shown, shown.contains("Silver dollar, San Francisco mint, mint state."));
        ItemReviewSinglePaneActivity cent = openLot("Large Cent Collection", "1793 Large Cent");
        View bidBox = cent.findViewById(R.id.absenteeBidView);
        assertTrue(StandIns.waitUntil(bidBox::isShown));
    }

    @Test
    public void lotsArtistIsUnfollowedAndFollowedFromTheLot() {
        StandIns.signIn();
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        TextView follow = review.findViewById(R.id.btnWatchArtist);
        // The seed user follows the lot's artist.
        assertEquals(review.getString(R.string.btnFollowStateFollowing), follow.getText().toString());
        java.util.function.Supplier<String> watched = () -> server.stored("users").get(0).getAsJsonObject()
                .getAsJsonArray("watched_artists").toString();
        press(follow);
        assertTrue(StandIns.waitUntil(() -> !watched.get().contains("ar1")));
        assertEquals(review.getString(R.string.btnFollow), follow.getText().toString());
        press(follow);
        assertTrue(StandIns.waitUntil(() -> watched.get().contains("ar1")));
        assertEquals(review.getString(R.string.btnFollowStateFollowing), follow.getText().toString());
    }

    @Test
    public void timedLotShowsItsCurrentBid() {
        ItemReviewSinglePaneActivity review = openLot("Timed Bullion Auction", "1 oz Gold Bar");
        View root = review.findViewById(R.id.root);
        String shown = StartTest.texts(root);
        assertTrue(shown, shown.contains("$1,850"));
    }

    @Test
    public void imageTapOpensTheImageViewer() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        ImageView image = review.findViewById(R.id.imgThumbnail);
        assertTrue("the picture loads", StandIns.waitUntil(() -> image.getDrawable() != null));
        press(image);
        Intent next = nextActivity(ImageReviewActivity.class.getName());
        assertEquals(2, next.getParcelableArrayListExtra(ImageReviewActivity.EXTRA_IMAGES).size());
        Activity viewer = StandIns.launch(next);
        View pager = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        ImageView first = (ImageView) ((ViewGroup) pager).getChildAt(0);
        assertTrue("the picture shows full screen", StandIns.waitUntil(() -> first.getDrawable() != null));
    }

    @Test
    public void threeSixtyButtonTurnsTheLotsFrames() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View button = review.findViewById(R.id.btn360);
        assertEquals(View.VISIBLE, button.getVisibility());
        press(button);
        Activity frames = StandIns.launch(nextActivity(Lot360ImagesRecordsActivity.class.getName()));
        View progress = frames.findViewById(R.id.progressBar);
        assertTrue("the frames load", StandIns.waitUntil(() -> progress.getVisibility() == View.GONE));
        ImageSwitcher switcher = frames.findViewById(R.id.imageSwitcher);
        assertNotNull("the first frame shows", ((ImageView) switcher.getCurrentView()).getDrawable());
    }

    @Test
    public void readMoreOpensTheDescription() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        press(review.findViewById(R.id.lblReadMore));
        Activity description = StandIns.launch(nextActivity(DescriptionActivity.class.getName()));
        assertTrue(StandIns.waitUntil(() -> "Gold twenty dollars, high relief.".equals(text(description, R.id.lblDescription))));
        assertEquals("1907 Saint-Gaudens Double Eagle",
                ((AppCompatActivity) description).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void documentTapOpensItsAddress() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View document = rowShowing(review.findViewById(R.id.documentView), "Certificate of grading");
        press(document);
        // The server gives the download address; the user confirms before it opens.
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = StandIns.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "documents/1001-grading.pdf", open.getDataString());
    }

    @Test
    public void shareOffersTheLotToOtherApps() {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        press(review.findViewById(R.id.btnShare));
        Intent chooser = StandIns.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1907 Saint-Gaudens Double Eagle"));
    }

    @Test
    public void conditionReportIsRequestedFromTheLot() {
        StandIns.signIn();
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        press(review.findViewById(R.id.btnConditionReport));
        assertTrue(StandIns.waitUntil(() -> review.findViewById(R.id.btnRequestConditionReport) != null));
        // The signed-in user's address is filled in; the name is asked for.
        assertEquals(StandIns.USER, text(review, R.id.etEmail));
        ((EditText) review.findViewById(R.id.etName)).setText("Ada Collector");
        press(review.findViewById(R.id.btnRequestConditionReport));
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(review.getString(R.string.condition_request_sent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // OK goes back to the lot.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(() -> review.findViewById(R.id.lblTitle) != null));
    }

    @Test
    public void conditionReportNeedsANameAndASignedInUser() {
        AuthController.getInstance().clearTokens();
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        press(review.findViewById(R.id.btnConditionReport));
        assertTrue(StandIns.waitUntil(() -> review.findViewById(R.id.btnRequestConditionReport) != null));
        ((EditText) review.findViewById(R.id.etEmail)).setText("visitor@example.com");
        press(review.findViewById(R.id.btnRequestConditionReport));
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(review.getString(R.string.condition_report_missing_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) review.findViewById(R.id.etName)).setText("A Visitor");
        press(review.findViewById(R.id.btnRequestConditionReport));
        // The server takes requests from signed-in users only; its refusal is shown.
        assertTrue(StandIns.waitUntil(() -> review.getString(R.string.condition_request_sent_error)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        assertEquals("Please sign in.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void lotShowsItsCommentsAndViewAllListsThem() {
        tenantConfiguration("{\"isUsingComments\":1}");
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View comments = review.findViewById(R.id.layoutComments);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(comments).contains("A lovely strike.")));
        View viewAll = review.findViewById(R.id.viewAllComments);
        assertEquals(View.VISIBLE, viewAll.getVisibility());
        press(viewAll);
        CommentActivity all = StandIns.launch(nextActivity(CommentActivity.class.getName()));
        View list = all.findViewById(R.id.commentsList);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(list).contains("A lovely strike.")
                && StartTest.texts(list).contains("Is the rim nick shown in the pictures?")));
    }

    @Test
    public void signedInUserPostsACommentOnTheLot() throws Exception {
        tenantConfiguration("{\"isUsingComments\":1}");
        StandIns.signIn();
        CommentActivity write = writeComment("Does it come with its holder?");
        assertTrue(StandIns.waitUntil(write::isFinishing));
        assertTrue(get("lots/1001/comments").contains("Does it come with its holder?"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        tenantConfiguration("{\"isUsingComments\":1}");
        StandIns.signIn();
        CommentActivity write = writeComment("   ");
        View screen = write.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(screen).contains("A comment can't be empty.")));
        assertTrue(!write.isFinishing());
    }

    @Test
    public void writingACommentAsksAVisitorToSignIn() {
        tenantConfiguration("{\"isUsingComments\":1}");
        AuthController.getInstance().clearTokens();
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View write = review.findViewById(R.id.writeComment);
        assertTrue(StandIns.waitUntil(() -> write.getVisibility() == View.VISIBLE));
        press(write);
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(review.getString(R.string.comments_login_required),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From the lot, "Write a comment", the text typed and sent. */
    static CommentActivity writeComment(String comment) {
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View write = review.findViewById(R.id.writeComment);
        assertTrue(StandIns.waitUntil(() -> write.getVisibility() == View.VISIBLE));
        press(write);
        CommentActivity activity = StandIns.launch(nextActivity(CommentActivity.class.getName()));
        ((EditText) activity.findViewById(R.id.text)).setText(comment);
        View[] send = new View[1];
        assertTrue("the send item shows", StandIns.waitUntil(() -> (send[0] = activity.findViewById(R.id.menu_send)) != null));
        press(send[0]);
        return activity;
    }

    static String get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void realEstateLotOpensItsLocationOnAMap() {
        tenantConfiguration("{\"product\":\"real_estate_hybrid\"}");
        ItemReviewSinglePaneActivity review = openLot("Winter Coin Sale", "1907 Saint-Gaudens Double Eagle");
        View map = review.findViewById(R.id.btnMap);
        press(map);
        Intent next = nextActivity(MapActivity.class.getName());
        AuctionLotAddressEntry address = next.getParcelableExtra(MapActivity.EXTRA_ADDRESS);
        assertEquals("1 Mint Street", address.getAddressLineOne());
        assertEquals(39.7817, address.getGpsCoordinates().getLatitude(), 1e-9);
    }
}
