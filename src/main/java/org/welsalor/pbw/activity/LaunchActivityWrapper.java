/*
 * Drives the launch sequence: license agreement, then the manage-storage permission, then a check
 * for the fake-info file, then the intro or password setup, and finally the real home screen. The
 * initOk field and the stored "pb_ps_set" flag must both be set before tryRealLaunch navigates. So
 * each path (intro, password setup, security question) ends by setting initOk and calling
 * tryRealLaunch again. In mock mode the launch goes to the calculator screen and records
 * calculator mode for HomeActivityWrapper.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.event.FinishIntroWizardEvent;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.event.ReloadFilesEvent;

class LaunchActivityWrapper extends ActivityWrapper {
    /**
     * Request codes matched in onActivityResult to tell the intro result from the
     * security-question result.
     */
    public static final int REQUEST_INTRO = 0x177;
    public static final int REQUEST_QUESTION = 0x18b;
    /**
     * Becomes true once the password step is settled. Together with "pb_ps_set", it gates
     * tryRealLaunch.
     */
    private boolean initOk;
    public LaunchActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isPasswordNumber() {
        return PBWConfig.me().isMockMode();
    }

    @Override
    protected void onAgreeLicense() {
        super.onAgreeLicense();

        // The permission result comes back in onGetManageStoragePermissionResult, which continues
        // the launch.
        requestManageStoragePermission();
    }

    @Override
    protected void onGetManageStoragePermissionResult(boolean isPermanent) {
        super.onGetManageStoragePermissionResult(isPermanent);
        if (isPermanent) {
            // init runs before ReloadFilesEvent is posted, so the launch flow starts first and the
            // file lists then reload with permission in place.
            init();
            ActivityHelper.me().postEvent(new ReloadFilesEvent());
            if (Config.me().isAppFirstTimeStart()) {
                PFBWActivityHelper.me().loadFakeFilesInfo();
            }
        } else {
            // When permission is denied, "ok" finishes the activity and "to_auth" asks again. This
            // repeats until the user grants permission or quits.
            ActivityHelper.me().showAlertDialog(getActivity(),
                    getString(R.string.no_storage_manage_permission_tips),
                    R.string.ok, R.string.to_auth, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestManageStoragePermission();
                        }
                    });
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Google Play builds always continue here; other builds continue only if the license was
        // agreed earlier.
        if (ActivityHelper.me().forGooglePlay() || Config.me().getLocalBoolean("setting_license_agree")) {
            onAgreeLicense();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.me().setCurrentModule(15);
    }

    private void init() {
        final String fakeFileName = PFBWConfig.me().getFakeInfoFilesName();
        File fakeFilePrivate = new File(getApplicationContext().getExternalFilesDir(null), fakeFileName);
        File fakeFileSdcard = new File(PFBWConfig.me().getSDCardDir(), fakeFileName);
        File fakeFilePhone = new File(PFBWConfig.me().getPhoneDir(), fakeFileName);
        // A fake-info file in any one of the three locations is enough to skip the intro on first
        // launch.
        boolean hasFakeFile = fakeFilePrivate.exists() || fakeFileSdcard.exists() || fakeFilePhone.exists();
        if (!ActivityHelper.me().isPersonalMode()) {
            // The intro appears only on the very first launch when no fake-info file exists. Its
            // result arrives as REQUEST_INTRO.
            if (Config.me().getLaunchCount() == 1 && !hasFakeFile) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getAppIntroActivityClass());
                getActivity().startActivityForResult(intent, REQUEST_INTRO);
            } else {
                // "pb_ps_set" marks the password step as passed. onSetPassword stores it as true
                // whether or not a password was actually set.
                if (!Config.me().getBoolean("pb_ps_set")) {
                    if (!Config.me().isPasswordSet()) {
                        requestSetPassword(true, this::onSetPassword);
                        toastShort(R.string.please_set_password);
                    } else {
                        // A password that already exists counts as the step being done, so no
                        // prompt is shown.
                        Config.me().putBoolean("pb_ps_set", true);
                        initOk = true;
                    }
                } else {
                    initOk = true;
                }
            }
        }

        // Called on every path, but it returns early unless initOk has been set.
        tryRealLaunch();
    }

    private void tryRealLaunch() {
        if(!initOk){
            return;
        }
        if (!Config.me().getBoolean("pb_ps_set")) {
            return;
        }
        if (PBWConfig.me().isMockMode()) {
            // The reminder flag is reset here, so HomeActivityWrapper prompts once if the app
            // later runs outside mock mode.
            Config.me().putLocalBoolean("setting_calculator_mode", true);
            Config.me().putLocalBoolean("setting_calculator_install_remind", false);
            Intent intent = new Intent(getActivity(), ActivityHelper.me().getCalculatorActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            startActivity(ActivityHelper.me().getPrivateBrowserHomeActivityClass());
        }
        // Finishing removes the launch screen, so Back from the destination does not return to it.
        finish();
    }

    private void onSetPassword(boolean result) {
        // Clears the login state and marks the password step done, whatever the result.
        Config.me().setLogin(false);
        Config.me().putBoolean("pb_ps_set", true);
        ActivityHelper.me().logEvent("finish_password", "result", result ? "set" : "unset");
        // A newly set password leads to security-question setup. That activity's result goes
        // through onActivityResult, which ends the same way as the else branch.
        if (result) {
            Intent intent = new Intent(getActivity(), ActivityHelper.me().getChangeSecurityQuestionActivityClass());
            intent.putExtra("_init_", true);
            getActivity().startActivityForResult(intent, REQUEST_QUESTION);
        } else {
            ActivityHelper.me().postEvent(new FileModifiedEvent());
            // FinishIntroWizardEvent is posted only the first time initOk becomes true.
            // PBPhoneFileBrowser listens for it to show its first-run tips.
            if (!initOk) {
                ActivityHelper.me().postEvent(new FinishIntroWizardEvent());
            }
            initOk = true;
            tryRealLaunch();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the intro, a missing password starts the same set-password flow that init uses,
        // with onSetPassword as the callback.
        if (requestCode == REQUEST_INTRO) {
            if (!Config.me().isPasswordSet()) {
                requestSetPassword(true, this::onSetPassword);
                return;
            }
        } else if (requestCode == REQUEST_QUESTION) {
            // The result code is not checked, so finishing the security-question screen in any way
            // completes the launch.
            ActivityHelper.me().postEvent(new FileModifiedEvent());
            if (!initOk) {
                ActivityHelper.me().postEvent(new FinishIntroWizardEvent());
            }
            initOk = true;
            tryRealLaunch();
        }
    }
}
