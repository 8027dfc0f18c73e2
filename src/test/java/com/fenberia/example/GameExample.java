/*
 * Acts out a game's use of the SDK on Robolectric. GameActivity's onCreate starts the SDK, tracks
 * one event from a JSON string, reads the channel and asks for real-name verification, all through
 * WLAndroid. The test starts a StubServer, fixes the Android ID and builds the activity. It then
 * idles the main looper until a started screen, two track requests and a user id are all seen, or
 * 500 rounds pass, and prints what it found and what each server received.
 */
package com.fenberia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.fenberia.stubs.StubServer;
import com.fenberia.track.WLInstance;
import com.fenberia.unity.WLAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Unity game's part, which can't be run here: its activity calls WLAndroid as the game's
 * C# would, on Robolectric's Android, against the stand-in servers of stubs/ on this machine.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's own activity. */
    public static class GameActivity extends Activity {
        String channel;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WLAndroid.init(this, "demo-app", "demo-secret", true);
            // The JSON keys are WLEventModel's field names; either parameter map may be left out.
            WLAndroid.trackEvent("{\"eventName\":\"level_up\",\"callbackParameters\":{\"level\":\"2\"},"
                    + "\"partnerMutableParameters\":{\"coins\":\"150\"}}");
            channel = WLAndroid.getChannel(this);
            WLAndroid.realNameVerify(this);
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.pointSdkHere();
        // Set before the activity is built, because onCreate starts the SDK right away.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        Intent screen = null;
        // At most 500 rounds of 10 ms each, plus idle time; if the conditions never hold, the loop
        // runs out and the test prints what it has.
        for (int i = 0; i < 500 && (screen == null || server.events.size() < 2 || WLInstance.getInstance().getSSid() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so the first one found is kept
            // rather than asked for again.
            screen = screen != null ? screen : shadowOf(game).getNextStartedActivity();
            Thread.sleep(10);
        }
        System.out.println("channel: " + game.channel);
        System.out.println("user id: " + WLInstance.getInstance().getSSid());
        System.out.println("sdk version: " + WLInstance.getInstance().getSdkVersion());
        server.logins.forEach(login -> System.out.println("login server got: " + login));
        server.events.forEach(event -> System.out.println("track server got: " + event));
        System.out.println("screen started: " + (screen == null ? "none" : screen.getComponent().getClassName()));
        // Stopped here by hand, since this class does not extend SdkTestBase and has no @After.
        server.stop();
    }
}
