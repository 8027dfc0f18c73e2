/*
 * Resets the SDK between Robolectric tests. Before each test it cancels the real-name heartbeat,
 * nulls the SDK's static singletons by reflection so the next getInstance calls build fresh ones,
 * starts a StubServer, points the SDK at it and builds a plain activity; after each test it stops
 * the server. Helpers start the SDK with fixed credentials, list login request paths, log in with
 * a card, and poll the main looper until a condition holds.
 */
package com.fenberia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenberia.core.WLCore;
import com.fenberia.core.oaid.WLOaid;
import com.fenberia.core.util.WLFactory;
import com.fenberia.login.LoginHttp;
import com.fenberia.login.WLRealNameManager;
import com.fenberia.login.data.LoginCallback;
import com.fenberia.login.data.LoginResponseData;
import com.fenberia.stubs.StubServer;
import com.fenberia.track.WLInstance;
import com.fenberia.unity.WLAndroid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a new stand-in server, an SDK with none of the last test's singletons, and a game
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StubServer server;
    protected Activity activity;

    @Before
    public void newWorld() throws Exception {
        // The heartbeat is cancelled first, through the current manager, because once its instance
        // field is nulled below, that manager can no longer be reached here.
        Method heartCancel = WLRealNameManager.class.getDeclaredMethod("heartCancel");
        heartCancel.setAccessible(true);
        heartCancel.invoke(WLRealNameManager.getInstance());
        reset(WLInstance.class, "instance");
        reset(LoginHttp.class, "loginHttp");
        reset(WLRealNameManager.class, "instance");
        reset(WLFactory.class, "logger");
        reset(WLCore.class, "instance");
        // Only the read flag is cleared, so the next readOaid reads the pps_oaid setting again and
        // replaces the old value.
        reset(WLOaid.class, "read");
        server = new StubServer();
        server.pointSdkHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void reset(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A primitive boolean field cannot take null, so it gets false; every other field gets
        // null.
        field.set(null, field.getType() == boolean.class ? false : null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void init() {
        // These credentials are the ones LoginTest expects in the signed appid and key.
        WLAndroid.init(activity, "app-1", "secret-1", true);
    }

    /** The login-service requests the server got, by path, in order. */
    protected List<String> loginPaths() {
        // Each recorded request has a "path" member; a device login followed by a token login
        // gives ["quick", "token"].
        return server.logins.stream().map(login -> login.get("path").getAsString()).collect(Collectors.toList());
    }

    /** Records what a login call answered. */
    public static class LoginResult implements LoginCallback {
        /**
         * Volatile so that a value written by whichever thread delivers the callback is seen by
         * await's polling loop.
         */
        public volatile LoginResponseData data;
        public volatile Integer code;

        @Override
        public void onSuccess(LoginResponseData loginResponseData) {
            data = loginResponseData;
        }

        @Override
        public void onError(int errorCode, String message) {
            code = errorCode;
        }
    }

    /** Logs this device in and passes the real-name check with the card. */
    protected static void loginWithCard(String card) throws InterruptedException {
        LoginResult login = new LoginResult();
        LoginHttp.Instance().quickLogin(login);
        // Waits for data only: a login error leaves data null, and the await fails with "timed
        // out".
        await(() -> login.data != null);
        LoginResult real = new LoginResult();
        LoginHttp.Instance().realName("李小龙", card, real);
        await(() -> real.data != null);
    }

    /** Idles the main looper until the condition holds; fails after 5 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Each round idles the main looper so posted callbacks run, then sleeps 10 ms to let
        // background work progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check after the deadline, so a condition that became true during the
        // final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
