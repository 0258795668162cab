/*
 * Hides one file or directory through PFBWActivityHelper after a chain of gates. encode() first
 * asks NeedOffersManager for one offer. encodeInternal then asks for confirmation, refuses with an
 * alert, or goes straight to doEncode. doEncode runs startEncode on a background task and
 * onEncodeFinished on the main thread; that step sets the refresh flags, resyncs the caches and
 * judges success mainly by whether the source path is gone.
 */
package org.welsalor.pfbw.core;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityCommons;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.offer.NeedOffersListener;
import org.welsalor.base.offer.NeedOffersManager;
import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class BasicEncoder {
	protected final ActivityWrapper mActivityWrapper;  
	private final File mFile;  
	/**
	 * Set from startEncode's return value on the background thread; onEncodeFinished only tests it
	 * for ENCODE_SUCCESS_UNKNOWN.
	 */
	private int mEncodeResult;
	
	public BasicEncoder(ActivityWrapper activityWrapper, File file) {
		mActivityWrapper = activityWrapper;
		mFile = file;
	}
	
	protected int startEncode() {
		if (mFile.isDirectory())
			return PFBWActivityHelper.me().encodeDir(mFile);
		else
			return PFBWActivityHelper.me().encodeFile(mFile);
	}
	
	protected boolean checkEncodeResult() {
		// Success means the source no longer exists at its path, whatever code startEncode
		// returned.
		return !isExisit(mFile);
	}
	
	/**
	 * Logs the first leftover it finds. A directory counts as present if it, or anything listed
	 * under it, still exists.
	 */
	protected boolean isExisit(File f) {
		if (f.isDirectory()) {
			Collection<File> files = FileUtils.listFilesAndDirs(f, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
    		for (File file : files) {
    			if (file.exists()) {
    				PFBWActivityHelper.log(file.getAbsolutePath() + " is still exist");
    				return true;
    			}
			}
    	}
		boolean exists = f.exists();
		if (exists) {
			PFBWActivityHelper.log(f.getAbsolutePath() + " is still exist");
		}
		return exists;
	}
	
	protected void onEncodeFinished() {
		PFBWConfig.me().setRefreshEncode(true);
		FMBaseConfig.me().setUpdateCategory(true);
		PFBWActivityHelper.me().syncTypedFiles();
		PFBWActivityHelper.me().updateCachedOrgFileNameMap();
		// ENCODE_SUCCESS_UNKNOWN is reported without checking the file system; every other code
		// leaves the outcome to checkEncodeResult.
		if (mEncodeResult == PFBWConst.ENCODE_SUCCESS_UNKNOWN) {
			ActivityWrapper.toastLong(R.string.encode_file_success_unknown);
		} else if (checkEncodeResult()) {
			// The first-success message, with its link to the private file home tab, appears only
			// for logged-in users. The flag is cleared right after, so the message shows once.
			if (Config.me().isLogin() && Config.me().getBoolean("setting_first_time_encode", true)) {
				mActivityWrapper.showMessage(R.string.encode_succes_first, R.string.click_to_view, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mActivityWrapper.startActivity(ActivityHelper.me().getPrivateFileHomeTabActivityClass());
					}
				});
				Config.me().putBoolean("setting_first_time_encode", false);
			} else {
				ActivityWrapper.toastShort(R.string.encode_file_success);
			}
		} else {
			ActivityWrapper.toastShort(R.string.encode_file_failed);
			ActivityHelper.me().logEvent("encode_failed");
		}
	}
	
    protected void doEncode() {
    	mActivityWrapper.startAsyncTask(new ActivityCommons.AsyncTaskHandler() {

			@Override
			protected void runInBackground() {
				mEncodeResult = startEncode();
			}
			
			@Override
			protected void runInMainThread() {
				onEncodeFinished();
			}
		});
    }
    /**
     * Returns true only when an SD card dir is set, the file lies under it, the card is reported
     * not writable, and a checked name has a character for which Utils.isHzChar is true. For a
     * directory, only the names of directories in its listing are checked.
     */
    protected boolean checkSdcardFileHzChar(File file) {
		if (PFBWConfig.me().getSDCardDir() != null) {
			if (file.getAbsolutePath().startsWith(PFBWConfig.me().getSDCardDir().getAbsolutePath())
					&& !PFBWConfig.me().isSdcardCanWrite()) {
		    	if (file.isDirectory()) {
		    		Collection<File> files = FileUtils.listFilesAndDirs(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		    		for (File file1 : files) {
		    			if (file1.isDirectory()) {
				    		String name = file1.getName();
				    		for (int i = 0; i < name.length(); i++) {
								if (Utils.isHzChar(name.charAt(i))) {
									return true;
								}
							}
		    			}
					}
		    	} else {
		    		String name = file.getName();
		    		for (int i = 0; i < name.length(); i++) {
						if (Utils.isHzChar(name.charAt(i))) {
							return true;
						}
					}
		    	}
			}
		}
    	return false;
    }
    
    /**
     * Only directories are scanned; a plain file yields false here even if its own path is
     * recorded as encoded.
     */
    protected boolean checkEncodedFiles(File file) {
    	if (file.isDirectory()) {
    		Collection<File> files = FileUtils.listFilesAndDirs(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
    		for (File file1 : files) {
    			if (FakeFilesDao.me().isEncodeFaked(file1.getAbsolutePath())) {
    				return true;
    			}
			}
    	}
    	return false;
    }
    
    private void encodeInternal() {
    	// The SD card name check comes first, and confirming its dialog calls doEncode directly,
    	// skipping the two later checks.
    	if (checkSdcardFileHzChar(mFile)) {
    		ActivityHelper.me().showYesNoDialog(mActivityWrapper.getActivity(),
					mActivityWrapper.getActivity().getString(R.string.encode_dir_alert), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					doEncode();
        				}
        			});
    	} else if (checkEncodedFiles(mFile)) {
    		ActivityHelper.me().showAlertDialog(mActivityWrapper.getActivity(), mActivityWrapper.getActivity().getString(R.string.encode_dir_encoded));
    	} else if (FakeFilesDao.me().isOrgPathFaked(mFile.getAbsolutePath())) {
    		ActivityHelper.me().showAlertDialog(mActivityWrapper.getActivity(), mActivityWrapper.getActivity().getString(R.string.encode_file_rename));
    	} else {
			doEncode();
    	}    	
    }
	
    public void encode() {
    	// encodeInternal runs only once onOffersGet fires for a request with a count of 1.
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
