/*
 * Robolectric tests of the calculator build. When the manifest's TRANSFORM_MODE meta-data is
 * "Mocker", the first start ends on CalculatorActivity. That screen does ordinary arithmetic and
 * logs in when the password, typed as a number and followed by "=", is entered. Each test sets the
 * build mode, runs the launch flow through LaunchTest, then taps the calculator's buttons by their
 * labels and reads the display. Login is checked through Config.me(), and the screen each step
 * opens through Ui.started. Further tests cover changing the calculator password in the settings,
 * logging out on going to the background, the "hide as calculator" row and the normal build's
 * one-time reminder.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.welsalor.base.Config;
import org.welsalor.base.activity.common.ChangePasswordActivity;
import org.welsalor.pb.activity.BrowserSettingActivity;
import org.welsalor.pb.activity.CalculatorActivity;
import org.welsalor.pb.activity.CalculatorTipsActivity;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pb.activity.PrivateFileHomeActivity;
import org.welsalor.pb.activity.PrivateFileHomeTabActivity;
import org.welsalor.pbw.activity.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    @Before
    public void setUp() {
        Ui.host();
    }

    /** Which build runs: the manifest's TRANSFORM_MODE meta-data, "Mocker" for the calculator build. */
    private static void build(String mode) {
        // The value is written into the package info that Robolectric's package manager keeps, so
        // any later read of the application's meta-data sees it. Because of this,
        // theNormalBuildRemindsOfTheCalculatorOnce can switch the mode in the middle of a test.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TRANSFORM_MODE", mode);
    }

    /** The calculator build, set up with the password 1234; returns the calculator it opens. */
    private static Activity setUpCalculator() {
        // The mode is set before LaunchTest.firstStart so that the launch flow already runs as the
        // calculator build.
        build("Mocker");
        return calculatorAfter(LaunchTest.firstStart());
    }

    /** The calculator that the launch screen opened at the end of the first start. */
    private static Activity calculatorAfter(LaunchActivity launch) {
        // Ui.started checks that the launch screen started the calculator and returns that intent,
        // so the calculator is built with the same intent and extras the app gave it.
        return Robolectric.buildActivity(CalculatorActivity.class, Ui.started(launch, CalculatorActivity.class)).setup().get();
    }

    /** Taps the calculator keys named by the characters; returns what the display shows. */
    private static String keys(Activity calculator, String keys) {
        // Each character is one tap: "12+30=" is six taps. Every key is looked up again by its
        // label across the whole window.
        for (char key : keys.toCharArray()) {
            key(calculator.getWindow().getDecorView(), String.valueOf(key)).performClick();
        }
        // Queued work runs before the display is read, so the returned text reflects all of the
        // taps.
        Ui.idle();
        return ((TextView) calculator.findViewById(R.id.calc_display)).getText().toString();
    }

    /**
     * Depth-first search for the first Button whose text equals the label. It returns null when no
     * button matches, and the performClick call in keys then fails the test with a
     * NullPointerException.
     */
    private static View key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts the children of the activity's content frame. The layout alone gives 1; the normal
     * build gives 2 (see theNormalBuildRemindsOfTheCalculatorOnce), where the extra child is the
     * sliding menu.
     */
    private static int contentViews(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void setupOpensTheCalculatorWhichComputesAndUnlocks() {
        Activity calculator = setUpCalculator();
        // 42 is a correct result but not the password, so computing it leaves the user logged out.
        assertEquals("42", keys(calculator, "12+30="));
        assertFalse(Config.me().isLogin());
        // The password followed by "=" logs in. Ui.started then asserts that the private tabs
        // screen was started, and the calculator finishes.
        keys(calculator, "1234=");
        assertTrue(Config.me().isLogin());
        Ui.started(calculator, PrivateFileHomeTabActivity.class);
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void theFirstPasswordIsANumberWhichUnlocks() {
        build("Mocker");
        LaunchActivity launch = LaunchTest.toPassword();
        // A password with letters is refused with the password_empty toast and leaves no password
        // set; the digits passed next are accepted.
        Ui.type("tulip");
        assertTrue(ShadowToast.showedToast(launch.getString(R.string.password_empty)));
        assertFalse(Config.me().isPasswordSet());
        Activity calculator = calculatorAfter(LaunchTest.setPassword(launch, "2468"));
        keys(calculator, "2468=");
        assertTrue(Config.me().isLogin());
        Ui.started(calculator, PrivateFileHomeTabActivity.class);
    }

    @Test
    public void withThePasswordSkippedEqualsUnlocks() {
        build("Mocker");
        // A null password skips setting one; then "=" alone unlocks.
        Activity calculator = calculatorAfter(LaunchTest.setPassword(LaunchTest.toPassword(), null));
        keys(calculator, "=");
        assertTrue(Config.me().isLogin());
        Ui.started(calculator, PrivateFileHomeTabActivity.class);
    }

    @Test
    public void keysComputeLeftToRight() {
        Activity calculator = setUpCalculator();
        // Each operator applies to the running result with no precedence: (2+3)*4 = 20, not 14.
        assertEquals("20", keys(calculator, "2+3*4="));
        assertEquals("0", keys(calculator, "C"));
        assertEquals("-2.5", keys(calculator, "8-10.5="));
        assertEquals("2.5", keys(calculator, "C10/4="));
        // Dividing by zero shows the error dialog title's text on the display instead of a number.
        assertEquals(calculator.getString(R.string.dlg_error_title), keys(calculator, "7/0="));
        assertEquals("2", keys(calculator, "1+1="));
        // C in the middle of an entry clears to 0 and drops the pending "5*", so the next "3="
        // shows 3.
        assertEquals("0", keys(calculator, "5*2C"));
        assertEquals("3", keys(calculator, "3="));
    }

    @Test
    public void aWrongCodeNeverUnlocks() {
        Activity calculator = setUpCalculator();
        // Each entry below fails in its own way. 1235 is the wrong number; 0+1234 and 1000+234
        // only compute 1234; 01234 has a leading zero; 1234+= leaves an operator pending. None of
        // them logs in or starts a screen.
        keys(calculator, "1235=");
        keys(calculator, "C0+1234=");
        keys(calculator, "C1000+234==");
        keys(calculator, "C01234=");
        keys(calculator, "C1234+=");
        assertFalse(Config.me().isLogin());
        assertFalse(calculator.isFinishing());
        assertNull(shadowOf(calculator).getNextStartedActivity());
    }

    @Test
    public void aLoggedOutScreenSendsToTheCalculatorWhichReturnsToIt() {
        setUpCalculator();
        // Opening the tabs while logged out starts the calculator (asserted by Ui.started).
        Activity tabs = Robolectric.buildActivity(PrivateFileHomeTabActivity.class).setup().get();
        Intent intent = Ui.started(tabs, CalculatorActivity.class);
        ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class, intent);
        // Marked on the controller's activity before setup(), so the calculator acts as a screen
        // opened above another. Unlocking then finishes it without starting anything, which
        // returns the user to the tabs.
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity calculator = controller.setup().get();
        assertNull(shadowOf(calculator).getNextStartedActivity());
        keys(calculator, "1234=");
        assertTrue(Config.me().isLogin());
        assertTrue(calculator.isFinishing());
        assertNull(shadowOf(calculator).getNextStartedActivity());
    }

    @Test
    public void noSlidingMenuAndTheSettingsChangeTheCalculatorPasswordToANumber() {
        setUpCalculator();
        // the file viewer the private area opens has no sliding menu beside its tabs
        assertEquals(1, contentViews(Robolectric.buildActivity(HomeActivity.class).setup().get()));
        Activity settings = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        assertNotNull(Ui.findText(root, settings.getString(R.string.find_lost_files)));
        // The change_calculator_password row starts ChangePasswordActivity for a result.
        Ui.tapText(root, settings.getString(R.string.change_calculator_password));
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // A password of letters is refused and the screen stays open; a password of digits is
        // accepted and the screen finishes.
        Ui.fill(change, "abcd", "abcd");
        assertFalse(change.isFinishing());
        Ui.fill(change, "5678", "5678");
        assertTrue(change.isFinishing());

        // A new calculator no longer accepts the old 1234 and unlocks with 5678.
        Activity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        keys(calculator, "1234=");
        assertFalse(Config.me().isLogin());
        keys(calculator, "5678=");
        assertTrue(Config.me().isLogin());
    }

    @Test
    public void goingToTheBackgroundLogsOut() {
        setUpCalculator();
        Activity settings = Robolectric.buildActivity(BrowserSettingActivity.class).setup().get();
        // Tapping background_exit turns on setting_quit_background.
        Ui.tapText(settings.getWindow().getDecorView(), settings.getString(R.string.background_exit));
        assertTrue(Config.me().getBoolean("setting_quit_background"));

        Ui.restartApp();
        ActivityController<CalculatorActivity> calculator = Robolectric.buildActivity(CalculatorActivity.class).setup();
        keys(calculator.get(), "1234=");
        Intent intent = Ui.started(calculator.get(), PrivateFileHomeTabActivity.class);
        ActivityController<PrivateFileHomeTabActivity> tabs =
                Robolectric.buildActivity(PrivateFileHomeTabActivity.class, intent).setup();
        // Destroying the calculator after the tabs opened keeps the login. Only stopping the tabs,
        // the last screen shown, logs out.
        calculator.pause().stop().destroy();
        assertTrue(Config.me().isLogin());
        tabs.pause().stop();
        assertFalse(Config.me().isLogin());
    }

    @Test
    public void hideAsCalculatorShowsFromTheFifthLaunchAndOpensTheTips() {
        LaunchTest.firstStart();
        // One first start; launches 2 to 5 each restart the app.
        for (int launch = 1; launch <= 5; launch++) {
            if (launch > 1) {
                Ui.restartApp();
            }
            // Logs in directly so that the private home screen opens on each launch.
            Config.me().setLogin(true);
            Activity home = Robolectric.buildActivity(PrivateFileHomeActivity.class).setup().get();
            View row = Ui.findText(home.getWindow().getDecorView(), home.getString(R.string.hide_as_calculator));
            // The row is present only from the fifth launch onward. The message "launch N" names
            // the loop pass that failed.
            assertEquals("launch " + launch, launch >= 5, row != null);
            if (row != null) {
                Ui.tapText(row, home.getString(R.string.hide_as_calculator));
                Intent intent = Ui.started(home, CalculatorTipsActivity.class);
                Activity tips = Robolectric.buildActivity(CalculatorTipsActivity.class, intent).setup().get();
                // The tips button starts an ACTION_VIEW intent from the application context; its
                // data ends in "-mocker.apk".
                tips.findViewById(R.id.btn).performClick();
                Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertTrue(view.getDataString().endsWith("-mocker.apk"));
            }
        }
    }

    @Test
    public void theNormalBuildRemindsOfTheCalculatorOnce() {
        setUpCalculator();
        // Switched to the normal build after the calculator setup, so that the home screen below
        // shows the sliding menu and the reminder.
        build("normal");
        assertEquals(2, contentViews(Robolectric.buildActivity(HomeActivity.class).setup().get()));
        AlertDialog reminder = Ui.alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.restore_to_calculator_mode_remind),
                shadowOf(reminder).getMessage().toString());
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        // Forgets the dialogs shown so far, so the null check at the end sees only what the second
        // home screen shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Ui.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
