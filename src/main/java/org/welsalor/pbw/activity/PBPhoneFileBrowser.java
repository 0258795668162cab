/*
 * Phone-storage file browser that treats one folder, the private directory, specially. Tapping
 * that folder opens the private-file home screen, asking for the password first when one is set
 * and the user is not logged in. The browser remembers its current folder on pause and reloads on
 * ReloadFilesEvent only if its list is empty. After the first FinishIntroWizardEvent, it chains a
 * pointer tip, then a help dialog, then a storage permission request.
 */
package org.welsalor.pbw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.okry.ppw.PointerPopupWindow;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.event.FinishIntroWizardEvent;
import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pbw.R;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.event.ReloadFilesEvent;

public class PBPhoneFileBrowser extends PBRealFileBrowser {
    @Override
    protected ActivityWrapper createWrapper() {
        return new PBPhoneFileBrowserWrapper(this);
    }

    public class PBPhoneFileBrowserWrapper extends PBRealFileBrowserWrapper {
        private static final int REQUEST_LOGIN = 0x1f;

        public PBPhoneFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean supportPrivateDir() {
            return true;
        }

        public void onEventMainThread(ReloadFilesEvent e) {
            // Reloads only when the list is empty, so an already populated list keeps its
            // position.
            if (checkEvent(e) && isFileContentEmpty()) {
                refreshContent();
            }
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
        }

        @Override
        protected File getRootDir() {
            return PBWConfig.me().getPhoneDir();
        }

        @Override
        protected boolean interceptFileItemClick(File file, int type) {
            // The path match ignores case, so the private directory is caught however its path is
            // capitalised.
            if (file != null && file.getAbsolutePath().equalsIgnoreCase(PBWConfig.me().getPrivateDir().getAbsolutePath())) {
                // A password prompt appears only outside private mode, when a password exists and
                // the user is not logged in. A failed or cancelled prompt goes back instead of
                // opening the folder.
                if (!Config.me().isPrivateMode() && Config.me().isPasswordSet() && !Config.me().isLogin()) {
                    requestInputPassword(true, result -> {
                        if (result) {
                            startActivity(ActivityHelper.me().getPrivateFileHomeTabActivityClass());
                        } else {
                            handleOnBack();
                        }
                    });
                } else {
                    startActivity(ActivityHelper.me().getPrivateFileHomeTabActivityClass());
                }
                // Returning true consumes the click, so the base class does not also open the
                // folder as an ordinary directory.
                return true;
            }
            return super.interceptFileItemClick(file, type);
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mCurDir != null) {
                // Saves the current folder to the shared config whenever the page pauses, if one
                // is open.
                FMBaseConfig.me().setPhoneWindowLastDir(mCurDir.getAbsolutePath());
            }
        }

        @Override
        public CommandParam getParam() {
            CommandParam param = super.getParam();
            // Turns off the back flag on the command parameters returned by the base class.
            param.enableBack = false;
            return param;
        }

        public void onEventMainThread(FinishIntroWizardEvent e) {
            // The tips flag is written only after the popup is shown. If the list has no first row
            // yet, a later event tries again.
            if (!Config.me().getBoolean("pb_private_dir_tips")) {
                Handler handler = new Handler();
                // The 500 ms delay gives the list time to lay out rows before getChildAt(0) is
                // read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View attachView = mFileList.getChildAt(0);
                        if (attachView != null) {
                            String tips = getString(R.string.private_dir_tips);
                            if (Config.me().isPasswordSet()) {
                                // The second part of the tip is added only when a password already
                                // exists.
                                tips += getString(R.string.private_dir_tips_2);
                            }
                            PointerPopupWindow window = ActivityHelper.me().createPopupTips(getActivity(), tips);
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The help dialog opens on the parent activity, at the
                                            // top of the screen, 500 ms after the tip closes.
                                            // Closing the dialog then requests the manage-storage
                                            // permission.
                                            ActivityHelper.me().showHelpDialog(getActivity().getParent(), getString(R.string.encode_help_title),
                                                    getString(R.string.encode_help_content), new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogPlus dialog) {
                                                            requestManageStoragePermission();
                                                        }
                                                    }, Gravity.TOP);
                                        }
                                    }, 500);
                                }
                            });
                            // The pointer is offset by -10 dip, converted to pixels for this
                            // device.
                            window.showAsPointer(attachView, -Utils.dip2pix(getApplicationContext(), 10));
                            Config.me().putBoolean("pb_private_dir_tips", true);
                        }
                    }
                }, 500);
            }
        }
    }
}
