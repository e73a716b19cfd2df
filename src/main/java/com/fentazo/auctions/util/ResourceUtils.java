package com.fentazo.auctions.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fentazo.auctions.ResourceStyleables;

import java.lang.reflect.Field;
import java.util.Locale;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    /**
     * Used to get resource file associated with a certain locale other than one being used
     */
    @NonNull
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // Copy first so setLocale does not alter the configuration held by the context's own
        // Resources.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Find a translated string
     *
     * @param context Context reference
     * @param string  English string
     * @return the matching string in the context's locale, null if none is found
     */
    @Nullable
    public static String getTranslatedString(Context context, String string) {
        Resources englishResources = getLocalizedResources(context, Locale.ENGLISH);
        // Find a matching id given a string
        Field[] idFields = ResourceStyleables.StringResourceIds.class.getFields();
        // Every field of StringResourceIds is scanned. The first whose English text equals the
        // argument exactly, case included, wins. Fields that fail to read or resolve are logged
        // and skipped.
        for (Field field : idFields) {
            try {
                // The fields are static, so the argument to get is ignored.
                int stringResourceId = (Integer) field.get(field.getType());
                String translated = englishResources.getString(stringResourceId);
                if (translated.equals(string)) {
                    return context.getResources().getString(stringResourceId);
                }
            } catch (Exception e) {
                LogUtil.LOGE(TAG, e.getLocalizedMessage());
            }
        }
        // No English string matched.
        return null;
    }
}
