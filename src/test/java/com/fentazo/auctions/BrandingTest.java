package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.BrandingActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.SplashScreenActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.auctions.AuctionsServer;

/** A tenant that automates its branding: the splash hands over to the branding download. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest {

    private static AuctionsServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIns.startServer();
        server.set("tenant.is_branding_automation_enabled", new JsonPrimitive(true));
    }

    @After
    public void dropEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void splashDownloadsTheBrandingThenGoesHome() {
        server.set("branding.brand", new JsonPrimitive("bidalotcoinauction"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();

        Intent next = startedBeforeTheSplashMovesOn();
        assertEquals(BrandingActivity.class.getName(), next.getComponent().getClassName());
        splash.pause().stop().destroy();
        ActivityController<BrandingActivity> branding = Robolectric.buildActivity(BrandingActivity.class, next).setup();

        next = StandIns.nextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        BrandingController controller = BaseApplication.getAppInstance().getBrandingController();
        assertTrue(StandIns.waitUntil(() -> controller.getIconManager().getSplashScreenLogoFile().exists()
                && controller.getIconManager().getLoginLogoFile().exists()));
        branding.pause().stop().destroy();

        SplashScreenActivity again = StandIns.launch(next);
        View root = ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(StandIns.waitUntil(() -> root.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) root.getBackground()).getColor() == 0xFFF2E8D5));
        do {
            next = StandIns.nextStartedActivity();
        } while (next != null && next.getComponent().getClassName().equals(SplashScreenActivity.class.getName()));
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedDownloadShowsTheErrorText() {
        server.set("branding.brand", new JsonPrimitive("another-house"));
        BrandingActivity activity = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), BrandingActivity.class));
        TextView status = activity.findViewById(R.id.textView);
        assertTrue(StandIns.waitUntil(() -> status.getText().toString().equals("Downloading data failed... Try again")));
    }

    /** A downloaded branding without graphics, as new as the tenant's: the logos saved before still serve and the splash opens. */
    @Test
    public void brandingWithoutGraphicsKeepsTheSavedLogosAndOpensTheSplash() throws Exception {
        server.set("branding.brand", new JsonPrimitive("bidalotcoinauction"));
        JsonObject seed = new JsonParser().parse(new java.io.InputStreamReader(AuctionsServer.class
                .getResourceAsStream("/stubs/auctions/seed.json"), "UTF-8")).getAsJsonObject().getAsJsonObject("branding");
        JsonObject withoutGraphics = seed.deepCopy();
        withoutGraphics.remove("graphics");
        server.set("branding", withoutGraphics);
        try {
            // The logos an earlier branding saved.
            java.io.File files = RuntimeEnvironment.getApplication().getFilesDir();
            assertTrue(new java.io.File(files, "logo.png").createNewFile() && new java.io.File(files, "logo_big.png").createNewFile());
            StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), BrandingActivity.class));
            Intent next = StandIns.nextStartedActivity();
            assertNotNull(next);
            assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.set("branding", seed);
        }
    }

    /**
     * The next activity started, running only what is due on the main looper, so the splash
     * screen's own timed move to the next screen cannot come first.
     */
    private static Intent startedBeforeTheSplashMovesOn() {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no activity started");
    }
}
