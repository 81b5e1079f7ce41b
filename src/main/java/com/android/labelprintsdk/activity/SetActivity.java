/*
 * Builds the settings screen: after the base class's onCreate it fills the version label, makes
 * the title bar's left button close the screen, and attaches click handlers to four rows. Two rows
 * start WebViewActivity with a URL and a title under Constant.Key.WEB_URL and Constant.Key.TITLE,
 * the keys WebViewActivity reads back. One row hands Constant.ResultCode.SHOW_PROJECT_DIALOG back
 * to the calling screen and closes, and one passes the version check to the presenter.
 */
package com.android.labelprintsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.databinding.ActivitySetBinding;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.common.Constant;
import com.common.base.BaseActivity;
import com.common.utils.Utils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * Typed over ActivitySetBinding and MainTabPresenter, so mViewBinding exposes the views of
 * activity_set and mPresenter offers checkVersion.
 */
public class SetActivity extends BaseActivity<ActivitySetBinding, MainTabPresenter> {

    @Override
    protected int createLayout() {
        return R.layout.activity_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every use of mViewBinding and mPresenter below comes after this call.
        super.onCreate(savedInstanceState);
        // The label shows whatever Utils.versionName returns, prefixed with "v".
        mViewBinding.tvVersion.setText(String.format("v%s", Utils.versionName(this)));
        mViewBinding.lyTitle.titleBar.setTitle("设置");
        mViewBinding.lyTitle.titleBar.setBackgroundResource(R.color.transparent);
        mViewBinding.lyTitle.titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // The interface's default handler runs first, then finish() closes the screen
                // without setting a result.
                OnTitleBarListener.super.onLeftClick(titleBar);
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
        mViewBinding.tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
                intent.putExtra(Constant.Key.WEB_URL, Constant.Url.PRIVACY_URL);
                intent.putExtra(Constant.Key.TITLE, "隐私政策");
                startActivity(intent);
            }
        });
        mViewBinding.tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
                intent.putExtra(Constant.Key.WEB_URL, Constant.Url.PROTOCOL_URL);
                intent.putExtra(Constant.Key.TITLE, "用户服务协议");
                startActivity(intent);
            }
        });

        mViewBinding.tvCheckProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result reaches the caller's onActivityResult only if this screen was started
                // for a result; the empty Intent carries no extras, so the result code alone is
                // the signal.
                setResult(Constant.ResultCode.SHOW_PROJECT_DIALOG,new Intent());
                finish();
            }
        });

        mViewBinding.tvCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check and any reply to it stay inside the presenter; this screen stays open.
                mPresenter.checkVersion(SetActivity.this, false);
            }
        });
    }

}
