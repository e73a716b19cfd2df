package com.fentazo.auctions.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's Gson, used by the REST client (through its converter factory) and by the live
 * auction client.
 */
public class JsonParser {

    private static JsonParser sInstance;

    private final Gson gson;

    private JsonParser() {
        gson = new GsonBuilder().create();
    }

    public static synchronized JsonParser getInstance() {
        if (sInstance == null) {
            sInstance = new JsonParser();
        }
        return sInstance;
    }

    public GsonConverterFactory getGsonConverterFactory() {
        return GsonConverterFactory.create(gson);
    }

    /**
     * Reads one JSON document of the given type from the stream and closes the stream.
     */
    public <T> T fromJson(final InputStream stream, final Class<T> type) throws JsonParsingException {
        try (Reader reader = new InputStreamReader(stream, Charset.forName("UTF-8"))) {
            return gson.fromJson(reader, type);
        } catch (JsonParseException | IOException e) {
            throw new JsonParsingException(e);
        }
    }

    public String toJson(final Object object) {
        return gson.toJson(object);
    }

    /**
     * A response body that is not the JSON the caller expects.
     */
    public static class JsonParsingException extends IOException {

        public JsonParsingException(final Throwable cause) {
            super(cause);
        }
    }
}
