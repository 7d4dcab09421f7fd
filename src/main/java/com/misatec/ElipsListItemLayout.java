/*
 * Lays out a list row as a fixed-size ViewGroup whose first three children are coloured marker
 * views, created hidden in the constructor, followed by content added later. updateMode decides
 * which markers show and how far content is indented, then measures and lays out the row at once
 * at the given size. onLayout stacks the visible reorder handle and accessory from the right edge,
 * pins the editing control at the left, and stretches each content child between contentLeft and
 * the remaining right edge. removeContentView strips content but keeps the markers, so the row can
 * be filled again.
 */
package com.misatec;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row: holds the content view that the engine adds (or a default item's views) and the
 * editing control, reorder handle and accessory markers that updateMode shows.
 */
public class ElipsListItemLayout extends ViewGroup {
	/**
	 * Width in pixels of each marker column, and also the content indent when editing with
	 * indentation.
	 */
	private static final int MARKER_WIDTH = 24;

	public int userData;
	public int defItemData;
	private int position;
	/**
	 * Left edge of the content, either 0 or MARKER_WIDTH; updateMode sets it and onLayout reads
	 * it.
	 */
	private int contentLeft;
	private final View editingControl;
	private final View reorderHandle;
	private final View accessory;

	public ElipsListItemLayout(Context context, ElipsListAdapter adapter) {
		super(context);
		// The markers are added first, so they are children 0, 1 and 2 in this order and any
		// content starts at index 3.
		editingControl = addMarker(Color.RED);
		reorderHandle = addMarker(Color.BLUE);
		accessory = addMarker(Color.GRAY);
	}

	private View addMarker(int color) {
		View marker = new View(getContext());
		marker.setBackgroundColor(color);
		marker.setVisibility(GONE);
		addView(marker);
		return marker;
	}

	private boolean isMarker(View view) {
		return view == editingControl || view == reorderHandle || view == accessory;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void removeContentView() {
		// Walks backwards so that removing a child does not shift the indices still to be visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (!isMarker(getChildAt(i)))
				removeViewAt(i);
		}
	}

	public void updateMode(int dataOrDelegate, int width, int height, int mode, int editingStyle, int accessoryType,
			boolean canReorder, boolean isEditable, boolean shouldIndentWhileEditing) {
		// Mode 1 is editing. Example: mode 1, editingStyle 1, isEditable and canReorder true,
		// indent true gives a visible editing control and handle and content starting at 24.
		boolean editing = mode == 1;
		boolean showEditingControl = editing && isEditable && editingStyle != 0;
		editingControl.setVisibility(showEditingControl ? VISIBLE : GONE);
		reorderHandle.setVisibility(editing && canReorder ? VISIBLE : GONE);
		// The accessory depends only on accessoryType, not on the mode.
		accessory.setVisibility(accessoryType != 0 ? VISIBLE : GONE);
		contentLeft = showEditingControl && shouldIndentWhileEditing ? MARKER_WIDTH : 0;
		// Uses exact specs at the given size and keeps the current left and top, so the new marker
		// arrangement is applied immediately.
		measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// right shrinks by MARKER_WIDTH per visible marker, handle first. Width 320 with both
		// visible: handle 296 to 320, accessory 272 to 296, content ends at 272.
		int right = width;
		for (View marker : new View[] { reorderHandle, accessory }) {
			if (marker.getVisibility() == VISIBLE) {
				layoutChild(marker, right - MARKER_WIDTH, right, height);
				right -= MARKER_WIDTH;
			}
		}
		// The editing control is laid out at 0 to MARKER_WIDTH whatever its visibility; whether
		// content clears it depends on contentLeft.
		layoutChild(editingControl, 0, MARKER_WIDTH, height);
		for (int i = 0; i < getChildCount(); i++) {
			if (!isMarker(getChildAt(i)))
				layoutChild(getChildAt(i), contentLeft, right, height);
		}
	}

	private void layoutChild(View child, int left, int right, int height) {
		// Child coordinates are relative to this row, so each child spans the full height from 0.
		child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		child.layout(left, 0, right, height);
	}
}
