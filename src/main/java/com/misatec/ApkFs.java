package com.misatec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Maps a fixed set of APK entries under /OP_ENGINE by reporting each node to native code through
 * entryFoundCallback. File data is later read back from the same ZipFile.
 */
public final class ApkFs {
	private ZipFile zipFile;

	private String appDir;
	
	private String apkFilePath;

	/**
	 * The mountpoint is not kept. Only the archive path is stored until init opens it.
	 */
	public ApkFs(String mountpoint, String apkFile) {
		 apkFilePath = apkFile;
		}
	
	native public void InitNative();
	public void init() {
		// The native side is set up before any entryFoundCallback call is made.
		InitNative();
		int nbElem=20;
		String baseSrc = "res/raw/";
		String dest = "/OP_ENGINE/comp";
		char[] buf = new char[100];
		try {
			// open zip file
			zipFile = new ZipFile(apkFilePath);
			
			// cuid file
			ZipEntry entry = zipFile.getEntry(baseSrc + "cuid");
			if (entry == null) {
				System.out.println("ERROR: cuid file not found!");
				return;
			}
			// save in a string variable
			InputStream is = zipFile.getInputStream(entry);
			StringBuilder out = new StringBuilder();
			
			Reader in = new InputStreamReader(is, "UTF-8");
			
			int read;
		    // At most 100 characters of cuid are taken, all from this single read call.
		    read = in.read(buf, 0, buf.length);
		    out.append(buf, 0, read);
		    in.close();
		    
			// create OP_ENGINE node
			String cuid = out.toString();
			// Parents are reported before children: /OP_ENGINE, then /OP_ENGINE/comp, then
			// /OP_ENGINE/comp/<cuid>. Directory nodes pass a null entry and size 0.
			entryFoundCallback(null, nbElem, "/OP_ENGINE", true, 0);
			
			// create OP_ENGINE/comp node
			entryFoundCallback(null, nbElem, dest, true, 0);
		
			// create dir in OP_ENGINE/comp for cuid
			dest += "/";
			
			dest += cuid;
			entryFoundCallback(null, nbElem, dest, true, 0);
			dest += "/";
			
			// open 'res/raw/cod'
			ZipEntry src = zipFile.getEntry(baseSrc + "cod");
			if (src == null) {
				System.out.println("ERROR: cod file not found!");
				return;
			}
            
			// create leaf of OP_ENGINE/comp/<cuid>/ 
			entryFoundCallback(src, nbElem, dest + "cod", src.isDirectory(), (int) src.getSize());

			baseSrc += "op"; // going sub-dir
			dest += "op"; // going sub-folder
			
			// create the "op" child in the cuid node
			entryFoundCallback(null, nbElem, dest, true, 0);
			
			dest += "/"; // this is a dir path
			
			// while in the subfolder "op"
			for(int i=0; i<10; i++){
				src = zipFile.getEntry(baseSrc + i);
				// stop at the first missing entry
				if (src==null)
					break;
				entryFoundCallback(src, nbElem, dest + i, src.isDirectory(), (int) src.getSize());				
			}
		}
		catch (IOException e) {
			System.err.println("Unhandled exception in apkFS init:");
			e.printStackTrace();
		}
	}
	
	public void setAppDir(String dataDir){
		appDir = dataDir;
	}

	public int func1(Object entry, byte[] name) {
		return 3;
	}

	/**
	 * Copies up to size bytes of the entry, starting at offset, into buffer at its current
	 * position. Returns the count actually copied, which is less than size if the entry ends
	 * first.
	 */
	public int readData(Object ent, int offset, int size, int dest_pos, ByteBuffer buffer) {
		ZipEntry entry = (ZipEntry)ent;
		InputStream is = null;
		int len = 0;
		int totalLen = 0;
		byte buf[] = new byte[10000];

		try {
			is = zipFile.getInputStream(entry);
			is.skip(offset);
			// Reads in chunks of at most 10000 bytes. A size of 25000 takes reads of 10000, 10000
			// and 5000.
			while (len != -1 && totalLen < size) {
				len = is.read(buf, 0,
						(size - totalLen < buf.length) ? size - totalLen
								: buf.length);
				if (len != -1) {
					totalLen += len;
					buffer.put(buf, 0, len);
				}
			}
			is.close();
		}
		catch (IOException e) {
			System.err.println("Unhandled exception in apkFS readData:");
			e.printStackTrace();
			try { if (is != null) is.close(); } catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return totalLen;
	}

	/**
	 * Writes the entry to appDir/<entry name>, replacing any existing file. A failed copy deletes
	 * the partial file and is only printed.
	 */
	public void extractFile(ZipEntry entry) {
		try {
			String fname = entry.getName();
			// Create dst file
			File dstFile = new File(appDir, fname);
			if( dstFile.exists() )
				dstFile.delete();
			
			dstFile.getParentFile().mkdirs();
			// Called after mkdirs so the directories passed in exist.
			ElipsPort.allowRecursiveDirAccessForReading(appDir, dstFile.getParent());

			try (InputStream is = zipFile.getInputStream(entry)) {
				copyInputStream(is, new BufferedOutputStream(new FileOutputStream(dstFile)));
			} catch (IOException ioe) {
				dstFile.delete();
				throw ioe;
			}
		}
		catch (IOException ioe) {
			System.err.println("Unhandled exception in extractFile:");
			ioe.printStackTrace();
		}
	}


	native public void entryFoundCallback(	ZipEntry entry,
											int nbElem,
											String path,
											boolean isDirectory,
											int size
	);

	/**
	 * Closes out, even when the copy fails, but not in, so callers close the input stream themselves.
	 */
	private final void copyInputStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		try {
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.flush();
		} finally {
			out.close();
		}
	}
}
