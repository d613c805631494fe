package com.elnoro.autoanswer.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class util_screen {
	public static int dpToPx(int dp) { return dp; }
	public static int pxToDp(int px) { return px; }
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) { return bitmap; }
	public static Drawable ScaleDrawable(Drawable drawable, int width) { return drawable; }
}
