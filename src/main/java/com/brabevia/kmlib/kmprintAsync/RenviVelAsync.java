package com.brabevia.kmlib.kmprintAsync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brabevia.kmlib.enumt.AdapterInfo;
import com.brabevia.kmlib.kmapi.IKMDrawBase;
import com.brabevia.kmlib.kmcommon.bluetooth.BluetoothUtils;
import com.brabevia.kmlib.kmcommon.bluetooth.ReadPackageAsync;
import com.brabevia.kmlib.kmcommon.common.KMApplication;
import com.brabevia.kmlib.kmcommon.common.KMString;
import com.brabevia.kmlib.kmcommon.common.MiniFsm;
import com.brabevia.kmlib.kmcommon.common.WaitEvent;
import com.brabevia.kmlib.kmcommon.common.WorkThread;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.PrinterParam;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterRespond;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterType;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.imaging.Logger;
import app.imaging.Logger2;
import app.imaging.HexUtils;
import app.imaging.MessageUtils;
import app.imaging.ThreadUtils;
import app.ui.Tracer;

//------------------------------------------------
public class RenviVelAsync extends WorkThread implements IKMPrinterAsync,IKMPrinterCallback {

    public static final Logger2 Log = Logger2.getOrCreate("ASYNC", 1);
    /**
     * Lazily created singleton, guarded by the class monitor in getInstance; do_quit clears it
     * when this instance is the current one, so the next getInstance builds a fresh worker.
     */
    static private RenviVelAsync gInstance;

    /**
     * Listener that the forwarding callbacks pass notifications to. do_init stores null rather
     * than this object, so a forward cannot call back into itself, and getCallback hides it once
     * isValid fails.
     */
    protected IKMPrinterCallback mCallback;

    //------ Open() close() ------
    private Context mContext;
    protected BroadcastReceiver mAdapterReceiver;
    protected MiniFsm mMainFsm;
    protected MiniFsm mBondFsm;
    /**
     * Device the caller last asked for. It survives disconnects, so do_reconnect and the pending
     * state's retries reuse it, and the print, refresh and set-param calls refuse to queue while
     * it is null. mDevice, by contrast, is the device the main machine is working with and is
     * cleared on entering ms_disconnected.
     */
    private PrinterDevice mRealDev;

    //------ SendMessage(Print*) ------
    private Bitmap mPrintBitmap;
    /**
     * Page number sent with PrintPageStart. do_print and do_batchStart reset it to 0 and
     * prt_prepare adds 1 per page, so the first page reports 1.
     */
    private int mPrintPageNo;
    private int mTotalPageNum;
    /**
     * Encoded form of the page being printed, built in prt_prepare as the T10 variant or the T20
     * variant for every other type; getHead and getNext walk its chunks.
     */
    private BitmapPackage mPrintPackage;
    /**
     * Next chunk to write. A null value after getNext means the whole copy has been sent and
     * send_data moves to waitfinish.
     */
    private PackageBuffer mPrintBuffer;
    /**
     * Copy counter whose sign carries state: a negative value marks a copy that is ready but not
     * yet announced, and send_data flips it positive and reports PrintCopyStart before the first
     * write. With 3 copies it runs -1 to 1, then -2 to 2, then -3 to 3.
     */
    private int mPageCopyNo;
    private int mPageCopyNum;
    protected int mPrintedPage;

    //------ 状态事件 ------
    private PrinterStatus mIsPrintable = PrinterStatus.P_IsReady;//当前状态
    /**
     * Free printer buffer in bytes as last reported (reply value times 512), reduced by the length
     * of each chunk written. Only T10 printers gate sending on it; it is reset to 0 when a new
     * socket is taken.
     */
    private int mBufferSize = 0;

    //------ Main 主状态机 ------
    //--- 断开,挂起 ---
    static protected final int ms_disconnected         =  0x01000000;
    /**
     * Disconnected but still holding a target device: entry schedules automatic reconnects and
     * held jobs wait here.
     */
    static protected final int ms_pending              =  0x02000000;
    //--- 连接中 ---
    static protected final int ms_connecting           =  0x10000000;
    /**
     * Sub-states reuse their group's top byte, 0x10 for connecting and 0x20 for connected, and add
     * further bytes, so each value's digits show which group it belongs to; for example
     * ms_____prt_send_data 0x20111100 sits under ms___print 0x20110000.
     */
    static protected final int ms___bonding            =  0x10010000;
    static protected final int ms___connecting         =  0x10030000;
    static protected final int ms___initparam          =  0x10040000;
    //--- 已连接 ---
    static protected final int ms_connected            =  0x20000000;
    //--- ***空闲 ---
    static protected final int ms___idle               =  0x20010000;
    //--- ***检查状态 ---
    static protected final int ms___check              =  0x20100000;
    static protected final int ms_____checking         =  0x20100100;
    static protected final int ms_____check_ok         =  0x20100200;
    //--- ***打印 ---
    static protected final int ms___print              =  0x20110000;
    /**
     * A page moves prt_prepare, then prt_waitbuffer, then prt_send_data, which can return to
     * waitbuffer on a T10 whose buffer is short, then prt_waitfinish, which restarts at waitbuffer
     * for each further copy.
     */
    static protected final int ms_____prt_prepare      =  0x20110100;
    static protected final int ms_____prt_send_data    =  0x20111100;
    static protected final int ms_____prt_waitbuffer   =  0x20111200;
    static protected final int ms_____prt_waitfinish   =  0x20112100;
    //--- ***打印机参数 ---
    static protected final int ms___getparam           =  0x20210000;
    static protected final int ms___setparam           =  0x20220000;
    //--- ***自动重连 ---
    static protected long[] mPendingRetryDelay = new long[] {2,5,11,23,47};   // 秒
    /**
     * With jobs held, ms_pending retries up to this many times, ConnectedRetryDelay ms apart, then
     * cancels the held jobs; with no jobs held it waits the mPendingRetryDelay seconds instead, 2,
     * 5, 11, 23 and 47, and schedules nothing after the fifth try.
     */
    protected static final int ConnectedRetryCount = 3;
    protected static final long ConnectedRetryDelay = 1000;
    /**
     * Counts entries into ms_pending and indexes mPendingRetryDelay; reset on entering
     * ms_disconnected or ms_connected and after the held jobs are dropped.
     */
    private int mPendingRetryCount = 0;

    //------ Bond 配对状态机 ------
    static protected final int bs_idle = 0x01000000;
    /**
     * Passes through enabling the adapter and then changes to the state stored in mBondFsm.mFlag,
     * bs_bonding or bs_sppDiscovery.
     */
    static protected final int bs_enableAdapter = 0x02000000;
    static protected final int bs_bonding = 0x03000000;
    static protected final int bs_sppDiscovery = 0x08000000;

    //------ MiniFsm 内部事件 ------
    static private final int FsmEnter  = 0x7F0000F1;    //进入状态
    static private final int FsmLeave  = 0x7F0000F2;    //离开状态
    static private final int FsmTick0  = 0x7F0000F3;    //定时器0到时
    static private final int FsmTick1  = 0x7F0000F4;    //定时器1到时
    static private final int FsmTick2  = 0x7F0000F5;    //定时器2到时

    //------ Message 类型定义 ------
    static private final int WhatAllMask = 0x000FFFFF;                  //所有
    /**
     * Message kinds are bit flags: the low byte holds plain commands, the second byte jobs, and
     * 0x000F0000 bond and discovery requests, so masks can select groups of kinds. The adapter and
     * device notices from 0x00100000 up are counted values, not single bits, lie outside
     * WhatAllMask, and are matched only by equality.
     */
    static private final int WhatMainCommandMask = 0x000000FF;          //普通命令
    static private final int WhatMainJobMask  = 0x0000FF00;             //连接、打印 Message
    static private final int WhatInit                  = 0x00000001;
    static private final int WhatCancel                = 0x00000002;
    static private final int WhatConnect               = 0x00000004;
    static private final int WhatDisconnect            = 0x00000008;
    static private final int WhatReconnect             = 0x00000010;
    static private final int WhatNfcDiscovery          = 0x00000020;
    static private final int WhatPrintBitmap           = 0x00000100;
    static private final int WhatRefreshPrinterParam   = 0x00000200;    //刷新打印机参数
    static private final int WhatSetPrinterParam       = 0x00000400;    //设置打印机参数
    /**
     * isBondEvent uses this mask to route a message wholly to mBondFsm; for example WhatBondDevice
     * 0x00010000 qualifies and WhatConnect 0x04 does not.
     */
    static private final int WhatBondFsmMask           = 0x000F0000;    //配对
    static private final int WhatBondDevice            = 0x00010000;    //配对
    static private final int WhatSppDiscovery          = 0x00020000;    //搜索
    static private final int WhatAdapterEnabling    = 0x00100000;
    static private final int WhatAdapterEnabled     = 0x00200000;
    static private final int WhatAdapterDisabled    = 0x00300000;
    static private final int WhatDeviceBonding      = 0x00400000;        //<BondFsm_Bond> -- 配对
    static private final int WhatDeviceBonded       = 0x00500000;        //<BondFsm_Bond> -- 配对
    static private final int WhatDeviceUnbonded     = 0x00600000;
    static private final int WhatDevicePairingRequest = 0x00700000;      //<BondFsm_Bond> -- 输入PIN密码
    static private final int WhatDeviceConnected    = 0x00800000;        //设备连接
    static private final int WhatDeviceDisconnected = 0x00900000;        //设备断开连接
    /**
     * Posted after a buffer-size or status reply, or posted by a state to itself when the printer
     * type needs no query. It lies outside WhatAllMask, so the cancel marking in do_quit does not
     * drop it.
     */
    static protected final int WhatOnReadDataPackage  = 0x10000000;      //读通道

    /**
     * Bits of message kinds marked for dropping. Caller threads set them through
     * cancelAsyncActions, handleMessage drops matching messages through onCancelMessage, and the
     * bits stay set until the next WhatCancel folds them into its arg1 and clears them.
     */
    private int mAsyncCancels = 0;
    /**
     * Messages held back by a state that returned 2; null whenever empty. Only the looper thread
     * reads or writes it.
     */
    private ArrayList<Message> mPendingMessages;

    //--- 配置参数 ---
    public PrinterParam mPrinterParam = CommandT10.Default_PrinterParam.clone();
    /**
     * Scratch copy that reply packets write into while a parameter read is running;
     * notifyPrinterParamChangedIfNeeded publishes it as mPrinterParam when it differs.
     */
    private PrinterParam mOngoingParam = CommandT10.Default_PrinterParam.clone();
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;
    /**
     * Woken by the state and respond callbacks, so do_waitPrinterConnStatus re-checks the status
     * without waiting out its full 100 ms slice.
     */
    protected final WaitEvent mStateEvent = new WaitEvent();
    //--- 连接变量 ---
    protected BluetoothSocket mBluetoothSocket;
    /**
     * Bond request that bs_bonding is working on; set in bs_idle and cleared when bs_idle is
     * entered again.
     */
    private BondDeviceMessage mBondingMessage;
    /**
     * Identity token for the socket-connect worker: the worker keeps retrying and posts its result
     * only while this field still refers to its own thread, and leaving ms___connecting sets it to
     * null.
     */
    protected Thread mConnectThread;
    /**
     * Reader for the current socket. isMainInputRead compares callers against it, so callbacks
     * from a reader of an earlier socket are ignored.
     */
    protected ReadPackageAsync mInputReader;
    /**
     * Name to match during SPP discovery; a found printer with exactly this name is connected
     * automatically by onDeviceDiscovery.
     */
    private DeviceDiscoverMessage mDeviceDiscoverMessage;
    protected BroadcastReceiver mDiscoveryReceiver;

    /**
     * Status seen by callers; written by setPrinterConnStatus and fini and read under LOCK.
     */
    private PrinterConnStatus mPrinterConnStatus = PrinterConnStatus.Disconnected;
    private PrinterDevice mDevice = null;


    private RenviVelAsync() {  }

    /**
     * Creates the instance under the class monitor, so concurrent first calls share one instance;
     * the same instance is returned until do_quit clears it.
     */
    static public IKMPrinterAsync getInstance(){
        synchronized(RenviVelAsync.class){
            if( gInstance == null ) {
                gInstance = new RenviVelAsync();
                Log.debug("RenviVelAsync.getInstance() created.");
            }
            return gInstance;
        }
    }

    /**
     * Falls back to the application context from KMApplication and does nothing when neither is
     * available. The application context is stored so the receivers registered in init2 are not
     * tied to a short-lived component. The callback is set before the worker starts, so
     * notifications from its setup already have a target.
     */
    @Override // IKMPrinterAsync
    public void do_init(Context context, IKMPrinterCallback callback) {
        if( context == null ) {
            context = KMApplication.getContext();
            if( context == null ) return;
        }

        synchronized(LOCK) {
            mContext = context.getApplicationContext();
            mCallback = (callback==this) ? null : callback;
        }

        // start(8) launches the worker; when it fails, fini releases what was set above and no
        // WhatInit is queued.
        if( !start(8) ) {
            Log.error("RenviVelAsync.do_init() start thread failed!");
            fini();
            return;
        }
        Log.verbose("RenviVelAsync.do_init() success.");
        sendMessage(WhatInit);
    }

    /**
     * The callback and the singleton are cleared first under LOCK, so nothing is reported to the
     * caller while the worker is torn down and a later getInstance starts over.
     */
    @Override
    public void do_quit() {
        synchronized(LOCK) {
            mCallback = null;
            if (this == gInstance) {
                gInstance = null;
            }
        }
        if( isValid() ) {
            removeAllMessages();
            // Every queued kind is marked for dropping except WhatDisconnect, so the one
            // WhatDisconnect queued next is still delivered to the machine and can close the link.
            cancelAsyncActions(WhatAllMask, WhatDisconnect); //停止所有异步任务
            sendMessage(WhatDisconnect);
            Log.verbose("RenviVelAsync.do_quit() ...");
        }
        super.quit();
    }

    /**
     * A name with no matching printer gives null, which do_connect rejects with false.
     */
    @Override
    public boolean do_connect(String name) {
        return do_connect(BluetoothUtils.getPrinterByName(name));
    }

    @Override
    public boolean do_connectSync(String name) {
        return do_connectSync(BluetoothUtils.getPrinterByName(name));
    }

    /**
     * Refuses a null or invalid device and a worker that is not running. True means only that
     * WhatConnect was queued; the outcome arrives later through onConnStateChange.
     */
    @Override
    public boolean do_connect(PrinterDevice device) {
        if (device ==null || !device.isValid()) {
            return false;
        }
        if( !isValid() ) return false;
        synchronized(LOCK) {
            // Recorded before queueing, so do_reconnect and the pending state's retries target
            // this device even if the connect fails.
            mRealDev = device;
        }
        return sendMessage(WhatConnect, device);
    }

    /**
     * Checks the status immediately after queueing, usually before the worker has taken the
     * message. While still Disconnected it returns true when a device address is stored or any
     * printer is paired, without waiting; while Connecting it waits up to 4500 ms for Connected;
     * any other status returns true at once.
     */
    @Override
    public boolean do_connectSync(PrinterDevice device) {
        //提交到消息队列
        if (!do_connect(device))
            return false;
        switch (getPrinterConnStatus()) {
            case Disconnected:
                return !TextUtils.isEmpty(getPrinterInfo().deviceAddress) || BluetoothUtils.getFirstPrinter() != null;
            case Connecting:
                if (!do_waitPrinterConnStatus(PrinterConnStatus.Connected, 4500)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Connect, reconnect and job messages already queued are marked for dropping first, so none of
     * them reopens the link after the disconnect.
     */
    @Override
    public void do_disconnect() {
        if (isValid()) {
            do_cancel(WhatMainJobMask|WhatReconnect|WhatConnect);
            sendMessage(WhatDisconnect);
        }
    }

    @Override
    public boolean do_reconnect() {
        return do_reconnect(false);
    }
    /**
     * Reconnects to mRealDev. immediately travels as arg1 1 or 0; ms_disconnected and ms_pending
     * pass it on as the argument of the change into ms___bonding. ms_pending's own retry timer
     * calls this with true.
     */
    public boolean do_reconnect(boolean immediately) {
        if( !isValid() ) return false;

        PrinterDevice device;
        synchronized(LOCK) {
            device = mRealDev;
        }
        if (device == null) {
            return false;
        }

        return sendMessage(WhatReconnect, immediately ? 1 : 0, device);
    }

    /**
     * Unlike do_connectSync, a Disconnected status also waits, unless no address is stored and no
     * printer is paired, in which case it returns false at once.
     */
    @Override //重新连接同步。连接中时最多等待4.5s
    public boolean do_reconnectSync() {
        if (!do_reconnect()) {
            return false;
        }
        switch (getPrinterConnStatus()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && BluetoothUtils.getFirstPrinter() == null) {
                    return false;
                }
                // fall through
            case Connecting:
                if (!do_waitPrinterConnStatus(PrinterConnStatus.Connected, 4500)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Polls until the status matches. A negative timeout waits without limit in 100 ms slices;
     * otherwise it becomes an uptime deadline and each slice is the time left, capped at 100 ms.
     * With timeout 250 the slices are 100, 100 and 50 ms, and the next pass finds the deadline
     * passed and returns false.
     */
    @Override //等待连接状态
    public boolean do_waitPrinterConnStatus(PrinterConnStatus status, long timeout_ms) {
        if (timeout_ms >= 0) {
            timeout_ms += SystemClock.uptimeMillis();
        }
        while (status != getPrinterConnStatus()) {
            long delay = 100;
            if (timeout_ms >= 0) {
                delay = timeout_ms - SystemClock.uptimeMillis();
                if (delay < 0) {
                    return false;
                }
                // Exactly 0 ms left is raised to 1 ms; the pass after it sees a negative remainder
                // and returns false.
                if (delay == 0) {
                    delay = 1;
                }
                else if (delay > 100) {
                    delay = 100;
                }
            }
            mStateEvent.waitUntil(delay);
        }
        return true;
    }

    /*--- 1-队列打印 ---*/
    @Override
    public boolean do_print(Bitmap bitmap, Bundle param) {
        if (bitmap == null) {
            return false;
        }

        synchronized(LOCK) {
            if (!isValid() || mRealDev == null) {
                return false;
            }
        }
        // The counters are set on the caller's thread and PrintPrepare is reported before the job
        // is queued, so that notice comes before any page notice from the worker. The job is
        // queued even while disconnected; the current state then holds it or fails it.
        mTotalPageNum = 1;
        mPrintPageNo = 0;
        onPrintProgress(mDevice, null, PrintProgress.PrintPrepare, mTotalPageNum);
        return sendMessage(WhatPrintBitmap, new PrintMessage(bitmap, param));
    }
    /*--- 2-分组打印 ---*/
    @Override
    public boolean do_printDraws(IKMDrawBase draws, Bundle param) {
        if (draws == null) {
            return false;
        }
        synchronized(LOCK) {
            if (!isValid() || mRealDev == null) {
                return false;
            }
        }
        // Copies are read before do_batchStart removes PRINT_COPIES from the same bundle; with
        // this order reversed every page would print once.
        int iCopies = (param != null) ? param.getInt("PRINT_COPIES", 1) : 1;

        List<Bitmap> bitmaps = new ArrayList<>();
        // A nonzero result from getJobPages means the pages could not be rendered, and nothing is
        // queued.
        if (draws.getJobPages(bitmaps) != 0) {
            return false;
        }

        boolean success = true;
        // Queues the remaining bundle as a WhatSetPrinterParam ahead of the pages, so the
        // parameters are applied before the first page is encoded.
        do_batchStart(bitmaps.size(), param);
        for (Bitmap bitmap : bitmaps) {
            // Stops queueing at the first refusal; pages already queued still print, and the
            // caller gets false.
            if (!do_batchPrint(bitmap, iCopies)) {
                success = false;
                break;
            }
        }
        do_batchFinish();
        return success;
    }

    /**
     * Each page gets a fresh bundle holding only PRINT_COPIES; the other settings come from the
     * WhatSetPrinterParam that do_batchStart queued.
     */
    @Override
    public boolean do_batchPrint(Bitmap bitmap, int copies) {
        if (bitmap == null) {
            return false;
        }
        synchronized(LOCK) {
            if (!isValid() || mRealDev == null) {
                return false;
            }
        }
        Bundle param = new Bundle();
        param.putInt("PRINT_COPIES", copies);
        return sendMessage(WhatPrintBitmap, new PrintMessage(bitmap, param));
    }

    /**
     * Nothing to flush: each page already went to the queue in do_batchPrint.
     */
    @Override
    public boolean do_batchFinish() {
        return true;
    }

    /**
     * Resets the page counters to the announced total and queues the bundle as a parameter change.
     * A null bundle is still queued; ms___setparam then returns to idle without writing anything.
     */
    @Override
    public boolean do_batchStart(int totalPageNum, Bundle param) {
        // PRINT_COPIES is a per-page setting handled in prt_prepare, so it is taken out of the
        // parameters sent to the printer.
        if (param != null) {
            param.remove("PRINT_COPIES");
        }
        mTotalPageNum = totalPageNum;
        mPrintPageNo = 0;
        onPrintProgress(mDevice, null, PrintProgress.PrintPrepare, mTotalPageNum);
        return sendMessage(WhatSetPrinterParam, param);
    }

    /**
     * Cancels print jobs only; connection, bond and parameter work continue.
     */
    @Override
    public void do_cancel() {
        do_cancel(WhatPrintBitmap);
    }

    /**
     * Cancelling takes two steps. The marked bits drop matching messages still in the queue when
     * handleMessage reaches them, and the WhatCancel message then tells the current states, and
     * the pending list, to abort work of those kinds that is already under way.
     */
    @Override
    public void do_cancel(int whatMask) {
        synchronized (LOCK) {
            if (isValid()) {
                cancelAsyncActions(whatMask);
                sendMessage(WhatCancel, whatMask);
            }
        }
    }

    /**
     * Only a running worker with a target device queues the parameter read.
     */
    @Override
    public boolean do_refresh() {
        synchronized (LOCK) {
            if (!isValid()) {
                return false;
            }
            if (mRealDev == null) {
                return false;
            }
        }
        return sendMessage(WhatRefreshPrinterParam);
    }
    /*
       搜索设备, devid: 发现同名设备后自动连接
    */
    @Override
    public void do_startDeviceDiscovery(AddressType target, String devid) {
        synchronized (LOCK) {
            if (!isValid()) {
                return;
            }
        }

        // Only SPP searches are started; other address types are ignored. A null devid still
        // searches but never matches a device name, so found printers are only reported.
        switch (target) {
            case SPP:
                sendMessage(WhatSppDiscovery, new DeviceDiscoverMessage(devid));
                break;
            default:
                break;
        }
    }
    /**
     * Uses the fixed PIN "0000"; BondDeviceMessage also substitutes it for an empty PIN.
     */
    @Override
    public void do_bond(String address) {
        do_bond(address, "0000");
    }

    @Override
    public void do_bond(String address, String pincode) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (isValid()) {
            sendMessage(WhatBondDevice, new BondDeviceMessage(address, pincode));
        }
    }

    /**
     * Only queues the intent; parsing and the discovery report happen on the worker in
     * handleMessage.
     */
    @Override
    public void onNfcDiscovery(Intent intent) {
        if (intent == null) {
            return;
        }

        if (isValid()) {
            sendMessage(WhatNfcDiscovery, intent);
        }
    }


    /**
     * An empty bundle is refused as well as a null one, so only real changes are queued.
     */
    @Override
    public boolean setPrinterParam(Bundle param) {
        if (param != null && param.size() > 0) {
            synchronized(LOCK) {
                if (!isValid()) {
                    return false;
                }
                if (mRealDev == null) {
                    return false;
                }
            }
            return sendMessage(WhatSetPrinterParam, param);
        }
        return false;
    }

    /**
     * Reads mDevice once into a local, so a concurrent clear on the worker cannot turn into a null
     * dereference between the check and the call.
     */
    @Override
    public String getPrinterName(){
        PrinterDevice device = mDevice;
        if( device == null ) return "";
        return device.getName();
    }

    //------ 事件处理 ------
    @Override
    public PrinterConnStatus getPrinterConnStatus() {
        synchronized (LOCK) {
            return mPrinterConnStatus;
        }
    }

    /**
     * Connected2 is stored as Connected but is reported even when the status already was
     * Connected; ms_____checking uses it to announce a confirmed link again. Every other value is
     * reported only when it changes, and the listener receives the value as passed, Connected2
     * included. Nothing is reported while mDevice is null.
     */
    protected void setPrinterConnStatus(PrinterConnStatus printerConnStatus) {
        PrinterDevice printer = null;
        synchronized (LOCK) {
            if (printerConnStatus == PrinterConnStatus.Connected2){
                mPrinterConnStatus = PrinterConnStatus.Connected;
                printer = mDevice;
            }
            else if (mPrinterConnStatus != printerConnStatus) {
                mPrinterConnStatus = printerConnStatus;
                printer = mDevice;
            }
        }
        if (printer != null) {
            onConnStateChange(printer, printerConnStatus, "用户设置");
        }
    }
    /**
     * Wakes waiters first, then mirrors the status into the current PrinterDevice, so the device
     * object carries the same status the listener is told about.
     */
    @Override //连接状态变更
    public void onConnStateChange(PrinterDevice dev, PrinterConnStatus status, Object job) {
        Log.verboseFormat("onStateChange(%s, %s)", dev, status);
        mStateEvent.wakeupAllIf(); //触发等待
        PrinterDevice current = mDevice;
        if (current != null) {
            current.setConnStatus(status);
        }
        Tracer.sendMessage("CONNCHANGE:"+status);

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onConnStateChange(dev, status, "打印机报告");
        }
    }
    /**
     * Forwards unchanged after waking status waiters and tracing the new status.
     */
    @Override
    public void onPrinterStateChange(PrinterDevice dev, PrinterStatus status, Object job) {
        Log.verboseFormat("onPrinterConnStatusChange(%s, %s)", dev, String.valueOf(status));
        mStateEvent.wakeupAllIf(); //触发等待
        Tracer.sendMessage("STATECHANGE:"+status);

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onPrinterStateChange(dev, status, job);
        }
    }
    @Override
    public void onPrinterRespond(PrinterDevice dev, PrinterRespond respond, Object job) {
        Log.verboseFormat("onPrinterRespond(%s, %s)", dev, String.valueOf(respond));
        mStateEvent.wakeupAllIf(); //触发等待
        Tracer.sendMessage("STATECHANGE:"+respond);

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onPrinterRespond(dev, respond, job);
        }
    }
    /**
     * Progress notices do not wake mStateEvent; only the state and respond callbacks do.
     */
    @Override
    public void onPrintProgress(PrinterDevice dev, Bitmap bitmap, PrintProgress progress, Object job) {
        Log.verboseFormat("onPrintProgress(%s, %s, %s, %s)", dev, bitmap, progress, job);
        Tracer.sendMessage("PRINTPROGRESS");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onPrintProgress(dev, bitmap, progress, job);
        }
    }
    @Override // 蓝牙状态追踪
    public void onAdapterProgress(AdapterInfo type, Object job) {
        Log.verboseFormat("onAdapterProgress(%s, %s)", type, job);
        Tracer.sendMessage("ADAPTERPROGRESS");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onAdapterProgress(type, job);
        }
    }
    @Override
    public void onPrinterDiscovery(PrinterDevice dev, RenviVelInfo info) {
        Log.verboseFormat("onPrinterDiscovery(%s, %s)", dev, info);
        Tracer.sendMessage("PRINTDISCOVERY");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onPrinterDiscovery(dev, info);
        }
    }
    @Override
    public void onBondProgress(PrinterDevice dev, GeneralProgress progress) {
        Log.verboseFormat("onBondProgress(%s, %s)", dev, progress);
        Tracer.sendMessage("BONDPROGRESS");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onBondProgress(dev, progress);
        }
    }
    @Override
    public void onSetParamProgress(PrinterDevice dev, GeneralProgress progress) {
        Log.verboseFormat("onSetParamProgress(%s, %s)", dev, progress);
        Tracer.sendMessage("SETPARAMPROGRESS:");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onSetParamProgress(dev, progress);
        }
    }

    @Override
    public void onPrinterParamChanged(PrinterDevice dev, PrinterParam oldParam, PrinterParam newParam) {
        Log.verboseFormat("onPrinterParamChanged(%s, %s, %s)", dev, oldParam, newParam);
        Tracer.sendMessage("PARAMCHAGED:");

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onPrinterParamChanged(dev, oldParam, newParam);
        }
    }

    /**
     * The listener sees each discovery notice before any automatic connect is queued.
     */
    @Override // 发现与搜索目标同名的设备时自动连接
    public void onDeviceDiscovery(GeneralProgress progress, Object job) {
        Log.verboseFormat("onDeviceDiscovery(%s, %s)", progress, job);

        IKMPrinterCallback callback = getCallback();
        if (callback != null) {
            callback.onDeviceDiscovery(progress, job);
        }
        // Auto-connects only on an Info notice for a device whose name equals the searched name
        // exactly; a null name or a null search name never matches.
        if (progress == GeneralProgress.Info && job != null && mDeviceDiscoverMessage != null) {
            PrinterDevice device = (PrinterDevice)job;
            if (device.getName() != null && device.getName().equals(mDeviceDiscoverMessage.mDevid)) {
                Tracer.sendMessage("DEVICEDISCOVER:");
                do_connect(device);
            }
        }
    }

    /**
     * Returns null once the worker is no longer valid, so late notifications after fini or do_quit
     * go nowhere.
     */
    protected IKMPrinterCallback getCallback() {
        synchronized(LOCK) {
            return isValid() ? mCallback : null;
        }
    }

    //------ Looper执行 ------
    @Override
    protected void init2() {
        // Builds both state machines before registering the adapter receiver, because the
        // receiver's events call straight into them.
        super.init2();

        //==== 主状态机 ======================================================
        mMainFsm = new MiniFsm() {
            @Override
            protected void onStateChange(int oldState, int newState) {
                RenviVelAsync.Log.verboseFormat("Main onStateChange(%s, %s)", ccstate2name(oldState), ccstate2name(newState));
                super.onStateChange(oldState, newState);
            }

            @Override
            public int treatEvent(int event1, int event2, Object data) {
                RenviVelAsync.Log.verboseFormat("Main treatEvent(%s, 0x%08X, %d, ..)", ccstate2name(getActiveState()), event1, event2);
                int subres = onMainTreat(event1, event2, data);
                return subres == 0 ? super.treatEvent(event1, event2, data) : subres;
            }

            @Override
            public int stateEvent(int state, int event1, int event2, Object data) {
                return RenviVelAsync.this.onMainState(state, event1, event2, data);
            }

        };

        // Same wiring for pairing and discovery; onBondTreat returns 0 here, so bond events always
        // reach the bond state handlers.
        mBondFsm = new MiniFsm() {
            @Override
            protected void onStateChange(int oldState, int newState) {
                RenviVelAsync.Log.verboseFormat("Bond onStateChange(%s, %s)", bbstate2name(oldState), bbstate2name(newState));
                super.onStateChange(oldState, newState);
            }

            @Override
            public int treatEvent(int event1, int event2, Object data) {
                RenviVelAsync.Log.verboseFormat("Bond treatEvent(%s, 0x%08X, %d, ..)", bbstate2name(getActiveState()), event1, event2);
                int subres = onBondTreat(event1, event2, data);
                return subres == 0 ? super.treatEvent(event1, event2, data) : subres;
            }

            @Override
            public int stateEvent(int state, int event1, int event2, Object data) {
                return RenviVelAsync.this.onBondState(state, event1, event2, data);
            }

        };

        // Both machines start in their resting states before any adapter or bond event can arrive.
        mMainFsm.changeState(ms_disconnected);
        mBondFsm.changeState(bs_idle);

        //==== 适配器状态 ======================================================
        mAdapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        // STATE_OFF is only logged here; the machines already react to
                        // STATE_TURNING_OFF as WhatAdapterDisabled.
                        case BluetoothAdapter.STATE_OFF:  // 蓝牙关闭
                            RenviVelAsync.Log.debug("BluetoothAdapter.STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:  // 蓝牙打开
                            RenviVelAsync.Log.debug("BluetoothAdapter.STATE_ON");
                            onAdapterStateChanged(state);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙正在打开
                            RenviVelAsync.Log.debug("BluetoothAdapter.STATE_TURNING_ON");
                            onAdapterStateChanged(state);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF: // 蓝牙正在关闭
                            RenviVelAsync.Log.debug("BluetoothAdapter.STATE_TURNING_OFF");
                            onAdapterStateChanged(state);
                            break;
                    }
                }
                else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    switch (state) {
                        case BluetoothDevice.BOND_NONE:  // 没有配对
                            RenviVelAsync.Log.debug("BluetoothDevice.BOND_NONE " + dev.toString());
                            onDeviceStateChanged(dev, state);
                            break;
                        case BluetoothDevice.BOND_BONDED:  // 配对结束
                            RenviVelAsync.Log.debug("BluetoothDevice.BOND_BONDED " + dev.toString());
                            onDeviceStateChanged(dev, state);
                            break;
                        case BluetoothDevice.BOND_BONDING: // 正在配对
                            RenviVelAsync.Log.debug("BluetoothDevice.BOND_BONDING " + dev.toString());
                            onDeviceStateChanged(dev, state);
                            break;
                    }
                }
                else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    BluetoothDevice dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    RenviVelAsync.Log.debug("BluetoothDevice.ACTION_PAIRING_REQUEST " + dev.toString());
                    // 10000 is a local code for a pairing request, outside BluetoothDevice's bond
                    // state values, so onDeviceStateChanged can tell it apart from them.
                    onDeviceStateChanged(dev, 10000);
                }
            }
        };

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mContext.registerReceiver(mAdapterReceiver, intent);
        // Reports the adapter's current state once, because the receiver only hears later changes;
        // an enabled adapter gives both machines a WhatAdapterEnabled event.
        onAdapterStateChanged(BluetoothUtils.bluetoothAdapterEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    /**
     * Tears down in reverse: the machines are moved to state 0, which matches no handler, and
     * dropped, then the receiver is unregistered and the fields are cleared under LOCK before the
     * worker's own cleanup runs.
     */
    @Override
    protected void fini() {
        if (mBondFsm != null) {
            mBondFsm.changeState(0);
            mBondFsm = null;
        }
        if (mMainFsm != null) {
            mMainFsm.changeState(0);
            mMainFsm = null;
        }

        if (mAdapterReceiver != null) {
            mContext.unregisterReceiver(mAdapterReceiver);
            mAdapterReceiver = null;
        }

        // The status is forced to Disconnected without a notification, since the callback is
        // cleared in the same step.
        synchronized(LOCK) {
            mPrinterConnStatus = PrinterConnStatus.Disconnected;
            mContext = null;
            mCallback = null;
        }

        super.fini();
    }

    /**
     * NFC intents are handled here outside the machines, cancelled kinds stop here, and everything
     * else goes to mMainFsm; the method reports every message as handled.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        if (Log.isVerboseEnabled()) {
            Log.verboseFormat("handleMessage(0x%08X, %s)", msg.what, msg.toString());
        }
        switch (msg.what) {
            // Folds the registered cancel bits into this message's mask and clears them, so
            // messages marked before the cancel were dropped and ones queued after it pass again.
            // The merged mask then reaches the machines.
            case WhatCancel: //合并已登记的取消
                synchronized (LOCK) {
                    msg.arg1 |= mAsyncCancels;
                    mAsyncCancels = 0;
                }
                break;
            case WhatNfcDiscovery:
                if (msg.obj instanceof Intent) {
                    RenviVelInfo info = RenviVelInfo.valueOf((Intent)msg.obj);
                    // Only device types 1 to 63 are reported, and the report runs 600 ms later on
                    // the worker thread.
                    if (info != null && info.deviceType > 0 && info.deviceType <= 63) {
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPrinterDiscovery(getPrinterDevice(info.getPrinterDevice()), info);
                            }
                        }, 600);
                    }
                }
                return true;
            // A message whose kind is still marked gets only its cancel report and never reaches
            // the machines.
            default: {
                boolean cancelled;
                synchronized (LOCK) {
                    cancelled = (mAsyncCancels & msg.what) != 0;
                }
                if (cancelled) {
                    onCancelMessage(msg);
                    return true;
                }
                break;
            }
        }

        // Result codes as read here: 0 means no state took the event, 2 means hold it in the
        // pending list until a state replays it; 1, 3 and 4 need nothing further.
        switch (mMainFsm.treatEvent(msg.what, msg.arg1, msg.obj)) {
            case 0:
                // A socket that arrives after ms___connecting has been left is taken by no state,
                // so it is closed here rather than left open.
                if (msg.what == WhatDeviceConnected) {
                    if (msg.obj instanceof BluetoothSocket) {
                        BluetoothUtils.closeSocket((BluetoothSocket) msg.obj);
                    }
                }
                break;
            case 2: //暂存, 等待状态允许后再处理
                pushPendingMessage(msg);
                break;
        }
        return true;
    }

    //---- 取消消息 ----------------------------------------
    protected void onCancelMessage(Message msg) {
        if (Log.isVerboseEnabled()) {
            Log.verboseFormat("RenviVelAsync.onCancelMessage(%s)", msg.toString());
        }
        // Gives each dropped kind the same notice its normal failure would produce: connects
        // report Disconnected, jobs report Cancelled, and a dropped discovery ends with a
        // Cancelled discovery notice.
        switch (msg.what) {
            case WhatConnect:
            case WhatReconnect:
                if (msg.obj instanceof PrinterDevice) {
                    onConnStateChange(getPrinterDevice((PrinterDevice)msg.obj), PrinterConnStatus.Disconnected, "");
                }
                break;
            case WhatSetPrinterParam:
                if (mDevice != null) {
                    onSetParamProgress(mDevice, GeneralProgress.Cancelled);
                }
                break;
            case WhatPrintBitmap:
                if (mDevice != null && msg.obj instanceof PrintMessage) {
                    PrintMessage pmsg = (PrintMessage)msg.obj;
                    onPrintProgress(mDevice, pmsg.mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Cancelled);
                }
                break;
            case WhatBondDevice:
                if (msg.obj instanceof BondDeviceMessage) {
                    onBondProgress(((BondDeviceMessage)msg.obj).mAddress, GeneralProgress.Cancelled);
                }
                break;
            case WhatSppDiscovery:
                onDeviceDiscovery(GeneralProgress.Cancelled, null);
                break;
        }
    }

    protected void onAdapterStateChanged(int state) {
        boolean handled;
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                // An adapter that is already off is reported without sending any event to the
                // machines.
                onAdapterProgress(AdapterInfo.AdapterDisabled, false);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                handled = mMainFsm.treatEvent(WhatAdapterEnabling) != 0;
                // The bond machine's call is written first in the or-expression, so it runs even
                // when the main machine already took the event; handled is true if either took it.
                handled = mBondFsm.treatEvent(WhatAdapterEnabling) != 0 || handled;
                onAdapterProgress(AdapterInfo.AdapterEnabling, handled);
                break;
            case BluetoothAdapter.STATE_ON:
                handled = mMainFsm.treatEvent(WhatAdapterEnabled) != 0;
                handled = mBondFsm.treatEvent(WhatAdapterEnabled) != 0 || handled;
                onAdapterProgress(AdapterInfo.AdapterEnabled, handled);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                handled = mMainFsm.treatEvent(WhatAdapterDisabled) != 0;
                handled = mBondFsm.treatEvent(WhatAdapterDisabled) != 0 || handled;
                onAdapterProgress(AdapterInfo.AdapterDisabled, handled);
                break;
        }
    }

    /**
     * Bonding and bonded notices go only to the bond machine; the main machine learns the bond
     * result from the event the bond machine posts when it leaves bs_bonding.
     */
    protected void onDeviceStateChanged(BluetoothDevice dev, int state) {
        switch (state) {
            case BluetoothDevice.BOND_BONDING:
                if (mBondFsm.treatEvent(WhatDeviceBonding, 0, dev) != 0) {
                    onAdapterProgress(AdapterInfo.DeviceBonding, getPrinterDevice(dev.getName(), dev.getAddress()));
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                if (mBondFsm.treatEvent(WhatDeviceBonded, 0, dev) != 0) {
                    onAdapterProgress(AdapterInfo.DeviceBonded, getPrinterDevice(dev.getName(), dev.getAddress()));
                }
                break;
            case BluetoothDevice.BOND_NONE: {
                // Unbonding reaches both machines, and the device notice goes out only when one of
                // them took it.
                boolean handled = mMainFsm.treatEvent(WhatDeviceUnbonded, 0, dev) != 0;
                handled = mBondFsm.treatEvent(WhatDeviceUnbonded, 0, dev) != 0 || handled;
                if (handled) {
                    onAdapterProgress(AdapterInfo.DeviceUnbonded, getPrinterDevice(dev.getName(), dev.getAddress()));
                }
                break;
            }
            case 10000: // 配对请求
                mBondFsm.treatEvent(WhatDevicePairingRequest, 0, dev);
                break;
        }
    }

    //------ 主状态 ------
    protected int onMainTreat(int event1, int event2, Object data) {
        // A cancel first drops held messages of the cancelled kinds, reporting each, and goes to
        // the bond machine when bond bits are set, then still returns 0 so the current main state
        // sees it too. Bond-kind messages are handed wholly to mBondFsm and its result is
        // returned.
        if (event1 == WhatCancel) {
            cancelPendingMessages(event2);
            if ((event2 & WhatBondFsmMask) != 0) {
                mBondFsm.treatEvent(event1, event2, data);
            }
        } else if (isBondEvent(event1)) {
            return mBondFsm.treatEvent(event1, event2, data);
        }
        return 0;
    }

    /**
     * Maps the active state value to its handler; an unknown value returns 0, meaning the event
     * was not taken.
     */
    protected int onMainState(int state, int event1, int event2, Object data) {
        switch (state) {
            case ms_disconnected:
                return onMainState_disconnected(state, event1, event2, data);
            case ms_pending:
                return onMainState_pending(state, event1, event2, data);
            case ms_connected:
                return onMainState_connected(state, event1, event2, data);
            case ms___connecting:
                return onMainState___connecting(state, event1, event2, data);
            case ms___initparam:
                return onMainState___initparam(state, event1, event2, data);
            case ms_connecting:
                return onMainState_connecting(state, event1, event2, data);
            case ms___idle:
                return onMainState___idle(state, event1, event2, data);
            case ms_____check_ok://可能有打印JOb
                return onMainState_____check_ok(state, event1, event2, data);
            case ms_____checking:
                return onMainState_____checking(state, event1, event2, data);
            case ms_____prt_prepare://加载Bmp
                return onMainState_____prt_prepare(state, event1, event2, data);
            case ms___print:
                return onMainState___print(state, event1, event2, data);
            case ms_____prt_send_data://发送数据
                return onMainState_____prt_send_data(state, event1, event2, data);
            case ms_____prt_waitbuffer://检查缓存
                return onMainState_____prt_waitbuffer(state, event1, event2, data);
            case ms_____prt_waitfinish://检查打印
                return onMainState_____prt_waitfinish(state, event1, event2, data);
            case ms___getparam:
                return onMainState___getparam(state, event1, event2, data);
            case ms___setparam:
                return onMainState___setparam(state, event1, event2, data);
            case ms___bonding:
                return onMainState___bonding(state, event1, event2, data);
        }
        return 0;
    }

    /**
     * The resting state: it holds no link and fails jobs with Disconnected, and only a connect or
     * reconnect moves it on.
     */
    protected int onMainState_disconnected(int state, int event1, int event2, Object data) {
        switch (event1) {
            // The status is reported before mDevice is cleared, so the Disconnected notice still
            // carries the old device.
            case FsmEnter:
                setPrinterConnStatus(PrinterConnStatus.Disconnected); //断开状态
                mDevice = null;
                mPendingRetryCount = 0;
                mMainFsm.startTick1(10);
                break;
            case FsmLeave:
                mMainFsm.stopTick1();
                break;
            // Runs 10 ms after entry and replays held commands and jobs: a held WhatConnect starts
            // a new connection, while held print and set-param jobs fail with Disconnected.
            case FsmTick1:
                //清队列
                popPendingMessages(WhatMainJobMask|WhatMainCommandMask);
                return 1;
            case WhatConnect:
            case WhatReconnect:
                // A connect without a PrinterDevice is refused with code 4.
                if (!(data instanceof PrinterDevice)) {
                    return 4;
                }
                synchronized (LOCK) {
                    mDevice = getPrinterDevice((PrinterDevice)data);
                    // Parameters go back to defaults, so values read from a previous printer are
                    // not reported for the new one.
                    mPrinterParam = Command.Default_PrinterParam.clone();
                }
                // A reconnect with arg1 1 enters bonding with argument 1; every other case passes
                // 0.
                mMainFsm.changeState(ms___bonding, event1 == WhatReconnect && event2 != 0 ? 1 : 0);
                return 3;
            case WhatSetPrinterParam:
                if (mDevice != null) {
                    onSetParamProgress(mDevice, GeneralProgress.Failed);
                }
                return 4;
            case WhatPrintBitmap:
                if (mDevice != null && data instanceof PrintMessage) {
                    onPrintProgress(mDevice, ((PrintMessage)data).mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Disconnected);
                }
                return 4;
        }
        return 0;
    }

    /**
     * Waits between automatic reconnects; jobs arriving meanwhile trigger a reconnect and are
     * held.
     */
    protected int onMainState_pending(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatCancel:
                // Only a cancel covering connect or reconnect abandons the retries and returns to
                // ms_disconnected; other cancels are left to the default handling.
                if ((event2 & (WhatReconnect|WhatConnect)) != 0) {
                    mMainFsm.changeState(ms_disconnected);
                    return 3;
                }
                return 0;
            case WhatConnect:
            case WhatReconnect:
                if (!(data instanceof PrinterDevice)) {
                    return 4;
                }
                synchronized (LOCK) {
                    mDevice = getPrinterDevice((PrinterDevice)data);
                    mPrinterParam = CommandT10.Default_PrinterParam.clone();
                }
                mMainFsm.changeState(ms___bonding, event1 == WhatReconnect && event2 != 0 ? 1 : 0);
                return 3;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                mMainFsm.changeState(ms_disconnected);
                return 3;
            // While the adapter is discovering, the reconnect is put off and checked again every
            // second; otherwise the queued reconnect is handled by this state and moves it to
            // ms___bonding.
            case FsmTick1:
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    mMainFsm.startTick1(1000);// 正在发现设备
                }
                else {
                    do_reconnect(true);
                }
                return 1;
            case FsmEnter:
                setPrinterConnStatus(PrinterConnStatus.Disconnected); //断开状态
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    mMainFsm.startTick1(1000);// 正在发现设备
                    return 0;
                }
                // With a job held, entries one to three retry 1000 ms later; the fourth entry
                // cancels the held jobs, each reported through onCancelMessage, schedules one more
                // retry and resets the count.
                if (hasPendingMessages(WhatMainJobMask)) {
                    if (mPendingRetryCount < ConnectedRetryCount) {
                        mMainFsm.startTick1(ConnectedRetryDelay);
                        mPendingRetryCount ++;
                    }
                    else {//放弃等待中的任务
                        cancelPendingMessages(WhatMainJobMask);
                        mMainFsm.startTick1(ConnectedRetryDelay);
                        mPendingRetryCount = 0;
                    }
                }
                else { //按间隔自动重连
                    // With no jobs held: 2 s, 5 s, 11 s, 23 s, then 47 s; after the fifth try no
                    // tick is armed and the state waits for a connect, job or disconnect.
                    if (mPendingRetryCount < mPendingRetryDelay.length) {
                        mMainFsm.startTick1(mPendingRetryDelay[mPendingRetryCount]*1000);
                        mPendingRetryCount ++;
                    }
                }
                return 0;
            case FsmLeave:
                mMainFsm.stopTick1();
                return 0;
            // A pure job kind asks for a reconnect to mRealDev and is held with code 2; with no
            // device to reconnect it fails at once with Disconnected and is consumed with code 4.
            default:
                if( (event1 & WhatMainJobMask) == event1 ) {
                    synchronized (LOCK) {
                        if (mRealDev != null && do_reconnect()) {
                            return 2;//自动连接
                        }
                    }
                    PrinterDevice device = getPrinterDevice();
                    if (device != null) {
                        switch (event1) {
                            case WhatPrintBitmap:
                                if (data instanceof PrintMessage) {
                                    onPrintProgress(device, ((PrintMessage) data).mBitmap, PrintProgress.PrintPageFail, PrintFailReason.Disconnected);
                                }
                                break;
                            case WhatSetPrinterParam:
                                onSetParamProgress(device, GeneralProgress.Failed);
                                break;
                        }
                    }
                    return 4;
                }
                break;
        }
        return 0;
    }

    /**
     * Makes sure the device is paired before a socket is opened; the bond machine reports back
     * through a WhatDeviceBonded event.
     */
    protected int onMainState___bonding(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                // do_bond queues a WhatBondDevice message, which onMainTreat routes to the bond
                // machine; the 65 s limit covers adapter enable plus pairing.
                do_bond(mDevice.getAddr());
                mMainFsm.startTick0(65000);
                break;
            // The bond machine is reset only when it is working on this device, so a pairing the
            // caller started for another address continues. A plain change carries no
            // GeneralProgress, so bs_bonding's leave handler posts no result back.
            case FsmLeave:
                mMainFsm.stopTick0();
                if (isMainBonding()) {
                    mBondFsm.changeState(bs_idle);
                }
                break;
            case FsmTick0:
                mMainFsm.changeState(ms_pending);
                return 1;
            // event2 is 1 when the bond machine ended with Success or Success2; any other ending
            // goes to ms_pending for a later retry.
            case WhatDeviceBonded:
                if (event2 != 0) {
                    mMainFsm.changeState(ms___connecting);
                } else {
                    mMainFsm.changeState(ms_pending);
                }
                return 1;
        }
        return 0;
    }

    /**
     * Handles connecting-phase events: a cancel of connect kinds drops the attempt, and jobs are
     * held with code 2 until the link is up.
     */
    protected int onMainState_connecting(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatCancel:
                if ((event2 & (WhatReconnect | WhatConnect)) != 0) {
                    mMainFsm.changeState(ms_disconnected);
                }
                return 1;
            case WhatConnect:
                if (data instanceof PrinterDevice) {
                    synchronized (LOCK) {
                        // A second connect for the same device is swallowed with code 3; a
                        // different device abandons this attempt and is held, so it is replayed
                        // from ms_pending.
                        if (mDevice.equals(data)) {//相同
                            return 3;
                        }
                    }
                    mMainFsm.changeState(ms_pending);
                    return 2;
                }
                return 4;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                action_closeBluetoothSocket();
                mMainFsm.changeState(ms_disconnected);
                return 1;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(data)) {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                return 0;
            case FsmEnter:
                synchronized (LOCK) {
                    // Keeps the stored parameters only when they already belong to mDevice's
                    // address; otherwise it starts from defaults stamped with the device's
                    // address, address type and name, so getPrinterInfo shows this device before
                    // any reply arrives.
                    if (!mDevice.equals(mPrinterParam.deviceAddress)) {
                        mPrinterParam = Command.Default_PrinterParam.clone();
                        mPrinterParam.deviceAddress = mDevice.getAddr();
                        mPrinterParam.deviceAddrType = mDevice.getAddressType().ordinal();
                        mPrinterParam.deviceName = mDevice.getName();
                    }
                }
                // An entry argument of 1 skips the Connecting notification.
                if (event2 != 1) {
                    setPrinterConnStatus(PrinterConnStatus.Connecting);
                }
                return 0;
            default:
                if( (event1 & WhatMainJobMask) == event1 ) {
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Link established: connects are swallowed, and a reconnect or disconnect drops the link by
     * changing to ms_disconnected.
     */
    protected int onMainState_connected(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatConnect:
                return 1;
            // The reconnect is held with code 2 after moving to ms_disconnected, whose replay tick
            // then handles it again and starts bonding.
            case WhatReconnect:
                mMainFsm.changeState(ms_disconnected);
                return 2;// 重新连接
            case WhatDisconnect: //主动断开
            case WhatAdapterDisabled:
                mMainFsm.changeState(ms_disconnected);
                return 1;
            case WhatDeviceDisconnected: //设备断开连接
                if (isCurrentPrinter(data)) {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                return 0;
            case FsmEnter:
                setPrinterConnStatus(PrinterConnStatus.Connected); //产生通知
                mPendingRetryCount = 0;
                break;
            // Leaving the connected group always closes the socket, which also posts
            // WhatDeviceDisconnected for the device.
            case FsmLeave:
                action_closeBluetoothSocket();
                break;
            default:
                if( (event1 & WhatMainJobMask) == event1 ) {
                    return 2;
                }
                break;
        }
        return 0;
    }


    /**
     * Opens the RFCOMM socket off the looper, then wraps its streams and starts the reader.
     */
    protected int onMainState___connecting(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                mMainFsm.startTick1(10);
                break;
            // The connect runs on its own thread because a socket connect blocks; the looper only
            // arms a 10 s limit and waits for WhatDeviceConnected.
            case FsmTick1:
                //在单独线程中建立Socket连接
                Thread thread = new Thread(() -> {
                    String addr;
                    BluetoothSocket socket = null;
                    synchronized (LOCK) {
                        addr = mDevice != null ? mDevice.getAddr() : null;
                    }
                    BluetoothDevice remoteDevice = addr != null ? BluetoothUtils.getRemoteDevice(addr) : null;
                    if (remoteDevice != null) {
                        int i = 0;
                        // Up to 10 attempts: the first after 10 ms, the rest 200 ms apart, so the
                        // sleeps alone add up to 10 + 9 × 200 = 1810 ms. The loop stops early once
                        // this thread is no longer mConnectThread.
                        while (i < 10) {
                            ThreadUtils.sleep(i == 0 ? 10 : 200);
                            synchronized (LOCK) {
                                if (mConnectThread != Thread.currentThread()) {
                                    break;
                                }
                            }
                            try {
                                BluetoothSocket s = remoteDevice.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
                                s.connect();
                                socket = s;
                                break;
                            } catch (IOException e2) {
                                i++;
                            }
                        }
                    }
                    synchronized (LOCK) {
                        // The result is posted only while this thread is still the current token;
                        // a socket opened by an abandoned thread is closed here. When every
                        // attempt fails a null socket is posted, which the handler treats as a
                        // failure.
                        if (mConnectThread == Thread.currentThread()) {//连接有效
                            sendMessage(WhatDeviceConnected, socket);
                        } else if (socket != null) {
                            BluetoothUtils.closeSocket(socket);
                        }
                    }
                });
                synchronized (LOCK) {
                    mConnectThread = thread;
                }
                thread.start();
                // Overall limit for the connect thread; on expiry the state goes to ms_pending and
                // clearing the token stops the thread.
                mMainFsm.startTick0(10*1000);
                return 1;
            // Clearing the token under LOCK stops a still-running thread before its next attempt
            // and makes it close any socket it gets.
            case FsmLeave:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                synchronized (LOCK) {
                    mConnectThread = null;
                }
                break;
            case FsmTick0:
                mMainFsm.changeState(ms_pending);
                return 1;
            case WhatDeviceConnected:
                if (!(data instanceof BluetoothSocket)) {
                    mMainFsm.changeState(ms_pending);
                    return 1;
                }
                BluetoothSocket socket = (BluetoothSocket)data;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The socket is taken only when both streams are available; otherwise the state
                // retries from ms_pending.
                if (inputStream != null && outputStream != null) {
                    mBluetoothSocket = socket;
                    mInputStream = inputStream;
                    mOutputStream = outputStream;
                    // A new link starts with no known buffer space, so a T10 waits for a fresh
                    // buffer-size reply before sending print data.
                    mBufferSize = 0;
                    // The reader is replaced under LOCK because its callbacks compare themselves
                    // with mInputReader under the same lock.
                    synchronized (LOCK) {
                        mInputReader = new ReadPackageAsync(mInputStream) {
                            @Override
                            protected void onReadEnd() {
                                onInputReadEnd(this);
                            }

                            @Override
                            protected void onReadPackage(DataPackage dp) {
                                onInputReadPackage(this, dp);
                            }

                            @Override
                            protected void onReadCommand(String command) {
                                onInputReadCommand(this, command);
                            }
                        };
                    }
                    mMainFsm.changeState(ms___initparam);
                    return 1;
                }
                mMainFsm.changeState(ms_pending);
                return 1;
        }
        return 0;
    }

    /**
     * Reads the printer's parameters once after connecting: the first reply moves to idle, and no
     * reply within 3 s drops the link.
     */
    protected int onMainState___initparam(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                synchronized (LOCK) {
                    // Replies write into this clone, and the published mPrinterParam changes only
                    // through notifyPrinterParamChangedIfNeeded.
                    mOngoingParam = mPrinterParam.clone();
                }
                mMainFsm.startTick0(3*1000);
                mMainFsm.startTick1(10);
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            // No answer within 3 s: the socket is closed and the state goes to ms_disconnected
            // rather than ms_pending.
            case FsmTick0:
                Logger.logPlain("超时，未收到应答");
                action_closeBluetoothSocket();
                mMainFsm.changeState(ms_disconnected);
                return 1;
            case FsmTick1:
                Logger.logPlain("发送打印机初始化指令：询问状态，及其他");
                if (!act_SenfPrinterInitParamPkg()) {
                    action_closeBluetoothSocket();
                    mMainFsm.changeState(ms_disconnected);
                }
                return 1;
            // Only buffer-size and status replies post this event, so parameter replies received
            // before it are published now and later ones wait in mOngoingParam for the next
            // publish.
            case WhatOnReadDataPackage:
                Logger.logPlain("收到打印机应答->转Ready");
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(ms___idle);
                return 1;
        }
        return 0;
    }

    /**
     * Link up with no work: held messages are replayed, and any job starts a status check first.
     */
    protected int onMainState___idle(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                mMainFsm.startTick1(10);
                break;
            case FsmLeave:
                mMainFsm.stopTick1();
                break;
            // Runs 10 ms after entry and puts held commands and jobs back at the front of the
            // queue.
            case FsmTick1:
                popPendingMessages(WhatMainJobMask|WhatMainCommandMask);
                return 1;
            // An unsolicited status reply while idle is passed on as a printer state notice.
            case WhatOnReadDataPackage:
                onPrinterStateChange(mDevice, mIsPrintable, null); //产生通知
                return 1;
            // A connect for the same device re-checks the link and is consumed with code 3;
            // another device drops this link and the connect is held with code 2, so it is
            // replayed from ms_disconnected.
            case WhatConnect:
                if (data instanceof PrinterDevice) {
                    PrinterDevice device = getPrinterDevice();
                    if (device != null) {
                        if (device.equals(data)) {
                            mMainFsm.changeState(ms_____checking, event1);
                            return 3;
                        }
                        mMainFsm.changeState(ms_disconnected);//不是本设备, 断开后重新连接
                        return 2;
                    }
                }
                return 4;
            default:
                // The job is held with code 2 and the printer is checked first; ms_____checking
                // replays it once the printer answers.
                if ((event1 & WhatMainJobMask) == event1) {
                    mMainFsm.changeState(ms_____checking, event1); //进入检查状态
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Confirms the printer answers before any held work runs.
     */
    protected int onMainState_____checking(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                // Records which kind triggered the check, taken from the change's argument;
                // WhatConnect means only a link re-check, with no job to run.
                mMainFsm.mFlag = event2;//触发检查的消息类型
                if (mDevice.getType() == PrinterType.T10) {
                    if (!sendRequestBufferSizePackage()) {
                        mMainFsm.changeState(ms_pending);
                        break;
                    }
                    mMainFsm.startTick0(3*1000);
                }
                else {
                    // Other printer types get no buffer query, so the state posts the reply event
                    // to itself and proceeds on the next message.
                    sendMessage(WhatOnReadDataPackage);
                }
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                break;
            case FsmTick0:
                mMainFsm.changeState(ms_pending);
                return 1;
            // After the check, a connect re-announces Connected and returns to idle; otherwise
            // held work is replayed, going to ms_____check_ok when there is any and back to idle
            // when there is none.
            case WhatOnReadDataPackage:
                if (mMainFsm.mFlag == WhatConnect){
                    setPrinterConnStatus(PrinterConnStatus.Connected2);
                    mMainFsm.changeState(ms___idle);
                }
                else if (popPendingMessages(WhatMainJobMask|WhatMainCommandMask) > 0)
                    mMainFsm.changeState(ms_____check_ok);//有Job
                else
                    mMainFsm.changeState(ms___idle);
                return 1;
            default:
                if ((event1 & WhatMainJobMask) == event1) {
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Takes the first replayed job and enters the matching job state, passing the job's argument
     * and data on.
     */
    protected int onMainState_____check_ok(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                // If no job message arrives within 100 ms, the state returns to idle.
                mMainFsm.startTick0(100);
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                break;
            case FsmTick0:
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatPrintBitmap:
                mMainFsm.changeState(ms_____prt_prepare, event2, data);
                return 1;
            case WhatRefreshPrinterParam:
                mMainFsm.changeState(ms___getparam, event2, data);
                return 1;
            case WhatSetPrinterParam:
                mMainFsm.changeState(ms___setparam, event2, data);
                return 1;
        }
        return 0;
    }

    /**
     * Loads one page and waits until the printer reports it can print.
     */
    protected int onMainState_____prt_prepare(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                if (!(data instanceof PrintMessage)) {
                    onPrintFailed(PrintFailReason.ErrorJob);
                    break;
                }
                PrintMessage pmsg = (PrintMessage)data;
                mPrintBitmap = pmsg.mBitmap;
                Bundle param = pmsg.mParam;
                // PRINT_COPIES defaults to 1, and 0 or a negative value is raised to 1.
                mPageCopyNum = (param == null) ? 1 : param.getInt("PRINT_COPIES", 1);
                if (mPageCopyNum < 1) {
                    mPageCopyNum = 1;
                }
                // -1 marks copy 1 as ready but not yet announced; send_data turns it into 1 before
                // the first write.
                mPageCopyNo = -1;
                mPrintPageNo++;
                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageStart, mPrintPageNo);

                // T10 printers get their own encoder; every other type uses the T20 encoder.
                if (mDevice.getType() == PrinterType.T10) {
                    mPrintPackage = new BitmapPackageT10(mPrinterParam);
                }
                else {
                    mPrintPackage = new BitmapPackageT20(mPrinterParam);
                }

                if (!mPrintPackage.print(mPrintBitmap, param, mPrintPageNo, mTotalPageNum)) {
                    onPrintFailed(PrintFailReason.Other);
                    break;
                }
                mPrintBuffer = mPrintPackage.getHead();
                if (mPrintBuffer == null) {
                    onPrintFailed(PrintFailReason.Other);
                    break;
                }
                // A T10 is asked for status and buffer size in one write and given 3 s to answer;
                // other types post the reply event themselves, so the last known mIsPrintable
                // decides.
                if (mDevice.getType() == PrinterType.T10) {
                    if (act_RequestIsPrintablePkg(false)) {//查询是否可打印
                        onPrintFailed(PrintFailReason.Other);
                    } else {
                        mMainFsm.startTick0(3*1000);
                    }
                } else {
                    sendMessage(WhatOnReadDataPackage);
                }
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            case FsmTick0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            // Overall 5 s limit for a printer that keeps reporting these not-ready statuses; when
            // the status maps to no failure reason the page fails with Other.
            case FsmTick1:
                if (!chkPrinterFailed(mIsPrintable)) {
                    onPrintFailed(PrintFailReason.Other);
                }
                return 1;
            case WhatOnReadDataPackage:
                // These three statuses mean ask again: each query gets its own 3 s reply limit,
                // and the 5 s overall limit is armed only on the first pass, so later passes do
                // not push it back.
                switch (mIsPrintable) {
                    case KMIP_ENVNOTREADY:
                    case P_VOLTOOLOW:
                    case P_TPHTOOHOT:
                        if (act_RequestIsPrintablePkg(false)) {
                            onPrintFailed(PrintFailReason.Other);
                        }
                        else {
                            mMainFsm.startTick0(3*1000);
                            if (!mMainFsm.isTickStarted1()) {
                                mMainFsm.startTick1(5*1000);
                            }
                        }
                        break;
                    // Any other status ends the page when chkPrinterFailed maps it to a failure
                    // reason; otherwise the state goes on to wait for buffer space.
                    default:
                        if (!chkPrinterFailed(mIsPrintable)) {
                            mMainFsm.changeState(ms_____prt_waitbuffer);
                        }
                        break;
                }
                return 1;
        }
        return 0;
    }

    /**
     * Waits until the printer is ready and, on a T10, until the reported buffer holds the next
     * chunk.
     */
    protected int onMainState_____prt_waitbuffer(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
            case WhatOnReadDataPackage:
                // For example, a T10 reporting 1536 bytes free with a 1000-byte head chunk goes
                // straight to send_data; with 512 free it asks again after 10 ms.
                if (mIsPrintable == PrinterStatus.P_IsReady
                        && (mDevice.getType() != PrinterType.T10 || mBufferSize >= mPrintBuffer.length())) {
                    mMainFsm.changeState(ms_____prt_send_data);
                } else {
                    mMainFsm.startTick1(10);
                }
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            case FsmTick0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            // A T10 asks for the buffer size again and allows 3 s for the reply; other types send
            // nothing, and the state waits for the next reply event.
            case FsmTick1:
                if (mDevice.getType() == PrinterType.T10) {
                    if (sendRequestBufferSizePackage()) {
                        mMainFsm.startTick0(3 * 1000);
                    } else {
                        onPrintFailed(PrintFailReason.Other);
                    }
                }
                return 1;
        }
        return 0;
    }

    /**
     * Writes one chunk per pass: entry sends the first chunk and each FsmTick1 the next, rather
     * than all chunks in one loop.
     */
    protected int onMainState_____prt_send_data(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
            case FsmTick1:
                if (mPrintBuffer == null) {
                    mMainFsm.changeState(ms_____prt_waitfinish);
                    break;
                }
                // A T10 chunk larger than the space left goes back to waitbuffer, which asks for
                // the size again and returns here once enough is free.
                switch (mDevice.getType()) {
                    case T10:
                        // On T10, a package larger than the remaining buffer moves to waitbuffer.
                        // The write below waits until that state sees enough buffer.
                        if (mPrintBuffer.length() > mBufferSize) {//缓存不足
                            mMainFsm.changeState(ms_____prt_waitbuffer);
                            return 0;
                        }
                        break;
                    default:
                        break;
                }
                // A negative counter means this copy has not been announced; it turns positive
                // here, so PrintCopyStart is sent once per copy.
                if (mPageCopyNo < 0) {
                    mPageCopyNo = -mPageCopyNo;
                    onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintCopyStart, mPageCopyNo);
                }
                if (!writePackage(mPrintBuffer)) {
                    onPrintFailed(PrintFailReason.Other);
                } else {
                    // Keeps the buffer estimate current: a report of 2 blocks gives 1024 bytes, a
                    // 600-byte chunk leaves 424, and the next 600-byte chunk then sends a T10 back
                    // to waitbuffer.
                    mBufferSize -= mPrintBuffer.length();
                    mPrintBuffer = mPrintPackage.getNext(mPrintBuffer);
                    // The next chunk is written on the following FsmTick1 pass.
                    mMainFsm.startTick1(0);
                }
                break;
            case FsmLeave:
                mMainFsm.stopTick1();
                break;
        }
        return 0;
    }

    /**
     * Polls status after the data is sent until the copy is done, then finishes the page or starts
     * the next copy.
     */
    protected int onMainState_____prt_waitfinish(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                mMainFsm.startTick1(10);
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                break;
            case WhatOnReadDataPackage:
                // Not-ready statuses are polled every 200 ms, with a 10 s limit armed once through
                // tick2; the 3 s reply timer is stopped because a reply came.
                switch (mIsPrintable) {
                    case KMIP_ENVNOTREADY:
                    case P_VOLTOOLOW:
                    case P_TPHTOOHOT:
                        mMainFsm.stopTick0();
                        mMainFsm.startTick1(200);
                        if (!mMainFsm.isTickStarted2()) {
                            mMainFsm.startTick2(10000);
                        }
                        break;
                    // Printing and rotating are progress, so polling continues and the not-ready
                    // limit is withdrawn.
                    case P_IsPrinting:
                    case P_IsRotating:
                        mMainFsm.stopTick0();
                        mMainFsm.startTick1(200);
                        mMainFsm.stopTick2();
                        break;
                    // Any other status that is not a failure counts as this copy finished; T10
                    // printers also get PrintPageSuccess per copy.
                    default:
                        if (!chkPrinterFailed(mIsPrintable)) {
                            if (mDevice.getType() == PrinterType.T10) {
                                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageSuccess, mPrintPageNo);
                            }
                            // For example, with 2 copies the first finish sees 1 < 2 and sets the
                            // counter to -2; send_data makes it 2, and the next finish sees 2 >= 2
                            // and reports PrintPageFinish.
                            if (mPageCopyNo >= mPageCopyNum) {
                                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageFinish, mPrintPageNo);
                                mMainFsm.changeState(ms___idle);
                            } else {
                                mPrintBuffer = mPrintPackage.getHead();
                                if (mPrintBuffer == null) {
                                    onPrintFailed(PrintFailReason.Other);
                                } else {
                                    // The next copy reuses the same encoded page from its head,
                                    // and its counter is stored negative so send_data announces
                                    // it.
                                    mPageCopyNo = -(mPageCopyNo + 1);
                                    mMainFsm.changeState(ms_____prt_waitbuffer);
                                }
                            }
                        }
                        break;
                }
                return 1;
            case FsmTick0:
                onPrintFailed(PrintFailReason.Timeout);
                return 1;
            // 10 s of continuous not-ready: after the last copy the page counts as finished;
            // otherwise it fails with the status's own reason or, when there is none, with Other.
            case FsmTick2:
                if (mPageCopyNo >= mPageCopyNum) {
                    onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageFinish, mPrintPageNo);
                    mMainFsm.changeState(ms___idle);
                } else {
                    if (!chkPrinterFailed(mIsPrintable)) {
                        onPrintFailed(PrintFailReason.Other);
                    }
                }
                return 1;
            // Poll: a T10 queries status with a 3 s reply limit; other types post the reply event
            // themselves.
            case FsmTick1:
                if (mDevice.getType() == PrinterType.T10) {
                    if (act_RequestIsPrintablePkg(false)) {//查询是否可打印
                        onPrintFailed(PrintFailReason.Other);
                    } else {
                        mMainFsm.startTick0(3 * 1000);
                    }
                } else {
                    sendMessage(WhatOnReadDataPackage);
                }
                return 1;
        }
        return 0;
    }

    /**
     * Clears the loaded page on leaving, so a later failure report finds no bitmap. A print
     * cancel, a disconnect or the adapter going off fail the page as Cancelled, and a disconnect
     * of this device fails it as Other.
     */
    protected int onMainState___print(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmLeave:
                mPrintBitmap = null;
                mPrintPackage = null;
                mPrintBuffer = null;
                mPageCopyNum = 0;
                break;
            case WhatCancel:
                if ((event2 & WhatPrintBitmap) != 0) {
                    onPrintFailed(PrintFailReason.Cancelled);
                    return 1;
                }
                break;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                onPrintFailed(PrintFailReason.Cancelled);
                break;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(data)) {
                    onPrintFailed(PrintFailReason.Other);
                }
                break;
        }
        return 0;
    }

    /**
     * Re-reads all parameters with the same init packet used after connecting; if the write fails
     * the state returns to idle without a notice.
     */
    protected int onMainState___getparam(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                // The snapshot taken just before is what the reply packets fill in.
                if (!act_SenfPrinterInitParamPkg()) {
                    mMainFsm.changeState(ms___idle);
                    break;
                }
                mMainFsm.startTick0(3*1000);
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                break;
            case FsmTick0:
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatOnReadDataPackage:
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(ms___idle);
                return 1;
            case WhatCancel:
                if ((event2 & WhatRefreshPrinterParam) != 0) {
                    mMainFsm.changeState(ms___idle);
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * Sends a parameter change and reports Start, then Success, Timeout, Failed or Cancelled
     * through onSetParamProgress.
     */
    protected int onMainState___setparam(int state, int event1, int event2, Object data) {
        switch (event1) {
            case FsmEnter:
                if (!(data instanceof Bundle)) {
                    mMainFsm.changeState(ms___idle);
                    break;
                }
                if (!sendSetPrinterParamPackage((Bundle)data)) {
                    onSetParamProgress(mDevice, GeneralProgress.Failed);
                    mMainFsm.changeState(ms___idle);
                } else {
                    onSetParamProgress(mDevice, GeneralProgress.Start);
                    mMainFsm.startTick0(3*1000);
                }
                break;
            case FsmLeave:
                mMainFsm.stopTick0();
                break;
            case FsmTick0:
                onSetParamProgress(mDevice, GeneralProgress.Timeout);
                mMainFsm.changeState(ms___idle);
                return 1;
            // A reply counts as success, and the parameters are read back so mPrinterParam matches
            // what the printer now holds.
            case WhatOnReadDataPackage:
                onSetParamProgress(mDevice, GeneralProgress.Success);
                mMainFsm.changeState(ms___getparam);
                return 1;
            case WhatCancel:
                if ((event2 & WhatSetPrinterParam) != 0) {
                    onSetParamProgress(mDevice, GeneralProgress.Cancelled);
                    return 1;
                }
                break;
            case WhatDisconnect:
            case WhatAdapterDisabled:
                onSetParamProgress(mDevice, GeneralProgress.Cancelled);
                break;
            case WhatDeviceDisconnected:
                if (isCurrentPrinter(data)) {
                    onSetParamProgress(mDevice, GeneralProgress.Failed);
                }
                break;
        }
        return 0;
    }

    /**
     * Reports a failure only while a page is loaded, and always returns to idle.
     */
    protected void onPrintFailed(PrintFailReason reason) {
        if (mPrintBitmap != null) {
            onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageFail, reason);
        }
        mMainFsm.changeState(ms___idle);
    }

    /**
     * Returns true only after it has failed the page with the mapped reason.
     */
    protected boolean chkPrinterFailed(PrinterStatus isPrintable){
        PrintFailReason reason = null;
        // Depends on PrinterStatus declaration order: statuses at or below KMIP_ENVNOTREADY's
        // position are not failures, ordinals 3 to 9 map to specific reasons and any higher one to
        // Other, so reordering that enum changes the mapping.
        if (isPrintable.ordinal() <= PrinterStatus.KMIP_ENVNOTREADY.ordinal()) {
            return false;
        }
        // 按 PrinterStatus 序号映射失败原因
        switch (isPrintable.ordinal()) {
            case 3:
                reason = PrintFailReason.NoPaper;
                break;
            case 4:
                reason = PrintFailReason.VolTooLow;
                break;
            case 5:
                reason = PrintFailReason.VolTooHigh;
                break;
            case 6:
                reason = PrintFailReason.TphNotFound;
                break;
            case 7:
                reason = PrintFailReason.TphTooHot;
                break;
            case 8:
                reason = PrintFailReason.CoverOpened;
                break;
            case 9:
                reason = PrintFailReason.TphOpened;
                break;
            default:
                reason = PrintFailReason.Other;
                break;
        }
        if (reason == null) {
            return false;
        }
        onPrintFailed(reason);
        return true;
    }

    /**
     * Closes the current socket and clears the streams and reader together under LOCK; with no
     * socket it does nothing, so repeated calls post a single disconnect notice.
     */
    protected void action_closeBluetoothSocket() {
        synchronized (LOCK) {
            if (mBluetoothSocket != null) {
                Log.verbose("要求关闭打印机");
                // The device is looked up before the socket is closed and cleared, because its
                // remote address is needed for the notice.
                PrinterDevice device = getPrinterDevice(mBluetoothSocket.getRemoteDevice().getAddress());
                BluetoothUtils.closeSocket(mBluetoothSocket);
                mBluetoothSocket = null;
                mInputStream = null;
                mOutputStream = null;
                // Clearing the reader makes isMainInputRead false for it, so its end-of-read
                // callback cannot close a later socket.
                mInputReader = null;
                sendMessage(WhatDeviceDisconnected, device);
            }
        }
    }

    //判断消息中的设备是否为当前设备
    protected boolean isCurrentPrinter(Object job) {
        // Compares with the current mDevice using PrinterDevice.equals; data that is not a
        // PrinterDevice never matches.
        return job instanceof PrinterDevice && job.equals(getPrinterDevice());
    }

    protected PrinterDevice getPrinterDevice() {
        synchronized (LOCK) {
            return mDevice;
        }
    }

    protected PrinterDevice getPrinterDevice(String address) {
        return getPrinterDevice(null, address);
    }

    protected PrinterDevice getPrinterDevice(String name, String address) {
        return getPrinterDevice(name, address, AddressType.SPP);
    }

    /**
     * Reuses the current device, then mRealDev, when the address matches, so notices carry the
     * same object the caller passed in; otherwise it builds a new device and fills in a missing
     * name.
     */
    protected PrinterDevice getPrinterDevice(String name, String address, AddressType addressType) {
        synchronized (LOCK) {
            if (mDevice != null && mDevice.equals(address)) {
                return mDevice;
            }
            if (mRealDev != null && mRealDev.getAddr().equals(address)) {
                return mRealDev;
            }
        }
        return getPrinterDevice(new PrinterDevice(name, address, addressType));
    }

    /**
     * Only a device without a name is replaced, by a copy whose name is looked up from its
     * address; any other device is returned as it is.
     */
    protected static PrinterDevice getPrinterDevice(PrinterDevice dev) {
        if (dev != null && dev.getName() == null) {
            return new PrinterDevice(BluetoothUtils.getDeviceName(dev.getAddr()), dev.getAddr(), dev.getAddressType());
        }
        return dev;
    }

    //报告参数
    protected boolean notifyPrinterParamChangedIfNeeded() {
        // Publishes mOngoingParam as the new mPrinterParam only when the two differ, and returns
        // whether it did.
        PrinterParam oldParam;
        PrinterParam newParam;
        synchronized (LOCK) {
            if (mDevice == null) {
                return false;
            }
            if (mOngoingParam == null) {
                return false;
            }
            if (mPrinterParam.equals(mOngoingParam)) {
                return false;
            }
            oldParam = mPrinterParam;
            newParam = mOngoingParam;
            // The published object is kept and a fresh clone becomes the scratch copy, so later
            // replies do not change parameters already handed to the listener.
            mPrinterParam = newParam;
            mOngoingParam = newParam.clone();
        }
        onPrinterParamChanged(mDevice, oldParam, newParam);
        return true;
    }

    @Override
    public PrinterParam getPrinterParam() {
        synchronized (LOCK) {
            return mPrinterParam;
        }
    }

    /**
     * Builds a new info object from the current parameters on each call.
     */
    @Override
    public RenviVelInfo getPrinterInfo() {
        PrinterParam param = getPrinterParam();
        return new RenviVelInfo(param.deviceType, param.deviceName, param.deviceAddress,
                param.deviceAddrType, param.printerDPI, param.printerWidth);
    }


    //------ 读通道 ------
    protected void onInputReadEnd(ReadPackageAsync reader) {
        // A read that ends on the current reader means the link dropped. A replaced reader is
        // ignored. The close runs on the looper thread, so it never overlaps a write.
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                if (isMainInputRead(reader)) {
                    action_closeBluetoothSocket();
                }
            }
        }, 0);
    }

    /**
     * Reader-thread callback: packets from a replaced reader are dropped.
     */
    protected void onInputReadPackage(ReadPackageAsync reader, DataPackage dp) {
        if (isMainInputRead(reader)) {
            onInputReadPackage(dp);
        }
    }

    protected void onInputReadCommand(ReadPackageAsync reader, String command) {
        if (isMainInputRead(reader)) {
            onInputReadCommand(command);
        }
    }

    /**
     * Does nothing here; a subclass can override it to see text commands from the current reader.
     */
    protected void onInputReadCommand(String command) {
    }

    /**
     * Decodes one reply by its command byte. Only the buffer-size and status replies post
     * WhatOnReadDataPackage; the parameter replies just fill mOngoingParam.
     */
    private void onInputReadPackage(DataPackage dp) {
        switch (dp.mCMD) {
            case 119: // 缓存大小
                // The reply counts 512-byte blocks: a value of 4 gives 2048 bytes.
                mBufferSize = dp.popEBV() * 512;
                if (Log.isErrorEnabled()) {
                    // Nonzero second or third data bytes are only logged; the buffer size is still
                    // taken.
                    if ((dp.getDataLen() >= 2 && dp.mData[1] != 0)
                            || (dp.getDataLen() >= 3 && dp.mData[2] != 0)) {
                        Log.error("CMD_BUFFER_SIZE with ERROR: " + Arrays.toString(dp.mData));
                    }
                }
                sendMessage(WhatOnReadDataPackage);
                break;
            case 112: // 打印机状态
                // The same status byte is decoded differently for T10 and other types.
                if (mDevice.getType() == PrinterType.T10) {
                    mIsPrintable = PrinterStatus.fromT10(dp.popByte());
                } else {
                    mIsPrintable = PrinterStatus.fromT20(dp.popByte());
                }
                sendMessage(WhatOnReadDataPackage);
                break;
            case 113:
                mOngoingParam.printerDPI = dp.popShort((short)mOngoingParam.printerDPI);
                break;
            case 124:
                mOngoingParam.softwareVersion = dp.popString();
                break;
            case 125: // 设备地址
                // The first byte is the address type and the rest the address; an all-zero address
                // keeps the previous one, and the bytes are joined by colons, so two bytes give
                // text such as 11:22.
                if (dp.mData.length > 1) {
                    mOngoingParam.deviceAddrType = HexUtils.toUnsigned(dp.mData[0]);
                    boolean hasAddr = false;
                    for (int i = 1; i < dp.mData.length; i++) {
                        if (dp.mData[i] != 0) {
                            hasAddr = true;
                            break;
                        }
                    }
                    if (hasAddr) {
                        String devAddr = HexUtils.toHex(dp.mData[1], true);
                        for (int i = 2; i < dp.mData.length; i++) {
                            devAddr += ":" + HexUtils.toHex(dp.mData[i], true);
                        }
                        mOngoingParam.deviceAddress = devAddr;
                    }
                }
                break;
            case 121:
                mOngoingParam.deviceName = dp.popString();
                break;
            case 122:
                // The first hex character becomes the major part and the rest the minor, so a hex
                // text of 12 becomes 1.2.
                String version = HexUtils.toHex(dp.popByte(), true);
                mOngoingParam.deviceVersion = version.charAt(0)+"."+version.substring(1);
                break;
            case 120:
                mOngoingParam.deviceType = HexUtils.toUnsigned(dp.popByte((byte) mOngoingParam.deviceType));
                break;
            case 114:
                mOngoingParam.printerWidth = dp.popShort((short)mOngoingParam.printerWidth);
                break;
            case 73:
                mOngoingParam.language = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.language));
                break;
            case 89:
                mOngoingParam.setSupportedLanguages(dp.popIntArray());
                break;
            case 67:
                mOngoingParam.printDensity = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.printDensity));
                break;
            case 68:
                mOngoingParam.printSpeed = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.printSpeed));
                break;
            case 69:
                mOngoingParam.gapLength = dp.popEBV((short)mOngoingParam.gapLength);
                break;
            case 66:
                mOngoingParam.gapType = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.gapType));
                break;
            case 82:
                mOngoingParam.setSupportedGapTypes(dp.popIntArray());
                break;
            case 70:
                mOngoingParam.printQuality = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.printQuality));
                break;
            case 71:
                mOngoingParam.motorMode = HexUtils.toUnsigned(dp.popByte((byte)mOngoingParam.motorMode));
                break;
            case 87:
                mOngoingParam.setSupportedMotorModes(dp.popIntArray());
                break;
            case 72:
                mOngoingParam.autoPowerOffMins = dp.popEBV((short)mOngoingParam.autoPowerOffMins);
                break;
            case 91: // 已打印页数
                // Page count from the first data byte; PrintFinish follows once it reaches the
                // total set by do_print or do_batchStart.
                mPrintedPage = dp.mData[0];
                onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintPageSuccess, mPrintedPage);
                if (mPrintedPage >= mTotalPageNum) {
                    onPrintProgress(mDevice, mPrintBitmap, PrintProgress.PrintFinish, mTotalPageNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes exactly length() bytes and flushes before returning. An IOException gives false,
     * which callers turn into a failed page or a dropped link.
     */
    protected boolean writePackage(PackageBuffer pkg) {
        try {
            if (Log.isVerboseEnabled()) {
                Log.verbose("写包开始[" + pkg.length()+"]:"+KMString.bytesToHexString(pkg.mBuffer, 20));
            }
            mOutputStream.write(pkg.mBuffer, 0, pkg.length());
            mOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * T10 printers use their own command set; every other type uses the T20 one.
     */
    protected boolean act_SenfPrinterInitParamPkg() {
        PackageBuffer pkg = new PackageBuffer();
        switch (mDevice.getType()) {
            case T10:
                Log.verbose("发T10打印参数");
                if (!CommandT10.sendPrinterInitParamPackage(pkg))
                    return false;
                break;
            default:
                Log.verbose("发T20打印参数");
                if (!CommandT20.sendPrinterInitParamPackage(pkg))
                    return false;
                break;
        }
        return writePackage(pkg);
    }

    /**
     * Encodes the bundle with the printer type's command set; an encoding failure returns false
     * without writing.
     */
    protected boolean sendSetPrinterParamPackage(Bundle param) {
        PackageBuffer pkg = new PackageBuffer();
        switch (mDevice.getType()) {
            case T10:
                if (!CommandT10.sendSetPrinterParamPackage(param, pkg))
                    return false;
                break;
            default:
                if (!CommandT20.sendSetPrinterParamPackage(param, pkg))
                    return false;
                break;
        }
        return writePackage(pkg);
    }

    /**
     * A T10 asks for the buffer size; other types ask for status with CMD_ASK_STATUS.
     */
    private boolean sendRequestBufferSizePackage(){
        PackageBuffer pkg = new PackageBuffer();
        switch (mDevice.getType()) {
            case T10:
                return pkg.push((byte) 119) && writePackage(pkg);
            default:
                Logger.logPlain("询问打印机可写否");
                return pkg.push((byte) 0x00, CommandT20.CMD_ASK_STATUS) && writePackage(pkg);
        }
    }

    //返回 true 表示发送失败
    protected boolean act_RequestIsPrintablePkg(boolean isSets) {
        // Reset before sending, so a waiting state cannot act on a ready status left from an
        // earlier reply.
        mIsPrintable = PrinterStatus.KMIP_ENVNOTREADY;
        PackageBuffer pkg = new PackageBuffer();
        switch (mDevice.getType()) {
            case T10:
                // On a T10 the status and buffer-size queries go in one write, so one send brings
                // both replies.
                if (!pkg.push((byte) 112, (byte) (isSets ? 1 : 0)))
                    return true;
                if (!pkg.push((byte) 119))
                    return true;
                break;
            default:
                if (!pkg.push((byte) 0x00, CommandT20.CMD_ASK_STATUS))
                    return true;
                break;
        }
        return !writePackage(pkg);
    }

    /**
     * Reader identity is compared under LOCK, matching how mInputReader is replaced and cleared.
     */
    protected boolean isMainInputRead(ReadPackageAsync reader) {
        synchronized (LOCK) {
            return reader == mInputReader;
        }
    }

    //------ 配对状态 ------
    protected int onBondState(int state, int event1, int event2, Object data) {
        // Maps the bond machine's active state to its handler; any other state takes nothing.
        switch (state) {
            case bs_idle:
                return onBondState_idle(state, event1, event2, data);
            case bs_enableAdapter:
                return onBondState_enableAdapter(state, event1, event2, data);
            case bs_bonding:
                return onBondState_bonding(state, event1, event2, data);
            case bs_sppDiscovery:
                return onBondState_sppDiscovery(state, event1, event2, data);
        }
        return 0;
    }

    /**
     * The resting state: a bond or discovery request starts by making sure the adapter is on, and
     * held bond-kind messages are replayed 10 ms after entry.
     */
    protected int onBondState_idle(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatBondDevice:
                if (data instanceof BondDeviceMessage) {
                    mBondingMessage = (BondDeviceMessage)data;
                    // bs_bonding is passed as the argument, so bs_enableAdapter knows where to go
                    // once the adapter is on.
                    mBondFsm.changeState(bs_enableAdapter, bs_bonding);
                    return 1;
                }
                return 4;
            case WhatSppDiscovery:
                if (data instanceof DeviceDiscoverMessage) {
                    mDeviceDiscoverMessage = (DeviceDiscoverMessage)data;
                }
                // Discovery also starts without a name to match; mDeviceDiscoverMessage then keeps
                // its previous value.
                mBondFsm.changeState(bs_enableAdapter, bs_sppDiscovery);
                return 1;
            case FsmEnter:
                mBondingMessage = null;
                mBondFsm.startTick1(10);
                break;
            case FsmLeave:
                mBondFsm.stopTick1();
                break;
            case FsmTick1:
                popPendingMessages(WhatBondFsmMask);
                return 1;
        }
        return 0;
    }

    /**
     * Gets the adapter on, then hands over to the target state kept in mFlag.
     */
    protected int onBondState_enableAdapter(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatCancel:
                // A cancel is judged by the target state's handler, so cancelling a bond while the
                // adapter is starting ends it with Cancelled.
                return onBondState(mBondFsm.mFlag, event1, event2, data);
            case WhatAdapterEnabled:
                mBondFsm.changeState(mBondFsm.mFlag);
                return 1;
            case FsmEnter:
                // The argument of the change into this state names the target state.
                mBondFsm.mFlag = event2;// 适配器打开后进入的状态
                mBondFsm.startTick1(10);
                break;
            case FsmLeave:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                // A leave that carries a result is passed to the target state's handler, so the
                // bond result reaches onBondProgress and the main machine, or the discovery result
                // reaches onDeviceDiscovery.
                if (data instanceof GeneralProgress) { //表示失败、取消
                    onBondState(mBondFsm.mFlag, FsmLeave, event2, data);
                }
                break;
            case FsmTick0:
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
                return 1;
            // No adapter gives Failed. Discovery is cancelled first; an enabled adapter goes
            // straight to the target, a refused enable gives Failed, and otherwise the state waits
            // up to 15 s for WhatAdapterEnabled.
            case FsmTick1:
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                    return 1;
                }
                BluetoothUtils.cancelDiscovery();
                if (adapter.isEnabled()) {
                    mBondFsm.changeState(mBondFsm.mFlag);
                } else if (!adapter.enable()) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                } else {
                    mBondFsm.startTick0(15000);
                }
                return 1;
            default:
                if (isBondEvent(event1)) {
                    return onBondState(mBondFsm.mFlag, event1, event2, data);
                }
                break;
        }
        return 0;
    }

    /**
     * Pairs the address in mBondingMessage and answers its PIN request; every way out goes to
     * bs_idle with a GeneralProgress result.
     */
    protected int onBondState_bonding(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatCancel:
                if ((event2 & WhatBondDevice) != 0) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                    return 1;
                }
                return 0;
            case WhatBondDevice:
                if (data instanceof BondDeviceMessage) {
                    // A repeat request for the same address is swallowed; a different address
                    // cancels this pairing and is held with code 2, so bs_idle replays it.
                    if (((BondDeviceMessage) data).mAddress.equals(mBondingMessage.mAddress)) return 1;
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                    return 2;
                }
                return 4;
            case WhatAdapterEnabling:
                return 1;
            case WhatAdapterDisabled:
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                return 1;
            case WhatDeviceBonding:
                if (data instanceof BluetoothDevice) {
                    BluetoothDevice device2 = (BluetoothDevice)data;
                    // Bond notices about other devices return 0 and are ignored.
                    if (mBondingMessage.mAddress.equals(device2.getAddress())) {
                        return 1;
                    }
                }
                return 0;
            case WhatDeviceBonded:
                if (data instanceof BluetoothDevice) {
                    BluetoothDevice device2 = (BluetoothDevice)data;
                    if (mBondingMessage.mAddress.equals(device2.getAddress())) {
                        // Success is reported 100 ms after the bonded notice, through a posted
                        // runnable.
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBondFsm.changeState(bs_idle, 1, GeneralProgress.Success);
                            }
                        }, 100);
                        return 1;
                    }
                }
                return 0;
            case WhatDeviceUnbonded:
                if (data instanceof BluetoothDevice) {
                    BluetoothDevice device2 = (BluetoothDevice)data;
                    if (mBondingMessage.mAddress.equals(device2.getAddress())) {
                        mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                        return 1;
                    }
                }
                return 0;
            case WhatDevicePairingRequest:
                if (data instanceof BluetoothDevice) {
                    BluetoothDevice device3 = (BluetoothDevice)data;
                    if (mBondingMessage.mAddress.equals(device3.getAddress())) {
                        // The PIN is set 100 ms after the pairing request, through a posted
                        // runnable.
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothUtils.setPin(device3, mBondingMessage.mPassword);
                            }
                        }, 100);
                        return 1;
                    }
                }
                return 0;
            case FsmEnter:
                mBondFsm.startTick1(10);
                return 0;
            case FsmLeave:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                // Reports the result, then posts WhatDeviceBonded to the main machine with event2
                // 1 for Success and Success2 and 0 for every other ending; ms___bonding uses that
                // value to connect or to wait.
                if (data instanceof GeneralProgress) { //配对结果
                    GeneralProgress progress = (GeneralProgress)data;
                    onBondProgress(mBondingMessage.mAddress, progress);
                    mMainFsm.postEvent(WhatDeviceBonded, event2, data);
                }
                return 0;
            case FsmTick0:
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
                return 1;
            // Checks the current bond state first: an already bonded device ends at once with
            // Success2, a bond in progress is waited on, and otherwise createBond starts one.
            case FsmTick1:
                if (BluetoothAdapter.getDefaultAdapter() == null) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                    return 1;
                }
                BluetoothDevice device = BluetoothUtils.getRemoteDevice(mBondingMessage.mAddress.getAddr());
                if (device == null) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                    return 1;
                }
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        mBondFsm.changeState(bs_idle, 1, GeneralProgress.Success2);
                        return 1;
                    default:
                        if (!BluetoothUtils.createBond(device)) {
                            mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                            return 1;
                        } else {
                            onBondProgress(mBondingMessage.mAddress, GeneralProgress.Start);
                        }
                        break;
                }
                // 60 s for the pairing outcome once it is under way.
                mBondFsm.startTick0(60*1000);
                return 1;
            default:
                // Any other bond-kind message cancels this pairing and is held with code 2 for
                // bs_idle.
                if (isBondEvent(event1)) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                    return 2;
                }
                return 0;
        }
    }

    /**
     * Runs one SPP discovery, reporting Start, one Info per printer found, and a final result.
     */
    protected int onBondState_sppDiscovery(int state, int event1, int event2, Object data) {
        switch (event1) {
            case WhatCancel:
                if ((event2 & WhatSppDiscovery) == 0) {
                    return 0;
                }
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                return 1;
            case WhatSppDiscovery:
                return 1;
            case WhatAdapterDisabled:
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                return 1;
            case FsmEnter:
                mBondFsm.startTick1(10);
                break;
            case FsmTick0:
                mBondFsm.changeState(bs_idle, 0, GeneralProgress.Timeout);
                return 1;
            case FsmLeave:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                // The discovery receiver is unregistered and discovery cancelled on every exit,
                // before the result is reported.
                if (mDiscoveryReceiver != null) {
                    mContext.unregisterReceiver(mDiscoveryReceiver);
                    mDiscoveryReceiver = null;
                }
                BluetoothUtils.cancelDiscovery();
                if (data instanceof GeneralProgress) { //搜索结果
                    onDeviceDiscovery((GeneralProgress)data, null);
                }
                break;
            case FsmTick1:
                // A new receiver is created for each search; found printers are reported as Info
                // so onDeviceDiscovery can auto-connect, and the finished broadcast ends the
                // search with Success.
                mDiscoveryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
                            BluetoothDevice dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (dev != null && BluetoothUtils.isPrinterDevice(dev))
                                onDeviceDiscovery(GeneralProgress.Info, getPrinterDevice(dev.getName(), dev.getAddress()));
                        }
                        else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                            mBondFsm.changeState(bs_idle, 0, GeneralProgress.Success);
                        }
                    }
                };
                IntentFilter intent = new IntentFilter();
                intent.addAction(BluetoothDevice.ACTION_FOUND);
                intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                mContext.registerReceiver(mDiscoveryReceiver, intent);

                // When discovery cannot start the search fails, and the leave handler unregisters
                // the receiver just registered.
                if (!BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Failed);
                    return 1;
                }
                onDeviceDiscovery(GeneralProgress.Start, null);
                mBondFsm.startTick0(30*1000);
                return 1;
            default:
                if (isBondEvent(event1)) {
                    mBondFsm.changeState(bs_idle, 0, GeneralProgress.Cancelled);
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * True when the bond machine's request is for the device the main machine is connecting.
     */
    protected boolean isMainBonding() {
        synchronized (LOCK) {
            return mDevice != null && mBondingMessage != null && mDevice.equals(mBondingMessage.mAddress);
        }
    }

    /**
     * Both a context from do_init and a live handler are needed; fini clears the context, which
     * makes every do_* call a no-op.
     */
    @Override
    public boolean isValid() {
        synchronized (LOCK) {
            return mContext != null && mThisHandler != null;
        }
    }

    /**
     * Bits accumulate until the next WhatCancel is handled.
     */
    protected void cancelAsyncActions(int whatMask) {
        synchronized (LOCK) {
            mAsyncCancels |= whatMask;
        }
    }

    /**
     * The except bits are cleared even if an earlier call set them: with WhatAllMask and
     * WhatDisconnect the mask becomes 0x000FFFF7.
     */
    protected void cancelAsyncActions(int whatMask, int exceptMask) {
        synchronized (LOCK) {
            mAsyncCancels = (mAsyncCancels|whatMask) & ~exceptMask;
        }
    }

    protected boolean isAsyncActionCancelled(int whatMask) {
        synchronized (LOCK) {
            return (mAsyncCancels&whatMask) != 0;
        }
    }

    protected void isAsyncActionCancelledWithException(int whatMask) throws CancelActionException {
        if (isAsyncActionCancelled(whatMask)) {
            throw new CancelActionException();
        }
    }

    protected void pushPendingMessage(Message msg) {
        pushPendingMessage(msg, false);
    }

    /**
     * Stores a copy of the delivered message, since a Message handled by a Looper is recycled
     * after dispatch.
     */
    protected void pushPendingMessage(Message msg, boolean front) {
        msg = MessageUtils.copyMessage(msg);
        if (msg != null) {
            if (mPendingMessages == null) {
                mPendingMessages = new ArrayList<Message>();
            }
            // front puts the message before those already held; otherwise it goes last.
            if (front && mPendingMessages.size() > 0) {
                ArrayList<Message> frontMessages = mPendingMessages;
                mPendingMessages = new ArrayList<Message>();
                mPendingMessages.add(msg);
                mPendingMessages.addAll(frontMessages);
            }
            else {
                mPendingMessages.add(msg);
            }
        }
    }

    /**
     * Walks from the end and puts each match at the front of the queue, so the earliest held
     * message ends up first: held A, B, C are sent as C, then B, then A, and are handled A, B, C.
     * Returns the number replayed.
     */
    protected int popPendingMessages(int whatMask) {
        if (mPendingMessages == null) {
            return 0;
        }
        Message msg;
        int count = 0;
        for(int i = mPendingMessages.size()-1; i >= 0; i--) {
            msg = mPendingMessages.get(i);
            if ((msg.what & whatMask) != 0) {
                mPendingMessages.remove(i);
                sendMessageAtFrontOfQueue(msg);
                count ++;
            }
        }
        if (mPendingMessages.size() <= 0) {
            mPendingMessages = null;
        }
        return count;
    }

    protected boolean hasPendingMessages(int whatMask) {
        if (mPendingMessages == null) {
            return false;
        }
        Message msg;
        for(int i = mPendingMessages.size()-1; i >= 0; i--) {
            msg = mPendingMessages.get(i);
            if ((msg.what & whatMask) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each removed message gets its cancel report through onCancelMessage.
     */
    protected void cancelPendingMessages(int whatMask) {
        if (mPendingMessages == null) {
            return;
        }
        for(int i = mPendingMessages.size()-1; i >= 0; i--) {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & whatMask) != 0) {
                mPendingMessages.remove(i);
                onCancelMessage(msg);
            }
        }
        if (mPendingMessages.size() <= 0) {
            mPendingMessages = null;
        }
    }

    /**
     * Gives state names for log lines only.
     */
    private String ccstate2name(int ccstate){
        switch(ccstate) {
            case ms_disconnected:
                return "ms_disconnected";
            case ms_pending:
                return "ms_pending";
            case ms_connecting:
                return "ms_connecting";
            case ms___bonding:
                return "ms___bonding";
            case ms___connecting:
                return "ms___connecting";
            case ms___initparam:
                return "ms___initparam";
            case ms_connected:
                return "ms_connected";
            case ms___idle:
                return "ms___idle";
            case ms___check:
                return "ms___check";
            case ms_____checking:
                return "ms_____checking";
            case ms_____check_ok:
                return "msms_____check_ok_pending";
            case ms___print:
                return "ms___print";
            case ms_____prt_prepare:
                return "ms_____prt_prepare";
            case ms_____prt_send_data:
                return "ms_____prt_send_data";
            case ms_____prt_waitbuffer:
                return "ms_____prt_waitbuffer";
            case ms_____prt_waitfinish:
                return "ms_____prt_waitfinish";
            case ms___getparam:
                return "ms___getparam";
            case ms___setparam:
                return "ms___setparam";
            default:
                return "未知";
        }
    }

    private String bbstate2name(int state) {
        switch(state) {
            case bs_idle:
                return "bs_idle";
            case bs_enableAdapter:
                return "bs_enableAdapter";
            case bs_bonding:
                return "bs_bonding";
            case bs_sppDiscovery:
                return "bs_sppDiscovery";
            default:
                return "未知";
        }
    }

    //只含配对状态机位的事件
    private boolean isBondEvent(int event) {
        // An event qualifies when all its set bits lie in WhatBondFsmMask; 0 also qualifies, since
        // 0 masked is still 0.
        return (event & WhatBondFsmMask) == event;
    }

    /**
     * Returns 0 here, so every bond event reaches onBondState; a subclass can override it to take
     * events first.
     */
    protected int onBondTreat(int event1, int event2, Object data) {
        return 0;
    }

    /**
     * Carries the page and its bundle together through the queue and the pending list.
     */
    protected class PrintMessage {
        public final Bitmap mBitmap;
        public final Bundle mParam;

        public PrintMessage(Bitmap bitmap, Bundle param) {
            mBitmap = bitmap;
            mParam = param;
        }
    }

    protected class CancelActionException extends Exception {
        private static final long serialVersionUID = 1L;
        public CancelActionException() {
            super("CancelActionException");
        }
    }

    protected class DeviceDiscoverMessage {
        public final String mDevid;

        public DeviceDiscoverMessage(String devid) {
            mDevid = devid;
        }
    }

    /**
     * Carries a pairing request; an empty PIN becomes "0000".
     */
    protected class BondDeviceMessage {
        public final PrinterDevice mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String pincode) {
            this(new PrinterDevice(address, AddressType.SPP), pincode);
        }

        public BondDeviceMessage(PrinterDevice device, String pincode) {
            if (TextUtils.isEmpty(pincode)) {
                pincode = "0000";
            }

            mAddress = device;
            mPassword = pincode;
        }
    }
}
