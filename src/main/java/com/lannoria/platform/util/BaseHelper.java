/*
 * Stream helpers that all go through copy, which reads in 8 KB chunks and closes both streams
 * whether it finishes or fails. copyToFile creates missing parent folders first, and parseInt
 * returns 0 when parsing fails.
 */
package com.lannoria.platform.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseHelper {

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		// The bytes are decoded as UTF-8 only after the whole stream has been read.
		return out.toString("UTF-8");
	}

	/**
	 * 不是数字时返回 0
	 */
	public static int parseInt(String str) {
		try {
			// trim lets padded values such as " 42 " parse; a null argument throws inside the try
			// and so also yields 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void copyToFile(InputStream is, File file) throws IOException {
		file.getParentFile().mkdirs();
		// FileOutputStream truncates any existing file, so a download replaces what was there.
		copy(is, new FileOutputStream(file));
	}

	private static void copy(InputStream is, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at the end of the stream, and len can be smaller than the
			// buffer, so only len bytes are written each time.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
			out.close();
		}
	}
}
