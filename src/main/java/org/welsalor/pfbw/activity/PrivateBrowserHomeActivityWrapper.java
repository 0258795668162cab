/*
 * Shows a tabbed home screen in which each tab opens a file browser activity for one storage
 * location. Tabs are always added for the phone, hidden and encoded locations, and the SD card tab
 * is added only when a card exists. Each tab's intent carries the launching intent along with its
 * action and MIME type, so the browser can act on what started the app. Starting the screen posts
 * a file-modified event, and sliding-menu toggle events are forwarded to the menu when one exists.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.TabActivityWrapper;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.event.ToggleSlidingMenuEvent;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWConfig;

public class PrivateBrowserHomeActivityWrapper extends TabActivityWrapper {
	private static final String TAB_SDCARD = "TAB_SDCARD";
	private static final String TAB_PHONE = "TAB_PHONE";
	private static final String TAB_HIDDEN = "TAB_HIDDEN";
	private static final String TAB_INNER = "TAB_INNER";
	private static final String TAB_ENCODE = "TAB_ENCODE";

	public PrivateBrowserHomeActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	protected int getTIType() {
		return TI_TYPE_SUBTITLE;
	}

	@Override
	protected boolean isTabOnTop() {
		return true;
	}

	@Override
	protected boolean enableTabSwitch() {
		return true;
	}

	@Override
	public String getTabGroup() {
		return "HOME_TAB";
	}

	/**
	 * Wraps the host activity's own intent, when there is one, so the child browser receives the
	 * original request; a null directory leaves _DIR_TO_BROWSE_ unset, as the encoded tab does.
	 */
	protected Intent createIntent(String dirToBrowse, Class activityClass) {
		Intent i = getIntent();
		Intent intent = new Intent(getActivity(), activityClass);
		if (i != null) {
			intent.putExtra("_intent_", i);
			intent.putExtra("_action_", i.getAction());
			intent.putExtra("_data_type_", i.getType());
		}
		if (dirToBrowse != null) {
            intent.putExtra("_DIR_TO_BROWSE_", dirToBrowse);
        }
		return intent;
	}

	@Override
	protected void onFileModified() {
		super.onFileModified();
	}

	// Shows the available space of each existing storage directory as the subtitle of its tab
	private void updateFileBlocksInfo() {
		File testFiles[] = new File[] {
                PFBWConfig.me().getPhoneDir(),
                PFBWConfig.me().getSDCardDir(),
                PFBWConfig.me().getHiddenDir(),
                PFBWConfig.me().getInnerDir(),
        };
		// The subtitle index advances only for directories that are kept, so skipped ones shift
		// later ones down: with a null SD card directory, the phone goes to subtitle 0, the hidden
		// directory to 1 and the inner directory to 2.
		int tabIndex = 0;
		for( int i = 0; i < testFiles.length; i++ ) {
			if( testFiles[i] == null ) {
				continue;
			}
			// Directories that report a total block size of zero or less are skipped and get no
			// subtitle.
			if (FileUtil.getTotalBlockSize(getApplicationContext(), testFiles[i]) <= 0) {
				continue;
			}
			final String title = FileUtil.getAvailableBlockSizeString(getApplicationContext(), testFiles[i]);
			// Copied into a final local because the runnable runs later on the UI thread, after
			// the loop has already moved tabIndex on.
			final int tabIndex2 = tabIndex;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateSubtitle(tabIndex2, getString(R.string.block_available, title));
				}
			});
			tabIndex++;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Posting the event on every start prompts listeners to refresh the file views each time
		// the screen becomes visible.
		ActivityHelper.me().postEvent(new FileModifiedEvent());
	}
	
	@Override
	public void onEventMainThread(ToggleSlidingMenuEvent event) {
		// The sliding menu may be absent, so the toggle is ignored in that case.
		if (mSlidingmenu != null) {
			mSlidingmenu.toggle(event.animate);
		}
	}

	@Override
	protected int getTITabHeight() {
		return 46;
	}

	@Override
	protected void createAllTabs() {
		addTab(TAB_PHONE, getString(R.string.phone_dir), createIntent(PFBWConfig.me().getPhoneDir().getAbsolutePath(), PFBWPhoneFileBrowser.class));
		// The SD card tab is added only when a card is present, so the tabs after it change
		// position depending on the device.
		if (PFBWConfig.me().isSdcardExisted()) {
            addTab(TAB_SDCARD, getString(R.string.sdcard_dir),
                    createIntent(PFBWConfig.me().getSDCardDir().getAbsolutePath(), PFBWSDCardFileBrowser.class));
        }
		addTab(TAB_HIDDEN, getString(R.string.hidden_dir), createIntent(PFBWConfig.me().getHiddenDir().getAbsolutePath(), HiddenFileBrowser.class));
		addTab(TAB_ENCODE, getString(R.string.encode_dir), createIntent(null, EncodeFileBrowser.class));
	}

}
