package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.SchedulePickupActivity;
import com.fentazo.auctions.ui.SellProcessActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.ImageProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.auctions.AuctionsServer;

/** Selling an item (the sell process) and scheduling a pickup, from the drawer's entries. */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

    /** A photo's bytes; the app uploads them as they are. */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};

    private static AuctionsServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIns.startServer();
    }

    /** The sign-in state is a singleton that outlives a test's application: each test starts signed out. */
    @Before
    public void signedOut() throws Exception {
        AuthController.getInstance().clearTokens();
        // The file provider keeps the paths of the first application it served in a static cache,
        // while each test's application has a data folder of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void sellAnItemFromTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.signIn();
        HomeActivity home = StandIns.launch(new Intent(app, HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblSell));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(SellProcessActivity.class.getName(), next.getComponent().getClassName());
        SellProcessActivity sell = StandIns.launch(next);

        GridView grid = toPhotos(sell);
        takePhoto(sell, 0);
        // A second photo picked from the gallery.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult chooser = shadowOf(sell).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://com.fentazo.auctions.bidalotcoinauction.provider/consignment_images/picked.png");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        shadowOf(sell).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(StandIns.waitUntil(() -> api(sell).getStatus() == SellProcessApiFragment.STATUS_IDLE));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgThumbnail).getVisibility());

        View details = toDetails(sell);
        assertEquals("We will reply to " + StandIns.USER, ((TextView) details.findViewById(R.id.lblEmail)).getText().toString());
        fill(details, "1921 Morgan silver dollar", "3.8", "3.8", "0.2");
        StandIns.tap(details.findViewById(R.id.btnNext));

        assertTrue(StandIns.waitUntil(() -> step(sell) instanceof SellProcessResultsFragment));
        View results = step(sell).getView();
        assertEquals("1921 Morgan silver dollar", ((TextView) results.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals("3.8 x 3.8 cm, 0.2 cm deep", ((TextView) results.findViewById(R.id.txtDimension)).getText().toString());
        GridView photos = results.findViewById(R.id.gridImages);
        assertTrue(StandIns.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2));

        JsonArray consignments = server.stored("consignments");
        JsonObject consigned = consignments.get(consignments.size() - 1).getAsJsonObject();
        assertEquals("1921 Morgan silver dollar", consigned.get("description").getAsString());
        assertEquals(2, consigned.getAsJsonArray("image_ids").size());
        assertEquals("555-0100", consigned.get("phone_number").getAsString());
    }

    @Test
    public void sellingNeedsASignIn() {
        Application app = RuntimeEnvironment.getApplication();
        SellProcessActivity sell = StandIns.launch(new Intent(app, SellProcessActivity.class));
        assertTrue(step(sell) instanceof NoAccessDialogFragment);
        StandIns.tap(step(sell).getView().findViewById(R.id.btnLogin));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AuthActivity.ARG_RETURN_TO_CALLER, false));
    }

    @Test
    public void stepsRefuseMissingPhotosAndFields() throws Exception {
        StandIns.signIn();
        SellProcessActivity sell = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SellProcessActivity.class));
        toPhotos(sell);
        StandIns.tap(step(sell).getView().findViewById(R.id.btnNext));
        assertEquals("Please add at least one picture", alert());

        takePhoto(sell, 0);
        View details = toDetails(sell);
        StandIns.tap(details.findViewById(R.id.btnNext));
        assertEquals("Please describe your item", alert());
        fill(details, "A proof set", "", "10", "");
        StandIns.tap(details.findViewById(R.id.btnNext));
        assertEquals("Please enter the height", alert());
        fill(details, "A proof set", "15", "10", "");
        StandIns.tap(details.findViewById(R.id.btnNext));
        assertEquals("Please enter the depth", alert());
        assertTrue(step(sell) instanceof ConsignmentDetailsFragment);
    }

    @Test
    public void aFailedSubmissionShowsTheErrorAndRetry() throws Exception {
        StandIns.signIn();
        SellProcessActivity sell = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SellProcessActivity.class));
        toPhotos(sell);
        takePhoto(sell, 0);
        View details = toDetails(sell);
        fill(details, "A proof set", "15", "10", "2");
        server.stop();
        try {
            StandIns.tap(details.findViewById(R.id.btnNext));
            View error = sell.findViewById(R.id.containerError);
            assertTrue(StandIns.waitUntil(() -> error.getVisibility() == View.VISIBLE));
            assertTrue(((TextView) sell.findViewById(R.id.lblError)).getText().length() > 0);
            assertTrue(sell.findViewById(R.id.btnRetry).isShown());
            assertEquals(View.GONE, sell.findViewById(R.id.containerProgress).getVisibility());
        } finally {
            server = StandIns.startServer();
        }
    }

    @Test
    public void aPhotoThatFailsToUploadIsDroppedWithAnAlert() throws Exception {
        StandIns.signIn();
        SellProcessActivity sell = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SellProcessActivity.class));
        GridView grid = toPhotos(sell);
        server.stop();
        try {
            takePhoto(sell, 0, SellProcessApiFragment.STATUS_UPLOAD_FAILED);
            View root = sell.getWindow().getDecorView();
            assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("The image could not be uploaded")));
            assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgThumbnail).getVisibility());
            StandIns.tap(step(sell).getView().findViewById(R.id.btnNext));
            assertEquals("Please add at least one picture", alert());
        } finally {
            server = StandIns.startServer();
        }
    }

    @Test
    public void aFailedUploadStaysReportedWhenAnotherPhotoUploads() throws Exception {
        StandIns.signIn();
        SellProcessActivity sell = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SellProcessActivity.class));
        toPhotos(sell);
        server.stop();
        try {
            takePhoto(sell, 0, SellProcessApiFragment.STATUS_UPLOAD_FAILED);
            server = StandIns.restartServer();
            StandIns.signIn();
            // the next photo uploads, and the earlier failure is still reported
            takePhoto(sell, 0, SellProcessApiFragment.STATUS_UPLOAD_FAILED);
            assertEquals(1, server.stored("consignment_images").size());
        } finally {
            server = StandIns.startServer();
        }
    }

    @Test
    public void schedulingAPickupSignedOutOpensThePickupOnceSignedIn() {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblSchedulePickup));
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = StandIns.nextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        StandIns.signIn();
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(SchedulePickupActivity.class.getName(), StandIns.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduleAPickupFromTheDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.signIn();
        HomeActivity home = StandIns.launch(new Intent(app, HomeActivity.class));
        // This tenant's build rules hide the entry (isSchedulePickupEnabled); a tap on it still goes through the drawer.
        StandIns.tap(home.findViewById(R.id.lblSchedulePickup));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(SchedulePickupActivity.class.getName(), next.getComponent().getClassName());
        SchedulePickupActivity pickup = StandIns.launch(next);

        Spinner where = pickup.findViewById(R.id.spinnerPickupLocation);
        assertEquals("Home address: 1 Mint Street, Springfield", where.getSelectedItem());
        assertEquals("555-0100", ((TextView) pickup.findViewById(R.id.txtPickupPhone)).getText().toString());
        ((EditText) pickup.findViewById(R.id.txtPickupDescription)).setText("Two boxes of coins");
        StandIns.tap(pickup.findViewById(R.id.btnSchedulePickup));

        View sent = pickup.findViewById(R.id.containerPickupSuccess);
        assertTrue(StandIns.waitUntil(() -> sent.getVisibility() == View.VISIBLE));
        JsonArray pickups = server.stored("pickups");
        JsonObject asked = pickups.get(pickups.size() - 1).getAsJsonObject();
        assertEquals("Two boxes of coins", asked.get("description").getAsString());
        assertEquals("1 Mint Street", asked.getAsJsonObject("address").get("address_line1").getAsString());
    }

    @Test
    public void aPickupWithoutDescriptionIsRefused() {
        StandIns.signIn();
        SchedulePickupActivity pickup = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SchedulePickupActivity.class));
        int before = server.stored("pickups").size();
        StandIns.tap(pickup.findViewById(R.id.btnSchedulePickup));
        View root = pickup.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("Please describe the items to pick up")));
        assertEquals(before, server.stored("pickups").size());
        assertEquals(View.GONE, pickup.findViewById(R.id.containerPickupSuccess).getVisibility());
    }

    /** From the intro to the photo grid. */
    private static GridView toPhotos(SellProcessActivity sell) {
        StandIns.tap(step(sell).getView().findViewById(R.id.btnNext));
        assertTrue(StandIns.waitUntil(() -> sell.findViewById(R.id.gridImages) != null));
        return sell.findViewById(R.id.gridImages);
    }

    /** Taps a photo slot, lets the camera take the photo and waits for its upload. */
    private static void takePhoto(SellProcessActivity sell, int slot) throws Exception {
        takePhoto(sell, slot, SellProcessApiFragment.STATUS_IDLE);
    }

    private static void takePhoto(SellProcessActivity sell, int slot, int uploadStatus) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        GridView grid = sell.findViewById(R.id.gridImages);
        grid.performItemClick(null, slot, slot);
        ShadowActivity.IntentForResult chooser = shadowOf(sell).getNextStartedActivityForResult();
        assertNotNull(chooser);
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo into the file the app's provider named.
        Files.write(new File(new File(app.getCacheDir(), ImageProvider.CONSIGNMENT_IMAGE_DIR), output.getLastPathSegment()).toPath(), PHOTO);
        shadowOf(sell).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(StandIns.waitUntil(() -> api(sell).getStatus() == uploadStatus));
    }

    private static View toDetails(SellProcessActivity sell) {
        StandIns.tap(step(sell).getView().findViewById(R.id.btnNext));
        assertTrue(StandIns.waitUntil(() -> step(sell) instanceof ConsignmentDetailsFragment && step(sell).getView() != null));
        return step(sell).getView();
    }

    private static void fill(View details, String description, String height, String width, String depth) {
        ((EditText) details.findViewById(R.id.txtDescription)).setText(description);
        ((EditText) details.findViewById(R.id.txtDimensionHeight)).setText(height);
        ((EditText) details.findViewById(R.id.txtDimensionWidth)).setText(width);
        ((EditText) details.findViewById(R.id.txtDimensionDepth)).setText(depth);
    }

    /** The message of the alert shown last, which is then closed. */
    private static String alert() {
        StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        return message;
    }

    static Fragment step(SellProcessActivity sell) {
        return sell.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static SellProcessApiFragment api(SellProcessActivity sell) {
        return (SellProcessApiFragment) sell.getSupportFragmentManager().findFragmentByTag(SellProcessApiFragment.TAG);
    }
}
