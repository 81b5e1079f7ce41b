/*
 * Walks the settings screen the way a user reaches it and checks what its rows do: the version
 * text and back button, the privacy and agreement rows that start the web page screen, the project
 * row that returns a result, and the update check against the local test server. Every test calls
 * open() first, which builds the main screen and reuses the intent it started. The update tests
 * then restart or stop the server so the check gets a newer, forced or failed answer.
 */
package com.android.labelprintsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.android.labelprintsdk.MainActivity;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.Screen;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SetActivityTest {

    /**
     * Clears preferences and starts the server with 6 and false before each test.
     * manualCheckOfSameVersionSaysLatest leaves that server in place and expects the
     * latest-version toast.
     */
    @Before
    public void setUp() throws Exception {
        Screen.freshPreferences();
        Screen.startServer(6, false);
    }

    /** Settings as the app reaches them: the main screen's title-bar right button. */
    private SetActivity open() {
        // Written before the main screen is built, so its setup already finds the privacy terms
        // accepted and a version check stamped with the current time.
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        SharedPreferencesUtil.putData(Constant.Key.CHECK_VERSION_TIME, System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.click("Demo");
        Screen.click("确定");
        Screen.click("设置");
        // Robolectric records a started activity instead of launching it, so the intent the main
        // screen sent for a result is taken back and used to build SetActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndVersionAndBackCloses() {
        SetActivity activity = open();
        assertNotNull(Screen.find("设置"));
        assertNotNull(Screen.find("v1.0.5"));
        Screen.click("返回");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyRowOpensItsPageInWebView() throws Exception {
        SetActivity activity = open();
        Screen.click("隐私政策");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constant.Url.PRIVACY_URL, intent.getStringExtra(Constant.Key.WEB_URL));
        // The page lives on the local loopback address, so the real HTTP fetch below needs no
        // outside network.
        assertTrue(Constant.Url.PRIVACY_URL.startsWith("http://127.0.0.1:"));

        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView webView = web.get().findViewById(R.id.webView);
        // Robolectric's WebView shadow renders nothing; it only records the last URL passed to it.
        assertEquals(Constant.Url.PRIVACY_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertNotNull(Screen.find("隐私政策"));
        HttpURLConnection page = (HttpURLConnection) new URL(Constant.Url.PRIVACY_URL).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>隐私政策</h1>"));
        Screen.click("返回");
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void agreementRowOpensAgreementPage() {
        SetActivity activity = open();
        Screen.click("用户服务协议");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.Url.PROTOCOL_URL, intent.getStringExtra(Constant.Key.WEB_URL));
        assertEquals("用户服务协议", intent.getStringExtra(Constant.Key.TITLE));
    }

    @Test
    public void chooseProjectReturnsShowProjectDialog() {
        SetActivity activity = open();
        Screen.click("选择项目");
        // Choosing a project closes settings and hands SHOW_PROJECT_DIALOG back to the main
        // screen, which started it for a result.
        assertTrue(activity.isFinishing());
        assertEquals(Constant.ResultCode.SHOW_PROJECT_DIALOG, shadowOf(activity).getResultCode());
    }

    @Test
    public void manualCheckOffersNewerVersion() throws Exception {
        open();
        // The server is restarted with 7 once the screen is open, so the check finds v1.0.7 as an
        // update that may be declined.
        Screen.startServer(7, false);
        Screen.click("检查更新");
        // The check's answer arrives later than the click, so the test waits for a dialog to
        // appear instead of asserting at once.
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.0.7", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue((long) SharedPreferencesUtil.getData(Constant.Key.CHECK_VERSION_TIME, 0L) > 0);
        // The default passed to getData is the opposite of the expected value, so a missing key
        // fails the assertion instead of passing by chance.
        assertFalse((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_FORCED_UPGRADE, true));
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() throws Exception {
        open();
        Screen.startServer(8, true);
        Screen.click("检查更新");
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_FORCED_UPGRADE, false));
    }

    @Test
    public void manualCheckOfSameVersionSaysLatest() throws Exception {
        open();
        Screen.click("检查更新");
        Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedCheckSaysSo() throws Exception {
        open();
        // The server is started and stopped at once, which leaves nothing to answer the check, so
        // the check must end in the failure toast.
        Screen.startServer(6, false).stop();
        Screen.click("检查更新");
        Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
