/*
 * Maps each screen role in the app to its concrete activity class and supplies the switches and
 * keys read by the shared helper hierarchy. AHBorner.born creates the one instance that me()
 * returns. Roles answered with null or false have no class here or stay switched off. The
 * book-reader lookup also writes a reader setting on every call.
 */
package org.welsalor.pb.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.bifan.txtreaderlib.main.TxtConfig;
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;

import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pb.activity.BrowserSettingActivity;
import org.welsalor.pb.activity.CalculatorActivity;
import org.welsalor.pb.activity.CalculatorTipsActivity;
import org.welsalor.pb.activity.FakeGroupListActivity;
import org.welsalor.pb.activity.FindLostFilesActivity;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pb.activity.PBResetPasswordActivity;
import org.welsalor.pb.activity.PrivateFileGridActivity;
import org.welsalor.pb.activity.PrivateFileHomeActivity;
import org.welsalor.pb.activity.PrivateFileHomeTabActivity;
import org.welsalor.pbw.activity.LaunchActivity;
import org.welsalor.pbw.activity.PBPhoneFileBrowser;
import org.welsalor.pbw.core.PBWActivityHelper;
import org.welsalor.pfbw.activity.PFBWConfigActivityWrapper;

public class PBActivityHelper extends PBWActivityHelper {
	/**
	 * This field is assigned only by AHBorner.born, so me() returns null until that has run.
	 */
	protected static PBActivityHelper instance;

	public static PBActivityHelper me() {
		return instance;
	}
	
	public Class getSettingActivityClass() {
		return BrowserSettingActivity.class;
	}

	public Class getPrivateFileHomeActivityClass() {
		return PrivateFileHomeActivity.class;
	}

	public Class getPrivateBrowserHomeActivityClass() {
		return HomeActivity.class;
	}
	
	public Class getCalculatorTipsActivityClass() {
		return CalculatorTipsActivity.class;
	}
	
	public Class getPhoneFileBrowserActivityClass() {
		return PBPhoneFileBrowser.class;
	}
	
	public Class getFindLostFilesActivityClass() {
		return FindLostFilesActivity.class;
	}
	
	public Class getResetPasswordActivityClass() {
		return PBResetPasswordActivity.class;
	}
	
	public Class getPrivateFileHomeTabActivityClass() {
		return PrivateFileHomeTabActivity.class;
	}
	
	public Class getAllDataActivityClass() {
		// null means this app has no all-data screen.
		return null;
	}
	
	public Class getCalculatorActivityClass() {
		return CalculatorActivity.class;
	}
	
	public Class getPrivateFileGridActivityClass() {
		return PrivateFileGridActivity.class;
	}
	
	public Class getFakeGroupListActivityClass() {
		return FakeGroupListActivity.class;
	}
	
	public Class getBookReaderActivityClass() {
		// Horizontal paging is saved to the reader config on every lookup, even when the reader
		// then turns out to be off.
		TxtConfig.saveIsOnVerticalPageMode(Config.me().getAppContext(), false);
		// The preference setting_file_open_book defaults to true; when it is false, callers get
		// null instead of the reader class.
		if (Config.me().getBoolean("setting_file_open_book", true)) {
			return HwTxtPlayActivity.class;
		}
		return null;
	}
	
	public boolean enableAppX() {
		return false;
	}
	
	public boolean enableMzTrialMode() {
		return false;
	}

	public Class getDoctorActivityClass() {
		// null means this app has no doctor screen.
		return null;
	}

	@Override
	public ActivityWrapper getConfigOthersActivityWrapper(Activity activity) {
		return new PFBWConfigActivityWrapper(activity);
	}

	@Override
	public Class getHomeActivityClass() {
		// Home resolves to LaunchActivity; HomeActivity is returned only by
		// getPrivateBrowserHomeActivityClass.
		return LaunchActivity.class;
	}

	@Override
	public String getModuleTag() {
		return "PB";
	}

	@Override
	protected PendingIntent needAlive(Context context) {
		// Returning null supplies no PendingIntent for needAlive.
		return null;
	}

	/**
	 * The ad identifiers below are fixed string constants, not values read from configuration.
	 */
	public String getGdtAppKey() {
		return "YOUR_GDT_APP_KEY";
	}

	public String getGdtBannerKey() {
		return "YOUR_GDT_BANNER_KEY";
	}

	public String getGdtFullScreenKey() {
		return "YOUR_GDT_FULLSCREEN_KEY";
	}

	public String getAdmobBannerAdUnit() {
		return "YOUR_ADMOB_BANNER_AD_UNIT";
	}

	public String getAdmobFullScreenAdUnit() {
		return "YOUR_ADMOB_FULLSCREEN_AD_UNIT";
	}

	@Override
	public String getDefaultAppServer() {
		return "http://203.0.113.10:9090";
	}

	@Override
	public boolean syncAfterLogin() {
		// Sync is off both after login and in general (see enableSync).
		return false;
	}

	@Override
	public boolean enableDebug() {
		// The debug, test and analytics switches forward to the compile-time constants in PBConst.
		return PBConst.DEBUG;
	}

	@Override
	public boolean enableTest() {
		return PBConst.TEST;
	}

	@Override
	public boolean enableUMeng() {
		return PBConst.ENABLE_UMENG;
	}

	@Override
	public boolean enableSync() {
		return false;
	}

	@Override
	public String getIcpNo() {
		return "京ICP备2020046779号-4A";
	}
}
