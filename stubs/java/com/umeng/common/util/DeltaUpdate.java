package com.umeng.common.util;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/**
 * Stand-in for Umeng's native bspatch, on jbsdiff: 1 when the new file is written, else 0.
 */
public class DeltaUpdate {

	public static int bspatch(String oldPath, String newPath, String patchPath) {
		try {
			FileUI.patch(new File(oldPath), new File(newPath), new File(patchPath));
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			new File(newPath).delete();
			return 0;
		}
	}
}
