/*
 * Robolectric tests of the private area. Files are written to external storage and hidden through
 * PFBWActivityHelper.encodeFile, then reached from the Home tab's rows, the grids those rows open,
 * the group lists, and the picture, text, GIF and video screens. Most tests follow one path: hide
 * files, build the Home tab with home() (which runs LaunchTest.firstStart), open a grid by its row
 * text, act on its cells, then build whatever screen the grid started from the intent it recorded.
 * The shared state is the storage under ROOT together with the app's settings and databases, which
 * are read back through Config, PFBWConfig, FakeFilesDao and FakeGroupDao.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;

import org.welsalor.base.Config;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.pb.activity.FakeGroupListActivity;
import org.welsalor.pb.activity.PrivateFileGridActivity;
import org.welsalor.pb.activity.PrivateFileHomeActivity;
import org.welsalor.pfbw.activity.ViewDirImagesActivity;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.dao.FakeFilesDao;

import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.welsalor.pfbw.activity.PFBWVideoPlayActivity;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import org.welsalor.pfbw.core.PFBWConfig;
import android.widget.TextView;
import android.view.ViewGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private area's grids, groups and viewers. */
@RunWith(RobolectricTestRunner.class)
public class PrivateGridTest {
    /**
     * Every test file is made directly in this folder, so a name like "a.png" is a file at its top
     * level.
     */
    private static final File ROOT = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        Ui.host();
    }

    static File picture(String name) throws Exception {
        File file = new File(ROOT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×3 ARGB_8888 bitmap compressed as PNG at quality 100; the name sets only the
            // extension, so "b.jpg" still holds PNG bytes.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File text(String name, String content) throws Exception {
        File file = new File(ROOT, name);
        // The content is stored as UTF-8 bytes, with no line ending added.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Hides the files as Encode does (BasicEncoder's work, in order); the hidden files. */
    static File[] hide(File... files) {
        // hidden[i] pairs with files[i] by index. After each encode, the hidden path is looked up
        // in FakeFilesDao by the original absolute path and must exist.
        File[] hidden = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            PFBWActivityHelper.me().encodeFile(files[i]);
            hidden[i] = new File(FakeFilesDao.me().getFakePath(files[i].getAbsolutePath()));
            assertTrue(hidden[i].exists());
        }
        // Called once after the loop rather than once per file, so every file of the call is
        // already encoded when the sync runs.
        PFBWActivityHelper.me().syncTypedFilesHelper();
        return hidden;
    }

    /** The private area's Home tab of a set-up app. */
    static PrivateFileHomeActivity home() {
        // Each call goes through the whole launch flow again before the Home tab is built.
        LaunchTest.firstStart();
        PrivateFileHomeActivity home = Robolectric.buildActivity(PrivateFileHomeActivity.class).setup().get();
        Ui.idle();
        return home;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The screen is built from the intent that from started, so it receives that intent's
        // extras.
        T screen = Robolectric.buildActivity(type, Ui.started(from, type)).setup().get();
        Ui.idle();
        return screen;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a row of the Home tab and opens the grid it starts. */
    static PrivateFileGridActivity grid(Activity home, String row) {
        Ui.tapText(screen(home), row);
        return open(home, PrivateFileGridActivity.class);
    }

    static GridView cells(Activity grid) {
        GridView cells = Ui.find(screen(grid), GridView.class);
        // populateItems makes the shadow create the child views; without it getChildAt would have
        // no cell to hand to the click calls below.
        shadowOf(cells).populateItems();
        return cells;
    }

    static void tapCell(Activity grid, int position) {
        GridView cells = cells(grid);
        // The position is also passed as the row id.
        cells.performItemClick(cells.getChildAt(position), position, position);
        Ui.idle();
    }

    static void longPressCell(Activity grid, int position) {
        GridView cells = cells(grid);
        // The long-click listener is called directly, not through a touch, and uses the same
        // position-as-id argument as tapCell.
        cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(position), position, position);
        Ui.idle();
    }

    static void actionBar(PrivateFileGridActivity grid, int item) {
        // item is an index into the grid's action bar; in the multi-select test, index 0 is
        // pressed before cells are tapped for a group action.
        grid.getGDActionBar().getItem(item).getItemView().performClick();
        Ui.idle();
    }

    static ViewPager pager(Activity viewer) {
        return Ui.find(screen(viewer), ViewPager.class);
    }

    /**
     * A tap on the page the viewer shows, handed on as GalleryViewPager does (a real touch reaches
     * ViewPager 1.1.0, which needs a newer androidx.core than the build's).
     */
    static void tapPage(Activity viewer) throws Exception {
        ViewPager pager = pager(viewer);
        // getDeclaredField looks only at the pager's runtime class and not at its superclasses, so
        // the field must be declared there or the lookup throws NoSuchFieldException.
        java.lang.reflect.Field listener = pager.getClass().getDeclaredField("mOnItemClickListener");
        listener.setAccessible(true);
        ((GalleryViewPager.OnItemClickListener) listener.get(pager))
                .onItemClicked(((GalleryViewPager) pager).mCurrentView, pager.getCurrentItem());
        Ui.idle();
    }

    /** The Home tab shown again. */
    static PrivateFileHomeActivity reopen() {
        PrivateFileHomeActivity home = Robolectric.buildActivity(PrivateFileHomeActivity.class).setup().get();
        Ui.idle();
        return home;
    }

    /**
     * Walks every group for an exact name match, taking column 1 as the name and column 0 as the
     * id. It returns -1 when no group matches, and finally closes the cursor on both paths.
     */
    static long groupId(String name) {
        android.database.Cursor cursor = org.welsalor.pfbw.dao.FakeGroupDao.me().getAllGroup();
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(1))) {
                    return cursor.getLong(0);
                }
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /** The count text shown on the Home tab's row. */
    static String count(Activity home, String row) {
        // The count is taken as the sibling right after the title in the same parent, so a change
        // in the order of the row's children breaks this lookup.
        View title = Ui.findText(screen(home), row);
        ViewGroup line = (ViewGroup) title.getParent();
        return String.valueOf(((TextView) line.getChildAt(line.indexOfChild(title) + 1)).getText());
    }

    @Test
    public void typeGridOpensThePictureViewerWhichSwipes() throws Exception {
        File[] hidden = hide(picture("a.png"), picture("b.jpg"));
        PrivateFileHomeActivity home = home();
        // Two hidden pictures give the Pictures row the text "2" and its grid two cells.
        assertEquals("2", count(home, "Pictures"));
        PrivateFileGridActivity grid = grid(home, "Pictures");
        assertEquals(2, cells(grid).getCount());

        tapCell(grid, 0);
        Activity viewer = open(grid, ViewDirImagesActivity.class);
        // The position text reads current/total, "1/2" and then "2/2" on page 1, and the name is
        // shown without its extension ("a" for a.png).
        assertNotNull(Ui.findText(screen(viewer), "1/2"));
        assertNotNull(Ui.findText(screen(viewer), "a"));
        pager(viewer).setCurrentItem(1);
        Ui.idle();
        assertNotNull(Ui.findText(screen(viewer), "2/2"));
        assertNotNull(Ui.findText(screen(viewer), "b"));
        // Viewing a picture leaves its hidden file in place.
        assertTrue(hidden[1].exists());
    }

    @Test
    public void multiSelectSetsTheGroupDecodesAndDeletes() throws Exception {
        File[] hidden = hide(picture("a.png"), picture("b.png"), picture("c.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        actionBar(grid, 0);
        tapCell(grid, 0);
        tapCell(grid, 1);
        Ui.tapText(screen(grid), "Group");
        Ui.choose("Friends");
        // Cells 0 and 1 are put into Friends, so that group must hold 2 files.
        assertEquals(2, FakeFilesDao.me().getGroupCount(groupId("Friends")));

        tapCell(grid, 0);
        Ui.tapText(screen(grid), "Unhide");
        // After the unhide the grid goes from 3 cells to 2, a.png is back in ROOT and its hidden
        // copy is gone.
        Ui.until(() -> cells(grid).getCount() == 2);
        assertTrue(new File(ROOT, "a.png").exists());
        assertFalse(hidden[0].exists());

        // The file at position 1 is read before the delete because the order of the two remaining
        // files is not assumed.
        File chosen = ((org.welsalor.fmbase.adapter.FileItem) cells(grid).getItemAtPosition(1)).getFile();
        tapCell(grid, 1);
        Ui.tapText(screen(grid), "Delete");
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // The delete is confirmed and the FileMan screen the grid started is built; only then is
        // the chosen file expected to be gone.
        open(grid, FileMan.class);
        Ui.until(() -> !chosen.exists());
        // Whichever of hidden[1] and hidden[2] was not chosen must survive: if chosen is
        // hidden[1], hidden[2] is checked, and otherwise hidden[1].
        assertTrue((chosen.equals(hidden[1]) ? hidden[2] : hidden[1]).exists());
        assertFalse(FakeFilesDao.me().isFaked(chosen.getAbsolutePath()));
    }

    @Test
    public void menuOfACellSetsTheGroupDecodesAndDeletes() throws Exception {
        File[] hidden = hide(picture("a.png"), picture("b.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        // The same actions as the multi-select test, but through one cell's long-press menu:
        // grouping cell 1 leaves 1 file in Family.
        longPressCell(grid, 1);
        Ui.tapText(screen(grid), "Group");
        Ui.choose("Family");
        assertEquals(1, FakeFilesDao.me().getGroupCount(groupId("Family")));

        longPressCell(grid, 0);
        Ui.tapText(screen(grid), "Unhide");
        // With one cell left after unhiding cell 0, the next long-press at 0 hits the remaining
        // file, and the test expects that file to be hidden[1].
        Ui.until(() -> cells(grid).getCount() == 1);
        assertTrue(new File(ROOT, "a.png").exists());

        longPressCell(grid, 0);
        Ui.tapText(screen(grid), "Delete");
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        open(grid, FileMan.class);
        Ui.until(() -> !hidden[1].exists());
    }

    @Test
    public void slideshowShowsThePicturesInTurn() throws Exception {
        hide(picture("a.png"), picture("b.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        Ui.tapText(screen(grid), "Slideshow");
        Activity viewer = open(grid, ViewDirImagesActivity.class);
        assertEquals(0, pager(viewer).getCurrentItem());
        // Each 3-second idle of the main looper moves the slideshow one page: from 0 to 1, then,
        // with only two pictures, back to 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager(viewer).getCurrentItem());
        assertNotNull(Ui.findText(screen(viewer), "b"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, pager(viewer).getCurrentItem());
    }

    /** The grid's slideshow, its first page unhidden from the page's menu. */
    static Activity slideshowUnhidingTheFirst(PrivateFileGridActivity grid) throws Exception {
        Ui.tapText(screen(grid), "Slideshow");
        Activity viewer = open(grid, ViewDirImagesActivity.class);
        // Only the first page is tapped, since the slideshow starts at item 0.
        tapPage(viewer);
        Ui.tapText(screen(viewer), "Unhide");
        return viewer;
    }

    @Test
    public void slideshowOfAListThatEmptiesStops() throws Exception {
        hide(picture("a.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        Activity viewer = slideshowUnhidingTheFirst(grid);
        // With its one picture unhidden, the viewer's adapter must drop to 0 pages.
        Ui.until(() -> pager(viewer).getAdapter().getCount() == 0);

        // Once the grid is empty too, Slideshow must start no viewer. Every recorded start is
        // drained, and none may name ViewDirImagesActivity.
        Ui.until(() -> cells(grid).getCount() == 0);
        Ui.tapText(screen(grid), "Slideshow");
        for (Intent started; (started = shadowOf(grid).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("ViewDirImagesActivity"));
        }
    }

    @Test
    public void slideshowAfterAnUnhideGoesOnOnePageATick() throws Exception {
        hide(picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png"));
        Activity viewer = slideshowUnhidingTheFirst(grid(home(), "Pictures"));
        // Four pictures with one unhidden leave 3 pages, and one tick must then move exactly one
        // page, to item 1.
        Ui.until(() -> pager(viewer).getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager(viewer).getCurrentItem());
    }

    @Test
    public void slideshowGoesOnWhenTheViewerIsShownAgain() throws Exception {
        hide(picture("a.png"), picture("b.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        Ui.tapText(screen(grid), "Slideshow");
        org.robolectric.android.controller.ActivityController<ViewDirImagesActivity> viewer =
                Robolectric.buildActivity(ViewDirImagesActivity.class, Ui.started(grid, ViewDirImagesActivity.class)).setup();
        // The viewer is paused and resumed before any tick, and a single 3-second idle afterwards
        // must still reach page 1.
        viewer.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager(viewer.get()).getCurrentItem());
    }

    @Test
    public void shuffleMixesTheViewersOrder() throws Exception {
        Config.me().putBoolean("setting_picture_shuffle", true);
        // Eight files allow 8! = 40320 orders, so a shuffled order matching "abcdefgh" by chance
        // is unlikely.
        hide(picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png"),
                picture("e.png"), picture("f.png"), picture("g.png"), picture("h.png"));
        PrivateFileGridActivity grid = grid(home(), "Pictures");
        tapCell(grid, 0);
        Activity viewer = open(grid, ViewDirImagesActivity.class);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pager(viewer).setCurrentItem(i);
            Ui.idle();
            // The viewer shows names without their extension, so each page adds one letter and
            // eight pages give eight characters.
            order.append(((TextView) viewer.findViewById(org.welsalor.pfbw.R.id.name)).getText());
        }
        assertEquals(8, order.length());
        assertFalse(order.toString().equals("abcdefgh"));
    }

    @Test
    public void groupsAreListedAddedRenamedAndDeleted() {
        PrivateFileHomeActivity home = home();
        Ui.tapText(screen(home), "Manage");
        Activity groups = open(home, FakeGroupListActivity.class);
        // A freshly set-up app must already list Family and Friends before any group is added.
        assertNotNull(Ui.findText(screen(groups), "Family"));
        assertNotNull(Ui.findText(screen(groups), "Friends"));

        ((org.welsalor.gdbase.activity.TemplateListActivity) groups).getGDActionBar().getItem(0).getItemView().performClick();
        // Action bar item 0 is pressed and "Work" is typed as the new group's name.
        Ui.type("Work");
        ListView list = Ui.find(screen(groups), ListView.class);
        shadowOf(list).populateItems();
        assertNotNull(Ui.findText(screen(groups), "Work"));
        // Row 2 is expected to be the new Work row, after Family and Friends; clicking it and
        // typing renames it to Trips.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Ui.type("Trips");
        shadowOf(list).populateItems();
        assertNotNull(Ui.findText(screen(groups), "Trips"));
        // Long-pressing row 0 and confirming deletes Family, which leaves 2 rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).populateItems();
        assertNull(Ui.findText(screen(groups), "Family"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void groupViewAndUngroupedView() throws Exception {
        hide(picture("a.png"), picture("b.png"), text("c.txt", "c"));
        PrivateFileHomeActivity home = home();
        PrivateFileGridActivity pictures = grid(home, "Pictures");
        tapCell(pictures, 1);
        Activity viewer = open(pictures, ViewDirImagesActivity.class);
        tapPage(viewer);
        Ui.tapText(screen(viewer), "Group");
        // The second picture is grouped from the viewer's menu, so Family holds 1 file and Not
        // grouped holds 2: the other picture and the text file.
        Ui.choose("Family");

        // A fresh Home tab is built so the row counts are read again after the grouping.
        home = reopen();
        assertEquals("1", count(home, "Family"));
        assertEquals("2", count(home, "Not grouped"));
        assertEquals(1, cells(grid(home, "Family")).getCount());
        GridView ungrouped = cells(grid(home, "Not grouped"));
        assertEquals(2, ungrouped.getCount());
    }

    @Test
    public void aCellReusedForAPictureDropsTheNameItShowed() throws Exception {
        hide(picture("a.png"), text("notes.txt", "n"));
        GridView cells = cells(grid(home(), "Not grouped"));
        // The adapter's order of the two files is not assumed: picture is 0 or 1, and 1 - picture
        // is the text file's position.
        int picture = ((org.welsalor.fmbase.adapter.FileItem) cells.getItemAtPosition(0)).getFile().getName().endsWith("png") ? 0 : 1;
        // The text file's cell is built fresh with a null convertView, then handed back as the
        // convertView for the picture; the reused cell must no longer show "notes".
        View cell = cells.getAdapter().getView(1 - picture, null, cells);
        assertNotNull(Ui.findText(cell, "notes"));
        cells.getAdapter().getView(picture, cell, cells);
        assertNull(Ui.findText(cell, "notes"));
    }

    @Test
    public void allTabSetsTheGroup() throws Exception {
        home();
        // Here home() runs before hide, so the file is hidden in an app that is already set up.
        File hidden = hide(picture("a.png"))[0];
        Config.me().setLogin(true); // the password was given
        // PrivateFileBrowser is built directly, with no started intent; the setLogin(true) above
        // stands in for the password step.
        Activity all = Robolectric.buildActivity(org.welsalor.pbw.activity.PrivateFileBrowser.class).setup().get();
        Ui.idle();
        ListView list = Ui.find(screen(all), ListView.class);
        Ui.until(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals(hidden, ((org.welsalor.fmbase.adapter.FileItem) list.getItemAtPosition(0)).getFile());
        // The first row's context menu is opened, and "Set group" to Friends must leave that group
        // holding 1 file.
        list.showContextMenuForChild(list.getChildAt(0));
        Ui.idle();
        Ui.tapText(screen(all), "Set group");
        Ui.choose("Friends");
        assertEquals(1, FakeFilesDao.me().getGroupCount(groupId("Friends")));
    }

    @Test
    public void deletingAGroupKeepsItsFilesHidden() throws Exception {
        PrivateFileHomeActivity home = home();
        File[] hidden = hide(picture("a.png"));
        // The file is put into Family directly through FakeFilesDao, not through the screens.
        FakeFilesDao.me().updateGroup(hidden[0].getAbsolutePath(), groupId("Family"));
        Ui.tapText(screen(home), "Manage");
        Activity groups = open(home, FakeGroupListActivity.class);
        ListView list = Ui.find(screen(groups), ListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // The group list's own intent is passed back to home with RESULT_OK; after that Family
        // must be gone from the Home tab while the file stays hidden and still counts under
        // Pictures.
        shadowOf(home).receiveResult(groups.getIntent(), Activity.RESULT_OK, null);
        Ui.idle();
        assertNull(Ui.findText(screen(home), "Family"));
        assertTrue(hidden[0].exists());
        assertEquals("1", count(home, "Pictures"));
    }

    @Test
    public void textFileOpensInTheReader() throws Exception {
        hide(text("notes.txt", "hello notes"));
        PrivateFileGridActivity grid = grid(home(), "E-books");
        tapCell(grid, 0);
        Activity reader = open(grid, HwTxtPlayActivity.class);
        assertNotNull(Ui.findText(screen(reader), "hello notes"));
        // The reader's title is the full file name with its extension, unlike the name the picture
        // viewer shows.
        assertEquals("notes.txt", reader.getTitle().toString());
    }

    /**
     * Written to g.gif so that the GIF row and screens have a file of that type to count and open.
     */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    @Test
    public void gifOpensInTheViewerAndInTheGifScreens() throws Exception {
        File gif = new File(ROOT, "g.gif");
        Files.write(gif.toPath(), GIF);
        File hidden = hide(gif)[0];
        PrivateFileHomeActivity home = home();
        // The hidden GIF is counted on the GIF row and, with the image setting on, opens in
        // ViewDirImagesActivity.
        assertEquals("1", count(home, "GIF"));
        PrivateFileGridActivity grid = grid(home, "GIF");
        tapCell(grid, 0);
        Activity viewer = open(grid, ViewDirImagesActivity.class);
        assertNotNull(Ui.findText(screen(viewer), "g"));
        assertNotNull(Ui.find(screen(viewer), SimpleDraweeView.class));

        // With the picture viewer off a gif opens in Fresco's screen; gif-drawable's, its
        // fallback, says it cannot (its native code does not load here).
        Config.me().putBoolean("setting_file_open_image", false);
        tapCell(grid, 0);
        Activity fresco = open(grid, org.welsalor.pbw.activity.ViewGifActivity.class);
        assertNotNull(Ui.find(screen(fresco), SimpleDraweeView.class));
        // The fallback screen is started by hand, with the hidden path passed in the "_path_"
        // extra.
        Intent fallback = new Intent(fresco, org.welsalor.pfbw.activity.ViewGifActivity.class)
                .putExtra("_path_", hidden.getAbsolutePath());
        Robolectric.buildActivity(org.welsalor.pfbw.activity.ViewGifActivity.class, fallback).setup();
        assertEquals("Could not open the GIF", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static File video(String name) throws Exception {
        File file = new File(ROOT, name);
        // Only a few bytes are written; frames and playback data are registered for each path on
        // the Robolectric shadows in each test.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return file;
    }

    @Test
    public void videoThumbnailsAreMadeAtAppStart() throws Exception {
        PrivateFileHomeActivity home = home();
        File hidden = hide(video("clip.mp4"))[0];
        // The frame is registered at 1000 ms for the hidden path, since the hidden file is what is
        // read after the restart.
        ShadowMediaMetadataRetriever.addFrame(
                DataSource.toDataSource(hidden.getAbsolutePath()), 1000,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        Ui.restartApp();
        // The thumbnail is named by the md5 of the hidden file's absolute path and sits in the
        // cache dir; the restart comes before this so that the app-start work runs.
        File thumb = new File(Config.me().getCacheDir(home), org.welsalor.base.util.Utils.md5(hidden.getAbsolutePath()));
        Ui.until(thumb::exists);
        // the main screen's load (a new HomeActivity would also reach the screens of the app
        // started before, which share the helpers' one-sync-at-a-time flag)
        PFBWActivityHelper.me().onMainActivityLoaded();
        Ui.until(() -> PFBWActivityHelper.me().getTypedFiles(2) != null);
        PrivateFileGridActivity grid = grid(reopen(), "Videos");
        // With its thumbnail made, the first video cell's pic view must be VISIBLE.
        assertEquals(View.VISIBLE, cells(grid).getChildAt(0).findViewById(org.welsalor.pfbw.R.id.pic).getVisibility());
    }

    @Test
    public void aVideoWithoutAFrameGetsNoThumbnailFile() throws Exception {
        PrivateFileHomeActivity home = home();
        // Only clip.mp4 gets a frame. broken.mp4's md5-named file is checked only after clip's
        // thumbnail exists, so the start-up work has already run.
        File[] hidden = hide(video("broken.mp4"), video("clip.mp4"));
        ShadowMediaMetadataRetriever.addFrame(
                DataSource.toDataSource(hidden[1].getAbsolutePath()), 1000,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        Ui.restartApp();
        File thumb = new File(Config.me().getCacheDir(home), org.welsalor.base.util.Utils.md5(hidden[1].getAbsolutePath()));
        Ui.until(thumb::exists);
        assertFalse(new File(Config.me().getCacheDir(home), org.welsalor.base.util.Utils.md5(hidden[0].getAbsolutePath())).exists());
    }

    @Test
    public void videoPlaysWithTitleBarAndLockAndResumes() throws Exception {
        PrivateFileHomeActivity home = home();
        File hidden = hide(video("clip.mp4"))[0];
        // MediaInfo(60000, 0) registers a 60-second duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(hidden.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrivateFileGridActivity grid = grid(reopen(), "Videos");
        tapCell(grid, 0);
        Intent play = Ui.started(grid, PFBWVideoPlayActivity.class);
        org.robolectric.android.controller.ActivityController<PFBWVideoPlayActivity> player =
                Robolectric.buildActivity(PFBWVideoPlayActivity.class, play).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1.5 seconds the title bar is the window that holds "clip.mp4".
        View titleBar = window("clip.mp4");
        assertNotNull("no title bar", titleBar);
        // The lock is the first ImageView of the window shown last, and after a click its drawable
        // must come from video_lock.
        android.widget.ImageView lock = Ui.find(window(null), android.widget.ImageView.class);
        lock.performClick();
        assertEquals(org.welsalor.videolib.R.drawable.video_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // After five more seconds of play, pause-stop-destroy must save at least 5000 ms, and a
        // new player on the same intent must start at or past that position.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        player.pause().stop().destroy();
        long saved = PFBWConfig.me().getVideoLastProgress(hidden.getAbsolutePath());
        assertTrue(saved >= 5000);
        PFBWVideoPlayActivity again =
                Robolectric.buildActivity(PFBWVideoPlayActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        org.welsalor.videolib.view.VideoView view = again.findViewById(org.welsalor.videolib.R.id.surface_view);
        assertTrue(view.getCurrentPosition() >= saved);
    }

    /** The shown window (a popup too) holding this text, or with null the one shown last. */
    static View window(String text) {
        // WindowManagerGlobal's private mViews list is read by reflection and walked from its end,
        // so the newest matching window is returned first; with null that is simply the last one
        // added.
        java.util.List<View> views = org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            if (text == null || Ui.findText(views.get(i), text) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    @Test
    public void videoThatFailsOffersAnOutsidePlayer() throws Exception {
        PrivateFileHomeActivity home = home();
        File hidden = hide(video("clip.mp4"))[0];
        // An IOException is registered for the path so that playback fails. The positive button
        // must then start an outside ACTION_VIEW of type video/mp4, finish the player and store
        // pb_open_video_external as true.
        ShadowMediaPlayer.addException(
                DataSource.toDataSource(hidden.getAbsolutePath()), new java.io.IOException("bad"));
        PrivateFileGridActivity grid = grid(reopen(), "Videos");
        tapCell(grid, 0);
        Activity player = open(grid, PFBWVideoPlayActivity.class);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Intent outside = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("video/mp4", outside.getType());
        assertTrue(player.isFinishing());
        assertTrue(Config.me().getBoolean("pb_open_video_external"));
    }
}
