package engine;

import android.view.View;
import android.widget.TextView;

import com.misatec.ElipsListAdapter;
import com.misatec.ElipsListDefaultItemData;
import com.misatec.ElipsListItemLayout;
import com.misatec.ElipsPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBaseAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native engine's lists behind ElipsListAdapter (a Robolectric shadow): serves
 * the lists that were set, and makes, renames and releases row views for their handles.
 */
@Implements(ElipsListAdapter.class)
public class ShadowElipsListAdapter extends ShadowBaseAdapter {
	public static class ListData {
		public int dataType;
		public boolean hasSection;
		public String[] titles;
		public int[][] rowHeights;
		/** Default rows per "section/row": text and imagePath. */
		public final Map<String, String[]> defaultRows = new HashMap<>();
	}

	public static final Map<Integer, ListData> lists = new HashMap<>();
	public static final Map<Integer, TextView> views = new HashMap<>();
	public static final Set<Integer> defaultItems = new HashSet<>();
	private static int lastHandle;

	@RealObject
	private ElipsListAdapter adapter;

	public static void reset() {
		lists.clear();
		views.clear();
		defaultItems.clear();
		lastHandle = 0;
	}

	public static ListData setList(int dataOrDelegate, boolean hasSection, String[] titles, int[][] rowHeights) {
		ListData list = new ListData();
		list.hasSection = hasSection;
		list.titles = titles;
		list.rowHeights = rowHeights;
		lists.put(dataOrDelegate, list);
		return list;
	}

	@Implementation
	protected String nativeTitleForSection(int dataOrDelegate, int section) {
		return lists.get(dataOrDelegate).titles[section];
	}

	@Implementation
	protected int nativeGetDataType(int dataOrDelegate) {
		return lists.get(dataOrDelegate).dataType;
	}

	@Implementation
	protected int nativeGetNumberOfSections(int dataOrDelegate) {
		return lists.get(dataOrDelegate).rowHeights.length;
	}

	@Implementation
	protected void nativeGetNumberOfRows(int dataOrDelegate, int sections, int[] rows) {
		for (int i = 0; i < sections; i++)
			rows[i] = lists.get(dataOrDelegate).rowHeights[i].length;
	}

	@Implementation
	protected int nativeGetRowHeight(int dataOrDelegate, int section, int row) {
		return lists.get(dataOrDelegate).rowHeights[section][row];
	}

	@Implementation
	protected int nativeHasSection(int dataOrDelegate) {
		return lists.get(dataOrDelegate).hasSection ? 1 : 0;
	}

	@Implementation
	protected int nativeGetView(int dataOrDelegate, int section, int row) {
		ElipsListItemLayout parent = ElipsPort.listParentView;
		TextView view = new TextView(parent.getContext());
		view.setText("section " + section + " row " + row);
		parent.addView(view);
		adapter.notifyListItemAdded(parent);
		views.put(++lastHandle, view);
		return lastHandle;
	}

	@Implementation
	protected int nativeUpdateView(int dataOrDelegate, int section, int row, int viewProperties) {
		views.get(viewProperties).setText("section " + section + " row " + row);
		return viewProperties;
	}

	@Implementation
	protected int nativeGetDefaultItemData(int dataOrDelegate, int section, int row, ElipsListDefaultItemData data) {
		String[] item = lists.get(dataOrDelegate).defaultRows.get(section + "/" + row);
		if (item == null)
			return 0;
		data.text = item[0];
		data.imagePath = item[1];
		defaultItems.add(++lastHandle);
		return lastHandle;
	}

	@Implementation
	protected void nativeReleaseView(int dataOrDelegate, int viewProperties) {
		View view = views.remove(viewProperties);
		if (view != null && view.getParent() instanceof ElipsListItemLayout)
			adapter.notifyListItemRemoved((ElipsListItemLayout) view.getParent());
	}

	@Implementation
	protected void nativeReleaseDefaultItemData(int dataOrDelegate, int viewProperties) {
		defaultItems.remove(viewProperties);
	}
}
