/*
 * Renders label content into in-memory page bitmaps and prints them in order over a Bluetooth
 * connection, blocking the caller at each step. A target is picked from the bonded, supported
 * devices by selectPrinter, which may block on a chooser dialog, or is set directly. openPrinter
 * and connect then wrap it in a SyncPrinter implementation chosen by the device type. A job begins
 * with startJob, or implicitly with the first draw call; sizes are multiplied by 8 into pixels,
 * and a shared canvas, paint and page list are prepared. Each public draw method first calls
 * enterBuild so that an open white page exists, then paints onto it using the current rotation and
 * alignment fields. endPage closes the page, or prints at once for an implicit job, while
 * commitJob sends every queued page to printSynchronous and recycles it; closePrinter and a new
 * startJob both commit pending pages first.
 */
package com.brabevia.kmlib.kmprintSync;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brabevia.kmlib.kmcommon.bluetooth.BluetoothUtils;
import com.brabevia.kmlib.kmcommon.bluetooth.SyncPrinter;
import com.brabevia.kmlib.kmcommon.bluetooth.SyncPrinterD10;
import com.brabevia.kmlib.kmcommon.bluetooth.SyncPrinterT10;
import com.brabevia.kmlib.kmcommon.bluetooth.SyncPrinterT20;
import com.brabevia.kmlib.kmcommon.common.KMBitmap;
import com.brabevia.kmlib.kmcommon.common.KMTask;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.SupportedPrinters;
import com.brabevia.kmlib.kmcommon.helper.AddressType;
import com.brabevia.kmlib.kmcommon.helper.EBarcodeType;
import com.brabevia.kmlib.kmcommon.helper.EncodeHelper;
import com.brabevia.kmlib.kmcommon.helper.PrintResult;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterType;
import com.brabevia.kmlib.kmcommon.utils.EAN13;
import com.brabevia.kmlib.kmcommon.utils.Utils;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;
import com.brabevia.kmlib.kmprintsdk.utils.AssetsReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.imaging.Logger;

/**
 * 同步打印实现类
 */
public class KMPrintSync implements IKMPrintSync {
    /**
     * Context used to build the chooser dialog, the printer connection objects, asset loading and
     * drawable resources.
     */
    private final Context m_activity;
    /**
     * Filter applied to upper-cased bonded device names in selectPrinter; the constructor builds a
     * default SupportedPrinters from the context when null is passed.
     */
    private final SupportedPrinters m_supports;
    /**
     * Currently selected target, created lazily by selectPrinter or setPrinter and replaced by a
     * successful openPrinter(PrinterDevice). openPrinter() with no arguments needs it to be
     * non-null, because it calls toString on it before anything else.
     */
    private PrinterDevice m_device = null;
    /**
     * Message of the last unexpected exception caught in selectPrinter; it stays null until one
     * happens and is returned by getErrorMsg.
     */
    private String m_error;

    /**
     * Live connection object. Null means no connection: connect sets it, and closePrinter or a
     * failed openPrinter clears it.
     */
    public SyncPrinter m_printer = null;

    /**
     * 当前纸张高度
     */
    private float m_pageheight;
    /**
     * Page width in pixels once doStartJob has run. The default of 800 survives a round trip
     * through an implicit start: startPage passes 800 / 8 = 100, and toPX(100) gives back 800.
     */
    private float m_pagewidth;
    /**
     * Label gap in pixels, computed as toPX(pageGap); it is 0 until a job is started.
     */
    private float m_gapsize;
    /**
     * 当前画布
     */
    private Canvas m_canvas = null;
    /**
     * 画笔
     */
    private Paint m_paint = null;
    /**
     * True when the job was opened explicitly by startJob, so endPage only closes the current
     * page. False for an implicit job, where endPage prints at once. releaseAll resets it.
     */
    private boolean bmpbuildbystartJob = false;
    /**
     * One bitmap per page, in print order. Null means no job is active; commitJob prints the
     * bitmaps front to back and releaseAll recycles them.
     */
    private LinkedList<Bitmap> m_bmplist = null;
    /**
     * Whether the last bitmap in m_bmplist is still open for drawing. When it is false, the next
     * enterBuild/startPage appends a fresh page instead of drawing on the old one.
     */
    private boolean bbuilding = false;
    /**
     * 当前水平对齐方式
     */
    private int m_horzalign;
    /**
     * 当前垂直对齐方式
     */
    private int m_vertalign;
    /**
     * 当前元素旋转角度
     */
    private int m_angle;
    /**
     * 当前笔对齐方式
     */
    private int m_penalignment;
    /**
     * 水平对齐设为3后，条码下方文字不再自动居中
     */
    private boolean horzAlignFixed;
    /**
     * 当前打印方向
     */
    private int m_printdirection;
    /**
     * Divisor used when pixel values are turned back into input units. toPX and toPXF hard-code
     * the same factor 8, so changing this field alone would make the two directions disagree.
     */
    private final int MM2PX;
    /**
     * Static, so it is shared by every instance: connect refuses a second attempt while one is
     * running anywhere in the process, and clears the flag after each attempt.
     */
    private static boolean bOnConnecting = false;/* 当前是否在连接 */
    /**
     * Static monitor for openPrinter(). Because it is a string literal, every instance
     * synchronizes on the same object.
     */
    private static final String lock = "LockLockOpenPrinter";


    /**
     * 回调对象
     */
    private final IKMPrinterCallback m_callback;

    /**
     * Sets the defaults for a job started implicitly: an 800×800 pixel page, angle 0, left/top
     * alignment and print direction 0. A null callback is passed as is to the printer classes.
     */
    public KMPrintSync(Context context, SupportedPrinters supported, IKMPrinterCallback callback) {
        this.MM2PX = 8;
        this.m_pageheight = 800;
        this.m_pagewidth = 800;
        this.m_horzalign = 0;
        this.m_vertalign = 0;
        this.m_horzalign = 0;
        this.m_angle = 0;
        this.m_printdirection = 0;
        this.horzAlignFixed = false;

        m_activity = context;

        m_callback = callback;

        m_supports = supported == null ? new SupportedPrinters(m_activity) : supported;
    }

    /**
     * Convenience overloads that fill the missing supported list or callback with null, which the
     * main constructor resolves.
     */
    public KMPrintSync(Context context) {
        this(context, null, null);
    }

    public KMPrintSync(Context context, SupportedPrinters supported) {
        this(context, supported, null);
    }

    public KMPrintSync(Context context, IKMPrinterCallback callback) {
        this(context, null, callback);
    }

    /**
     * No target name and no auto-search: picks the only supported bonded device, or asks the user
     * when there are several.
     */
    public PrinterType selectPrinter() {
        return selectPrinter("", false);
    }

    public PrinterType selectPrinter(String printer) {
        return selectPrinter(printer, false);
    }

    public PrinterType selectPrinter(boolean searchautoconnect) {
        return selectPrinter("", searchautoconnect);
    }

    /**
     * With a target name, the method returns as soon as a bonded, supported device matches it by
     * address or by upper-cased name. Without one, it gathers every supported device and then
     * returns NOPRINTER for none, selects the only one directly, or shows a single-choice dialog
     * and blocks until the user picks or cancels. The result is m_device's type: SPP-addressed on
     * a pick, CANCEL or ERROR otherwise.
     */
    public PrinterType selectPrinter(String printer, boolean searchautoconnect) {
        // An existing device object is kept and only updated later by setPrinter, so the requested
        // name is used here only on the first call.
        if (m_device == null) {
            m_device = new PrinterDevice(printer);
        }
        // Query all BT devices
        List<String[]> btlist = new ArrayList<String[]>();
        try {
            // 查询蓝牙设备
            Set<BluetoothDevice> btdevices = BluetoothUtils.getBondedDevices();

            if (btdevices != null) {
                for (BluetoothDevice btd : btdevices) {
                    String strtempname = btd.getName();
                    if (strtempname == null) {
                        continue;
                    }
                    // Upper-casing happens before the support check and before the name
                    // comparison, so a printer name given in lower case matches only by address.
                    strtempname = strtempname.toUpperCase();

                    if (!m_supports.isSupported(strtempname)) {
                        continue;
                    }

                    String straddr = btd.getAddress();
                    // With a target given, devices that do not match are skipped and never added
                    // to btlist; if none matches, the list is empty and, without auto-search, the
                    // result is NOPRINTER.
                    if (false == TextUtils.isEmpty(printer)) {
                        // 找到设备
                        if (straddr.equals(printer) || strtempname.equals(printer)) {
                            return setPrinter(strtempname, straddr, AddressType.SPP);
                        }
                        continue;
                    }
                    btlist.add(new String[]{strtempname, straddr});
                }
            }

            // 如果搜索自动连接的设备
            if (searchautoconnect) {
                // 搜索蓝牙设备
                Logger.logPlain("开始搜索SPP设备");
            } else {
                // 检查蓝牙设备的数量
                if (btlist.size() == 0) {
                    m_device.setType(PrinterType.NOPRINTER);
                    return m_device.getType();
                }
                // Exactly one candidate is selected without asking.
                if (btlist.size() == 1) {
                    return setPrinter(btlist.get(0)[0], btlist.get(0)[1], AddressType.SPP);
                }
            }

            // 存在多台打印机，让用户指定
            int len = btlist.size();

            // Dialog entries keep btlist order, so the clicked index maps straight back to the
            // name/address pair.
            String[] _printers = new String[len];

            for (int idx = 0; idx < len; idx++) {
                // Each entry shows the name and the address on two lines.
                _printers[idx] = btlist.get(idx)[0] + "\n" + btlist.get(idx)[1];
            }

            AlertDialog dialog = new AlertDialog.Builder(m_activity)
                    .setTitle("选择打印机")
                    .setCancelable(true)
                    .setSingleChoiceItems(_printers, 0, (dlg, which) -> {
                        dlg.dismiss();
                        setPrinter(btlist.get(which)[0], btlist.get(which)[1], AddressType.SPP);
                        // The unchecked exception propagates out of the click dispatch and out of
                        // Looper.loop, and the first catch below swallows it, so selectPrinter
                        // returns the chosen type.
                        throw new SelectPrinterException();
                    })
                    .setNegativeButton("取消", (dlg, which) -> {
                        m_device.setType(PrinterType.CANCEL);
                        dlg.dismiss();
                        throw new SelectPrinterException();
                    }).create();

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // An optional background image from the assets; without it the default dialog
                // background remains.
                Bitmap bmp = AssetsReader.loadBitmap(m_activity, "bkgselprinter.png");
                if (bmp != null) {
                    dialogWindow.setBackgroundDrawable(new BitmapDrawable(m_activity.getResources(), bmp));
                }

                // Clearing these flags lets the dialog window take focus and input.
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Anchors the window at the top-start corner, offset by 20 and 200, sized 300×300
                // with 0.7 opacity.
                dialogWindow.setGravity(Gravity.TOP | Gravity.START);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.x = 20;
                lp.y = 200;
                lp.width = 300;
                lp.height = 300;
                lp.alpha = 0.7f;
                dialog.show();
            }
            Looper.getMainLooper();
            // Runs the message loop on the calling thread, which makes the selection synchronous;
            // it only returns by an exception from a dialog listener. On a thread without a
            // Looper, loop() throws a RuntimeException, which the generic catch turns into ERROR.
            Looper.loop();

        } catch (SelectPrinterException ex) {
            // pass
        } catch (Exception ex) {
            // Any other failure keeps its message for getErrorMsg and reports ERROR.
            m_error = ex.getMessage();
            m_device.setType(PrinterType.ERROR);
        }

        return m_device.getType();
    }

    /**
     * Marker used only to unwind the nested message loop; it is unchecked so it can escape an
     * OnClickListener.
     */
    private static class SelectPrinterException extends RuntimeException {
    }

    /**
     * Creates the device, or updates the name and address of the existing one and re-derives its
     * type with checkType, then records how the address is to be used. Callers read the returned
     * type to see whether the choice is usable.
     */
    public PrinterType setPrinter(String printer, String addr, AddressType addrType) {
        if (m_device == null) {
            m_device = new PrinterDevice(printer, addr);
        } else {
            m_device.setprinter(printer, addr);
            m_device.checkType();
        }
        m_device.setAddressType(addrType);
        return m_device.getType();
    }


    // 设置打印机
    public void setPrinter(PrinterDevice pppp) {
        if (pppp != null) {
            m_device = pppp;
        }
    }

    public SyncPrinter getPPPP() {
        return m_printer;
    }

    // 获取打印机
    public PrinterDevice getPrinter() {
        return m_device;
    }

    /**
     * Without a connection object, the status is reported as Disconnected without querying
     * anything.
     */
    public PrinterConnStatus getPrinterConnStatus() {
        if (m_printer == null) {
            return PrinterConnStatus.Disconnected;
        }
        return m_printer.getPrinterConnStatus();
    }

    /**
     * Other is returned when there is no connection to ask.
     */
    public PrinterStatus getPrinterStatus() {
        if (m_printer == null) {
            return PrinterStatus.Other;
        }
        return m_printer.getPrinterStatus();
    }

    /**
     * NOPRINTER stands in when no device has been selected yet.
     */
    public PrinterType getPrinterType() {
        if (m_device != null) {
            return m_device.getType();
        }
        return PrinterType.NOPRINTER;
    }

    public String getPrinterName() {
        if (m_device != null) {
            return m_device.getName();
        }
        return "";
    }

    /**
     * Logs and returns Unknown when no device has been selected.
     */
    public AddressType getAddressType() {
        if (m_device == null) {
            Logger.logPlain("************************** 设备空");
            return AddressType.Unknown;
        }
        return m_device.getAddressType();
    }

    public String getPrinterAddr() {
        if (m_device != null) {
            return m_device.getAddr();
        }
        return "";
    }

    public String getErrorMsg() {
        return m_error;
    }

    /**
     * Parameters are not supported: the code is ignored and 0 is returned.
     */
    @Override
    public int getParam(int paramCode) {
        /* 不支持，固定返回0 */
        return 0;
    }

    /**
     * Accepts and ignores any code and value, returning 0.
     */
    @Override
    public int setParam(int paramCode, int paramValue) {
        /* 不支持，固定返回0 */
        return 0;
    }

    /**
     * 打开仪器设备
     *
     * @return 成功标识
     */
    @Override
    public PrintResult openPrinter(String printer, String add) {
        // Wraps the name and address in a new device; on success it replaces m_device, on failure
        // the old selection stays.
        return this.openPrinter(new PrinterDevice(printer, add));
    }

    /**
     * Serialized on the static lock. It reconnects m_device only when it is not already connected;
     * an existing connection yields Other rather than IsOK.
     */
    @Override
    public PrintResult openPrinter() {
        synchronized (lock) {
            Logger.logPlain("openPrinter(" + m_device.toString() + ")");
            if (!this.isConnected()) {
                return this.openPrinter(m_device);
            } else {
                return PrintResult.Other;
            }
        }

    }

    /**
     * Checks are made in this order: null argument, NOPRINTER type, adapter present, adapter
     * enabled, address (resolved if empty), NOSUPPORT type, then connection. Each check returns
     * its own error code. Success stores the device as m_device; failure leaves m_printer null and
     * returns Disconnected.
     */
    public PrintResult openPrinter(PrinterDevice pppp) {
        KMTask.startClock();
        Logger.logPlain("****开始联接");
        if (pppp == null) {
            return PrintResult.ERR_PARAMS;
        }
        if (pppp.getType() == PrinterType.NOPRINTER) {
            return PrintResult.ERR_NOPRINTER;
        }
        BluetoothAdapter ba;
        ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            return PrintResult.ERR_BTADAPTERNOTFOUND;
        }
        if (!ba.isEnabled()) {
            return PrintResult.ERR_BTADAPTERCLOSED;
        }
        // An empty address is looked up among bonded devices by exact name, case-sensitive, with
        // the first match winning; setAddr changes the caller's device object.
        if (TextUtils.isEmpty(pppp.getAddr())) {
            Set<BluetoothDevice> btdevices = ba.getBondedDevices();
            if (btdevices.size() <= 0) {
                return PrintResult.ERR_NOADDRESS;
            }
            BluetoothDevice selbtd = null;
            for (BluetoothDevice btd : btdevices) {
                if (btd.getName() != null && btd.getName().equals(pppp.getName())) {
                    selbtd = btd;
                    break;
                }
            }
            if (selbtd != null) {
                // 设置地址
                pppp.setAddr(selbtd.getAddress());
            }
            // 检查地址
            if (TextUtils.isEmpty(pppp.getAddr())) {
                return PrintResult.ERR_NOADDRESS;
            }

        }
        // The unsupported-type check comes after address resolution, so an unsupported device
        // whose address cannot be found reports ERR_NOADDRESS instead.
        if (pppp.getType() == PrinterType.NOSUPPORT) {
            return PrintResult.ERR_NOTSUPPORT;
        }
        Logger.logPlain("********************准备完成:" + KMTask.stepTask());
        // connect has already closed any previous connection, so failure leaves no printer at all.
        if (!connect(pppp)) {
            Logger.logPlain("********************联接失败:" + KMTask.stepTask());
            m_printer = null;
            return PrintResult.Disconnected;
        } else {
            Logger.logPlain("********************联接完成:" + KMTask.stepTask());
            m_device = pppp;
        }
        return PrintResult.IsOK;
    }


    /**
     * 1.初始化
     * 2.连接打印机
     *
     * @param pppp pppp
     * @return boolean
     */
    private boolean connect(PrinterDevice pppp) {
        if (pppp == null || pppp.getType() == null) {
            Logger.logPlain("联接打印机，参数为空");
            return false;
        }

        // 是否可以开始联接
        if (bOnConnecting) {
            // A concurrent attempt fails at once instead of waiting for the running one.
            Logger.logPlain("正在联接中！！！");
            return false;
        }
        bOnConnecting = true;

        // 是否联接成功
        boolean bret = false;
        try {
            // 关闭当前打印机
            this.closePrinter();

            // 初始化
            Logger.logPlain("打印机类型：" + pppp.getType().toString());
            switch (pppp.getType()) {
                case T10:
                case D20:
                    m_printer = new SyncPrinterT10(m_activity, m_callback);
                    break;
                case D10:
                    m_printer = new SyncPrinterD10(m_activity, m_callback);
                    break;
                default:
                    m_printer = SyncPrinterT20.getInstance(m_activity, m_callback);
                    break;
            }

            // 联接
            bret = m_printer.connectSynchronous(pppp);
        } catch (Exception e) {
            bret = false;
        }

        // Reached on every path after the guard, because exceptions are caught above, so the flag
        // cannot stay set.
        bOnConnecting = false;

        return bret;
    }

    /**
     * 判断设备是否已打开
     *
     * @return bool
     */
    @Override
    public boolean isConnected() {
        // Both a connection object and a Connected status are needed.
        return m_printer != null && m_printer.getPrinterConnStatus() == PrinterConnStatus.Connected;
    }

    @Override
    public int closePrinter() {
        commitJob();

        if (m_printer != null) {
            m_printer.disconnectSynchronous();
            m_printer = null;
        } else {
            Logger.logPlain("Close NULL");
        }
        return 0;
    }

    @Override
    public String getVersion() {
        // Asks the connected printer; an empty string stands in when there is none.
        if (m_printer != null) {
            return m_printer.QueryVersionSync();
        }
        return "";
    }

    @Override
    public PrintResult startJob(float pageWidth, float pageHeight, int vartichal) {
        // Same as the four-argument form with no gap between labels.
        return this.startJob(pageWidth, pageHeight, 0, vartichal);
    }

    @Override
    public PrintResult startJob(float pageWidth, float pageHeight, float pageGap, int vartichal) {
        // Only a successful start marks the job as explicit, so endPage keeps pages queued until
        // commitJob.
        PrintResult ret = doStartJob(pageWidth, pageHeight, pageGap, vartichal);
        if (ret == PrintResult.IsOK) {
            bmpbuildbystartJob = true;
        }
        return ret;
    }

    @Override
    public PrintResult startJob(float pageWidth, float pageHeight, float pageGap, int imageSource, String pageName) {
        // imageSource is forwarded in the print-direction position and pageName is not used.
        return this.startJob(pageWidth, pageHeight, pageGap, imageSource);
    }


    /**
     * Direction must be 0–3 or 90/180/270, sizes positive and the gap non-negative. Without a
     * connection, leftover pages are dropped and the printer opened; otherwise pending pages are
     * committed. Then sizes become pixels and fresh canvas, paint and page list are created.
     * Example: 50 × 30 gives a 400×240 pixel page.
     */
    private PrintResult doStartJob(float pageWidth, float pageHeight, float pageGap, int vartichal) {
        if (vartichal != 0 && vartichal != 1 && vartichal != 2 && vartichal != 3 && vartichal != 90 && vartichal != 180 && vartichal != 270) {
            return PrintResult.ERR_PARAMS;
        } else if (pageWidth <= 0.0F || pageHeight <= 0.0F || pageGap < 0.0F) {
            return PrintResult.ERR_PARAMS;
        } else {
            if (this.m_printer == null) {
                // Pages left from an earlier job are discarded before connecting, since there was
                // no printer to send them to.
                this.abortJob();
                // Connects to m_device; with no device selected this returns ERR_PARAMS.
                PrintResult ret = openPrinter(m_device);
                if (ret != PrintResult.IsOK) {
                    return ret;
                }
            } else {
                // Pages from an earlier job on the same connection are committed before the new
                // job state replaces them.
                PrintResult ret = commitJob();
                if (ret != PrintResult.IsOK && ret != PrintResult.IsNoWork) {
                    return ret;
                }
            }

            // toPX rounds, so 50.3 becomes round(402.4) = 402 pixels.
            this.m_pageheight = this.toPX(pageHeight);
            this.m_pagewidth = this.toPX(pageWidth);
            this.m_gapsize = this.toPX(pageGap);
            this.m_printdirection = vartichal;
            // The canvas has no bitmap yet; startPage attaches each new page bitmap to it.
            this.m_canvas = new Canvas();
            this.m_paint = new Paint();
            this.m_bmplist = new LinkedList<>();
            this.m_bmplist.clear();
            this.m_paint.setAntiAlias(true);
            // -16777216 is 0xFF000000, opaque black; STROKE is the default style that fill-drawing
            // methods restore afterwards.
            this.m_paint.setColor(-16777216);
            this.m_paint.setStyle(Style.STROKE);
            Logger.logPlain("STARTJOB:" + this.m_pagewidth + "," + this.m_pageheight);
            return PrintResult.IsOK;
        }
    }

    /**
     * Recycles every page bitmap, so none may be used afterwards, and drops all job state,
     * including both flags, leaving the object with no active job.
     */
    private void releaseAll() {
        if (this.m_bmplist != null) {
            Iterator<Bitmap> iterator = this.m_bmplist.iterator();

            while(iterator.hasNext()) {
                Bitmap bmp = iterator.next();
                bmp.recycle();
            }

            this.m_bmplist.clear();
        }

        this.m_bmplist = null;
        this.m_canvas = null;
        this.m_paint = null;
        this.bmpbuildbystartJob = false;
        this.bbuilding = false;
    }

    /**
     * Places a bitmap with no text strip reserved.
     */
    private void drawbmpAt(Bitmap bmp, float left, float top, float destwidth, float destheight, Paint paint) {
        this.drawbmpAt(bmp, left, top, 0.0F, destwidth, destheight, paint);
    }

    /**
     * Rotates bmp by m_angle and places it in the box (left, top, destwidth, destheight) using the
     * alignment fields, keeping spanpx free beside it (90/270) or under/above it (0/180). The
     * result is [x, y, width, height] of that strip, which draw1DBarcode fills with text; a null
     * bitmap returns the box unchanged.
     */
    private float[] drawbmpAt(Bitmap bmp, float left, float top, float spanpx, float destwidth, float destheight, Paint paint) {
        float[] rect = new float[4];
        if (bmp == null) {
            rect[0] = left;
            rect[1] = top;
            rect[2] = destwidth;
            rect[3] = destheight;
            return rect;
        } else {
            // Negative box sizes clamp to 0; alignment then shifts by negative amounts, e.g. a
            // 100-pixel bitmap centred in a 0-wide box starts 50 pixels left of left.
            float _dstW = Math.max(destwidth, 0.0F);
            float _dstH = Math.max(destheight, 0.0F);
            // 预留的文字空间：横向元素留在下方，纵向元素留在侧边
            float _spanW = Math.max(spanpx, 0.0F);
            float _spanH;
            Bitmap rebmp;
            // For 90 and 270 the strip stays horizontal (beside the bitmap); for 0, 180 and any
            // other angle it is moved to the vertical axis.
            switch(this.m_angle) {
                case 90:
                    rebmp = KMBitmap.bmpRotate(bmp, 90);
                    _spanH = 0.0F;
                    break;
                case 180:
                    rebmp = KMBitmap.bmpRotate(bmp, 180);
                    _spanH = _spanW;
                    _spanW = 0.0F;
                    break;
                case 270:
                    rebmp = KMBitmap.bmpRotate(bmp, -90);
                    _spanH = 0.0F;
                    break;
                default:
                    rebmp = KMBitmap.bmpRotate(bmp, 0);
                    _spanH = _spanW;
                    _spanW = 0.0F;
            }

            // Horizontal alignment: 0 keeps left, 1 centres, 2 right-aligns. Example: a 400-pixel
            // box, a 300-pixel bitmap and no strip centred give x = left + 50.
            float _realW = (float)rebmp.getWidth() + _spanW;
            float _x = left;
            switch(this.m_horzalign) {
                case 1:
                    _x += (_dstW - _realW) / 2.0F;
                    break;
                case 2:
                    _x += _dstW - _realW;
            }

            // Vertical alignment uses the same codes against the bitmap height plus any vertical
            // strip.
            float _realH = (float)rebmp.getHeight() + _spanH;
            float _y = top;
            switch(this.m_vertalign) {
                case 1:
                    _y += (_dstH - _realH) / 2.0F;
                    break;
                case 2:
                    _y += _dstH - _realH;
            }

            switch(this.m_angle) {
                case 90:
                    // At 90 the bitmap sits right of the strip, so the strip starts at _x.
                    this.m_canvas.drawBitmap(rebmp, _x + _spanW, _y, paint);
                    rect[0] = _x;
                    rect[1] = Math.min(_y, top);
                    rect[2] = _spanW;
                    rect[3] = Math.max((float)rebmp.getHeight(), _dstH);
                    break;
                case 180:
                    // At 180 the bitmap is pushed down by the strip, which lies above it starting
                    // at _y.
                    this.m_canvas.drawBitmap(rebmp, _x, _y + _spanH, paint);
                    rect[0] = Math.min(_x, left);
                    rect[1] = _y;
                    rect[2] = Math.max((float)rebmp.getWidth(), _dstW);
                    rect[3] = _spanH;
                    break;
                case 270:
                    // At 270 the bitmap is drawn first and the strip begins at its right edge.
                    this.m_canvas.drawBitmap(rebmp, _x, _y, paint);
                    rect[0] = _x + (float)rebmp.getWidth();
                    rect[1] = Math.min(_y, top);
                    rect[2] = _spanW;
                    rect[3] = Math.max((float)rebmp.getHeight(), _dstH);
                    break;
                default:
                    // Example at angle 0: box (80, 40, 400, 200), bitmap 300×150, strip 40,
                    // centred and top-aligned. The bitmap is drawn at (130, 40) and the result is
                    // [80, 190, 400, 40].
                    this.m_canvas.drawBitmap(rebmp, _x, _y, paint);
                    rect[0] = Math.min(_x, left);
                    rect[1] = _y + (float)rebmp.getHeight();
                    rect[2] = Math.max((float)rebmp.getWidth(), _dstW);
                    rect[3] = _spanH;
            }

            return rect;
        }
    }

    @Override
    public PrintResult abortJob() {
        this.releaseAll();
        return PrintResult.IsOK;
    }

    @Override
    public PrintResult commitJob() {
        Bundle tbundle = new Bundle();
        tbundle.putInt("PRINT_DIRECTION", this.m_printdirection);
        int printCopies = 1;
        tbundle.putInt("PRINT_COPIES", printCopies);
        tbundle.putInt("IMAGE_THRESHOLD", Utils.g_threshHold);
        return this.commitJob(tbundle);
    }

    /**
     * Prints pages front to back and stops at the first failure. Pages are released in every case.
     * All printed gives Success (not IsOK); any failure, or no connection, closes the printer and
     * gives Other; an empty or absent page list gives IsNoWork.
     */
    public PrintResult commitJob(Bundle options) {
        boolean bsuccess = false;
        if (this.m_bmplist != null && this.m_bmplist.size() > 0) {
            if (this.m_printer != null) {
                Iterator<Bitmap> iterator = this.m_bmplist.iterator();

                while(iterator.hasNext()) {
                    Bitmap bmp = iterator.next();
                    bsuccess = this.m_printer.printSynchronous(bmp, options);
                    if (!bsuccess) {
                        break;
                    }
                }
            }

            this.releaseAll();
            if (bsuccess) {
                return PrintResult.Success;
            } else {
                // A failed page drops the connection; the pages are already released, so the
                // nested commit does nothing.
                this.closePrinter();
                return PrintResult.Other;
            }
        } else {
            this.releaseAll();
            return PrintResult.IsNoWork;
        }
    }

    /**
     * Called first by each draw method: it reuses the open page when there is one, otherwise it
     * lets startPage start a job and/or add a page.
     */
    private PrintResult enterBuild() {
        if (this.m_bmplist != null && this.m_bmplist.size() > 0 && this.bbuilding) {
            return PrintResult.IsOK;
        } else {
            PrintResult ret = this.startPage();
            if (ret != PrintResult.IsOK) {
                return ret;
            } else {
                return PrintResult.IsOK;
            }
        }
    }

    @Override
    public PrintResult startPage() {
        if (this.m_canvas == null || this.m_paint == null || this.m_bmplist == null) {
            // Implicit job start when drawing without startJob; the stored pixel sizes are
            // turned back into millimetres before doStartJob.
            PrintResult ret = this.doStartJob(this.m_pagewidth / this.MM2PX, this.m_pageheight / this.MM2PX, this.m_gapsize / this.MM2PX, this.m_printdirection);
            this.bmpbuildbystartJob = false;
            if (ret != PrintResult.IsOK) {
                return ret;
            }
        }

        if (this.m_bmplist.size() <= 0 || !this.bbuilding) {
            // The float page size is truncated to whole pixels; at ARGB_8888 an 800×800 page takes
            // 800 × 800 × 4 = 2,560,000 bytes.
            Bitmap _bitmap = Bitmap.createBitmap((int)this.m_pagewidth, (int)this.m_pageheight, Config.ARGB_8888);
            this.m_bmplist.add(_bitmap);
            this.m_canvas.setBitmap(_bitmap);
            // -1 is opaque white, the paper colour every page starts with.
            this.m_canvas.drawColor(-1);
            this.bbuilding = true;
        }

        return PrintResult.IsOK;
    }

    @Override
    public PrintResult endPage() {
        if (!this.bmpbuildbystartJob) {
            return this.commitJob();
        }
        this.bbuilding = false;
        return PrintResult.IsOK;
    }

    @Override
    public PrintResult setItemOrientation(int itemDirection) {
        if (itemDirection != 0 && itemDirection != 1 && itemDirection != 2 && itemDirection != 3) {
            if (itemDirection != 90 && itemDirection != 180 && itemDirection != 270) {
                return PrintResult.ERR_PARAMS;
            }
            this.m_angle = itemDirection;
            return PrintResult.IsOK;
        }
        this.m_angle = itemDirection * 90;
        return PrintResult.IsOK;
    }

    @Override
    public int getItemOrientation() {
        return this.m_angle;
    }

    @Override
    public PrintResult setItemHorizontalAlignment(int horzAlign) {
        if (horzAlign != 0 && horzAlign != 1 && horzAlign != 2) {
            if (horzAlign == 3) {
                this.horzAlignFixed = true;
                return PrintResult.IsOK;
            }
            return PrintResult.ERR_PARAMS;
        }
        this.m_horzalign = horzAlign;
        return PrintResult.IsOK;
    }

    @Override
    public int getItemHorizontalAlignment() {
        return this.m_horzalign;
    }

    @Override
    public PrintResult setItemVerticalAlignment(int vertAlign) {
        if (vertAlign != 0 && vertAlign != 1 && vertAlign != 2) {
            return PrintResult.ERR_PARAMS;
        }
        this.m_vertalign = vertAlign;
        return PrintResult.IsOK;
    }

    @Override
    public int getItemVerticalAlignment() {
        return this.m_vertalign;
    }

    @Override
    public PrintResult setItemPenAlignment(int penAlignment) {
        if (penAlignment != 0 && penAlignment != 1) {
            return PrintResult.ERR_PARAMS;
        }
        this.m_penalignment = penAlignment;
        return PrintResult.IsOK;
    }

    @Override
    public int getItemPenAlignment() {
        return this.m_penalignment;
    }

    @Override
    public PrintResult drawText(String text, int x, int y, int xmultiple, int ymultiple, int hpx, int fontStyle) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            ret = PrintResult.ERR_PARAMS;
            switch (fontStyle) {
                case 0:
                    this.m_paint.setTypeface(Typeface.DEFAULT);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    break;
                case 1:
                    this.m_paint.setFakeBoldText(true);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    this.m_paint.setFakeBoldText(false);
                    break;
                case 2:
                    this.m_paint.setTextSkewX(-0.6F);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    this.m_paint.setTextSkewX(0.0F);
                    break;
                case 3:
                    this.m_paint.setFakeBoldText(true);
                    this.m_paint.setTextSkewX(-0.6F);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    this.m_paint.setFakeBoldText(false);
                    this.m_paint.setTextSkewX(0.0F);
                    break;
                case 4:
                    this.m_paint.setUnderlineText(true);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    this.m_paint.setUnderlineText(false);
                    break;
                case 8:
                    this.m_paint.setStrikeThruText(true);
                    ret = this.drawText(text, x, y, xmultiple, ymultiple, hpx);
                    this.m_paint.setStrikeThruText(false);
            }

            return ret;
        }
    }

    @Override
    public PrintResult drawText(String text, int left, int top, int width, int height, int x_size) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (text != null && width >= 0 && height >= 0 && x_size >= 0) {
            // Text consisting only of line breaks has nothing to draw and is rejected.
            if (!text.equalsIgnoreCase("") && !text.replace("\n", "").equalsIgnoreCase("")) {
                // A font size of 0 falls back to the box height, so a single-line box can be given
                // by height alone; both zero is an error.
                if (x_size <= 0) {
                    if (height <= 0) {
                        return PrintResult.ERR_PARAMS;
                    }

                    x_size = height;
                }
                float _dstW = (float) this.toPX(width);
                float _dstH = (float) this.toPX(height);
                float spanpx = (float) this.toPX(x_size);
                if (!(_dstW < 0.0F) && !(_dstH < 0.0F) && !(spanpx < 0.0F)) {
                    if (spanpx <= 0.0F) {
                        if (_dstH <= 0.0F) {
                            return PrintResult.ERR_PARAMS;
                        }

                        spanpx = _dstH;
                    }

                    // Text is laid out in the unrotated frame; for 90/270 the box sides are
                    // swapped here, and drawbmpAt turns the result afterwards.
                    float realCanvasWidth = rotateW(_dstW, _dstH, this.m_angle);
                    float realCanvasHeight = rotateH(_dstW, _dstH, this.m_angle);
                    if (!(realCanvasWidth < 0.0F) && !(realCanvasHeight < 0.0F)) {
                        this.m_paint.setStyle(Style.FILL);
                        float _real_cavans_width = realCanvasWidth;
                        // A zero-width box means no wrapping limit.
                        if (realCanvasWidth <= 0.0F) {
                            _real_cavans_width = 3.4028235E38F;
                        }

                        // The font size in pixels doubles as the line height: x_size 3 gives 24
                        // pixels.
                        this.m_paint.setTextSize(spanpx);
                        float _linewidth = 0.0F;
                        StringBuilder line = new StringBuilder();
                        ArrayList<String> textlines = new ArrayList<String>();

                        // Each character is measured on its own. A line breaks before the
                        // character that would overflow, or at a newline. Empty lines are never
                        // kept, so repeated newlines do not add blank lines, and a character wider
                        // than the box still gets a line of its own.
                        for (int i = 0; i < text.length(); ++i) {
                            char chartmp = text.charAt(i);
                            if (chartmp == '\n') {
                                if (!line.toString().equalsIgnoreCase("")) {
                                    textlines.add(line.toString());
                                }

                                _linewidth = 0.0F;
                                line = new StringBuilder();
                            } else {
                                float[] _tmpwidth = new float[1];
                                _tmpwidth[0] = 0.0F;
                                this.m_paint.getTextWidths(String.valueOf(chartmp), _tmpwidth);
                                if (_tmpwidth[0] + _linewidth > _real_cavans_width) {
                                    if (!line.toString().equalsIgnoreCase("")) {
                                        textlines.add(line.toString());
                                    }

                                    _linewidth = 0.0F;
                                    line = new StringBuilder();
                                }

                                line.append(chartmp);
                                _linewidth += _tmpwidth[0];
                            }
                        }

                        if (!line.toString().equalsIgnoreCase("")) {
                            textlines.add(line.toString());
                        }

                        // No collected line means nothing to render.
                        if (textlines.size() <= 0) {
                            return PrintResult.ERR_RUNERROR;
                        }

                        _linewidth = 0.0F;
                        Iterator<String> lineIterator = textlines.iterator();

                        while (lineIterator.hasNext()) {
                            String tmps = lineIterator.next();
                            // The widest line sets the bitmap width, measured the same
                            // per-character way as the wrapping so both agree.
                            float w = calcLineWidth(tmps, this.m_paint);
                            if (w > _linewidth) {
                                _linewidth = w;
                            }
                        }

                        // The width is capped only when the box has a real width.
                        if (realCanvasWidth > 0.0F && _linewidth > realCanvasWidth) {
                            _linewidth = realCanvasWidth;
                        }

                        // No leading is added: three 24-pixel lines need 72 pixels, capped to the
                        // box height when one is given.
                        float _lineheight = spanpx + 0.0F;
                        float _height = (float) textlines.size() * _lineheight;
                        if (realCanvasHeight > 0.0F && _height > realCanvasHeight) {
                            _height = realCanvasHeight;
                        }

                        Bitmap temptextbig = Bitmap.createBitmap(Math.round((float) Math.ceil((double) _linewidth)), Math.round((float) Math.ceil((double) _height)), Config.ARGB_8888);

                        Canvas tempcanvas = new Canvas(temptextbig);
                        tempcanvas.drawColor(0);
                        String tmps = "";
                        // Only lines that fully fit are drawn: a 60-pixel height with 24-pixel
                        // lines gives 60 / 24 = 2.5; the remainder 12 is not above 24, so two
                        // lines are drawn and the rest are cut.
                        int line_num = (int) (_height / _lineheight + (float) ((double) (_height % _lineheight) > (double) spanpx ? 1 : 0));
                        if (line_num <= 0) {
                            line_num = 1;
                        }

                        if (line_num > textlines.size()) {
                            line_num = textlines.size();
                        }

                        // Only the last drawn line is aligned; lines above it start at 0. At 0
                        // horzalign applies and at 90 vertalign applies. At 180 and 270 the codes
                        // act mirrored, so 0 pushes the line to the far end, because the bitmap is
                        // later turned over.
                        for (int i = 0; i < line_num; ++i) {
                            float _word_pos_left = 0.0F;
                            if (i == line_num - 1) {
                                tmps = textlines.get(i);
                                float w = calcLineWidth(tmps, this.m_paint);
                                switch (this.m_angle) {
                                    case 0:
                                        if (this.m_horzalign == 1) {
                                            _word_pos_left = (_linewidth - w) / 2.0F;
                                        } else if (this.m_horzalign == 2) {
                                            _word_pos_left = _linewidth - w;
                                        }
                                        break;
                                    case 90:
                                        if (this.m_vertalign == 1) {
                                            _word_pos_left = (_linewidth - w) / 2.0F;
                                        } else if (this.m_vertalign == 2) {
                                            _word_pos_left = _linewidth - w;
                                        }
                                        break;
                                    case 180:
                                        if (this.m_horzalign == 0) {
                                            _word_pos_left = _linewidth - w;
                                        } else if (this.m_horzalign == 1) {
                                            _word_pos_left = (_linewidth - w) / 2.0F;
                                        }
                                        break;
                                    case 270:
                                        if (this.m_vertalign == 0) {
                                            _word_pos_left = _linewidth - w;
                                        } else if (this.m_vertalign == 1) {
                                            _word_pos_left = (_linewidth - w) / 2.0F;
                                        }
                                }
                            }

                            if (_word_pos_left < 0.0F) {
                                _word_pos_left = 0.0F;
                            }

                            // The baseline is placed at -ascent so each line's glyph tops sit at i
                            // × line height.
                            tempcanvas.drawText(textlines.get(i), _word_pos_left + 0.0F, 0.0F - this.m_paint.getFontMetrics().ascent + (float) i * _lineheight, this.m_paint);
                        }

                        // Only left and top still need converting; the box sizes are already in
                        // pixels.
                        this.drawbmpAt(temptextbig, (float) this.toPX(left), (float) this.toPX(top), _dstW, _dstH, this.m_paint);
                        // Restores the default outline style changed to FILL for text.
                        this.m_paint.setStyle(Style.STROKE);
                        return PrintResult.IsOK;
                    } else {
                        return PrintResult.ERR_PARAMS;
                    }
                } else {
                    return PrintResult.ERR_PARAMS;
                }
            } else {
                return PrintResult.ERR_PARAMS;
            }
        } else {
            return PrintResult.ERR_PARAMS;
        }
    }

    /**
     * Sums per-character widths with the same paint; null counts as zero width.
     */
    private static float calcLineWidth(String line, Paint paint) {
        if (line == null) {
            return 0.0F;
        } else {
            float result = 0.0F;

            for (int i = 0; i < line.length(); ++i) {
                char chartmp = line.charAt(i);
                float[] _tmpwidth = new float[1];
                _tmpwidth[0] = 0.0F;
                paint.getTextWidths(String.valueOf(chartmp), _tmpwidth);
                result += _tmpwidth[0];
            }

            return result;
        }
    }

    @Override
    public PrintResult draw1DBarcode(String source, int top, int left, int width, int height, int textheight) {
        PrintResult ret = this.enterBuild();
        return ret != PrintResult.IsOK ? ret : this.draw1DBarcode(source, 60, top, left, width, height, textheight);
    }

    /** 画EAN13码（带附加码） */
    public PrintResult drawEAN13C(String main_data, String plus_data, int left, int top, int width, int height, int pixelheight) {
        PrintResult ret = enterBuild();
        if (PrintResult.IsOK != ret) return ret;
        try {
            EAN13 eanTool = new EAN13();
            eanTool.setData(main_data, plus_data, (int) (pixelheight / 12.5), (int) (pixelheight / 12.5));
            Bitmap bitmap = eanTool.getBitmap((int) (width / 12.5), (int) (height / 12.5));
            drawbmpAt(bitmap, toPX(left), toPX(top), toPX(width), toPX(height), m_paint);
		} catch (Exception e) {
			e.printStackTrace();
			return PrintResult.IsOK;
		}
		return PrintResult.IsOK;
	}

    @Override
    public PrintResult draw1DBarcode(String source, int i1dbarcodetype, int left, int top, int width, int height, int textheight) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (source != null && !source.equalsIgnoreCase("") && width > 0 && height > 0 && textheight >= 0) {
            float _dstW = (float) this.toPX(width);
            float _dstH = (float) this.toPX(height);
            float spanpx = (float) this.toPX(textheight);
            float bw = rotateW(_dstW, _dstH, this.m_angle);
            float bh = rotateH(_dstW, _dstH, this.m_angle);
            // The bars need room besides the text: height 10 and textheight 3 give 80 − 24 = 56
            // pixels of bars, while textheight 10 or more is rejected.
            if (bh <= spanpx) {
                return PrintResult.ERR_PARAMS;
            } else {
                EncodeHelper encodehelper = new EncodeHelper(source);
                EBarcodeType et = EBarcodeType.NONE;
                switch (i1dbarcodetype) {
                    case 20:
                        et = EBarcodeType.UPC_A;
                        break;
                    case 21:
                        et = EBarcodeType.UPC_E;
                        break;
                    case 22:
                        et = EBarcodeType.EAN_13;
                        break;
                    case 23:
                        et = EBarcodeType.EAN_8;
                        break;
                    case 24:
                        // Codes 24 and 30 both give CODE_39.
                        et = EBarcodeType.CODE_39;
                        break;
                    case 25:
                        et = EBarcodeType.ITF;
                        break;
                    case 26:
                        et = EBarcodeType.CODEBAR;
                        break;
                    case 27:
                        et = EBarcodeType.CODE_93;
                        break;
                    case 28:
                        et = EBarcodeType.CODE_128;
                        break;
                    case 29:
                        et = EBarcodeType.ISBN;
                        break;
                    case 30:
                        et = EBarcodeType.CODE_39;
                        break;
                    case 60:
                        et = EBarcodeType.BARCODE_1D_AUTO;
                }

                encodehelper.setBarcodeFormat(et);
                // The bars fill the rotated box width and its height minus the strip, rounded up
                // to whole pixels.
                Bitmap bmp = encodehelper.encodeAsBitmap(Math.round((float) Math.ceil(bw)), Math.round((float) Math.ceil(bh - spanpx)));
                if (bmp == null) {
                    return PrintResult.ERR_RUNERROR;
                } else {
                    float[] rects = this.drawbmpAt(bmp, (float) this.toPX(left), (float) this.toPX(top), spanpx, _dstW, _dstH, this.m_paint);
                    if (rects.length < 4) {
                        return PrintResult.ERR_RUNERROR;
                    } else if (textheight <= 0) {
                        // No text height means no human-readable line; ret still holds IsOK from
                        // enterBuild.
                        return ret;
                    } else {
                        int _hold_horzalign = this.m_horzalign;
                        int _hold_vertalign = this.m_vertalign;
                        // Unless code 3 fixed it, the text is centred along the barcode:
                        // horizontally at 0/180, vertically at 90/270.
                        if (!this.horzAlignFixed) {
                            if (this.m_angle != 90 && this.m_angle != 270) {
                                this.setItemHorizontalAlignment(1);
                            } else {
                                this.setItemVerticalAlignment(1);
                            }
                        }

                        // rects are pixels; they are turned back into millimetres for drawText's
                        // own conversion.
                        ret = this.drawText(source, Math.round(rects[0] / this.MM2PX), Math.round(rects[1] / this.MM2PX), Math.round(rects[2] / this.MM2PX), Math.round(rects[3] / this.MM2PX), textheight);
                        // The saved values were accepted once already, so the setters restore them
                        // unchanged.
                        this.setItemHorizontalAlignment(_hold_horzalign);
                        this.setItemVerticalAlignment(_hold_vertalign);
                        return ret;
                    }
                }
            }
        } else {
            return PrintResult.ERR_PARAMS;
        }
    }

    @Override
    public PrintResult draw2DQRCode(String source, int top, int left, int width, int height) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            ret = this.doDraw2DBarcode(source, top, left, width, height, EBarcodeType.QR_CODE);
            return ret;
        }
    }

    @Override
    public PrintResult draw2DPdf417(String source, int top, int left, int width, int height) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            ret = this.doDraw2DBarcode(source, top, left, width, height, EBarcodeType.PDF_417);
            return ret;
        }
    }

    /**
     * When one rotated side is 0 the code becomes square on the other side, e.g. width 20, height
     * 0 gives 160×160 pixels. The first coordinate argument becomes the x position for drawbmpAt.
     */
    private PrintResult doDraw2DBarcode(String source, int top, int left, int width, int height, EBarcodeType etype) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (!TextUtils.isEmpty(source) && width >= 0 && height >= 0) {
            float _dstW = (float) this.toPX(width);
            float _dstH = (float) this.toPX(height);
            if (!(_dstW < 0.0F) && !(_dstH < 0.0F)) {
                float bw = rotateW(_dstW, _dstH, this.m_angle);
                float bh = rotateH(_dstW, _dstH, this.m_angle);
                if (bw <= 0.0F || bh <= 0.0F) {
                    bw = Math.max(bw, bh);
                    bh = bw;
                }

                EncodeHelper encodehelper = new EncodeHelper(source);
                encodehelper.setBarcodeFormat(etype);
                Bitmap bmp = encodehelper.encodeAsBitmap(Math.round((float) Math.ceil(bw)), Math.round((float) Math.ceil(bh)));
                if (bmp == null) {
                    return PrintResult.ERR_RUNERROR;
                } else {
                    this.drawbmpAt(bmp, (float) this.toPX(top), (float) this.toPX(left), _dstW, _dstH, this.m_paint);
                    return PrintResult.IsOK;
                }
            } else {
                return PrintResult.ERR_PARAMS;
            }
        } else {
            return PrintResult.ERR_PARAMS;
        }
    }

    @Override
    public PrintResult drawRectangle(int top, int left, int width, int height, int strokepx) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            this.m_paint.setStyle(Style.STROKE);
            this.m_paint.setStrokeWidth((float) this.toPX(strokepx));
            float ff = (float) strokepx / 2.0F;
            this.m_canvas.drawRect((float) this.toPX((float) top + ff), (float) this.toPX((float) left + ff), (float) this.toPX((float) (top + width) - ff), (float) this.toPX((float) (left + height) - ff), this.m_paint);
            return PrintResult.IsOK;
        }
    }

    @Override
    public PrintResult drawFillRectangle(int top, int left, int width, int height) {
        PrintResult ret = enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        m_paint.setStyle(Style.FILL);
        m_canvas.drawRect(toPX(top), toPX(left), toPX(width + top), toPX(height + left), m_paint);
        m_paint.setStyle(Style.STROKE);

        return PrintResult.IsOK;
    }

    @Override
    public PrintResult drawRoundRectangle(int top, int left, int width, int height, int topcurvature, int leftcurvature, int strokepx) {
        PrintResult ret = enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        m_paint.setStyle(Style.STROKE);
        m_paint.setStrokeWidth(toPX(strokepx));
        float ff = (float) strokepx / 2.0f;
        RectF rectf = new RectF(toPX((float) top + ff),
                toPX((float) left + ff),
                toPX((float) (top + width) - ff),
                toPX((float) (left + height) - ff));
        m_canvas.drawRoundRect(rectf, toPX((float) topcurvature), toPX((float) leftcurvature), m_paint);

        return PrintResult.IsOK;
    }

    @Override
    public PrintResult drawFillRoundRectangle(int top, int left, int width, int height, int topcurvature, int leftcurvature) {
        PrintResult ret = enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        m_paint.setStyle(Style.FILL);
        RectF rectf = new RectF(toPX(top),
                toPX(left),
                toPX(width + top),
                toPX(height + left));
        m_canvas.drawRoundRect(rectf, toPX(topcurvature), toPX(leftcurvature), m_paint);
        m_paint.setStyle(Style.STROKE);
        return PrintResult.IsOK;
    }

    @Override
    public PrintResult drawEllipse(int top, int left, int width, int height, int strokepx) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            this.m_paint.setStyle(Style.STROKE);
            this.m_paint.setStrokeWidth((float) this.toPX(strokepx));
            float ff = (float) strokepx / 2.0F;
            RectF rectf = new RectF((float) this.toPX((float) top + ff), (float) this.toPX((float) left + ff), (float) this.toPX((float) (top + width) - ff), (float) this.toPX((float) (left + height) - ff));
            this.m_canvas.drawOval(rectf, this.m_paint);
            return PrintResult.IsOK;
        }
    }

    @Override
    public PrintResult drawFillEllipse(int top, int left, int width, int height) {
        PrintResult ret = enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        m_paint.setStyle(Style.FILL);
        RectF rectf = new RectF(toPX(top),
                toPX(left),
                toPX(top + width),
                toPX(left + height));
        m_canvas.drawOval(rectf, m_paint);
        m_paint.setStyle(Style.STROKE);
        return PrintResult.IsOK;
    }


    @Override
    public PrintResult drawLine(int x0, int y0, int x1, int y1, int strokepx) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            return this.drawLine(this.toPX(x0), this.toPX(y0), this.toPX(x1), this.toPX(y1), this.toPX(strokepx));
        }
    }

    /**
     * Pen alignment 0 draws centred on the path. Alignment 1 moves both endpoints by the same
     * offset, keeping the direction: a horizontal line drops by half the stroke, a vertical one is
     * unchanged, and a sloped one shifts along x by half the stroke × factor × |slope|. Any other
     * value draws nothing.
     */
    private PrintResult drawLine(float x0, float y0, float x1, float y1, float strokepx) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else {
            this.m_paint.setStyle(Style.STROKE);
            this.m_paint.setStrokeWidth(strokepx);
            float ff;
            double factor;
            double distance;
            switch (this.m_penalignment) {
                case 0:
                    this.m_canvas.drawLine(x0, y0, x1, y1, this.m_paint);
                    break;
                case 1:
                    // Vertical lines are drawn as is, which also keeps calSlope from dividing by
                    // zero.
                    if (x0 == x1) {
                        this.m_canvas.drawLine(x0, y0, x1, y1, this.m_paint);
                    } else {
                        double slope = calSlope(x0, y0, x1, y1);
                        float[] floats = new float[]{x0, y0, x1, y1};
                        ff = strokepx / 2.0F;
                        // factor = 1 / sqrt(slope² + 1); for slope 1 this is about 0.707.
                        factor = 1.0D / Math.sqrt(Math.pow(slope, 2.0D) + 1.0D);
                        if (slope > 0.0D) {
                            distance = ff * factor * slope;
                            floats[0] = (float) ((double) floats[0] - distance);
                            floats[1] = (float) ((double) floats[1] + factor);
                            floats[2] = (float) ((double) floats[2] - distance);
                            floats[3] = (float) ((double) floats[3] + factor);
                        } else if (slope < 0.0D) {
                            distance = ff * factor * Math.abs(slope);
                            floats[0] = (float) ((double) floats[0] + distance);
                            floats[1] = (float) ((double) floats[1] + factor);
                            floats[2] = (float) ((double) floats[2] + distance);
                            floats[3] = (float) ((double) floats[3] + factor);
                        } else {
                            floats[1] = floats[1] + ff;
                            floats[3] = floats[3] + ff;
                        }

                        this.m_canvas.drawLine(floats[0], floats[1], floats[2], floats[3], this.m_paint);
                    }
            }

            return PrintResult.IsOK;
        }
    }

    @Override
    public PrintResult drawDashLine(int x0, int y0, int x1, int y1, int strokepx, int[] patterns, int patterncount) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (patterns.length == 0 || patterncount <= 0) {
            return PrintResult.ERR_PARAMS;
        } else {
            float strokepx_real = toPXF(strokepx);
            m_paint.setStyle(Style.STROKE);
            m_paint.setStrokeWidth(strokepx_real);
            float _left_x = 0;
            float _right_x = 0;
            float _left_y = 0;
            float _right_y = 0;
            // Points are swapped so x grows along the line; with equal x the second point is taken
            // first.
            if (x0 < x1) {
                _left_x = toPX(x0);
                _left_y = toPX(y0);
                _right_x = toPX(x1);
                _right_y = toPX(y1);
            } else {
                _left_x = toPX(x1);
                _left_y = toPX(y1);
                _right_x = toPX(x0);
                _right_y = toPX(y0);
            }

            // Line length in pixels, which the pattern sum must cover.
            double fullwidth = Math.sqrt(Math.pow((_left_x - _right_x), 2)
                    + Math.pow((_left_y - _right_y), 2));

            // 循环使用图案，直到各段长度之和覆盖整条线
            ArrayList<Float> patsize = new ArrayList<Float>();
            int min_pattern_count = Math.min(patterns.length, patterncount);
            int w = 0;
            int i = 0;
            // Example: a 100-pixel line with patterns {2, 1} gives segments 16, 8, 16, 8, … The
            // sum reaches 96 after eight and 112 after nine, so nine segments are used and the
            // last drawn dash runs past the end point.
            while (w < fullwidth) {
                w += toPX(patterns[i]);
                patsize.add(toPXF(patterns[i]));
                i++;
                if (i == min_pattern_count) {
                    i = 0;
                }
            }

            double k = 0.0f;
            byte direct = 0;
            // A vertical line has no slope; the step direction comes from the y order instead.
            if (_left_x == _right_x) {
                k = 0.0F;
                if (_right_y > _left_y) {
                    direct = 1;
                } else {
                    direct = -1;
                }
            } else {
                k = calSlope(_left_x, _left_y, _right_x, _right_y);
            }

            // 交替绘制实线段与空白段
            int islevelpen = 1;

            float[] startpointstmp = new float[]{_left_x, _left_y, 0, 0};
            // Each segment advances from the previous end by its length: dx = len / sqrt(k² + 1)
            // and dy = len·|k| / sqrt(k² + 1), with the sign of k. For k = 0 this is just len
            // along x.
            for (float paint_width_real : patsize) {
                double x2 = startpointstmp[0];
                double yy2 = startpointstmp[1];
                if (direct == -1) {
                    yy2 -= paint_width_real;
                } else if (direct == 1) {
                    yy2 += paint_width_real;
                } else if (k >= 0) {
                    x2 += Math.sqrt(1.0 / (Math.pow(k, 2.0) + 1.0)) * paint_width_real;
                    yy2 += paint_width_real * Math.sqrt(Math.pow(k, 2.0) / (Math.pow(k, 2.0) + 1.0));
                } else if (k < 0) {
                    x2 += Math.sqrt(1.0 / (Math.pow(k, 2.0) + 1.0)) * paint_width_real;
                    yy2 -= paint_width_real * Math.sqrt(Math.pow(k, 2.0) / (Math.pow(k, 2.0) + 1.0));
                } else {
                    x2 = 0;
                    yy2 = 0;
                }

                startpointstmp[2] = (float) x2;
                startpointstmp[3] = (float) yy2;

                if (islevelpen == 1) {
                    ret = drawLine(startpointstmp[0], startpointstmp[1], startpointstmp[2], startpointstmp[3], strokepx_real);
                    if (ret != PrintResult.IsOK) {
                        return ret;
                    }
                }

                // Toggles between 1 and 0 so drawn and blank segments alternate.
                islevelpen = islevelpen ^ 1;
                startpointstmp[0] = startpointstmp[2];
                startpointstmp[1] = startpointstmp[3];
            }
            return PrintResult.IsOK;
        }
    }

    /**
     * (y0 − y1) / (x0 − x1), i.e. dy/dx; callers must not pass equal x values.
     */
    private static double calSlope(double x0, float y0, double x1, double y1) {
        return ((double) y0 - y1) / (x0 - x1);
    }


    @Override
    public PrintResult drawDashLine(int x0, int y0, int x1, int y1, int strokepx, int dashpx, int blankpx) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        return drawDashLine(x0, y0, x1, y1, strokepx, new int[]{dashpx, blankpx}, 2);
    }

    @Override
    public PrintResult drawDashLine(int x0, int y0, int x1, int y1, int strokepx, int dashpx, int blankpx, int dashpx2, int blankpx2) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }
        return drawDashLine(x0, y0, x1, y1, strokepx, new int[]{dashpx, blankpx, dashpx2, blankpx2}, 4);
    }

    @Override
    public PrintResult drawImage(String bmpPath, int left, int top, int width, int height) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (bmpPath != null && width >= 0 && height >= 0) {
            try {
                File file = new File(bmpPath);
                if (!file.exists() || !file.isFile()) {
                    return PrintResult.ERR_BITMAP;
                }

                FileInputStream fis = new FileInputStream(file);
                ret = drawBitmap(fis, left, top, width, height);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                ret = PrintResult.ERR_BITMAP;
            } catch (Exception e) {
                ret = PrintResult.ERR_BITMAP;
            }

            return ret;
        } else {
            return PrintResult.ERR_PARAMS;
        }
    }

    @Override
    public PrintResult drawBitmap(Bitmap bmp, int x, int y, int width, int height) {
        PrintResult ret = this.enterBuild();
        return ret != PrintResult.IsOK ? ret : this.drawBitmap(bmp, x, y, width, height, 257);
    }

    @Override
    public PrintResult drawBitmap(Bitmap bmp, int x, int y, int width, int height, int threshold) {
        PrintResult ret = enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        }

        if (bmp == null || width < 0 || height < 0) {
            return PrintResult.ERR_PARAMS;
        }

        if (threshold > 257 || threshold < 0) {
            return PrintResult.ERR_PARAMS;
        }

        float _dstW = toPX(width);
        float _dstH = toPX(height);
        if (_dstW < 0.0F || _dstH < 0.0F) {
            return PrintResult.ERR_PARAMS;
        }

        float bw = rotateW(_dstW, _dstH, m_angle);
        float bh = rotateH(_dstW, _dstH, m_angle);
        if (bw < 0.0F || bh < 0.0F) {
            return PrintResult.ERR_PARAMS;
        } else {
            // A zero box side keeps the source's own size on that side: box 0 × 10 with a 120×50
            // bitmap scales to 120×80 pixels.
            if (bw <= 0.0F) {
                bw = bmp.getWidth();
            }

            if (bh <= 0.0F) {
                bh = bmp.getHeight();
            }
            Logger.logPlain("to:" + bmp.getWidth() + "," + bmp.getHeight() + "--" + bw + "," + bh);

            // Scales the source to fit the box size, unfiltered so edges stay hard.
            Bitmap checkBmp = Bitmap.createScaledBitmap(bmp, Math.round((float) Math.ceil(bw)), Math.round((float) Math.ceil(bh)), false);

            // An empty scaled result is reported as a bitmap error.
            if (checkBmp != null && checkBmp.getWidth() > 0 && checkBmp.getHeight() > 0) {
                // 不对图片进行处理，直接绘图
                if (threshold == 257) {
                    drawbmpAt(checkBmp, toPX(x), toPX(y), _dstW, _dstH, m_paint);
                    // 使用系统灰度算法处理
                } else if (threshold == 256) {
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    Bitmap grayBitmap = Bitmap.createBitmap(checkBmp.getWidth(), checkBmp.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(grayBitmap);
                    canvas.drawBitmap(checkBmp, 0, 0, paint);
                    drawbmpAt(grayBitmap, toPX(x), toPX(y), _dstW, _dstH, m_paint);
                    // 其他值作为阈值，将图片处理成纯黑白，再进行绘图
                } else {
                    Bitmap checkBmpchk = bmpColorToWB(checkBmp, threshold);
                    if (checkBmpchk == null) {
                        return PrintResult.ERR_BITMAP;
                    }
                    drawbmpAt(checkBmpchk, toPX(x), toPX(y), _dstW, _dstH, m_paint);
                }
                return PrintResult.IsOK;
            } else {
                return PrintResult.ERR_BITMAP;
            }
        }
    }

    @Override
    public PrintResult drawBitmap(InputStream inputStream, int x, int y, int width, int height) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (inputStream == null) {
            return PrintResult.ERR_PARAMS;
        } else {
            // decodeStream returns null for data it cannot decode, which drawBitmap then rejects
            // as ERR_PARAMS.
            Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream);
            return this.drawBitmap(srcBitmap, x, y, width, height);
        }
    }

    @Override
    public PrintResult drawBitmap(InputStream inputStream, int x, int y, int width, int height, int threshold) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (inputStream == null) {
            return PrintResult.ERR_PARAMS;
        } else {
            Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream);
            return this.drawBitmap(srcBitmap, x, y, width, height, threshold);
        }
    }

    @Override
    public PrintResult drawDrawable(Drawable drawable, int x, int y, int width, int height) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (drawable == null) {
            return PrintResult.ERR_PARAMS;
        } else {
            // Only BitmapDrawable is handled; any other Drawable subtype makes the cast throw
            // ClassCastException.
            Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
            return this.drawBitmap(srcBitmap, x, y, width, height);
        }
    }

    @Override
    public PrintResult drawDrawable(Drawable drawable, int x, int y, int width, int height, int threshold) {
        PrintResult ret = this.enterBuild();
        if (ret != PrintResult.IsOK) {
            return ret;
        } else if (drawable == null) {
            return PrintResult.ERR_PARAMS;
        } else {
            Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
            return this.drawBitmap(srcBitmap, x, y, width, height, threshold);
        }
    }

    /**
     * 按阈值把彩色图片转为纯黑白图
     *
     * @param bmp bmp
     * @return Bitmap
     */
    private static Bitmap bmpColorToWB(Bitmap bmp, int threshold) {
        // Pixels are rewritten in a mutable copy of the given bitmap, which is returned.
        Bitmap result = bmp;
        // A null or empty source gives null, which drawBitmap reports as ERR_BITMAP.
        if (bmp == null || bmp.getHeight() <= 0 || bmp.getWidth() <= 0) {
            return null;
        }
        result = bmp.copy(Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }

        int height = bmp.getHeight();
        int width = bmp.getWidth();

        // Grey = 0.3·R + 0.59·G + 0.11·B; above the threshold the pixel becomes white, otherwise
        // black. (200, 200, 200) gives 200, so it is white at threshold 128, while threshold 255
        // turns every pixel black. Alpha is not considered, so fully transparent black pixels come
        // out black.
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                // pixel colors
                int pixel_color = bmp.getPixel(j, i);
                // calculate gray number
                double gray = Color.red(pixel_color) * 0.3
                        + Color.green(pixel_color) * 0.59 + Color.blue(pixel_color) * 0.11;
                result.setPixel(j, i, gray > threshold ? -1 : -16777216);
            }
        }

        return result;
    }


    /**
     * Multiplies by 8 and rounds half up: 2.5 gives 20, and 0.06 gives round(0.48) = 0.
     */
    private int toPX(float size) {
        int wh = (int) Math.round(size * (float) 8);

        return wh;
    }

    /**
     * Same factor without rounding, so thin strokes keep fractions: 0.06 gives 0.48 pixels.
     */
    private float toPXF(float size) {
        float wh = 8 * size;

        return wh;
    }

    /**
     * At 90 and 270 the box height becomes the width of the content before rotation.
     */
    private static float rotateW(float w, float h, int r) {
        return r != 90 && r != 270 ? w : h;
    }

    /**
     * Counterpart of rotateW: at 90 and 270 the box width becomes the content height.
     */
    private static float rotateH(float w, float h, int r) {
        return r != 90 && r != 270 ? h : w;
    }
}
