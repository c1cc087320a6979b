/*
 * Decodes a bitmap in two passes: a bounds-only pass gives the source size, then a power-of-two
 * inSampleSize is picked for the pixel pass.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public abstract class BitmapDecoder {
    private int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("ImageDecoder", "origin, w= " + width + " h=" + height);
        int inSampleSize = 1;

        // Example: a 4000x3000 source with a 1000x750 request halves to 2000x1500, and the loop
        // doubles 1 to 2 to 4, stopping when 1500/4 = 375 falls below 750; 4000/4 by 3000/4 is
        // 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public abstract Bitmap decode(BitmapFactory.Options options);

    public final Bitmap decodeSampled(int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this pass only fills outWidth and outHeight; decode runs
        // twice, so a subclass must read its source from the start both times.
        decode(options);

        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return decode(options);
    }
}
