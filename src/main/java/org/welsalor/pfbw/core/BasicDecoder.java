/*
 * Decodes one file or directory through PFBWActivityHelper on a background task started by the
 * ActivityWrapper. Back on the main thread it refreshes the typed-file lists and the cached
 * original-name map, posts a ReloadFilesEvent and shows a toast chosen by the stored result code.
 * decode() starts the chain, with startDecode running in the background and onDecodeFinished after
 * it.
 */
package org.welsalor.pfbw.core;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityCommons;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.event.ReloadFilesEvent;

public class BasicDecoder {
	protected final ActivityWrapper mActivityWrapper;  
	private final File mFile;  
	/**
	 * Written by startDecode on the background thread and read by onDecodeFinished once that task
	 * has run.
	 */
	private int mDecodeResult;
	
	public BasicDecoder(ActivityWrapper activityWrapper, File file) {
		mActivityWrapper = activityWrapper;
		mFile = file;
	}
	
	protected void startDecode() {
    	if (mFile.isDirectory())
    		mDecodeResult = PFBWActivityHelper.me().decodeDir(mFile);
    	else
    		mDecodeResult = PFBWActivityHelper.me().decodeFile(mFile);
	}
	
	/**
	 * True when the path itself, or any entry listed under a directory, still exists.
	 */
	protected boolean isExisit(File f) {
		if (f.isDirectory()) {
			Collection<File> files = FileUtils.listFilesAndDirs(f, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
    		for (File file : files) {
    			if (file.exists()) {
    				return true;
    			}
			}
    	}
		return f.exists();
	}
	
	protected void onDecodeFinished() {
		PFBWActivityHelper.me().syncTypedFiles();
		PFBWActivityHelper.me().updateCachedOrgFileNameMap();
		ActivityHelper.me().postEvent(new ReloadFilesEvent());
		if (mDecodeResult == PFBWConst.DECODE_SUCCESS_UNKNOWN) {
			ActivityWrapper.toastLong(R.string.decode_file_success_unknown);
		} else if (mDecodeResult == PFBWConst.DECODE_SUCCESS) {
			ActivityWrapper.toastShort(R.string.decode_file_success);
		} else {
			// Any code other than the two success values counts as failure and is logged with the
			// code under "result".
			ActivityWrapper.toastShort(R.string.decode_file_failed);
			ActivityHelper.me().logEvent("decode_failed", "result", String.valueOf(mDecodeResult));
		}
	}
    
    protected void doDecode() {
    	mActivityWrapper.startAsyncTask(new ActivityCommons.AsyncTaskHandler() {

			@Override
			protected void runInBackground() {
				startDecode();
			}
			
			@Override
			protected void runInMainThread() {
				onDecodeFinished();
			}
		});
    }
	
    public void decode() {
    	doDecode();
    }
}
