/*
 * Robolectric tests of the launch path and the VIP screen. Each test starts with Ui.host, and
 * Config.sPaid is reset afterwards. launch checks that the package's launcher entry is the splash
 * screen and that the splash opens LaunchActivity exactly once, then finishes. The VIP tests open
 * UserGetVipActivity, tap its views through tap, and judge the outcome by which containers are
 * visible, whether the screen is finishing, its result code, and Config's VIP state.
 */
package org.welsalor.base;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.welsalor.ads.SplashAdActivity;
import org.welsalor.base.activity.common.UserGetVipActivity;
import org.welsalor.base.activity.common.UserLoginActivity;
import org.welsalor.pb.Ui;
import org.welsalor.pbw.activity.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash in front of the app, and the VIP dialog with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Before
    public void setUp() {
        Ui.host();
    }

    @After
    public void unpay() {
        // sPaid is static, so a paid state set by one test would otherwise carry over into the
        // next.
        Config.sPaid = false;
    }

    /** Starts the launcher; checks it opened the main screen once and finished. */
    private static void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashAdActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
        Ui.idle();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second empty read proves the splash started only one activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theSplashOpensTheMainScreenBeforeAndAfterTheLicence() {
        launch();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Agreeing to the licence dialog must store setting_license_agree as true.
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Config.me().getBoolean("setting_license_agree"));
        // Empties the queue of started activities, so what the main screen opened does not break
        // the next launch's one-start check.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen opened after the licence
        }
        // The splash must behave the same once the licence has been agreed.
        launch();
    }

    private static Activity openVip() {
        return Robolectric.buildActivity(UserGetVipActivity.class).setup().get();
    }

    private static void tap(Activity vip, int id) {
        vip.findViewById(id).performClick();
        Ui.idle();
    }

    private static boolean shows(Activity vip, int id) {
        return vip.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void unpaidStaysUnpaidThroughTheButtons() {
        Activity vip = openVip();
        assertTrue(shows(vip, R.id.tips_container));
        tap(vip, R.id.pay_at_once);
        // Paying swaps the tips for the check container.
        assertTrue(shows(vip, R.id.check_container));
        assertFalse(shows(vip, R.id.tips_container));
        tap(vip, R.id.payed);
        // Claiming to have paid while unpaid keeps the screen open.
        assertFalse(vip.isFinishing());
        tap(vip, R.id.not_payed);
        assertTrue(shows(vip, R.id.tips_container));
        tap(vip, R.id.pay_at_once);
        tap(vip, R.id.submit);
        assertTrue(shows(vip, R.id.check_account_result));
        // After submit the result shows and the button turns into "continue", while the user is
        // still not VIP.
        assertEquals(vip.getString(R.string.pl_continue), ((TextView) vip.findViewById(R.id.submit)).getText());
        assertFalse(Config.me().isVipUser());
        tap(vip, R.id.submit);
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());

        vip = openVip();
        // A second visit offers the "payed before" view instead.
        assertTrue(shows(vip, R.id.payed_before));
        tap(vip, R.id.cancel);
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        assertFalse(Config.me().isVipUser());
    }

    @Test
    public void aPaidUserGetsResultOk() {
        Activity vip = openVip();
        tap(vip, R.id.pay_at_once);
        // The payment is marked between the taps, so only the payed check sees it.
        Config.sPaid = true;
        tap(vip, R.id.payed);
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());

        vip = openVip();
        // A VIP user reopening the screen is finished at once with RESULT_OK, and no layout is
        // set, so tips_container is null.
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertNull(vip.findViewById(R.id.tips_container));
    }

    @Test
    public void aLoggedOutUserIsSentToSignInFirst() {
        // With vip_need_login set to "1", the screen asks for a sign-in result before showing its
        // layout.
        Config.me().putString("vip_need_login", "1");
        Activity vip = openVip();
        Intent login = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(vip.findViewById(R.id.tips_container));
        Activity loginScreen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        loginScreen.onBackPressed();
        assertTrue(loginScreen.isFinishing());
        // A cancelled sign-in finishes the VIP screen too.
        shadowOf(vip).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(vip.isFinishing());
    }
}
