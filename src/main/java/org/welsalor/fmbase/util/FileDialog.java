/*
 * Builds and shows dialogs whose title, message and button labels are string resource ids. Each
 * public method fixes which of the confirm, neutral and cancel buttons it passes, and all of them
 * funnel into showMsgInternal. That method uses CustomViewDialog when a custom view is given and
 * MessageDialog otherwise. It forwards each button's click to the listener stored in its
 * DialogButton, shows the dialog, and returns the builder.
 */
package org.welsalor.fmbase.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.hjq.base.BaseDialog;
import com.hjq.common.ui.dialog.CommonDialog;
import com.hjq.common.ui.dialog.MessageDialog;

import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.R;

public class FileDialog {
    private static final String TAG = "FileDialog";
    /**
     * Zero is the default id. showMsgInternal treats any title or message id that is not above 0
     * as absent.
     */
    public static final int INVALID_RID = 0;

    /**
     * Pairs a button's label resource id with an optional click listener. The label is applied
     * through setConfirm, setNeutral or setCancel, and the listener is called from the matching
     * dialog callback.
     */
    public static class DialogButton {
        private static final String TAG = "DialogButton";
        private int miRid = INVALID_RID;
        private DialogInterface.OnClickListener mcListener = null;

        public DialogButton(int iRid, DialogInterface.OnClickListener cListener) {
            miRid = iRid;
            mcListener = cListener;
        }

        public int getRid() {
            return miRid;
        }

        public DialogInterface.OnClickListener getListener() {
            return mcListener;
        }
    }

    /**
     * These shared buttons carry no listener, so clicking them forwards nothing.
     */
    public static final DialogButton DEFAULT_BUTTON_OK = new DialogButton(R.string.dlg_btn_ok, null);
    public static final DialogButton DEFAULT_BUTTON_CANCEL = new DialogButton(R.string.dlg_btn_cancel, null);


    /**
     * Returns null without showing anything when the context is null. Otherwise the dialog is
     * already visible when the builder is returned.
     */
    private static CommonDialog.Builder showMsgInternal(Context context, final int iRidTitle, final int iRidMsg, View cCustomView,
                                                        final DialogButton cConfirmButton, final DialogButton cNeutralButton, final DialogButton cCancelButton, Boolean confirmDanger) {
        if (context == null) {
            Log.e(TAG, "context is null in showMsg");
            return null;
        }

        CommonDialog.Builder builder = null;
        // A non-null custom view selects CustomViewDialog, and the later casts depend on this
        // choice.
        if (cCustomView != null) {
            CustomViewDialog.Builder customBuilder = new CustomViewDialog.Builder(context);
            customBuilder.setListener(new CustomViewDialog.OnClickListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    if(cConfirmButton != null && cConfirmButton.getListener() != null) {
                        // Every forwarded click, including neutral and cancel, passes
                        // DialogInterface.BUTTON_POSITIVE as the which argument, so a listener
                        // cannot tell buttons apart by that value.
                        cConfirmButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    if(cCancelButton != null && cCancelButton.getListener() != null) {
                        cCancelButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }

                @Override
                public void onNeutral(BaseDialog dialog) {
                    if(cNeutralButton != null && cNeutralButton.getListener() != null) {
                        cNeutralButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            builder = customBuilder;
        } else {
            // Only the message path receives confirmDanger, and the custom-view path does not use
            // it.
            MessageDialog.Builder msgBuilder = new MessageDialog.Builder(context).setConfirmDanger(confirmDanger);
            msgBuilder.setListener(new MessageDialog.OnListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    if(cConfirmButton != null && cConfirmButton.getListener() != null) {
                        cConfirmButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    if(cCancelButton != null && cCancelButton.getListener() != null) {
                        cCancelButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }

                @Override
                public void onNeutral(BaseDialog dialog) {
                    if(cNeutralButton != null && cNeutralButton.getListener() != null) {
                        cNeutralButton.getListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            builder = msgBuilder;
        }


        if (iRidTitle > 0) {
            builder.setTitle(iRidTitle);
        }
        // This cast holds only when no custom view was given, because builder is then the
        // MessageDialog.Builder.
        if (iRidMsg > 0) {
            ((MessageDialog.Builder) builder).setMessage(iRidMsg);
        }
        // This cast holds because builder was created as a CustomViewDialog.Builder exactly when
        // cCustomView is non-null.
        if (cCustomView != null) {
            ((CustomViewDialog.Builder) builder).setCustomView(cCustomView);
        }
        // A null button leaves that label unset here, so omitting a button is how the wrappers
        // below pick one, two or three buttons.
        if (cConfirmButton != null) {
            builder.setConfirm(cConfirmButton.getRid());
        }
        if (cNeutralButton != null) {
            builder.setNeutral(cNeutralButton.getRid());
        }
        if (cCancelButton != null) {
            builder.setCancel(cCancelButton.getRid());
        }
        Dialog dialog = builder.create();
        // Asks for the soft keyboard to show when the dialog opens and resizes the window around
        // it, which matters when the custom view holds input fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        return builder;
    }

    /**
     * The only public entry that exposes confirmDanger. It passes a null neutral button and no
     * custom view.
     */
    public static CommonDialog.Builder showMsgWithTwoButton(Context context, int iRidTitle, int iRidMsg, final DialogButton cConfirmButton, final DialogButton cCancelButton, boolean confirmDanger) {
        Log.i(TAG, "==> showMsgWithTwoButton");
        return showMsgInternal(context, iRidTitle, iRidMsg, null, cConfirmButton, null, cCancelButton, confirmDanger);
    }

    public static CommonDialog.Builder showMsgWithTwoButton(Context context, int iRidTitle, int iRidMsg, final DialogButton cConfirmButton, final DialogButton cCancelButton) {
        Log.i(TAG, "==> showMsgWithTwoButton");
        // Delegates with confirmDanger set to false.
        return showMsgWithTwoButton(context, iRidTitle, iRidMsg, cConfirmButton, cCancelButton, false);
    }

    public static CommonDialog.Builder showMsgWithOneButton(Context context, int iRidTitle, int iRidMsg, final DialogButton cConfirmButton) {
        Log.i(TAG, "==> showMsgWithOneButton");
        // Passes only the confirm button, so the dialog shows a single button.
        return showMsgInternal(context, iRidTitle, iRidMsg, null, cConfirmButton, null, null, false);
    }

    public static CommonDialog.Builder showMsgWithThreeButton(Context context, int iRidTitle, int iRidMsg, final DialogButton cConfirmButton, final DialogButton cNeutralButton, final DialogButton cCancelButton) {
        Log.i(TAG, "==> showMsgWithThreeButton");
        return showMsgInternal(context, iRidTitle, iRidMsg, null, cConfirmButton, cNeutralButton, cCancelButton, false);
    }

    /**
     * The only public entry that accepts a custom view. If cCustomView is null it produces a plain
     * message dialog, and confirmDanger is always false here.
     */
    public static CommonDialog.Builder showMsg(Context context, int iRidTitle, int iRidMsg, View cCustomView, final DialogButton cConfirmButton, final DialogButton cNeutralButton, final DialogButton cCancelButton) {
        return showMsgInternal(context, iRidTitle, iRidMsg, cCustomView,  cConfirmButton, cNeutralButton, cCancelButton, false);
    }
}
