/*
 * Shows a swipeable pager of images and gifs, drawn from the sibling images of one file, from rows
 * read from the encoded-file tables, or from a single file, with an optional auto-advancing
 * slideshow. onPostCreate builds the pager, reads the view type from the intent and calls
 * reloadItems. reloadItems fills two parallel lists (paths for the adapter, file items for menu
 * actions) and picks the start page. The slideshow runs as a chain of delayed MSG_LOOP messages:
 * each tick calls loopNext, which moves one page and schedules the next tick, except on a gif,
 * where the chain waits for the adapter's finish callback instead. Tapping a page can pause the
 * chain to show a decode, group or delete menu, and the chain resumes once a choice is made or the
 * menu closes.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;
import org.welsalor.base.viewbuilder.VB;
import org.welsalor.fmbase.FileBrowserHelper;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileComparator;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.adapter.MixFilePagerAdapter;
import org.welsalor.pfbw.core.BasicDecoder;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.dao.FakeGroupDao;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@SuppressWarnings("deprecation")
public class ViewDirImagesActivity extends BaseActivity {
    @Override
    protected ActivityWrapper createWrapper() {
        return new ViewDirImagesActivityWrapper(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.view_image);
    }

    /**
     * The activity's screen logic lives in this wrapper, which the activity returns from
     * createWrapper and which also receives the pager's item clicks.
     */
    class ViewDirImagesActivityWrapper extends ActivityWrapper implements GalleryViewPager.OnItemClickListener {
        /**
         * Ids of the three context-menu entries are matched in onClickContextMenu; MSG_LOOP is the
         * what-code of the slideshow tick handled in handleMsg.
         */
        private static final int MENU_DECODE = 301;
        private static final int MENU_GROUP = 302;
        public static final int MENU_DELETE = 300;
        public static final int MSG_LOOP = 10;

        private GalleryViewPager mViewPager;
        private FileBrowserHelper mFileHelper;
        private MixFilePagerAdapter mPagerAdapter;
        private int mViewType;
        private int mCurrentPage;
        /**
         * Slideshow position advanced by loopNext; swiping to another page does not change it.
         */
        private int mIndex;
        private int mAnchorPage;
        /**
         * Position of a gif whose end the slideshow is waiting for, or -1 when the timer chain
         * drives the pager; onResume restarts the timer only while it is -1.
         */
        private int mCurrentPlayGifIndex = -1;
        /**
         * Set while the context menu is open; loopNext returns without moving while it is true.
         */
        private boolean mPauseLooping = false;
        /**
         * Parallel to mItems: entry i of both lists is the same file, so one pager position
         * indexes either list.
         */
        private ArrayList<FileItem> mFileItems;
        private ArrayList<String> mItems;

        public ViewDirImagesActivityWrapper(Activity toWrap) {
            super(toWrap);
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);

            mFileHelper = new FileBrowserHelper(getActivity());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            mFileHelper = null;
        }

        @Override
        public void onPause() {
            super.onPause();

            // Drops the pending slideshow tick so the pager does not advance while paused;
            // onResume schedules it again.
            mHandler.removeMessages(MSG_LOOP);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Restarts the tick chain dropped in onPause, unless the menu pause is on or a gif's
            // end callback is due to advance the pager.
            if (isLoopMode() && !mPauseLooping && mCurrentPlayGifIndex < 0) {
                sendLoopMsg();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // For request code 3 the typed files are synced and the list is rebuilt from scratch;
            // an empty result closes the screen.
            if (requestCode == 3) {
                PFBWActivityHelper.me().syncTypedFiles();
                reloadItems();
                if (mItems.size() == 0) {
                    finish();
                } else {
                    // Clamps the selected position into the new list, e.g. a selection of 4 with 4
                    // items left becomes 3.
                    if (mCurrentSelectPos >= mItems.size()) {
                        mCurrentSelectPos = mItems.size() - 1;
                    }
                    // Posted to the handler so the page move and the label update run after this
                    // callback returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(mCurrentSelectPos, true);
                            onPageChanged(mCurrentSelectPos);
                        }
                    });
                }
            }
        }

        @Override
        protected boolean handleMsg(Message msg) {
            if (msg.what == MSG_LOOP) {
                loopNext();
                return true;
            } else {
                return super.handleMsg(msg);
            }
        }

        /**
         * Advances the slideshow by one page, wrapping from the last page to 0; e.g. with 5 pages,
         * mIndex 4 becomes 5 and then 0. A still image schedules the next tick, while a gif
         * records its position and leaves the next step to onFinishPlayed, so the chain waits for
         * the gif to end. With an empty adapter nothing is scheduled and the chain stops.
         */
        private void loopNext() {
            if (mPauseLooping) {
                return;
            }
            mIndex++;
            if (mIndex >= mViewPager.getAdapter().getCount()) {
                mIndex = 0;
            }

            if (mViewPager.getAdapter().getCount() > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(mIndex, true);
                        onPageChanged(mIndex);
                    }
                });
                if (!mItems.get(mIndex).endsWith("gif")) {
                    sendLoopMsg();
                } else {
                    mCurrentPlayGifIndex = mIndex;
                }
            }
        }
        /**
         * Rebuilds both lists and a new adapter from the intent and the database, so it needs
         * mViewPager and mViewType set first. The start page is the entry whose path equals
         * "_path_" ignoring case, or 0 when none does.
         */
        protected void reloadItems() {
            boolean forceShowHiddenFiles = getIntent().hasExtra("force_show_hidden_files");
            List<FileItem> items = new ArrayList<FileItem>();
            String filePath = getIntent().getStringExtra("_path_");
            // Path view: the pager holds the files in the same directory as "_path_", limited to
            // gifs when "is_gif" is "1" and to image files otherwise; directories are skipped.
            if (mViewType == PFBWConst.VIEW_TYPE_PATH) {
                File dir = new File(filePath);
                boolean isGif = false;
                if (getIntent().hasExtra("is_gif")) {
                    String isGifStr = getIntent().getStringExtra("is_gif");
                    int isGifInt = Integer.valueOf(isGifStr);
                    if (isGifInt == 1) {
                        isGif = true;
                    }
                }
                final boolean finalIsGif = isGif;
                for (File file : dir.getParentFile().listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return (finalIsGif && file.getAbsolutePath().endsWith("gif")) || (!finalIsGif && FileUtil.isImageFile(getApplicationContext(), file));
                    }
                })) {
                    if (!file.isDirectory()) {
                        FileItem item = FileUtil.createFileItem(getActivity(), file, forceShowHiddenFiles);
                        if (item != null && item.getFile() != null) {
                            items.add(item);
                        }
                    }
                }
            } else if (mViewType == PFBWConst.VIEW_TYPE_ENCODE ||
                    mViewType == PFBWConst.VIEW_TYPE_TYPE ||
                    mViewType == PFBWConst.VIEW_TYPE_GROUP) {
                // groupId stays -1 when "group_id" is absent, and it is read only by the group
                // view.
                long groupId = -1;
                if (getIntent().hasExtra("group_id")) {
                    String groupIdStr = getIntent().getStringExtra("group_id");
                    groupId = Long.valueOf(groupIdStr);
                }
                boolean isGif = false;
                if (getIntent().hasExtra("is_gif")) {
                    String isGifStr = getIntent().getStringExtra("is_gif");
                    int isGifInt = Integer.valueOf(isGifStr);
                    if (isGifInt == 1) {
                        isGif = true;
                    }
                }

                // The group view reads the rows of one group; the other two views read every
                // encoded row.
                Cursor cursor;
                if (mViewType == PFBWConst.VIEW_TYPE_GROUP) {
                    cursor = FakeFilesDao.me().getEncodeByGroup(groupId);
                } else {
                    cursor = FakeFilesDao.me().getAllEncode();
                }
                while (cursor != null && cursor.moveToNext()) {
                    // The file shown is the fake path, but its kind comes from the extension of
                    // the original path column; rows whose original path has no extension are
                    // skipped.
                    String path = cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH);
                    String ext = FileUtil.getExtension(cursor.getString(PFBWConst.INDEX_FF_ORG_PATH));
                    if (TextUtils.isEmpty(ext)) {
                        continue;
                    }
                    ext = ext.toLowerCase();
                    boolean shouldAdd = ext.endsWith("gif") || ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("jpeg");
                    boolean isImageFile = ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("jpeg");
                    // Type 3 shows either only gifs or only still images, depending on "is_gif"
                    if (((mViewType == PFBWConst.VIEW_TYPE_GROUP || mViewType == PFBWConst.VIEW_TYPE_ENCODE) && shouldAdd)
                            || (mViewType == PFBWConst.VIEW_TYPE_TYPE && ((isGif && ext.endsWith("gif")) || (!isGif && isImageFile)))) {
                        File file = new File(path);
                        FileItem item = FileUtil.createFileItem(getActivity(), file, forceShowHiddenFiles);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            } else if (mViewType == PFBWConst.VIEW_TYPE_SINGLE) {
                // Single view holds just the "_path_" file; onPageChanged hides the page counter
                // for this type.
                FileItem item = FileUtil.createFileItem(getActivity(), new File(filePath), forceShowHiddenFiles);
                if (item != null) {
                    items.add(item);
                }
            }

            // Shuffling applies only when every collected item passes isImageFile; one failing
            // item leaves the order as collected, and then no sort runs either.
            if (Config.me().getBoolean("setting_picture_shuffle")) {
                boolean shuffle = true;
                for (FileItem item : items) {
                    if (!FileUtil.isImageFile(getApplicationContext(), item.getFile())) {
                        shuffle = false;
                        break;
                    }
                }
                if (shuffle) {
                    Collections.shuffle(items);
                }
            } else {
                // Without shuffle, items are sorted by a comparator chosen from "_sort_type_"
                // (default 0) and "_sort_flag_" (default true); lists of 0 or 1 items, or a null
                // comparator, skip sorting.
                int sortType = getIntent().getIntExtra("_sort_type_", 0);
                boolean sortFlag = getIntent().getBooleanExtra("_sort_flag_", true);
                FileComparator comparator = FileComparatorFactory.createComparator(getActivity(), sortType, sortFlag);
                if (items.size() > 1 && comparator != null) {
                    Collections.sort(items, comparator);
                }
            }
            mItems = new ArrayList<>();
            mFileItems = new ArrayList<>();
            int index = 0;
            for (FileItem item : items) {
                // Items without a file are dropped here, which keeps mItems and mFileItems
                // index-aligned.
                if (item.getFile() == null) {
                    continue;
                }
                mFileItems.add(item);
                mItems.add(item.getFile().getAbsolutePath());
                if (item.getFile().getAbsolutePath().equalsIgnoreCase(filePath)) {
                    index = mItems.size() - 1;
                }
            }
            mPagerAdapter = new MixFilePagerAdapter(getActivity(), mItems);
            mViewPager.setAdapter(mPagerAdapter);
            // Loop mode ignores the matched start index and always begins at page 0. The listener
            // lets the awaited gif, once it finishes, resume the slideshow through loopNext.
            if (isLoopMode() && mItems.size() > 0) {
                mPagerAdapter.setAutoLoopMode(true);
                mPagerAdapter.setGifEventListener(new MixFilePagerAdapter.GifEventListener() {
                    @Override
                    public void onFinishPlayed(int position) {
                        if (mCurrentPlayGifIndex >= 0 && mCurrentPlayGifIndex == position) {
                            mCurrentPlayGifIndex = -1;
                            loopNext();
                        }
                    }
                });
                view(R.id.pageIndicator).gone();
                mViewPager.setCurrentItem(0);
                onPageChanged(0);
                mIndex = 0;
                mCurrentPlayGifIndex = -1;
                // A still first page starts the timer chain; a gif first page waits for its finish
                // callback instead.
                if (!mItems.get(0).endsWith("gif")) {
                    sendLoopMsg();
                } else {
                    mCurrentPlayGifIndex = 0;
                }
            } else {
                mViewPager.setCurrentItem(index);
                onPageChanged(index);
                if (mItems.size() == 1) {
                    view(R.id.pageIndicator).gone();
                }
            }
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // The layout is set again here and the views are looked up after it, so the pager used
            // from now on belongs to this layout.
            ViewDirImagesActivity.this.setContentView(R.layout.view_image);
            mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
            mViewPager.setOnItemClickListener(this);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    onPageChanged(position);
                }

            });
            // A "view_type" string extra takes priority over the int extra "_type_"; a string that
            // fails to parse leaves the path view in place.
            mViewType = PFBWConst.VIEW_TYPE_PATH;
            if (getIntent().hasExtra("view_type")) {
                try {
                    mViewType = Integer.valueOf(getIntent().getStringExtra("view_type"));
                } catch (Exception e) {
                }
            } else {
                mViewType = getIntent().getIntExtra("_type_", PFBWConst.VIEW_TYPE_PATH);
            }

            // Runs last because reloadItems reads mViewPager and mViewType.
            reloadItems();
        }

        /**
         * Loop mode is on only when the "_loop_" extra is "1", ignoring case; an absent or empty
         * extra means no loop.
         */
        private boolean isLoopMode() {
            String loopModeStr = getIntent().getStringExtra("_loop_");
            return !TextUtils.isEmpty(loopModeStr) && loopModeStr.equalsIgnoreCase("1");
        }

        private void onPageChanged(int position) {
            if (mItems.size() == 0) {
                return;
            }
            // One-based counter, e.g. position 0 of 5 pages shows "1/5"; type 4 and loop mode never
            // show it.
            VB.textView(ViewDirImagesActivity.this, R.id.pageIndicator)
                    .text((position + 1) + "/" + mViewPager.getAdapter().getCount())
                    .visibility(mViewType != PFBWConst.VIEW_TYPE_SINGLE && !isLoopMode() ? View.VISIBLE : View.GONE);

            // Flipping is allowed only while the first page is shown.
            if (position == 0) {
                setCanFlip(true);
            } else {
                setCanFlip(false);
            }

            // The title shows the translated name of the current file without its extension.
            String fileName = FileUtil.getFileNameWithoutExt(PFBWActivityHelper.me().translateFileName(mItems.get(position)));
            VB.textView(getActivity(), R.id.name).text(fileName);

            mCurrentPage = position;

        }

        @Override
        public void onItemClicked(View view, int position) {
            // Taps open the menu only when "show_context_menu" is "1"; otherwise they do nothing.
            if (!"1".equalsIgnoreCase(getIntent().getStringExtra("show_context_menu"))) {
                return;
            }
            // Stops the slideshow while the menu is open, removing any pending tick so it cannot
            // fire. The tapped position is kept in mCurrentSelectPos for onClickContextMenu.
            this.mPauseLooping = true;
            mHandler.removeMessages(MSG_LOOP);
            DroppyMenuPopup.Builder builder = contextMenuBuilder(view);
            addContextMenu(builder, MENU_DECODE, R.drawable.eye_small, R.string.decode_file);
            addContextMenu(builder, MENU_GROUP, R.drawable.file_small, R.string.cmd_group);
            addContextMenu(builder, MENU_DELETE, R.drawable.red_circle_delete, R.string.delete);
            showContextMenu(builder);
            mCurrentSelectPos = position;
        }

        @Override
        protected void onClickContextMenu(int cmdId) {
            if (cmdId == MENU_DECODE) {
                ActivityHelper.me().logEvent("decode_file", "from", "grid");
                // Acts on the file at the tapped position. Once the decoder reports completion,
                // the list is rebuilt and, in loop mode, a new tick is scheduled.
                final FileItem item = mFileItems.get(mCurrentSelectPos);

                BasicDecoder decoder = new BasicDecoder(this, item.getFile()) {
                    @Override
                    protected void onDecodeFinished() {
                        super.onDecodeFinished();
                        reloadItems();
                        if (isLoopMode()) {
                            sendLoopMsg();
                        }
                    }
                };
                decoder.decode();
            } else if (cmdId == MENU_GROUP) {
                final FileItem item = mFileItems.get(mCurrentSelectPos);
                // The group cursor is handed to startManagingCursor so the activity manages it;
                // the chosen group id is then stored against the file's absolute path.
                Cursor cursor = FakeGroupDao.me().getAllGroup();
                startManagingCursor(cursor);
                ActivityHelper.me().showSingleChoiceDialog(getActivity(), getString(R.string.set_fake_group), -1, cursor,
                        PFBWConst.INDEX_FG_ID, -1L, PFBWConst.INDEX_FG_NAME, new ActivityHelper.OnSingleChoiceSelectedListener() {
                            @Override
                            public void onSelected(int which, long id, String label) {
                                FakeFilesDao.me().updateGroup(item.getFile().getAbsolutePath(), id);
                                ActivityWrapper.toastShort(R.string.set_fake_group_success);
                            }
                        }, false);
            } else if (cmdId == MENU_DELETE) {
                FileItem item = mFileItems.get(mCurrentSelectPos);
                // Deletion goes through checkThenDel; the list is not rebuilt here.
                mFileHelper.checkThenDel(item.getFile());
            }
            // Droppy reports no dismissal after an item is chosen, so the slideshow resumes here.
            onContextMenuDismissed();
            super.onClickContextMenu(cmdId);
        }

        @Override
        protected void onContextMenuDismissed() {
            super.onContextMenuDismissed();
            // Clears the menu pause and, in loop mode, schedules a fresh tick.
            mPauseLooping = false;
            if (isLoopMode()) {
                sendLoopMsg();
            }
        }

        private void sendLoopMsg() {
            // The setting is in seconds, default 3, e.g. 5 gives a 5000 ms delay. A tick still
            // pending is replaced, so only one chain of ticks runs.
            int interval = Config.me().getInt("setting_slide_interval", PFBWConst.DEFAULT_SLIDE_INTERVAL) * 1000;
            mHandler.removeMessages(MSG_LOOP);
            mHandler.sendEmptyMessageDelayed(MSG_LOOP, interval);
        }

        @Override
        public boolean enableQuickEntry() {
            return false;
        }

        @Override
        public boolean isCanFlip() {
            return true;
        }
    }
}
