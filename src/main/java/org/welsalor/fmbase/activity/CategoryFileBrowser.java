/*
 * Shows file categories in a grid and, when one is picked, replaces the grid with a list of that
 * category's files. It also lets the user add, edit and delete custom categories stored through
 * CategoryDao. beforeInitData creates the adapter and loads it off the main thread. browseContent
 * puts the grid up, onItemClick switches to category mode through showCategory, and refreshContent
 * reloads whichever view is current. mCurrentCategoryId is shared state: the context menu sets it,
 * tapping the add tile resets it to -1, and the dialog's confirm handler reads it to choose
 * between update and insert. One dialog id serves both new and edit, and onPrepareDialog fills it
 * from an optional Bundle.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.hjq.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityCommons;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.adapter.FileCategoryAdapter;
import org.welsalor.fmbase.category.AddFileCategory;
import org.welsalor.fmbase.category.CustomFileCategory;
import org.welsalor.fmbase.category.FileCategory;
import org.welsalor.fmbase.db.CategoryDao;

public class CategoryFileBrowser extends VirtualFileBrowser {
    @Override
    protected ActivityWrapper createWrapper() {
        return new CategoryFileBrowserWrapper(this);
    }

    public class CategoryFileBrowserWrapper extends VirtualFileBrowserWrapper implements
            AdapterView.OnItemClickListener {

        protected GridView mCategoryGrid;
        protected FileCategoryAdapter mCategoryAdapter;

        protected static final int MENU_REFRESH = 0;
        protected static final int MENU_NEW = 1;

        protected static final int MENU_EDIT = 100;
        protected static final int MENU_DEL = 101;

        protected static final int DIALOG_NEW_CATEGORY = 100;

        public CategoryFileBrowserWrapper(Activity activity) {
            super(activity);
        }

        /**
         * This is the category whose files are listed in category mode. onItemClick sets it, and
         * it is null until a category has been picked.
         */
        protected FileCategory mCurrentCategory;
        /**
         * This is the row id of the custom category targeted by edit or delete. The confirm
         * handler treats any value of 0 or below as a request to add a new category.
         */
        protected long mCurrentCategoryId = -1;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The grid is the starting view. onCreateContextMenu and browseContent rely on this
            // flag to tell grid mode from list mode.
            mCommandParam.setCategoryListVisible(true);
            ActivityHelper.me().logEvent("entry_type", "type", "category");
        }

        protected void beforeInitData() {
            super.beforeInitData();
            mCategoryAdapter = new FileCategoryAdapter(getActivity());
            // The adapter exists before the view is built, and its data is loaded in the
            // background.
            forceUpdate();
        }

        private void forceUpdate() {
            // The adapter's data is rebuilt in runInBackground, and the grid is notified in
            // runInMainThread because views may only be touched on the UI thread.
            this.startAsyncTask(true, new ActivityCommons.AsyncTaskHandler() {

                @Override
                protected void runInMainThread() {
                    mCategoryAdapter.notifyDataSetChanged();
                }

                @Override
                protected void runInBackground() {
                    mCategoryAdapter.forceUpdate();
                }
            });
        }

        protected void setupView() {
            initGridView();
        }

        protected void initGridView() {
            // This replaces the whole content view, so every browseContent call builds a fresh
            // grid and must look up mCategoryGrid again.
            CategoryFileBrowser.this.setContentView(R.layout.file_category_grid);
            CategoryFileBrowser.this.getWindow().getDecorView().setBackgroundColor(FMBaseConfig.me().getBackgroundColor());
            mCategoryGrid = (GridView) findViewById(R.id.categoryGrid);
            // Long-press on the grid gives edit and delete for custom categories. showCategory
            // unregisters this when it switches to the file list.
            registerForContextMenu(mCategoryGrid);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // When a category's file list is showing, the base file-list menu is used instead.
            if (mCommandParam != null && !mCommandParam.isCategoryListVisible()) {
                super.onCreateContextMenu(menu, v, menuInfo);
                return;
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Positions 0 to 4 never get edit or delete. For example, position 4 goes to super,
            // while position 5 reaches the adapter lookup below.
            if (info != null && info.position < 5) {
                super.onCreateContextMenu(menu, v, menuInfo);
                return;
            }
            FileCategory category = (FileCategory) this.mCategoryAdapter.getItem(info.position);
            if (category instanceof AddFileCategory) {
                super.onCreateContextMenu(menu, v, menuInfo);
                return;
            }
            menu.add(0, MENU_EDIT, 0, R.string.menu_edit);
            menu.add(0, MENU_DEL, 0, R.string.menu_delete);
            // The cast assumes that every item at position 5 or higher, other than the add tile,
            // is a CustomFileCategory.
            mCurrentCategoryId = ((CustomFileCategory) category).getId();
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            final int id = item.getItemId();
            switch (id) {
                case MENU_DEL:
                    // The row is removed from the database and from the adapter, so the grid
                    // matches the stored categories without a reload.
                    CategoryDao.me().delete(mCurrentCategoryId);
                    mCategoryAdapter.deleteCustomCategory(mCurrentCategoryId);
                    return true;
                case MENU_EDIT:
                    final Bundle b = new Bundle();
                    // Column 0 holds the name and column 1 the extension, stored under the keys
                    // onPrepareDialog reads. If no row is found, the Bundle stays empty but
                    // non-null, so the dialog still opens in edit mode with null strings.
                    Cursor c = CategoryDao.me().getById(mCurrentCategoryId);
                    if (c != null && c.moveToNext()) {
                        b.putString("_name_", c.getString(0));
                        b.putString("_ext_", c.getString(1));
                    }
                    // The cursor is closed whether or not a row was read.
                    if (c != null) {
                        c.close();
                    }
                    // Passing a Bundle is what makes onPrepareDialog take its edit branch.
                    showDialog(DIALOG_NEW_CATEGORY, b);
                    return true;
            }
            return super.onContextItemSelected(item);
        }

        protected int getWindowTextRes() {
            return R.string.category;
        }

        protected boolean needRefresh() {
            return FMBaseConfig.me().isUpdateCategory();
        }

        /**
         * The grid and its click listener are rebuilt on each call. A background reload runs only
         * when the config flag asks for one, and the flag is then cleared.
         */
        protected void browseContent(boolean needShowWaitDlg) {
            mCommandParam.setCategoryListVisible(true);
            initGridView();
            mCategoryGrid.setOnItemClickListener(this);
            if (needRefresh()) {
                forceUpdate();
                FMBaseConfig.me().setUpdateCategory(false);
            }
            mCategoryGrid.setAdapter(mCategoryAdapter);
            updateCommandBar();
        }

        protected void setRefreshed() {
            FMBaseConfig.me().setUpdateCategory(false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileCategory category = (FileCategory) mCategoryAdapter.getItem(position);
            if (category instanceof AddFileCategory) {
                // a new category must not reuse the id of one edited before
                mCurrentCategoryId = -1;
                // No Bundle is passed here, unlike the edit path, so the dialog is meant to open
                // blank.
                showDialog(DIALOG_NEW_CATEGORY);
                return;
            }
            mCurrentCategory = category;
            // Leaving the grid hides the category list and clears mIsInRoot, so context menus and
            // the command bar switch to file-list behaviour.
            mCommandParam.setCategoryListVisible(false);
            mIsInRoot = false;
            showCategory();
            updateCommandBar();
        }

        protected void onCancelEdit() {
            // An edit such as copy or move that began in a category list returns to that list. The
            // edit state is then reset here instead of going through the base behaviour.
            if (mModeBeforeEdit == MODE_CATEGORY) {
                showCategory();
                mEditRequestFrom = -1;
                mModeBeforeEdit = mCurMode;
                mFileClipBoard.clear();
                return;
            }
            super.onCancelEdit();
        }

        protected void showCategory() {
            // While files are listed, the grid must not raise the category edit and delete menu.
            CategoryFileBrowser.this.unregisterForContextMenu(mCategoryGrid);
            mCommandParam.setCategoryListVisible(false);
            mCurMode = MODE_CATEGORY;
            ArrayList<File> list = mCurrentCategory.getContent();
            // The array is sized by getCount() and filled in order from getContent();
            // updateContent takes an array.
            File files[] = new File[mCurrentCategory.getCount()];
            int i = 0;
            for (File f : list) {
                files[i++] = f;
            }
            updateContent(files);
            initListView();
            registerListViewContextMenu();
            initCommands();
            showContent();
            // The location bar is hidden because the rows come from many folders; each row shows
            // its own path instead, since isShowPath is true.
            mLocation.setVisibility(View.GONE);
        }

        @Override
        protected boolean isShowPath() {
            return true;
        }

        @Override
        protected boolean isShowSize() {
            return false;
        }

        @Override
        protected boolean isShowTime() {
            return false;
        }

        @Override
        public void onPrepareDialog(int id, Dialog dialog, Bundle b) {
            if (id == DIALOG_NEW_CATEGORY) {
                EditText name = (EditText) dialog.findViewById(R.id.name);
                EditText ext = (EditText) dialog.findViewById(R.id.file_ext);
                // A non-null Bundle means edit mode, with fields and title taken from the stored
                // category. Null means a new category, so both fields are blanked, which stops
                // text left over from an earlier use of the reused dialog.
                if (b != null) {
                    name.setText(b.getString("_name_"));
                    ext.setText(b.getString("_ext_"));
                    dialog.setTitle(R.string.change_category);
                } else {
                    name.setText("");
                    ext.setText("");
                    dialog.setTitle(R.string.new_category);
                }
            }
            // The base class is still called for every dialog id, including this one.
            super.onPrepareDialog(id, dialog, b);
        }

        @Override
        public Dialog onCreateDialog(int id, Bundle args) {
            if (id == DIALOG_NEW_CATEGORY) {
                final View layout = getLayoutInflater().inflate(
                        R.layout.category_edit, null);
                Dialog dialog = new CustomViewDialog.Builder(getActivity())
                        .setTitle(R.string.new_category)
                        .setCustomView(layout)
                        .setCancel(R.string.cancel)
                        .setConfirm(R.string.ok)
                        .setListener(new CustomViewDialog.OnClickListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                EditText name = (EditText) dialog
                                        .findViewById(R.id.name);
                                EditText ext = (EditText) dialog
                                        .findViewById(R.id.file_ext);
                                // Both the name and the extension are required. If either is
                                // empty, a toast is shown and nothing is saved.
                                if (name.getText() == null
                                        || name.getText().toString().length() == 0) {
                                    Toast.makeText(CategoryFileBrowser.this,
                                            R.string.require_category_name, Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                if (ext.getText() == null || ext.getText().toString().length() == 0) {
                                    Toast.makeText(CategoryFileBrowser.this,
                                            R.string.require_category_ext,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String categoryName = name.getText().toString();
                                String categoryExt = ext.getText().toString();
                                // The extension is normalised: ".MP3" becomes "mp3". Only one
                                // leading dot is removed, so "..mp3" becomes ".mp3".
                                if (categoryExt.startsWith(".")) {
                                    categoryExt = categoryExt.substring(1);
                                }
                                categoryExt = categoryExt.toLowerCase();
                                // A positive id came from the edit menu and updates that row. The
                                // -1 set by the add tile leads to an insert, and the new row id is
                                // passed to the adapter.
                                if (mCurrentCategoryId > 0) {
                                    CategoryDao.me().update(mCurrentCategoryId,
                                            categoryName, categoryExt);
                                    mCategoryAdapter.updateCustomCategory(mCurrentCategoryId, categoryName, categoryExt);
                                } else {
                                    long id = CategoryDao.me().add(
                                            categoryName, categoryExt);
                                    mCategoryAdapter.addCustomCategory(id, categoryName, categoryExt);
                                    ActivityHelper.me().logEvent("add_category", "name", categoryExt);
                                }
                            }
                        }).create();
                // The window resizes for the soft keyboard, and the keyboard is shown as the
                // dialog opens.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                return dialog;
            }
            return super.onCreateDialog(id, args);
        }

        protected void refreshContent() {
            // Category mode is also checked through mModeBeforeEdit, because an edit started from
            // a category list has moved mCurMode away while that list is still the one to return
            // to.
            if (mCurMode == MODE_CATEGORY || mModeBeforeEdit == MODE_CATEGORY) {
                // reloaded, so a file deleted or moved from the list leaves it
                mCurrentCategory.init();
                showCategory();
            } else {
                super.refreshContent();
            }
        }

        @Override
        protected void onWindowShow() {
            super.onWindowShow();
        }

        @Override
        protected List<String> getContent() {
            // This window builds its files from FileCategory objects in showCategory, not from a
            // list of path strings.
            return null;
        }

        @Override
        protected int getFromType() {
            return 4;
        }

        @Override
        public int getWindowType() {
            return 4;
        }
    }
}
