package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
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
					return new ByteArrayInputStream(zip.getInputStream(entry).readAllBytes());
				}
			} finally {
				zip.close();
			}
		}
		throw new FileNotFoundException(assetPath);
	}
}
