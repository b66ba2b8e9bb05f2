package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for Google's APK expansion zip reader, on java.util.zip: an entry is read from the
 * first of the zip files that holds it.
 */
public class ZipResourceFile {
	private String[] zipFiles;

	ZipResourceFile(String[] zipFiles) {
		this.zipFiles = zipFiles;
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		for (String path : zipFiles) {
			ZipFile zip = new ZipFile(path);
			try {
				ZipEntry entry = zip.getEntry(assetPath);
				if (entry != null) {
					InputStream in = zip.getInputStream(entry);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
					}
					return new ByteArrayInputStream(out.toByteArray());
				}
			} finally {
				zip.close();
			}
		}
		throw new FileNotFoundException(assetPath);
	}
}
