/*
 * After the shared test setup, checks that ElipsPort has an instance and that the mount table
 * recorded by ShadowApkFs lists exactly these five paths, in order, for the app's own package.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import engine.ShadowApkFs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void launcherMakesPortAndMountsOwnPackage() {
		assertNotNull(ElipsPort.getInstance());
		List<String> paths = new ArrayList<>();
		for (ShadowApkFs.Entry e : ShadowApkFs.mountTable)
			paths.add(e.path);
		String cuid = "/OP_ENGINE/comp/app0001";
		assertEquals(List.of("/OP_ENGINE", "/OP_ENGINE/comp", cuid, cuid + "/cod", cuid + "/op"), paths);
	}
}
