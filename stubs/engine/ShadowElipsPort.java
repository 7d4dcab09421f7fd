package engine;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.misatec.ElipsBitmapManager;
import com.misatec.ElipsListProperties;
import com.misatec.ElipsPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine behind ElipsPort (a Robolectric shadow): logs each call, answers
 * menus and list properties from what was set, and paints widgets in one solid colour.
 */
@Implements(ElipsPort.class)
public class ShadowElipsPort {
	public static final int WIDGET_COLOR = Color.rgb(40, 120, 200);
	public static final List<String> calls = new ArrayList<>();
	public static String[] menuLabels;
	public static String[] menuIcons;
	/** Properties per "dataOrDelegate/section/row", in ElipsListProperties' field order. */
	public static final Map<String, int[]> properties = new HashMap<>();

	public static void reset() {
		calls.clear();
		menuLabels = null;
		menuIcons = null;
		properties.clear();
	}

	private static void log(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			boolean plain = a == null || a instanceof Number || a instanceof Boolean || a instanceof String;
			line.append(i > 0 ? ", " : "").append(plain ? a : a.getClass().getSimpleName());
		}
		calls.add(line.append(')').toString());
	}

	private static void fillMenu() {
		ElipsPort.applicationMenuLabelArray = menuLabels;
		ElipsPort.applicationMenuIconArray = menuIcons;
	}

	@Implementation
	protected void dispatchKeyEvent(int action, int keyCode, int unicodeChar) {
		log("dispatchKeyEvent", action, keyCode, unicodeChar);
	}

	@Implementation
	protected void activityResumed(Activity activity) {
		log("activityResumed", activity);
	}

	@Implementation
	protected void activityPaused(Activity activity) {
		log("activityPaused", activity);
	}

	@Implementation
	protected void memoryFull() {
		log("memoryFull");
	}

	@Implementation
	protected void screenStackAdd(int index) {
		log("screenStackAdd", index);
	}

	@Implementation
	protected void screenStackRemove(int index) {
		log("screenStackRemove", index);
	}

	@Implementation
	protected void screenStackSetSize(int index, int width, int height) {
		log("screenStackSetSize", index, width, height);
	}

	@Implementation
	protected void screenStackEnterScreenView(int index) {
		log("screenStackEnterScreenView", index);
	}

	@Implementation
	protected void screenStackExitScreenView(int index) {
		log("screenStackExitScreenView", index);
	}

	@Implementation
	protected void screenStackGetMenu(int index) {
		log("screenStackGetMenu", index);
		fillMenu();
	}

	@Implementation
	protected void screenStackCallMenuItem(int index, int itemId) {
		log("screenStackCallMenuItem", index, itemId);
	}

	@Implementation
	protected void applicationGetMenu() {
		log("applicationGetMenu");
		fillMenu();
	}

	@Implementation
	protected void applicationCallMenuItem(int itemId) {
		log("applicationCallMenuItem", itemId);
	}

	@Implementation
	protected void widgetNeedDisplay(View view, int flexWidget, int x, int y, int width, int height) {
		log("widgetNeedDisplay", view, flexWidget, x, y, width, height);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, WIDGET_COLOR);
		ElipsBitmapManager.getBitmap(true, x + width, y + height).setPixels(pixels, 0, width, x, y, width, height);
		view.invalidate();
	}

	@Implementation
	protected void storeImageDoneCallback() {
		log("storeImageDoneCallback");
	}

	@Implementation
	protected void storeImageAbortedCallback() {
		log("storeImageAbortedCallback");
	}

	@Implementation
	protected void playVideoEnded() {
		log("playVideoEnded");
	}

	@Implementation
	protected void listGetProperties(int dataOrDelegate, int section, int row, ElipsListProperties p) {
		int[] v = properties.getOrDefault(dataOrDelegate + "/" + section + "/" + row, new int[6]);
		p.editingStyle = v[0];
		p.accessoryType = v[1];
		p.editingAccessoryType = v[2];
		p.canReorder = v[3];
		p.isEditable = v[4];
		p.shouldIndentWhileEditing = v[5];
	}
}
