package com.fentazo.auctions.automation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The branding manager handed to the build rules beside the configuration manager.
 */
public class VariableManager extends Manager {

    public VariableManager(@NonNull Context context, @Nullable BrandingResponse brandingResponse) {
        super(context, brandingResponse);
    }
}
