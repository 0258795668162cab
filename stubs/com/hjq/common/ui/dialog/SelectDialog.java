// A stand-in for the hjq template's SelectDialog: a CommonDialog with a single-choice list.
package com.hjq.common.ui.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hjq.base.BaseDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SelectDialog {

    /** Each call gets the chosen entries keyed by their position. */
    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        void onConfirm(BaseDialog dialog, HashMap<Integer, T> data);

        void onCancel(BaseDialog dialog, HashMap<Integer, T> data);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class Builder extends CommonDialog.Builder<Builder> {
        private List<String> mData;
        private int mSelect = -1;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setList(String... data) {
            mData = Arrays.asList(data);
            return this;
        }

        public Builder setSelect(int position) {
            mSelect = position;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public BaseDialog create() {
            final ListView list = new ListView(mContext);
            // The list always allows one choice here, while the template's SelectDialog allows
            // several unless it is set to single-select.
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, mData));
            if (mSelect >= 0) {
                list.setItemChecked(mSelect, true);
            }
            setCustomView(list);
            final BaseDialog dialog = super.create();
            // Only the buttons answer; closing the dialog otherwise leaves the choice unmade.
            dialog.setOnCancelListener(null);
            list.setOnItemClickListener((parent, view, position, id) -> {
                mSelect = position;
                if (mListener != null) {
                    mListener.onSelected(dialog, selection());
                }
            });
            return dialog;
        }

        private HashMap<Integer, String> selection() {
            HashMap<Integer, String> data = new HashMap<>();
            if (mSelect >= 0) {
                data.put(mSelect, mData.get(mSelect));
            }
            return data;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onConfirm(dialog, selection());
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            if (mListener != null) {
                mListener.onCancel(dialog, selection());
            }
        }
    }
}
