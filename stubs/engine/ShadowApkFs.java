package engine;

import com.misatec.ApkFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Stand-in for the native engine's side of ApkFs (a Robolectric shadow): keeps the mount table
 * that init reports, and reads or extracts a mounted file through ApkFs's own Java code.
 */
@Implements(ApkFs.class)
public class ShadowApkFs {
	public static class Entry {
		public String path;
		public boolean isDirectory;
		public int size;
		public ZipEntry entry;
	}

	public static ApkFs apkFs;
	public static final List<Entry> mountTable = new ArrayList<>();

	@RealObject
	private ApkFs realApkFs;

	public static void reset() {
		apkFs = null;
		mountTable.clear();
	}

	@Implementation
	protected void InitNative() {
		apkFs = realApkFs;
		mountTable.clear();
	}

	@Implementation
	protected void entryFoundCallback(ZipEntry entry, int nbElem, String path, boolean isDirectory, int size) {
		Entry e = new Entry();
		e.path = path;
		e.isDirectory = isDirectory;
		e.size = size;
		e.entry = entry;
		mountTable.add(e);
	}

	public static Entry find(String path) {
		for (Entry e : mountTable)
			if (e.path.equals(path))
				return e;
		throw new IllegalArgumentException("not mounted: " + path);
	}

	/** Reads size bytes of a mounted file from offset, as the engine does; returns those copied. */
	public static byte[] read(String path, int offset, int size) {
		ByteBuffer buffer = ByteBuffer.allocate(size);
		int count = apkFs.readData(find(path).entry, offset, size, 0, buffer);
		return Arrays.copyOf(buffer.array(), count);
	}

	public static void extract(String path) {
		apkFs.extractFile(find(path).entry);
	}
}
