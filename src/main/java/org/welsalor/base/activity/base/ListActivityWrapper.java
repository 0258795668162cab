/*
 * Finds the activity's list view lazily on the first getListView() call and sends its row taps to
 * handleListItemClick, which subclasses override. Both adapter accessors go through that same
 * lookup.
 */
package org.welsalor.base.activity.base;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wrapper of a screen showing one list: the activity's ListView with id android.R.id.list.
 */
public class ListActivityWrapper extends ActivityWrapper {
    private ListView mListView;

    public ListActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    protected ListView getListView() {
        // The lookup and listener setup happen only once. The content view holding
        // android.R.id.list must already be set, or findViewById returns null and the listener
        // call fails.
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleListItemClick(mListView, view, position, id);
                }
            });
        }
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    /** Called when a row is tapped. */
    protected void handleListItemClick(ListView l, View v, int position, long id) {
    }
}
