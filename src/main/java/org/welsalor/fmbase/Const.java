package org.welsalor.fmbase;

import java.io.File;

public class Const {

	/**
	 * A folder is for the user when this app may read it; system folders closed to the app are
	 * not browsed.
	 */
	public static boolean isForUser(File file) {
		return file != null && file.canRead();
	}
}
