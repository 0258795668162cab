/*
 * Drives the hide feature through its screens under Robolectric, acting as a user would: open the
 * phone tab, long-press or select files, then check the disk and the FakeFilesDao map. Every list
 * helper works on the `browser` field, which `tab` sets, so a test must open a tab before using
 * `row`, `tap`, `longPress` or `command`. Tab contents and activities started for a result are
 * never launched by Robolectric, so the helpers read the intended intent and build that activity
 * by hand. Work that the app runs on other threads is waited for through `await`, which polls a
 * condition while idling the main looper.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.base.activity.common.UserGetVipActivity;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.cmd.CommandBar;
import org.welsalor.fmbase.cmd.MoreCommand;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pb.activity.PrivateFileHomeActivity;
import org.welsalor.pb.activity.PrivateFileHomeTabActivity;
import org.welsalor.pbw.activity.PBPhoneFileBrowser;
import org.welsalor.pbw.activity.PrivateFileBrowser;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.dao.FakeFilesDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welsalor.pb.Ui.read;
import static org.welsalor.pb.Ui.write;

@RunWith(RobolectricTestRunner.class)
public class HideTest {
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * A singleton shared by all tests, so `setUp` empties it before each one.
     */
    private final FileClipBoard clip = FileClipBoard.getInstance();
    /**
     * Also a singleton; tests query it for the original-to-hidden path mapping that each hide
     * writes.
     */
    private final FakeFilesDao dao = FakeFilesDao.me();
    /** The screen the user works on. */
    private Activity browser;

    @Before
    public void setUp() {
        Ui.host();
        // Clearing here keeps a clip left by an earlier test from changing what the next test's
        // commands act on.
        clip.clear();
    }

    // ---- what the user does ----

    /** The phone tab of the home screen that a first start opens. */
    private PBPhoneFileBrowser openPhone() {
        Intent intent = Ui.started(LaunchTest.firstStart(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Ui.idle();
        return tab(home, "tab_tag_phone", PBPhoneFileBrowser.class);
    }

    /** Robolectric starts no tab contents: the tab's own intent is started here, as the tab would. */
    private <T extends Activity> T tab(Activity host, String tag, Class<T> type) {
        ShadowTabHost tabs = Shadow.extract(((TabActivity) host).getTabHost());
        Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(tag))).getContentAsIntent();
        // Fails early if the tag is bound to a different activity than the test means to drive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // From here on every list helper reads this activity's window.
        browser = activity;
        // A screen without a ListView passes at once; otherwise this waits until the list has an
        // adapter, so `count` and `row` see real rows.
        await("nothing listed", () -> list() == null || list().getAdapter() != null);
        return activity;
    }

    /** Taps the pinned private folder and gives the password; the private area's tabs, or null. */
    private PrivateFileHomeTabActivity openPrivate(String password) {
        // The phone browser is kept because `shadowOf(phone)` is where the password screen's next
        // launch is recorded.
        Activity phone = browser;
        // The private folder must be the first row of the phone list before it can be tapped.
        assertEquals(0, row(PBWConfig.me().getPrivateDir()));
        tap(PBWConfig.me().getPrivateDir());
        Ui.type(password);
        Intent intent = shadowOf(phone).getNextStartedActivity();
        // No launch after typing the password means the area stayed shut;
        // `aWrongPasswordKeepsThePrivateAreaShut` relies on this null.
        if (intent == null) {
            return null;
        }
        assertEquals(PrivateFileHomeTabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivateFileHomeTabActivity.class, intent).setup().get();
    }

    private ListView list() {
        return Ui.find(browser.getWindow().getDecorView(), ListView.class);
    }

    private int count() {
        // An adapter not yet set counts as an empty list, so `row` returns -1 rather than failing.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount();
    }

    /** The row showing the file, or -1. */
    private int row(File file) {
        for (int i = 0; i < count(); i++) {
            // Compares `File` objects, so the path must match exactly as the adapter's item holds
            // it.
            if (((FileItem) list().getAdapter().getItem(i)).getFile().equals(file)) {
                return i;
            }
        }
        return -1;
    }

    private void tap(File file) {
        int position = row(file);
        assertTrue(file + " is not listed", position >= 0);
        // The row view is built from the adapter rather than taken from the list, so a row outside
        // the laid-out children can still be tapped.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
        Ui.idle();
    }

    /** Long-presses the file's row and picks the menu entry. */
    private void longPress(File file, String entryText) {
        int position = row(file);
        assertTrue(file + " is not listed", position >= 0);
        // `getChildAt` counts only laid-out children, so the adapter position is shifted by the
        // first visible one: position 10 with row 8 on top gives child 2.
        list().showContextMenuForChild(list().getChildAt(position - list().getFirstVisiblePosition()));
        Ui.idle();
        View entry = Ui.findText(browser.getWindow().getDecorView(), entryText);
        assertNotNull("no menu entry " + entryText, entry);
        // The menu text itself may not take clicks, so the walk climbs to the nearest clickable
        // ancestor, which is the menu entry.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Ui.idle();
    }

    private void hide(File file) {
        longPress(file, "Hide");
        // All three must hold together: the original path is gone from disk, the map records it,
        // and the list dropped its row.
        await(file + " is not hidden", () -> !file.exists() && dao.isOrgPathFaked(file.getAbsolutePath()) && row(file) == -1);
    }

    /** Taps a command of the edit bar, through its More popup when it sits there. */
    private void command(int id) {
        CommandBar bar = Ui.find(browser.getWindow().getDecorView(), CommandBar.class);
        // Commands are found by their tag, which is the command's numeric id.
        View button = bar.findViewWithTag(id);
        if (button == null) {
            // An id missing from the bar is looked for in the popup that the More button opens,
            // which is the latest popup the application shows.
            bar.findViewWithTag(MoreCommand.ID).performClick();
            button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewWithTag(id);
        }
        assertNotNull("no command " + id, button);
        button.performClick();
        Ui.idle();
    }

    interface Condition {
        boolean holds();
    }

    /** Waits for the app's worker threads. */
    static void await(String what, Condition condition) {
        // Up to 500 rounds of idling plus a 10 ms sleep gives the worker threads about five
        // seconds; the loop stops as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Ui.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
        Ui.idle();
        // The condition is checked once more after a final idle, so a late change is still seen
        // and a timeout fails with `what` as its message.
        assertTrue(what, condition.holds());
    }

    // ---- the jobs ----

    @Test
    public void longPressHideRenamesInPlaceAndRecordsIt() throws Exception {
        File file = write(new File(root, "a b.txt"), "hello");
        File dir = new File(root, "dir");
        write(new File(dir, "in.txt"), "inside");
        openPhone();
        hide(file);
        // The test pins the exact hidden name: "a b.txt" must become ".a+bextPBexttxt" in the same
        // folder, with its content unchanged.
        File fake = new File(root, ".a+bextPBexttxt");
        assertEquals("hello", read(fake));
        assertEquals(fake.getAbsolutePath(), dao.getFakePath(file.getAbsolutePath()));
        assertEquals(-1, row(file));

        hide(dir);
        File fakeDir = new File(dao.getFakePath(dir.getAbsolutePath()));
        // A hidden folder gets a dot followed by 32 hex digits instead of a name built from the
        // original.
        assertTrue(fakeDir.getName().matches("\\.[0-9a-f]{32}"));
        // The file inside the folder is renamed by the same rule as a top-level file, so the
        // folder's contents are hidden too.
        assertEquals("inside", read(new File(fakeDir, ".inextPBexttxt")));
        assertEquals(-1, row(dir));
    }

    @Test
    public void privateAreaOpensWithThePasswordAndListsTheHiddenItems() throws Exception {
        File file = write(new File(root, "p.jpg"), "jpeg");
        openPhone();
        hide(file);
        // Hiding does not log in; only a correct password in `openPrivate` does.
        assertFalse(Config.me().isLogin());
        PrivateFileHomeTabActivity area = openPrivate("1234");
        assertNotNull(area);
        assertTrue(Config.me().isLogin());

        Activity homeTab = tab(area, "TAB_HOME", PrivateFileHomeActivity.class);
        assertNotNull(Ui.findText(homeTab.getWindow().getDecorView(), "Find lost files"));
        // The count beside "Pictures" is filled in by a worker, so the test polls until it reads
        // "1" for the one hidden picture.
        await("the picture is not counted", () -> "1".contentEquals(besideText(homeTab, "Pictures")));
        PrivateFileBrowser all = tab(area, "TAB_PRIVATE", PrivateFileBrowser.class);
        File fake = new File(dao.getFakePath(file.getAbsolutePath()));
        assertEquals(1, count());
        assertEquals(0, row(fake));

        // Leaving the All tab finishes it and ends the login, so another entry would need the
        // password again.
        all.onBackPressed();
        assertTrue(all.isFinishing());
        assertFalse(Config.me().isLogin());
    }

    /** The text shown right of the label, in the label's row. */
    private static CharSequence besideText(Activity activity, String label) {
        TextView title = Ui.findText(activity.getWindow().getDecorView(), label);
        ViewGroup row = (ViewGroup) title.getParent();
        // The label's next sibling in the same parent is taken as its value; a label that is the
        // last child gives `getChildAt` null and so a null result.
        View next = row.getChildAt(row.indexOfChild(title) + 1);
        return next instanceof TextView ? ((TextView) next).getText() : null;
    }

    @Test
    public void aWrongPasswordKeepsThePrivateAreaShut() {
        openPhone();
        // "1234" opens the area in the other tests; any other password should start nothing.
        assertNull(openPrivate("4321"));
        assertFalse(Config.me().isLogin());
    }

    @Test
    public void unhideFromTheAllTabPutsTheFileBack() throws Exception {
        File file = write(new File(root, "doc.txt"), "words");
        openPhone();
        hide(file);
        File fake = new File(dao.getFakePath(file.getAbsolutePath()));
        tab(openPrivate("1234"), "TAB_PRIVATE", PrivateFileBrowser.class);
        longPress(fake, "Unhide");
        // The restore runs off the main thread, so the test waits until the original exists again
        // and the hidden row has left the list.
        await("not restored", () -> file.exists() && row(fake) == -1);
        assertEquals("words", read(file));
        assertFalse(fake.exists());
        assertFalse(dao.isOrgPathFaked(file.getAbsolutePath()));
    }

    @Test
    public void deleteFromTheAllTabRemovesAHiddenFileOrTheRowOfALostOne() throws Exception {
        File lost = write(new File(root, "gone.txt"), "x");
        File kept = write(new File(root, "kept.txt"), "y");
        openPhone();
        hide(lost);
        hide(kept);
        File lostFake = new File(dao.getFakePath(lost.getAbsolutePath()));
        File keptFake = new File(dao.getFakePath(kept.getAbsolutePath()));
        // Deleting the hidden file behind the app's back leaves a map entry that points at
        // nothing, the "lost" case.
        assertTrue(lostFake.delete());
        PrivateFileBrowser all = tab(openPrivate("1234"), "TAB_PRIVATE", PrivateFileBrowser.class);
        longPress(lostFake, "Delete");
        // For a lost entry the record goes at once, with no dialog, while the row disappears only
        // later.
        assertFalse(dao.isFaked(lostFake.getAbsolutePath()));
        await("still listed", () -> row(lostFake) == -1);

        longPress(keptFake, "Delete");
        // A hidden file that still exists needs the confirm dialog, whose positive button starts
        // the file worker for a result.
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(all).getNextStartedActivityForResult();
        Activity worker = Robolectric.buildActivity(FileMan.class, request.intent).setup().get();
        await("not deleted", worker::isFinishing);
        // Hands the worker's result back to the All tab as Android would, so the tab can finish
        // the delete.
        shadowOf(all).receiveResult(request.intent, shadowOf(worker).getResultCode(), shadowOf(worker).getResultIntent());
        assertFalse(keptFake.exists());
        assertFalse(dao.isFaked(keptFake.getAbsolutePath()));
    }

    /** Several at once from the edit bar (119), back from the All tab's edit bar (120); the names survive. */
    @Test
    public void editBarHidesAndRestoresSeveralKeepingTheirNames() throws Exception {
        File spaced = write(new File(root, "my file.txt"), "1");
        // The names cover a space, non-ASCII letters, no extension and a folder with a nested
        // subfolder, all going through the same command.
        File chinese = write(new File(root, "照片.jpg"), "2");
        File bare = write(new File(root, "README"), "3");
        File dir = new File(root, "folder");
        File inner = write(new File(dir, "sub/deep.txt"), "4");
        List<File> all = Arrays.asList(spaced, chinese, bare, dir);
        openPhone();
        command(104);
        for (File file : all) {
            tap(file);
        }
        command(119);
        await("not all hidden", () -> !spaced.exists() && !chinese.exists() && !bare.exists() && !dir.exists()
                && count() == 1);
        for (File file : all) {
            assertTrue(file + " has no row", dao.isOrgPathFaked(file.getAbsolutePath()));
        }

        tab(openPrivate("1234"), "TAB_PRIVATE", PrivateFileBrowser.class);
        assertEquals(4, count());
        command(104);
        command(105);
        command(120);
        await("not all restored", () -> spaced.exists() && chinese.exists() && bare.exists() && inner.exists()
                && count() == 0);
        assertEquals("1", read(spaced));
        assertEquals("2", read(chinese));
        assertEquals("3", read(bare));
        assertEquals("4", read(inner));
        // `moveToFirst` on an empty cursor returns false, so this proves that restoring removed
        // every map entry.
        assertFalse(dao.getAll().moveToFirst());
        assertEquals(0, count());
    }

    // ---- the rules ----

    @Test
    public void fiveFreeHidesInAllThenOffersVipAndAPaidUserHides() throws Exception {
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) {
            files[i] = write(new File(root, "f" + i + ".txt"), "f" + i);
        }
        openPhone();
        // Five hides succeed without payment; the sixth must be refused.
        for (int i = 0; i < 5; i++) {
            hide(files[i]);
        }
        longPress(files[5], "Hide");
        AlertDialog refusal = Ui.alert();
        assertTrue(refusal.isShowing());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.started(browser, UserGetVipActivity.class);
        // The sleep gives any hide started in spite of the refusal time to show on disk before the
        // checks that nothing changed.
        Thread.sleep(100);
        assertTrue(files[5].exists());
        assertFalse(dao.isOrgPathFaked(files[5].getAbsolutePath()));

        Ui.restartApp();
        longPress(files[5], "Hide");
        // After a restart the limit still holds: a new dialog is shown instead of the earlier one.
        assertTrue(Ui.alert() != refusal && Ui.alert().isShowing());
        Thread.sleep(100);
        assertFalse(dao.isOrgPathFaked(files[5].getAbsolutePath()));

        // `sPaid` is static, so setting it by reflection affects the whole process; the `finally`
        // resets it so later tests start unpaid even if this hide fails.
        java.lang.reflect.Field paid = Config.class.getDeclaredField("sPaid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            hide(files[5]);
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void restoringMakesTheMissingParentFolders() throws Exception {
        File file = write(new File(root, "a/b/c.txt"), "deep");
        File fake = write(new File(root, ".kept"), "deep");
        openPhone();
        // The mapping is written directly, with no hide step, so that the original's folders can
        // be removed afterwards.
        dao.add(2, file.getAbsolutePath(), fake.getAbsolutePath());
        // A folder can be deleted only once empty, so the file goes first, then b, then a; `&&`
        // stops at the first failing delete.
        assertTrue(file.delete() && file.getParentFile().delete() && file.getParentFile().getParentFile().delete());
        tab(openPrivate("1234"), "TAB_PRIVATE", PrivateFileBrowser.class);
        longPress(fake, "Unhide");
        await("not restored", file::exists);
        assertEquals("deep", read(file));
        assertFalse(fake.exists());
    }

    @Test
    public void theMapIsBackedUpTenSecondsAfterAChange() throws Exception {
        File file = write(new File(root, "keep.txt"), "k");
        File backup = new File(root, ".private_browser");
        openPhone();
        hide(file);
        String fake = dao.getFakePath(file.getAbsolutePath());
        // Nine simulated seconds on the main looper must not yet write the backup file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(100);
        assertFalse(backup.exists());
        // One more second reaches the ten-second mark; writing the file may still happen on
        // another thread, hence the wait on its length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("no backup", () -> backup.length() > 0);
        // Each entry is one line: the hidden path, a space, the original path, then the fields "2
        // 1".
        assertEquals(Arrays.asList(fake + " " + file.getAbsolutePath() + " 2 1"),
                Files.readAllLines(backup.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void theBackupIsReadIntoTheEmptyTableOnTheFirstStart() throws Exception {
        File fake = write(new File(root, "d/.xextPBexttxt"), "x");
        // The second line names a hidden file that was never created, so it must not be loaded.
        write(new File(root, ".private_browser"), fake + " " + root + "/d/x.txt 2 1\n"
                + root + "/.lostextPBexttxt " + root + "/lost.txt 2 1\n");
        // The table starts empty, which is the state in which the first start reads the backup.
        assertFalse(dao.getAll().moveToFirst());
        LaunchTest.agreeAndGrantAccess();
        await("not read back", () -> dao.isFaked(fake.getAbsolutePath()));
        assertEquals(root + "/d/x.txt", dao.getOrgPath(fake.getAbsolutePath()));
        assertFalse(dao.isOrgPathFaked(root + "/lost.txt"));
    }

    @Test
    public void backupLinesWithSpacesInTheirPathsAreReadBack() throws Exception {
        File fake = write(new File(root, "my docs/.my+fileextPBexttxt"), "m");
        File next = write(new File(root, ".nextextPBexttxt"), "n");
        // Both paths on the first line contain spaces, so splitting only at spaces would misread
        // the line.
        write(new File(root, ".private_browser"), fake + " " + root + "/my docs/my file.txt 2 1\n"
                + next + " " + root + "/next.txt 2 1\n");
        LaunchTest.agreeAndGrantAccess();
        // The wait is on the second line's entry; the first line's mapping is then checked for its
        // full spaced path.
        await("not read back", () -> dao.isFaked(next.getAbsolutePath()));
        assertEquals(root + "/my docs/my file.txt", dao.getOrgPath(fake.getAbsolutePath()));
    }
}
