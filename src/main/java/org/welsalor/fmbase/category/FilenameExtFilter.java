/*
 * Accepts directories, and files whose extension after the last dot is in a given set, for use
 * when listing files.
 */
package org.welsalor.fmbase.category;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class FilenameExtFilter implements FilenameFilter {

	private HashSet<String> mExts;
	
	public FilenameExtFilter(String[] exts) {
		mExts = new HashSet<String>();
		if (exts != null) mExts.addAll(Arrays.asList(exts));
	}
	
	/**
	 * The argument is lowercased, so only entries stored in lowercase can ever match.
	 */
	public boolean contains(String ext) {
		return mExts.contains(ext.toLowerCase());
	}

	public boolean accept(File dir, String filename) {
		File file = new File(dir + File.separator + filename);
		if (file.isDirectory())
			return true;
		
		// A name with no dot is rejected; 'notes.' yields an empty extension.
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			String ext = (String) filename.subSequence(dotPosition + 1, filename.length());
			return contains(ext.toLowerCase());
		}
		return false;
	}

}
