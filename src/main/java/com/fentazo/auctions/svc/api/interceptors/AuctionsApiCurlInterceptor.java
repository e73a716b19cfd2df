package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.util.LogUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each REST request as the curl command that repeats it (debug log only).
 */
public class AuctionsApiCurlInterceptor implements Interceptor {

    private static final String TAG = "Curl";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H '").append(headers.name(i)).append(": ").append(headers.value(i)).append('\'');
        }
        RequestBody body = request.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (type != null) {
                curl.append(" -H 'Content-Type: ").append(type).append('\'');
            }
            if (type == null || !"multipart".equals(type.type())) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                curl.append(" -d '").append(buffer.readUtf8().replace("'", "'\\''")).append('\'');
            }
        }
        curl.append(" '").append(request.url()).append('\'');
        LogUtil.LOGD(TAG, "%s", curl);
        return chain.proceed(request);
    }
}
