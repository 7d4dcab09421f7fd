/*
 * Gives each Robolectric test a freshly set up launcher activity. Static fields in the app and in
 * the engine shadows survive between tests, so they are reset first. The recorded engine calls are
 * cleared after setup, so each test sees only its own calls.
 */
package com.misatec;

import engine.ShadowApkFs;
import engine.ShadowElipsListAdapter;
import engine.ShadowElipsPort;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, with the app's own static state cleared first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<ElipsActivity> app;
	protected ElipsActivity activity;
	protected final List<String> calls = ShadowElipsPort.calls;

	@Before
	public void startApp() {
		ElipsPort.statusbarHeight = -1;
		ElipsPort.tabletMenuHeight = -1;
		ElipsPort.isFullScreen = false;
		ElipsScreenStackManager.isScreenStack = false;
		ElipsScreenStackManager.layouts.clear();
		ElipsBitmapManager.clear();
		ShadowApkFs.reset();
		ShadowElipsPort.reset();
		ShadowElipsListAdapter.reset();
		// setup drives create, start and resume, as a real launch would.
		app = Robolectric.buildActivity(ElipsActivity.class).setup();
		activity = app.get();
		calls.clear();
	}
}
