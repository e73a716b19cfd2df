package com.fentazo.auctions.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageBlurUtils {

    /**
     * A blurred copy of the bitmap: three box-blur passes of the radius in each direction, which
     * comes close to a gaussian blur. The source is left as it is.
     */
    public static Bitmap blurBitmap(final Context context, final Bitmap source, final int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, radius, true);
                boxBlur(buffer, pixels, width, height, radius, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel with its neighbours within radius along rows or columns; edges repeat. */
    private static void boxBlur(final int[] in, final int[] out, final int width, final int height,
                                final int radius, final boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), horizontal, width)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, horizontal, width)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[index(line, clamp(i - radius, length), horizontal, width)];
                int entering = in[index(line, clamp(i + radius + 1, length), horizontal, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int index(final int line, final int position, final boolean horizontal, final int width) {
        return horizontal ? line * width + position : position * width + line;
    }

    private static int clamp(final int position, final int length) {
        return position < 0 ? 0 : (position >= length ? length - 1 : position);
    }
}
