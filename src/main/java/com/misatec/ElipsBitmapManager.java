/*
 * Caches at most one shared bitmap per pixel format, 32-bit ARGB_8888 or 16-bit RGB_565, and
 * reuses it while the requested width and height match; any mismatch calls clear().
 */
package com.misatec;

import android.graphics.Bitmap;

public class ElipsBitmapManager {
	private static Bitmap bitmap16 = null;
	private static Bitmap bitmap32 = null;

	public static Bitmap getBitmap(boolean is32, int desiredWidth, int desiredHeight) {
		Bitmap bitmap;
		if (is32) {
			// drop the cached bitmap when its size differs, as when its orientation is swapped
			if ((bitmap32 != null) && ((bitmap32.getWidth() != desiredWidth) || (bitmap32.getHeight() != desiredHeight))) {
				// clear() recycles both cached bitmaps, so the 16-bit one is also rebuilt on its
				// next request.
				clear();
			}
			
			if (bitmap32 == null) {
				bitmap32 = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
			}
			bitmap = bitmap32;
		}
		else {
			if ((bitmap16 != null) && ((bitmap16.getWidth() != desiredWidth) || (bitmap16.getHeight() != desiredHeight))) {
				clear();
			}			
			
			if (bitmap16 == null) {
				bitmap16 = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.RGB_565);
			}
			bitmap = bitmap16;
		}

		return bitmap;
	}

	
	/**
	 * Bitmaps returned earlier are recycled here and must not be drawn afterwards.
	 */
	public static void clear() {
		if (bitmap16 != null) {
			bitmap16.recycle();
			bitmap16 = null;
		}
		if (bitmap32 != null) {
			bitmap32.recycle();
			bitmap32 = null;
		}
	}
}
