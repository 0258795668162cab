/*
 * Compares strings for sorting file items, and concrete comparators inherit it to order FileItem
 * names. Null sorts before non-null, and empty sorts before non-empty. Otherwise characters are
 * compared one index at a time, with letters folded to lower case. When both differing characters
 * pass HzToPy.isHzChar, they are ordered by the strings HzToPy.Char2Py returns. The first
 * constructor call creates one HzToPy instance, which is kept in a static field and shared by
 * every later instance.
 */
package org.welsalor.fmbase.util;

import android.content.Context;

import java.io.IOException;
import java.util.Comparator;

import org.welsalor.fmbase.adapter.FileItem;

public abstract class FileComparator implements Comparator<FileItem>{
	
	/**
	 * Static, so it is created once by whichever subclass is constructed first and is then reused
	 * by all comparators.
	 */
	private static HzToPy mHz2Py = null;
	protected Context mContext = null;

	public FileComparator(Context context) throws IOException {
		mContext = context;
		if(mHz2Py == null){
			mHz2Py = new HzToPy(mContext);
		}
	}

	public int compareString(String szSrc, String szDest) throws IOException{
		if(szSrc == null && szDest == null){
			return 0;
		}
		if(szSrc == null && szDest != null){
			return -1;
		}
		if(szSrc != null && szDest == null){
			return 1;
		}
		int iSrcLen = szSrc.length();
		int iDstLen = szDest.length();
		if(iSrcLen == 0 && iDstLen == 0){
			return 0;
		}
		if(iSrcLen != 0 && iDstLen == 0){
			return 1;
		}
		if(iSrcLen == 0 && iDstLen != 0){
			return -1;
		}

		// Walks to the longer length so that a shorter string which is a prefix of the other sorts
		// first: for "ab" against "abc", at i = 2 the source is exhausted and -1 is returned.
		int iMaxLen = iSrcLen > iDstLen ? iSrcLen : iDstLen;
		for(int i = 0; i < iMaxLen; i++){
			if(i == iSrcLen && i < iDstLen){
				return -1;
			}
			if(i < iSrcLen && i == iDstLen){
				return 1;
			}
			char cChar1 = szSrc.charAt(i);
			char cChar2 = szDest.charAt(i);
			char cLower1 = cChar1;
			char cLower2 = cChar2;
			if(Character.isLetter(cChar1)){
				cLower1 = Character.toLowerCase(cChar1);
			}
			if(Character.isLetter(cChar2)){
				cLower2 = Character.toLowerCase(cChar2);
			}
			if(cLower1 != cLower2){
				// Chinese characters are ordered by their pinyin
				if(HzToPy.isHzChar(cLower1) && HzToPy.isHzChar(cLower2)){
					int iRet = -1;
					try {
						iRet = HzToPy.Char2Py(cLower1).compareTo(HzToPy.Char2Py(cLower2));
					} catch (Exception ex) {
						// A failed lookup skips this index and compares the next character instead
						// of returning a result.
						continue;
					}
					if(iRet == 0){
						// Equal Char2Py strings fall back to the character codes, so two distinct
						// characters never compare as 0.
						return cLower1 > cLower2 ? 1 : -1;
					}else{
						return iRet;
					}
				}

				return cLower1 > cLower2 ? 1 : -1;
			}else if(cChar1 != cChar2){
				// same letter ignoring case: fall back to the original characters
				return cChar1 > cChar2 ? 1 : -1;
			}
		}
		return 0;
	}
}
