package com.android.vending.expansion.zipfile;

import java.io.IOException;

/**
 * Stand-in for Google's APK expansion zip library, on java.util.zip.
 */
public class APKExpansionSupport {

	public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
		return new ZipResourceFile(expansionFiles);
	}
}
