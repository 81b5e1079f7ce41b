/*
 * Shows a web page in a WebView under a title bar: the URL and title come from intent extras set
 * by the launching screen, the WebView settings are applied, the page is loaded, and the title
 * bar's left button closes the screen.
 */
package com.android.labelprintsdk.activity;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.databinding.ActivityWebViewBinding;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.common.Constant;
import com.common.base.BaseActivity;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

public class WebViewActivity extends BaseActivity<ActivityWebViewBinding, MainTabPresenter> {


    @Override
    protected int createLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are null when the launcher did not set them; neither is checked before use.
        String url = getIntent().getStringExtra(Constant.Key.WEB_URL);
        String title = getIntent().getStringExtra(Constant.Key.TITLE);
        // JavaScript, DOM storage and the database are turned on before loadUrl, so the first page
        // loads with them.
        WebSettings setting = mViewBinding.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setSupportZoom(true); //支持放大缩小
        setting.setDatabaseEnabled(true);

        setting.setAllowFileAccess(true);   // 允许访问文件
        setting.setDomStorageEnabled(true);

        mViewBinding.webView.loadUrl(url);

        mViewBinding.lyTitle.titleBar.setTitle(title);
        mViewBinding.lyTitle.titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                OnTitleBarListener.super.onLeftClick(titleBar);
                // The left button closes the screen directly instead of going back through pages
                // visited inside the WebView.
                finish();
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                OnTitleBarListener.super.onRightClick(titleBar);
            }

            @Override
            public void onTitleClick(TitleBar titleBar) {
                OnTitleBarListener.super.onTitleClick(titleBar);
            }

        });
    }
}
