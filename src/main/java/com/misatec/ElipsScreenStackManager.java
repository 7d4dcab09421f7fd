package com.misatec;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Screen-stack mode: each stack the engine opens is shown in an ElipsScreenStackActivity, and its
 * layout is kept per index so that a stack shown again keeps the engine's widgets.
 */
public class ElipsScreenStackManager {
	public static boolean isScreenStack = false;
	public static ElipsBaseActivity currentActivity;
	static final HashMap<Integer, ElipsLayout> layouts = new HashMap<Integer, ElipsLayout>();

	public static void openScreenStack(int index, int flexWidget) {
		Activity from = ElipsPort.getInstance().getCurrentActivity();
		isScreenStack = true;
		ElipsLayout layout = layouts.get(index);
		if (layout == null) {
			layout = new ElipsLayout(from.getApplicationContext());
			layout.elipsDrawable = new ElipsDrawable();
			layout.setBackground(layout.elipsDrawable);
			layouts.put(index, layout);
		}
		layout.elipsDrawable.flexWidget = flexWidget;
		from.startActivity(new Intent(from, ElipsScreenStackActivity.class).putExtra("index", index));
	}
}
