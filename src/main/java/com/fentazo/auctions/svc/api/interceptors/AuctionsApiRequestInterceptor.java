package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.svc.api.auctions.AuctionsRetrofitApi;
import com.fentazo.auctions.util.AuthController;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every REST request carries: JSON accepted, the device language, and the
 * signed-in user's bearer token when there is one (unless the call asks to go without it).
 */
public class AuctionsApiRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean useSession = !"false".equals(request.header(AuctionsRetrofitApi.USE_SESSION_HEADER));
        Request.Builder builder = request.newBuilder()
                .removeHeader(AuctionsRetrofitApi.USE_SESSION_HEADER)
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
        AuthController auth = AuthController.getInstance();
        String token = auth == null ? null : auth.getAuthToken();
        if (useSession && token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
