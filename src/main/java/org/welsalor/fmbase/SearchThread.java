/*
 * Searches a directory tree for entries whose names contain a given text, ignoring case, and
 * reports problems to the file browser's handler. getFiles configures the inner SearchMatcher and
 * starts a depth-first walk in searchInDir. The walk appends matches to a shared list, which
 * getFileArray returns. It stops early when toStop sets mStop, or when the list passes the
 * browser's maximum result count, which sends its own message. Hidden files and directories are
 * skipped throughout.
 */
package org.welsalor.fmbase;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.util.Log;

public class SearchThread extends Thread {
    public static final String TAG = "SearchThread";

    protected PowerManager.WakeLock mWakeLock;
    public boolean mStop = false;

    private SearchMatcher mMatcher = new SearchMatcher();
    boolean mResume = true;
    private Context mContext;
    private FileBrowser.FileBrowserWrapper.BrowserHandler mEH;
    private ArrayList<File> mfileArray = new ArrayList<File>();

    private void threadInt() {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        // Only creates the lock; this class never acquires it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "SearchThread");

    }

    public SearchThread(Context ctx, FileBrowser.FileBrowserWrapper.BrowserHandler eh) {
        super();
        mContext = ctx;
        mEH = eh;
        threadInt();
    }

    /**
     * Setting mStop ends the loop in searchInDir at its next check. Entries already collected stay
     * in the list.
     */
    public void toStop() {
        mResume = true;
        mStop = true;
    }

    public void onSearchResult() {
        Message msg = mEH.obtainMessage(FileBrowser.FileBrowserWrapper.SEARCH_RESULT_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }

    /**
     * Uses the same what value, SEARCH_RESULT_MSG, as onSearchResult.
     */
    private void onSearchError() {
        Message msg = mEH.obtainMessage(FileBrowser.FileBrowserWrapper.SEARCH_RESULT_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }

    private void onSearchResultToomach() {
        Message msg = mEH.obtainMessage(FileBrowser.FileBrowserWrapper.SEARCH_RESULT_TOOMACH_MSG, 0, 0, null);
        mEH.sendMessage(msg);
    }

    /**
     * Results are appended to mfileArray, which is not cleared here, so a second call adds to
     * earlier results. A null or empty nameToRegex leaves any earlier pattern in place, and with
     * no pattern set nothing matches.
     */
    public void getFiles(File StartPath, String nameToRegex) {
        mMatcher.setMatchType(SearchMatcher.MATCH_TYPE_CONTAIN);
        mMatcher.setPattern(nameToRegex);// setPattern could accept
        // null.
        searchInDir(StartPath);

    }

    /**
     * Recursively collects the matching, non-hidden entries below the directory into mfileArray.
     */
    private void searchInDir(File inDir) {

        // Subdirectories are only recursed into after an isDirectory check, so this error branch
        // is in practice reached for the starting path.
        if (inDir == null || !inDir.isDirectory()) {
            onSearchError();
            return;// file can not be list
        }

        // A hidden start directory returns silently, without sending any message.
        if (inDir.isHidden())
            return;

        // The strict greater-than lets the list reach SEARCH_RESULT_MAX_NUM + 1 entries before the
        // too-many message is sent. After a nested call returns, the parent level keeps looping
        // and can send that message again.
        if (mfileArray.size() > FileBrowser.FileBrowserWrapper.SEARCH_RESULT_MAX_NUM) {
            onSearchResultToomach();
            return;
        }

        File[] listfiles = inDir.listFiles();

        if (listfiles == null) {
            // the directory could not be listed
            return;
        }

        for (int i = 0; (i < listfiles.length) && (!mStop); i++) {
            if (listfiles[i].isHidden()) {
                continue;
            }
            String fName = listfiles[i].getName();

            // Matching happens before recursion, so a directory whose name matches is both added
            // to the list and searched.
            if (mMatcher.isMatch(fName)) {
                if (mfileArray.size() > FileBrowser.FileBrowserWrapper.SEARCH_RESULT_MAX_NUM) {
                    onSearchResultToomach();
                    return;
                }
                mfileArray.add(listfiles[i]);
            }

            if (listfiles[i].isDirectory()) {

                searchInDir(listfiles[i]);
            }

        }
    }

    public ArrayList<File> getFileArray() {
        return mfileArray;
    }

    private class SearchMatcher {
        public static final int MATCH_TYPE_CONTAIN = 0;
        public static final int MATCH_TYPE_REGEX = 1;

        private String msPattern = null;
        private Pattern mPattern = null;
        private int miType = MATCH_TYPE_CONTAIN;

        public void setPattern(String sPattern) {
            if (sPattern == null || sPattern.length() == 0) {
                Log.e(TAG, "invalid pattern in setPattern");
                return;
            }
            msPattern = sPattern;
        }

        public void setMatchType(int Type) {
            if (Type == MATCH_TYPE_CONTAIN || Type == MATCH_TYPE_REGEX) {
                miType = Type;
            } else {
                Log.e(TAG, "invalid type in setMatchType");
            }
        }

        // -----------------MATCH INTERFACE--------------------------------
        private boolean isMatchByRegex(String subject) {
            if (null == mPattern)
                return false;

            Matcher mMatcher = mPattern.matcher(subject);

            if (mMatcher.find()) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isMatchByContain(String subject) {
            if (subject == null || subject.length() == 0)
                return false;

            // Case-insensitive substring test that uses the default locale's lower-casing.
            // msPattern is non-null here because isMatch checks it first.
            return subject.toLowerCase().contains(msPattern.toLowerCase());
        }

        // -----------------------------------------------------------------
        private boolean isMatch(String subject) {

            // setPattern ignores null or empty input, so msPattern stays null until a valid
            // pattern is given. Until then every name fails to match.
            if (msPattern == null) {
                Log.e(TAG, "invalid mspattern in isMatch");
                return false;
            }

            if (miType == MATCH_TYPE_CONTAIN) {
                return isMatchByContain(subject);
            } else if (MATCH_TYPE_REGEX == miType) {
                return isMatchByRegex(subject);
            }

            Log.e(TAG, "invalid type value in isMatch");
            return false;
        }
    }// end SearchMatcher

}
