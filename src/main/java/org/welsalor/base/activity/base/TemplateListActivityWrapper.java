/*
 * Backs a list with the cursor from getDataCursor() and draws each row from the TemplateItems the
 * handler gives for the cursor's current position. The handler and adapter are made in
 * onPostCreate. The list stays empty until refresh() has read a cursor, and each refresh swaps in
 * the new cursor before closing the old one. Tapped and long-pressed rows record their id in
 * mCurrentId, and a confirmed delete calls deleteItem and then refresh.
 */
package org.welsalor.base.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.other.TemplateItem;

/**
 * A list of the rows of getDataCursor(), each drawn by the TemplateHandler (icon, top text, bottom
 * text). The action bar's first item asks for a new row; a long press deletes a row when the
 * handler supports it.
 */
public abstract class TemplateListActivityWrapper extends ListActivityWrapper {
    /** Id (TemplateHandler.getId) of the row last tapped or long-pressed. */
    protected long mCurrentId;
    private TemplateHandler mTemplateHandler;
    /**
     * Every adapter call shares this cursor; it is null before the first refresh and after
     * onDestroy.
     */
    private Cursor mCursor;
    private TemplateAdapter mAdapter;

    public TemplateListActivityWrapper(Activity activity) {
        super(activity);
    }

    protected abstract TemplateHandler createTemplateHandler();

    protected abstract Cursor getDataCursor();

    /** Asks the user for a new row, then adds it. */
    protected void requestAddItem() {
    }

    /** Deletes the row with this id from the data. */
    protected void deleteItem(long id) {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mTemplateHandler = createTemplateHandler();
        mAdapter = new TemplateAdapter();
        setListAdapter(mAdapter);
        // The long-press listener is attached only when the handler allows deleting; otherwise no
        // delete is offered.
        if (mTemplateHandler.supportDelete()) {
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    requestDeleteItem(position);
                    return true;
                }
            });
        }
    }

    private void requestDeleteItem(int position) {
        // getItem moves the shared cursor to this row, so the handler reads that row's id.
        mCurrentId = mTemplateHandler.getId(mAdapter.getItem(position));
        // The id is copied so the dialog deletes the row pressed now, even if another tap changes
        // mCurrentId before the user answers.
        final long id = mCurrentId;
        showYesNoDialog(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(id);
                        // The data are read again so the deleted row leaves the list.
                        refresh();
                    }
                });
    }

    @Override
    public void onActionBarItemClicked(int id) {
        // Any other action bar id is ignored here.
        if (id == 0) {
            requestAddItem();
        }
    }

    @Override
    protected void handleListItemClick(ListView l, View v, int position, long id) {
        mCurrentId = mTemplateHandler.getId(mAdapter.getItem(position));
    }

    /** Reads the rows again. */
    @Override
    public void refresh() {
        Cursor old = mCursor;
        mCursor = getDataCursor();
        // The adapter switches to the new cursor before the old one is closed, so the list never
        // reads a closed cursor.
        mAdapter.notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
        super.refresh();
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
            // The field is cleared so getCount reports 0 instead of reading the closed cursor.
            mCursor = null;
        }
        super.onDestroy();
    }

    private class TemplateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no cursor yet the list is empty.
            return mCursor == null ? 0 : mCursor.getCount();
        }

        /** The cursor, moved to this row. */
        @Override
        public Object getItem(int position) {
            // The same cursor object is returned for every position, so a value from getItem is
            // good only until the next getItem call.
            mCursor.moveToPosition(position);
            return mCursor;
        }

        @Override
        public long getItemId(int position) {
            return mTemplateHandler.getId(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so a new row is built on every call.
            Object data = getItem(position);
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The 10 dp is used around the row and again as the gap between the icon and the
            // texts.
            int padding = dp(10);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(getActivity());
            row.addView(icon);
            LinearLayout texts = new LinearLayout(getActivity());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView top = new TextView(getActivity());
            TextView bottom = new TextView(getActivity());
            texts.addView(top);
            texts.addView(bottom);
            row.addView(texts);
            // A null TemplateItem hides its slot, so a row with no bottom text shows only the top
            // line.
            bind(icon, mTemplateHandler.getIconLeft(data));
            bind(top, mTemplateHandler.getTopLeft(data));
            bind(bottom, mTemplateHandler.getBottomLeft(data));
            return row;
        }
    }

    /**
     * Applies one TemplateItem to a slot. An ImageView takes the icon and an optional size, and
     * any other slot is treated as a TextView that takes text, colour, size and background.
     */
    private void bind(View slot, TemplateItem item) {
        if (item == null) {
            slot.setVisibility(View.GONE);
            return;
        }
        int padding = dp(item.padding);
        slot.setPadding(padding, padding, padding, padding);
        if (slot instanceof ImageView) {
            ((ImageView) slot).setImageResource(item.icon);
            // A size is set only when both width and height are positive; otherwise the image
            // keeps its default layout size.
            if (item.width > 0 && item.height > 0) {
                slot.setLayoutParams(new LinearLayout.LayoutParams(dp(item.width), dp(item.height)));
            }
        } else {
            TextView text = (TextView) slot;
            text.setText(item.text);
            text.setTextColor(item.textColor);
            // A size of 0 or less keeps the TextView's default text size.
            if (item.textSize > 0) {
                text.setTextSize(item.textSize);
            }
            text.setBackgroundColor(item.background);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
