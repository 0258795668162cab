/*
 * Orders FileItems by name through compareString. If either item is null, the pair compares equal.
 * If compareString throws, the exception is printed and 1 is returned.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorByName extends FileComparator {

	private final static String TAG = "FileComparatorByName";

	public FileComparatorByName(Context context) throws IOException {
		super(context);
	}

	@Override
	public int compare(FileItem lhs, FileItem rhs) {
		if(lhs == null || rhs == null){
			return 0;
		}
		try {
			// Folds case first and then lets the raw character decide, so "a" against "A" gives 1
			// because 'a' (97) is greater than 'A' (65).
			return compareString(lhs.getName(), rhs.getName());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException in FileComparatorByName");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

}
