/*
 * Applies a sort direction to another FileComparator by passing its result through unchanged for
 * ascending order or negating it for descending order. Equal pairs stay equal either way.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;

import org.welsalor.fmbase.adapter.FileItem;

public class FileComparatorWrapper extends FileComparator {

	private FileComparator mComparator;
	private boolean mAscending;

	public FileComparatorWrapper(Context context, FileComparator comparator,
			boolean bAscending) throws IOException {
		super(context);
		mComparator = comparator;
		mAscending = bAscending;
	}

	@Override
	public int compare(FileItem lhs, FileItem rhs) {
		// For descending order the sign is flipped: an inner result of 1 becomes -1, so the larger
		// item sorts first.
		int iRet = mComparator.compare(lhs, rhs);
		if(iRet == 0){
			return iRet;
		}else if (mAscending) {
			return iRet;
		}else{
			return -iRet;
		}
	}

}
