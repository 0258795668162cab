/*
 * Encodes every FileClipBoard item using BasicEncoder's offer gate, background task and finish
 * handling, then empties the clipboard.
 */
package org.welsalor.pfbw.core;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.offer.NeedOffersListener;
import org.welsalor.base.offer.NeedOffersManager;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.pfbw.R;

public class ClipboardEncoder extends BasicEncoder {
	
	public ClipboardEncoder(ActivityWrapper activityWrapper, File file) {
		super(activityWrapper, file);
	}
	
	@Override
	protected int startEncode() {
    	// Returns ENCODE_SUCCESS whatever happens to each item, so the base's verdict comes from
    	// checkEncodeResult. An exception ends the loop without a trace.
    	try {
    		List<File> files = FileClipBoard.getInstance().getItemsInList();
    		if (files != null) {
	    		for (File file : files) {
	    			if (file.isDirectory())
	    				PFBWActivityHelper.me().encodeDir(file);
	    			else
	    				PFBWActivityHelper.me().encodeFile(file);
	    		}
	    	}
    	} catch (Exception e) {}
		return PFBWConst.ENCODE_SUCCESS;
	}
	
	protected void onEncodeFinished() {
		// super runs first because its checkEncodeResult reads the clipboard; clearing it earlier
		// would leave nothing to check.
		super.onEncodeFinished();
		FileClipBoard.getInstance().clear();
	}
	
	@Override
	protected boolean checkEncodeResult() {
		if(!FileClipBoard.getInstance().isEmpty()) {
    		for (File file : FileClipBoard.getInstance().getItemsInList()) {
    			if (isExisit(file)) {
    				return false;
    			}
    		}
		}
		return true;
	}
	
    private void encodeInternal() {
    	// Of the base's gates, only the SD card name check is applied, once per item. The first
    	// hit shows one confirmation dialog and stops the scan, and a null item list starts
    	// nothing.
    	if (FileClipBoard.getInstance().getItemsInList() != null) {
	    	for (File file : FileClipBoard.getInstance().getItemsInList()) {
		    	if (checkSdcardFileHzChar(file)) {
		    		ActivityHelper.me().showYesNoDialog(mActivityWrapper.getActivity(),
							mActivityWrapper.getActivity().getString(R.string.encode_dir_alert), new DialogInterface.OnClickListener() {
		        				@Override
		        				public void onClick(DialogInterface dialog, int which) {
		        					doEncode();
		        				}
		        			});
		    		return;
		    	}
    		}
	    	doEncode();
    	}
	}

    public void encode() {
    	NeedOffersManager.Params params = new NeedOffersManager.Params(R.string.encode_menu, "encode", true);
    	ActivityHelper.me().createNeedOffersManager(params)
    		.needOffers(mActivityWrapper.getActivity(), 1, new NeedOffersListener() {
				
				@Override
				public void onOffersGet() {
					encodeInternal();
				}
			});
    }
}
