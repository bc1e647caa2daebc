package com.obvavia.kidschoicesports.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: cache folders, skin art and text files.
 */
public class FileUtils {
	/**
	 * The folder dirName in the app's cache, created when missing. internal takes the private
	 * cache, else the external cache (the private one where there is none).
	 */
	public static File getCacheDirectory(Context context, String dirName, boolean clear, boolean internal) {
		// With internal set, the root stays null so the private cache is used. getExternalCacheDir
		// is also null when external storage is unavailable.
		File root = internal ? null : context.getExternalCacheDir();
		File dir = new File(root != null ? root : context.getCacheDir(), dirName);
		// mkdirs returns false both when the folder already exists and when it can't be made. The
		// path is returned either way.
		dir.mkdirs();
		return dir;
	}

	/**
	 * A format template with one %1$s for a file name in the selected skin's folder: <cache>/skins/<skin>/%1$s
	 */
	public static String getSkinPath(Context context) {
		// This is always the internal cache. For skin "42" the template is
		// "<cache>/skins/42/%1$s", and it is filled with String.format.
		return getCacheDirectory(context, "skins", false, true).getPath() + File.separator + SeedPreferences.getSelectedSkin(context)
				+ File.separator + "%1$s";
	}

	/**
	 * The drawable of a file in the selected skin's folder, or null when it can't be read.
	 */
	public static Drawable getDrawable(Context context, String skinFileName) {
		// createFromPath gives null for a missing or undecodable file, so callers must handle
		// null.
		return Drawable.createFromPath(String.format(getSkinPath(context), skinFileName));
	}

	/**
	 * Reads the whole file into memory and decodes it as UTF-8. The stream is closed even when
	 * reading fails.
	 */
	public static String loadFile(String path, Context context) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Writes all that is left of in to out; closes neither.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 only at end of stream. Short reads write just the bytes that were read.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
