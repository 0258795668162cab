/*
 * Runs under Robolectric against the backup feature: BackupDao records and how they upgrade from
 * older table layouts, the settings, edit and list screens that create, restore, locate and
 * retitle a local backup, the screens that list backups held on a stub app server, and a portal
 * row's icon. Each test starts with Ui.host() and a freshly reopened BackupDao, because the DAO's
 * helper lives in a static field. Screens are driven by building activities, clicking views found
 * by their text or type, and reading rows back through the list adapters. Work that finishes on
 * other threads is waited for with await, which idles the main looper between 20 ms sleeps.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.welsalor.base.BackupColumns;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.activity.BackupSettingsMainActivity;
import org.welsalor.base.dao.BackupDao;
import org.welsalor.base.http.HttpManager;
import org.welsalor.base.http.core.BaseHttpResult;
import org.welsalor.base.http.core.HttpListener;
import org.welsalor.base.portal.PortalListItemHandler;
import org.welsalor.gdbase.action.BackupAction;
import org.welsalor.gdbase.activity.AppBackupListActivity;
import org.welsalor.gdbase.activity.BackupEditActivity;
import org.welsalor.gdbase.activity.BackupListActivity;
import org.welsalor.gdbase.activity.BackupSettingsActivity;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pbw.core.PBWConst;
import org.welsalor.pbw.portal.PrivateBrowserPortalHandler;
import org.welsalor.pfbw.dao.FakeGroupDao;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The Robolectric application context, used for database paths, the cache directory, resource
     * strings and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.host();
        // Closes any helper an earlier test left open, so this test's first BackupDao.me() opens
        // backup.db afresh.
        reopenBackupDao();
    }

    @Test
    public void recordsListNewestFirstAndRenameOnlyAutoRows() {
        BackupDao dao = BackupDao.me();
        // The manual row is dated 2000 and the auto row 1000, so getAll lists the manual row
        // first. add returns the new row's id, which is kept to delete the auto row later.
        dao.add("/b", "/b/1.db", "manual", 2000, false);
        long auto = dao.add("/b", "/b/2.db", "auto", 1000, true);
        assertEquals(Arrays.asList("manual", "auto"), titles());
        assertTrue(dao.hasAutoBackup());
        // Only the auto row takes the new title. It then sorts ahead of the manual row dated 2000,
        // so the update also makes it the newest record.
        dao.updateAutoBackupState("auto again");
        assertEquals(Arrays.asList("auto again", "manual"), titles());
        // With the only auto row gone, hasAutoBackup turns false.
        dao.delete(auto);
        assertEquals(Arrays.asList("manual"), titles());
        assertFalse(dao.hasAutoBackup());
    }

    /** Version 1 lacks backupAuto and backupDir, version 2 lacks backupDir; their rows stay. */
    @Test
    public void oldBackupDatabasesAreUpgraded() {
        String[] schemas = {"_id INTEGER PRIMARY KEY AUTOINCREMENT,backupPath Text,backupDate Long,comment Text",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,backupPath Text,backupDate Long,backupAuto Integer,comment Text"};
        // Each pass writes backup.db by hand at the given schema version, with one row that sets
        // neither backupAuto nor backupDir.
        for (int version = 1; version <= 2; version++) {
            File file = app.getDatabasePath("backup.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("create table t_backup (" + schemas[version - 1] + ")");
            old.execSQL("insert into t_backup (backupPath, backupDate, comment) values ('/old.db', 1000, 'old')");
            // The stored version is what makes the helper treat the file as old and run its
            // upgrade when it next opens it.
            old.setVersion(version);
            old.close();

            // Drops the previous pass's DAO, so the next me() opens this hand-made file and
            // upgrades it.
            reopenBackupDao();
            BackupDao.me().add("/dir", "/dir/new.db", "new", 2000, true);
            // The new row (date 2000) comes before the kept old row (date 1000), and its auto flag
            // can be read back, so the upgraded table has the added columns.
            assertEquals(Arrays.asList("new", "old"), titles());
            assertTrue(BackupDao.me().hasAutoBackup());
            // Closes the helper before deleting the file, so the next pass creates backup.db from
            // scratch.
            reopenBackupDao();
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    @Test
    public void settingsOpenLocalBackupAndRestoreAndHideTheNetwork() {
        // The thin settings activity only forwards: it starts the main settings screen and
        // finishes itself.
        Activity thin = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        Intent main = Ui.started(thin, BackupSettingsMainActivity.class);
        assertTrue(thin.isFinishing());
        PreferenceActivity settings = Robolectric.buildActivity(BackupSettingsMainActivity.class, main).setup().get();
        // Network backup is hidden in this config, so only two preferences remain and the
        // backup_network key is absent.
        assertTrue(Config.me().isNetworkHidden());
        assertEquals(2, settings.getPreferenceScreen().getPreferenceCount());
        assertNull(settings.findPreference("backup_network"));
        ListView list = settings.getListView();
        // Lays out the rows so getChildAt returns real views to click. Row 0 opens the edit screen
        // and row 1 opens the local backup list.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Ui.started(settings, BackupEditActivity.class);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Ui.started(settings, BackupListActivity.class);
    }

    @Test
    public void backupIsMadeThenLoadedLocatedAndRetitled() throws Exception {
        // Makes sure at least one group exists before the backup, so the count taken next is what
        // the backup holds.
        FakeGroupDao.me().add("kept");
        int groups = groupCount();
        Activity edit = Robolectric.buildActivity(BackupEditActivity.class).setup().get();
        // The first EditText on the edit screen is the backup title. Submit writes the backup and
        // finishes the screen.
        Ui.find(edit.getWindow().getDecorView(), EditText.class).setText("first");
        click(edit, "Submit");
        assertTrue(edit.isFinishing());
        // A group added after the backup lets the restore below show up as the count dropping back
        // by one.
        FakeGroupDao.me().add("after the backup");
        assertEquals(groups + 1, groupCount());

        BackupListActivity list = Robolectric.buildActivity(BackupListActivity.class).setup().get();
        ListView view = list.findViewById(android.R.id.list);
        assertEquals("first", rowText(view, 0));
        longPress(view, 0);
        // Item 0 of the row's long-press menu restores the backup, so the later group disappears.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(groups, groupCount());

        longPress(view, 0);
        // Item 1 shows the backup's file path in an alert: a file named PBWConst.DB_NAME directly
        // inside BackupAction.backupDir.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String path = shadowOf(Ui.alert()).getMessage().toString();
        assertEquals(BackupAction.backupDir(app), new File(path).getParentFile());
        assertTrue(path.endsWith(PBWConst.DB_NAME));
        assertTrue(new File(path).isFile());

        // A plain tap opens the edit screen with an intent that carries the row, so the title
        // field starts as "first".
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        Intent editTitle = Ui.started(list, BackupEditActivity.class);
        Activity retitle = Robolectric.buildActivity(BackupEditActivity.class, editTitle).setup().get();
        EditText title = Ui.find(retitle.getWindow().getDecorView(), EditText.class);
        assertEquals("first", title.getText().toString());
        title.setText("renamed");
        click(retitle, "Submit");
        assertEquals(Arrays.asList("renamed"), titles());
        // The list hears of the change on EventBus's background thread.
        await(() -> "renamed".equals(rowText(view, 0)));
        assertEquals("renamed", rowText(view, 0));
    }

    @Test
    public void serverListShowsTheAppsBackups() throws Exception {
        // Port 0 is passed to the stub server. Its URL is then read back with getUrl and stored as
        // the app server setting.
        AppServer server = new AppServer(0);
        try {
            Config.me().putString("setting_app_server", server.getUrl());
            File file = new File(app.getCacheDir(), "upload.db");
            // 2048 zero bytes make up the uploaded file. The Listener turns any upload failure
            // into an AssertionError.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            }
            HttpManager.me().sendBackupFileUploadRequest(file.getPath(), new Listener());
            ListView list = openServerList();
            assertEquals(1, list.getAdapter().getCount());
            // The row title is the upload time in yyyy-MM-dd HH:mm:ss form, and the detail line
            // ends with this device's Build.MODEL.
            assertTrue(rowText(list, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            TextView detail = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
            assertTrue(detail.getText().toString().endsWith(Build.MODEL));
        } finally {
            server.stop();
        }
    }

    /** A server answering with an HTTP error, then no network: the list stays empty and says why, as does a toast. */
    @Test
    public void serverErrorAndNoNetworkReachTheFailurePath() throws Exception {
        AppServer server = new AppServer(0);
        try {
            // Appending /missing makes the server answer the list request with an error.
            Config.me().putString("setting_app_server", server.getUrl() + "/missing");
            ListView list = openServerList();
            // On failure no adapter is set. The reason is shown both in the list's empty view and
            // as a toast.
            assertNull(list.getAdapter());
            assertEquals(app.getString(R.string.server_error), ((TextView) list.getEmptyView()).getText().toString());
            assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());

            // With no active network the screen fails with the no_network text instead.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            list = openServerList();
            assertNull(list.getAdapter());
            assertEquals(app.getString(R.string.no_network), ((TextView) list.getEmptyView()).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void portalIconOpensTheHomeOnlyInPrivateMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivateBrowserPortalHandler portal = new PrivateBrowserPortalHandler();
        // The anonymous subclass takes its home screen class from the target of the portal
        // handler's own home menu item.
        View row = new PortalListItemHandler(activity, portal, 1) {
            @Override
            public Class getHomeActivityClass() {
                return mPortalHandler.createHomeMenuItem().target;
            }
        }.setIcon(portal.getIcon()).createItemView();
        View icon = row.findViewById(R.id.icon_left);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // With privacy mode off, the click starts no activity.
        icon.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With privacy on and the user logged in, the same icon now leads to HomeActivity.
        Config.me().putBoolean("setting_enable_privacy", true);
        Config.me().setLogin(true);
        icon.performClick();
        Ui.started(activity, HomeActivity.class);
    }

    /** BackupDao keeps its helper in a static field: each test (and old file) opens backup.db anew. */
    private static void reopenBackupDao() {
        // Reads the singleton by reflection. If none has been made yet, there is nothing to close.
        BackupDao dao = ReflectionHelpers.getStaticField(BackupDao.class, "me");
        if (dao != null) {
            // Closing the helper releases backup.db so the next test or pass can replace or delete
            // the file. Setting me to null makes BackupDao.me() build a new helper.
            ReflectionHelpers.<SQLiteOpenHelper>getField(dao, "dbHelper").close();
            ReflectionHelpers.setStaticField(BackupDao.class, "me", null);
        }
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the comment column in the order getAll returns, which the tests expect
        // to be newest first. The cursor is closed by try-with-resources.
        try (Cursor cursor = BackupDao.me().getAll()) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow(BackupColumns.COMMENT)));
            }
        }
        return titles;
    }

    private static int groupCount() {
        try (Cursor cursor = FakeGroupDao.me().getAllGroup()) {
            return cursor.getCount();
        }
    }

    private static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Asks the adapter for a new row view (null convertView) rather than the list's child, so
        // the text is current even when the list has not been laid out again.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static void longPress(ListView list, int position) {
        // populateItems lays the rows out so getChildAt(position) is not null. The long-click
        // listener is then called directly, and the main looper is idled so the menu dialog shows.
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        Ui.idle();
    }

    /** Taps the view of the screen that shows the text. */
    private static void click(Activity activity, String text) {
        // Fails, naming the missing text, when no view on screen shows it. Idling after the click
        // runs whatever the click posted.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " on screen", view);
        view.performClick();
        Ui.idle();
    }

    private static View withText(View view, String text) {
        // contentEquals compares the CharSequence itself, so styled text matches too. The search
        // is depth-first in child order and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the server's list of app backups, waits for loopj's answer and closes the screen. */
    private static ListView openServerList() throws InterruptedException {
        // The screen has answered once the list has an adapter (success) or its empty view has
        // text (failure).
        ActivityController<AppBackupListActivity> screen = Robolectric.buildActivity(AppBackupListActivity.class).setup();
        ListView list = screen.get().findViewById(android.R.id.list);
        TextView empty = (TextView) list.getEmptyView();
        await(() -> list.getAdapter() != null || empty.getText().length() > 0);
        // The screen is paused, stopped and destroyed before returning; the caller still reads the
        // list view afterwards.
        screen.pause().stop().destroy();
        return list;
    }

    /** Lets other threads answer to the main thread until the condition holds (5 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s. On timeout it simply returns, and the caller's own
        // assertion then fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Ui.idle();
        }
    }

    private static class Listener implements HttpListener {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailed(BaseHttpResult result) {
            // Turns a failed upload into a test failure that carries the server's status
            // description.
            throw new AssertionError(result.bstatus.desc);
        }
    }
}
