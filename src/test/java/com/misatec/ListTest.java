/*
 * Exercises ElipsListAdapter and the row layouts against a scripted engine list with sections of 2
 * and 3 rows, shown with or without section headers. Tests attach the list to a ListView through
 * listSetDataProvider as the engine would and lay it out at 320x470 with 1-pixel dividers. They
 * then check counts, headers, row contents, marker visibility, row reuse and release, position
 * mapping and y offsets.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import engine.ShadowElipsListAdapter;
import engine.ShadowElipsPort;

import org.junit.Test;

public class ListTest extends AppTestBase {
	/**
	 * Data handle passed to the adapter; properties are keyed by it together with section and row.
	 */
	private static final int DATA = 5;
	private ListView list;

	/** The engine's list: rows {10, 20} and {30, 40, 50} high. */
	private static ShadowElipsListAdapter.ListData data(boolean hasSection) {
		return ShadowElipsListAdapter.setList(DATA, hasSection, new String[] { "First", "Second" }, new int[][] { { 10, 20 }, { 30, 40, 50 } });
	}

	/** Hands the list to a ListView in the app's layout as the engine does. */
	private ElipsListAdapter show() {
		if (list == null) {
			list = new ListView(activity);
			list.setDividerHeight(1);
			activity.mainLayout.addView(list);
		}
		// Later calls reuse the same ListView, so they exercise the existing-adapter path.
		ElipsPort.getInstance().listSetDataProvider(list, DATA);
		return (ElipsListAdapter) list.getAdapter();
	}

	private ElipsListAdapter layOut() {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		return (ElipsListAdapter) list.getAdapter();
	}

	private ElipsListItemLayout row(int position) {
		return (ElipsListItemLayout) list.getChildAt(position);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void countsItemsAndReloadsWhenTheKindChanges() {
		data(true);
		ElipsListAdapter adapter = show();
		// With headers: 2 + 3 rows plus 2 headers = 7 positions.
		assertEquals(7, adapter.getCount());
		int[] changes = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		show();
		// The same data again only notifies the observer, once.
		assertEquals(1, changes[0]);
		data(false);
		// Dropping the headers keeps the adapter but sets it again on the ListView, so the
		// observer is not notified; the count becomes 5.
		assertSame(adapter, show());
		assertEquals(5, adapter.getCount());
		assertEquals(1, changes[0]);
	}

	@Test
	public void headersAndRowsAreLaidOut() {
		data(true);
		ElipsListAdapter adapter = show();
		adapter.setSectionBackgroundColor(0x336699);
		adapter.setSectionTextColor(-1);
		adapter.setSectionGravity(Gravity.CENTER);
		layOut();
		// Position 3 is the second header, after header, 10 and 20.
		TextView header = (TextView) list.getChildAt(3);
		assertEquals("Second", text(header));
		// The background 0x336699 is given full alpha.
		assertEquals(0xFF336699, ((ColorDrawable) header.getBackground()).getColor());
		// A text colour of -1 leaves the text black.
		assertEquals(0xFF000000, header.getCurrentTextColor());
		assertEquals(Gravity.CENTER, header.getGravity());
		assertEquals(320, header.getWidth());
		// Child 2 is section 0's second row, 20 high.
		assertEquals(20, list.getChildAt(2).getHeight());
	}

	@Test
	public void engineRowsAndDefaultRowsAreShown() {
		// Row 0/0 comes from default item data with an image; the other rows are engine views.
		data(false).defaultRows.put("0/0", new String[] { "Photo", "img.png" });
		show();
		ElipsListAdapter adapter = layOut();
		// Index 3 skips the three markers.
		LinearLayout defaultContent = (LinearLayout) row(0).getChildAt(3);
		assertTrue(row(0) instanceof ElipsListDefaultItemLayout);
		assertTrue(defaultContent.getChildAt(0) instanceof ImageView);
		assertEquals("Photo", text(defaultContent.getChildAt(1)));
		ElipsListItemLayout engineRow = row(1);
		int handle = engineRow.userData;
		assertEquals("section 0 row 1", text(engineRow.getChildAt(3)));
		// Reusing the row for position 2 keeps its engine handle but swaps its content to section
		// 1 row 0.
		adapter.getView(2, engineRow, list);
		assertEquals(handle, engineRow.userData);
		assertEquals("section 1 row 0", text(engineRow.getChildAt(3)));
	}

	private static int[] shown(ElipsListItemLayout row) {
		int[] visible = new int[4];
		for (int i = 0; i < 3; i++)
			visible[i] = row.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		visible[3] = row.getChildAt(3).getLeft();
		return visible;
	}

	@Test
	public void propertiesApplyInNormalAndEditMode() {
		data(false);
		// editingStyle, accessoryType, editingAccessoryType, canReorder, isEditable, shouldIndentWhileEditing
		ShadowElipsPort.properties.put(DATA + "/0/0", new int[] { 1, 1, 0, 1, 1, 1 });
		ElipsListAdapter adapter = show();
		layOut();
		// editing control, reorder handle, accessory shown, and the content's left edge
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, shown(row(0)));
		// Edit mode shows the editing control and handle, hides the accessory and indents content
		// by 24.
		adapter.setMode(1);
		adapter.getView(0, row(0), list);
		assertArrayEquals(new int[] { 1, 1, 0, 24 }, shown(row(0)));
	}

	@Test
	public void dataProviderIsIgnoredWhileARowIsBuilt() {
		data(false);
		ElipsListAdapter adapter = show();
		data(true);
		// While the flag is set the header data is ignored, so the count stays at 5.
		ElipsPort.discardListSetDataProvider = true;
		show();
		assertEquals(5, adapter.getCount());
		// A layout pass clears the flag, and the next call picks up the headers: 7.
		layOut();
		assertFalse(ElipsPort.discardListSetDataProvider);
		show();
		assertEquals(7, adapter.getCount());
	}

	@Test
	public void rowsAreReleasedWhenReplacedAndOnClear() {
		data(false).defaultRows.put("0/0", new String[] { "Photo", null });
		ElipsListAdapter adapter = show();
		layOut();
		ElipsListItemLayout old = row(1);
		// A fresh row for position 1 releases the old one: its handle is zeroed and only the three
		// markers remain.
		adapter.getView(1, null, list);
		assertEquals(0, old.userData);
		assertEquals(3, old.getChildCount());
		assertEquals(4, ShadowElipsListAdapter.views.size());
		adapter.getView(0, null, list);
		assertEquals(1, ShadowElipsListAdapter.defaultItems.size());
		// clearList releases every engine view and default item.
		adapter.clearList();
		assertTrue(ShadowElipsListAdapter.views.isEmpty());
		assertTrue(ShadowElipsListAdapter.defaultItems.isEmpty());
	}

	@Test
	public void positionsMapToIndexPathsAndBack() {
		data(true);
		ElipsListAdapter adapter = show();
		ElipsListAdapter.IndexPath path = adapter.new IndexPath();
		// Position 3 is section 1's header and 4 its first row; position 7 is past the end,
		// returns false and leaves section at 2, one past the last.
		assertTrue(adapter.positionToIndexPath(3, path));
		assertTrue(path.isSectionHeader);
		assertTrue(adapter.positionToIndexPath(4, path));
		assertArrayEquals(new int[] { 1, 0 }, new int[] { path.section, path.row });
		assertEquals(4, adapter.getPositionForIndexPath(1, 0));
		assertFalse(adapter.positionToIndexPath(7, path));
		assertEquals(2, path.section);
		data(false);
		show();
		// Without headers, position 2 is section 1 row 0.
		assertTrue(adapter.positionToIndexPath(2, path));
		assertArrayEquals(new int[] { 1, 0 }, new int[] { path.section, path.row });
		assertFalse(path.isSectionHeader);
		assertEquals(2, adapter.getPositionForIndexPath(1, 0));
	}

	@Test
	public void nextAndPreviousCrossTheSectionBoundary() {
		data(true);
		ElipsListAdapter adapter = show();
		ElipsListAdapter.IndexPath last = adapter.new IndexPath();
		ElipsListAdapter.IndexPath first = adapter.new IndexPath();
		// Row 1 is the last in section 0: next crosses to section 1 row 0, previous crosses back,
		// and nothing precedes 0/0.
		last.row = 1;
		assertTrue(adapter.getNextIndexPath(last, first));
		assertArrayEquals(new int[] { 1, 0 }, new int[] { first.section, first.row });
		assertTrue(adapter.getPreviousIndexPath(first, last));
		assertArrayEquals(new int[] { 0, 1 }, new int[] { last.section, last.row });
		first.section = 0;
		assertFalse(adapter.getPreviousIndexPath(first, last));
	}

	@Test
	public void yAddsHeadersRowsAndDividers() {
		data(true);
		ElipsListAdapter adapter = show();
		// Before layout the headers count as 0 high: rows 10 + 20 plus four 1-pixel dividers = 34.
		assertEquals(34, adapter.getYForPosition(list, 4));
		assertEquals(34, adapter.getYForIndexPath(list, 1, 0));
		layOut();
		// After layout the real header height counts: two headers with dividers, 10+1 and 20+1 for
		// section 0, then 30+1.
		int header = list.getChildAt(0).getHeight() + 1;
		assertEquals(2 * header + 32 + 31, adapter.getYForIndexPath(list, 1, 1));
		// Position 0 starts at 0.
		assertEquals(0, adapter.getYForPosition(list, 0));
	}
}
