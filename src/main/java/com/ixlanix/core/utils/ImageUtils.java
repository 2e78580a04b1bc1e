/*
 * Loads, saves, scales and converts bitmaps. file2Bitmap reads only the image size first, then
 * decodes at a reduced sample size. bitmap2File writes PNG through FileUtils.open, so missing
 * folders are created. drawableToBitmap paints a drawable that has no bitmap of its own onto a new
 * one.
 */
package com.ixlanix.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Decodes the file scaled down by a power of two until it is no larger than needed for the
     * given size.
     */
    public static Bitmap file2Bitmap(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Example: a 4000x3000 image asked for 1000x700 gives 2 (2000x1500 fits), then 4 (1000x750
        // fits), and stops at 4 because 4000/8 = 500 < 1000. Both decoded sides stay at least the
        // requested size.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static void bitmap2File(Bitmap bitmap, File file) throws IOException {
        OutputStream out = FileUtils.open(file);
        try {
            // PNG is lossless, so the encoder ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size reports -1. Each side is raised to at least 1 pixel
        // because createBitmap rejects sizes of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
