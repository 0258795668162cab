/*
 * Builds a CommonDialog that shows a caller-supplied view and forwards its three button callbacks
 * to one listener. Each override passes the dialog on only when a listener is set, and does
 * nothing otherwise. Implementers must write onConfirm; onNeutral and onCancel default to empty.
 */
package org.welsalor.base.widget.dialog;

import android.content.Context;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.hjq.common.ui.dialog.CommonDialog;

/**
 * A dialog showing a caller-built view above its buttons; the listener gets the button pressed.
 */
public class CustomViewDialog {

    public interface OnClickListener {
        void onConfirm(BaseDialog dialog);

        default void onNeutral(BaseDialog dialog) {
        }

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static class Builder extends CommonDialog.Builder<Builder> {
        private OnClickListener mListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setView(View view) {
            // Delegates to setCustomView, which returns this Builder type through the base
            // builder's self-typed generic parameter.
            return setCustomView(view);
        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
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
