/*
 * Sends login and real-name requests as Gson-built JSON through HTTPTools.post and passes the
 * outcome back to the caller. A token kept in a private SharedPreferences file, reached through
 * the WLInstance activity context, gates realInfo, realName and tokenLogin. deviceLogin is the
 * only path here that stores a new token. quickLogin tries the token first and falls back to
 * device login on any error. Successful logins and real-name calls cache the returned user in
 * loginResponseUser, which WLRealNameManager reads.
 */
package com.fenberia.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.fenberia.login.data.LoginCallback;
import com.fenberia.login.data.LoginResponseData;
import com.fenberia.login.data.LoginResponseUser;
import com.fenberia.login.data.QuickLoginRequestData;
import com.fenberia.login.data.RealNameInfoRequestData;
import com.fenberia.login.data.RealNameInfoResponseData;
import com.fenberia.login.data.RealNameRequestData;
import com.fenberia.login.data.TokenLoginRequestData;
import com.fenberia.network.HTTPTools;
import com.fenberia.network.HttpDataResponse;
import com.fenberia.network.Result;
import com.fenberia.track.WLInstance;

import java.security.NoSuchAlgorithmException;

public class LoginHttp {

    private LoginHttp(){}
    /**
     * Lazily created singleton. The synchronized accessor makes concurrent first calls share one
     * instance.
     */
    private static LoginHttp loginHttp = null;
    public static synchronized LoginHttp Instance(){
        if(loginHttp == null){
            loginHttp = new LoginHttp();
        }
        return loginHttp;
    }

    protected String saveFileName = "WLLogin";
    protected String tokenName = "token";

    /**
     * Last user returned by the server, held in memory only. It stays null until a login or
     * real-name call succeeds, so it is empty again after a process restart.
     */
    protected LoginResponseUser loginResponseUser = null;

    /**
     * Fails at once with "need login" when no token is stored. Otherwise a server-side failure
     * becomes an Exception carrying the server message. This callback is not moved to the main
     * thread, so it runs on whatever thread HTTPTools uses.
     */
    public void realInfo(final HttpDataResponse<RealNameInfoResponseData> callback){
        String token = this.getToken();
        if(token == null || token.length() == 0){
            callback.onError(new Exception("need login"));
            return;
        }
        RealNameInfoRequestData data = new RealNameInfoRequestData(token);
        // If create throws NoSuchAlgorithmException, only the stack trace is printed and the
        // request is still serialized and sent.
        try {
            data.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(data);

        HTTPTools.post(data.getUrl(), json, new HttpDataResponse<Result<RealNameInfoResponseData>>() {
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
            @Override
            public void onSuccess(Result<RealNameInfoResponseData> data) {
                if(data.isSuccess()){
                    callback.onSuccess(data.getData());
                }else{
                    callback.onError(new Exception(data.getMsg()));
                }
            }
        });
    }

    /**
     * Error codes are -1 when no token is stored, -1000 on transport failure, and the server's
     * code otherwise. Apart from the no-token case, every outcome is posted to the main looper so
     * the caller can touch the UI directly.
     */
    public void realName(String name, String card, final LoginCallback callback){
        String token = this.getToken();
        if(token == null || token.length() == 0){
            callback.onError(-1, "need login");
            return;
        }
        RealNameRequestData data = new RealNameRequestData(name, card, token);
        try {
            data.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(data);

        HTTPTools.post(data.getUrl(), json, new HttpDataResponse<Result<LoginResponseData>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1000, e.toString()));
            }
            @Override
            public void onSuccess(Result<LoginResponseData> retData) {
                if(retData.isSuccess()){
                    // The user is cached before the success callback is queued. Code in onSuccess,
                    // such as WLRealNameManager.onRealOver rereading the user, therefore sees the
                    // updated record.
                    setLoginResponseUser(retData.getData().getUser());
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(retData.getData()));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(retData.getCode(), retData.getMsg()));
            }
        });
    }

    /**
     * 快速登录
     */
    public void quickLogin(final LoginCallback callback){
        // Any tokenLogin error, including -100 for a missing token, triggers deviceLogin. The
        // caller then receives the device login result instead of the token error.
        this.tokenLogin(new LoginCallback() {
            @Override
            public void onSuccess(LoginResponseData responseData) {
                setLoginResponseUser(responseData.getUser());
                callback.onSuccess(responseData);
            }
            @Override
            public void onError(int code, String msg) {
                deviceLogin(callback);
            }
        });
    }

    /**
     * token 登录
     */
    protected void tokenLogin(final LoginCallback callback) {
        // Reports -100 when no token is saved and -1 on transport failure.
        String token = this.getToken();
        if(token == null || token.length() == 0){
            callback.onError(-100, "not found token");
            return;
        }
        TokenLoginRequestData data = new TokenLoginRequestData(token);
        try {
            data.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(data);
        HTTPTools.post(data.getUrl(), json, new HttpDataResponse<Result<LoginResponseData>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                callback.onError(-1, e.toString());
            }
            @Override
            public void onSuccess(Result<LoginResponseData> retData) {
                if(retData.isSuccess()){
                    // Here the callback runs before the user is cached. quickLogin's wrapper sets
                    // the user itself before forwarding, so its callers see the new user.
                    callback.onSuccess(retData.getData());
                    setLoginResponseUser(retData.getData().getUser());
                }else{
                    callback.onError(retData.getCode(), retData.getMsg());
                }
            }
        });

    }

    /**
     * 设备id 登录
     */
    protected void deviceLogin(final LoginCallback callback) {
        // The request carries no stored token. On success the returned token is saved so that
        // later tokenLogin, realName and realInfo calls can use it.
        QuickLoginRequestData data = new QuickLoginRequestData();
        // 设置参数
        try {
            data.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(data);
        //发送请求
        HTTPTools.post(data.getUrl(), json, new HttpDataResponse<Result<LoginResponseData>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                callback.onError(-1, e.toString());
            }
            @Override
            public void onSuccess(Result<LoginResponseData> retData) {
                if(retData.isSuccess()){
                    saveToken(retData.getData().getToken());
                    setLoginResponseUser(retData.getData().getUser());
                    callback.onSuccess(retData.getData());
                }else{
                    callback.onError(retData.getCode(), retData.getMsg());
                }
            }
        });

    }

    /**
     * Returns null until saveToken has run at least once.
     */
    protected String getToken(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(tokenName, null);
    }

    protected void saveToken(String token){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(tokenName, token);
        // commit writes synchronously, so the token is on disk before the login callback fires.
        edit.commit(); //完成提交
    }

    protected SharedPreferences getSharedPreferences(){
        // Requires the WLInstance config to already hold an activity context; without it, token
        // reads and writes cannot reach the preferences file.
        return WLInstance.getInstance().getWLConfig().getActivityContext().getSharedPreferences(saveFileName, Activity.MODE_PRIVATE);
    }

    public LoginResponseUser getLoginResponseUser() {
        return loginResponseUser;
    }

    public void setLoginResponseUser(LoginResponseUser loginResponseUser) {
        this.loginResponseUser = loginResponseUser;
    }
}
