package com.fentazo.auctions.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtil {

    /**
     * Lets the user pick a mail app (chooser titled chooserTitle) with a new mail to the address,
     * with the subject and body filled in.
     */
    public static void sendEmail(final Context context, final String address, final String subject,
                                 final String body, final String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
