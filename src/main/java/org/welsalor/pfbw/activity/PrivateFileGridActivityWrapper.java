/*
 * Shows a grid of the app's private files, picked either by file type or by group according to the
 * "_mode_" intent extra, and lets the user open, decode, regroup or delete them. refresh builds
 * the FileItem list from PFBWActivityHelper or from a FakeFilesDao cursor, sorts it with the
 * configured comparator and installs a new PrivateFileListAdapter on the grid. An edit mode,
 * toggled from the action bar, turns taps into selection toggles on the FileClipBoard singleton.
 * The command bar shows only while edit mode is on and that selection is non-empty, and its
 * commands act on the whole selection. The long-press context menu acts on the single item at
 * mCurrentSelectPos instead.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.shehabic.droppy.DroppyMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.adapter.BaseListAdapter;
import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.FileBrowserHelper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.fmbase.cmd.CommandHandler;
import org.welsalor.fmbase.cmd.edit.DeleteCommand;
import org.welsalor.fmbase.util.FileComparator;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileDialog;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.BasicDecoder;
import org.welsalor.pfbw.core.ClipboardDecoder;
import org.welsalor.pfbw.core.DecodeCommand;
import org.welsalor.pfbw.core.GroupCommand;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.dao.FakeGroupDao;

public class PrivateFileGridActivityWrapper extends ActivityWrapper
    implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener, CommandHandler
{
    /**
     * onCreateContextMenu registers and onClickContextMenu matches these values, so both must use
     * the same constants.
     */
    private static final int MENU_DECODE = 700;
    private static final int MENU_GROUP = 701;
    private static final int MENU_DELETE = 702;

    /**
     * Read by the adapter on every bind to decide whether a cell shows its selection mark; it is
     * always set together with mEditMode.
     */
    private boolean mShowCheckBox;
    private GridView mGridView;
    private PrivateFileListAdapter mAdapter;
    /**
     * The selection lives in this singleton, not in the adapter, so it survives the adapter
     * rebuild in refresh. doCommand reads the same instance through getInstance().
     */
    private FileClipBoard mClipBoard = FileClipBoard.getInstance();
    private CommandBar mCommandBar;
    /**
     * Comes from the "_mode_" extra, -1 when absent; a value matching none of the modes leaves
     * refresh with a null list.
     */
    private int mViewMode;
    private boolean mEditMode;
    /**
     * Set only when refresh loads a non-empty list, so an empty result keeps the value from the
     * previous load.
     */
    private boolean mAllIsPicture;
    private FileBrowserHelper mFileHelper;
    /**
     * Last tapped position, 0 until the first tap; refresh restores it as the grid selection when
     * still in range.
     */
    private int mSelectPos;

    public PrivateFileGridActivityWrapper(Activity act)
    {
        super(act);
    }

    @Override
    public void onActionBarItemClicked(int id)
    {
        // Id 0 toggles edit mode. Leaving it empties the clipboard, so no cell stays marked and
        // the command bar hides; notifyDataSetChanged redraws the marks in either direction.
        if ( id == 0)
        {
            if ( mEditMode )
            {
                mShowCheckBox = false;
                mEditMode = false;
                mClipBoard.clear();
            }
            else
            {
                mEditMode = true;
                mShowCheckBox = true;
            }
            mAdapter.notifyDataSetChanged();
            updateCommandBar();
            updateActionBar(mEditMode, mAllIsPicture);
        }
        else if ( mAdapter.getCount() > 0 )
        {
            // Any other action bar id opens the first item with "_loop_" set to "1", while a tap
            // in onItemClick passes "0". An emptied list keeps the item but has nothing to show.
            FileItem firstItem = (FileItem) mAdapter.getItem(0);
            onFileItemClick(firstItem , "1");
        }

    }

    /**
     * Builds the bar on the first call only, adding the three commands once. Afterwards it just
     * sets visibility: entering edit mode with nothing selected keeps the bar gone until the first
     * item is tapped.
     */
    protected void updateCommandBar()
    {
        if (  mCommandBar == null )
        {
            mCommandBar = (CommandBar) findViewById(R.id.commandBar);
            mCommandBar.addCommand(new DecodeCommand());
            mCommandBar.addCommand(new GroupCommand());
            mCommandBar.addCommand(new DeleteCommand());
            mCommandBar.setCommandHandler(this);
            mCommandBar.update(null, false);
        }
        if ( mCommandBar != null )
            mCommandBar.setVisibility(mEditMode && mClipBoard.getSize() > 0?View.VISIBLE:View.GONE);
    }

    /**
     * mCurrentSelectPos is the inherited position of the long-pressed item; each branch reads its
     * FileItem from the current adapter. The superclass handler runs after any branch, for every
     * id.
     */
    @Override
    protected void onClickContextMenu(int which)
    {
        if ( which == MENU_DECODE )
        {
            ActivityHelper.me().logEvent("decode_file", "from", "grid");
            final FileItem file = (FileItem) mAdapter.getItem(mCurrentSelectPos);
            BasicDecoder decoder = new BasicDecoder(this, file.getFile() )
            {
                @Override
                protected void onDecodeFinished()
                {
                    super.onDecodeFinished();
                }
            };
            decoder.decode();
        }
        else if ( which == MENU_GROUP )
        {
            final FileItem file = (FileItem) mAdapter.getItem(mCurrentSelectPos);
            // The cursor is handed to startManagingCursor rather than closed here, because the
            // dialog still reads from it after this method returns.
            Cursor cursor = FakeGroupDao.me().getAllGroup();
            startManagingCursor(cursor);
            ActivityHelper.me().showSingleChoiceDialog(getActivity(), getString(R.string.set_fake_group), -1, cursor,
                            PFBWConst.INDEX_FG_ID, -1L, PFBWConst.INDEX_FG_NAME,
                    new ActivityHelper.OnSingleChoiceSelectedListener()
                    {
                        @Override
                        public void onSelected(int which, long id, String name)
                        {
                            // The group is stored against the file's absolute path. The grid is
                            // not refreshed, so a file moved out of the shown group stays visible
                            // until the next refresh.
                            FakeFilesDao.me().updateGroup(file.getFile().getAbsolutePath(), id);
                            toastShort(R.string.set_fake_group_success);
                        }
                    }, false);
        }
        else if ( which == MENU_DELETE )
        {
            FileItem file = (FileItem) mAdapter.getItem(mCurrentSelectPos);
            mFileHelper.checkThenDel(file.getFile());
        }
        super.onClickContextMenu(which);
    }

    /**
     * Always returns true, so the menu is built with these three entries on every long press.
     */
    @Override
    protected boolean onCreateContextMenu(DroppyMenuPopup.Builder builder, int menuId)
    {
        addContextMenu(builder, MENU_DECODE, R.drawable.eye_small, R.string.decode_file);
        addContextMenu(builder, MENU_GROUP, R.drawable.file_small, R.string.cmd_group);
        addContextMenu(builder, MENU_DELETE, R.drawable.red_circle_delete, R.string.delete);
        super.onCreateContextMenu(builder, menuId);
        return true;
    }
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        // The grid is wired after super so that registerListViewContextMenu and getListView see
        // it; getListView returns null before this runs.
        super.onPostCreate(savedInstanceState);

        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setEmptyView(findViewById(R.id.empty));
        registerListViewContextMenu(mGridView);
    }

    @Override
    protected AbsListView getListView() {
        return mGridView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The view mode is read once here; refresh and onFileItemClick use it later without
        // reading the intent again.
        mViewMode = getIntent().getIntExtra("_mode_", -1);
        mFileHelper = new FileBrowserHelper(getActivity());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mFileHelper = null;
    }

    @Override
    public void refresh()
    {
        // Called first so the command bar exists and matches the current selection before the list
        // is rebuilt.
        updateCommandBar();
        Cursor cursor = null;
        List<FileItem> result = null;
        if ( mViewMode == PFBWConst.VIEW_MODE_TYPE )
        {
            // Type mode asks the helper for files of the "_type_" extra; -1 is passed when that
            // extra is absent.
            result = PFBWActivityHelper.me().getTypedFiles(getIntent().getIntExtra("_type_", -1));
        }
        else if ( mViewMode == PFBWConst.VIEW_MODE_GROUP || mViewMode == PFBWConst.VIEW_MODE_UNGROUP )
        {
            // mode 1 lists the files of one group, mode 2 the files without a group
            long groupId = myBundle.getLong("_id_");
            if ( mViewMode == PFBWConst.VIEW_MODE_UNGROUP)
            {
                cursor = FakeFilesDao.me().getEncodeNoGroup();
            }
            else
            {
                cursor = FakeFilesDao.me().getEncodeByGroup(groupId);
            }

            result = new ArrayList<FileItem>();
            FileItem itm;
            // A null cursor leaves result as an empty list rather than null, so the adapter is
            // still set and the empty view shows.
            while ( cursor != null && cursor.moveToNext())
            {
                itm = FileUtil.createFileItem(getApplicationContext(), new File(cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH)));
                // Rows whose path FileUtil cannot turn into a FileItem are skipped, so the grid
                // can hold fewer items than the cursor.
                if ( itm == null ) continue;
                result.add(itm);
            }
            if ( cursor != null ) cursor.close();
        }
        // One non-image ends the scan: for [a.jpg, b.mp4] the loop sets false at b.mp4 and breaks.
        if ( result != null && result.size() > 0 )
        {
            mAllIsPicture = true;
            for ( FileItem itm : result )
            {
                if ( !FileUtil.isImageFile(getApplicationContext(), itm.getFile()) )
                {
                    mAllIsPicture = false;
                    break;
                }
            }
        }
        if ( result != null )
        {
            // Any failure while building the comparator or sorting is swallowed and leaves the
            // list in load order; a null comparator does the same.
            try {
                FileComparator cmp = FileComparatorFactory.createComparator(getApplicationContext(), PFBWConfig.me().getPhoneWindowSortBy(), PFBWConfig.me().getPhoneWindowSortFlag());
                if ( cmp != null )
                {
                    Collections.sort(result, cmp);
                }
            }catch(Exception e){}
        }
        // A new adapter is built on every refresh, so getView always reads the current
        // mShowCheckBox and clipboard state.
        mAdapter = new PrivateFileListAdapter(getApplicationContext(), result);
        mGridView.setAdapter(mAdapter);
        super.refresh();
        // The range check covers a list that shrank since the last tap, e.g. mSelectPos 5 with
        // only 3 items left selects nothing.
        if ( mSelectPos >= 0 && mSelectPos < mAdapter.getCount() )
        {
            mGridView.setSelection(mSelectPos);
        }
        updateActionBar(mEditMode, mAllIsPicture);
    }

    /**
     * Does nothing here; it is called after every refresh and edit-mode change with the current
     * flags, so an overriding class can adjust its action bar.
     */
    protected void updateActionBar(boolean editMode, boolean allIsPicture)
    {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In edit mode a tap flips the file's membership in the clipboard; otherwise it opens the
        // file. Either way the position is kept for refresh to restore.
        FileItem itm = (FileItem) mAdapter.getItem(position);
        if ( mEditMode )
        {
            if ( mClipBoard.hasIt(itm.getFile()) )
            {
                mClipBoard.removeFile(itm.getFile());
            }
            else
            {
                mClipBoard.addFile(itm.getFile());
            }
            mAdapter.notifyDataSetChanged();
            updateCommandBar();
        }
        else
        {
            onFileItemClick(itm, "0");
        }
        mSelectPos = position;

    }

    /**
     * Builds the extras in insertion order for FileUtil.openFile. Type mode passes the view type
     * and whether the "_type_" extra equals TYPE_GIF, so a GIF list sends is_gif "1". Group mode
     * passes the "_id_" group from the wrapper's bundle instead. Both always add show_context_menu
     * "1".
     */
    private void onFileItemClick(FileItem itm, String from)
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if ( mViewMode == PFBWConst.VIEW_MODE_TYPE )
        {
            int type = bundle().getInt("_type_", -1);
            boolean isGif = type == PFBWConst.TYPE_GIF;
            params.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_TYPE));
            params.put("_loop_", from);
            params.put("is_gif", isGif?"1":"0");
        }
        else
        {
            params.put("_loop_", from);
            params.put("view_type", String.valueOf(PFBWConst.VIEW_TYPE_GROUP));
            params.put("group_id", String.valueOf(myBundle.getLong("_id_")));
        }
        params.put("show_context_menu", "1");
        // A fresh File is built from the absolute path, so the opener gets an absolute file even
        // if the item's File was relative.
        FileUtil.openFile(getActivity(), new File(itm.getFile().getAbsolutePath()), params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one the delete command uses when it starts FileMan, so a finished
        // delete resyncs the typed-file lists.
        if ( requestCode == 3 )
        {
            PFBWActivityHelper.me().syncTypedFiles();
        }
    }

    @Override
    public void doCommand(int commandId) {
        if ( commandId == Command.CMD_DECODE )
        {
            ActivityHelper.me().logEvent("decode_file", "from", "grid");
            // The decoder gets null instead of a single file, unlike the context-menu path, which
            // passes the long-pressed item's file.
            ClipboardDecoder decoder = new ClipboardDecoder(this, null)
            {
                @Override
                protected void onDecodeFinished()
                {
                    super.onDecodeFinished();
                }
            };
            decoder.decode();
        }
        else if ( commandId == Command.CMD_GROUP )
        {
            Cursor cursor = FakeGroupDao.me().getAllGroup();
            startManagingCursor(cursor);
            ActivityHelper.me().showSingleChoiceDialog(getActivity(), getString(R.string.set_fake_group), -1, cursor,
                    PFBWConst.INDEX_FG_ID, -1L, PFBWConst.INDEX_FG_NAME,
                    new ActivityHelper.OnSingleChoiceSelectedListener()
                    {
                        @Override
                        public void onSelected(int which, long id, String name)
                        {
                            try
                            {
                                // An exception in any update stops the loop, so later files keep
                                // their old group. The clipboard is cleared and the toast shown
                                // anyway.
                                List<File> fileList = FileClipBoard.getInstance().getItemsInList();
                                if (fileList != null)
                                {
                                    for (File item: fileList)
                                    {
                                     FakeFilesDao.me().updateGroup(item.getAbsolutePath(), id);
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Clearing ends the selection but not edit mode; redrawing unmarks
                            // every cell and updateCommandBar hides the bar.
                            mClipBoard.clear();
                            mAdapter.notifyDataSetChanged();
                            updateCommandBar();
                            toastShort(R.string.set_fake_group_success);
                        }
                    }, false);
            }
        else if ( commandId == Command.CMD_DELETE )
        {
            FileDialog.DialogButton okBtn = new FileDialog.DialogButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The clipboard operation is set before FileMan starts so it finds the
                            // selection ready. The request code 3 here is the value
                            // onActivityResult checks.
                            mClipBoard.setOperation(3);
                            Intent pasteIntent = new Intent();
                            pasteIntent.setClass(getActivity(), FileMan.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("request_code", 3);
                            bundle.putInt("srcfrom", 14);

                            pasteIntent.putExtras(bundle);
                            getActivity().startActivityForResult(pasteIntent, 3);
                        }
                    });
                // Nothing happens on cancel; the selection and edit mode stay as they were.
                FileDialog.showMsgWithTwoButton(getActivity(), R.string.dlg_delete_title, R.string.alert_dialog_delete_file, okBtn, FileDialog.DEFAULT_BUTTON_CANCEL);
        }
    }

    class PrivateFileListAdapter extends BaseListAdapter
    {
        public PrivateFileListAdapter(Context context, List result)
        {
            super(context, result);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled cell keeps its ViewHolder in the tag, so the findViewById lookups run
            // only when a cell is first inflated.
            View view = convertView;
            ViewHolder holder;
            FileItem item = (FileItem) getItem(position);
            if ( view != null )
            {
                holder = (ViewHolder) view.getTag();
            }
            else
            {
                // Inflated without a parent; the layout params set at the end of getView replace
                // whatever the layout declared.
                view = mInflater.inflate(R.layout.private_file_item, null);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.picView = view.findViewById(R.id.pic);
                holder.iconView = view.findViewById(R.id.icon);
                holder.gifView = view.findViewById(R.id.gif);
                holder.checkbox = view.findViewById(R.id.checkbox);
                view.setTag(holder);
            }
            // A recycled cell may still show any of the three image views and the name from its
            // previous file, so all are hidden and the name cleared here; each branch below shows
            // only what it needs.
            holder.picView.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setText("");
            // The name shown for non-image files comes from this original path, not from the
            // stored file's own name.
            String realName = PFBWActivityHelper.me().getOrgPath(item.getFile().getAbsolutePath());
            // Reset on every bind so a recycled cell starts with the default colour before a
            // branch sets its own.
            holder.nameView.setTextColor(PrivateFileGridActivityWrapper.this.getResources().getColor(R.color.blue_deep));

            if ( mShowCheckBox )
            {
                holder.checkbox.setVisibility(View.VISIBLE);
                if ( mClipBoard.hasIt(item.getFile()) )
                {
                    holder.checkbox.setImageResource(R.drawable.selected);

                }
                else
                {
                    holder.checkbox.setImageResource(R.drawable.unselected);
                }
            }
            else
            {
                // INVISIBLE rather than GONE keeps the checkbox's space, so cells do not shift
                // when edit mode toggles.
                holder.checkbox.setVisibility(View.INVISIBLE);
            }

            // The type is looked up per bind from the DAO by stored path, not from the file's
            // extension.
            int fileType =FakeFilesDao.me().getFileType(item.getFile().getAbsolutePath());
            // Pictures and GIFs autoplay animations only when the "setting_play_gif_in_list"
            // setting is on; it defaults to false.
            boolean playGif = org.welsalor.base.Config.me().getBoolean("setting_play_gif_in_list", false);
            android.util.Log.d("PFW", "PrivateFileListAdapter getView " + item.getFile().getAbsolutePath() + "," + realName + "," + fileType);

            // file types: 0 picture, 3 gif, 1 file, 5 pdf, others video
            if (fileType == PFBWConst.TYPE_PIC)
            {
                holder.picView.setVisibility(View.VISIBLE);

                Uri uri = Uri.fromFile(new File(item.getFile().getAbsolutePath()));
                holder.picView.setImageURI(uri);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(playGif)
                        .build();
                holder.picView.setController(controller);
            }
            else if (fileType == PFBWConst.TYPE_GIF)
            {
                holder.gifView.setVisibility(View.VISIBLE);
                Uri uri = Uri.fromFile(new File(item.getFile().getAbsolutePath()));
                holder.gifView.setImageURI(uri);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(playGif)
                        .build();
                holder.gifView.setController(controller);
            }
            else
            {
                String orgName = "";
                try {
                    // If the original path cannot be parsed, orgName stays empty and the cell
                    // shows no name.
                    orgName = FileUtil.getFileNameWithoutExt(new File(realName).getName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Utils.error(this,e.toString());
                }
                if (fileType == PFBWConst.TYPE_BOOK)
                {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.file);
                    holder.nameView.setTextColor(PrivateFileGridActivityWrapper.this.getResources().getColor(R.color.blue_deep));
                    holder.nameView.setText(orgName);
                }
                else if (fileType == PFBWConst.TYPE_PDF)
                {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.pdf);
                    holder.nameView.setTextColor(PrivateFileGridActivityWrapper.this.getResources().getColor(R.color.blue_deep));
                    holder.nameView.setText(orgName);
                }
                else
                {
                    holder.nameView.setText(orgName);
                    // A thumbnail is looked up in the cache directory under the MD5 of the stored
                    // file's path. When it exists it is loaded through the image loader's file
                    // scheme; otherwise the generic video icon is shown.
                    String thumbFileName = Utils.md5(item.getFile().getAbsolutePath());
                    File thumbFile = new File(Config.me().getCacheDir(mContext), thumbFileName);
                    if ( thumbFile.exists() )
                    {
                        holder.picView.setVisibility(View.VISIBLE);
                        Utils.displayImage(PrivateFileGridActivityWrapper.this.getApplicationContext(),
                                ImageDownloader.Scheme.FILE.wrap(thumbFile.getAbsolutePath()), holder.picView);
                    }
                    else
                    {
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageResource(R.drawable.video);
                    }
                }
            }

            // Every cell is square with half the window width as its side, e.g. a 1080-pixel
            // window gives 540x540 cells.
            int maxDim = Config.me().getWindowWidth();
            maxDim = maxDim / 2;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(maxDim, maxDim);
            view.setLayoutParams(layoutParams);

            return view;
        }
    }

    /**
     * Caches a cell's child views; picView and gifView are Fresco views, while iconView and
     * checkbox take plain drawable resources.
     */
    class ViewHolder
    {
        SimpleDraweeView picView;
        SimpleDraweeView gifView;
        ImageView       iconView;
        TextView nameView;
        ImageView checkbox;
    }

    @Override
    protected String getAdsPosition()
    {
        return "list";
    }
}
