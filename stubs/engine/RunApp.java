package engine;

import com.misatec.ElipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app under Robolectric, its host, with the engine's stand-in, and prints what
 * the stand-in saw. -Dapk=FILE mounts FILE instead of the app's own package.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() {
		String apk = System.getProperty("apk");
		if (apk != null)
			RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk;
		ActivityController<ElipsActivity> app = Robolectric.buildActivity(ElipsActivity.class).create().start().resume().visible();
		System.out.println("Mount table:");
		for (ShadowApkFs.Entry e : ShadowApkFs.mountTable)
			System.out.println("  " + e.path + (e.isDirectory ? "/" : "  (" + e.size + " bytes)"));
		for (ShadowApkFs.Entry e : ShadowApkFs.mountTable)
			if (!e.isDirectory)
				System.out.println("Read " + e.path + ": " + new String(ShadowApkFs.read(e.path, 0, e.size), StandardCharsets.UTF_8).trim());
		System.out.println("Engine calls:");
		ShadowElipsPort.calls.forEach(c -> System.out.println("  " + c));
		int seen = ShadowElipsPort.calls.size();
		app.pause().stop();
		System.out.println("Engine calls on pause and stop:");
		ShadowElipsPort.calls.subList(seen, ShadowElipsPort.calls.size()).forEach(c -> System.out.println("  " + c));
	}
}
