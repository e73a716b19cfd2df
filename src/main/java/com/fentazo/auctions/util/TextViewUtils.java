package com.fentazo.auctions.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java9.util.function.Function;

public class TextViewUtils {

    /**
     * Shows the HTML in the text view. A tap on one of its links hands the link's URL to
     * linkHandler instead of opening it.
     */
    public static void setTextViewHTMLLinks(final TextView textView, final String html,
                                            final Function<String, ?> linkHandler) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    linkHandler.apply(span.getURL());
                }
            }, start, end, flags);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Tints the text view's compound drawables with the color. */
    public static void setTextViewDrawableColor(final TextView textView, final int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /** True when the text view's last line is cut off; false before the view is laid out. */
    public static boolean isTextViewEllipsized(final TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }
}
