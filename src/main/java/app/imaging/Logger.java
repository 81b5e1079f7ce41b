/*
 * Logging utility that sends each message to Android's Log and then to a lazily created singleton.
 * The singleton prefixes the message with DeviceInfo.getLogPrefix(), may append it to a file for
 * each day, and broadcasts it inside the app's own package. Its constructor registers a receiver
 * that accepts only intents with its action name and random token. The receiver appends the text
 * to a TextView or, while no view is set, to a bounded pending string. All static methods share
 * the one instance, which the first call creates.
 */
package app.imaging;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabevia.kmlib.kmcommon.common.KMTime;
import com.brabevia.kmlib.kmcommon.common.KMini;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 日志工具类
 */
@SuppressLint("SimpleDateFormat")
public class Logger {
    @SuppressLint("StaticFieldLeak")
    private static Logger instance;

    /**
     * Log files go under log/ on external storage, in a subfolder named after the app label.
     */
    private final String logDir = Environment.getExternalStorageDirectory().getPath() + "/log";
    private String logFile = logDir + "/log00.txt";
    /**
     * Day of the last path switch; it stays -1 until writeToFile stores one.
     */
    private int currentDay = -1;

    private TextView textView = null;
    private ScrollView scrollView = null;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only broadcasts carrying this app's action name and this logger's token are shown,
            // so messages from other senders are ignored.
            if (action != null && action.equals(actionName)
                    && token.equals(intent.getStringExtra("token"))) {
                String msg = intent.getStringExtra("msg");
                if (msg == null) {
                    msg = "X";
                }
                // Messages starting with "$" are also reported through ToastUtil.
                if (msg.indexOf("$") == 0) {
                    ToastUtil.show(msg);
                }
                appendToView(msg);
            }
        }
    };
    private String pendingText = "";
    private final String actionName;
    /**
     * A new random value for each instance, so the receiver only accepts broadcasts sent by this
     * same Logger instance.
     */
    private final String token = UUID.randomUUID().toString();
    private String appLabel = KMApplication.getAppName();

    public Logger() {
        IntentFilter filter = new IntentFilter();
        actionName = "action.message_ACTION." + appLabel;
        filter.addAction(actionName);
        Context context = KMApplication.getApplication() == null ? null
                : KMApplication.getApplication().getApplicationContext();
        // Without an application context no receiver is registered, and broadcast sends nothing
        // either, so messages then reach only Log and the optional file.
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    private void appendToView(String msg) {
        msg += "\n";
        if (textView == null) {
            pendingText += msg;
            // Once the buffer passes 10,000 characters, only the last 5,000 are kept; for example,
            // 10,010 characters are cut from index 5,010.
            if (pendingText.length() > 10000) {
                pendingText = pendingText.substring(pendingText.length() - 5000);
            }
            return;
        }
        textView.append(msg);

        int lineNumber = textView.getLineCount();

        // Past 1,000 lines the oldest lines are dropped so that about 500 remain. With 1,001 lines
        // the target becomes 501, the loop stops at the 501st newline, and the text is kept from
        // that newline on.
        if (lineNumber > 1000) {
            CharSequence chars = textView.getText();
            int length = chars.length();
            int scrolled = 0;

            lineNumber -= 500;

            while (scrolled < length) {
                char c = chars.charAt(scrolled);
                if (c == '\n') {
                    lineNumber--;
                    if (lineNumber <= 0) {
                        break;
                    }
                }
                scrolled++;
            }

            textView.setText(chars.subSequence(scrolled, length));
        }

        if (scrollView != null) {
            postScroll(scrollView, textView);
        }

    }


    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        record(msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (instance == null) {
            instance = new Logger();
        }
        Log.v(instance.appLabel + "/" + tag, msg);
        record(tag + ":" + msg);
    }

    public static void logWithStack(String tag, String msg) {
        StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
        logVerbose(tag, msg);
        // Skips the first three stack entries and logs at most nine frames (indices 3–11). Each
        // frame is written like "T3:Foo.bar[1]-[42]:": the file name cut at its first dot, then
        // the method, thread id and line number.
        for (int i = 3; i < steArray.length && i < 12; i++) {
            StackTraceElement ste = steArray[i];
            String fileName = ste.getFileName();
            String subName = fileName;
            if (!TextUtils.isEmpty(subName)) {
                int index = fileName.indexOf(".");
                subName = fileName.substring(0, index);
            }

            String procTag = String.format(Locale.getDefault(), "%s.%s[%d]-[%d]", subName, ste.getMethodName(), Thread.currentThread().getId(), ste.getLineNumber()) + ":";

            logPlain("T" + i + ":" + procTag);
        }
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
        record(msg);
    }

    /**
     * Every public logging method except logException ends up here. It creates the singleton on
     * first use and passes the text to broadcast.
     */
    private static void record(String msg) {
        if (instance == null) {
            instance = new Logger();
        }
        instance.broadcast(msg);
    }

    /**
     * Only prints the stack trace; nothing is sent to Log, the file or the broadcast.
     */
    public static void logException(Exception e) {
        e.printStackTrace();
    }


    public static void logErrorDefault(String msg) {

        if (instance == null) {
            instance = new Logger();
        }
        logError(instance.appLabel, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
        record(msg);
    }


    private static void scrollToBottom(final ScrollView scroller, final View inner) {
        if (scroller != null && inner != null) {
            // The offset is clamped at 0 when the content is shorter than the scroller; for
            // example, content 1200 high and a scroller 800 high scroll to 400.
            int offset = inner.getMeasuredHeight() - scroller.getMeasuredHeight();
            if (offset < 0) {
                offset = 0;
            }
            scroller.scrollTo(0, offset);
        }
    }

    private void broadcast(String msg) {
        msg = DeviceInfo.getLogPrefix() + " " + msg;

        // The file is written only when the KMini boolean USERPROPOTYPE is true; the broadcast is
        // sent either way.
        if (KMini.getInstance().getBool("USERPROPOTYPE", false)) {
            writeToFile(msg);
        }

        Context context = KMApplication.getApplication() == null ? null
                : KMApplication.getApplication().getApplicationContext();
        if (context != null) {
            // setPackage limits delivery to this app's package, and the token lets the receiver
            // match its own sender.
            context.sendBroadcast(new Intent(actionName).setPackage(context.getPackageName())
                    .putExtra("msg", msg).putExtra("token", token));
        }

    }

    private void postScroll(final ScrollView scroller, final View inner) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the scroll then runs as a later message.
        new Handler().post(() -> scrollToBottom(scroller, inner));
    }

    public static void logPlain(String msg) {
        if (instance == null) {
            instance = new Logger();
        }
        // For a null message, the call site's stack is logged first, and the message is then
        // logged as "Xnull".
        if (msg == null) {
            logWithStack("AA", "");
            msg = "Xnull";
        }
        Log.v(instance.appLabel, msg);
        record(msg);
    }

    public static void logFormat(String format, Object... args) {
        logPlain(String.format(format, args));
    }


    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
        record(msg);
    }

    @SuppressLint("DefaultLocale")
    private void writeToFile(String msg) {
        // The path is worked out again only when KMTime reports a day change since currentDay. The
        // local currentDay hides the field until it is stored at the end of this block.
        if (KMTime.hasChangeDay(currentDay)) {
            int currentDay = KMTime.getDay();
            String dirPath = logDir + "/" + appLabel;
            File dir = new File(dirPath);
            // Files are named by day of month, so day 5 gives "05.txt" and each name comes back
            // every month.
            logFile = dir + String.format("/%02d.txt", currentDay);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    // Returning before the field is updated means the day switch is tried again on
                    // the next write.
                    return;
                }
            }
            // 检查老日志文件 删除非本月的
            File dayFile = new File(logFile);
            if (dayFile.exists()) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                int thisMonth = Integer.parseInt(formatter.format(new Date()));
                int fileMonth = Integer.parseInt(formatter.format(dayFile.lastModified()));
                // A file with today's name that was last modified in a different year-month is
                // deleted, so the day starts with a new file.
                if (thisMonth != fileMonth) {
                    if (!dayFile.delete()) {
                        ToastUtil.show("无法删除老日志文件");
                    }
                }
            }
            this.currentDay = currentDay;
        }
        File file = new File(logFile);
        if (!file.exists()) {
            try {
                // If createNewFile throws, the write still goes ahead, and the append-mode
                // FileWriter can create the file itself.
                if (!file.createNewFile()) {
                    ToastUtil.show("无法创建新日志目录");
                    return;
                }
            } catch (IOException ignored) {
            }
        }
        BufferedWriter bw = null;

        try {
            // The file is opened in append mode and closed after each message, so each line is
            // flushed on every call; write errors are ignored.
            FileWriter fileWriter = new FileWriter(logFile, true);
            msg += "\r\n";
            bw = new BufferedWriter(fileWriter);
            bw.append(msg);
        } catch (Exception ignored) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
