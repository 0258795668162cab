/*
 * Adds this app's entries to the inherited settings screen. Outside mock mode these are the
 * private directory name, its pin-to-top option, and the login-on-open option; the picture viewing
 * options are always added. Changing the directory name or the pin option raises PBWConfig's
 * refresh flag. PBRealFileBrowser reads that flag in onWindowShow and rebuilds its listing once.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.base.input.EditDlgInput;
import org.welsalor.base.input.NumberInput;
import org.welsalor.base.util.FileUtil;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pbw.core.PBWConst;
import org.welsalor.pfbw.activity.PFBWSettingableActivityWrapper;
import org.welsalor.pfbw.core.PFBWConst;

public class PBSettingableActivityWrapper extends PFBWSettingableActivityWrapper {
    public PBSettingableActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    protected void createBasicInput() {
        super.createBasicInput();

        if (!PBWConfig.me().isMockMode()) {
            EditDlgInput privateDirName = createEditDlgInput(R.string.private_dir_name);
            privateDirName.setPreferValueKey("setting_private_dir_name");
            privateDirName.setDefaultValue(getString(PBWConst.DEFAULT_PRIVATE_DIR_NAME));
            // The default and forced values both come from string resources. Which one the input
            // uses at a given moment depends on EditDlgInput.
            privateDirName.setForceValue(getString(R.string.private_dir_def_name));
            privateDirName.setInputValueValidator(new BaseInput.InputValueValidator() {
                @Override
                public String validateInputValue(String value) {
                    // A null return accepts the value. Any other string is shown as the error, so
                    // names that are not valid file names are rejected before the listener runs.
                    if (FileUtil.isValidFileName(value)) {
                        return null;
                    }
                    return PBSettingableActivityWrapper.this.getString(R.string.invalid_file_name);
                }
            });
            // The directory is captured when the inputs are built, before any edit, so the
            // listener deletes the folder under the old name. File.delete removes a directory only
            // when it is empty.
            final File oldFile = PBWConfig.me().getPrivateDir();
            privateDirName.addValueChangedListener(new BaseInput.OnValueChangedListener() {
                @Override
                public void onChanged(BaseInput input, Object prevValue, Object newValue) {
                    oldFile.delete();
                    // Makes the browser rebuild on its next window show, so the entry for the
                    // renamed directory updates.
                    PBWConfig.me().setRefreshEncode(true);
                    ActivityHelper.me().logEvent("change_dir_name");
                }
            });
            final CheckboxInput topInput = createCheckboxInput(R.string.private_dir_top);
            topInput.setPreferValueKey("setting_private_dir_top");
            topInput.setDefaultValue(true);
            topInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {
                @Override
                public void onChanged(BaseInput input, Object prevValue, Object newValue) {
                    // Pinning changes both beforeAddDirList and acceptFile, so the root listing
                    // has to be rebuilt.
                    PBWConfig.me().setRefreshEncode(true);
                    ActivityHelper.me().logEvent("change_always_top", "result",
                            topInput.getValue() ? "yes" : "no");
                }
            });
        }

        final CheckboxInput shuffle = createCheckboxInput(R.string.view_picture_shuffle);
        shuffle.setPreferValueKey("setting_picture_shuffle");
        shuffle.setDefaultValue(false);

        final NumberInput slideInterval = createNumberInput(30, R.string.view_picture_slide_interval,
                R.string.second_label);
        slideInterval.setPreferValueKey("setting_slide_interval");
        slideInterval.setDefaultValue(PFBWConst.DEFAULT_SLIDE_INTERVAL);

        final CheckboxInput gif = createCheckboxInput(R.string.play_gif_in_list);
        gif.setPreferValueKey("setting_play_gif_in_list");
        gif.setDefaultValue(false);
    }

    @Override
    protected void createPrivacyInput() {
        super.createPrivacyInput();

        if (!PBWConfig.me().isMockMode()) {
            final CheckboxInput privateModeInput = createCheckboxInput(R.string.need_login_on_open);
            privateModeInput.setPreferValueKey("setting_login_on_open");
            privateModeInput.setDefaultValue(false);
            privateModeInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {
                @Override
                public void onChanged(BaseInput input, Object prevValue, Object newValue) {
                    // The checkbox value is mirrored into "setting_enable_privacy", the key
                    // PrivateFileBrowser's back handler consults through enablePrivacy.
                    Config.me().putBoolean("setting_enable_privacy",
                            privateModeInput.getValue());
                }
            });
        }
    }

    @Override
    protected void createAllInput() {
        super.createAllInput();
        if (PBWConfig.me().isMockMode()) {
            // Only mock mode adds the inputs meant for layouts without a sliding menu.
            createInputIfNoSlidingMenu();
        }
        // License and service entries are added in every mode, after all other inputs.
        addLicenseAndServiceInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the old password check for changing the security question succeeds, the user is
        // logged out before the change screen starts.
        if (requestCode == REQUEST_OLD_PASSWORD_CHANGE_QUESTION && resultCode == Activity.RESULT_OK) {
            Config.me().setLogin(false);
            Intent intent = new Intent(getActivity(), ActivityHelper.me()
                    .getChangeSecurityQuestionActivityClass());
            getActivity().startActivity(intent);
        }
    }
}
