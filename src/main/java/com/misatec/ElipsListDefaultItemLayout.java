/*
 * Builds a default list row from the engine-filled data: a horizontal LinearLayout holding an
 * ImageView when imagePath is set, then a TextView with the text. That LinearLayout is added after
 * the three markers the base class creates, so it becomes child 3.
 */
package com.misatec;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A default list row: the item's image, when it has one, and its text.
 */
public class ElipsListDefaultItemLayout extends ElipsListItemLayout {

	public ElipsListDefaultItemLayout(ElipsListAdapter adapter, ElipsListDefaultItemData data, int width) {
		super(ElipsPort.elipsSurfaceView.getContext(), adapter);
		LinearLayout content = new LinearLayout(getContext());
		if (data.imagePath != null) {
			ImageView image = new ImageView(getContext());
			// imagePath is relative to workingDir, which ends with a slash; BitmapDrawable decodes
			// the file at the joined path.
			image.setImageDrawable(new BitmapDrawable(getResources(), ElipsPort.workingDir + data.imagePath));
			content.addView(image);
		}
		TextView text = new TextView(getContext());
		text.setText(data.text);
		content.addView(text);
		addView(content);
	}
}
