/*
 * Checks what screen stack activities report to the engine and how ElipsBitmapManager reuses
 * bitmaps. Tests open stack 3 through open, drive the controller through pause, resume or stop,
 * and compare the inherited calls log with the engine calls expected, in order.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import engine.ShadowElipsPort;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class ScreenStackTest extends AppTestBase {

	/** The engine opens stack 3 showing widget 77 from the current activity, which starts it. */
	private ActivityController<ElipsScreenStackActivity> open(Activity from) {
		ElipsScreenStackManager.openScreenStack(3, 77);
		// getNextStartedActivity yields the intent that openScreenStack started from the given
		// activity; setup then runs that activity from create through resume.
		ActivityController<ElipsScreenStackActivity> stack = Robolectric
				.buildActivity(ElipsScreenStackActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		// Drops the resume report that setup logged, so each expected list starts with the stack's
		// own calls; only the first matching entry is removed.
		calls.remove("activityResumed(ElipsScreenStackActivity)");
		return stack;
	}

	@Test
	public void openAndFirstResumeReportTheStack() {
		ElipsScreenStackActivity stack = open(activity).get();
		assertSame(stack, ElipsScreenStackManager.currentActivity);
		assertEquals(List.of("screenStackAdd(3)", "screenStackEnterScreenView(3)"), calls);
	}

	@Test
	public void stopReportsExitAndRemoval() {
		ActivityController<ElipsScreenStackActivity> stack = open(activity);
		calls.clear();
		stack.pause().stop();
		assertEquals(List.of("activityPaused(ElipsScreenStackActivity)", "screenStackExitScreenView(3)", "screenStackRemove(3)"), calls);
	}

	@Test
	public void switchBackResizesAndRedraws() {
		ActivityController<ElipsScreenStackActivity> stack = open(activity);
		ElipsLayout child = ElipsScreenStackManager.layouts.get(3);
		child.elipsDrawable.width = 0;
		calls.clear();
		stack.pause().resume();
		assertEquals(List.of("activityPaused(ElipsScreenStackActivity)", "screenStackAdd(3)", "screenStackSetSize(3, 320, 470)",
				"widgetNeedDisplay(ElipsLayout, 77, 0, 0, 320, 470)", "screenStackEnterScreenView(3)"), calls.subList(0, 5));
		assertEquals(320, child.elipsDrawable.width);
		// ShadowElipsPort paints widgetNeedDisplay's area in WIDGET_COLOR on the cached 320 by 470
		// bitmap, so pixel (160, 200) shows the redraw landed.
		assertEquals(ShadowElipsPort.WIDGET_COLOR, ElipsBitmapManager.getBitmap(true, 320, 470).getPixel(160, 200));
	}

	@Test
	public void reopenMovesTheLayoutWithoutCreatingTheStackAgain() {
		ActivityController<ElipsScreenStackActivity> first = open(activity);
		calls.clear();
		// A second open while the first activity lives: afterwards only its pause is logged, with
		// no screenStackAdd, exit or removal.
		ElipsScreenStackActivity second = open(first.get()).get();
		first.pause().stop();
		assertSame(second.findViewById(com.cliniquematignon55.AppsVision.R.id.elipsContentView),
				ElipsScreenStackManager.layouts.get(3).getParent());
		assertEquals(List.of("activityPaused(ElipsScreenStackActivity)"), calls);
	}

	@Test
	public void stackMenuComesFromTheStack() {
		ElipsScreenStackActivity stack = open(activity).get();
		ShadowElipsPort.menuLabels = new String[] { "Back" };
		ShadowElipsPort.menuIcons = new String[1];
		RoboMenu menu = new RoboMenu(stack);
		stack.onCreateOptionsMenu(menu);
		assertEquals("Back", menu.getItem(0).getTitle());
		shadowOf(stack).clickMenuItem(0);
		// The first two entries are the screenStackAdd and screenStackEnterScreenView logged by
		// open, so the menu calls sit at indexes 2 and 3.
		assertEquals(List.of("screenStackGetMenu(3)", "screenStackCallMenuItem(3, 0)"), calls.subList(2, 4));
	}

	@Test
	public void bitmapOfAnotherSizeIsDroppedSameSizeKept() {
		Bitmap portrait = ElipsBitmapManager.getBitmap(true, 320, 470);
		assertSame(portrait, ElipsBitmapManager.getBitmap(true, 320, 470));
		// A new size for the same flag recycles the cached bitmap and gives a fresh one, here 320
		// by 470 then 470 by 320.
		Bitmap landscape = ElipsBitmapManager.getBitmap(true, 470, 320);
		assertTrue(portrait.isRecycled());
		assertEquals(470, landscape.getWidth());
		assertEquals(300, ElipsBitmapManager.getBitmap(true, 470, 300).getHeight());
		assertSame(ElipsBitmapManager.getBitmap(false, 40, 40), ElipsBitmapManager.getBitmap(false, 40, 40));
		assertEquals(50, ElipsBitmapManager.getBitmap(false, 50, 40).getWidth());
	}
}
