package com.fentazo.auctions.util.permission;

import android.content.Context;

/**
 * Holds the pending runtime-permission request of the app: the activity that asks stores the
 * permissions, its request code and the callback here, and reads them back in
 * onRequestPermissionsResult.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionResult(int requestId, boolean granted);
    }

    public final Context context;

    public String[] permissions;

    /** -1 while no request is pending. */
    public int requestCode = -1;

    public PermissionCallback callback;

    public PermissionHelper(Context context) {
        this.context = context;
    }
}
