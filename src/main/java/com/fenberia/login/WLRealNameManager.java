/*
 * Enforces real-name and play-time rules for a logged-in user who is not an adult. start stores
 * the activity and user, then loadRealConfig fetches settings through LoginHttp.realInfo, falling
 * back to the last copy saved in preferences. loadConfigSuccess saves the settings, re-arms a
 * heartbeat Timer that repeats the fetch, and decides whether to open WLRealNameActivity, show a
 * blocking exit dialog, or do nothing. The flags are shared by the timer thread, network callbacks
 * and the main thread. showing blocks re-entry while a dialog or the form is up; show records that
 * the form has already been finished once.
 */
package com.fenberia.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.fenberia.login.data.LoginResponseUser;
import com.fenberia.login.data.RealNameInfoResponseData;
import com.fenberia.network.HttpDataResponse;
import com.fenberia.track.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WLRealNameManager {

    private static WLRealNameManager instance = null;
    public static synchronized WLRealNameManager getInstance(){
        if(instance == null){
            instance = new WLRealNameManager();
        }
        return instance;
    }

    protected String saveFileName = "realName";

    protected boolean loading = false;
    protected boolean show = false;
    protected boolean showing = false;
    protected Activity activity;
    protected LoginResponseUser user;
    protected RealNameInfoResponseData data;

    /**
     * start must run before anything else here, because the stored activity is used for
     * preferences, dialogs and intents. It returns early when nobody is logged in, the user is an
     * adult, or a dialog or form is already showing.
     */
    public void start(Activity activity){
        this.activity = activity;
        this.user = LoginHttp.Instance().getLoginResponseUser();
        if(this.user == null){
            return;
        }
        if(this.user.isAdult()){
            return;
        }
        if(this.showing){
            return;
        }
        this.loadRealConfig();
    }

    protected void loadRealConfig() {
        this.loading = true;
        LoginHttp.Instance().realInfo(new HttpDataResponse<RealNameInfoResponseData>() {
            @Override
            public void onError(Exception e) {
                loadLocalConfig();
            }
            @Override
            public void onSuccess(RealNameInfoResponseData data) {
                loadConfigSuccess(data);
            }
        });
    }

    /**
     * If nothing was saved, nothing happens: no timer is started and nothing is shown until start
     * is called again.
     */
    protected void loadLocalConfig() {
        SharedPreferences sp = this.getSharedPreferences();
        String json = sp.getString("config", null);
        if(json == null || json.length() == 0){
            return;
        }
        Gson gson = new Gson();
        RealNameInfoResponseData data = gson.fromJson(json, RealNameInfoResponseData.class);
        loadConfigSuccess(data);
    }

    /**
     * Decides in this order. Null data stops here. Closed settings stop after saving and
     * scheduling the timer. A user without a card id gets the form the first time, and afterwards
     * gets the exit dialog only when force is set. Everyone else is checked against the time
     * schedule.
     */
    protected synchronized void loadConfigSuccess(RealNameInfoResponseData data){
        if(data == null){
            this.loading = false;
            return;
        }
        this.data = data;
        this.saveConfig(data);
        // The timer is armed even when the settings are closed, so later fetches can pick up a
        // change.
        this.createTimer(data.getHeart());
        if(!data.isOpen()){
            this.loading = false;
            return;
        }
        if(this.user.getCardId() == 0){
            if(this.show){
                if(data.isForce()){
                    this.loading = false;
                    this.showExit();
                    return;
                }
                this.loading = false;
                return;
            }
            this.loading = false;
            this.showRealNameActivity();
            return;
        }
        // Chooses the noVer schedule when the current LoginHttp user has no card id, and the
        // noAdult schedule otherwise.
        String time = LoginHttp.Instance().getLoginResponseUser().getCardId() == 0 ? data.getNoVer() : data.getNoAdult();
        if (!this.isAllowPlay(time)) {
            this.showExit();
        } else {
            this.showing = false;
        }
    }

    protected void saveConfig(RealNameInfoResponseData data){
        SharedPreferences sp = this.getSharedPreferences();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("config", json);
        edit.commit(); //完成提交
    }

    protected SharedPreferences getSharedPreferences(){
        return this.activity.getSharedPreferences(this.saveFileName, Activity.MODE_PRIVATE);
    }


    private Timer heartTimer;
    private int heart;
    /**
     * An existing timer with the same period is kept, and a different period replaces it. The zero
     * delay makes the first fetch run at once, on the Timer's own thread; for example, 60 gives a
     * fetch every 60000 ms. Timer.schedule rejects a period of zero or less with
     * IllegalArgumentException.
     */
    protected synchronized void createTimer(int second){
        if(this.heartTimer != null && second == this.heart){
            return;
        }
        if(this.heartTimer != null && second != this.heart){
            this.heartTimer.cancel();
        }

        this.heartTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                loadRealConfig();
            }
        };
        this.heartTimer.schedule(timerTask, 0,second * 1000);
        this.heart = second;
    }

    /**
     * purge drops the cancelled tasks. Setting the field to null lets the next createTimer build a
     * fresh timer instead of keeping a dead one.
     */
    protected synchronized void heartCancel(){
        if (this.heartTimer != null) {
            this.heartTimer.cancel();
            this.heartTimer.purge();
            this.heartTimer = null;
        }
    }

    /**
     * Reads the string as one 48-character row per weekday, one character per half hour, with
     * Sunday as row 0. Any string shorter than 335 characters denies play. Example: Tuesday 13:15
     * at UTC+8 gives day 2, start 96, sinceDayStart 47700000 and slot floor(47700000/1800000) =
     * 26, so the character at index 122 must be "1".
     */
    protected boolean isAllowPlay(String time) {
        if (time.length() < 335) {
            return false;
        }
        long millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0) {
            day = 0;
        }

        // Adding 28800000 ms (eight hours) puts the day boundary at midnight UTC+8, whatever the
        // device time zone is. The weekday, however, comes from the device Calendar.
        long sinceDayStart = (millis + 28800000) % DateUtils.DAY_IN_MILLIS;
        long zeroTime = millis - sinceDayStart; //一天的开始时间
        int slot = (int) Math.floor((double) (millis - zeroTime) / 1800000);

        int start = day * 48;
        String cur = time.substring(start, start + 48);
        cur = cur.substring(slot, slot + 1);
        if (cur.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels the heartbeat so no fetches run while the dialog is up. The dialog cannot be
     * dismissed; "退出" finishes the activity and ends the process with System.exit(0). A user
     * without a card id also gets a button that reopens the form.
     */
    public synchronized void showExit(){
        if(this.showing){
            return;
        }
        this.loading = false;
        this.showing = true;
        this.heartCancel();
        new Handler(Looper.getMainLooper()).post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("实名认证");
            builder.setCancelable(false);
            builder.setPositiveButton("退出",  (dialog, which) -> {
                WLRealNameManager.this.activity.finish();
                System.exit(0);
            });
            if(LoginHttp.Instance().getLoginResponseUser().getCardId() == 0){
                builder.setMessage(R.string.real_name_verify);
                builder.setNeutralButton("实名认证",  (dialog, which) -> {
                    dialog.dismiss();
                    // showing is cleared first because showRealNameActivity returns at once while
                    // it is true.
                    WLRealNameManager.this.showing = false;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        WLRealNameManager.this.showRealNameActivity();
                    });
                });
            }else{
                builder.setMessage(R.string.real_name_exit);
            }
            builder.create().show();
        });
    }

    /**
     * Also stops the heartbeat. It is started again only when onRealOver leads to
     * loadConfigSuccess, which calls createTimer on the now-null timer.
     */
    public synchronized void showRealNameActivity(){
        if(this.showing){
            return;
        }
        this.loading = false;
        this.showing = true;
        this.heartCancel();
        Intent intent = new Intent(this.activity, WLRealNameActivity.class);
        new Handler(Looper.getMainLooper()).post(() -> {
            this.activity.startActivity(intent);
        });
    }

    /**
     * Once this runs, show stays true, so a user still without a card id gets the exit dialog or
     * nothing, never the form again. An adult stops the heartbeat. Otherwise the last saved
     * settings are re-evaluated; null settings end the check.
     */
    public synchronized void onRealOver(){
        this.user = LoginHttp.Instance().getLoginResponseUser();
        this.showing = false;
        this.show = true;
        if(this.user.isAdult()){
            this.heartCancel();
        }else{
            this.loadConfigSuccess(this.data);
        }
    }

}
