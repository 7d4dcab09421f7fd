package com.misatec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content view of an activity, and the view of a screen stack, drawn by its elipsDrawable.
 */
public class ElipsLayout extends FrameLayout {
	public ElipsDrawable elipsDrawable;

	public ElipsLayout(Context context) {
		super(context);
	}

	public ElipsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
