/*
 * Turns a location history into a slash-separated breadcrumb string and shows it in the file
 * browser's location view. On each history update it walks the history's iterator and prepends one
 * segment per entry. The walk ends at a full-path entry or an unknown type, and the text is then
 * set only if location display is enabled.
 */
package org.welsalor.fmbase;

import android.view.View;

import java.io.File;
import java.util.ListIterator;

import org.welsalor.fmbase.activity.FileBrowser;

public class LocationUpdater implements LocationHistory.OnHistoryUpdatedListener {
    private StorageManager storageManager = null;
    private FileBrowser.FileBrowserWrapper mFileBrowser = null;

    public LocationUpdater(FileBrowser.FileBrowserWrapper fileBrowser) {
        super();
        mFileBrowser = fileBrowser;
        storageManager = StorageManager.me(null);
    }

    @Override
    public void onHistoryUpdated(LocationHistory lh) {
        StringBuilder sb = new StringBuilder();

        ListIterator<Location> liter = lh.getIterator();

        while (liter.hasNext()) {
            Location location = liter.next();
            if (location.getType() == 0) {
                File f = new File(location.getData());
                // A type 0 entry holds a full path, so it becomes the leftmost segment and ends
                // the walk. A trailing slash is added except for the root "/", which already ends
                // in one. Because every segment is inserted at index 0, segments read in the
                // reverse of iteration order.
                sb.insert(
                        0,
                        f.getAbsolutePath().equalsIgnoreCase("/") ? f
                                .getAbsolutePath() : f.getAbsolutePath() + "/");
                break; // break loop since fullpath come out
            } else if (1 == location.getType()) {
                File f = new File(location.getData());
                // Folder names longer than 21 characters are cut to their first 18 characters plus
                // ".../". For example, a 25-character name becomes 22 characters.
                if (f.getName().length() > 21)
                    sb.insert(0, f.getName().subSequence(0, 18) + ".../");
                else
                    sb.insert(0, f.getName() + "/");
            } else if (2 == location.getType()) {
                if (location.getData() == null)
                    continue;
                File f = new File(location.getData());
                String info = String.format(mFileBrowser.getActivity().getString(R.string.hb_search_fmt), location.getExtra());
                // The search text is trimmed by the label's overflow past 18 characters, then
                // reformatted with the too-long format string. For example, a 25-character label
                // built from a 10-character search text keeps 10 - (25 - 18) = 3 characters of
                // that text.
                if (info.length() > 21) {
                    // shorten the search text so the formatted label stays within the limit
                    Object[] args = {location.getExtra()
                            .subSequence(0, location.getExtra().length() - (info.length() - 18))};
                    info = String.format(mFileBrowser.getActivity().getString(R.string.hb_search_fmt_too_long), args);
                }
                sb.insert(0, info + "/");
            } else {
                break;
            }

        }

        String loc = sb.toString();

        /** update view */
        if (mFileBrowser.isEnableLocation()
                && loc != null && loc.length() > 0) {
            mFileBrowser.mLocation.setVisibility(View.VISIBLE);
            mFileBrowser.mLocation.setText(loc);
        }

    }

}
