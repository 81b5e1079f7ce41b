/*
 * Drives MainActivity under Robolectric through the privacy popup, the project and label pickers,
 * the input rows, the tabs, the permission prompts, the print buttons, the settings round trip and
 * the automatic update check. setUp gives each test fresh preferences and an update server that
 * reports the app's own version code. Tests reach the main screen with launch or launchWithDemo
 * and read the rows with rowTitles and input. answerPermission feeds permission results back the
 * way the platform does. recordPrints swaps the activity's printer field for a
 * RecordingController, so print actions are recorded as strings and nothing goes to a printer.
 */
package com.android.labelprintsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.labelprintsdk.activity.SetActivity;
import com.android.labelprintsdk.activity.WebViewActivity;
import com.android.labelprintsdk.dialog.ProjectPopup;
import com.android.labelprintsdk.mode.BluetoothData;
import com.brabevia.kmlib.kmprintsdk.model.dataModel.XmlDataModel;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;
import com.common.widget.NumEditView2;

import labelprint.LabelPrintController;
import labelprint.PrintResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fixed 360x720dp xhdpi screen keeps the number of rows laid out the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MainActivityTest {

    /** The request code of the start-up Bluetooth check (KMPermissionBase.REQUEST_BLUETOOTH). */
    static final int START_REQUEST = 103;

    @Before
    public void setUp() throws Exception {
        // Each test starts as a fresh install, with no consent, project or last check time saved.
        Screen.freshPreferences();
        Screen.startServer(BuildConfig.VERSION_CODE, false);
    }

    static MainActivity launch() {
        // setup runs the activity through create, start and resume; idling then runs the work it
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        return activity;
    }

    /** A launch with the privacy consent given and the Demo project chosen. */
    static MainActivity launchWithDemo() {
        // Preset consent skips the privacy popup, so the first window is the project picker.
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        MainActivity activity = launch();
        // Selects Demo in the picker and confirms it, which loads that project's first label.
        Screen.click("Demo");
        Screen.click("确定");
        return activity;
    }

    static boolean projectPickerShown() {
        // Looks through every window root that Screen reports and returns true if any root with
        // children holds a ProjectPopup at any depth.
        for (View root : Screen.roots()) {
            if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0 && contains((ViewGroup) root)) return true;
        }
        return false;
    }

    /**
     * Depth-first search for a ProjectPopup below the group.
     */
    private static boolean contains(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ProjectPopup) return true;
            if (child instanceof ViewGroup && contains((ViewGroup) child)) return true;
        }
        return false;
    }

    /**
     * Reads only the children that are laid out. Tests that compare this list with getLabelNames
     * rely on every row fitting on the screen.
     */
    static List<String> rowTitles(MainActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvElement);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The child index equals the adapter position only while the list is scrolled to its top.
     */
    static EditText input(MainActivity activity, int row) {
        RecyclerView rv = activity.findViewById(R.id.rvElement);
        return rv.getChildAt(row).findViewById(R.id.edtContent);
    }

    /** The Bluetooth permissions held already, as after an earlier grant. */
    static void grantBluetooth() {
        // Grants at the application level, so permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Answers the pending permission request as the platform does: the permission screen's result
     * goes to the activity, which hands it to onRequestPermissionsResult.
     */
    static void answerPermission(MainActivity activity, int requestCode, boolean grant) {
        // Takes the last recorded request and asserts its code, so the test fails at once if the
        // wrong prompt is pending.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is also recorded on the application, so later permission checks see it.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Builds the result intent with the permission names and results under the extra keys that
        // the platform's permission result path reads.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who string makes Activity handle this as a permission
        // result rather than an ordinary activity result.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "permission"));
        Screen.idle();
    }

    /**
     * Uses the request code of the connect and print buttons.
     */
    static void answerPermission(MainActivity activity, boolean grant) {
        answerPermission(activity, Constant.RequestCode.REQUEST_PERMISSION_BLUETOOTH, grant);
    }

    @Test
    public void privacyPopupShowsUntilAccepted() {
        // The popup shows until the user agrees; the consent is then saved, and the next launch
        // does not ask again.
        launch();
        assertNotNull(Screen.find("用户协议与隐私政策"));
        Screen.click("同意");
        assertNull(Screen.find("用户协议与隐私政策"));
        assertTrue((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_PRIVACY_OK, false));
        launch();
        assertNull(Screen.find("用户协议与隐私政策"));
    }

    @Test
    public void privacyLinksOpenAgreementAndPolicy() {
        MainActivity activity = launch();
        TextView content = Screen.find("阅读并同意《用户服务协议》与《隐私政策》");
        // The consent text holds two links: the first opens the agreement and the second the
        // privacy policy, each in WebViewActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(Constant.Url.PROTOCOL_URL, agreement.getStringExtra(Constant.Key.WEB_URL));
        assertEquals("用户服务协议", agreement.getStringExtra(Constant.Key.TITLE));
        links[1].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.Url.PRIVACY_URL, privacy.getStringExtra(Constant.Key.WEB_URL));
        assertEquals("隐私政策", privacy.getStringExtra(Constant.Key.TITLE));
    }

    @Test
    public void privacyCancelGoesHomeAndKeepsAsking() {
        MainActivity activity = launch();
        // Refusing sends the HOME intent but leaves the popup up, with consent still unsaved.
        Screen.click("不同意");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNotNull(Screen.find("用户协议与隐私政策"));
        assertFalse((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_PRIVACY_OK, false));
    }

    @Test
    public void freshInstallPicksProjectAndLoadsItsFirstLabel() {
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        MainActivity activity = launch();
        assertTrue(projectPickerShown());
        // Confirming with no project selected shows a toast and keeps the picker open.
        Screen.click("确定");
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertTrue(projectPickerShown());

        Screen.click("Demo");
        Screen.click("确定");
        assertFalse(projectPickerShown());
        assertEquals("Demo", FileUtils.getCheckProjectName());
        // The first asset file under Demo/label becomes the saved label name.
        String first = FileUtils.getAssetsFileNames(activity, "Demo/label")[0];
        assertEquals(first, FileUtils.getLabelName());
        TextView name = activity.findViewById(R.id.tvLabelName);
        assertEquals(activity.getLabelModel().LabelName, name.getText().toString());
        assertFalse(activity.getLabelNames().isEmpty());
        assertEquals(activity.getLabelNames(), rowTitles(activity));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.ivLabelImg)).getDrawable());
        // The activity's controller is built for the Demo project, and the label's types have been
        // loaded into it.
        LabelPrintController printer = ReflectionHelpers.getField(activity, "printer");
        assertEquals("Demo", ReflectionHelpers.getField(printer, "labelName"));
        assertFalse(printer.labelTypes.isEmpty());

        // A second launch restores the saved project and label without showing the picker.
        MainActivity again = launch();
        assertFalse(projectPickerShown());
        assertEquals(name.getText().toString(), ((TextView) again.findViewById(R.id.tvLabelName)).getText().toString());
        assertEquals(activity.getLabelNames(), rowTitles(again));
    }

    @Test
    public void labelPickerListsProjectLabelsAndLoadsTheChoice() {
        MainActivity activity = launchWithDemo();
        String[] files = FileUtils.getAssetsFileNames(activity, "Demo/label");
        // Tapping the label name opens the label picker, which lists each file of the project
        // without its .xml suffix.
        Screen.click(((TextView) activity.findViewById(R.id.tvLabelName)).getText().toString());
        for (String file : files) {
            assertNotNull(file, Screen.find(file.replace(".xml", "")));
        }
        String last = files[files.length - 1];
        Screen.click(last.replace(".xml", ""));
        Screen.click("确定");
        assertEquals(last, FileUtils.getLabelName());
        assertEquals(activity.getLabelNames(), rowTitles(activity));
    }

    @Test
    public void inputRowsShowNamesAndClearEmptiesThem() {
        MainActivity activity = launchWithDemo();
        List<String> names = activity.getLabelNames();
        for (int i = 0; i < names.size(); i++) {
            // Each row's hint is the fixed prefix followed by the row's name, in the same order as
            // getLabelNames.
            assertEquals("请输入" + names.get(i), input(activity, i).getHint().toString());
            input(activity, i).setText("x" + i);
        }
        Screen.click("清空");
        for (int i = 0; i < names.size(); i++) {
            assertEquals("", input(activity, i).getText().toString());
        }
    }

    @Test
    public void tabsSwitchTheUnderline() {
        MainActivity activity = launchWithDemo();
        Screen.click("表格导入");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTab2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTab1).getVisibility());
        Screen.click("输入编辑");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTab1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTab2).getVisibility());
    }

    /**
     * Stands for the print controller where a test reaches it: the controller waits for its
     * preview/print dialog in a nested loop, which Robolectric's main thread cannot leave (the
     * controller's own tests run it on a thread of its own).
     */
    static class RecordingController extends LabelPrintController {
        /**
         * Records calls in order, as "preview <showDialog> <xml>" or "print <copies> <xml>".
         */
        final List<String> calls = new ArrayList<>();

        RecordingController(MainActivity activity) {
            // Takes the saved project name, so the controller matches the project that was loaded.
            super(activity, FileUtils.getCheckProjectName());
        }

        @Override
        public PrintResult printWithCallback(String xml, boolean showDialog, PrintListener listener) {
            calls.add("preview " + showDialog + " " + xml);
            // Returns SUCCESS without opening a dialog, so the activity goes on as if the print
            // worked.
            return PrintResult.SUCCESS;
        }

        @Override
        public PrintResult printCopies(String xml, int copies) {
            calls.add("print " + copies + " " + xml);
            return PrintResult.SUCCESS;
        }
    }

    static RecordingController recordPrints(MainActivity activity) {
        RecordingController controller = new RecordingController(activity);
        // Called after launch, so it replaces whatever controller the activity built when it
        // started.
        ReflectionHelpers.setField(activity, "printer", controller);
        return controller;
    }

    @Test
    public void emptyInputIsRefusedByName() {
        grantBluetooth();
        MainActivity activity = launchWithDemo();
        RecordingController printer = recordPrints(activity);
        // With every row cleared, the preview is refused with the first row's name in the toast,
        // and no call is recorded.
        Screen.click("清空");
        Screen.click("打印预览");
        answerPermission(activity, true);
        assertEquals("请输入" + activity.getLabelNames().get(0), ShadowToast.getTextOfLatestToast());
        assertTrue(printer.calls.isEmpty());
    }

    @Test
    public void previewFillsEveryInputIntoThePrintData() {
        grantBluetooth();
        MainActivity activity = launchWithDemo();
        RecordingController printer = recordPrints(activity);
        List<String> names = activity.getLabelNames();
        for (int i = 0; i < names.size(); i++) {
            // The "&" checks escaping: each value must show up in the XML as "&amp;".
            input(activity, i).setText("值" + i + "&");
        }
        Screen.click("打印预览");
        answerPermission(activity, true);
        assertEquals(1, printer.calls.size());
        String call = printer.calls.get(0);
        // The preview is requested with showDialog false and carries the label's ModelId.
        assertTrue(call, call.startsWith("preview false <?xml"));
        assertTrue(call, call.contains("<ModelId>" + activity.getLabelModel().ModelId + "</ModelId>"));
        for (int i = 0; i < names.size(); i++) {
            assertTrue(call, call.contains(">值" + i + "&amp;</"));
        }
        // The activity also set printDensity 5 and gapType 1 on the controller before the preview.
        assertEquals(5, printer.printDensity);
        assertEquals(1, printer.gapType);
    }

    static String demoLabel() throws IOException {
        // Reads the sample label from the app's assets as UTF-8.
        return new String(RuntimeEnvironment.getApplication().getAssets().open("Demo/label/demo.xml").readAllBytes(), UTF_8);
    }

    /** Writes a label file and starts MainActivity on it, as the app opens a saved label path, project "Demo". */
    static MainActivity launchWithLabel(String fileName, String xml) throws IOException {
        // Writes the label into the files directory and saves its full path as the label name, so
        // the activity opens a file path rather than an asset name.
        File label = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        Files.write(label.toPath(), xml.getBytes(UTF_8));
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        FileUtils.saveProjectName("Demo");
        FileUtils.saveLabelName(label.getPath());
        grantBluetooth();
        return launch();
    }

    /**
     * A label with more input rows than the screen shows (the sample label's text field seven
     * times), opened from a file as a saved label: what is typed into each row, scrolled away and
     * back, is what prints.
     */
    @Test
    public void inputsOfRowsScrolledAwayReachThePrintData() throws Exception {
        String demo = demoLabel();
        // (?s) lets the dot match line breaks, and the lazy match stops at the first closing
        // element tag, so only the first type-6 element is taken.
        Matcher text = Pattern.compile("(?s)<element type=\"6\">.*?</element>").matcher(demo);
        assertTrue(text.find());
        StringBuilder texts = new StringBuilder();
        // Seven copies of that element, bound Text1 to Text7, take the place of the original one.
        for (int i = 1; i <= 7; i++) texts.append(text.group().replace("Text1", "Text" + i));
        MainActivity activity = launchWithLabel("rows.xml", demo.replace(text.group(), texts));
        RecordingController printer = recordPrints(activity);
        RecyclerView rv = activity.findViewById(R.id.rvElement);
        int rows = activity.getLabelNames().size();
        // Fewer children than rows shows that some rows are off screen and must be scrolled to.
        assertTrue(rv.getChildCount() < rows);
        for (int i = 0; i < rows; i++) {
            // Each row is scrolled into view before typing, because a holder exists only for
            // positions that are laid out.
            rv.scrollToPosition(i);
            Screen.idle();
            ((EditText) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edtContent)).setText("R" + i);
        }
        // Scrolling back makes rows rebind, so each typed value must survive rebinding to reach
        // the print data.
        rv.scrollToPosition(0);
        Screen.idle();
        Screen.click("打印预览");
        answerPermission(activity, true);
        String call = printer.calls.get(0);
        for (int i = 0; i < rows; i++) {
            assertTrue(call, call.contains(">R" + i + "</"));
        }
    }

    /** The sample label with its text field bound "Text2", past the label's one text field: the input prints. */
    @Test
    public void textBoundPastTheTextCountGetsItsInput() throws Exception {
        String demo = demoLabel();
        // Binds the only text field to Text2 instead of Text1.
        MainActivity activity = launchWithLabel("text2.xml", demo.replace("Text1", "Text2"));
        RecordingController printer = recordPrints(activity);
        for (int i = 0; i < activity.getLabelNames().size(); i++) {
            input(activity, i).setText("v" + i);
        }
        Screen.click("打印预览");
        answerPermission(activity, true);
        // Drops the "preview false " prefix and keeps only the XML.
        String xml = printer.calls.get(0).substring("preview false ".length());
        // XmlDataModel parses the XML; the first record must hold the first row's input under
        // Text2.
        assertEquals("v0", new XmlDataModel().getData(xml).get(0).getAttrsValueByKey("Text2"));
    }

    @Test
    public void connectWithPermissionOpensTheDeviceSheet() {
        // With the adapter enabled and permissions held, the connect path opens the device sheet
        // rather than asking to turn Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        grantBluetooth();
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screen.click("Demo");
        Screen.click("确定");
        Screen.click("点击连接设备");
        answerPermission(activity, true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
        // Takes the activity through pause, stop and destroy at the end of the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void printWithoutADeviceOpensTheDeviceListInstead() {
        grantBluetooth();
        MainActivity activity = launchWithDemo();
        for (int i = 0; i < activity.getLabelNames().size(); i++) {
            input(activity, i).setText("v");
        }
        RecordingController printer = recordPrints(activity);
        Screen.click("打印");
        answerPermission(activity, true);
        // No device is linked and the adapter has not been enabled, so printing starts the
        // ACTION_REQUEST_ENABLE intent. The loop skips any other started intents until it finds
        // that one.
        Intent enable = shadowOf(activity).getNextStartedActivity();
        while (enable != null && !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.getAction())) {
            enable = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(enable);
        assertTrue(printer.calls.isEmpty());
    }

    @Test
    public void printWithADevicePrintsTheCopiesAsked() {
        grantBluetooth();
        MainActivity activity = launchWithDemo();
        RecordingController printer = recordPrints(activity);
        // Setting currentBluetoothData makes the activity treat a device as linked, so the print
        // goes through with the 3 copies typed.
        BluetoothData linked = new BluetoothData(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        ReflectionHelpers.setField(activity, "currentBluetoothData", linked);
        ((NumEditView2) activity.findViewById(R.id.edtPageNum)).setText("3");
        Screen.click("打印");
        answerPermission(activity, true);
        assertEquals(1, printer.calls.size());
        assertTrue(printer.calls.get(0), printer.calls.get(0).startsWith("print 3 <?xml"));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionExplainsAndConfirmOpensAppSettings() {
        MainActivity activity = launchWithDemo();
        // Denying the start-up request shows no dialog; only the connect request's denial below
        // explains itself.
        answerPermission(activity, START_REQUEST, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Screen.click("点击连接设备");
        answerPermission(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.selector_permissions_hint), shadowOf(dialog).getMessage().toString());
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Earlier started intents are drained just above, so the next intent read is the one from
        // the confirm button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's package through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void deniedPermissionCancelClosesTheScreen() {
        MainActivity activity = launchWithDemo();
        answerPermission(activity, START_REQUEST, false);
        Screen.click("打印");
        answerPermission(activity, false);
        // The negative button closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screen.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleBarRightOpensSettings() {
        MainActivity activity = launchWithDemo();
        Screen.click("设置");
        // Settings is started for a result, which is how the choice made there comes back.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void settingsChooseProjectBringsThePickerBackButBackDoesNot() {
        MainActivity activity = launchWithDemo();
        Screen.click("设置");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric does not carry results between activities, so each result of SetActivity is
        // handed to MainActivity through receiveResult.
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        settings.onBackPressed();
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Screen.idle();
        assertFalse(projectPickerShown());

        settings = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        // The choose-project entry returns a result that makes the project picker show again,
        // while back does not.
        Screen.click("选择项目");
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Screen.idle();
        assertTrue(projectPickerShown());
    }

    @Test
    public void automaticCheckRunsOnFirstLaunchAndNotAgainTheSameDay() throws Exception {
        // A server one version ahead makes the first launch show an update dialog whose title
        // carries that version.
        Screen.startServer(BuildConfig.VERSION_CODE + 1, false);
        launch();
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 v1.0." + (BuildConfig.VERSION_CODE + 1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // reset clears the recorded dialog, so a second launch the same day can be shown to open
        // none.
        ShadowAlertDialog.reset();
        launch();
        // Gives the check about half a second to answer before asserting that nothing appeared.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void automaticCheckRunsAgainWhenUpgradeIsForced() throws Exception {
        // A check time of now would normally skip the check, but the saved forced flag makes it
        // run; the dialog that appears cannot be cancelled.
        SharedPreferencesUtil.putData(Constant.Key.CHECK_VERSION_TIME, System.currentTimeMillis());
        SharedPreferencesUtil.putData(Constant.Key.IS_FORCED_UPGRADE, true);
        Screen.startServer(BuildConfig.VERSION_CODE + 1, true);
        launch();
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void automaticCheckFindingNothingNewIsSilent() {
        launch();
        // Waits until the check has saved a time past the fixed value in the condition, which
        // shows it ran.
        Screen.waitFor(() -> (long) SharedPreferencesUtil.getData(Constant.Key.CHECK_VERSION_TIME, 0L) > 1680742734000L);
        Screen.idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A check that finds nothing new shows no toast or dialog and leaves the forced flag
        // false.
        assertFalse((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_FORCED_UPGRADE, true));
    }
}
