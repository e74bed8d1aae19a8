/*
 * Stand-in for the B4A File object (anywheresoftware.b4a.objects.streams.File) on java.io; the
 * assets folder is read through the AssetManager.
 */
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Reads and writes files by folder and name through java.io, and reads assets through the
 * AssetManager when the folder is DirAssets; reads and string writes use UTF-8.
 */
public class File {
	private static final String ASSETS = "AssetsDir";

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static String getDirRootExternal() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String getDirAssets() {
		return ASSETS;
	}

	public static boolean getExternalWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean Exists(String dir, String fileName) {
		// With DirAssets this looks for a folder named AssetsDir on disk, not at the packaged
		// assets, unlike B4A, which lists the assets.
		return new java.io.File(dir, fileName).exists();
	}

	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).toString();
	}

	private static InputStream open(String dir, String fileName) throws IOException {
		if (ASSETS.equals(dir))
			return BA.applicationContext.getAssets().open(fileName);
		return new FileInputStream(new java.io.File(dir, fileName));
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
		try (InputStream in = open(dirSource, fileSource);
				OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
			copy(in, out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
	}

	public static void MakeDir(String parent, String dir) throws IOException {
		java.io.File f = new java.io.File(parent, dir);
		if (!f.mkdirs() && !f.isDirectory())
			throw new IOException("Cannot create " + f);
	}

	public static void WriteString(String dir, String fileName, String text) throws IOException {
		try (OutputStream out = new FileOutputStream(new java.io.File(dir, fileName))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String ReadString(String dir, String fileName) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (InputStream in = open(dir, fileName)) {
			copy(in, out);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
		OutputStreamWrapper s = new OutputStreamWrapper();
		s.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
		return s;
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void WriteBytes(byte[] buffer, int start, int length) throws IOException {
			getObject().write(buffer, start, length);
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
