/*
 * Checks the activity's jobs between the framework and the engine under Robolectric: key dispatch,
 * lifecycle and low-memory forwarding, screen size, the options menu, image capture and picking,
 * video playback and rotation. Each test starts from AppTestBase's fresh activity and compares the
 * engine calls that the shadow port records as strings in calls.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;

import engine.ShadowElipsPort;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

public class ActivityJobsTest extends AppTestBase {

	private static KeyEvent key(int action, int code, int repeat) {
		// Down time and event time are 0; the last argument is the repeat count, which the
		// back-key test varies.
		return new KeyEvent(0, 0, action, code, repeat);
	}

	@Test
	public void keysReachEngineAndMenuKeyIsLeftToFramework() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0)));
		// Key code 29 with char 97 is the A key; the menu key still reaches the engine with char
		// 0, but onKeyDown returns false so the framework handles the menu.
		assertEquals(List.of("dispatchKeyEvent(0, 29, 97)", "dispatchKeyEvent(1, 29, 97)", "dispatchKeyEvent(0, 82, 0)"), calls);
	}

	@Test
	public void backRepeatIsSwallowedUnlessItFollowsAFreshPress() {
		// A back repeat with no fresh press before it is consumed without reaching the engine.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
		assertTrue(calls.isEmpty());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		// A fresh press and then a repeat both reach the engine, making 2 calls.
		assertEquals(2, calls.size());
		// The A key-up makes the third call; the back repeat after it is swallowed because another
		// key came between it and the fresh press, so the count stays at 3.
		activity.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 2));
		assertEquals(3, calls.size());
	}

	@Test
	public void lifecycleReachesEngine() {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(1, new Notification());
		app.pause().resume();
		activity.onLowMemory();
		// The notification posted beforehand is gone, so the pause, resume or low-memory step
		// cancels notifications.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(List.of("activityPaused(ElipsActivity)", "activityResumed(ElipsActivity)", "memoryFull()"), calls);
	}

	@Test
	public void sizeLeavesOutBarsMeasuredOnce() {
		ElipsBaseActivity.Dimension dim = activity.new Dimension();
		activity.getSize(dim);
		// First call on a 320x470 screen: nothing is subtracted, and the tablet menu height
		// becomes 0.
		assertArrayEquals(new int[] { 320, 470, 0 }, new int[] { dim.width, dim.height, ElipsPort.tabletMenuHeight });
		// Heights already set are not measured again: 470 - 20 - 10 = 440.
		ElipsPort.statusbarHeight = 20;
		ElipsPort.tabletMenuHeight = 10;
		activity.getSize(dim);
		assertEquals(440, dim.height);
		// Full screen leaves out only the status bar: 470 - 10 = 460.
		ElipsPort.isFullScreen = true;
		activity.getSize(dim);
		assertEquals(460, dim.height);
	}

	@Test
	public void optionsMenuComesFromEngineElseDefault() throws Exception {
		ShadowElipsPort.menuLabels = new String[] { "Home", "Help" };
		// Only home.png is written into workingDir, so only the first item gets an icon.
		ShadowElipsPort.menuIcons = new String[] { "home.png", null };
		Files.write(new File(ElipsPort.workingDir, "home.png").toPath(), new byte[] { 1 });
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Help", menu.getItem(1).getTitle());
		assertNotNull(menu.getItem(0).getIcon());
		assertNull(menu.getItem(1).getIcon());
		// Clicking the item at index 1 forwards index 1 to the engine, after the menu was fetched
		// with applicationGetMenu.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(List.of("applicationGetMenu()", "applicationCallMenuItem(1)"), calls);
		// With no labels from the engine the menu stays empty, but onCreateOptionsMenu still
		// returns true.
		ShadowElipsPort.menuLabels = null;
		menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());
	}

	/**
	 * Pops the next activity started for a result and checks its request code against the one
	 * ElipsPort uses.
	 */
	private ShadowActivity.IntentForResult started(int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/** The host's media scanner, which the framework asks to turn the camera's file Uri into content. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call by echoing the path argument back as a file Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider operations are stubs that return empty results.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPhotoIsCopiedToPath() throws Exception {
		// Registered under the MediaStore authority, so media calls made while handling the camera
		// result reach this stub.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		File path = new File(activity.getFilesDir(), "photo.jpg");
		ElipsPort.getInstance().storeImageFromCamera(path.getPath());
		File tmp = new File(Environment.getExternalStorageDirectory(), "elipstmp");
		Intent intent = started(52).intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		assertEquals(Uri.fromFile(tmp), intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Plays the camera's part by writing the photo into the temp file before RESULT_OK is
		// delivered.
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), new byte[] { 7, 8 });
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertArrayEquals(new byte[] { 7, 8 }, Files.readAllBytes(path.toPath()));
		// After the copy the temp file is deleted and the engine is told that the image is stored.
		assertFalse(tmp.exists());
		assertEquals(List.of("storeImageDoneCallback()"), calls);
	}

	@Test
	public void pickedImageIsCopiedToPathAndCancelAborts() throws Exception {
		File path = new File(activity.getFilesDir(), "picked.jpg");
		ElipsPort.getInstance().storeImageFromGallery(path.getPath());
		Intent intent = started(53).intent;
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The gallery returns a content Uri, and the bytes read from it come from the stream
		// registered here.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 3 }));
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(path.toPath()));
		// A cancelled result reports an abort instead of copying anything.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("storeImageDoneCallback()", "storeImageAbortedCallback()"), calls);
	}

	@Test
	public void videoEndIsReported() {
		ElipsPort.getInstance().playVideo("/data/clip.mp4");
		Intent intent = started(12).intent;
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		// The result for request 12 reports the end of playback.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(List.of("playVideoEnded()"), calls);
	}

	@Test
	public void rotationClearsBitmapsAndResumesAgain() {
		// A change to landscape recycles bitmaps handed out before it, resumes the engine again
		// and keeps the same activity instance.
		Bitmap before = ElipsBitmapManager.getBitmap(true, 10, 10);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		app.configurationChange(config);
		assertTrue(before.isRecycled());
		assertEquals(List.of("activityResumed(ElipsActivity)"), calls);
		assertTrue(app.get() == activity);
	}
}
