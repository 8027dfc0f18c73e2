/*
 * Drives the SDK end to end against the test base's server, which keeps every event it receives.
 * The tests cover init and the user id the server answers, game and ad events with their maps and
 * counters, channel, deep link and device info, and what a config's settings put on app_open. Each
 * test calls init() or onCreate itself where it needs the SDK started, then looks events up on the
 * server by name.
 */
package com.fenberia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenberia.SdkTestBase;
import com.fenberia.core.util.WLFactory;
import com.fenberia.unity.WLAndroid;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends SdkTestBase {

    /** The server's copy of the event; they arrive in any order. */
    private JsonObject event(String name) throws InterruptedException {
        // Polls until an event with that name has arrived, then returns the first such one in the
        // server's list.
        await(() -> server.events.stream().anyMatch(event -> event.get("event_name").getAsString().equals(name)));
        return server.events.stream().filter(event -> event.get("event_name").getAsString().equals(name)).findFirst().get();
    }

    @Test
    public void initSendsAppOpenKeepsTheAnsweredUserIdAndRefusesASecondInit() throws Exception {
        init();
        assertEquals("sandbox", event("app_open").get("environment").getAsString());
        // The user id comes back in the server's answer, so it is awaited before being compared
        // with what ActivityHandler stored.
        await(() -> WLInstance.getInstance().getSSid() != null);
        assertEquals(WLInstance.getInstance().getSSid(), ActivityHandler.getUserId(activity));

        // A second init with another app id must leave the first config in place and only write a
        // log line.
        WLAndroid.init(activity, "app-2", "secret-2", false);
        assertEquals("app-1", WLInstance.getInstance().getWLConfig().getAppId());
        assertTrue(ShadowLog.getLogsForTag("WLSdk").stream().anyMatch(log -> log.msg.equals("YHConfig already initialized")));
    }

    @Test
    public void gameEventReachesTheServerWithItsMapsCountAndUserId() throws Exception {
        init();
        // Waiting for the id first means the game events below carry it as user_id.
        await(() -> WLInstance.getInstance().getSSid() != null);
        // A body that is not JSON throws to the caller of trackEvent.
        assertThrows(JsonSyntaxException.class, () -> WLAndroid.trackEvent("not json"));
        WLAndroid.trackEvent("{\"eventName\":\"level_up\",\"callbackParameters\":{\"level\":\"2\"},"
                + "\"partnerMutableParameters\":{\"coins\":\"150\"}}");
        WLAndroid.trackEvent("{\"eventName\":\"quit\"}");

        JsonObject levelUp = event("level_up");
        assertEquals("2", levelUp.getAsJsonObject("callback_params").get("level").getAsString());
        assertEquals("150", levelUp.getAsJsonObject("partner_params").get("coins").getAsString());
        // The two tracked events are numbered 2 and 3 in the order they were sent, and
        // partnerMutableParameters goes out as partner_params.
        assertEquals(2, levelUp.get("event_count").getAsInt());
        assertEquals(WLInstance.getInstance().getSSid(), levelUp.get("user_id").getAsString());
        assertEquals(3, event("quit").get("event_count").getAsInt());
        // With no callback map given, the key is left out of the event rather than sent empty.
        assertFalse(event("quit").has("callback_params"));
    }

    @Test
    public void adEventCarriesTheMapWithTheProviderAsType() throws Exception {
        init();
        Map<String, String> map = new HashMap<>();
        map.put("placement", "shop");
        map.put("type", "video");
        // The map's own type=video is replaced by the provider name, as the assert on type shows.
        WLInstance.getInstance().onReward("admob", map);

        JsonObject reward = event("on_reward");
        assertEquals("shop", reward.getAsJsonObject("callback_params").get("placement").getAsString());
        assertEquals("admob", reward.getAsJsonObject("callback_params").get("type").getAsString());
    }

    @Test
    public void channelDeepLinkAppTagAndDeviceInfo() throws Exception {
        assertEquals("taptap", WLAndroid.getChannel(activity));
        WLInstance.getInstance().setDeepLink("game://invite/42");
        assertEquals("game://invite/42", WLInstance.getInstance().getDeepLink());
        assertEquals(activity.getPackageName(), WLInstance.getInstance().getAppTag(activity).getString("package_name"));
        assertEquals("1.0.0", WLInstance.getInstance().getSdkVersion());
        // Device info is read only after init, whereas channel, deep link, app tag and version are
        // asked for before it.
        init();
        assertEquals(activity.getPackageName(), WLInstance.getInstance().getDeviceInfo().packageName);
    }

    @Test
    public void configSetsLogsPrefixExternalIdAndProcess() throws Exception {
        new WLConfig(activity, "app-1", "secret-1", WLConfig.ENVIRONMENT_PRODUCTION, true);
        WLFactory.getLogger().info("silent");
        // With the same last flag, production keeps the info line out of the WLSdk log while
        // sandbox lets it through.
        new WLConfig(activity, "app-1", "secret-1", WLConfig.ENVIRONMENT_SANDBOX, true);
        WLFactory.getLogger().info("heard");
        assertTrue(ShadowLog.getLogsForTag("WLSdk").stream().noneMatch(log -> log.msg.equals("silent")));
        assertTrue(ShadowLog.getLogsForTag("WLSdk").stream().anyMatch(log -> log.msg.equals("heard")));

        WLConfig other = new WLConfig(activity, "app-1", "secret-1");
        other.setProcessName("com.fenberia.game:remote");
        // A config whose process name differs from the app's own process gets no ActivityHandler.
        assertNull(ActivityHandler.getInstance(other));

        WLConfig config = new WLConfig(activity, "app-1", "secret-1", WLConfig.ENVIRONMENT_SANDBOX);
        config.setSdkPrefix("unity");
        config.setExternalDeviceId("ext-7");
        // The app's own process name is set so that onCreate starts the SDK here, unlike the
        // remote process above.
        config.setProcessName(activity.getApplicationInfo().processName);
        WLInstance.getInstance().onCreate(config);
        // client_sdk joins the prefix and the SDK version with @.
        assertEquals("unity@1.0.0", event("app_open").get("client_sdk").getAsString());
        assertEquals("ext-7", event("app_open").get("external_device_id").getAsString());
    }
}
