/*
 * Robolectric tests of the app's first and later starts, all driven through LaunchActivity. The
 * static helpers form one chain, agreeAndGrantAccess then toPassword then setPassword, and each
 * returns the same LaunchActivity so the next step, or another test class through the
 * package-visible firstStart, carries on from where the last one stopped. Screens that the launch
 * activity starts are built from the exact intent it recorded, and their results are handed back
 * with receiveResult on its shadow, so each step has to run after the one that started that
 * screen. What a run leaves behind is read back through Config.
 */
package org.welsalor.pb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.welsalor.base.Config;
import org.welsalor.base.activity.common.AppIntroActivity;
import org.welsalor.base.activity.common.SecurityQuestionActivity;
import org.welsalor.pb.activity.HomeActivity;
import org.welsalor.pbw.activity.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        Ui.host();
    }

    /** Licence → all-files access → intro → password → security question → home. */
    static LaunchActivity firstStart() {
        return setPassword(toPassword(), "1234");
    }

    /** Licence → all-files access, granted in the system settings. */
    static LaunchActivity agreeAndGrantAccess() {
        // setup() takes the activity through create, start and resume, so its first dialog is
        // already up when the positive button is pressed.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Access is granted between the start of the settings screen and the delivery of
        // RESULT_OK, the same order as a user coming back from the system screen.
        Ui.grantAllFiles();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Ui.idle();
        return activity;
    }

    /** Licence → all-files access → intro; the launch screen then asks for a password. */
    static LaunchActivity toPassword() {
        LaunchActivity activity = agreeAndGrantAccess();
        Intent intro = Ui.started(activity, AppIntroActivity.class);
        // The intro is built from the intent the launch activity started, so it gets that intent's
        // extras, and it must have finished once filled.
        Activity introScreen = Robolectric.buildActivity(AppIntroActivity.class, intro).setup().get();
        Ui.fill(introScreen);
        assertTrue(introScreen.isFinishing());
        // The intro's RESULT_OK is delivered only after the intro has finished.
        shadowOf(activity).receiveResult(intro, Activity.RESULT_OK, null);
        return activity;
    }

    /** The password typed twice, then the security question; null skips the password (Cancel). */
    static LaunchActivity setPassword(LaunchActivity activity, String password) {
        // A null password takes the Cancel branch and returns before any security question is
        // started.
        if (password == null) {
            Ui.tap(DialogInterface.BUTTON_NEGATIVE);
            return activity;
        }
        // The password is given twice, and only after that must a SecurityQuestionActivity start
        // have been recorded.
        Ui.type(password);
        Ui.type(password);
        Intent question = Ui.started(activity, SecurityQuestionActivity.class);
        Activity questionScreen = Robolectric.buildActivity(SecurityQuestionActivity.class, question).setup().get();
        // An empty answer keeps the question screen open, and only a non-empty one closes it:
        // ("Pet?", "") leaves it running, ("Pet?", "Tom") finishes it.
        Ui.fill(questionScreen, "Pet?", "");
        assertFalse(questionScreen.isFinishing());
        Ui.fill(questionScreen, "Pet?", "Tom");
        assertTrue(questionScreen.isFinishing());
        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, null);
        Ui.idle();
        return activity;
    }

    @Test
    public void firstStartSetsUpAndOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PBApplication);
        LaunchActivity activity = firstStart();
        Intent home = Ui.started(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        assertFalse(Robolectric.buildActivity(HomeActivity.class, home).setup().get().isFinishing());
        // The "1234" that firstStart passed to setPassword must be what Config now holds.
        assertEquals("1234", Config.me().getPassword());
    }

    @Test
    public void refusedPermissionCanBeAskedAgainOrQuits() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // Unlike agreeAndGrantAccess, the settings intent is read from the for-result queue, and
        // the cancel leaves access ungranted.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // After the refusal the negative button must start the same settings action again.
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(settings.getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A second refusal, followed by the positive button, must finish the launch activity.
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStartGoesStraightHomeAndKeepsTheSettings() {
        firstStart();
        Ui.restartApp();
        // After one full first start and a restart, the count is 2, a password is stored and
        // nobody is logged in.
        assertEquals(2, Config.me().getLaunchCount());
        assertTrue(Config.me().isPasswordSet());
        assertFalse(Config.me().isLogin());

        // Earlier dialogs are cleared so that the null check below sees only what this second
        // launch shows.
        ShadowDialog.reset();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Ui.idle();
        assertNull(ShadowDialog.getLatestDialog());
        Ui.started(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartWithAPasswordButNoSetupMarkOpensHome() {
        // The flow stops at the intro, before setPassword, so the password is stored without the
        // rest of the setup that setPassword would go through.
        Ui.started(agreeAndGrantAccess(), AppIntroActivity.class);
        Config.me().setPassword("1234"); // set before the setup mark was kept
        Ui.restartApp();

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Ui.idle();
        Ui.started(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
    }
}
