/*
 * Robolectric tests of the phone tab's file operations: marking, copy, cut, paste, delete, new
 * items, rename, compress and extract. openPhone runs the first start, builds the home screen,
 * starts the phone browser from the "tab_tag_phone" spec and waits for its list. The browser hands
 * each operation to a worker screen, FileMan or FileCompressor, started for a result. worker()
 * checks which worker was started and with what request code and builds it while the browser is
 * paused and stopped; handBack waits for it to finish and delivers its result. Commands are
 * pressed by the numeric tags on the command bar, and marked files are read from the FileClipBoard
 * singleton, which setUp empties.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.hjq.base.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.activity.FileCompressor;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.fmbase.cmd.MoreCommand;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pbw.activity.PBPhoneFileBrowser;
import org.welsalor.pfbw.dao.FakeFilesDao;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welsalor.pb.Ui.read;
import static org.welsalor.pb.Ui.write;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * A process-wide singleton, so marks from one test would carry into the next without the clear
     * in setUp.
     */
    private final FileClipBoard clip = FileClipBoard.getInstance();
    private Activity browser;
    private ActivityController<PBPhoneFileBrowser> screen;
    /**
     * Set by worker() and read by handBack, so every handBack must follow a worker call.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        Ui.host();
        // Room on the phone storage, which a new file asks StatFs for (Robolectric reports none).
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        // Removes any listener left on the static clipboard before its contents are cleared.
        FileClipBoard.setOnValidChangeListener(null);
        clip.clear();
    }

    /** Closes the browser, so that no listing of it shows its wait dialog in the next test. */
    @After
    public void tearDown() {
        // Null when a test never opened the browser.
        if (screen != null) {
            screen.pause().stop().destroy();
            Ui.idle();
        }
    }

    /** The phone tab of the home screen that a first start opens. */
    private void openPhone() {
        Intent intent = Ui.started(LaunchTest.firstStart(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Ui.idle();
        ShadowTabHost host = Shadow.extract(home.getTabHost());
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(host.getSpecByTag("tab_tag_phone"));
        screen = Robolectric.buildActivity(PBPhoneFileBrowser.class, tab.getContentAsIntent()).setup();
        browser = screen.get();
        Ui.until(() -> list().getAdapter() != null);
        // Drains every start request made during set-up, so that worker() sees only what the
        // browser starts afterwards.
        while (shadowOf(browser).getNextStartedActivityForResult() != null) {
            // what the set-up started is not the browser's doing
        }
    }

    private ListView list() {
        return Ui.find(browser.getWindow().getDecorView(), ListView.class);
    }

    /** The files the list shows. */
    private List<File> files() {
        List<File> files = new ArrayList<>();
        // A missing adapter yields an empty list instead of an exception, so Ui.until can poll
        // before the listing arrives.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
            files.add(((FileItem) list().getAdapter().getItem(i)).getFile());
        }
        return files;
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (File file : files()) {
            names.add(file.getName());
        }
        return names;
    }

    private int row(String name) {
        int position = rows().indexOf(name);
        // On failure, the message shows the rows that are listed.
        assertTrue(name + " is not listed in " + rows(), position >= 0);
        return position;
    }

    private void tap(String name) {
        ListView list = list();
        int position = row(name);
        // Takes the row's view from the adapter, so this works even when the row is not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.idle();
    }

    /** Opens the folder and waits for its listing. */
    private void open(String name) {
        // The folder is resolved before the tap, because the list changes after it.
        File dir = files().get(row(name));
        tap(name);
        // Waits until the count matches the folder's entries on disk and every row lies in that
        // folder, so an older listing of the same size is not taken for it.
        Ui.until(() -> files().size() == dir.list().length
                && files().stream().allMatch(file -> file.getParentFile().equals(dir)));
    }

    /** Waits for the list to show the name. */
    private void shows(String name) {
        Ui.until(() -> rows().contains(name));
    }

    /** Long-presses the row and picks the menu entry. */
    private void longPress(String name, int menuText) {
        ListView list = list();
        int position = row(name);
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        Ui.idle();
        Ui.tapText(browser.getWindow().getDecorView(), browser.getString(menuText));
    }

    /** The command's button on the browser's command bar or in its More popup; null when not shown. */
    private View commandButton(int id) {
        CommandBar bar = Ui.find(browser.getWindow().getDecorView(), CommandBar.class);
        // Commands are found by tag. A command that is not on the bar is looked for in the popup
        // that the More button opens.
        View button = bar.findViewWithTag(id);
        View more = bar.findViewWithTag(MoreCommand.ID);
        if (button == null && more != null) {
            more.performClick();
            button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewWithTag(id);
        }
        return button;
    }

    /** Taps a command of the browser's command bar, once it shows. */
    private void command(int id) {
        Ui.until(() -> commandButton(id) != null);
        commandButton(id).performClick();
        Ui.idle();
    }

    /** Starts the worker screen the browser asked for. */
    private Activity worker(Class<? extends Activity> type, int requestCode) {
        // Stored for handBack, which hands the result back against this request's intent.
        request = shadowOf(browser).getNextStartedActivityForResult();
        assertNotNull("no worker was started", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // The browser is paused before the worker is built and stopped after it, the order Android
        // uses when a new screen covers an old one.
        screen.pause();
        Activity worker = Robolectric.buildActivity(type, request.intent).setup().get();
        screen.stop();
        return worker;
    }

    /** Waits for the worker to ask (a dialog of its own) and taps the button. */
    private static void answer(int which, boolean forAll) {
        // Waits for the worker's own confirmation dialog to be showing.
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (forAll) {
            // Ticks the dialog's checkbox so the answer applies to every later conflict as well.
            Ui.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        }
        dialog.getButton(which).performClick();
        Ui.idle();
    }

    /** Waits for the worker to finish and hands its result back to the browser. */
    private void handBack(Activity worker) {
        Ui.until(worker::isFinishing);
        // The result is delivered between restart and resume, as Android calls onActivityResult
        // before onResume.
        screen.restart();
        shadowOf(browser).receiveResult(request.intent, shadowOf(worker).getResultCode(),
                shadowOf(worker).getResultIntent());
        screen.resume();
        Ui.idle();
    }

    private void run(Class<? extends Activity> type, int requestCode) {
        handBack(worker(type, requestCode));
    }

    @Test
    public void selectSelectAllUnselectAndCancelEdit() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        openPhone();
        // Tag 104 starts marking, so a tap marks a row instead of opening it, and a second tap
        // unmarks it.
        command(104);
        tap("a.txt");
        assertEquals(1, clip.getSize());
        assertTrue(clip.hasIt(new File(root, "a.txt")));
        tap("a.txt");
        assertTrue(clip.isEmpty());
        command(105);
        // Tag 105 marks every row, 106 clears the marks, and 107 leaves marking without keeping
        // any. After 107, 104 shows on the bar again.
        assertEquals(rows().size(), clip.getSize());
        command(106);
        assertTrue(clip.isEmpty());
        tap("b.txt");
        command(107);
        assertTrue(clip.isEmpty());
        Ui.until(() -> commandButton(104) != null);
    }

    @Test
    public void copyThenPasteIntoAnotherFolder() throws Exception {
        write(new File(root, "a.txt"), "hello");
        new File(root, "dir").mkdir();
        openPhone();
        command(104);
        tap("a.txt");
        // Tag 108 copies the marks and tag 102 pastes. A copy runs in FileMan with request code 1,
        // and the source stays where it was.
        command(108);
        open("dir");
        command(102);
        run(FileMan.class, 1);
        assertEquals("hello", read(new File(root, "dir/a.txt")));
        assertEquals("hello", read(new File(root, "a.txt")));
        shows("a.txt");
    }

    @Test
    public void cutThenPasteMovesIntoAnotherFolder() throws Exception {
        write(new File(root, "dir/sub/b.txt"), "bee");
        new File(root, "out").mkdir();
        openPhone();
        // Cut from the long-press menu needs no marking mode. Pasting it runs FileMan with code 2
        // and moves the whole tree.
        longPress("dir", R.string.menu_cut);
        open("out");
        command(102);
        run(FileMan.class, 2);
        assertEquals("bee", read(new File(root, "out/dir/sub/b.txt")));
        assertFalse(new File(root, "dir").exists());
        shows("dir");
    }

    @Test
    public void copyIntoItsOwnFolderIsNamedCopy() throws Exception {
        write(new File(root, "a.txt"), "hello");
        openPhone();
        longPress("a.txt", R.string.menu_copy);
        command(102);
        run(FileMan.class, 1);
        // A copy pasted into its own folder gets "(Copy)" before the extension.
        assertEquals("hello", read(new File(root, "a(Copy).txt")));
        shows("a(Copy).txt");
    }

    @Test
    public void deleteMarkedFilesAndFoldersWholly() throws Exception {
        write(new File(root, "dir/sub/b.txt"), "b");
        write(new File(root, "a.txt"), "a");
        write(new File(root, "keep.txt"), "k");
        openPhone();
        command(104);
        tap("dir");
        tap("a.txt");
        // Tag 111 deletes the marks after a confirmation, through FileMan with code 3, including a
        // folder's contents.
        command(111);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        run(FileMan.class, 3);
        assertFalse(new File(root, "dir").exists());
        assertFalse(new File(root, "a.txt").exists());
        assertTrue(new File(root, "keep.txt").exists());
        Ui.until(() -> !rows().contains("dir") && !rows().contains("a.txt"));
    }

    /**
     * A subscriber for the event bus, which calls onEvent for each FileModifiedEvent posted;
     * modified counts them.
     */
    public static class Events {
        int modified;

        public void onEvent(FileModifiedEvent event) {
            modified++;
        }
    }

    @Test
    public void longPressDeleteDropsTheHiddenFileRecord() throws Exception {
        File file = write(new File(root, "a.txt"), "a");
        openPhone();
        // Records a.txt as a hidden file, so the test can check that deleting it drops that
        // record.
        FakeFilesDao.me().add(1, new File(root, "orig.txt").getAbsolutePath(), file.getAbsolutePath());
        Events events = new Events();
        EventBus.getDefault().register(events);
        longPress("a.txt", R.string.menu_delete);
        // Cancelling the confirmation starts no worker; peek leaves the queue as it is.
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(browser).peekNextStartedActivityForResult());
        longPress("a.txt", R.string.menu_delete);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        run(FileMan.class, 3);
        EventBus.getDefault().unregister(events);
        assertFalse(file.exists());
        assertFalse(FakeFilesDao.me().isFaked(file.getAbsolutePath()));
        assertTrue(events.modified > 0);
    }

    /**
     * Tag 103 opens a list of kinds, and the item index picks one. The typed name goes to FileMan
     * with code 9.
     */
    private void newItem(int type, String name) {
        command(103);
        shadowOf(Ui.alert()).clickOnItem(type);
        Ui.idle();
        Ui.type(name);
        run(FileMan.class, 9);
    }

    @Test
    public void newFolderAndNewFiles() throws Exception {
        openPhone();
        // Item 0 makes a folder, 1 a .doc copied from the raw tempword resource, 2 and 3 a
        // non-empty .xls and .ppt, 4 an empty .txt and 5 a file with no extension.
        newItem(0, "docs");
        assertTrue(new File(root, "docs").isDirectory());
        newItem(1, "report");
        byte[] template;
        try (InputStream in = browser.getResources().openRawResource(R.raw.tempword)) {
            template = in.readAllBytes();
        }
        assertArrayEquals(template, Files.readAllBytes(new File(root, "report.doc").toPath()));
        newItem(2, "sheet");
        assertTrue(new File(root, "sheet.xls").length() > 0);
        newItem(3, "slides");
        assertTrue(new File(root, "slides.ppt").length() > 0);
        newItem(4, "notes");
        assertEquals(0, new File(root, "notes.txt").length());
        newItem(5, "data");
        assertTrue(new File(root, "data").isFile());
        shows("data");
        assertTrue(rows().containsAll(List.of("docs", "report.doc", "sheet.xls", "slides.ppt", "notes.txt")));
    }

    @Test
    public void aNewFileThatCannotBeWrittenEndsTheWorker() throws Exception {
        File dir = new File(root, "dir");
        dir.mkdir();
        openPhone();
        open("dir");
        // The open folder is removed before the new file is made. The worker still finishes and
        // nothing is created.
        dir.delete();
        newItem(1, "report");
        assertFalse(new File(dir, "report.doc").exists());
    }

    @Test
    public void renameWarnsWhenTheExtensionChanges() throws Exception {
        write(new File(root, "a.txt"), "a");
        openPhone();
        longPress("a.txt", R.string.menu_rename);
        // Keeping the extension starts FileMan (code 4) with no warning. Changing it first shows
        // the dlg_rename_msg_change_ext message, and only OK goes on.
        Ui.type("b.txt");
        run(FileMan.class, 4);
        assertEquals("a", read(new File(root, "b.txt")));
        assertFalse(new File(root, "a.txt").exists());
        longPress("b.txt", R.string.menu_rename);
        Ui.type("b.md");
        assertNull(shadowOf(browser).peekNextStartedActivityForResult());
        assertEquals(browser.getString(R.string.dlg_rename_msg_change_ext),
                shadowOf(Ui.alert()).getMessage().toString());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        run(FileMan.class, 4);
        assertEquals("a", read(new File(root, "b.md")));
        shows("b.md");
    }

    @Test
    public void compressTheSelectionThenExtractTheZip() throws Exception {
        write(new File(root, "a.txt"), "alpha");
        write(new File(root, "dir/b.txt"), "beta");
        File out = new File(root, "out");
        out.mkdir();
        openPhone();
        command(104);
        tap("a.txt");
        tap("dir");
        // Tag 112 compresses the marked file and folder into the named zip, through FileCompressor
        // with code 5.
        command(112);
        Ui.type("all.zip");
        run(FileCompressor.class, 5);
        shows("all.zip");

        // Moved into another folder, so that extracting it (code 6) writes beside the zip rather
        // than over the sources, folder tree included.
        Files.move(new File(root, "all.zip").toPath(), new File(out, "all.zip").toPath());
        open("out");
        longPress("all.zip", R.string.menu_decompress);
        run(FileCompressor.class, 6);
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "dir/b.txt")));
        shows("a.txt");
    }

    @Test
    public void aCompressWhoseSourceIsGoneLetsTheScreenDimAgain() throws Exception {
        File file = write(new File(root, "a.txt"), "a");
        openPhone();
        longPress("a.txt", R.string.menu_compress);
        Ui.type("a.zip");
        // The source disappears after the name is typed and before the worker runs. The check is
        // that the latest wake lock is released afterwards.
        file.delete();
        run(FileCompressor.class, 5);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void extractGzipBesideIt() throws Exception {
        // A gzip is extracted next to itself with the .gz suffix removed: n.txt.gz gives n.txt.
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(root, "n.txt.gz")))) {
            gz.write("gamma".getBytes(StandardCharsets.UTF_8));
        }
        openPhone();
        longPress("n.txt.gz", R.string.menu_decompress);
        run(FileCompressor.class, 6);
        assertEquals("gamma", read(new File(root, "n.txt")));
        shows("n.txt");
    }

    /** Copies src's a.txt, b.txt and c.txt ("new") onto those of dst ("old"); the worker asks. */
    private Activity pasteOntoOld() throws Exception {
        // Each name exists in both folders with different contents, so every pasted file
        // conflicts.
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            write(new File(root, "src/" + name), "new");
            write(new File(root, "dst/" + name), "old");
        }
        openPhone();
        open("src");
        command(104);
        command(105);
        command(108);
        ((FileBrowser) browser).onBack();
        shows("dst");
        open("dst");
        command(102);
        // The worker is returned unfinished, so the test can answer its conflict dialogs.
        return worker(FileMan.class, 1);
    }

    @Test
    public void conflictsAskToReplaceOrSkipAndCanApplyToAll() throws Exception {
        Activity man = pasteOntoOld();
        // The first conflict is skipped for that file only; the second is replaced with "for all"
        // ticked, which also replaces c.txt.
        answer(DialogInterface.BUTTON_NEUTRAL, false);
        answer(DialogInterface.BUTTON_POSITIVE, true);
        handBack(man);
        assertEquals("old", read(new File(root, "dst/a.txt")));
        assertEquals("new", read(new File(root, "dst/b.txt")));
        assertEquals("new", read(new File(root, "dst/c.txt")));
    }

    @Test
    public void skipForAllKeepsEveryLaterConflict() throws Exception {
        Activity man = pasteOntoOld();
        // Skipping with "for all" ticked keeps the old contents of all three files.
        answer(DialogInterface.BUTTON_NEUTRAL, true);
        handBack(man);
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            assertEquals("old", read(new File(root, "dst/" + name)));
        }
    }

    @Test
    public void aMoveThatFailsLeavesItsSource() throws Exception {
        write(new File(root, "dir/a.txt"), "a");
        write(new File(root, "dir/b.txt"), "b");
        // A folder named a.txt is already in the target, so dir/a.txt cannot be moved there. The
        // two answers replace, yet dir/a.txt stays in the source while b.txt moves.
        new File(root, "dst/dir/a.txt").mkdirs();
        openPhone();
        longPress("dir", R.string.menu_cut);
        open("dst");
        command(102);
        Activity man = worker(FileMan.class, 2);
        answer(DialogInterface.BUTTON_POSITIVE, false);
        answer(DialogInterface.BUTTON_POSITIVE, false);
        handBack(man);
        assertEquals("a", read(new File(root, "dir/a.txt")));
        assertEquals("b", read(new File(root, "dst/dir/b.txt")));
        assertFalse(new File(root, "dir/b.txt").exists());
    }

    @Test
    public void aZipEntryPointingOutsideTheFolderIsRefused() throws Exception {
        new File(root, "out").mkdir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "out/evil.zip")))) {
            // This entry would land at the storage root, outside the target folder. Extraction
            // leaves it out but still writes inside.txt.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write('x');
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write('y');
        }
        openPhone();
        open("out");
        longPress("evil.zip", R.string.menu_decompress);
        run(FileCompressor.class, 6);
        assertFalse(new File(root, "escaped.txt").exists());
        assertEquals("y", read(new File(root, "out/inside.txt")));
    }

    @Test
    public void badNamesAreRefused() throws Exception {
        write(new File(root, "a.txt"), "a");
        openPhone();
        longPress("a.txt", R.string.menu_rename);
        Dialog asked = Ui.alert();
        // A colon in the name starts no worker, leaves a.txt as it is and asks for the name again
        // in a new dialog.
        Ui.type("b:c.txt");
        assertNull(shadowOf(browser).peekNextStartedActivityForResult());
        assertTrue(new File(root, "a.txt").exists());
        assertTrue("the name is asked again", Ui.alert() != asked && Ui.alert().isShowing());

        command(103);
        shadowOf(Ui.alert()).clickOnItem(0);
        Ui.idle();
        // A slash in a new folder name is refused as well, and nothing is created.
        Ui.type("x/y");
        assertNull(shadowOf(browser).peekNextStartedActivityForResult());
        assertFalse(new File(root, "x").exists());
    }
}
