package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;

import org.welsalor.fmbase.adapter.FileItem;

class FileComparatorByType extends FileComparatorByName {

	public FileComparatorByType(Context context) throws IOException {
		super(context);
	}

	/**
	 * Extensions compare like names (no extension first), and equal extensions fall back to name
	 * order. A null counts as equal, and an exception gives 1.
	 */
	@Override
	public int compare(FileItem lhs, FileItem rhs) {
		if(lhs == null || rhs == null){
			return 0;
		}
		try {
			int iRet = compareString(FileUtil.getExtensionWithoutDot(lhs.getName()),
					FileUtil.getExtensionWithoutDot(rhs.getName()));
			if(iRet != 0){
				return iRet;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return super.compare(lhs, rhs);
	}

}
