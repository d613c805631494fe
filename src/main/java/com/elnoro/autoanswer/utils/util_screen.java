/*
 * Static helpers that convert between dp and pixels with the system density, and that draw bitmaps
 * or drawables into new ARGB_8888 bitmaps.
 */
package com.elnoro.autoanswer.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Screen sizes by the system's display metrics, so no Context is needed.
 */
public class util_screen {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 and so 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Also rounded, so conversions lose detail: 5 px at density 1.5 gives 3.33, so 3 dp, which
        // converts back to 5 px.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Copies the bitmap with its corners rounded by the given radius; a radius of the bitmap's
     * size or more gives a round picture.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // The rounded shape drawn just before acts as a mask; SRC_IN keeps the bitmap only where
        // it is opaque, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Draws the drawable into a bitmap of the given width, keeping its aspect ratio.
     */
    public static Drawable ScaleDrawable(Drawable drawable, int width) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Square when the drawable has no intrinsic size, since getIntrinsicWidth then returns -1.
        int height = width;
        if (w > 0 && h > 0) {
            // A 200x50 drawable at width 100 gives height 25; max keeps at least 1 px for very
            // wide ones, since a zero height fails createBitmap.
            height = Math.max(1, width * h / w);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The caller's drawable keeps these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
