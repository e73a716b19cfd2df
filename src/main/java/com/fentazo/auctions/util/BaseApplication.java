/*
 * Builds the app-wide services once at process start and hands them to activities and other code
 * through getters and the static getAppInstance. onCreate runs a fixed order: the singleton is
 * published, server prefs and auth are initialised, then the HTTP client and API adapter, the job
 * queue, the object cache, and finally the controllers built on that queue and cache. Two extra
 * EventBus instances are created lazily, and the timed-auction socket service is started or
 * stopped through a started flag held in TimedResponseCache. Later steps read values set by
 * earlier ones, so reordering onCreate can leave them with null inputs.
 */
package com.fentazo.auctions.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.bidding.ArtistsController;
import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.bidding.CategoriesController;
import com.fentazo.auctions.bidding.GcmController;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.bidding.SearchController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.gcm.GcmDefaultReceiver;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsRetrofitApi;
import com.fentazo.auctions.svc.api.interceptors.AnalyticsInterceptor;
import com.fentazo.auctions.svc.api.interceptors.AuctionsApiCurlInterceptor;
import com.fentazo.auctions.svc.api.interceptors.AuctionsApiRequestInterceptor;
import com.fentazo.auctions.svc.api.interceptors.ErrorInterceptor;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.job.GetCurrencyJob;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.PicassoImageProvider;
import com.fentazo.auctions.util.permission.PermissionHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate and read through getAppInstance; null before that point.
     */
    private static BaseApplication sAppInstance;

    private OkHttpClient mClient;
    private AuctionsApiServiceAdapter mAuctionsApiServiceAdapter;
    private JobManager mJobManager;
    private ObjectCacheWrapper mObjectCacheManager;
    /**
     * Buses separate from the default one, each created on first request.
     */
    private EventBus mLiveSalesEventBus;
    private EventBus mTimedAuctionSocketEventBus;

    //Controllers
    private UserController mUserController;
    private AuctionController mAuctionController;
    private LotController mLotController;
    private BidController mBidController;
    private GcmController mGcmController;
    private ArtistsController mArtistsController;
    private CategoriesController mCategoriesController;
    private SearchController mSearchController;

    //Helpers
    private PermissionHelper mPermissionHelper;
    private KeyStoreHelper mKeyStoreHelper;
    private BrandingController mBrandingController;

    private Auth0Login authLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first because later steps and activity constructors reach the application
        // through getAppInstance.
        sAppInstance = this;
        // Analytics collection follows the tenant build flag.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(TenantBuildRules.getInstance().isUsingFirebaseAnalytics());
        // Must run before initApiHandler, which reads the server URL as Retrofit's base URL.
        RESTServerPrefs.getInstance().init(this);

        initHelpers(getApplicationContext());
        // Must run before initApiHandler, which passes the AuthController instance to the API
        // adapter.
        AuthController.init(this);

        initApiHandler();

        initJobManager();

        // 10485760 bytes is 10 MiB (10 × 1024 × 1024).
        initPersistence(getCacheDir(), 10485760);

        // Runs after the job manager and cache exist because the controllers are built on them; if
        // cache creation failed, the controllers receive null.
        initControllers(getApplicationContext(), mJobManager, mObjectCacheManager);

        // Both steps apply only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerDefaultReceiver();
            createNotificationChannel();
        }

        ImageLoaderWrapper.init(this);
        PicassoImageProvider.getInstance().init(this);
    }

    /**
     * Set custom default receiver to handle custom notifications
     */
    private void registerDefaultReceiver() {
        // Listens for broadcasts whose action is the push notification class name; registered on
        // the application, so it lasts for the process.
        IntentFilter intentFilter = new IntentFilter(com.fentazo.auctions.svc.node.PushNotification.class.getName());
        registerReceiver(new GcmDefaultReceiver(), intentFilter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before most
        // app classes are loaded.
        MultiDex.install(this);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // From Android O a notification must name a channel; this creates one with this id and
            // default importance, titled with the app name.
            NotificationChannel channel = new NotificationChannel("com.fentazo.auctions.bidalotcoinauction", name, NotificationManager.IMPORTANCE_DEFAULT);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initApiHandler() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final File cacheLocation = getCacheDir();
        final JsonParser jsonParser = JsonParser.getInstance();
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor();
        // Taken from the manifest's debuggable flag, so non-debuggable builds log no HTTP bodies
        // and add no curl interceptor.
        final boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        LogUtil.LOGD(TAG, "initializing HttpCache %s : %d bytes", cacheLocation.getPath(), 10485760);
        // Responses are cached on disk in the cache directory, up to 10 MiB.
        builder.cache(new Cache(cacheLocation, 10485760L));
        // OkHttp runs application interceptors in the order added, so the logging and curl
        // interceptors see each request after AuctionsApiRequestInterceptor has handled it.
        builder.addInterceptor(new AuctionsApiRequestInterceptor());
        builder.addInterceptor(loggingInterceptor);
        if (debuggable) {
            builder.addInterceptor(new AuctionsApiCurlInterceptor());
        }
        builder.addInterceptor(new ErrorInterceptor(jsonParser));
        builder.addInterceptor(new AnalyticsInterceptor());
        // Connect, read and write each time out after 60 seconds.
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        mClient = builder.build();

        // Retrofit tries converter factories in order, so the scalars factory takes plain strings
        // and primitives and Gson takes the rest.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(RESTServerPrefs.getInstance().getServerURL())
                .client(mClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(jsonParser.getGsonConverterFactory())
                .build();
        AuctionsRetrofitApi auctionsRetrofitApi = retrofit.create(AuctionsRetrofitApi.class);
        // The adapter wraps the client, the generated API and the auth controller; getApiService
        // returns it.
        mAuctionsApiServiceAdapter = new AuctionsApiServiceAdapter(mClient, auctionsRetrofitApi, AuthController.getInstance());
    }

    private void initJobManager() {
        Configuration.Builder builder = new Configuration.Builder(this);
        CustomLogger logger = new CustomLogger() {
            private static final String LOGGER_TAG = "JobMgr";
            @Override
            public void d(String text, Object... args) {
                // Job queue logs go to LogUtil under the tag JobMgr.
                LogUtil.LOGD(LOGGER_TAG, text, args);
            }

            @Override
            public void e(Throwable t, String text, Object... args) {
                LogUtil.LOGE(LOGGER_TAG, t, text, args);
            }

            @Override
            public void e(String text, Object... args) {
                LogUtil.LOGE(LOGGER_TAG, null, text, args);
            }

            @Override
            public boolean isDebugEnabled() {
                // Debug logging is reported as off, so the queue treats its debug output as
                // disabled.
                return false;
            }
        };
        builder.customLogger(logger);
        // The queue runs one to three consumers; with load factor 3 a consumer is added for each
        // three queued jobs, and idle extra consumers stop after 60 seconds.
        builder.minConsumerCount(1);
        builder.maxConsumerCount(3);
        builder.loadFactor(3);
        builder.consumerKeepAlive(60);
        final Configuration config = builder.build();
        mJobManager = new JobManager(this, config);
    }

    private void initPersistence(final File cacheLocation, final int cacheSize) {
        try {
            // On IOException the cache stays null and only an error is logged.
            mObjectCacheManager = new ObjectCacheWrapper(this, cacheSize);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to initialize ObjectCache.");
        }
    }

    private void initControllers(final Context context, final JobManager jobManager, final ObjectCacheWrapper cache) {
        mUserController = new UserController(context, jobManager, cache);

        // A registered user's profile fetch is queued at startup; activities refresh it again in
        // onStart once it is over an hour old.
        if (AuthController.getInstance().isRegistered()) {
            mUserController.refreshUserDetails();
        }

        // Currency data is fetched in the background at each process start, on the same job
        // manager passed in.
        mUserController.jobManager.addJobInBackground(new GetCurrencyJob());

        mAuctionController = new AuctionController(jobManager);

        mLotController = new LotController(jobManager);

        mBidController = new BidController(jobManager);

        mGcmController = new GcmController(getApplicationContext(), jobManager);

        mCategoriesController = new CategoriesController(jobManager);

        mArtistsController = new ArtistsController(jobManager);

        mSearchController = new SearchController(jobManager);

        // Branding and Auth0 login take the application itself rather than the context parameter.
        mBrandingController = new BrandingController(BaseApplication.this);

        authLogin = new Auth0Login(BaseApplication.this);
    }

    private void initHelpers(Context context) {
        mPermissionHelper = new PermissionHelper(context);
        mKeyStoreHelper = KeyStoreHelper.getInstance(context);
    }

    private void initDeveloperMode() {
        Log.i(TAG, "INIT DEVELOPER MODE -------------------------------");
        // These policies only log violations: disk and network access on the calling thread, plus
        // leaked activities, SQLite objects and closable objects.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectActivityLeaks()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public ImageLoaderWrapper getImageLoader() {
        return ImageLoaderWrapper.getImageLoader();
    }

    public EventBus getLiveSalesEventBus() {
        // Created on first request and then reused for the life of the process.
        if(mLiveSalesEventBus == null) {
            LogUtil.LOGD(TAG, "Initializing LiveSales:EventBus");
            mLiveSalesEventBus = new EventBus();
        }

        return mLiveSalesEventBus;
    }

    public EventBus getTimedAuctionSocketEventBus() {
        if(mTimedAuctionSocketEventBus == null) {
            LogUtil.LOGD(TAG, "Initializing TimedAuctionSocket:EventBus");
            mTimedAuctionSocketEventBus = new EventBus();
        }

        return mTimedAuctionSocketEventBus;
    }

    public AuctionsApiServiceAdapter getApiService() {
        return mAuctionsApiServiceAdapter;
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public ObjectCacheWrapper getObjectCacheManager() {
        return mObjectCacheManager;
    }

    public UserController getUserController() {
        return mUserController;
    }

    public LotController getLotController() {
        return mLotController;
    }

    public BidController getBidController() {
        return mBidController;
    }

    public AuctionController getAuctionController() {
        return mAuctionController;
    }

    public GcmController getGcmController() {
        return mGcmController;
    }

    public ArtistsController getArtistsController() {
        return mArtistsController;
    }

    public CategoriesController getCategoriesController() {
        return mCategoriesController;
    }

    public SearchController getSearchController() {
        return mSearchController;
    }

    public final PermissionHelper getPermissionHelper() {
        return mPermissionHelper;
    }

    public final KeyStoreHelper getKeyStoreHelper() {
        return mKeyStoreHelper;
    }

    public static BaseApplication get(Context context) {
        // The cast throws ClassCastException if the application context is not a BaseApplication.
        return (BaseApplication)context.getApplicationContext();
    }

    /**
     * Called from BaseActivity.onResume; it starts the socket service at most once while the
     * started flag is set.
     */
    public void startTimedSocketServiceIfNeeded() {
        UserController userController = getUserController();
        SharedPreferences sharedPref = Prefs.get(this);
        // A stored "timedSocket" value wins; the user's selected country is the default when the
        // key is absent.
        String timedSocketUrl = sharedPref.getString("timedSocket", userController.selectedCountry);

        // If the read still yields null, selectedCountry is tried again; if that is null too, the
        // service is not started.
        if(timedSocketUrl == null) {
            timedSocketUrl = userController.selectedCountry;
        }

        LogUtil.LOGD(TAG, "Timed Websocket url: " + timedSocketUrl);

        if(timedSocketUrl == null) {
            LogUtil.LOGD(TAG, "No websocket url, TimedAuctionService will not start");
            return;
        }

        // An empty value also skips the start, and the flag is set before startService so a quick
        // second resume does not start it again.
        if (!TextUtils.isEmpty(timedSocketUrl) && !TimedResponseCache.getInstance().isServiceStarted()) {
            LogUtil.LOGD(TAG, "Starting TimedAuctionService");
            TimedResponseCache.getInstance().setServiceStarted(true);
            Intent timedAuctionSocketService = new Intent(this, TimedAuctionService.class);
            timedAuctionSocketService.putExtra(TimedAuctionService.EXTRA_SOCKET_URL, timedSocketUrl);

            this.startService(timedAuctionSocketService);
        }
    }

    public void killTimedSocketService() {
        // Clearing the flag lets the next startTimedSocketServiceIfNeeded call start the service
        // again.
        if (TimedResponseCache.getInstance().isServiceStarted()) {
            TimedResponseCache.getInstance().setServiceStarted(false);
            this.stopService(new Intent(this, TimedAuctionService.class));
        }
    }

    public static BaseApplication getAppInstance() {
        return sAppInstance;
    }

    public BrandingController getBrandingController() {
        return mBrandingController;
    }

    public final Auth0Login getAuthLogin() {
        return authLogin;
    }

}
