/*
 * Holds one user's identity, device and profile data as a mutable bean: some fields are public and
 * read directly, while others are private and reached through accessors. getCompid, getUid and
 * getSpotid return "999999" when the stored value is null or empty, so those three never yield an
 * empty result; every other getter returns the raw field. clone makes a shallow copy, so the copy
 * shares the same String and Bitmap references as the source.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class TUserInfo implements Cloneable {

    public String market;//市场ID号
    public String groupid;//集团公司ID
    public String iccid;//ICCID号
    public String imei;//IMEI号
    public String imsi;//IMSI号
    public String seatiidd;
    public String uuid;//用户唯一标识符
    public String user_flag;
    public String user_step;
    /**
     * Defaults to 0 until setUser_level is called; being public, it can also be written directly
     * without the setter.
     */
    public int user_level;
    public String user_role;
    private String uid;//用户标识UID
    private String encrypt_id;//加密用户id
    private String compid;//所属区域公司号
    private String account;
    private String token;
    private String loginType;
    /**
     * Public and also exposed through getScore/setScore; both paths read and write this same
     * field.
     */
    public int score;
    private String user_date;
    private String user_photourl;
    private String user_title;
    private String phone;
    private String email;
    private String user_lic;//身份证号码
    private Bitmap user_photo;
    private String spotid;

    /**
     * 获取用户区域公司号，未设置时返回 "999999"
     *
     * @return
     */
    public String getCompid() {
        // TextUtils.isEmpty treats both null and "" as empty, so after setCompid(null) or
        // setCompid("") this returns "999999" rather than the stored value.
        if (TextUtils.isEmpty(compid)) {
            return "999999";
        } else {
            return compid;
        }
    }

    public void setCompid(String compid) {
        this.compid = compid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Applies the same "999999" fallback as getCompid, but getEncryptUid applies no fallback and
     * can return null.
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            return "999999";
        } else {
            return uid;
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEncryptUid() {
        return encrypt_id;
    }

    public void setEncryptUid(String encrypt_id) {
        this.encrypt_id = encrypt_id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTitle(String title) {
        this.user_title = title;
    }

    public String getTitle() {
        return user_title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The identity value is stored in user_lic; GetIdentity returns it unchanged, with no fallback
     * for empty.
     */
    public void SetIdentity(String identity) {
        this.user_lic = identity;
    }

    public String GetIdentity() {
        return user_lic;
    }

    public void setSpotid(String spotid) {
        this.spotid = spotid;
    }

    /**
     * Unset or empty spot ids read back as "999999", as compid and uid do.
     */
    public String getSpotid() {
        if (TextUtils.isEmpty(spotid)) {
            return "999999";
        }
        return spotid;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPhotoUrl() {
        return user_photourl;
    }

    public void setPhotoUrl(String url) {
        this.user_photourl = url;
    }

    /**
     * Returns the stored Bitmap reference itself, so callers share it with this object and with
     * any clone.
     */
    public Bitmap getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(Bitmap user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_date() {
        return user_date;
    }

    public void setUser_date(String user_date) {
        this.user_date = user_date;
    }

    public String getUser_flag() {
        return user_flag;
    }

    public void setUser_flag(String user_flag) {
        this.user_flag = user_flag;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public String getUser_step() {
        return user_step;
    }

    public void setUser_step(String user_step) {
        this.user_step = user_step;
    }

    public String getEmail() {
        return email;
    }

    public String getSeatiidd() {
        return seatiidd;
    }

    public void setSeatiidd(String seatiidd) {
        this.seatiidd = seatiidd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public TUserInfo clone() throws CloneNotSupportedException {
        return (TUserInfo) super.clone();
    }
}
