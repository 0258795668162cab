/*
 * Checks a reset-password answer against encoded files: the answer passes only if the recorded
 * original path of some encoded file has a name, without its extension, that contains it.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.database.Cursor;

import org.welsalor.base.activity.common.ResetPasswordActivityWrapper;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PFBWResetPasswordActivityWrapper extends ResetPasswordActivityWrapper {

	public PFBWResetPasswordActivityWrapper(Activity activity) {
		super(activity);
	}
	
	@Override
	protected String getDesc() {
		return getString(R.string.reset_password_tips);
	}
	
	@Override
	protected boolean isTextIncluded(String answer) {
		Cursor cursor = FakeFilesDao.me().getAllEncode();
		boolean included = false;
		// included is set before each test and cleared after a miss, so it stays true only on
		// break; e.g. answer "trip" matches the original path /a/trip2.jpg through its name trip2.
		// A null or empty cursor gives false.
		while (cursor != null && cursor.moveToNext()) {
			included = true;
			String fileName = FileUtil.getFileNameWithoutExt(cursor.getString(PFBWConst.INDEX_FF_ORG_PATH));
			if (fileName.contains(answer))
				break;
			included = false;
		}
		// The cursor is closed whether or not a match was found.
		if (cursor != null) {
			cursor.close();
		}
		return included;
	}
}
