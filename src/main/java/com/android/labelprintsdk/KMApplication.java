package com.android.labelprintsdk;

import android.app.Application;

import com.common.http.HttpRetrofitRequest;
import com.common.http.HttpUtils;
import com.common.utils.SharedPreferencesUtil;

public class KMApplication extends Application {

    /** The main screen, for the table-import screens that read its label. */
    public MainActivity mainActivity;

    @Override
    public void onCreate() {
        // The preference store is set up before anything else so activities can read saved project
        // and label names during their own onCreate.
        super.onCreate();
        /**获取用户存储数据*/
        SharedPreferencesUtil.getInstance(this);
        HttpUtils.setInitHttpRequest(new HttpRetrofitRequest());
    }
}
