/*
 * Holds static print state and runs T20 printing. T20Printing prints one page on a worker thread:
 * it drops the async connection, checks the device, and opens the sync printer when not connected.
 * It continues only on Ready or Printing status, sets print parameters on page 1 only, then sends
 * bmpPrint with copies and page index. cancelHandler sends the T20 cancel command and arms a
 * 15-second fallback that stops writing if iscanceling is still set. chkT20Stops reads the same
 * stop, pause and cancel flags, and setCallback supplies the context the cancel dialog uses.
 */
package com.brabevia.kmlib.kmhelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brabevia.kmlib.dialog.DialogWaiting;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrintResult;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.helper.PrinterType;
import com.brabevia.kmlib.kmprintAsync.CommandT20;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;
import com.brabevia.kmlib.kmprintSync.PrinterInstance;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import app.imaging.Logger;

public class RenviVel {

    public static Thread currentPrintThread = null;
    public static renviVelHelper.PAGERANGE curPageRange = renviVelHelper.PAGERANGE.PAGEALL;

    public static int curPageNo = 0;
    public static boolean isPrinting = false;
    //用于同步的变量
    public static int t20PrintProgress = 0;

    public static boolean isCheckPrintState = false; //检测打印监控线程是否存活
    //取消打印标识，多用于退出打印。
    public static boolean canPrinting = true;
    private static boolean iscanceling = false;

    private static IKMPrinterCallback mcallback;
    static Context _context;

    static Bitmap bmpPrint;//单页打印


    /**
     * Any message triggers a cancel, whatever its content, but only when the helper device is a
     * T20; other types ignore it.
     */
    private static final Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (renviVelHelper.getInstance().getDevice().getType() == PrinterType.T20) {
                // 这里只对T20作处理
                iscanceling = true;
                PrinterInstance mPrinterInstance = PrinterInstance.getInstance();
                if (mPrinterInstance == null) return;
                byte[] cmdBytes = CommandT20.CMD_CANCEL_PRINT;
                Logger.logPlain("取消打印");
                mPrinterInstance.sendBytesData(cmdBytes);
                DialogWaiting.Show("请稍候，正在取消打印...", _context, false);
                // If iscanceling is still set 15 s later, writing is stopped and then resumed, the
                // printing flags are cleared and a timeout toast is shown.
                new Handler().postDelayed(() -> {
                    if (iscanceling) {
                        Logger.logPlain("取消打印，15秒后");
                        iscanceling = false;
                        isPrinting = false;
                        PrinterInstance.stopWrite();
                        PrinterInstance.resumeWrite();
                        DialogWaiting.Hide();
                        KMToast.show("超时取消");
                    }
                    //等待N秒，执行线程。
                }, 15000);
            }

        }
    };

    //T20的CMD才有的连续打印
    public static void T20Printing(final Context context, final PrinterDevice pdev, final LabelModel lb, final int totals, final int index, IKMPrinterCallback pcallback) {
        // Every early exit resets currentPrintThread to null, while the path that sends the page
        // leaves it set.
        currentPrintThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isPrinting = true;
                IKMPrinterAsync instance = IKMPrinterAsync.Factory.getInstance();
                if (instance != null)
                    instance.do_disconnect();
                // The async connection is dropped before this check, so even a missing printer
                // ends it.
                if ((pdev == null) || (pdev.getType() == PrinterType.NOPRINTER)) {
                    ((Activity) context).runOnUiThread(() -> {
                        DialogWaiting.Hide();
                        Toast.makeText(context, "未选择打印机！", Toast.LENGTH_SHORT).show();
                    });
                    currentPrintThread = null;
                    return;
                }
                // Opening and then querying status synchronously gives getPrinterStatus below a
                // fresh value; an existing connection uses the last known status.
                if (!renviVelHelper.getInstance().isConnected()) {
                    PrintResult pr2 = renviVelHelper.getPrintSync().openPrinter(pdev);
                    if (pr2 != PrintResult.IsOK) {
                        Logger.logPlain("OpenPrinter=" + pr2.toString());
                        currentPrintThread = null;
                        return;
                    }
                    renviVelHelper.getPrintSync().m_printer.QueryStatusSync();
                }
                PrinterStatus state = renviVelHelper.getPrintSync().m_printer.getPrinterStatus();
                // Any status other than Ready or Printing goes to pcallback and ends the job;
                // pcallback must be non-null.
                if (state == PrinterStatus.P_IsReady || state == PrinterStatus.P_IsPrinting) {

                } else {
                    pcallback.onPrinterStateChange(pdev, state, null);
                    currentPrintThread = null;
                    return;
                }
                // 第一页时设置打印参数

                if (index == 1) {
                    // 设置打印参数
                    renviVelHelper.getPrintSync().m_printer.setPrintDensity(lb.PrintDensity - 1);

                    // Density and speed are sent as the model value minus one, e.g. PrintDensity 3
                    // becomes 2, while quality and paper type are passed unchanged with a gap of
                    // 0.
                    renviVelHelper.getPrintSync().m_printer.setPrintSpeed(lb.PrintSpeed - 1);
                    renviVelHelper.getPrintSync().m_printer.setPrintQulity(lb.PrintQuality);

                    renviVelHelper.getPrintSync().m_printer.setGapType(lb.PaperType, (float) 0.0);
                }

                // The page index is 1-based, since only index 1 sets the parameters; totals is
                // sent as the copy count.
                Bundle bundle = new Bundle();
                bundle.putInt("PRINT_COPIES", totals);
                bundle.putInt("PAGE_IDX", index);
                renviVelHelper.getPrintSync().m_printer.printSynchronous(bmpPrint, bundle);
                Logger.logPlain("打印指令已发送");

                // Reports PrintRequest with value 1 once the page is sent, using the helper device
                // instead of pdev.
                pcallback.onPrintProgress(renviVelHelper.getInstance().getDevice(), null, PrintProgress.PrintRequest, 1);
            }
        });
        currentPrintThread.start();
    }


    /**
     * Returns true and clears currentPrintThread as soon as the stop flag is set. It loops while
     * writing is paused, then while iscanceling is set, until the stop flag is set or the other
     * flag clears; otherwise it returns false.
     */
    private static boolean chkT20Stops() {
        if (PrinterInstance.isstopwritedata) {
            currentPrintThread = null;
            return true;
        } else {
            while (true) {//暂停写数据时等待
                if (PrinterInstance.ispausewritedata) {
                    if (PrinterInstance.isstopwritedata) {
                        currentPrintThread = null;
                        return true;
                    }
                } else break;
            }
            while (true) {//取消打印了
                if (iscanceling) {
                    if (PrinterInstance.isstopwritedata) {
                        currentPrintThread = null;
                        return true;
                    }
                } else break;
            }
        }
        return false;
    }


    /**
     * The context is kept for the cancel dialog in cancelHandler; the callback is only stored
     * here.
     */
    public static void setCallback(Context context, IKMPrinterCallback pcallback) {
        _context = context;
        mcallback = pcallback;
    }

    //显示打印信息
    //curPtPage从1开始
    public static void showPrintingMessage(Context theActivity, int curPtPage, renviVelHelper.PAGERANGE pr) {

    }

}
