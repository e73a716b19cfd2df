package com.fentazo.auctions.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

    /**
     * Lets the user pick a dialer (chooser titled chooserTitle) with the number filled in.
     */
    public static void callPhone(final Context context, final String phoneNumber, final String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
