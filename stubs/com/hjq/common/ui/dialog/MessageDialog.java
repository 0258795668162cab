// A stand-in for the hjq template's MessageDialog: a CommonDialog showing a message.
package com.hjq.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.hjq.base.BaseDialog;

public class MessageDialog {

    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        default void onNeutral(BaseDialog dialog) {
        }

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static class Builder extends CommonDialog.Builder<Builder> {
        private CharSequence mMessage;
        private boolean mConfirmDanger;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setMessage(int id) {
            return setMessage(mContext.getString(id));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** A dangerous confirm (such as a delete) shows its button in red. */
        public Builder setConfirmDanger(boolean danger) {
            mConfirmDanger = danger;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            final BaseDialog dialog = super.create();
            dialog.setMessage(mMessage);
            if (mConfirmDanger) {
                dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED));
            }
            return dialog;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onConfirm(dialog);
            }
        }

        @Override
        protected void onNeutral(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onNeutral(dialog);
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }
    }
}
