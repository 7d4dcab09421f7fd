/*
 * Hosts a stored screen-stack layout. It takes the layout kept for the intent's index, detaches it
 * from any earlier activity, sizes its drawable to the available area, adds it and marks itself
 * just created.
 */
package com.misatec;

import android.os.Bundle;
import android.view.ViewGroup;

import com.cliniquematignon55.AppsVision.R;

/**
 * Shows the screen stack given by the intent's "index".
 */
public class ElipsScreenStackActivity extends ElipsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to stack 0.
		index = getIntent().getIntExtra("index", 0);
		setContentView(R.layout.main);
		mainLayout = findViewById(R.id.elipsContentView);
		child = ElipsScreenStackManager.layouts.get(index);
		// A View can have only one parent, so a layout still attached to an earlier activity must
		// be removed first.
		ViewGroup parent = (ViewGroup) child.getParent();
		if (parent != null) {
			parent.removeView(child);
			childWasAlreadyParented = true;
		}
		Dimension dim = new Dimension();
		getSize(dim);
		child.elipsDrawable.width = dim.width;
		child.elipsDrawable.height = dim.height;
		mainLayout.addView(child);
		isJustCreated = true;
	}
}
