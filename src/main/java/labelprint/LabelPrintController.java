/*
 * Drives label printing over Bluetooth. Print data given as XML or JSON becomes print models,
 * which appear in a preview list or a small status dialog and are then sent page by page to either
 * a T10 connection or the shared PrinterInstance. Each public print call blocks its thread inside
 * Looper.loop() until handleMessage throws PrintStopException, then derives a PrintResult from
 * doneCount, totalPages and connectStage. Connecting and sending run on worker threads, and SDK
 * callbacks arrive through printEventListener; both report back as messages through
 * dispatchMessage, so dialog views and page counters are updated as those messages arrive.
 */
package labelprint;

import exceptions.MissingLabelFileException;
import exceptions.PrintStopException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;

import app.imaging.KMApplication;
import app.imaging.Logger;
import app.imaging.ToastUtil;

import app.printer.BluetoothUtil;
import app.printer.PrintTask;

import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterModel;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;
import app.printer.state.PrinterStatus;

import app.printer2.PrinterInstance;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.SupportedPrinters;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import renvivel.CommandBuffer;
import renvivel.PrintParamCommands;

import com.common.widget.NumEditView2;
import com.brabevia.kmlib.kmcommon.view.KMListView;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;
import com.brabevia.kmlib.kmprintsdk.entity.LabelTypeEntity;
import com.brabevia.kmlib.kmprintsdk.factory.ModelFactory;
import com.brabevia.kmlib.kmprintsdk.model.PrintModel;
import com.brabevia.kmlib.kmprintsdk.model.dataModel.BaseDataModel;
import com.brabevia.kmlib.kmprintsdk.model.dataModel.XmlDataModel;

import printer.callback.PrinterCallbackAdapter;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabelPrintController {

    /** 蓝牙搜索器实例，用于发现和筛选可用打印机 */
    public SupportedPrinters bluetoothFinder;

    /** Android上下文，由外部模块传入，用于文件读取和UI配置 */
    private Activity context;
    /** 标签资源目录名称 */
    private String labelName;
    /**
     * 标签类型列表，在构造时和 {@link #loadLabelTypes} 中加载
     * Label type entries read for the label name
     */
    public List<LabelTypeEntity> labelTypes;
    /** 标签条件名称列表 | condition names of the label types */
    private final List<String> labelNames = new ArrayList<>();
    /**
     * XML数据解析后的打印模型列表，包含格式化参数和文本内容
     * Print models parsed from XML data, each containing formatted text and layout
     */
    public List<PrintModel> printModels;

    /**  自定义打印进度回调接口 */
    private PrinterCallbackAdapter printCallback;
    /**
     * The chosen printer, set by setPrinter. connectPrinter replaces it when it is null or is
     * neither a T10 nor a T20.
     */
    private PrinterDevice printerDevice;
    /**
     * Reset to null at the start of connectPrinter. A T10 makes printPages use t10Connection; any
     * other model uses the shared PrinterInstance.
     */
    private PrinterModel printerModel;
    /**
     * Open only between a successful T10 connect and releasePrinter, which closes it and sets it
     * back to null.
     */
    private app.printer2.PrintTask t10Connection;
    /**
     * Message of the last exception caught while loading, connecting or printing.
     */
    private String errorMessage;
    /**
     * Last known printer state. printAfterConnect sets P_IsReady after connecting, and printPages
     * returns PAUSE after any page when the state is anything else.
     */
    private PrinterState printerState;

    /**
     * True while runLabelPrint waits in Looper.loop(). The handler clears it right before throwing
     * PrintStopException, so a second close message does not throw again.
     */
    private boolean printing = false;
    /**
     * When set, a job closes its dialog by itself: 1 s after the last page is done, or 3 s after
     * an error result is shown.
     */
    private boolean autoRetry = false;
    /**
     * Every done count reported by PAGE_PRINTED, appended in arrival order.
     */
    private final List<String> progressHistory = new ArrayList<>();

    /**
     * Every UI and counter update coming from worker threads and printer callbacks passes through
     * this handler.
     */
    private final Handler handler;
    private PrintResult printState;
    /**
     * Dialog phase passed to setHelperStatus. 0 is the preview list, 1 is set by startConnect, 2
     * is the phase in which a printer fault sends CANCEL_PRINT, 4 shows a result and 5 means all
     * pages are done. Once it is 5, state events are ignored.
     */
    private int helperStatus = 0;

    /**
     * Message codes for the handler. Worker threads and SDK callbacks send them through
     * dispatchMessage, and handleMessage switches on them. A code with no case there falls to
     * default and is dropped.
     */
    private static final class PrintMsg {
        static final int DISMISS_DIALOG        = 0;
        static final int START_CONNECT         = 1;
        static final int PRINT_PROGRESS        = 2;
        static final int PAGE_PROGRESS         = 22;
        static final int PAGE_PRINTED          = 23;
        static final int PRINT_STATUS          = 24;
        static final int PRINTER_STATE         = 3;
        static final int PRINTER_CONN_EVENT    = 4;
        static final int MSG_SUC_ERR           = 5;
        static final int MSG_SETSTATUS         = 6;
        static final int MSG_ZOOMIN            = 101;
        static final int MSG_ZOOMOUT           = 102;
        static final int MSG_CHECK             = 103;
        static final int MSG_ROTATE            = 104;
        static final int MSG_SHOW_PRINT_PAGE   = 201;
        static final int MSG_SHOW_PREVIEW_PAGE = 202;
        static final int MSG_RETRY_PRINT       = 901;
        static final int MSG_DISCONNECT        = 902;
    }

    private LinearLayout previewLayout;
    private NumEditView2 numEdit;
    private KMListView previewListView;
    private PreviewAdapter previewAdapter;
    private TextView rotateButton;
    private View closeButton;
    private View closeButton2;
    private TextView checkButton;
    private TextView setBigButton;
    private TextView setSmallButton;
    private View printButton;
    /**
     * Row in previewAdapter that was clicked last. The zoom, check, rotate and show-page messages
     * act on this row.
     */
    private int currentIndex = 0 ;

    private View printLayout;
    private TextView printTitleView;
    private TextView printProgressView;

    private TextView printStatusView;

    private Dialog previewDialog;
    /**
     * Pages to send including copies, taken from countPrintPages.
     */
    private int totalPages;
    /**
     * 1-based running index of the last page handed to the printer, taken from PAGE_PROGRESS.
     * MSG_RETRY_PRINT resumes after it.
     */
    private int printedIndex;
    /**
     * Pages the printer reported as done. runLabelPrint reports SUCCESS once this reaches
     * totalPages, and printAfterConnect starts printPages from this value.
     */
    private int doneCount;
    /**
     * Set by printWithCallback. Decides whether the print button starts connecting itself or hands
     * over to printListener.
     */
    private boolean showPreview;
    private PrintListener printListener;
    /**
     * True when the job opened with the preview list. In this mode a printer fault leaves the
     * dialog open instead of releasing the printer and ending the loop.
     */
    private boolean previewMode;

    /**
     * Puts in only the settings that were given. Quality, density, speed and gap type are left out
     * while negative (their default is -1), direction while it is 0, and copies while they are 1
     * or less. Example: with printDensity 8 and the others at -1, buildPrintBundle(1, 0) holds
     * only PRINT_DENSITY=8.
     */
    public Bundle buildPrintBundle(int copyCount, int direction) {
        Bundle bundle = new Bundle();
        if (printQuality >= 0) bundle.putInt("PRINT_QUALITY", printQuality);
        if (printDensity >= 0) bundle.putInt("PRINT_DENSITY", printDensity);
        if (printSpeed >= 0) bundle.putInt("PRINT_SPEED", printSpeed);
        if (gapType >= 0) bundle.putInt("GAP_TYPE", gapType);
        if (direction != 0) bundle.putInt("PRINT_DIRECTION", direction);
        if (copyCount > 1) bundle.putInt("PRINT_COPIES", copyCount);
        return bundle;
    }
    int textColor = 0xff000000;
    int borderColor = 0xff25252c;
    int highlightColor = 0xffffe153;
    int darkGrayColor = 0xFF55557C;
    int lightGrayColor = 0xFFEEEEEE;
    /**
     * A value of -1 means the setting is not given, and buildPrintBundle leaves its key out.
     */
    private int printQuality = -1;
    public int printDensity = -1;
    private int printSpeed = -1;
    public int gapType = -1;
    /**
     * Copies of each page. This is multiplied into totalPages and looped over in printPages.
     */
    private int copies = 1;
    /**
     * onPrinterRespond replaces this with the third field of a STYLE response.
     */
    public int styleValue = 203;

    public LabelPrintController(Activity act, String name) {
        // Handler(Callback) binds to the Looper of the thread that runs this constructor.
        // Exceptions thrown in handleMessage therefore surface from the Looper.loop() running on
        // that thread.
        handler = new Handler(this::handleMessage);
        context = act;
        labelName = name;
        // A failure while loading the finder, the fonts or the label types is only logged, and the
        // controller is still built.
        try {
            Context ctx = KMApplication.getContext();
            bluetoothFinder = new SupportedPrinters(ctx);
            FontManager.loadFonts(ctx);

            labelTypes = LabelTypeEntity.getPropListEntityForReader(ctx, labelName);
            // Collects condition names from all label types as map keys, so each name is kept
            // once. labelNames receives them in the map's iteration order, not in file order.
            Map<String, Boolean> nameMap = new HashMap<>();
            for (int i = 0; i < labelTypes.size(); i++) {
                LabelTypeEntity labelType = labelTypes.get(i);
                for (int j = 0; j < labelType.condition.size(); j++) nameMap.put(labelType.condition.get(j).getName(), true);
            }
            for (Map.Entry<String, Boolean> entry : nameMap.entrySet()) labelNames.add(entry.getKey());

        } catch (Exception e) {
            Logger.logPlain("" + e.getMessage());
        }
    }

    /**
     * Returns true for messages it fully consumed; the Handler then does no further handling of
     * them.
     */
    private boolean handleMessage(Message msg) {
        Logger.logPlain("" + msg.toString());
        switch (msg.what) {
            // Closes the dialog. If a job is still marked as printing, the loop is also ended.
            case PrintMsg.DISMISS_DIALOG:
                if (previewDialog != null) previewDialog.dismiss();
                if (printing) {
                    printing = false;
                    // leaves the Looper.loop() started in runLabelPrint
                    throw new PrintStopException();
                }
                return false;
            case PrintMsg.START_CONNECT:
                // Starts connecting with the copy count currently in the number field.
                startConnect(numEdit.getCurrentNum());
                return true;
            case PrintMsg.PRINTER_STATE: {
                // Shows done/total, for example 2/5, followed by the message text when one was
                // sent.
                String text = "" + doneCount + "/" + totalPages + "";
                if (msg.obj != null) text = text + msg.obj.toString();
                if (printProgressView != null) printProgressView.setText(text);
                onPrinterState(printerState);
                return false;
            }
            case PrintMsg.PRINTER_CONN_EVENT: {
                // arg1 holds the PrinterState ordinal, as sent by sendStatus and
                // printEventListener.
                PrinterState state = PrinterState.values()[msg.arg1];
                String text = "CHANGESTATUS:" + state.toString();
                if (msg.obj != null) text = text + msg.obj.toString();
                Logger.logPlain(text);
                // After all pages are done, later state events, such as the disconnect reported by
                // releasePrinter, are ignored.
                if (helperStatus == 5) return false;
                if (state == PrinterState.P_IsReady) {
                    if (previewMode && helperStatus == 3) setHelperStatus(3);
                    onPrinterState(state);
                    return true;
                }
                // A fault while helperStatus is 2 switches to the status panel and asks a ready
                // PrinterInstance to cancel the job.
                if (helperStatus == 2) {
                    setHelperStatus(3);
                    PrinterInstance conn = PrinterInstance.getInstance();
                    if (conn != null && conn.isReady()) {
                        Logger.logPlain("");
                        conn.writeChunked(PrintParamCommands.CANCEL_PRINT);
                    }
                }
                onPrinterState(state);
                switch (state) {
                    // Maps the fault to the stored result: no paper, head opened, and every other
                    // state as OTHERERR.
                    case P_NOPAPER:
                        printState = PrintResult.NOPAPER;
                        break;
                    case P_TPHOPENED:
                        printState = PrintResult.HEADOPENED;
                        break;
                    default:
                        printState = PrintResult.OTHERERR;
                        break;
                }
                // Without the preview, a fault ends the job: the printer is released and, while
                // still printing, the loop is left.
                if (!previewMode) {
                    releasePrinter(true);
                    if (printing) {
                        printing = false;
                        throw new PrintStopException();
                    }
                    return false;
                }
                onPrinterState(state);
                return false;
            }
            case PrintMsg.MSG_SUC_ERR: {
                // arg1 holds the PrintResult ordinal sent by printInThread or checkPrintResult.
                PrintResult result = PrintResult.values()[msg.arg1];
                Logger.logPlain("" + result.toString());
                setHelperStatus(4);
                printStatusView.setText(result.toString());
                // Without autoRetry, the result stays on screen until the user closes the dialog.
                if (!autoRetry) return false;
                handler.sendEmptyMessageDelayed(PrintMsg.DISMISS_DIALOG, 3000L);
                return false;
            }
            case PrintMsg.MSG_SETSTATUS:
                setHelperStatus(msg.arg1);
                return false;
            case PrintMsg.MSG_SHOW_PRINT_PAGE: {
                // Takes the first print page of the model at currentIndex and scales it to an
                // eighth of its size. It draws a red line on the left edge and a blue line on the
                // right edge, then puts the result in the preview row.
                Bitmap page = printModels.get(currentIndex).getLabelPrintPages(true).get(0).m_bmp;
                Bitmap bitmap = PrintTask.buildPreview(page, page.getWidth() / 8, page.getHeight() / 8, 1, 1);
                int right = bitmap.getWidth() - 1;
                int height = bitmap.getHeight();
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                canvas.drawLine(0.0F, 0.0F, 0.0F, height, paint);
                paint.setColor(Color.BLUE);
                canvas.drawLine(right, 0.0F, right, height, paint);
                setPreviewBitmap(currentIndex, bitmap);
                return false;
            }
            case PrintMsg.MSG_SHOW_PREVIEW_PAGE: {
                // Uses the first model's first preview page and places it in the row at
                // currentIndex.
                Bitmap bitmap = printModels.get(0).getLabelPreviewBitmaps(false).get(0).m_bmp;
                setPreviewBitmap(currentIndex, bitmap);
                return false;
            }
            case PrintMsg.MSG_RETRY_PRINT:
                // Resumes on a new thread from the page after the last one sent; printPages skips
                // every index below that.
                startPrintThread(printedIndex + 1);
                return false;
            case PrintMsg.MSG_DISCONNECT:
                Logger.logPlain("");
                releasePrinter(true);
                setHelperStatus(3);
                return false;
            case PrintMsg.PAGE_PROGRESS:
                // arg1 is the running page index set in printPages. arg2, the total, is not read
                // here.
                printedIndex = msg.arg1;
                Logger.logPlain("" + printedIndex + "");
                return false;
            case PrintMsg.PAGE_PRINTED:
                // arg1 is the done count, sent either by printT10Page or by onPrintProgress in
                // printEventListener.
                doneCount = msg.arg1;
                Logger.logPlain("" + doneCount + "/" + totalPages);
                progressHistory.add(String.valueOf(doneCount));
                if (printProgressView != null || previewMode) {
                    printProgressView.setText("" + doneCount + "/" + totalPages + "");
                }
                // Reaching totalPages ends the job. connectStage 2 marks completion, status 5
                // blocks later state events, and releasePrinter(true) disconnects.
                if (doneCount >= totalPages) {
                    connectStage = 2;
                    setHelperStatus(5);
                    if (printStatusView != null) printStatusView.setText("");
                    Logger.logPlain("");
                    releasePrinter(true);
                    if (autoRetry) handler.sendEmptyMessageDelayed(PrintMsg.DISMISS_DIALOG, 1000L);
                }
                return false;
            case PrintMsg.PRINT_STATUS:
                // Shows the detail text, so msg.obj must not be null.
                if (printStatusView != null) printStatusView.setText(msg.obj.toString());
                return false;
            // Preview edits run here, on the handler's thread, because they re-render bitmaps and
            // refresh the adapter.
            case PrintMsg.MSG_ZOOMIN:
                changeFontSize(currentIndex, 1);
                return true;
            case PrintMsg.MSG_ZOOMOUT:
                changeFontSize(currentIndex, -1);
                return true;
            case PrintMsg.MSG_CHECK:
                updatePreviewItem(currentIndex);
                return true;
            case PrintMsg.MSG_ROTATE:
                rotateItem(currentIndex);
                return true;
            default:
                return false;
        }
    }

    /**
     * Worker body for resumed printing. It sends pages from startIndex and turns the outcome into
     * a message. PAUSE reports the current printer state (Other when none is known) as a
     * PRINTER_CONN_EVENT. SUCCESS sends nothing, because PAGE_PRINTED closes the job. Every other
     * result is shown through MSG_SUC_ERR.
     */
    private void printInThread(int startIndex) {
        printState = PrintResult.PROGRESSING;
        printState = printPages(startIndex);
        switch (printState) {
            case PAUSE:
                if (printerState == null) printerState = PrinterState.Other;
                sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
                break;
            case SUCCESS:
                break;
            default:
                sendStatus(PrintMsg.MSG_SUC_ERR, printState.ordinal(), printState.toString());
                break;
        }
    }

    /**
     * Worker body for a fresh job started by startConnect. It connects, prints and reports the
     * same way printInThread does, and any exception thrown while reporting is dropped so the
     * thread simply ends.
     */
    private void checkPrintResult() {
        printState = printAfterConnect();
        try {
            switch (printState) {
                case PAUSE:
                    if (printerState == null) printerState = PrinterState.Other;
                    sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
                    break;
                case SUCCESS:
                    break;
                default:
                    sendStatus(PrintMsg.MSG_SUC_ERR, printState.ordinal(), printState.toString());
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void startPrintThread(int startIndex) {
        new Thread(() -> printInThread(startIndex)).start();
    }

    // 0 shows the preview list, the other values show the print panel
    private void setHelperStatus(int status) {
        Logger.logPlain("setHELPERStatus :  " + status);
        helperStatus = status;
        // Statuses 1 and 2 clear the title and progress text. Status 3 refreshes from
        // printerState. Statuses 4 and 5 clear only the title, so the last progress stays visible.
        // Any other value changes only helperStatus. inflateLayout must have run first.
        switch (status) {
            case 0:
                previewLayout.setVisibility(View.VISIBLE);
                printLayout.setVisibility(View.GONE);
                break;
            case 3:
                previewLayout.setVisibility(View.GONE);
                printLayout.setVisibility(View.VISIBLE);
                refreshStatus();
                break;
            case 1:
            case 2:
                previewLayout.setVisibility(View.GONE);
                printLayout.setVisibility(View.VISIBLE);
                printTitleView.setText("");
                printProgressView.setText("");
                break;
            case 4:
                previewLayout.setVisibility(View.GONE);
                printLayout.setVisibility(View.VISIBLE);
                printTitleView.setText("");
                break;
            case 5:
                previewLayout.setVisibility(View.GONE);
                printLayout.setVisibility(View.VISIBLE);
                printTitleView.setText("");
                break;
        }
    }

    /**
     * Sizes the dialog to the full screen width and a fifth of the screen height; for example, a
     * 2400 px tall screen gives 480 px. The preview part is hidden because only the print panel is
     * used.
     */
    private void showSmallDialog() {
        Window dialogWindow = previewDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = UnitConvert.getDisplaysMetrics();
            lp.height = (int) (metrics.heightPixels * 0.2);
            lp.width = (int) (metrics.widthPixels * 1.0);
            previewDialog.getWindow().setAttributes(lp);
        }
        previewDialog.show();
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Builds one row per preview page of each model and records the model index and page index, so
     * later edits can find that page again. The dialog gets 60% of the screen height.
     */
    private void showPreviewDialog() {
        List<PreviewItem> items = new ArrayList<>();
        for (int i = 0; i < printModels.size(); i++) {
            PrintModel mdl = printModels.get(i);
            List<PrtPage> bitmaps = mdl.getLabelPreviewBitmaps(false);
            for (int j = 0; j < bitmaps.size(); ++j) {
                PrtPage pb = bitmaps.get(j);
                PreviewItem item  = new PreviewItem(pb.m_bmp, i, j);
                item.title = mdl.getCurrTextInfo(j);
                items.add(item);
            }
        }

        Window dialogWindow = previewDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = UnitConvert.getDisplaysMetrics();
            lp.height = (int) (metrics.heightPixels * 0.6);
            lp.width = (int) (metrics.widthPixels * 1.0);
            previewDialog.getWindow().setAttributes(lp);
        }
        previewDialog.show();

        previewAdapter.setItems(items);
    }

    private void onPrinterState(PrinterState state) {
    }

    /**
     * Runs on the handler's thread. Setting connectStage to 1 makes a later close return FAIL
     * instead of PRINTCANCEL. The connecting and sending work then moves to a worker thread.
     */
    private void startConnect(int copies) {
        connectStage = 1;
        printerState = PrinterState.Disconnected;
        printState = PrintResult.CONNECTING;
        this.copies = copies;
        setHelperStatus(1);
        new Thread(this::checkPrintResult).start();
    }

    @SuppressLint("MissingInflatedId")
    private LinearLayout inflateLayout(LabelPrintController c) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ly_dialog_pre_label, null, false);
        previewLayout = layout.findViewById(R.id.lyPreview);
        numEdit = layout.findViewById(R.id.edtNum);
        // The number field starts at the current copy count and passes each edit on to
        // printListener.
        numEdit.setText(String.valueOf(copies));
        numEdit.setOnNumEditListener(value -> onPageNumChange(value));
        previewListView = layout.findViewById(R.id.listView);
        rotateButton = layout.findViewById(R.id.tvRotate);
        closeButton = layout.findViewById(R.id.ivClose);
        closeButton2 = layout.findViewById(R.id.ivClose2);
        checkButton = layout.findViewById(R.id.tvCheck);
        setBigButton = layout.findViewById(R.id.tvSetBig);
        setSmallButton = layout.findViewById(R.id.tvSetSmall);
        printButton = layout.findViewById(R.id.tvPrint);

        printLayout = layout.findViewById(R.id.ll_print);
        printTitleView = layout.findViewById(R.id.tvPrintTitle);
        printProgressView = layout.findViewById(R.id.tvPrintProgram);
        printStatusView = layout.findViewById(R.id.tvPrintStatus);
        return layout;
    }

    /**
     * Counts the print pages of all models and multiplies by copies; the count is 0 when no models
     * are loaded. Example: models with 2, 1 and 1 pages and copies of 3 give 4 × 3 = 12.
     */
    private int countPrintPages() {
        int pages = 0;
        if (printModels != null) {
            for (int i = 0; i < printModels.size(); i++) pages += printModels.get(i).getLabelPrintPages(true).size();
            if (copies > 1) pages *= copies;
        }
        return pages;
    }

    private void refreshStatus() {
        printerState.ordinal();
    }

    /**
     * Blocks the caller until the dialog closes or a fault ends the job, then picks the result.
     * SUCCESS means doneCount reached totalPages, FAIL means connecting had started (connectStage
     * is not 0), and anything else is PRINTCANCEL. Example: a no-paper fault after 3 of 5 pages
     * gives FAIL; closing the preview before pressing print gives PRINTCANCEL.
     */
    private PrintResult runLabelPrint(Boolean showDialog, boolean autoPrint) {
        Logger.logPlain("dolabelPrint");
        totalPages = countPrintPages();
        printedIndex = 0;
        doneCount = 0;
        // Falls back to the current activity when none was given.
        if (context == null) context = KMApplication.getCurrentActivity();
        setupDialog(this);
        previewMode = showDialog;
        autoRetry = autoPrint;
        try {
            // With the preview, the user starts printing from the dialog. Without it, connecting
            // starts at once through START_CONNECT.
            if (showDialog) {
                connectStage = 0;
                showPreviewDialog();
                setHelperStatus(0);
            } else {
                showSmallDialog();
                handler.sendEmptyMessage(PrintMsg.START_CONNECT);
            }
            printing = true;
            // Prepares a Looper when the calling thread has none. The loop then runs until
            // handleMessage throws PrintStopException.
            if (Looper.myLooper() == null) {
                Logger.logPlain("新LOOPER");
                Looper.prepare();
            } else Logger.logPlain("原LOOPER");
            Looper.loop();
        } catch (PrintStopException e) {
            Logger.logPlain("PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
        }

        if (doneCount>=totalPages)
            return PrintResult.SUCCESS;
        else if (connectStage != 0)
            return PrintResult.FAIL;
        return PrintResult.PRINTCANCEL;
    }



    /**
     * 0 before connecting, 1 once startConnect has run, 2 after the last page. runLabelPrint uses
     * it to tell a failure from a cancel.
     */
    private int connectStage = 0;

    /**
     * Thrown from the printer choice dialog callbacks to leave the nested Looper.loop() in
     * selectBluetoothPrinter.
     */
    public static class PrintAbortException extends RuntimeException {}

    /**
     * Connects, then sends pages starting at doneCount. Runtime exceptions map to BLUETOOTHERROR
     * and other exceptions to PRINTEXCEPTION. Unless the job paused, the printer is released with
     * checkComplete false, so a job still running only shows a wait message and is finished by
     * PAGE_PRINTED.
     */
    private PrintResult printAfterConnect() {
        PrintResult result = connectPrinter();
        if (result != PrintResult.SUCCESS) return result;

        printerState = PrinterState.P_IsReady;

        // Printers other than T10 are asked for their status right after connecting.
        if (printerModel != PrinterModel.T10) {
            PrinterInstance conn = PrinterInstance.getInstance();
            conn.queryStatus();
        }

        try {
            sendStatus(PrintMsg.PRINTER_STATE, 0, "开始打印。。。");
            result = printPages(doneCount);
        } catch (RuntimeException e) {
            errorMessage = e.getMessage();
            return PrintResult.BLUETOOTHERROR;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return PrintResult.PRINTEXCEPTION;
        } finally {
            if (result != PrintResult.PAUSE) releasePrinter(false);
        }
        return result;
    }

    /**
     * Walks the models, then their print pages, then the copies, with a 1-based running index, and
     * skips indexes below startIndex. Example: two one-page models with copies of 2 give indexes 1
     * to 4; startIndex 3 sends only the second model, twice. Each page sent is first reported as
     * PAGE_PROGRESS, and any exception becomes PRINTEXCEPTION.
     */
    private PrintResult printPages(int startIndex) {
        try {
            totalPages = countPrintPages();
            Bundle pd = buildPrintBundle(1,0);
            if (pd != null && printerModel != PrinterModel.T10) {
                // -100 marks a missing key. Density is sent only for values 0 to 20 and gap type
                // only for 0 to 2, once before the first page and only to printers other than T10.
                int v = pd.getInt("PRINT_DENSITY", -100);
                if (v >= 0 && v <= 20)
                    PrinterInstance.getInstance().writeChunked(settingCommands("PRINT_DENSITY", v));
                v = pd.getInt("GAP_TYPE", -100);
                if (v >= 0 && v <= 2)
                    PrinterInstance.getInstance().writeChunked(settingCommands("GAP_TYPE", v));
            }
            int pageIndex = 0;
            for (int i = 0; i < printModels.size(); i++) {
                List<PrtPage> pages = printModels.get(i).getLabelPrintPages(true);
                for (int j = 0; j < pages.size(); ++j) {
                    for (int c = 0; c < copies; ++c) {
                        if (++pageIndex < startIndex) continue;

                        Message msg = new Message();
                        msg.what = PrintMsg.PAGE_PROGRESS;
                        msg.arg1 = pageIndex;
                        msg.arg2 = totalPages;
                        dispatchMessage(msg);

                        Bitmap bmp = pages.get(j).m_bmp;
                        List cmds = pages.get(j).m_cmds;
                        // Returns PAUSE as soon as a T10 send fails, or when no PrinterInstance
                        // exists on the other path.
                        if (printerModel == PrinterModel.T10) {
                            PrintResult r = printT10Page(bmp, pageIndex);
                            if (r == PrintResult.PAUSE) return PrintResult.PAUSE;
                        } else {
                            PrinterInstance conn = PrinterInstance.getInstance();
                            if (conn == null) {
                                printerState = PrinterState.Disconnected;
                                sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
                                return PrintResult.PAUSE;
                            }
                            if (bmp != null) {
                                int width = bmp.getWidth();
                                int height = bmp.getHeight();
                                // On this path, PAGE_PRINTED messages come only from
                                // onPrintProgress in printEventListener.
                                PrinterInstance.getInstance().printBitmap(bmp, width, height, totalPages, pageIndex, cmds);
                            }
                        }
                        if (printerState != PrinterState.P_IsReady) {
                            Logger.logPlain("");
                            return PrintResult.PAUSE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return PrintResult.PRINTEXCEPTION;
        }

        Logger.logPlain("已经送完，返回！");
        return PrintResult.SUCCESS;
    }

    /** The printer commands for one setting, as PrintParamCommands builds them. */
    private static byte[] settingCommands(String key, int value) {
        Bundle setting = new Bundle();
        setting.putInt(key, value);
        CommandBuffer buffer = new CommandBuffer();
        PrintParamCommands.writeDensitySpeed(setting, buffer);
        // Copies only the bytes that were written, up to buffer.length, not the whole backing
        // array.
        return Arrays.copyOf(buffer.buffer, buffer.length);
    }

    /**
     * Sends one bitmap as its own T10 job, with the current bundle settings. The page size is the
     * pixel size divided by 8; for example, a 384×240 bitmap gives a 48×30 page. On success, or
     * for a null bitmap, it reports pageIndex itself as the done count. A missing connection or a
     * non-Success status sets printerState and returns PAUSE.
     */
    private PrintResult printT10Page(Bitmap bmp, int pageIndex) {
        if (t10Connection == null) {
            printerState = PrinterState.Disconnected;
            sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
            return PrintResult.PAUSE;
        }
        if (bmp != null) {
            float width = bmp.getWidth() / 8f;
            float height = bmp.getHeight() / 8f;
            t10Connection.beginPage(width, height, 3, 0);
            t10Connection.print(bmp, 0, 0, (int) width, (int) height);
            PrinterStatus result = t10Connection.printPages(buildPrintBundle(1, 0));
            if (result != PrinterStatus.Success) {
                Logger.logPlain("" + result.toString());
                printerState = PrinterState.Fail;
                sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), result.toString());
                return PrintResult.PAUSE;
            }
        }
        Message msg = new Message();
        msg.what = PrintMsg.PAGE_PRINTED;
        msg.arg1 = pageIndex;
        msg.arg2 = totalPages;
        dispatchMessage(msg);
        return PrintResult.SUCCESS;
    }

    /**
     * Closes and drops the shared PrinterInstance, marks the device and printerState as
     * disconnected and reports it. Does nothing when no instance exists.
     */
    private void disconnectPrinter() {
        PrinterInstance conn = PrinterInstance.getInstance();
        if (conn == null) return;
        conn.close();
        PrinterInstance.releaseInstance();
        if (printerDevice != null) printerDevice.setConnectionState(ConnectionState.Disconnected);
        printerState = PrinterState.Disconnected;
        sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
    }

    /**
     * Sets the row title to what changeCurrTextInfo returns for that page, re-renders the model's
     * preview bitmaps, and puts the page's new bitmap in the row.
     */
    private void updatePreviewItem(int index) {
        PreviewItem item = previewAdapter.getItem(index);
        PrintModel mdl = printModels.get(item.index);
        item.title = mdl.changeCurrTextInfo(item.subIndex);
        List<PrtPage> pages = mdl.getLabelPreviewBitmaps(true);
        PrtPage pb = pages.get(item.subIndex);
        item.bitmap = pb.m_bmp;
        previewAdapter.setItem(index, item);
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on its own thread with its own Looper, so the disconnect can be posted 1000 ms later
     * without holding the handler's thread.
     */
    private void delayedDisconnect() {
        Looper.prepare();
        new Handler().postDelayed(this::disconnectPrinter, 1000);
        Looper.loop();
    }

    /**
     * Changes the selected page's font by delta, which the zoom buttons send as +1 or -1. When the
     * model refuses the change, only an empty toast appears and the row stays unchanged.
     */
    private void changeFontSize(int index, int delta) {
        PreviewItem item = previewAdapter.getItem(index);
        PrintModel mdl = printModels.get(item.index);
        if (mdl.changeFontSize(item.subIndex, -1, delta)) {
            List<PrtPage> pages = mdl.getLabelPreviewBitmaps(true);
            item.bitmap = pages.get(item.subIndex).m_bmp;
            item.title = mdl.getCurrTextInfo(item.subIndex);
            printModels.set(item.index, mdl);
            previewAdapter.setItem(index, item);
            previewAdapter.notifyDataSetChanged();
        } else ToastUtil.show("");
    }

    private void onRotateClick(View v) {
        handler.sendEmptyMessage(PrintMsg.MSG_ROTATE);
    }

    private void onBigFontClick(View v) {
        handler.sendEmptyMessage(PrintMsg.MSG_ZOOMIN);
    }

    private void onSmallFontClick(View v) {
        handler.sendEmptyMessage(PrintMsg.MSG_ZOOMOUT);
    }

    private void onCheckClick(View v) {
        handler.sendEmptyMessage(PrintMsg.MSG_CHECK);
    }

    /**
     * With showPreview set, reads the copy count, recomputes totalPages and starts connecting.
     * Otherwise it closes the dialog and leaves printing to printListener.
     */
    private void onPrintClick(View v) {
        if (showPreview) {
            copies = numEdit.getCurrentNum();
            totalPages = countPrintPages();
            handler.sendEmptyMessage(PrintMsg.START_CONNECT);
        } else {
            handler.sendEmptyMessage(PrintMsg.DISMISS_DIALOG);
            printListener.onClickPrint();
        }
    }

    /**
     * Creates a new non-cancelable dialog and adapter on each call. Most buttons only send
     * messages, so their work runs in handleMessage. The manual edit buttons are hidden unless
     * bluetoothFinder enables manual checking.
     */
    private void setupDialog(LabelPrintController c) {
        LinearLayout layout = inflateLayout(c);
        previewDialog = new AlertDialog.Builder(c.context, R.style.RoundCornerDialog).setCancelable(false).setView(layout).create();
        rotateButton.setOnClickListener(v -> c.onRotateClick(v));
        setBigButton.setOnClickListener(v -> c.onBigFontClick(v));
        setSmallButton.setOnClickListener(v -> c.onSmallFontClick(v));
        checkButton.setOnClickListener(v -> c.onCheckClick(v));
        printButton.setOnClickListener(v -> c.onPrintClick(v));
        closeButton.setOnClickListener(v -> c.onCloseClick(v));
        closeButton2.setOnClickListener(v -> c.onClose2Click(v));
        previewAdapter = new PreviewAdapter(null, c.context);
        previewListView.setAdapter(c.previewAdapter);
        previewListView.setSelection(0);
        previewListView.setOnItemClickListener((parent, view, position, id) -> c.onItemClick(parent, view, position, id));

        if (!c.bluetoothFinder.isChkManual()) {
            setBigButton.setVisibility(View.INVISIBLE);
            setSmallButton.setVisibility(View.INVISIBLE);
            checkButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onCloseClick(View v) {
        handler.sendEmptyMessage(PrintMsg.DISMISS_DIALOG);
    }

    /**
     * Rotates the selected page in its model and refreshes the row's bitmap and title from the
     * re-rendered previews.
     */
    private void rotateItem(int index) {
        PreviewItem item = previewAdapter.getItem(index);
        PrintModel mdl = printModels.get(item.index);
        mdl.setRotate(item.subIndex);
        List<PrtPage> pages = mdl.getLabelPreviewBitmaps(false);
        PrtPage pb = pages.get(item.subIndex);
        item.bitmap = pb.m_bmp;
        item.title = mdl.getCurrTextInfo(item.subIndex);
        previewAdapter.setItem(index, item);
        previewAdapter.notifyDataSetChanged();
    }

    private void onClose2Click(View v) {
        handler.sendEmptyMessage(PrintMsg.DISMISS_DIALOG);
    }

    /**
     * arg1 holds an ordinal or code and obj the detail text; handleMessage decodes arg1 according
     * to the message id.
     */
    private void sendStatus(int messageId, int code, String detail) {
        Message msg = new Message();
        msg.what = messageId;
        msg.arg1 = code;
        msg.obj = detail;
        dispatchMessage(msg);
    }

    /**
     * Remembers the clicked row so the edit buttons act on it, and highlights it.
     */
    private void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        currentIndex = index;
        previewAdapter.setSelectedIndex(index);
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Can be called from worker threads, because Handler.sendMessage queues the message for the
     * handler's own thread.
     */
    private void dispatchMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else if (msg.what == PrintMsg.PRINT_PROGRESS && msg.arg1 >= msg.arg2) {
            releasePrinter(true);
        }
    }

    private void onPageNumChange(String value) {
        printListener.onPageNumChange(value);
    }

    /**
     * Replaces only the bitmap of a preview row and keeps its title.
     */
    private void setPreviewBitmap(int index, Bitmap bitmap) {
        PreviewItem item = previewAdapter.getItem(index);
        item.bitmap = bitmap;
        previewAdapter.setItem(index, item);
        previewAdapter.notifyDataSetChanged();
    }


    /**
     * An empty string reads the data from the context instead of parsing it. Builds one PrintModel
     * per data entry and loads its label layout, then renders the previews once so layout errors
     * surface here. NOMODEL and NODATA return before printModels is replaced.
     */
    public PrintResult loadData(String json) {
        if (context == null) context = KMApplication.getCurrentActivity();
        BaseDataModel dm = ModelFactory.getModel(BaseDataModel.class);
        if (dm == null) return PrintResult.NOMODEL;

        List<DataEntity> prtList;
        if ("".equals(json)) prtList = dm.getData(context);
        else prtList = dm.getData(json);
        if (prtList == null || prtList.size() == 0) return PrintResult.NODATA;

        printModels = new ArrayList<>();
        for (int i = 0; i < prtList.size(); i++) {
            PrintModel pm = new PrintModel(this);
            DataEntity entity = prtList.get(i);
            pm.setPrintData(entity);
            printModels.add(pm);
        }

        try {
            for (int i = 0; i < printModels.size(); i++) {
                PrintModel pm = printModels.get(i);
                // labelXml is the label file given to printXml; both public print calls pass null.
                pm.getLabels(context, labelName, null, labelXml);
                pm.getLabelPreviewBitmaps(true);
            }
        } catch (MissingLabelFileException e) {
            errorMessage = "" + e.getMessage();
            return PrintResult.NOFILE;
        } catch (Exception e) {
            errorMessage = "" + e.getMessage();
            return PrintResult.PRINTEXCEPTION;
        }
        return PrintResult.SUCCESS;
    }

    public void setCallback(PrinterCallbackAdapter callback) {
        printCallback = callback;
    }

    /**
     * Replaces only labelTypes; labelNames keeps the names from the constructor. A JSON error
     * leaves the old list in place.
     */
    public void loadLabelTypes(Context ctx, String labName) {
        try {
            labelTypes = LabelTypeEntity.getPropListEntityForReader(ctx, labName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPrinter(PrinterDevice printer) {
        printerDevice = printer;
    }

    public void setLabelName(String name) {
        labelName = name;
    }

    /**
     * Uses the preset device only when it is a T10 or T20; otherwise it picks a bonded printer,
     * possibly through a dialog. NOPRINTER and CANCEL from that choice return at once. A T10 opens
     * t10Connection, and any other model creates and inits the shared PrinterInstance. A device
     * already Connected is used without reconnecting.
     */
    public PrintResult connectPrinter() {
        PrintResult result = PrintResult.SUCCESS;
        printerModel = null;

        if (printerDevice == null || printerDevice.getModel() != PrinterModel.T10 && printerDevice.getModel() != PrinterModel.T20) {
            printerDevice = selectBluetoothPrinter(bluetoothFinder);
            sendStatus(PrintMsg.PRINTER_STATE, 0, "");
        }

        try {
            printerModel = printerDevice.getModel();
            if (printerModel == PrinterModel.NOPRINTER) return PrintResult.NOPRINTER;
            if (printerModel == PrinterModel.CANCEL) return PrintResult.PRINTCANCEL;

            if (printerDevice.getState() != ConnectionState.Connected) {
                sendStatus(PrintMsg.PRINTER_STATE, 0, "");
                if (printerModel == PrinterModel.T10) {
                    t10Connection = new app.printer2.PrintTask(context, bluetoothFinder, printEventListener);
                    if (t10Connection.connectTo(printerDevice.getName(), printerDevice.getAddr()) != PrinterStatus.IsOK) {
                        return PrintResult.CONNECT_FAILURE;
                    }
                } else {
                    Logger.logPlain("CONNECT=" + printerModel);
                    PrinterInstance.getOrCreate(printerDevice, null, printEventListener);
                    if (!PrinterInstance.getInstance().init()) {
                        result = PrintResult.CONNECT_FAILURE;
                    }
                }
                // Marks the device as connected only on success, so the next call tries again.
                if (result == PrintResult.SUCCESS) printerDevice.setConnectionState(ConnectionState.Connected);
            }
        } catch (RuntimeException e) {
            errorMessage = e.getMessage();
            return PrintResult.BLUETOOTHERROR;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return PrintResult.PRINTEXCEPTION;
        }

        return result;
    }

    /**
     * Keeps bonded devices whose upper-cased name the finder supports. None gives a device with
     * model NOPRINTER, and a single match is confirmed directly. Several matches open a
     * single-choice dialog whose callbacks fill in or cancel the returned device. The thread waits
     * in a nested Looper.loop() until a callback throws PrintAbortException, which the catch
     * absorbs.
     */
    public PrinterDevice selectBluetoothPrinter(SupportedPrinters finder) {
        List<PrinterDevice> devices = new ArrayList<>();
        PrinterDevice selected = new PrinterDevice();
        try {
            Set<BluetoothDevice> bonded = BluetoothUtil.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    String address = device.getAddress();
                    // Devices without a name are skipped.
                    if (device.getName() == null) continue;
                    String name = device.getName().toUpperCase();
                    if (finder.isSupported(name)) devices.add(new PrinterDevice(name, address));
                }
            }

            if (devices.size() == 0) {
                selected.setModel(PrinterModel.NOPRINTER);
                return selected;
            }
            if (devices.size() == 1) {
                PrinterDevice dev = devices.get(0);
                dev.confirm();
                return dev;
            }

            String[] names = new String[devices.size()];
            for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddr();
            // The dialog needs a Looper on this thread.
            if (Looper.myLooper() == null) Looper.prepare();
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setCancelable(true)
                    .setSingleChoiceItems(names, 0, (dialog, which) -> selectPrinter(selected, devices, dialog, which))
                    .setNegativeButton("", (dialog, which) -> cancelSelection(selected, dialog, which))
                    .setOnCancelListener(dialog -> cancelSelection(selected, dialog, DialogInterface.BUTTON_NEGATIVE))
                    .show();
            // the dialog buttons and its cancel (back, outside tap) end this loop by throwing PrintAbortException
            Looper.loop();
        } catch (Exception ignored) {}

        return selected;
    }

    /**
     * Copies the chosen entry into the device that selectBluetoothPrinter returns, then ends its
     * loop.
     */
    private static void selectPrinter(PrinterDevice printer, List<PrinterDevice> devices, DialogInterface dialog, int which) {
        dialog.dismiss();
        printer.assign(devices.get(which));
        printer.confirm();
        throw new PrintAbortException();
    }

    /**
     * Marks the returned device as CANCEL, so connectPrinter returns PRINTCANCEL.
     */
    private static void cancelSelection(PrinterDevice printer, DialogInterface dialog, int which) {
        printer.setModel(PrinterModel.CANCEL);
        dialog.dismiss();
        throw new PrintAbortException();
    }

    /**
     * Closes a T10 connection at once. For the shared PrinterInstance, checkComplete false with
     * pages still outstanding only shows a wait message so the printer can finish. Otherwise a
     * disconnect is scheduled one second later on a new thread.
     */
    public void releasePrinter(boolean checkComplete) {
        Logger.logPlain("");
        if (t10Connection != null) {
            t10Connection.close();
            t10Connection = null;
            if (printerDevice != null) printerDevice.setConnectionState(ConnectionState.Disconnected);
            printerState = PrinterState.Disconnected;
            sendStatus(PrintMsg.PRINTER_CONN_EVENT, printerState.ordinal(), "");
        }
        PrinterInstance conn = PrinterInstance.getInstance();
        if (conn != null) {
            if (!checkComplete && doneCount < totalPages) {
                sendStatus(PrintMsg.PRINTER_STATE, 0, "等待打印完成");
            } else {
                new Thread(this::delayedDisconnect).start();
            }
        }
    }

    /**
     * Always opens the preview dialog and never closes it on its own. The listener receives copy
     * count edits, and print clicks when showDialog is false.
     */
    public PrintResult printWithCallback(String xml, boolean showDialog, PrintListener listener) {
        printListener = listener;
        showPreview = showDialog;
        return printXml(xml, null, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Prints straight away with the small dialog and no automatic close. This totalPages uses the
     * models loaded earlier; runLabelPrint recomputes it.
     */
    public PrintResult printCopies(String xml, int copies) {
        this.copies = copies;
        totalPages = countPrintPages();
        return printXml(xml, null, false, false);
    }


    private String labelXml;

    /**
     * Input starting with { or [ is converted from JSON to XML first. Removing every
     * "</Data><Data>" joins adjacent Data blocks into one before loadData.
     */
    private PrintResult printXml(String input, String labelFile, Boolean showDialog, Boolean autoPrint) {
        Logger.logPlain("####: labelPrintXML");
        labelXml = labelFile;
        if (input.startsWith("{") || input.startsWith("[")) input = XmlDataModel.JsonToXml(input);
        input = input.replace("</Data><Data>", "");
        PrintResult prePrint = loadData(input);
        if (prePrint != PrintResult.SUCCESS) return prePrint;
        return runLabelPrint(showDialog, autoPrint);
    }

    /**
     * Hooks for the caller: onClickPrint fires when print is pressed without showPreview, and
     * onPageNumChange on every copy count edit.
     */
    public interface PrintListener {
        void onClickPrint();
        void onPageNumChange(String value);
    }

    /**
     * Given to both kinds of connection. Each callback is forwarded to printCallback first and
     * then turned into handler messages.
     */
    private final PrinterCallbackAdapter printEventListener =
            new PrinterCallbackAdapter() {
                @Override
                public void onPrintProgress(PrinterDevice dev, Bitmap bmp, PrintStage event, Object data) {
                    if (printCallback != null) printCallback.onPrintProgress(dev, bmp, event, data);
                    // Expects data to be an Integer done count.
                    int progress = (Integer) data;
                    Message msg = new Message();
                    msg.what = PrintMsg.PAGE_PRINTED;
                    msg.arg1 = progress;
                    dispatchMessage(msg);
                }
                @Override
                public void onPrinterStateChange(PrinterDevice dev, PrinterState event, Object data) {
                    if (printCallback != null) printCallback.onPrinterStateChange(dev, event, data);
                    if(event == null)
                        return;
                    Logger.logPlain("" + event);
                    sendStatus(PrintMsg.PRINTER_CONN_EVENT, event.ordinal(), "");
                }
                @Override
                public void onConnStateChange(PrinterDevice dev, ConnectionState event, Object data) {
                    if (printCallback != null) printCallback.onConnStateChange(dev, event, data);
                    if(event == null)
                        return;

                    Logger.logPlain("" + event);
                    // Only a disconnect becomes a state event; other connection states are only
                    // logged.
                    if (event == ConnectionState.Disconnected)
                        sendStatus(PrintMsg.PRINTER_CONN_EVENT,PrinterState.Disconnected.ordinal(),"");
                }

                @Override
                public void onPrinterRespond(PrinterDevice dev, PrinterParam param, Object data) {
                    if (printCallback != null) printCallback.onPrinterRespond(dev, param, data);
                    Logger.logPlain("" + param.toString());
                    // A STYLE response carries a String array, and its third entry becomes
                    // styleValue.
                    if (param == PrinterParam.STYLE) {
                        String[] styles = (String[]) data;
                        styleValue = Integer.parseInt(styles[2]);
                    }
                }
            };
}
