/*
 * Checks the package-backed file system that the launcher mounts at /OP_ENGINE. Each test builds a
 * zip with entries under res/raw, points the application's sourceDir at it, creates the launcher
 * activity and inspects what the ApkFs shadow mounts, reads and extracts. It covers reads at an
 * offset and past the end, recovery after the package is briefly unreadable, extraction into the
 * files directory with opened permissions, and which paths init mounts.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.ShadowApkFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApkFsTest extends AppTestBase {
	/**
	 * Mount path of the res/raw entry named cod, once cuid names the component c1.
	 */
	private static final String COD = "/OP_ENGINE/comp/c1/cod";

	/** Starts the app on a package holding the given res/raw files (name, content, ...). */
	private List<String> mount(Object... files) throws Exception {
		File apk = File.createTempFile("app", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// files alternates names and byte arrays, so i steps by 2.
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry("res/raw/" + files[i]));
				zip.write((byte[]) files[i + 1]);
			}
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		Robolectric.buildActivity(ElipsActivity.class).create();
		List<String> paths = new ArrayList<>();
		for (ShadowApkFs.Entry e : ShadowApkFs.mountTable)
			paths.add(e.path);
		return paths;
	}

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		// Values cycle through 0 to 250, so slices taken at most wrong offsets would not match.
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i % 251);
		return data;
	}

	@Test
	public void readDataFromOffsetAndPastTheEnd() throws Exception {
		byte[] cod = bytes(25000);
		mount("cuid", "c1".getBytes(), "cod", cod);
		// 20000 bytes from offset 5 fit inside the 25000-byte file.
		assertArrayEquals(Arrays.copyOfRange(cod, 5, 20005), ShadowApkFs.read(COD, 5, 20000));
		// From offset 14000 only 11000 bytes remain, so the read returns that shorter tail rather
		// than 20000 bytes.
		assertArrayEquals(Arrays.copyOfRange(cod, 14000, 25000), ShadowApkFs.read(COD, 14000, 20000));
		// a read that fails while the package is unreadable leaves later reads working
		File apk = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
		byte[] whole = Files.readAllBytes(apk.toPath());
		// Truncates the package to zero bytes; the read then returns nothing, and once the bytes
		// are restored reads work again.
		new FileOutputStream(apk).close();
		assertEquals(0, ShadowApkFs.read(COD, 0, 10).length);
		Files.write(apk.toPath(), whole);
		assertArrayEquals(Arrays.copyOf(cod, 10), ShadowApkFs.read(COD, 0, 10));
	}

	@Test
	public void extractReplacesOlderCopyAndOpensDirectories() throws Exception {
		mount("cuid", "c1".getBytes(), "cod", bytes(300));
		File files = activity.getFilesDir();
		File raw = new File(files, "res/raw");
		raw.mkdirs();
		// A stale one-byte copy and owner-only directories set up the overwrite check and the
		// permission check.
		Files.write(new File(raw, "cod").toPath(), new byte[] { 9 });
		for (File dir : new File[] { files, raw.getParentFile(), raw })
			Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwx------"));
		// Extraction must replace the stale copy with all 300 bytes and open files, res and
		// res/raw to others for reading and searching.
		ShadowApkFs.extract(COD);
		assertArrayEquals(bytes(300), Files.readAllBytes(new File(raw, "cod").toPath()));
		for (File dir : new File[] { files, raw.getParentFile(), raw }) {
			Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(dir.toPath());
			assertTrue(permissions.contains(PosixFilePermission.OTHERS_READ));
			assertTrue(permissions.contains(PosixFilePermission.OTHERS_EXECUTE));
		}
	}

	@Test
	public void initMountsWhatThePackageHolds() throws Exception {
		// Without cuid nothing is mounted; cuid alone mounts the root, comp and the component
		// directory.
		assertEquals(List.of(), mount("cod", bytes(1)));
		assertEquals(List.of("/OP_ENGINE", "/OP_ENGINE/comp", "/OP_ENGINE/comp/c1"), mount("cuid", "c1".getBytes()));
		byte[] op = bytes(2);
		// op entries become files under an op directory; here op3 is not mounted next to op0 and
		// op1.
		List<String> paths = mount("cuid", "c1".getBytes(), "cod", op, "op0", op, "op1", op, "op3", op);
		// subList starts at 3 to skip the three directories checked above.
		assertEquals(List.of(COD, "/OP_ENGINE/comp/c1/op", "/OP_ENGINE/comp/c1/op/0", "/OP_ENGINE/comp/c1/op/1"), paths.subList(3, paths.size()));
	}
}
