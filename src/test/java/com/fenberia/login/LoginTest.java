/*
 * Tests LoginHttp against the StubServer. A quick login by device ids saves its token in the
 * "WLLogin" preferences, the next login reuses that token, and a refused token falls back to a
 * quick login. A request's sign must match an MD5 computed here from the same fields, and calls
 * that need a token must fail without any request when none is saved.
 */
package com.fenberia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.fenberia.SdkTestBase;
import com.fenberia.login.data.RealNameInfoResponseData;
import com.fenberia.login.data.RealNameRequestData;
import com.fenberia.network.HttpDataResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    private String savedToken() {
        return activity.getSharedPreferences("WLLogin", Context.MODE_PRIVATE).getString("token", null);
    }

    private LoginResult quickLogin() throws InterruptedException {
        LoginResult result = new LoginResult();
        LoginHttp.Instance().quickLogin(result);
        await(() -> result.data != null || result.code != null);
        return result;
    }

    @Test
    public void newDeviceLogsInByDeviceThenByTokenAndFallsBackWhenTheTokenIsRefused() throws Exception {
        // Both ids are set before init so the quick login sends them.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Settings.Global.putString(activity.getContentResolver(), "pps_oaid", "oaid-1");
        init();

        LoginResult first = quickLogin();
        assertEquals(first.data.getToken(), savedToken());
        JsonObject quick = server.logins.get(0);
        assertEquals("device-1", quick.get("android_id").getAsString());
        assertEquals("oaid-1", quick.get("oaid").getAsString());
        // %032x of an MD5 digest is always 32 hex characters.
        assertEquals(32, quick.get("sign").getAsString().length());

        // With a saved token, the second login goes to the token path and returns the same token.
        assertEquals(first.data.getToken(), quickLogin().data.getToken());
        assertEquals(List.of("quick", "token"), loginPaths());

        // commit writes synchronously, so the next login reads "forged".
        activity.getSharedPreferences("WLLogin", Context.MODE_PRIVATE).edit().putString("token", "forged").commit();
        LoginResult again = quickLogin();
        // The forged token is refused once, after which one quick login saves a new token.
        assertEquals(List.of("quick", "token", "token", "quick"), loginPaths());
        assertNotEquals("forged", savedToken());
        assertEquals(again.data.getToken(), savedToken());
    }

    @Test
    public void signatureCoversEveryNamedFieldAndTheAppSecret() throws Exception {
        init();
        RealNameRequestData data = new RealNameRequestData("李小龙", "110101199001011234", "token-1");
        data.create();
        JsonObject json = new Gson().toJsonTree(data).getAsJsonObject();
        // The fields are in RealNameRequestData.params() order, each as name=value&, followed by
        // key and the secret from init. The timestamp is read back from the body because create()
        // takes it from the clock.
        String signed = "appid=app-1&token=token-1&card=110101199001011234&name=李小龙&timestamp="
                + json.get("timestamp").getAsString() + "&os=android&key=secret-1";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), json.get("sign").getAsString());
        // url is transient, so Gson leaves it out of the body.
        assertFalse(json.has("url"));
    }

    @Test
    public void requestsWithoutATokenFailAtOnce() throws Exception {
        init();
        AtomicReference<Exception> infoError = new AtomicReference<>();
        LoginHttp.Instance().realInfo(new HttpDataResponse<RealNameInfoResponseData>() {
            @Override
            public void onSuccess(RealNameInfoResponseData result) {
            }

            @Override
            public void onError(Exception error) {
                infoError.set(error);
            }
        });
        LoginResult real = new LoginResult();
        LoginHttp.Instance().realName("李小龙", "110101199001011234", real);

        // No login ran, so there is no token: realInfo fails with "need login", realName reports
        // -1, and the server never gets a request.
        assertEquals("need login", infoError.get().getMessage());
        assertEquals(Integer.valueOf(-1), real.code);
        assertTrue(server.logins.isEmpty());
    }
}
