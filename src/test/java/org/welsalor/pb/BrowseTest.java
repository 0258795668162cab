/*
 * Drives the file browser of the app's home screen under Robolectric, on its external storage
 * directory: listing and sorting folders, search, opening and sharing files, properties,
 * bookmarks, history, the command bar and image thumbnails. tab() builds the home activity once
 * per test. For each tab it then builds a fresh FileBrowser from that tab's content intent and
 * wires it to the home as parent and current activity, as TabHost would. Listing and search run on
 * background threads, so each action that may start one is followed by settle(), which idles the
 * main looper until no such thread is alive. Rows are found by file name through the adapter's
 * FileItems, then tapped, long-pressed through onCreateContextMenu, or acted on through command
 * bar buttons found by their id tags.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.welsalor.fmbase.SearchThread;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.pb.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The external storage directory the tests write their files under. The phone tab lists it at
     * its root.
     */
    private File root;
    /**
     * Built on the first tab() call of a test and reused by later calls in the same test.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        Ui.host();
        root = Environment.getExternalStorageDirectory();
    }

    /** The set-up app's home screen; the tab with this tag is chosen and its screen started as TabHost would. */
    private FileBrowser tab(String tag) {
        if (home == null) {
            // The home screen is built from the intent that the first start sends to HomeActivity.
            home = Robolectric.buildActivity(HomeActivity.class,
                    Ui.started(LaunchTest.firstStart(), HomeActivity.class)).setup().get();
        }
        TabHost host = home.getTabHost();
        host.setCurrentTabByTag(tag);
        // The current tab's spec holds the intent TabHost would start for the tab's content.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
        Intent intent = spec.getContentAsIntent();
        org.robolectric.android.controller.ActivityController<? extends Activity> c =
                Robolectric.buildActivity(classOf(intent), intent);
        // Making the home the parent and current activity lets the tests' home.onBackPressed()
        // calls and home-window menus reach this browser. Each call builds a new browser, so an
        // older reference to the same tab goes stale; this is why the tests fetch the tab again.
        shadowOf(c.get()).setParent(home);
        ((ShadowActivityGroup) Shadow.extract(home)).setCurrentActivity(c.get());
        c.setup();
        settle();
        return (FileBrowser) c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the content intent's component to a class so Robolectric can build that
            // activity. An unknown class fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the listing and search threads finish and their results show. */
    private static void settle() {
        // Up to 500 rounds of 10 ms, about 5 s. The extra idle after the threads end runs results
        // they posted just before finishing. On timeout it returns quietly.
        for (int i = 0; i < 500; i++) {
            Ui.idle();
            if (!listing()) {
                Ui.idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a listing or search thread still runs. */
    private static boolean listing() {
        boolean busy = false;
        // Scans every live thread for SearchThread instances, or classes or direct superclasses
        // whose name contains BrowseThread. The superclass check catches subclasses that carry
        // generated names.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            busy |= t.isAlive() && (t instanceof SearchThread || t.getClass().getName().contains("BrowseThread")
                    || (t.getClass().getSuperclass() != null && t.getClass().getSuperclass().getName().contains("BrowseThread")));
        }
        return busy;
    }

    /** Taps the row and lets its folder be listed, the result not yet handled on the main thread. */
    private static void tapRowWhileListing(ListView list, int pos) throws InterruptedException {
        // Unlike tapRow, this never idles the main looper, so the listing's result stays queued
        // until a later idle.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        while (listing()) {
            Thread.sleep(10);
        }
    }

    private static ListView list(Activity browser) {
        return browser.findViewById(org.welsalor.fmbase.R.id.fileList);
    }

    private static List<String> names(Activity browser) {
        List<String> names = new ArrayList<>();
        ListView list = list(browser);
        // Before any adapter is set, the result is an empty list rather than an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).getFile().getName());
        }
        return names;
    }

    private static String location(Activity browser) {
        return ((TextView) browser.findViewById(org.welsalor.fmbase.R.id.location)).getText().toString();
    }

    private static void tapRow(Activity browser, String name) {
        ListView list = list(browser);
        int pos = names(browser).indexOf(name);
        // Fails and shows the names actually listed when the row is missing.
        assertTrue(name + " not listed in " + names(browser), pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        settle();
    }

    /** Taps the command with this id on the command bar, through More when it overflowed. */
    private static void command(Activity browser, int id) {
        CommandBar bar = browser.findViewById(org.welsalor.fmbase.R.id.commandBar);
        View button = bar.findViewWithTag(id);
        if (button == null) {
            // The overflow button carries tag -1. Its popup window holds the buttons that did not
            // fit, found by the same id tags.
            bar.findViewWithTag(-1).performClick();
            button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(id);
        }
        assertNotNull("command " + id + " not offered", button);
        button.performClick();
        settle();
    }

    private File file(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Contents are written as UTF-8, so a file holding ASCII text has as many bytes as the
            // text has characters.
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** A long press on the row, then a tap on the menu entry with this text. */
    private void menu(Activity browser, String name, String entry) {
        ListView list = list(browser);
        int pos = names(browser).indexOf(name);
        View row = list.getAdapter().getView(pos, null, list);
        // The menu is requested directly, with a null menu and the row's position as context info.
        // It then shows in either the home's window or the browser's, so the home's window is
        // searched first.
        browser.onCreateContextMenu(null, list, new AdapterView.AdapterContextMenuInfo(row, pos, pos));
        View shown = Ui.findText(home.getWindow().getDecorView(), entry);
        Ui.tapText(shown != null ? home.getWindow().getDecorView() : browser.getWindow().getDecorView(), entry);
        settle();
    }

    @Test
    public void homeShowsTheTabsWithFreeSpaceAndBackGoesToTheTab() throws Exception {
        // Robolectric's ShadowStatFs uses 4096-byte blocks, so 400 available blocks are 1,638,400
        // bytes, shown below as 1.64 MB.
        ShadowStatFs.registerStats(root, 1000, 500, 400);
        new File(root, "Docs/Sub").mkdirs();
        FileBrowser phone = tab("tab_tag_phone");
        ShadowTabHost host = Shadow.extract(home.getTabHost());
        for (String tag : new String[]{"tab_tag_phone", "tab_tag_category", "tab_tag_bookmark", "tab_tag_history"}) {
            assertNotNull(tag, host.getSpecByTag(tag));
        }
        assertNotNull("subtitle", Ui.findText(home.getTabHost(), "1.64 MB available"));
        // This command opens the sliding menu. A back press closes it once the main looper has run
        // for a second.
        command(phone, 121);
        assertNotNull("sliding menu", Ui.findText(home.getWindow().getDecorView(), "Settings"));
        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, Ui.findText(home.getWindow().getDecorView(), "Settings"));
        // After Docs and then Sub are opened, back goes up one level to Docs, which lists Sub,
        // instead of closing the home.
        tapRow(phone, "Docs");
        tapRow(phone, "Sub");
        home.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Sub"), names(phone));
        assertFalse(home.isFinishing());
    }

    @Test
    public void phoneRootListsPrivateThenFoldersThenFilesAndUpGoesBack() throws Exception {
        // Names starting with a dot are left out. Private comes first, then folders, then files,
        // each group by name ignoring case (Alpha before zeta, A.txt before b.txt).
        file("b.txt", "b");
        file("A.txt", "a");
        file(".secret", "s");
        new File(root, "zeta/inner").mkdirs();
        new File(root, "Alpha").mkdirs();
        new File(root, ".hidden").mkdirs();
        FileBrowser phone = tab("tab_tag_phone");
        assertEquals(Arrays.asList("Private", "Alpha", "zeta", "A.txt", "b.txt"), names(phone));
        tapRow(phone, "zeta");
        assertEquals(Arrays.asList("inner"), names(phone));
        // This command brings the listing back to the root.
        command(phone, 110);
        assertEquals(Arrays.asList("Private", "Alpha", "zeta", "A.txt", "b.txt"), names(phone));
        // with a file chosen, editing offers more commands than the bar holds: the rest are behind More
        command(phone, 104);
        // Choosing A.txt adds commands, so the overflow button with tag -1 appears. After command
        // 107, the button tagged 104 is back on the bar.
        tapRow(phone, "A.txt");
        assertNotNull(phone.findViewById(org.welsalor.fmbase.R.id.commandBar).findViewWithTag(-1));
        command(phone, 107);
        assertNotNull(phone.findViewById(org.welsalor.fmbase.R.id.commandBar).findViewWithTag(104));
    }

    @Test
    public void sortByEachKeyBothWaysIsKeptAndNamesSortByPinyin() throws Exception {
        // Sizes in bytes are big 10, mid 5, m 2, 王 1 and 伟 0. The default name order puts m.mp3
        // before mid.doc, and puts the Chinese names after the Latin ones in pinyin order.
        file("big.txt", "0123456789");
        file("mid.doc", "01234");
        file("\u4f1f.txt", "");   // wei
        file("\u738b.txt", "0");  // wang
        file("m.mp3", "01");
        FileBrowser phone = tab("tab_tag_phone");
        assertEquals(Arrays.asList("Private", "big.txt", "m.mp3", "mid.doc", "\u738b.txt", "\u4f1f.txt"), names(phone));
        // Choice 1 confirmed with the negative button orders by size, largest first: 10, 5, 2, 1,
        // 0. Private stays on top in every order.
        sort(phone, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Private", "big.txt", "mid.doc", "m.mp3", "\u738b.txt", "\u4f1f.txt"), names(phone));
        assertEquals(1, org.welsalor.fmbase.FMBaseConfig.me().getPhoneWindowSortBy());
        assertFalse(org.welsalor.fmbase.FMBaseConfig.me().getPhoneWindowSortFlag());
        // Choice 2 confirmed with the positive button orders by extension (doc, mp3, txt), with
        // names breaking the ties among the txt files.
        sort(phone, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Private", "mid.doc", "m.mp3", "big.txt", "\u738b.txt", "\u4f1f.txt"), names(phone));
        assertEquals(2, org.welsalor.fmbase.FMBaseConfig.me().getPhoneWindowSortBy());
        // Modification times rise from big.txt to 伟.txt, so choice 3 with the negative button
        // lists the newest first.
        new File(root, "big.txt").setLastModified(1000000000000L);
        new File(root, "mid.doc").setLastModified(1100000000000L);
        new File(root, "m.mp3").setLastModified(1200000000000L);
        new File(root, "\u738b.txt").setLastModified(1300000000000L);
        new File(root, "\u4f1f.txt").setLastModified(1400000000000L);
        sort(phone, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Private", "\u4f1f.txt", "\u738b.txt", "m.mp3", "mid.doc", "big.txt"), names(phone));
    }

    private void sort(Activity browser, int key, int button) {
        command(browser, 115);
        ListView choices = Ui.find(Ui.alert().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(null, key, key);
        Ui.tap(button);
        settle();
    }

    @Test
    public void searchFindsNamesContainingTheTextAnywhereBelowAndBackReturns() throws Exception {
        // The match ignores case and covers folder names (Notes) as well as files deep inside
        // them, but skips hidden files and everything inside hidden folders.
        file("Notes/deep/MyNOTE.txt", "x");
        file("notebook.pdf", "x");
        file("other.txt", "x");
        file(".note.txt", "x");
        file(".notes/a-note.txt", "x");
        FileBrowser phone = tab("tab_tag_phone");
        command(phone, 101);
        Ui.type("note");
        settle();
        List<String> found = names(phone);
        java.util.Collections.sort(found);
        assertEquals(Arrays.asList("MyNOTE.txt", "Notes", "notebook.pdf"), found);
        // Back leaves the results for the root listing, where the hidden entries stay out too.
        home.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Private", "Notes", "notebook.pdf", "other.txt"), names(phone));
    }

    @Test
    public void filesOpenByTypeShareAndShowDetails() throws Exception {
        file("a.txt", "hello");
        file("b.jpg", "x");
        file("c.mp4", "x");
        file("d.pdf", "x");
        file("Box/one.txt", "abc");
        file("Box/in/two.txt", "efgh");
        FileBrowser phone = tab("tab_tag_phone");
        // Text, image and video files start the app's own viewers, and each viewer gets the
        // absolute path in the _path_ extra.
        String[][] viewers = {{"a.txt", "com.bifan.txtreaderlib.ui.HwTxtPlayActivity"},
                {"b.jpg", "org.welsalor.pfbw.activity.ViewDirImagesActivity"},
                {"c.mp4", "org.welsalor.pfbw.activity.PFBWVideoPlayActivity"}};
        for (String[] viewer : viewers) {
            tapRow(phone, viewer[0]);
            Intent opened = shadowOf(phone).getNextStartedActivity();
            assertEquals(viewer[1], opened.getComponent().getClassName());
            assertEquals(new File(root, viewer[0]).getAbsolutePath(), opened.getStringExtra("_path_"));
        }
        tapRow(phone, "d.pdf");
        // Other types are sent wrapped in the started intent's EXTRA_INTENT, as a chooser intent
        // carries its target. The content Uri grants read access and reads back the file's bytes.
        Intent view = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("x", readUri(phone, view.getData()));
        // Share sends a text/plain stream whose Uri reads back "hello".
        menu(phone, "a.txt", "Share");
        Intent send = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", readUri(phone, send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Box holds one folder (in) and two files: one.txt of 3 bytes and in/two.txt of 4 bytes.
        // So the properties show 1 folder, 2 files and 7 B.
        menu(phone, "Box", "Properties");
        settle();
        View details = Ui.alert().getWindow().getDecorView();
        assertNotNull(Ui.findText(details, "Box"));
        assertEquals("1", nextTo(details, "Folders:"));
        assertEquals("2", nextTo(details, "Files:"));
        assertEquals("7 B", nextTo(details, "Size:"));
    }

    @Test
    public void aFolderOpenedWhileAnotherIsListedIsTheOneShown() throws Exception {
        file("One/a.txt", "a");
        file("Two/b.txt", "b");
        FileBrowser phone = tab("tab_tag_phone");
        ListView list = list(phone);
        List<String> rows = names(phone);
        // Both taps start listings whose results stay queued. Once settle delivers them, only Two,
        // the folder tapped last, must be shown.
        tapRowWhileListing(list, rows.indexOf("One"));
        tapRowWhileListing(list, rows.indexOf("Two"));
        settle();
        assertEquals(Arrays.asList("b.txt"), names(phone));
    }

    @Test
    public void aCommandRemovedFromTheBarTakesOnlyItsButton() throws Exception {
        FileBrowser phone = tab("tab_tag_phone");
        CommandBar bar = phone.findViewById(org.welsalor.fmbase.R.id.commandBar);
        // Each button's tag is its command's id, so removing the second button's command must
        // remove that button only.
        Object kept = bar.getChildAt(0).getTag();
        Object removed = bar.getChildAt(1).getTag();
        // A copy of the command list is looped over while removeItem changes the bar.
        for (org.welsalor.fmbase.cmd.Command command : new ArrayList<>(bar.getCommands())) {
            if (removed.equals(command.getId())) {
                bar.removeItem(command);
            }
        }
        assertEquals(null, bar.findViewWithTag(removed));
        assertNotNull(bar.findViewWithTag(kept));
    }

    /** The text shown right after the label, in the same row. */
    private static String nextTo(View root, String label) {
        TextView labelView = Ui.findText(root, label);
        assertNotNull(label, labelView);
        android.view.ViewGroup row = (android.view.ViewGroup) labelView.getParent();
        // The value is the label's next sibling in its parent row.
        return ((TextView) row.getChildAt(row.indexOfChild(labelView) + 1)).getText().toString();
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndRemoved() throws Exception {
        file("Work/plan.txt", "x");
        FileBrowser phone = tab("tab_tag_phone");
        // The bookmark is added from the phone tab and read on a freshly built bookmark tab.
        menu(phone, "Work", "Add bookmark");
        FileBrowser bookmarks = tab("tab_tag_bookmark");
        assertEquals(Arrays.asList("Work"), names(bookmarks));
        assertEquals("Bookmarks", location(bookmarks));
        tapRow(bookmarks, "Work");
        assertEquals(Arrays.asList("plan.txt"), names(bookmarks));
        // Opening a bookmark browses that folder and shows its path with a trailing slash. Command
        // 114 then returns to the bookmark list.
        assertEquals(root.getAbsolutePath() + "/Work/", location(bookmarks));
        command(bookmarks, 114);
        assertEquals(Arrays.asList("Work"), names(bookmarks));
        menu(bookmarks, "Work", "Remove bookmark");
        assertEquals(Arrays.asList(), names(bookmarks));
    }

    @Test
    public void aBookmarkOfADeletedFolderIsDropped() throws Exception {
        new File(root, "Old").mkdirs();
        new File(root, "Keep").mkdirs();
        FileBrowser phone = tab("tab_tag_phone");
        menu(phone, "Old", "Add bookmark");
        menu(phone, "Keep", "Add bookmark");
        menu(phone, "Old", "Delete");
        // Delete asks for confirmation, then starts FileMan for a result. The test runs that
        // activity itself, waits up to 1500 × 10 ms for it to finish, and hands its result back to
        // the browser.
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Intent delete = shadowOf(phone).getNextStartedActivityForResult().intent;
        Activity fileMan = Robolectric.buildActivity(org.welsalor.fmbase.activity.FileMan.class, delete).setup().get();
        for (int i = 0; i < 1500 && !fileMan.isFinishing(); i++) {
            Thread.sleep(10);
            Ui.idle();
        }
        shadowOf(phone).receiveResult(delete, shadowOf(fileMan).getResultCode(), shadowOf(fileMan).getResultIntent());
        settle();
        assertFalse(new File(root, "Old").exists());
        // The Old bookmark goes away with its folder, while Keep stays.
        assertEquals(Arrays.asList("Keep"), names(tab("tab_tag_bookmark")));
    }

    @Test
    public void openedItemsAreRecordedNewestFirstOnceEachUpToTheLimitAndCleared() throws Exception {
        file("Work/plan.txt", "x");
        file("pic.pdf", "x");
        FileBrowser phone = tab("tab_tag_phone");
        // pic.pdf is opened twice, yet history holds it once, at the front where the latest
        // opening puts it.
        tapRow(phone, "pic.pdf");
        tapRow(phone, "Work");
        tapRow(phone, "plan.txt");
        command(phone, 110);
        tapRow(phone, "pic.pdf");
        FileBrowser history = tab("tab_tag_history");
        assertEquals(Arrays.asList("pic.pdf", "plan.txt", "Work"), names(history));
        // With a limit of 3 and three entries, reopening Work moves it to the front and plan.txt,
        // the oldest, drops out, leaving two.
        org.welsalor.fmbase.FMBaseConfig.me().setHistoryMaxCount(3);
        tapRow(phone, "Work");
        history = tab("tab_tag_history");
        // the oldest goes once the count reaches the limit
        assertEquals(Arrays.asList("Work", "pic.pdf"), names(history));
        // Clearing the history asks for confirmation first.
        command(history, 118);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(Arrays.asList(), names(history));
    }

    @Test
    public void aHistoryRowsMenuAddsABookmarkSharesAndShowsProperties() throws Exception {
        file("notes.txt", "n");
        FileBrowser phone = tab("tab_tag_phone");
        tapRow(phone, "notes.txt");
        shadowOf(phone).getNextStartedActivity(); // the reader
        FileBrowser history = tab("tab_tag_history");
        // The history row's menu acts on the recorded file just as the phone tab's menu does. The
        // bookmark it adds is checked at the end.
        menu(history, "notes.txt", "Add bookmark");
        menu(history, "notes.txt", "Share");
        Intent send = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        menu(history, "notes.txt", "Properties");
        assertNotNull(Ui.findText(Ui.alert().getWindow().getDecorView(), "notes.txt"));
        assertEquals(Arrays.asList("notes.txt"), names(tab("tab_tag_bookmark")));
    }

    @Test
    public void anIndexedImageShowsItsThumbnailInItsRow() throws Exception {
        // Registers CategoryTest.MediaIndex under the media authority and indexes pic.png there
        // with the image/png type.
        CategoryTest.MediaIndex media = Robolectric.setupContentProvider(CategoryTest.MediaIndex.class, "media");
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("_data", file("pic.png", "x").getAbsolutePath());
        row.put("mime_type", "image/png");
        media.insert(android.net.Uri.parse("content://media/external/file"), row);
        // what MediaStore hands out as the picture's thumbnail
        org.robolectric.shadows.ShadowMediaStore.setStubBitmapForThumbnails(
                android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888));
        FileBrowser phone = tab("tab_tag_phone");
        ListView list = list(phone);
        // The adapter position minus the first visible position gives the child index of the row
        // on screen.
        android.widget.ImageView icon = list.getChildAt(names(phone).indexOf("pic.png") - list.getFirstVisiblePosition())
                .findViewById(org.welsalor.fmbase.R.id.icon);
        // the row shows the picture icon until the service has cut the middle square out of the thumbnail
        Ui.until(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 90);
        // The shown bitmap is square, 90 pixels on each side.
        assertEquals(90, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());
    }

    /** What another app reads through the Uri the app hands it. */
    private static String readUri(Context context, android.net.Uri uri) throws java.io.IOException {
        // Reads every byte through the app's content resolver and decodes them as UTF-8. The
        // stream is closed by try-with-resources.
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
