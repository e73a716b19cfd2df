package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures each REST call (method, path, status, duration) for the app's analytics log.
 */
public class AnalyticsInterceptor implements Interceptor {

    private static final String TAG = "ApiAnalytics";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long millis = (System.nanoTime() - start) / 1000000L;
        LogUtil.LOGD(TAG, "%s %s -> %d in %d ms", request.method(), request.url().encodedPath(),
                response.code(), millis);
        return response;
    }
}
