/*
 * Shows a centered consent dialog whose text has two tappable spans, each opening WebViewActivity
 * with a URL and a title passed as extras. Cancel sends an Intent for the home screen, and confirm
 * stores true under IS_PRIVACY_OK and then dismisses.
 */
package com.android.labelprintsdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.activity.WebViewActivity;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;
import com.common.utils.SpannableStringUtils;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class PrivacyPopup extends CenterPopupView {
    public PrivacyPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.privacy;

    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The text reads "Read and agree to 《User Service Agreement》 and 《Privacy Policy》". Each
        // setClickSpan styles the segment appended just before it with the accent color and
        // attaches that segment's click handler.
        SpannableStringUtils.with(findViewById(R.id.tvContent))
                .append("阅读并同意")
                .append("《用户服务协议》").setClickSpan(getResources().getColor(R.color.colorAccent), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL and the title go to the web screen as extras under the
                        // Constant.Key names, and this span uses the protocol URL.
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra(Constant.Key.WEB_URL, Constant.Url.PROTOCOL_URL);
                        intent.putExtra(Constant.Key.TITLE,"用户服务协议");
                        getActivity().startActivity(intent);
                    }
                })
                .append("与").append("《隐私政策》").setClickSpan(getResources().getColor(R.color.colorAccent), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as the agreement span, but with the privacy URL and the
                        // "Privacy Policy" title.
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra(Constant.Key.WEB_URL, Constant.Url.PRIVACY_URL);
                        intent.putExtra(Constant.Key.TITLE,"隐私政策");
                        getActivity().startActivity(intent);
                    }
                }).setForegroundColor(getResources().getColor(R.color.text_color_secondary)).create(getContext());
        findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss the popup or write the flag. It only sends ACTION_MAIN
                // with CATEGORY_HOME so the home screen comes forward, and the dialog is still
                // showing if the user returns.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                getActivity().startActivity(intent);
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acceptance is written before dismiss, so the stored flag is already true by
                // the time the popup closes.
                SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
                dismiss();
            }
        });
    }

}
