package com.misatec;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Background of a screen stack's layout: draws the engine's picture of the widget flexWidget, the
 * shared 32-bit bitmap that the engine paints on widgetNeedDisplay.
 */
public class ElipsDrawable extends Drawable {
	public int width;
	public int height;
	public int flexWidget;

	@Override
	public void draw(Canvas canvas) {
		if (width > 0 && height > 0)
			canvas.drawBitmap(ElipsBitmapManager.getBitmap(true, width, height), 0, 0, null);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
