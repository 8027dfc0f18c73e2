/*
 * Gson target for the real-name info response; any field absent from the JSON keeps its
 * initializer, because Gson builds the object through the implicit no-arg constructor. Both flags
 * default to true.
 */
package com.fenberia.login.data;

import com.google.gson.annotations.SerializedName;

public class RealNameInfoResponseData {

    protected boolean open = true; // 是否支持实名认证
    protected boolean force = true; // 是否必须验证身份
    /**
     * The JSON key differs from the field name; the string literal below is the value kept when
     * not_adult_play_time is absent.
     */
    @SerializedName("not_adult_play_time")
    protected String noAdult = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000";
    /**
     * The value kept when not_verified_play_time is absent from the response.
     */
    @SerializedName("not_verified_play_time")
    protected String noVer = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000";

    /**
     * Boxed, so an explicit JSON null replaces the default of 60 with null and getHeart() then
     * returns null.
     */
    protected Integer heart = 60;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getNoAdult() {
        return noAdult;
    }

    public void setNoAdult(String noAdult) {
        this.noAdult = noAdult;
    }

    public String getNoVer() {
        return noVer;
    }

    public void setNoVer(String noVer) {
        this.noVer = noVer;
    }

    public Integer getHeart() {
        return heart;
    }

    public void setHeart(Integer heart) {
        this.heart = heart;
    }
}
