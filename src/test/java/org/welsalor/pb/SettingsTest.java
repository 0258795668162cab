/*
 * Robolectric tests of the settings screens, lost-file recovery, password reset, the developer
 * config and the help texts, each beginning from LaunchTest.firstStart. Tab screens are built by
 * tab(), which reads the content intent of the TabHost's current tab from its shadow and builds
 * that activity in place of the TabHost starting it. Outcomes are checked through Config,
 * PBWConfig, ActivityHelper, toasts and the files under external storage. Several tests call
 * Ui.restartApp and then check the values again.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.common.ResetPasswordActivityWrapper;
import org.welsalor.base.activity.common.SecurityQuestionActivity;
import org.welsalor.base.event.ToggleSlidingMenuEvent;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.gdbase.activity.ConfigActivity;
import org.welsalor.pb.activity.BrowserSettingActivity;
import org.welsalor.pb.activity.FindLostFilesActivity;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pb.activity.PBConfigActivity;
import org.welsalor.pb.activity.PBResetPasswordActivity;
import org.welsalor.pb.activity.PrivateFileHomeTabActivity;
import org.welsalor.pbw.activity.LaunchActivity;
import org.welsalor.pbw.core.PBWConfig;
import org.welsalor.pfbw.core.PFBWActivityHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        Ui.host();
    }

    /** The screen of the host's current tab, started as TabHost would start it. */
    private static Activity tab(TabActivity host) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(
                ((ShadowTabHost) Shadow.extract(host.getTabHost())).getCurrentTabSpec());
        // The content intent names the activity class. Class.forName loads it by that name, and a
        // missing class becomes an AssertionError so the test fails rather than throwing a checked
        // exception.
        Intent intent = spec.getContentAsIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            Ui.idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The private area's Home tab of the set-up app. */
    private static Activity privateHome() {
        LaunchTest.firstStart();
        return tab(Robolectric.buildActivity(PrivateFileHomeTabActivity.class).setup().get());
    }

    private static Activity settings() {
        Activity home = privateHome();
        tap(home, R.string.setting);
        // The settings screen is built from the intent the Home tab started after its settings
        // text was tapped.
        return Robolectric.buildActivity(BrowserSettingActivity.class,
                Ui.started(home, BrowserSettingActivity.class)).setup().get();
    }

    private static void tap(Activity screen, int textId) {
        // The text is resolved through the screen's own getString, so the match follows the
        // resources in use.
        Ui.tapText(screen.getWindow().getDecorView(), screen.getString(textId));
    }

    private static boolean shows(Activity screen, String text) {
        return Ui.findText(screen.getWindow().getDecorView(), text) != null;
    }

    private static File at(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static File file(String path, byte[] bytes) throws Exception {
        File f = at(path);
        // Parent folders are made first so nested paths such as "DCIM/kept.jpg" can be written; a
        // folder that already exists is left as it is.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void findsLostFilesAndRestoresThem() throws Exception {
        Activity home = privateHome();
        // kept.jpg is hidden the normal way, while the lost file is written by hand, and the test
        // expects it to be found and restored as holiday.jpg.
        PFBWActivityHelper.me().encodeFile(file("DCIM/kept.jpg", new byte[]{9}));
        byte[] bytes = {1, 2, 3, 4};
        File lost = file("DCIM/.holidayextPBextjpg", bytes);

        Activity browser = restoreTheFirstLostFile(home, "holiday.jpg");
        // Only the hand-written lost file is listed; the normally hidden kept.jpg must not be.
        assertFalse(shows(browser, "kept.jpg"));
        assertTrue(shows(browser, browser.getString(R.string.restore_file_tips)));
        // the tip is closed with a tap beside it; the restore follows
        browser.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The bytes must arrive unchanged in 100_Restore/holiday.jpg, the lost file must be gone
        // and the no-lost-files text must show.
        assertArrayEquals(bytes, Files.readAllBytes(at("100_Restore/holiday.jpg").toPath()));
        assertFalse(lost.exists());
        assertTrue(shows(browser, browser.getString(R.string.not_find_lost_files)));
    }

    /** Find lost files from the Home tab, once the scan lists name: Restore on the first row. */
    private static Activity restoreTheFirstLostFile(Activity home, String name) throws Exception {
        tap(home, R.string.find_lost_files);
        Activity browser = tab(Robolectric.buildActivity(FindLostFilesActivity.class,
                Ui.started(home, FindLostFilesActivity.class)).setup().get());
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds in all; the sleep gives work
        // outside the main looper real time before each idle.
        for (int i = 0; i < 300 && !shows(browser, name); i++) {
            Thread.sleep(10);
            Ui.idle();
        }
        assertTrue(shows(browser, name));

        ListView list = browser.findViewById(org.welsalor.fmbase.R.id.fileList);
        // The test expects the file it waits for to be the first row, which is long-pressed before
        // the restore text is tapped.
        list.getChildAt(0).performLongClick();
        Ui.idle();
        tap(browser, R.string.restore);
        return browser;
    }

    @Test
    public void restoringKeepsAFileOfTheSameNameInTheRestoreFolder() throws Exception {
        Activity home = privateHome();
        Config.me().putLocalBoolean("lost_files_restore_tips", true); // the tip was seen before
        byte[] restored = {5, 6};
        // A file already at the restore target is kept: its bytes {5, 6} remain, the lost file
        // stays where it was, and "Restore failed" is shown.
        file("100_Restore/holiday.jpg", restored);
        File lost = file("DCIM/.holidayextPBextjpg", new byte[]{1, 2, 3, 4});

        restoreTheFirstLostFile(home, "holiday.jpg");
        assertArrayEquals(restored, Files.readAllBytes(at("100_Restore/holiday.jpg").toPath()));
        assertTrue(lost.exists());
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheNameOfAHiddenFile() throws Exception {
        Activity settings = settings();
        PFBWActivityHelper.me().encodeFile(file("DCIM/Holiday2020.jpg", new byte[]{1}));
        tap(settings, R.string.change_password);
        // The neutral button of the password dialog must lead to PBResetPasswordActivity. Dialogs
        // are cleared so the null check further down sees only the reset screen's own.
        Ui.tap(DialogInterface.BUTTON_NEUTRAL);
        ShadowDialog.reset();
        Activity reset = Robolectric.buildActivity(PBResetPasswordActivity.class,
                Ui.started(settings, PBResetPasswordActivity.class)).setup().get();
        assertTrue(shows(reset, reset.getString(R.string.reset_password_tips)));
        EditText answer = Ui.find(reset.getWindow().getDecorView(), EditText.class);
        ArrayList<View> found = new ArrayList<>();
        // Submit is found by its content description, not by its text, and the first match is
        // used.
        reset.getWindow().getDecorView().findViewsWithText(found, reset.getString(R.string.submit),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View submit = found.get(0);

        // the security question's answer is not what this app checks
        answer.setText("Tom");
        submit.performClick();
        assertEquals(reset.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        // nor is the folder of a hidden file
        answer.setText("DCIM");
        submit.performClick();
        // "DCIM" shows no dialog, and the reset screen stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(reset.isFinishing());

        // The accepted answer "Holiday" is part of the hidden file's name. The new password is
        // then given twice and the screen must finish.
        answer.setText("Holiday");
        submit.performClick();
        Ui.type("5678");
        Ui.type("5678");
        assertEquals("5678", Config.me().getPassword());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void passwordAndSecurityQuestionAreChangedInTheSettings() {
        Activity settings = settings();
        tap(settings, R.string.change_password);
        // A wrong current password, "1111", leaves "1234" in place. The second try gives the
        // current password and then the new one twice.
        Ui.type("1111");
        assertEquals("1234", Config.me().getPassword());
        tap(settings, R.string.change_password);
        Ui.type("1234");
        Ui.type("abcd");
        Ui.type("abcd");
        assertEquals("abcd", Config.me().getPassword());

        tap(settings, R.string.change_security_question);
        // Changing the question first asks for the current password, now "abcd", and the saved
        // answer is read back under KEY_SECURITY_ANSWER.
        Ui.type("abcd");
        Activity question = Robolectric.buildActivity(SecurityQuestionActivity.class,
                Ui.started(settings, SecurityQuestionActivity.class)).setup().get();
        Ui.fill(question, "City?", "Rome");
        assertEquals("Rome", Config.me().getString(ResetPasswordActivityWrapper.KEY_SECURITY_ANSWER, null));
    }

    @Test
    public void settingsReachTheCodeThatUsesThem() {
        Activity settings = settings();
        ActivityHelper helper = ActivityHelper.me();
        tap(settings, R.string.file_open_use_old_video);
        // Each toggle is checked on the ActivityHelper value it drives. The old-video option picks
        // a class named VideoActivity, turning a file type off makes its class null, and with
        // video off the old-video option is no longer shown.
        assertEquals("VideoActivity", helper.getVideoPlayActivityClass().getSimpleName());
        tap(settings, R.string.file_open_type_video);
        assertNull(helper.getVideoPlayActivityClass());
        assertFalse(shows(settings, settings.getString(R.string.file_open_use_old_video)));
        tap(settings, R.string.file_open_type_image);
        assertNull(helper.getImageViewActivityClass());
        tap(settings, R.string.file_open_type_book);
        assertNull(helper.getBookReaderActivityClass());

        tap(settings, R.string.view_picture_shuffle);
        tap(settings, R.string.play_gif_in_list);
        tap(settings, R.string.view_picture_slide_interval);
        // The interval dialog's NumberPicker is set to 7 and confirmed; the value is read back
        // with a fallback of 3 and shown as "7 " plus the seconds label.
        Ui.find(Ui.alert().getWindow().getDecorView(), NumberPicker.class).setValue(7);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Config.me().getBoolean("setting_picture_shuffle"));
        assertTrue(Config.me().getBoolean("setting_play_gif_in_list", false));
        assertEquals(7, Config.me().getInt("setting_slide_interval", 3));
        assertTrue(shows(settings, "7 " + settings.getString(R.string.second_label)));

        tap(settings, R.string.private_weak);
        assertTrue(PBWConfig.me().isPrivateWeak());
        tap(settings, R.string.need_login_on_open);
        assertTrue(Config.me().enablePrivacy());
        tap(settings, R.string.background_exit);
        assertTrue(Config.me().getBoolean("setting_quit_background"));
        // The second tap turns background exit off again.
        tap(settings, R.string.background_exit);

        tap(settings, R.string.license_title);
        assertEquals(settings.getString(R.string.license_content),
                ((TextView) Ui.alert().findViewById(android.R.id.message)).getText().toString());
    }

    /** A new start of the app with the setting to ask for the password on opening as given. */
    private static HomeActivity startWithLoginOnOpen(boolean on) {
        Activity settings = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        // The toggle is tapped only when the stored value differs, since each tap flips it; a
        // settings screen built with no intent is enough for this.
        if (Config.me().getBoolean("setting_login_on_open") != on) {
            tap(settings, R.string.need_login_on_open);
        }
        Ui.restartApp();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent home = Ui.started(launch, HomeActivity.class);
        // Dialogs from the launch are cleared so that later checks see only what HomeActivity
        // shows.
        ShadowDialog.reset();
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    @Test
    public void askingForThePasswordOnOpeningLogsInOrClosesTheScreen() {
        LaunchTest.firstStart();
        HomeActivity home = startWithLoginOnOpen(true);
        // A wrong "0000" must close HomeActivity. "1234" logs in and keeps it open, and after that
        // the settings screen must not ask again.
        Ui.type("0000");
        assertTrue(home.isFinishing());
        home = startWithLoginOnOpen(true);
        Ui.type("1234");
        assertTrue(Config.me().isLogin());
        assertFalse(home.isFinishing());
        ShadowDialog.reset();
        Robolectric.buildActivity(BrowserSettingActivity.class).setup();
        Ui.idle();
        assertNull(ShadowDialog.getLatestDialog());

        home = startWithLoginOnOpen(false);
        Ui.idle();
        // With the option off, no dialog appears and HomeActivity stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }

    @Test
    public void renamedPrivateFolderIsFoundAgainAndPinned() {
        Activity settings = settings();
        File old = PBWConfig.me().getPrivateDir();
        assertTrue(old.isDirectory());
        tap(settings, R.string.private_dir_name);
        // "a/b" contains a path separator; it must bring the invalid_file_name toast and leave the
        // folder unchanged.
        Ui.type("a/b");
        assertEquals(settings.getString(R.string.invalid_file_name), ShadowToast.getTextOfLatestToast());
        assertEquals(old, PBWConfig.me().getPrivateDir());

        tap(settings, R.string.private_dir_name);
        Ui.type("Vault");
        // A valid name moves the private folder: the old one is gone and the new one is Vault
        // under getPhoneDir.
        assertFalse(old.exists());
        File vault = new File(PBWConfig.me().getPhoneDir(), "Vault");
        assertEquals(vault, PBWConfig.me().getPrivateDir());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getTabHost().setCurrentTabByTag("tab_tag_phone");
        Activity phone = tab(home);
        ListView list = phone.findViewById(org.welsalor.fmbase.R.id.fileList);
        // On the phone tab the renamed folder must be the list's first item.
        assertEquals(vault, ((FileItem) list.getAdapter().getItem(0)).getFile());
        assertTrue(vault.isDirectory());
    }

    @Test
    public void settingsSurviveARestart() {
        Activity settings = settings();
        tap(settings, R.string.private_dir_name);
        Ui.type("Vault");
        tap(settings, R.string.private_dir_top);
        tap(settings, R.string.private_weak);
        tap(settings, R.string.file_open_type_image);

        Ui.restartApp();
        assertEquals("Vault", PBWConfig.me().getPrivateDirName());
        // A fallback of true still reads false after the restart, so the single tap on
        // private_dir_top stored false.
        assertFalse(Config.me().getBoolean("setting_private_dir_top", true));
        assertTrue(PBWConfig.me().isPrivateWeak());
        assertNull(ActivityHelper.me().getImageViewActivityClass());
        Activity again = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        assertTrue(shows(again, "Vault"));
    }

    @Test
    public void developerConfigMakesTheTestFiles() throws Exception {
        LaunchTest.firstStart();
        Activity config = Robolectric.buildActivity(PBConfigActivity.class).setup().get();
        Ui.tapText(config.getWindow().getDecorView(), "Create File");
        // FileC1_1 must hold "Line" followed by the platform's line separator.
        assertEquals("Line" + System.lineSeparator(), new String(Files.readAllBytes(at("100_DirA/DirB2/DirC1/FileC1_1").toPath())));
        assertTrue(at("100_DirA/DirB1/FileB1_2").isFile());

        Ui.tapText(config.getWindow().getDecorView(), "模拟丢失的文件");
        // This tap must start FileMan for a result with its destination set to the Android folder,
        // and must leave 2 items on FileClipBoard.
        Intent fileMan = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(FileMan.class.getName(), fileMan.getComponent().getClassName());
        assertEquals(at("Android").getAbsolutePath(), fileMan.getStringExtra("destination"));
        assertEquals(2, FileClipBoard.getInstance().getItemsInList().size());

        Activity base = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // The base ConfigActivity must show the same Create File text.
        assertTrue(shows(base, "Create File"));
    }

    @Test
    public void introAndHelpShowTheAppsTexts() {
        LaunchActivity launch = LaunchTest.firstStart();
        Activity intro = Robolectric.buildActivity(
                org.welsalor.base.activity.common.AppIntroActivity.class).setup().get();
        assertTrue(shows(intro, intro.getString(R.string.intro_1)));
        assertTrue(shows(intro, intro.getString(R.string.intro_3)));
        // Exactly 3 ImageViews with a drawable must be on the intro screen.
        assertEquals(3, countImages(intro.getWindow().getDecorView()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                Ui.started(launch, HomeActivity.class)).setup().get();
        // The sliding menu is toggled through the event before the help text is tapped.
        ActivityHelper.me().postEvent(new ToggleSlidingMenuEvent());
        Ui.idle();
        tap(home, R.string.help);
        String help = ((TextView) Ui.alert().findViewById(android.R.id.message)).getText().toString();
        // The help must start with the encode help title and contain the scan help title, followed
        // by a newline and then its content.
        assertTrue(help, help.contains(home.getString(R.string.scan_help_title) + "\n"
                + home.getString(R.string.scan_help_content)));
        assertTrue(help, help.startsWith(home.getString(R.string.encode_help_title)));
    }

    /**
     * Counts ImageViews that have a drawable by walking the view tree. An ImageView adds 1 or 0
     * and is not walked into, and any other view that is not a group adds 0.
     */
    private static int countImages(View view) {
        if (view instanceof android.widget.ImageView) {
            return ((android.widget.ImageView) view).getDrawable() != null ? 1 : 0;
        }
        int n = 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                n += countImages(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
