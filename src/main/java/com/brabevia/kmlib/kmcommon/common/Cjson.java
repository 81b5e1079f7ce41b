/*
 * Wraps an org.json JSONObject so that lookups never throw: a missing key, a wrong type or an
 * unparsed document gives a default of "", 0 or null. chkNetRespond relies on this to accept a
 * server reply only when its code field reads as the string 10000.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imaging.Logger;

public class Cjson {
    private JSONObject json = null;

    public Cjson(String strJson) {
        // A null, empty or malformed string leaves json null, after which has returns false and
        // every getter returns its default.
        try {
            if (!TextUtils.isEmpty(strJson)) json = new JSONObject(strJson);
        } catch (JSONException e) {
        }
    }

    public Cjson(JSONObject json) {
        this.json = json;
    }

    public String getStr(String key) {
        if (json != null && json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    public int getInt(String key) {
        if (json != null && json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public JSONArray getArray(String key) {
        if (json != null && json.has(key)) {
            try {
                return json.getJSONArray(key);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public boolean has(String key) {
        return (json != null && json.has(key));
    }

    /**
     * 检查net请求的应答是否正确：
     * 正确时返回json对象，否则返回null
     */
    public static Cjson chkNetRespond(String respond) {
        Cjson respJson = new Cjson(respond);
        String code = respJson.getStr("code");
        // A reply with no code field reads as an empty string, so it is rejected too. The msg
        // field is logged, or an empty string if msg is absent.
        if (!"10000".equals(code)) {
            Logger.logPlain(respJson.getStr("msg"));
            return null;
        }
        return respJson;
    }

}
