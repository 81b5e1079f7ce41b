/*
 * Receives app-wide printer broadcasts and turns printer-layer callbacks into broadcasts.
 * onReceive acts only on the connect action. It builds a PrinterDevice from the intent's "device",
 * "address" and "type" extras, copies it into the shared helper device, then either probes the
 * printer type on a looper thread or connects by the T10 or T20 path. The static mRenviVelCallback
 * receives connection, status, response and progress events. It reposts most of them onto
 * mHandler, mirrors state into both the helper device and the sync printer, and rebroadcasts each
 * through the helper's activity with the enum ordinal under "value". Listeners must decode "value"
 * with the same enum order.
 */
package com.brabevia.kmlib.kmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.brabevia.kmlib.R;
import com.brabevia.kmlib.dialog.DialogWaiting;
import com.brabevia.kmlib.enumt.AdapterInfo;
import com.brabevia.kmlib.kmcommon.common.KMString;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrintResult;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterRespond;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterType;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;
import com.brabevia.kmlib.kmprintSync.KMPrintSync;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;
import com.brabevia.kmlib.renvivel.KMTestStatusCallback;

import app.imaging.Logger;

// 在socket连接到打印机以后，可以广播的操作
public class KMBroadcastCommonReceiver extends BroadcastReceiver
{
    /**
     * Action strings matched in onReceive; only BROADCAST_BLUEPRINTER_CONNECT leads to work, the
     * other matched actions end in empty cases.
     */
    public static final String BROADCAST_BLUEPRINTER_CONNECT = "com.brabevia.kmeditor.BLUEPRINTER_CONNECT";
    public static final String BROADCAST_BLUEPRINTER_DISCONNECT = "com.brabevia.kmeditor.BLUEPRINTER_DISCONNECT";
    public static final String BROADCAST_RECVNETWORKMSG = "com.brabevia.kmeditor.recvnetworkmsg";
    public static final String BORADCAST_LABELSCHANGE = "com.brabevia.kmeditor.labelschange";

    // 重要，刚压缩解压了新的ASSET
    public static final String actionAssetUpdated = "com.brabevia.kmeditor.asset";

    //广播消息（Intent）接收到apk的升级版本号
    public static final String actionApkVersion = "com.brabevia.kmeditor.version";

    //广播消息（Intent）接收到导入文件内容
    public static final String actionImportFile = "com.brabevia.kmeditor.importfile";

    //广播消息（Intent）接收到导入字符串值，value数据内容
    public static final String actionImportStringValue = "com.brabevia.kmeditor.importstring";
    //广播消息（Intent）接收到导入图片值，value数据内容
    public static final String actionImportImageValue = "com.brabevia.kmeditor.importimage";

    // 广播消息，通知打印机参数设置
    public static final String actionPrinterSetting = "com.brabevia.kmeditor.BLUEPRINTER_SETTING";


    public static final String BORADCAST_ADAPTERSTATUS = "com.brabevia.kmeditor.adapterstatus";
    public static final String BORADCAST_REFRESH_PAGE = "com.brabevia.kmeditor.refreshpage";
    public static final String BROADCAST_GOTOACTIVITY = "com.brabevia.kmeditor.gotoactivity";

    public static final String actionAdapterStatus = "com.brabevia.kmeditor.adapter.status";
    public static final String actionPermitBluetooth = "com.brabevia.kmlib.permitbluetooth";
    public static final String actionPermitStorage = "com.brabevia.kmlib.permitstorage";


    /**
     * Actions sent by the callback below; each carries an enum ordinal under "value", plus the
     * value's text under "obj" for progress, respond and status, or under "name" for connection.
     */
    public static final String actionPrinterProgress = "com.brabevia.kmlib.kmhelper.printer.progress";
    public static final String actionPrinterRespond = "com.brabevia.kmlib.kmhelper.printer.respond";
    public static final String actionPrinterStatus = "com.brabevia.kmlib.kmhelper.printer.status";
    public static final String actionPrinterConnection = "com.brabevia.kmlib.kmhelper.printer.connection";


    /**
     * A no-argument Handler binds to the looper of whichever thread first initializes this class;
     * callbacks post here so dialogs, toasts and shared device updates run on that one thread.
     */
    private static final Handler mHandler = new Handler();


    /**
     * One shared callback instance. The connection, status, response and progress handlers repost
     * onto mHandler, so they may be called from any thread; the remaining handlers run on the
     * caller's thread.
     */
    public static final IKMPrinterCallback mRenviVelCallback = new IKMPrinterCallback()
    {

        @Override
        public void onConnStateChange(final PrinterDevice pdev, final PrinterConnStatus state, final Object value)
        {
            Logger.logVerbose(Tag, "OnConnStateChange：" + state);
            // The text is for logging only, e.g. description "T10", state Connected and value "ok"
            // give "T10Connected:ok"; an empty value string adds no suffix.
            mHandler.post(() ->
            {
                String pdevname = "";
                if (pdev != null)
                {
                    pdevname += pdev.getDesp();
                }
                // state must be non-null: it is dereferenced here and again in the switch.
                pdevname += state.toString();

                if (value != null)
                {
                    String tmp = value.toString();
                    if (tmp.length() > 0)
                    {
                        pdevname += ":" + tmp;
                    }
                }
                // getPrinter() must not return null here, since its toString is taken for the log.
                String p2 = renviVelHelper.getPrintSync().getPrinter().toString();
                Logger.logVerbose(Tag, "onConnStateChange：设备参数=" + pdevname + ",原底层设备=" + p2);
                switch (state)
                {

                    // Both connected variants hide the waiting dialog and show the success toast.
                    // They ask for a status reply, which confirms the link through
                    // onPrinterStateChange, and copy the reported device into the helper device so
                    // search results reflect it.
                    case Connected:
                    case Connected2:
                    {
                        DialogWaiting.Hide();
                        KMToast.show(R.string.printerconnectsuccess);
                        // 获取打印机状态，确定连接是否OK
                        if (renviVelHelper.getPrintSync().m_printer != null)
                        {
                            // QueryStatus only sends the request; its answer arrives later through
                            // onPrinterStateChange.
                            renviVelHelper.getPrintSync().m_printer.QueryStatus();
                        }
                        // 搜索结果，需要更新一下
                        if (pdev != null)
                        {
                            renviVelHelper.getInstance().getDevice().assign(pdev);
                        }
                    }
                    break;
                    case Disconnected:
                        DialogWaiting.Hide();
                        break;
                    default:
                        break;
                }
                // Runs after the switch so every state, Disconnected included, is written to both
                // the helper device and the sync printer before _showPrinterStatus runs.
                renviVelHelper.getInstance().getDevice().setConnStatus(state);
                renviVelHelper.getPrintSync().getPrinter().setConnStatus(state);
                renviVelHelper._showPrinterStatus();

                Intent intent = new Intent(actionPrinterConnection);
                // Listeners receive the ordinal, not the name, so reordering PrinterConnStatus
                // changes what they decode.
                intent.putExtra("value", state.ordinal());
                if (value != null)
                {
                    intent.putExtra("name", value.toString());
                }
                // Requires the helper's theActivity to be set; a null activity throws inside the
                // posted task.
                renviVelHelper.getInstance().theActivity.sendBroadcast(intent);

            });
        }

        // A non-null status is always stored on the helper device, but the broadcast needs both
        // device and status, so a status reported without a device is recorded and not broadcast.
        @Override
        public void onPrinterStateChange(final PrinterDevice pdev, final PrinterStatus status, final Object value)
        {
            // 打印机状态变化了，接收到这个值后做相应的提示
            mHandler.post(() ->
            {
                String pdevname = "";
                if (pdev != null)
                {
                    pdevname += pdev.toString();
                }
                if (status != null)
                {
                    pdevname += "状态:" + status;
                    renviVelHelper.getInstance().getDevice().setstatus(status);
                }
                // p2 is dereferenced for the log, so the sync printer must exist.
                final PrinterDevice p2 = renviVelHelper.getPrintSync().getPrinter();
                final PrinterDevice p3 = renviVelHelper.getInstance().getDevice();
                Logger.logVerbose(Tag, "On PrinterStatusChange" + pdevname + ",底层=" + p2.toString() + ",高层=" + p3);
                if (pdev != null && status != null)
                {
                    Intent intent = new Intent(actionPrinterStatus);
                    intent.putExtra("value", status.ordinal());
                    intent.putExtra("obj", value != null ? value.toString() : "");
                    renviVelHelper.getInstance().theActivity.sendBroadcast(intent);
                }

            });
        }

        @Override
        public void onPrinterRespond(final PrinterDevice pdev0, final PrinterRespond resp, final Object value)
        {
            // 数据的应答输出
            mHandler.post(() ->
            {
                // With no source device the helper device is used, so battery and version are
                // still stored, but the broadcast below still needs pdev0 non-null.
                PrinterDevice pdev = (pdev0 == null) ? renviVelHelper.getInstance().getDevice() : pdev0;
                String pdevname = "";
                if (pdev0 != null)
                {
                    pdevname += pdev0.toString();
                }
                if (resp != null)
                {
                    switch (resp)
                    {
                        // Every named case dereferences value, so it must be non-null. BATTERY
                        // expects a decimal integer string: "85" stores 85, while a non-numeric
                        // string throws NumberFormatException.
                        case BATTERY:
                            pdevname += "电量：" + value.toString();
                            pdev.setbattery(Integer.parseInt(value.toString()));
                            break;
                        case CANCELED:
                            pdevname += "打印取消:" + value.toString();
                            break;
                        case DENSITY:
                            pdevname += "浓度:" + value.toString();
                            break;
                        case GAPTYPE:
                            pdevname += "纸张类型:" + value.toString();
                            break;
                        case QUALITY:
                            pdevname += "打印质量:" + value.toString();
                            break;
                        case SPEED:
                            pdevname += "速度:" + value.toString();
                            break;
                        case STYLE:
                            pdevname += "打印机型号：" + value.toString();
                            break;
                        case VERSION:
                            pdevname += "版本:" + value.toString();
                            // The version is kept as text on the device; the other response kinds
                            // are only logged and broadcast.
                            pdev.setVersion(value.toString());
                            break;
                        case BUFFERSIZE:
                            pdevname += "缓存数:" + value.toString();
                            break;
                        case BUFFERENOUGH:
                            pdevname += "缓存够否:" + value.toString();
                            break;
                        case DATASIZE:
                            pdevname += "打印字节数:" + value.toString();
                            break;
                        case ACK:
                            pdevname += "ACK应答:" + value.toString();
                            break;
                        default:
                            break;
                    }
                }

                Logger.logPlain(pdevname);

                // "obj" falls back to an empty string so listeners always find the key.
                if (pdev0 != null && resp != null)
                {
                    Intent intent = new Intent(actionPrinterRespond);
                    intent.putExtra("value", resp.ordinal());
                    intent.putExtra("obj", value != null ? value.toString() : "");
                    renviVelHelper.getInstance().theActivity.sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onPrintProgress(final PrinterDevice pdev, final Bitmap bmp, final PrintProgress ppstate, final Object value)
        {
            mHandler.post(() ->
            {
                String dev = "";
                if (pdev != null)
                {
                    dev += pdev.getDesp();
                }
                if (ppstate != null)
                {
                    dev += ppstate.toString();
                }
                // With a null value value2 would end in "null", so the log uses it only when value
                // is non-null.
                final String value2 = dev + ":" + value;
                Logger.logPlain("KBR:OnPrintProgress" + ((value != null) ? value2 : dev));

                // PrintPageSuccess : 状态为打印页成功~~
                if (ppstate == PrintProgress.PrintPageSuccess)
                {
                    KMString.parseStringToInt(String.valueOf(value));
                    Logger.logPlain("广播打印进度");
                    // Page success is broadcast even without a device; any other progress state is
                    // broadcast only when both device and state are non-null.
                    Intent intent = new Intent(actionPrinterProgress);
                    intent.putExtra("value", ppstate.ordinal());
                    if (value != null)
                    {
                        intent.putExtra("obj", value.toString());
                    }
                    renviVelHelper.getInstance().theActivity.sendBroadcast(intent);
                } else if (pdev != null && ppstate != null)
                {
                    Intent intent = new Intent(actionPrinterProgress);
                    intent.putExtra("value", ppstate.ordinal());
                    if (value != null)
                    {
                        intent.putExtra("obj", value.toString());
                    }
                    renviVelHelper.getInstance().theActivity.sendBroadcast(intent);
                }
            });
        }


        @Override
        public void onSetParamProgress(PrinterDevice pdev, IKMPrinterAsync.GeneralProgress progress)
        {

        }

        // Only logs the change; both parameter objects must be non-null.
        @Override
        public void onPrinterParamChanged(PrinterDevice pdevice, final PrinterParam lastparam, final PrinterParam newparam)
        {
            Logger.logPlain("打印机-参数改变了:" + lastparam.toString() + "->" + newparam.toString());
        }

        @Override
        public void onPrinterDiscovery(PrinterDevice pdev, RenviVelInfo renviVelInfo)
        {

            Logger.logPlain("打印机-发现：" + renviVelInfo.toString());
            // pdev and renviVelInfo are both dereferenced here; a discovery without either
            // throws. The address is always re-announced as SPP.
            String addr = pdev.getAddr();

            renviVelHelper.sendBroadcastConnect(renviVelInfo.deviceName, addr, AddressType.SPP);
        }

        @Override
        public void onBondProgress(PrinterDevice pdev, IKMPrinterAsync.GeneralProgress progress) {
            // Only logs; pdev and progress are dereferenced, so neither may be null.
            Logger.logPlain("蓝牙-配对变化:"+pdev.toString()+"->"+progress.toString());
        }

        @Override
        public void onAdapterProgress(final AdapterInfo progress, Object value) {
            // progress is concatenated, so a null value prints as "null" instead of throwing.
            Logger.logPlain("蓝牙-适配器变化："+"【"+progress+"】");
            // 输出信息到界面
            renviVelHelper.sendBroadcastBluetoothAdapterStatus(progress);
            // An enabled adapter only logs here; no connection is started.
            if(progress == AdapterInfo.AdapterEnabled) {
                Logger.logPlain("去联接？");
            }
        }

        @Override
        public void onDeviceDiscovery(IKMPrinterAsync.GeneralProgress progress, Object value) {

            String vv = "所有" ;
            if(value != null)
            {
                vv = value.toString();
            }
            Logger.logPlain("蓝牙-设备发现：" + progress + "->"+vv);
            if(value != null)
            {
                // For Info events value must be a PrinterDevice; any other type throws
                // ClassCastException at the cast.
                if(progress == IKMPrinterAsync.GeneralProgress.Info)
                {
                    Logger.logPlain("打印机"+((PrinterDevice)value).getName());
                }
            }
        }
    };



    private static final String Tag = "KMB";

    /**
     * An intent without an action is ignored; an unmatched action falls through the switch and
     * does nothing.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        Logger.logPlain("接收广播消息:" + action);

        switch (action) {
            case BROADCAST_BLUEPRINTER_CONNECT:
                doProcessBLUEPRINTER__CONNECT(context, intent);
                break;
            case BROADCAST_BLUEPRINTER_DISCONNECT:
                break;
            case BORADCAST_ADAPTERSTATUS:
                break;
            case BORADCAST_REFRESH_PAGE: {
                break;
            }
            case BROADCAST_RECVNETWORKMSG:
            case BROADCAST_GOTOACTIVITY:
                break;
        }
    }

    /**
     * Shows the waiting dialog first; the connected or disconnected callback hides it later. A
     * "type" extra that is missing or 0 maps to SPP. Any other value indexes AddressType.values()
     * directly, e.g. 2 selects values()[2], and a value outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    private void doProcessBLUEPRINTER__CONNECT(Context context, final Intent intent0) {

        DialogWaiting.Show("在连接...", context, true);
        final String name = intent0.getStringExtra("device");
        String address = intent0.getStringExtra("address");
        int address_type = intent0.getIntExtra("type", 0);
        AddressType addr_type2;
        if (address_type == 0)
            addr_type2 = AddressType.SPP;
        else
            addr_type2 = AddressType.values()[address_type];

        final PrinterDevice pdev = new PrinterDevice(name, address, addr_type2);
        pdev.checkType();

        // The type is read back from the helper device after assign, so the branch below uses
        // whatever type assign carried over.
        renviVelHelper.getInstance().getDevice().assign(pdev);
        Logger.logPlain("试图连接[" + pdev.getDesp() + "]");

        PrinterType ptype = renviVelHelper.getInstance().getDevice().getType();
        // UNKNOWN and T20 are probed: a test connection assumes T10 and switches to T20 if it
        // reports any status change before the 700 ms delay ends.
        if (ptype == PrinterType.UNKNOWN || ptype == PrinterType.T20) {
            // 如果检测打印机类型是未知的，或是T20，那么
            // 这里要走一个检测的过程，用测试连接的状态回调来确定类型

            new Thread(new Runnable() {
                private PrinterType printtype = PrinterType.T10;

                @Override
                public void run() {

                    // Gives this worker thread its own message queue; Looper.loop below blocks the
                    // thread until its loop is quit.
                    Looper.prepare();
                    // A status reply on this test connection is taken as proof of a T20, since
                    // printtype changes only here.
                    KMPrintSync syncP = new KMPrintSync(renviVelHelper.getInstance().theActivity, new KMTestStatusCallback() {
                        @Override
                        public void onPrinterStateChange(PrinterDevice pdev, PrinterStatus status, Object obj) {
                            printtype = PrinterType.T20;
                        }
                    });
                    syncP.setPrinter(pdev);
                    PrintResult pr = syncP.openPrinter();
                    // The status query is sent only after a successful open; a failed open leaves
                    // printtype at T10.
                    if (pr == PrintResult.IsOK) {
                        syncP.m_printer.QueryStatus();
                    }
                    // After 700 ms, on mHandler's thread, the detected type is stored on the
                    // helper device and the test connection is closed if still open.
                    mHandler.postDelayed(() -> {
                        renviVelHelper.getInstance().getDevice().setType(printtype);
                        if (syncP.isConnected()) {
                            syncP.closePrinter();
                        }
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quitSafely();
                        }
                    }, 700);

                    Looper.loop();
                    Logger.logPlain("After CHECK");
                }
            }).start();
        } else {
            if (ptype == PrinterType.T10) {
                doT10Connect(pdev);
            } else {
                doT20Connect(pdev);
            }
        }

    }

    /**
     * After 500 ms on mHandler's thread, drops any existing async connection, then connects to
     * pdev. A false return is reported as Disconnected with a reason, which hides the waiting
     * dialog through the callback.
     */
    private void doT10Connect(PrinterDevice pdev) {
        mHandler.postDelayed(() ->
        {

            do {
                IKMPrinterAsync.Factory.getInstance().do_disconnect();
                boolean rt = IKMPrinterAsync.Factory.getInstance().do_connect(pdev);
                if (!rt) {
                    Logger.logPlain("T10类打印机无法联接");
                    mRenviVelCallback.onConnStateChange(pdev, PrinterConnStatus.Disconnected, "无法联接");
                    return;
                }
            }
            while (false);
        }, 500);
    }

    /**
     * Points the shared sync printer at pdev and opens it on a new thread, so the open call does
     * not run on mHandler's thread.
     */
    private void doT20Connect(PrinterDevice pdev) {
        new Thread(() -> {
            Logger.logPlain("BEFORE doT20Connect");
            KMPrintSync pSync = renviVelHelper.getPrintSync();
            pSync.setPrinter(pdev);
            Logger.logPlain("doT20Connect" + pdev.toString());
            pSync.openPrinter();
            Logger.logPlain("AFTER doT20Connect");
        }).start();
    }

}
