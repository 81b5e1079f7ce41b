/*
 * Main label-printing screen: it loads the stored project's label from assets, shows the label's
 * data-source elements as input rows, and turns what is typed into a print XML for a
 * LabelPrintController. getLabelForAssets builds a template XML with one placeholder per Text,
 * QRCode or Code binding, and at print time replaceXML swaps each placeholder for the escaped
 * input of its row. Connect, preview and print all go through the presenter's Bluetooth permission
 * request and arrive in starLabelPrint, where the onlyOpenBluetooth and isPreview flags tell which
 * action was asked for. Link changes come back from BluetoothLinkFragment through updateLinkState
 * into currentBluetoothData.
 */
package com.android.labelprintsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.imaging.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopupext.listener.CommonPickerListener;
import app.printer.BluetoothUtil;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;
import app.printer2.PrinterInstance;
import renvivel.PrintParamCommands;
import labelprint.LabelPrintController;
import labelprint.PrintResult;
import printer.callback.PrinterCallbackAdapter;

import com.android.labelprintsdk.activity.SetActivity;
import com.android.labelprintsdk.adapter.ElementAdapter;
import com.android.labelprintsdk.databinding.ViewMainBinding;
import com.android.labelprintsdk.dialog.ProjectPopup;
import com.android.labelprintsdk.fragment.BluetoothLinkFragment;
import com.android.labelprintsdk.fragment.TableImportFragment;
import com.android.labelprintsdk.mode.BluetoothData;
import com.android.labelprintsdk.mode.ProjectData;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.common.Constant;
import com.common.base.BaseActivity;
import com.common.utils.SharedPreferencesUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.DATATYPE;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;
import com.lxj.xpopupext.popup.CommonPickerPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class MainActivity extends BaseActivity<ViewMainBinding, MainTabPresenter> implements View.OnClickListener {

    /**
     * starLabelPrint overwrites this with labelModel.defaultXml before each replaceXML, so after a
     * print it holds the last XML that was filled in.
     */
    String curPrintXml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><PrintType>1004</PrintType><Text>Text1</Text><Text>address</Text><Code>3123123</Code></Print></Data>";
    private LabelModel labelModel;
    /**
     * The input elements in label order; index i here and row i of the adapter refer to the same
     * element, which isAllDataInput, replaceXML and saveElementList depend on.
     */
    private List<ElementBase> elementList = new ArrayList<>();
    private ElementAdapter adapter;
    private LabelPrintController printer;
    private BluetoothLinkFragment bluetoothLinkFragment;
    private BluetoothData currentBluetoothData;
    /**
     * Set by the connect button so that the next permission grant only opens the device picker;
     * starLabelPrint clears it.
     */
    private boolean onlyOpenBluetooth;
    /**
     * isPreview picks preview over direct print; isPrinting makes starLabelPrint refuse a second
     * print while one is running.
     */
    private boolean isPreview, isPrinting;

    /**
     * Runs when a project is picked from the popup: the first file in that project's label folder
     * is loaded, and the controller is pointed at the project name read back from preferences
     * rather than from entity.
     */
    ProjectPopup.OnProjectPopupCallBack projectPopupCallBack = new ProjectPopup.OnProjectPopupCallBack() {
        @Override
        public void onCheckProject(ProjectData entity) {
            String[] labelFiles = FileUtils.getAssetsFileNames(MainActivity.this, entity.getProjectName() + "/label");
            getLabelForAssets(Arrays.asList(labelFiles).get(0));
            printer.setLabelName(FileUtils.getCheckProjectName());
            printer.loadLabelTypes(MainActivity.this, FileUtils.getCheckProjectName());
            mViewBinding.ivLabelImg.setImageBitmap(FileUtils.getImgFromAssets(MainActivity.this));
        }
    };

    /**
     * Replaces elementList with the label's input elements and rebuilds labelModel.defaultXml. If
     * the label can't be loaded, the stored project is removed and the project picker is shown
     * again, and the list stays empty.
     */
    private void getLabelForAssets(String labelName) {
        elementList.clear();
        labelModel = FileUtils.getLabels(MainActivity.this, FileUtils.getCheckProjectName(), labelName);
        if (labelModel == null) {
            FileUtils.removeProject();
            mPresenter.showProjectPop(MainActivity.this, projectPopupCallBack);
            return;
        }
        // The label name is stored only after a successful load, so getImgFromAssets and
        // showLabelDialog use the label that is actually shown.
        FileUtils.saveLabelName(labelName);
        mViewBinding.tvLabelName.setText(labelModel.LabelName);

        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        builder.append("<Data>");
        builder.append("<Print>");
        // modelId
        builder.append("<ModelId>" + labelModel.ModelId + "</ModelId>");

        // index counts the Text placeholders written so far, starting at 1; QRCode and Code
        // placeholders carry the binding name itself.
        int index = 1;
        for (int i = 0; i < labelModel.getElements().size(); i++) {
            ElementBase e = labelModel.getElements().get(i);
            // Only data-source elements with a non-empty name become input rows, and only their
            // first binding is used.
            if (e.dataType == DATATYPE.DATASOURCE && !TextUtils.isEmpty(e.name)) {
                String bindName = e.binding.get(0);

                // The order of these tests matters: "QRCode" contains "Code", so QRCode has to be
                // tested first, and a binding containing "Text" takes precedence over both.
                // Example: a binding "QRCode1" writes <QRCode>QRCode1</QRCode>.
                if (bindName.contains("Text")) {
                    // Text placeholders are numbered by count, not by binding: elements bound to
                    // "Text3" and "Text5" get placeholders "Text1" and "Text2" here.
                    builder.append("<Text>Text" + index + "</Text>");
                    elementList.add(e);
                    index++;
                } else if (bindName.contains("QRCode")) {
                    builder.append("<QRCode>" + e.binding.get(0) + "</QRCode>");
                    elementList.add(e);
                } else if (bindName.contains("Code")) {
                    builder.append("<Code>" + e.binding.get(0) + "</Code>");
                    elementList.add(e);
                }
            }
        }
        // The k-th <Text> is read back as field "Textk", the one a "Textk" binding reads, so a
        // binding numbered past the text count (a lone "Text2") gets the placeholders up to it.
        for (ElementBase e : elementList) {
            String bindName = e.binding.get(0);
            // Only "Text" followed by digits adds padding; a binding such as "Text" or "MyText1"
            // adds none.
            if (bindName.matches("Text\\d+")) {
                // substring(4) drops the "Text" prefix, and the loop continues from the current
                // index, so no placeholder is written twice. Example: after the first loop index
                // is 3; "Text3" adds Text3 (index becomes 4), then "Text5" adds Text4 and Text5,
                // so Text1 to Text5 all exist.
                for (int k = Integer.parseInt(bindName.substring(4)); index <= k; index++) {
                    builder.append("<Text>Text" + index + "</Text>");
                }
            }
        }

        builder.append("</Print>");
        builder.append("</Data>");

        // The finished template is kept on the model, and starLabelPrint copies it before every
        // print.
        labelModel.defaultXml = builder.toString();

        // The adapter and layout manager are created once; when the label changes, the same
        // adapter just gets the new list.
        if (adapter == null) {
            adapter = new ElementAdapter();
            mViewBinding.rvElement.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        }
        mViewBinding.rvElement.setAdapter(adapter);
        adapter.setNewInstance(elementList);
    }

    @Override
    protected int createLayout() {
        return R.layout.view_main;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When another screen, such as the settings screen opened from the title bar, returns this
        // result code, the project picker is opened again.
        if (resultCode == Constant.ResultCode.SHOW_PROJECT_DIALOG) {
            mPresenter.showProjectPop(MainActivity.this, projectPopupCallBack);
        }
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }

    /** The names of the label's input elements, the columns an imported table must have. */
    public ArrayList<String> getLabelNames() {
        // The names follow elementList order; the list is empty when no label has been loaded.
        ArrayList<String> names = new ArrayList<>();
        for (ElementBase element : elementList) {
            names.add(element.name);
        }
        return names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((KMApplication) getApplication()).mainActivity = this;
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Adjust-pan shifts the window so that a focused input row stays visible above the soft
        // keyboard.
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        //检测标签项目
        if (!FileUtils.isCheckProject()) {
            // With no stored project the picker is shown; otherwise the stored label and its
            // preview image are loaded again.
            mPresenter.showProjectPop(MainActivity.this, projectPopupCallBack);
        } else {
            getLabelForAssets(FileUtils.getLabelName());
            mViewBinding.ivLabelImg.setImageBitmap(FileUtils.getImgFromAssets(MainActivity.this));
        }
        mPresenter.checkSelfPermission(this);
        mPresenter.isPrivacyOk(this);
        // The controller gets the project name stored at this point; projectPopupCallBack updates
        // it later when the project changes.
        printer = new LabelPrintController(this, FileUtils.getCheckProjectName());
        printer.setCallback(kmSimpleCallback);
        init();
        //获取上次检查版本时间
        Object lastCheckTime = SharedPreferencesUtil.getData(Constant.Key.CHECK_VERSION_TIME, Long.parseLong("1680742734000"));
        // A version check runs when a forced upgrade is flagged or when at least
        // Constant.DAY_TIME_MILLIS has passed since the stored check time. That time is read as an
        // Object and parsed from its string form, so it must print as a whole number.
        boolean isForced = (boolean) SharedPreferencesUtil.getData(Constant.Key.IS_FORCED_UPGRADE, false);
        if (isForced || System.currentTimeMillis() - Long.parseLong(String.valueOf(lastCheckTime)) >= Constant.DAY_TIME_MILLIS) {
            mPresenter.checkVersion(this, true);
        }
    }

    private void init() {
        // The density field starts at 6, and starLabelPrint subtracts 1, so the default density
        // sent is 5.
        mViewBinding.edtNum2.setText("6");
        mViewBinding.tabEditInput.setOnClickListener(this);
        mViewBinding.tabTableImport.setOnClickListener(this);
        mViewBinding.tvCleanData.setOnClickListener(this);
        mViewBinding.tvPrintPreview.setOnClickListener(this);
        mViewBinding.tvPrint.setOnClickListener(this);
        mViewBinding.tvLinkBluetooth.setOnClickListener(this);
        mViewBinding.tvClose.setOnClickListener(this);
        mViewBinding.tvLabelName.setOnClickListener(this);
        mViewBinding.titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                OnTitleBarListener.super.onLeftClick(titleBar);
            }

            @Override
            public void onTitleClick(TitleBar titleBar) {
                OnTitleBarListener.super.onTitleClick(titleBar);
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                OnTitleBarListener.super.onRightClick(titleBar);
                Intent intent = new Intent(MainActivity.this, SetActivity.class);
                // Settings opens for a result; its result code is handled in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLabelName:
                showLabelDialog();
                break;
            case R.id.tabEditInput:
                mViewBinding.tvTab2.setVisibility(View.GONE);
                mViewBinding.tvTab1.setVisibility(View.VISIBLE);
                showTableImport(false);
                break;
            case R.id.tvCleanData:
                //清除内容
                for (ElementBase element : elementList) {
                    // Contents are cleared on the elements themselves, and the list is then
                    // redrawn.
                    element.content = "";
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tabTableImport:
                mViewBinding.tvTab2.setVisibility(View.VISIBLE);
                mViewBinding.tvTab1.setVisibility(View.GONE);
                showTableImport(true);
                break;
            case R.id.tvClose: {
                // updateLinkState makes this button visible when a link is reported, which is also
                // when currentBluetoothData is set.
                bluetoothLinkFragment.closeBluetooth(currentBluetoothData);
                return;
            }
            case R.id.tvLinkBluetooth: {
                // Connect, preview and print all ask for the Bluetooth permission first; the flags
                // set here tell starLabelPrint what to do once it is granted.
                onlyOpenBluetooth = true;
                mPresenter.initBluetoothPermission(this);
                break;
            }
            case R.id.tvPrintPreview: {
                isPreview = true;
                mPresenter.initBluetoothPermission(this);
                break;
            }
            case R.id.tvPrint: {
                isPreview = false;
                mPresenter.initBluetoothPermission(this);
                break;
            }
        }
    }

    /** The table-import tab shows a TableImportFragment in place of the input rows. */
    private void showTableImport(boolean show) {
        // The fragment is added once and kept; later toggles only switch visibility. commitNow
        // attaches it before its container is shown.
        if (show && getSupportFragmentManager().findFragmentById(R.id.lyTableImport) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.lyTableImport, new TableImportFragment()).commitNow();
        }
        findViewById(R.id.lyTableImport).setVisibility(show ? View.VISIBLE : View.GONE);
        mViewBinding.rvElement.setVisibility(show ? View.GONE : View.VISIBLE);
        mViewBinding.tvCleanData.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    PrinterCallbackAdapter kmSimpleCallback = new PrinterCallbackAdapter() {
        @Override
        public void onConnStateChange(PrinterDevice printerDevice, ConnectionState connectionState, Object attachment) {
            // Only a disconnect is acted on, and only while a device is stored; other callbacks
            // are left empty.
            if (connectionState == null) return;
            if (connectionState == ConnectionState.Disconnected) {
                if (currentBluetoothData != null) {
                    bluetoothLinkFragment.closeBluetooth(currentBluetoothData);
                }
            }
        }

        @Override
        public void onPrinterStateChange(PrinterDevice printerDevice, PrinterState printerState, Object attachment) {

        }

        @Override
        public void onPrinterRespond(PrinterDevice printerDevice, PrinterParam printerParam, Object attachment) {

        }

        @Override
        public void onPrintProgress(PrinterDevice printerDevice, Bitmap bitmap, PrintStage printStage, Object attachment) {

        }
    };

    /**
     * Stops at the first empty row and names that element in a toast; an empty element list
     * passes.
     */
    private boolean isAllDataInput() {
        //检查输入
        for (int i = 0; i < elementList.size(); i++) {
            ElementBase element = elementList.get(i);
            String inputContent = adapter.getInputContent(i);
            if (TextUtils.isEmpty(inputContent)) {
                ToastUtil.show("请输入" + element.name);
                return false;
            }
        }
        return true;
    }

    /**
     * The BLUETOOTH_LINK status stores the device and shows it as connected; any other status
     * clears currentBluetoothData, so the next print opens the device picker instead.
     */
    private void updateLinkState(BluetoothData bluetoothData) {
        if (bluetoothData.getLinkStatus() == Constant.Quick.BLUETOOTH_LINK) {
            currentBluetoothData = bluetoothData;
            // Only the T20 path has a PrinterInstance; a T10 printer is driven by its own driver.
            if (PrinterInstance.getInstance() != null) {
                // DEVICE_INFO is sent only when a PrinterInstance exists.
                PrinterInstance.getInstance().setParams(PrintParamCommands.DEVICE_INFO);
            }
            mViewBinding.tvLinkBluetooth.setText(bluetoothData.getName());
            mViewBinding.tvLinkBluetooth.setTextColor(getResources().getColor(R.color.ffdf73));
            mViewBinding.tvClose.setVisibility(View.VISIBLE);
            mViewBinding.ivLogo.setImageResource(R.mipmap.ic_bluetooth_check);
        } else {
            currentBluetoothData = null;
            mViewBinding.tvClose.setVisibility(View.GONE);
            mViewBinding.tvLinkBluetooth.setText("点击连接设备");
            mViewBinding.tvLinkBluetooth.setTextColor(getResources().getColor(R.color.colorWhite));
            mViewBinding.ivLogo.setImageResource(R.mipmap.ic_blue_tooth);
        }
    }

    /**
     * 打开蓝牙
     */
    private void openBluetooth() {
        // The fragment is created once and bound to the controller; its link callback is posted to
        // the UI thread because updateLinkState changes views.
        if (bluetoothLinkFragment == null) {
            bluetoothLinkFragment = BluetoothLinkFragment.newInstance(printer);
            bluetoothLinkFragment.setLinkCallBack(data -> runOnUiThread(() -> updateLinkState(data)));
        }
        // If the Bluetooth check fails, nothing is shown, but the fragment is kept for later.
        if (!BluetoothUtil.checkBluetooth(this)) {
            return;
        }
        bluetoothLinkFragment.show(getSupportFragmentManager(), "dialog_fragment");
    }

    /**
     * 替换最新xml
     */
    private void replaceXML() {
        // Each row replaces only the first matching placeholder in curPrintXml, so curPrintXml
        // must start from the fresh template. Example: a row bound to "Code" with input "A&B"
        // turns <Code>Code</Code> into <Code>A&amp;B</Code>.
        for (int i = 0; i < elementList.size(); i++) {
            ElementBase element = elementList.get(i);
            String bindName = element.binding.get(0);
            // 输入内容按XML转义，并作为字面替换文本
            String inputContent = Matcher.quoteReplacement(TextUtils.htmlEncode(adapter.getInputContent(i)));
            // Text elements are matched by their binding name here; getLabelForAssets wrote "Text1",
            // "Text2" and so on up to the highest "Textk" binding, so each such binding has its own.
            if (bindName.contains("Text")) {
                curPrintXml = curPrintXml.replaceFirst("<Text>" + bindName + "</Text>", "<Text>" + inputContent + "</Text>");
            } else if (bindName.contains("QRCode")) {
                curPrintXml = curPrintXml.replaceFirst("<QRCode>" + bindName + "</QRCode>", "<QRCode>" + inputContent + "</QRCode>");
            } else if (bindName.contains("Code")) {
                curPrintXml = curPrintXml.replaceFirst("<Code>" + bindName + "</Code>", "<Code>" + inputContent + "</Code>");
            }
        }
    }

    /**
     * Copies each row's input into its element and clears m_owner on every element, then writes
     * the list under ELEMENT_LIST followed by the label name.
     */
    private void saveElementList(String labelName) {
        for (int i = 0; i < elementList.size(); i++) {
            ElementBase element = elementList.get(i);
            element.m_owner = null;
            element.content = adapter.getInputContent(i);
        }
        SharedPreferencesUtil.putListData(Constant.Key.ELEMENT_LIST + labelName, elementList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The link is closed on destroy only when a device is stored.
        if (bluetoothLinkFragment != null && currentBluetoothData != null) {
            bluetoothLinkFragment.closeBluetooth(currentBluetoothData);
        }
    }

    /**
     * 显示无蓝牙权限时的提示界面
     */
    private void showExceptionDialog() {
        // The dialog can't be dismissed by tapping outside it: cancel finishes the activity, and
        // confirm opens this app's settings page.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage(R.string.selector_permissions_hint)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        finish();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        startAppSettings();
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page for this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.RequestCode.REQUEST_PERMISSION_BLUETOOTH) {
            // Only the first grant result is checked; a grant leads to starLabelPrint, and a
            // denial shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                starLabelPrint();
            } else {
                showExceptionDialog();
            }
        }
    }

    /**
     * Offers the project's label files without ".xml" and preselects the stored label;
     * defaultPosition stays 0 when the stored name isn't found.
     */
    private void showLabelDialog() {
        String projectName = FileUtils.getCheckProjectName();
        String[] labelFiles = FileUtils.getAssetsFileNames(this, projectName + "/label");
        List<String> labelNames = Arrays.asList(labelFiles);
        String curLabelName = FileUtils.getLabelName();
        int defaultPosition = 0;
        for (int i = 0; i < labelNames.size(); i++) {
            String labelFile = labelNames.get(i);
            if (curLabelName.equals(labelFile)) {
                defaultPosition = i;
            }
            // Arrays.asList has a fixed size but supports set, so the names are rewritten in
            // place, for example "a.xml" to "a".
            labelNames.set(i, labelFile.replace(".xml", ""));
        }
        CommonPickerPopup pickerPopup = new CommonPickerPopup(this);
        pickerPopup.setPickerData(labelNames).setCurrentItem(defaultPosition);
        pickerPopup.setCommonPickerListener(new CommonPickerListener() {
            @Override
            public void onItemSelected(int postion, String entity) {
                mViewBinding.tvLabelName.setText(entity);
                // ".xml" is appended again to rebuild the file name from the shown name.
                getLabelForAssets(entity + ".xml");
                mViewBinding.ivLabelImg.setImageBitmap(FileUtils.getImgFromAssets(MainActivity.this));
            }

            @Override
            public void onCancel() {

            }
        });

        new XPopup.Builder(this).asCustom(pickerPopup).show();
    }

    private void starLabelPrint() {
        // A connect request, or a direct print with no device linked, opens the device picker
        // instead; a preview may run without a link.
        if (onlyOpenBluetooth || (!isPreview && currentBluetoothData == null)) {
            onlyOpenBluetooth = false;
            openBluetooth();
            return;
        }

        if (!isAllDataInput()) {
            return;
        }

        if (isPrinting) {
            ToastUtil.show("等待打印完成");
            return;
        }

        // The density shown minus 1 becomes printDensity; the paper type string is parsed as the
        // integer gap type.
        printer.printDensity = (mViewBinding.edtNum2.getCurrentNum() - 1);
        printer.gapType = Integer.parseInt(mViewBinding.tabView.getPaperType());

        // Starting from the template restores every placeholder that replaceXML needs.
        curPrintXml = labelModel.defaultXml;
        isPrinting = true;
        replaceXML();
        PrintResult ret = null;
        if (isPreview) {
            // The boolean tells the controller whether a printer is linked. onClickPrint clears
            // the flags and restarts the permission flow as a direct print, and onPageNumChange
            // copies the page count into the page field.
            ret = printer.printWithCallback(curPrintXml, currentBluetoothData != null, new LabelPrintController.PrintListener() {
                @Override
                public void onClickPrint() {
                    isPrinting = false;
                    isPreview = false;
                    mPresenter.initBluetoothPermission(MainActivity.this);
                }

                @Override
                public void onPageNumChange(String pageNum) {
                    mViewBinding.edtPageNum.setText(pageNum);
                }
            });
        } else {
            //直接打印
            ret = printer.printCopies(curPrintXml, mViewBinding.edtPageNum.getCurrentNum());
        }

        // isPrinting is cleared as soon as the call returns; the result is shown as a toast unless
        // its text contains "取消" (cancel).
        isPrinting = false;
        if (ret != null && !ret.toString().contains("取消")) {
            ToastUtil.show(ret.toString());
        }
    }

}
