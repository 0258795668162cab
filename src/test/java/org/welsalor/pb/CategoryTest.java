package org.welsalor.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileCategoryAdapter;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.category.AbstractFileCategory;
import org.welsalor.fmbase.db.CategoryDao;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pfbw.activity.PFBWCategoryFileBrowser;
import org.welsalor.pfbw.activity.ViewDirImagesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The categories tab: the grid of file kinds and the custom categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * The phone's media index as the system's scanner keeps it: one table of files, each collection
     * (images, video) a part of it by MIME type. Robolectric's own fake answers every row for each.
     */
    public static class MediaIndex extends ContentProvider {
        /**
         * A database with a null path lives only in memory and lasts as long as this provider.
         * onCreate gives it one table.
         */
        private final SQLiteDatabase mDb = SQLiteDatabase.create(null);
        /** Every cursor handed out, to see that its reader closes it. */
        final List<Cursor> mCursors = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            mDb.execSQL("create table files (_id integer primary key, _data text, mime_type text,"
                    + " bucket_display_name text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder files = new SQLiteQueryBuilder();
            files.setTables("files");
            String kind = uri.getPathSegments().get(1);
            if (!kind.equals("file")) {
                files.appendWhere("mime_type like '" + (kind.equals("images") ? "image" : "video") + "/%'");
            }
            // The caller's own selection, arguments and order apply on top of the MIME filter.
            // Grouping and having are not used.
            Cursor cursor = files.query(mDb, projection, selection, args, null, null, order);
            // Every cursor is recorded so that countingTheKindsClosesTheCursorsItReads can check
            // that each one was closed.
            mCursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Whatever the URI's collection, the row goes into the single files table. The result
            // is the given URI with the new row id appended, so a file inserted through "file" is
            // found by the images or video query that matches its MIME type.
            return ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates leave the table as it is; only insert changes it.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Robolectric's external storage directory. Files created here are on disk for the phone tab
     * and for category scans.
     */
    private final File mRoot = Environment.getExternalStorageDirectory();
    private MediaIndex mMedia;
    private TabHost mTabs;

    @Before
    public void setUp() throws Exception {
        Ui.host();
        // Registers MediaIndex under the authority "media", so the app's media queries reach it.
        mMedia = Robolectric.setupContentProvider(MediaIndex.class, "media");
        // The categories and their scan are kept for the life of the process; each test is a new one.
        Field list = FileCategoryAdapter.class.getDeclaredField("mCategoryList");
        list.setAccessible(true);
        // A null instance argument works only because both fields are static: the list goes back
        // to null and the collecting flag to false.
        list.set(null, null);
        Field scanning = AbstractFileCategory.class.getDeclaredField("mIsCollecting");
        scanning.setAccessible(true);
        scanning.set(null, false);
    }

    /** A new file under the phone directory; scanned, it is also in the media index. */
    private File file(String path, boolean scanned) throws Exception {
        // The path is relative to the storage root. Parent folders are made for nested paths such
        // as "Books/a.epub"; for a top-level "c.epub" the parent is the root itself.
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        // createNewFile returns false for an existing file, so each path can be created only once
        // per test.
        assertTrue(file.createNewFile());
        if (scanned) {
            // The extension is lower-cased before the lookup, so "Z.GIF" gets the same MIME type
            // as "y.gif".
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileUtil.getExtensionWithoutDot(path).toLowerCase());
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("mime_type", mime);
            mMedia.insert(Uri.parse("content://media/external/file"), row);
        }
        return file;
    }

    /** Sets the app up and switches to the tab, as a user does; the tab's screen then starts. */
    private PFBWCategoryFileBrowser openTab() {
        // The home intent comes from the launch screen at the end of the first start.
        Intent home = Ui.started(LaunchTest.firstStart(), HomeActivity.class);
        mTabs = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getTabHost();
        mTabs.setCurrentTabByTag("tab_tag_category");
        // Switching tabs only selects the spec, so startTab builds the tab's activity from it.
        return (PFBWCategoryFileBrowser) startTab();
    }

    /** Starts the screen of the current tab. */
    private Activity startTab() {
        // Two shadows are needed: the TabHost's shadow gives the current spec, and the spec's
        // shadow gives its content intent.
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(((ShadowTabHost) Shadow.extract(mTabs)).getCurrentTabSpec());
        Intent intent = tab.getContentAsIntent();
        Activity screen;
        try {
            // The class is looked up from the intent's component name and narrowed to Activity. A
            // missing class fails the test as an AssertionError.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Ui.idle();
        return screen;
    }

    private static GridView grid(PFBWCategoryFileBrowser screen) {
        return Ui.find(screen.getWindow().getDecorView(), GridView.class);
    }

    private static ListView list(PFBWCategoryFileBrowser screen) {
        return Ui.find(screen.getWindow().getDecorView(), ListView.class);
    }

    /** The tile of that name; null when there is none. */
    private static View tile(PFBWCategoryFileBrowser screen, String name) {
        GridView grid = grid(screen);
        // Only grid children that are laid out are searched. Each tile's label is the first
        // TextView inside it, compared exactly.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = Ui.find(grid.getChildAt(i), TextView.class);
            if (name.equals(label.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static String count(PFBWCategoryFileBrowser screen, String name) {
        ViewGroup tile = (ViewGroup) tile(screen, name);
        // The count is the tile's third child and reads like "(1)".
        return ((TextView) tile.getChildAt(2)).getText().toString();
    }

    /** Waits for the tile to show that count, as the counting runs in the background. */
    private static void assertCount(PFBWCategoryFileBrowser screen, String name, String expected) {
        try {
            // Ui.until polls for the count and throws AssertionError when it runs out. The catch
            // then reports the tile's name with the expected and shown counts, and passes if the
            // count matched by then.
            Ui.until(() -> expected.equals(count(screen, name)));
        } catch (AssertionError e) {
            assertEquals(name, expected, count(screen, name));
        }
    }

    private static void tap(PFBWCategoryFileBrowser screen, String name) {
        GridView grid = grid(screen);
        View tile = tile(screen, name);
        // The tile's adapter position is passed as both its position and its id.
        int position = grid.getPositionForView(tile);
        grid.performItemClick(tile, position, position);
        Ui.idle();
    }

    /** Long-presses the tile and picks an item of its menu. */
    private static void longPress(PFBWCategoryFileBrowser screen, String name, String item) {
        longPress(grid(screen), grid(screen).getPositionForView(tile(screen, name)));
        Ui.choose(item);
        Ui.idle();
    }

    /** As a long press on the item there: its listener, else the list's context menu. */
    private static void longPress(AbsListView list, int position) {
        // Children exist only for visible rows, so the child index is the position minus the first
        // visible position.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        // If there is no listener, or it does not consume the press, the press falls back to the
        // context menu, as Android does.
        if (listener == null || !listener.onItemLongClick(list, item, position, list.getItemIdAtPosition(position))) {
            list.showContextMenuForChild(item);
        }
    }

    /** Fills the fields of the dialog that shows last and taps OK. */
    private static void fill(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fields are the siblings under the first EditText's parent and are filled in order.
        // fill("Books", ".epub") sets the name and then the extensions.
        ViewGroup fields = (ViewGroup) Ui.find(dialog.getWindow().getDecorView(), EditText.class).getParent();
        for (int i = 0; i < texts.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    /** The titles of the menu a long press on the row of that file shows. */
    private static List<String> menu(Activity screen, ListView list, File file) {
        // Waits until the file is listed, then long-presses every row whose file equals it.
        Ui.until(() -> names(list).contains(file.getName()));
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileItem) list.getItemAtPosition(i)).getFile().equals(file)) {
                longPress(list, i);
            }
        }
        Ui.idle();
        List<String> titles = new ArrayList<>();
        titles(screen.getWindow().getDecorView(), titles);
        return titles;
    }

    private static void titles(View view, List<String> titles) {
        // Menu titles are recognised by their view's simple class name. The whole window is
        // walked, so each title found is added.
        if (view.getClass().getSimpleName().equals("DroppyMenuItemTitleView")) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter, so rows that are not laid out are included, unlike in tile.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getFile().getName());
        }
        return names;
    }

    @Test
    public void gridCountsEachKindAndListsItsFiles() throws Exception {
        // One scanned file of each kind, so each tile should count 1.
        file("Movies/clip.mp4", true);
        File photo = file("Pictures/photo.jpg", true);
        file("Pictures/anim.gif", true);
        file("Documents/novel.txt", true);
        file("Documents/paper.pdf", true);
        PFBWCategoryFileBrowser screen = openTab();
        for (String name : new String[]{"Videos", "Pictures", "GIF images", "Text books", "Documents"}) {
            assertCount(screen, name, "(1)");
        }
        tap(screen, "Pictures");
        ListView list = list(screen);
        assertEquals(Arrays.asList("photo.jpg"), names(list));
        // Tapping the only row opens the image viewer with the path, and is_gif is "0" for a jpg.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent viewer = Ui.started(screen, ViewDirImagesActivity.class);
        assertEquals(photo.getAbsolutePath(), viewer.getStringExtra("_path_"));
        assertEquals("0", viewer.getStringExtra("is_gif"));
    }

    @Test
    public void countingTheKindsClosesTheCursorsItReads() throws Exception {
        file("Pictures/photo.jpg", true);
        PFBWCategoryFileBrowser screen = openTab();
        for (String name : new String[]{"Videos", "GIF images", "Text books", "Documents"}) {
            assertCount(screen, name, "(0)");
        }
        assertCount(screen, "Pictures", "(1)");
        // The non-empty check keeps the loop that follows from passing with nothing to check.
        assertFalse(mMedia.mCursors.isEmpty());
        for (Cursor cursor : mMedia.mCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void customCategoryIsAddedCountedEditedAndDeleted() throws Exception {
        // These files are not scanned, so custom categories have to find them on disk rather than
        // in the media index.
        file("Books/a.epub", false);
        file("c.epub", false);
        file("Books/b.mobi", false);
        PFBWCategoryFileBrowser screen = openTab();
        tap(screen, "New category");
        // The leading dot is accepted. Both a.epub in Books and c.epub at the root match, so a
        // category is not limited to one folder: 2.
        fill("Books", ".epub");
        assertCount(screen, "Books", "(2)");
        tap(screen, "Books");
        assertEquals(Arrays.asList("a.epub", "c.epub"), names(list(screen)));
        screen.onBack();
        Ui.idle();

        // Robolectric prepares a dialog only when it first creates it; a new screen's first
        // dialog is the edit one, prepared as Android prepares every showing.
        mTabs.setCurrentTabByTag("tab_tag_category");
        screen = (PFBWCategoryFileBrowser) startTab();
        longPress(screen, "Books", "Edit");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog shows the extension without the dot that was typed.
        assertEquals("epub", ((EditText) edit.findViewById(org.welsalor.fmbase.R.id.file_ext)).getText().toString());
        // A comma separates extensions: two epub files and one mobi file make 3.
        fill("Ebooks", "epub,mobi");
        assertCount(screen, "Ebooks", "(3)");
        // Column 1 holds the name and column 2 the extensions, as typed.
        Cursor row = CategoryDao.me().getAllCategory();
        assertTrue(row.moveToNext());
        assertEquals("Ebooks", row.getString(1));
        assertEquals("epub,mobi", row.getString(2));
        row.close();

        // Options menu item 1 opens the new-category dialog that fill then answers.
        shadowOf(screen).clickMenuItem(1);
        fill("Music", "mp3");
        assertCount(screen, "Ebooks", "(3)");
        assertCount(screen, "Music", "(0)");

        // Deleting removes both the tile and the stored row, leaving only Music.
        longPress(screen, "Ebooks", "Delete");
        assertNull(tile(screen, "Ebooks"));
        row = CategoryDao.me().getAllCategory();
        assertTrue(row.moveToNext());
        assertEquals("Music", row.getString(1));
        assertFalse(row.moveToNext());
        row.close();
    }

    @Test
    public void longPressOnACategoryFileOffersTheFolderMenu() throws Exception {
        // The photo sits at the storage root and is scanned, so the Pictures category lists it.
        File photo = file("photo.jpg", true);
        PFBWCategoryFileBrowser screen = openTab();
        assertCount(screen, "Pictures", "(1)");
        tap(screen, "Pictures");
        List<String> inCategory = menu(screen, list(screen), photo);
        assertTrue(inCategory.toString(), inCategory.containsAll(Arrays.asList("Copy", "Cut", "Rename", "Delete")));

        mTabs.setCurrentTabByTag("tab_tag_phone");
        Activity phone = startTab();
        // The phone tab's menu for the same file must have the same titles in the same order.
        assertEquals(menu(phone, Ui.find(phone.getWindow().getDecorView(), ListView.class), photo), inCategory);
    }

    @Test
    public void extensionsMatchInAnyCaseAndEachOneListed() throws Exception {
        // Only a.mp3, B.MP3 and c.flac should match ".MP3,flac": case is ignored and a leading dot
        // is allowed. The file named just "mp3" has no extension, and ogg is not listed.
        file("Music/a.mp3", false);
        file("Music/B.MP3", false);
        file("c.flac", false);
        file("d.ogg", false);
        file("mp3", false);
        PFBWCategoryFileBrowser screen = openTab();
        tap(screen, "New category");
        fill("Music", ".MP3,flac");
        assertCount(screen, "Music", "(3)");
    }

    @Test
    public void gifsAreKeptOutOfPictures() throws Exception {
        // The jpg and png count as Pictures (2); both gifs, whatever their case, go to GIF images
        // (2) and not to Pictures.
        file("DCIM/x.jpg", true);
        file("DCIM/w.png", true);
        file("DCIM/y.gif", true);
        File big = file("Download/Z.GIF", true);
        PFBWCategoryFileBrowser screen = openTab();
        assertCount(screen, "Pictures", "(2)");
        assertCount(screen, "GIF images", "(2)");
        tap(screen, "GIF images");
        ListView list = list(screen);
        assertEquals(Arrays.asList("y.gif", "Z.GIF"), names(list));
        // The second row is Z.GIF; the viewer gets its path and is_gif "1".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent viewer = Ui.started(screen, ViewDirImagesActivity.class);
        assertEquals(big.getAbsolutePath(), viewer.getStringExtra("_path_"));
        assertEquals("1", viewer.getStringExtra("is_gif"));
    }

    @Test
    public void countsFollowAddedAndDeletedFiles() throws Exception {
        File first = file("Notes/a.md", false);
        // neither is counted, also when the count comes from a scan that is still running
        file("Notes/.b.md", false);
        new File(mRoot, "Shelf.md").mkdirs();
        PFBWCategoryFileBrowser screen = openTab();
        tap(screen, "New category");
        fill("Notes", "md");
        // Only Notes/a.md counts; the hidden file and the folder named like a file do not.
        assertCount(screen, "Notes", "(1)");

        file("Notes/b.md", false);
        // refreshed: counted again while a new scan runs
        shadowOf(screen).clickMenuItem(0);
        Ui.idle();
        assertCount(screen, "Notes", "(2)");

        tap(screen, "Notes");
        // Opens a.md's menu; Delete asks for confirmation, then FileMan does the deleting as a
        // screen started for a result.
        menu(screen, list(screen), first);
        Ui.tapText(screen.getWindow().getDecorView(), "Delete");
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Intent delete = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity fileMan = Robolectric.buildActivity(FileMan.class, delete).setup().get();
        Ui.until(fileMan::isFinishing);
        // Hands FileMan's result back to the category screen, as Android would when that screen
        // returns.
        shadowOf(screen).receiveResult(delete, shadowOf(fileMan).getResultCode(), shadowOf(fileMan).getResultIntent());
        Ui.idle();
        assertEquals(Arrays.asList("b.md"), names(list(screen)));
        screen.onBack();
        Ui.idle();
        // Back on the grid, the count follows the deletion: 1.
        assertCount(screen, "Notes", "(1)");
    }
}
