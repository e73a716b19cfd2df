package com.fentazo.auctions.svc;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A plain HTTP request built step by step (method, headers, body) and sent on the first call of
 * code() or stream(); used where the realtime server is called without Retrofit.
 */
public class RawHttpRequest
{
    private final OkHttpClient httpClient;
    private final Request.Builder builder;
    private String method = "GET";
    private MediaType mediaType;
    private String body;
    private Response response;

    public RawHttpRequest(OkHttpClient httpClient, String uri)
    {
        this.httpClient = httpClient;
        this.builder = new Request.Builder().url(uri);
    }

    public RawHttpRequest get()
    {
        method = "GET";
        return this;
    }

    public RawHttpRequest post()
    {
        method = "POST";
        return this;
    }

    public RawHttpRequest acceptsJson()
    {
        return header("Accept", "application/json");
    }

    public RawHttpRequest bearerToken(String token)
    {
        return header("Authorization", "Bearer " + token);
    }

    public RawHttpRequest basicAuth(String user, String password)
    {
        return header("Authorization", Credentials.basic(user, password));
    }

    public RawHttpRequest contentType(String type, String charset)
    {
        mediaType = MediaType.parse(type + "; charset=" + charset);
        return header("Content-Type", type + "; charset=" + charset);
    }

    public RawHttpRequest header(String name, String value)
    {
        builder.header(name, value);
        return this;
    }

    public RawHttpRequest send(String requestBody)
    {
        body = requestBody;
        return this;
    }

    private Response execute() throws IOException
    {
        if (response == null)
        {
            RequestBody requestBody = null;
            if (!"GET".equals(method))
            {
                requestBody = RequestBody.create(mediaType, body != null ? body : "");
            }
            builder.method(method, requestBody);
            response = httpClient.newCall(builder.build()).execute();
        }
        return response;
    }

    /**
     * Sends the request if it was not sent yet and returns the HTTP status code.
     */
    public int code() throws IOException
    {
        return execute().code();
    }

    /**
     * The response body; the request is sent first if it was not yet.
     */
    public InputStream stream() throws IOException
    {
        return execute().body().byteStream();
    }
}
