/*
 * Sends JSON POST requests asynchronously through one shared OkHttpClient and hands the result to
 * an HttpDataResponse callback. Cookies live in a static in-memory map keyed by host, so they are
 * shared by all calls and last only as long as the process. On a 2xx response the body is parsed
 * with Gson into the type argument that the callback declares. Non-2xx statuses, network failures
 * and parse exceptions all go to onError.
 */
package com.fenberia.network;

import android.util.Log;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.fenberia.core.util.WLFactory;
import com.fenberia.track.WLInstance;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HTTPTools {

    private static String TAG ="HTTPTools";

    /**
     * Every body sent by post is labeled as UTF-8 JSON.
     */
    private static final MediaType mediaType =  MediaType.parse("application/json;charset=utf8");
    /**
     * 按 host 保存 cookie
     */
    private static final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();
    private static ExecutorService service = Executors.newCachedThreadPool();

    private static Gson gson = new Gson();

    /**
     * One client is shared by every call, so the cookie jar and connection pool are common to the
     * whole process.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient
            .Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                    // Replaces the host's whole cookie list rather than merging, so cookies set by
                    // an earlier response are dropped when a later one sets any.
                    cookieStore.put(httpUrl.host(), list);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                    List<Cookie> cookies = cookieStore.get(httpUrl.host());
                    // Returns an empty list instead of null for a host with no stored cookies.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            })
            .build();


    /**
     * Returns right away; OkHttp calls the callback on one of its background threads, not the
     * caller's thread. A null callback is allowed and simply skips notification.
     */
    public static void post(final String url, String msg, final HttpDataResponse callback) {

        Request.Builder jsonPostRequest = new Request.Builder();
        jsonPostRequest.url(url);
        WLFactory.getLogger().info(url);
        jsonPostRequest.post(RequestBody.create(mediaType, msg));

        // Removing the header before adding it leaves exactly one User-Agent, the WebView default
        // taken from the WLInstance activity context.
        jsonPostRequest.removeHeader("User-Agent").addHeader("User-Agent", WebSettings.getDefaultUserAgent(WLInstance.getInstance().getWLConfig().getActivityContext()));

        final Request request = jsonPostRequest.build();
        Log.i(TAG, url);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    return;
                }
                // The body is read once, before the status is checked, so error responses are
                // logged too.
                String body = response.body().string();
                Log.d(TAG, body);
                try {
                    if (response.isSuccessful()) {
                        // parse into the callback's declared generic type
                        Type genType = callback.getClass().getGenericInterfaces()[0];
                        Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
                        if (params.length > 0) {
                            callback.onSuccess(gson.fromJson(body, params[0]));
                        }
                        else {
                            callback.onSuccess(body);
                        }
                    }
                    else {
                        // Any status outside 200 to 299 reports the HTTP reason phrase as the
                        // exception message.
                        callback.onError(new Exception(response.message()));
                    }
                }
                catch (Exception e) {
                    // This also catches exceptions thrown inside callback.onSuccess, so onError
                    // can run after onSuccess has already started.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Overload resolution picks the String version when the argument's static type is String, so a
     * JSON string passed in is sent as is and not encoded a second time.
     */
    public static void post(final String url, Object o, final HttpDataResponse callback) {

        String msg = gson.toJson(o);
        post(url, msg, callback);
    }
}
