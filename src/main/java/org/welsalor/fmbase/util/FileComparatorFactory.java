/*
 * Turns a sort-key constant and a direction flag into a comparator. It picks the concrete
 * comparator for the key and wraps it in FileComparatorWrapper, which applies the direction.
 * Callers get null for a null context, for an unknown key, or when a constructor throws, so they
 * must check the result before sorting. Each call constructs two FileComparator objects, the inner
 * one and the wrapper.
 */
package org.welsalor.fmbase.util;

import android.content.Context;
import android.util.Log;

public class FileComparatorFactory {

	private static final String TAG = "FileComparatorFactory";

	/**
	 * These values are the keys the switch in createComparator accepts. Any other int logs
	 * "unknown type" and yields null.
	 */
	public final static int SORT_BY_NAME = 0;
	public final static int SORT_BY_SIZE = 1;
	public final static int SORT_BY_TYPE = 2;
	public final static int SORT_BY_TIME = 3;

	public static FileComparator createComparator(Context context, int iSortBy, boolean bAscending){
		if(context == null){
			Log.e(TAG, "context is null in createComparator");
			return null;
		}
		FileComparator cOutComparator = null;
		try {
			switch (iSortBy) {
			case SORT_BY_NAME:
				cOutComparator = new FileComparatorByName(context);
				break;
			case SORT_BY_SIZE:
				cOutComparator = new FileComparatorBySize(context);
				break;
			case SORT_BY_TIME:
				cOutComparator = new FileComparatorByTime(context);
				break;
			case SORT_BY_TYPE:
				cOutComparator = new FileComparatorByType(context);
				break;
			default:
				Log.e(TAG, "unknown type");
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		// Reached with null only through the default branch, when the key matched no constant.
		if(cOutComparator == null)
			return null;
		try {
			return new FileComparatorWrapper(context, cOutComparator, bAscending);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
