/*
 * Keeps app settings on top of FMBaseConfig: a password mirrored into a global config map, a
 * hidden directory path, the inner directory under the app's data folder, per-video resume
 * positions and a mock-mode flag. The singleton comes from me(). PFBWStorageManager calls me()
 * without a null check, so instanceWrapper must be set before that manager is built.
 * getPasswordType decides between pattern and text password, and both map methods follow that
 * choice under the single key "cfg_p_wd".
 */
package org.welsalor.pfbw.core;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import org.welsalor.fmbase.FMBaseConfig;

public class PFBWConfig extends FMBaseConfig {
    protected static PFBWConfig instanceWrapper;

    public static PFBWConfig me() {
        return instanceWrapper;
    }

    protected boolean mRefreshEncode;

    @Override
    protected void writeToGlobalConfig( Map<String, Object> map ) {
        super.writeToGlobalConfig(map);
        String password = null;
        // A non-empty pattern password wins even when a text password is also set, because
        // getPasswordType checks the pattern first; an empty result leaves the key out of the map.
        if ( this.getPasswordType() == 1 ) {
            password = this.getPatternPassword();
        } else {
            password = this.getPassword();
        }
        if ( !TextUtils.isEmpty(password) ) {
            map.put("cfg_p_wd", password);
        }
    }

    protected void readFromGlobalConfig( Map<String, Object> map ) {
        super.readFromGlobalConfig(map);
        if ( map.containsKey("cfg_p_wd") ) {
            // The type comes from local state before anything is stored: with neither password
            // set, the choice falls to the base class, so unless that returns 1 the value lands in
            // the text password.
            if ( this.getPasswordType() == 1 ) {
                this.setPatternPassword((String) map.get("cfg_p_wd"));
            } else {
                this.setPassword((String) map.get("cfg_p_wd"));
            }
        }
    }

    public int getPasswordType() {
        if ( !TextUtils.isEmpty(this.getPatternPassword()) )
            return 1;
        if ( !TextUtils.isEmpty(this.getPassword()) )
            return 0;

        return super.getPasswordType();
    }

    public boolean isRefreshEncode() {
        return mRefreshEncode;
    }

    public void setRefreshEncode( boolean refreshEncode ) {
        mRefreshEncode = refreshEncode;
    }

    public File getHiddenDir() {
        String dir = getString(PFBWConst.SETTING_HIDDEN_DIR, null);
        // Null when the setting was never stored.
        return dir != null ? new File(dir) : null;
    }

    public void setHiddenDir( String hiddendir ) {
        putString(PFBWConst.SETTING_HIDDEN_DIR, hiddendir);
    }

    public File getInnerDir() {
        File dir = new File(
                "/data/data/" + getAppContext().getPackageName()
        );
        return new File(dir, PFBWConst.INNER_FILE_DIR);
    }

    public boolean isVitamioChecked() {
        return getLocalBoolean("vitamio_checked");
    }

    public void setVitamioChecked( boolean value ) {
        putLocalBoolean("vitamio_checked", value);
    }

    public long getVideoLastProgress( String path ) {
        return getLocalLong("video_last_progress_" + path, 0);
    }

    public void setVideoLastProgress( String path, long position ) {
        putLocalLong("video_last_progress_" + path, position);
    }

    public String getFakeInfoFilesName() {
        return ".private_files";
    }

    public String getVirtualFakeInfoFilesName() {
        return ".private_files_virtual";
    }

    public boolean isMockMode() {
        String mode = getMeta("TRANSFORM_MODE");
        // A missing meta value gives false, since equalsIgnoreCase returns false for a null
        // argument.
        return "Mocker".equalsIgnoreCase(mode);
    }

}
