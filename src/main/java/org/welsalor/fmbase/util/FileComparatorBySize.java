/*
 * Orders FileItems by getSize, smaller first, and breaks ties on equal sizes with compareString on
 * the names. If either item is null, the pair compares equal. If the name comparison throws, it
 * prints the exception and returns 1.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorBySize extends FileComparator {

	private final static String TAG = "FileComparatorBySize";
	public FileComparatorBySize(Context context) throws IOException {
		super(context);
	}



	@Override
	public int compare(FileItem lhs, FileItem rhs) {
		if(lhs == null || rhs == null){
			return 0;
		}
		long lSize1 = lhs.getSize();
		long lSize2 = rhs.getSize();
		// Returns only -1 or 1 rather than subtracting the sizes, which avoids narrowing a long
		// difference into an int.
		if(lSize1 != lSize2){
			return lSize1 > lSize2 ? 1 : -1;
		}
		try {
			return compareString(lhs.getName(), rhs.getName());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException in FileComparatorBySize");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1;
	}


}
