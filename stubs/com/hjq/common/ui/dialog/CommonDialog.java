// A stand-in for the hjq template's CommonDialog: a builder for a dialog with a title, a view and up to three buttons.
package com.hjq.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.hjq.base.BaseDialog;

public class CommonDialog {

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {
        protected final Context mContext;
        private CharSequence mTitle;
        private View mCustomView;
        private CharSequence mConfirm;
        private CharSequence mNeutral;
        private CharSequence mCancel;

        public Builder(Context context) {
            mContext = context;
        }

        public B setTitle(int id) {
            return setTitle(mContext.getString(id));
        }

        public B setTitle(CharSequence title) {
            mTitle = title;
            return (B) this;
        }

        public B setCustomView(View view) {
            mCustomView = view;
            return (B) this;
        }

        public B setConfirm(int id) {
            return setConfirm(mContext.getString(id));
        }

        public B setConfirm(CharSequence text) {
            mConfirm = text;
            return (B) this;
        }

        public B setNeutral(int id) {
            return setNeutral(mContext.getString(id));
        }

        public B setNeutral(CharSequence text) {
            mNeutral = text;
            return (B) this;
        }

        public B setCancel(int id) {
            return setCancel(mContext.getString(id));
        }

        public B setCancel(CharSequence text) {
            mCancel = text;
            return (B) this;
        }

        /** Buttons left unset are not shown; a back press or a tap outside counts as cancel. */
        public BaseDialog create() {
            // This stub builds a plain AlertDialog with the framework's own title and buttons,
            // unlike the hjq template, whose BaseDialog is an AppCompatDialog that shows its own
            // dialog layout.
            final BaseDialog dialog = new BaseDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mCustomView != null) {
                dialog.setView(mCustomView);
            }
            DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onConfirm(dialog);
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        onNeutral(dialog);
                    } else {
                        onCancel(dialog);
                    }
                }
            };
            if (mConfirm != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mConfirm, buttons);
            }
            if (mNeutral != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutral, buttons);
            }
            if (mCancel != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCancel, buttons);
            }
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    Builder.this.onCancel(dialog);
                }
            });
            return dialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /** Called after the confirm button closed the dialog; subclasses hand it to their listener. */
        protected void onConfirm(BaseDialog dialog) {
        }

        protected void onNeutral(BaseDialog dialog) {
        }

        protected void onCancel(BaseDialog dialog) {
        }
    }
}
