/*
 * Decodes every item on the FileClipBoard instead of the constructor's file. It reuses
 * BasicDecoder's background task and finish handling, then empties the clipboard.
 */
package org.welsalor.pfbw.core;

import java.io.File;
import java.util.List;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FileClipBoard;

public class ClipboardDecoder extends BasicDecoder {

	public ClipboardDecoder(ActivityWrapper activityWrapper, File file) {
		super(activityWrapper, file);
	}
	
	@Override
	protected void startDecode() {
    	try {
    		// Per-item result codes are dropped. An exception stops the loop at that item and is
    		// only printed.
    		List<File> files = FileClipBoard.getInstance().getItemsInList();
    		if (files != null) {
	    		for (File file : files) {
			    	if (file.isDirectory())
			    		PFBWActivityHelper.me().decodeDir(file);
			    	else
			    		PFBWActivityHelper.me().decodeFile(file);
	    		}
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected void onDecodeFinished() {
		super.onDecodeFinished();
		// The clipboard is emptied only after the base has synced its caches and posted the reload
		// event.
		FileClipBoard.getInstance().clear();
	}
	
	protected boolean checkDecodeResult() {
		if(!FileClipBoard.getInstance().isEmpty()) {
    		for (File file : FileClipBoard.getInstance().getItemsInList()) {
    			if (isExisit(file)) {
    				return false;
    			}
    		}
		}
		return true;
	}
	
    public void decode() {
    	doDecode();
    }
}
