/*
 * Connects the Java views to the native engine in both directions. The native methods forward
 * keys, lifecycle, screen stacks, menus, drawing and list queries to the engine. The public
 * methods let the engine start camera, gallery and video activities, open directory permissions
 * and attach list adapters. The constructor stores itself as the static instance that getInstance
 * returns, so the launcher must build it before any callback. Shared static fields hold screen
 * geometry, the working directory, the surface view and list-building flags. The activities
 * started here use request codes 52, 53 and 12 on the current activity.
 */
package com.misatec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import java.io.File;

/**
 * Bridge between the Java side and the native engine: the natives call into the engine, and the
 * engine calls the public members back. One instance, made by ElipsActivity.
 */
public class ElipsPort {
	/**
	 * -1 marks a height that has not been measured yet; the tests reset both to -1 before each
	 * run.
	 */
	public static int statusbarHeight = -1;
	public static int tabletMenuHeight = -1;
	public static boolean isFullScreen = false;
	public static String[] applicationMenuLabelArray;
	public static String[] applicationMenuIconArray;
	/**
	 * Ends with a slash; relative paths from the engine are appended directly.
	 */
	public static String workingDir;
	public static SurfaceView elipsSurfaceView;
	public static boolean isListItemForSize = false;
	/**
	 * While true, listSetDataProvider returns at once; ListTest expects a layout pass to leave it
	 * false.
	 */
	public static boolean discardListSetDataProvider = false;
	public static ElipsListItemLayout listParentView;

	private static ElipsPort instance;
	private final Activity activity;
	/**
	 * Destination remembered between storeImageFromCamera or storeImageFromGallery and the
	 * activity result that copies the image there.
	 */
	public String storeImagePath;

	public ElipsPort(Activity activity) {
		this.activity = activity;
		instance = this;
	}

	public static ElipsPort getInstance() {
		return instance;
	}

	/***** Calls into the engine *****/
	public native void dispatchKeyEvent(int action, int keyCode, int unicodeChar);
	public native void activityResumed(Activity activity);
	public native void activityPaused(Activity activity);
	public native void memoryFull();
	public native void screenStackAdd(int index);
	public native void screenStackRemove(int index);
	public native void screenStackSetSize(int index, int width, int height);
	public native void screenStackEnterScreenView(int index);
	public native void screenStackExitScreenView(int index);
	public native void screenStackGetMenu(int index);
	public native void screenStackCallMenuItem(int index, int itemId);
	public native void applicationGetMenu();
	public native void applicationCallMenuItem(int itemId);
	public native void widgetNeedDisplay(View view, int flexWidget, int x, int y, int width, int height);
	public native void storeImageDoneCallback();
	public native void storeImageAbortedCallback();
	public native void playVideoEnded();
	public native void listGetProperties(int dataOrDelegate, int section, int row, ElipsListProperties properties);

	/***** Called by the engine *****/

	/**
	 * Makes each directory from rootDir down to dir readable and searchable by everyone.
	 */
	public static void allowRecursiveDirAccessForReading(String rootDir, String dir) {
		// Passing both through File drops a trailing slash, so the prefix test compares like with
		// like.
		String root = new File(rootDir).getPath();
		// Climbs parent by parent from dir until it leaves rootDir or reaches the filesystem root.
		// For example, rootDir /x and dir /x/res/raw open /x/res/raw, /x/res and /x.
		for (File f = new File(dir); f != null && f.getPath().startsWith(root); f = f.getParentFile()) {
			// ownerOnly false grants the bit to everyone; execute on a directory lets others enter
			// it.
			f.setReadable(true, false);
			f.setExecutable(true, false);
		}
	}

	public Activity getCurrentActivity() {
		// In screen-stack mode the foreground activity is the stack's, so launches and their
		// results go through it.
		return ElipsScreenStackManager.isScreenStack ? ElipsScreenStackManager.currentActivity : activity;
	}

	public void storeImageFromCamera(String path) {
		storeImagePath = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into a fixed temp file on external storage; ActivityJobsTest expects
		// the result to copy it to storeImagePath and then delete it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "elipstmp")));
		getCurrentActivity().startActivityForResult(intent, 52);
	}

	public void storeImageFromGallery(String path) {
		storeImagePath = path;
		getCurrentActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 53);
	}

	public void playVideo(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		getCurrentActivity().startActivityForResult(intent, 12);
	}

	public void listSetDataProvider(ListView list, int dataOrDelegate) {
		// A call dropped here is not retried by this method.
		if (discardListSetDataProvider)
			return;
		ElipsListAdapter adapter = (ElipsListAdapter) list.getAdapter();
		boolean isNew = adapter == null;
		if (isNew)
			adapter = new ElipsListAdapter();
		// A new adapter, or one whose setUserData reports a change, is set again so the ListView
		// rebuilds fully; otherwise observers are only notified.
		if (adapter.setUserData(dataOrDelegate) || isNew)
			list.setAdapter(adapter);
		else
			adapter.notifyDataSetChanged();
	}
}
