/*
 * Tests the real-name check through WLAndroid.realNameVerify, WLRealNameManager and
 * WLRealNameActivity on Robolectric. A device without a card is sent to the screen. A minor gets
 * the exit dialog while the config allows no play, also from the saved config once the server is
 * gone. An adult gets nothing, and a failed login is tried again after 30 s. The screen's input
 * checks, failed check, passed check and cancel are covered, and the play-time string and
 * heartbeat timer rules are checked directly.
 */
package com.fenberia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenberia.SdkTestBase;
import com.fenberia.stubs.StubServer;
import com.fenberia.track.R;
import com.fenberia.track.WLInstance;
import com.fenberia.unity.WLAndroid;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends SdkTestBase {

    private static final String ADULT_CARD = "110101199001011234";
    private static final String MINOR_CARD = "110101201501011234";
    private static final String NO_DATE_CARD = "110101199013401234";

    private Intent startedScreen() throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity removes what it returns, so the first intent found is held and
        // later polls do not replace it with null.
        await(() -> started.updateAndGet(intent -> intent != null ? intent : shadowOf(activity).getNextStartedActivity()) != null);
        return started.get();
    }

    private String dialogMessage() throws InterruptedException {
        // The latest dialog is read, so a dialog already shown earlier in the same test satisfies
        // this at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private WLRealNameActivity openScreen() throws InterruptedException {
        init();
        WLAndroid.realNameVerify(activity);
        Intent screen = startedScreen();
        assertEquals(WLRealNameActivity.class.getName(), screen.getComponent().getClassName());
        // Robolectric does not start a requested activity by itself, so the screen is built from
        // the captured intent, keeping its extras.
        return Robolectric.buildActivity(WLRealNameActivity.class, screen).setup().get();
    }

    /**
     * Fills both fields and clicks submit, so the screen's own checks run before any request.
     */
    private static void submit(WLRealNameActivity screen, String name, String card) {
        ((EditText) screen.findViewById(R.id.real_name)).setText(name);
        ((EditText) screen.findViewById(R.id.real_card)).setText(card);
        screen.findViewById(R.id.real_submit).performClick();
    }

    @Test
    public void newDeviceGetsTheRealNameScreen() throws Exception {
        openScreen();
    }

    @Test
    public void minorOutsideThePlayTimeGetsTheExitDialogAlsoFromTheSavedConfigWhenTheServerIsDown() throws Exception {
        // An all-"0" play-time string, which isAllowPlay rejects, as
        // playTimeNeedsAFullStringAndAnAllowedSlot shows.
        server.realNameConfig.addProperty("not_adult_play_time", "0".repeat(336));
        init();
        loginWithCard(MINOR_CARD);
        WLAndroid.realNameVerify(activity);
        assertEquals(activity.getString(R.string.real_name_exit), dialogMessage());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        server.stop();
        // With the server stopped, a new manager can only use the config saved during the first
        // run. Waiting for a dialog other than first keeps the old dialog from passing this check.
        new WLRealNameManager().start(activity);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals(activity.getString(R.string.real_name_exit), dialogMessage());
    }

    @Test
    public void adultIsLeftAlone() throws Exception {
        server.realNameConfig.addProperty("not_adult_play_time", "0".repeat(336));
        init();
        loginWithCard(ADULT_CARD);
        AtomicBoolean done = new AtomicBoolean();
        WLInstance.getInstance().realName(activity, new WLRealNameCallback() {
            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void onSuccess() {
                done.set(true);
            }
        });
        await(done::get);
        // After success, the test waits 500 ms and idles the looper, so any late request, screen
        // or dialog would have appeared before it checks that there are none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loginPaths().contains("realinfo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedLoginIsRetriedAfterThirtySeconds() throws Exception {
        init();
        server.stop();
        WLAndroid.realNameVerify(activity);
        // Waits for the failure line logged under tag "TAG", then a new StubServer takes the
        // stopped one's place. Idling the looper for 30 s lets the delayed retry run and open the
        // screen.
        await(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.startsWith("实名认证调用失败")));
        server = new StubServer();
        server.pointSdkHere();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        startedScreen();
    }

    @Test
    public void screenRefusesWrongInputAndAFailedCheck() throws Exception {
        WLRealNameActivity screen = openScreen();
        assertEquals(activity.getString(R.string.real_name_tip), ((android.widget.TextView) screen.findViewById(R.id.real_tips)).getText().toString());
        // A one-character name and a card one character short are both refused by the screen with
        // a toast, before any "real" request is made.
        submit(screen, "李", ADULT_CARD);
        assertEquals("请填入正确的信息", ShadowToast.getTextOfLatestToast());
        submit(screen, "李小龙", ADULT_CARD.substring(1));
        assertEquals("请填入正确的信息", ShadowToast.getTextOfLatestToast());
        assertFalse(loginPaths().contains("real"));

        // NO_DATE_CARD gets past the screen's own checks and is sent; the check fails, a toast
        // shows and the screen stays open.
        submit(screen, "李小龙", NO_DATE_CARD);
        await(() -> "实名认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void screenClosesOnceAnAdultIsVerified() throws Exception {
        WLRealNameActivity screen = openScreen();
        submit(screen, "李小龙", ADULT_CARD);
        // Once the check passes, the screen finishes, shows a toast, and LoginHttp's stored user
        // is an adult.
        await(screen::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginHttp.Instance().getLoginResponseUser().isAdult());
    }

    @Test
    public void cancelWithAForcingConfigBringsTheVerifyOrQuitDialog() throws Exception {
        WLRealNameActivity screen = openScreen();
        // Cancel closes the screen at once; with the StubServer's default config, a dialog asking
        // the user to verify follows.
        screen.findViewById(R.id.real_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(activity.getString(R.string.real_name_verify), dialogMessage());
    }

    @Test
    public void playTimeNeedsAFullStringAndAnAllowedSlot() {
        WLRealNameManager manager = WLRealNameManager.getInstance();
        // A 334-character string is refused even when every slot is "1". At full length, all "1"
        // is allowed and all "0" is refused.
        assertFalse(manager.isAllowPlay("1".repeat(334)));
        assertTrue(manager.isAllowPlay("1".repeat(336)));
        assertFalse(manager.isAllowPlay("0".repeat(336)));
    }

    @Test
    public void heartbeatIsKeptForTheSameIntervalAndReplacedForAnother() throws Exception {
        init();
        WLRealNameManager manager = WLRealNameManager.getInstance();
        // Set by hand, since createTimer is called here without start.
        manager.activity = activity;
        Field heartTimer = WLRealNameManager.class.getDeclaredField("heartTimer");
        heartTimer.setAccessible(true);
        manager.createTimer(60);
        Object first = heartTimer.get(manager);
        // Calling again with the same interval keeps the same timer object; a different interval,
        // 30, replaces it.
        manager.createTimer(60);
        assertSame(first, heartTimer.get(manager));
        manager.createTimer(30);
        assertNotNull(heartTimer.get(manager));
        assertNotSame(first, heartTimer.get(manager));
    }
}
