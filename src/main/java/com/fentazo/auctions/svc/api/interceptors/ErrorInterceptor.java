package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.ErrorMessage;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an error answer of the REST server (status 400 or more, body {"error": {...}}) into the
 * svc.err exception its error class names (ServerException.createInstance), thrown to the caller.
 * A 401 on a signed-in request also posts a SessionErrorEvent: the session is gone.
 */
public class ErrorInterceptor implements Interceptor {

    /** The error body's shape. */
    static final class ErrorBody {
        ErrorMessage error;
    }

    private final JsonParser jsonParser;

    public ErrorInterceptor(JsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() < 400) {
            // a success, or the WebSocket upgrade (101) of a live-sale room
            return response;
        }
        ResponseBody body = response.body();
        byte[] bytes = body == null ? new byte[0] : body.bytes();
        response.close();

        ErrorMessage error = null;
        try {
            ErrorBody parsed = jsonParser.fromJson(new ByteArrayInputStream(bytes), ErrorBody.class);
            error = parsed == null ? null : parsed.error;
        } catch (Exception e) {
            // not a JSON error body: reported from the status below
        }
        ServerException exception;
        if (error != null) {
            exception = ServerException.createInstance(error);
        } else {
            exception = new ServerException("HTTP " + response.code() + " " + response.message());
        }
        AuthController auth = AuthController.getInstance();
        if (response.code() == 401 && chain.request().header("Authorization") != null
                && auth != null && auth.isRegistered()) {
            EventBus.getDefault().post(new SessionErrorEvent(exception));
        }
        throw exception;
    }
}
