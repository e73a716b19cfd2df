package com.fentazo.auctions.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

import com.google.gson.Gson;

/**
 * A disk cache of objects kept as JSON, one file per key in the app's cache folder. When the
 * files outgrow the cache size, the least recently written ones are removed.
 */
public class ObjectCacheWrapper {

    private static final String TAG = "ObjectCacheWrapper";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File directory;
    private final long maxSize;
    private final Gson gson = new Gson();

    public ObjectCacheWrapper(final Context context, final int cacheSize) throws IOException {
        directory = new File(context.getCacheDir(), "object-cache");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        maxSize = cacheSize;
    }

    /** Stores the object under the key; a null object removes the key. */
    public synchronized void put(final String key, final Object value) {
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            gson.toJson(value, writer);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Cannot write %s", key);
            file.delete();
        }
        trim();
    }

    /**
     * @return the object stored under the key, read as the given type, or null when there is none
     * or it cannot be read
     */
    public synchronized Object get(final String key, final Class<?> clazz, final Type type) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF8)) {
            return clazz.cast(gson.fromJson(reader, type != null ? type : clazz));
        } catch (Exception e) {
            LogUtil.LOGE(TAG, e, "Cannot read %s", key);
            return null;
        }
    }

    private File fileFor(final String key) {
        return new File(directory, Integer.toHexString(key.hashCode()) + ".json");
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
