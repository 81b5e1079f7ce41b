/*
 * Collects log messages for the app, sending each one to logcat and to a lazily created singleton.
 * The singleton prefixes the message, optionally appends it to a daily file, and broadcasts it
 * within the app's own package. Its receiver catches that broadcast and appends the line to an
 * attached TextView, or to a capped string buffer until init attaches one. Any log call creates
 * the instance if needed, and end unregisters the receiver and drops the instance so the next call
 * starts afresh.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.imaging.DeviceInfo;
import app.imaging.Logger2;

public class Clog {

    private final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/log";
    /**
     * log00.txt is only the starting value; writeLogFile switches to LOG_PATH/<log name>/<day>.txt
     * on its first write.
     */
    private String LOG_FILE = LOG_PATH + "/log00.txt";  // 文件完整路径
    private int LastDay = -1;

    private static final int keepLine = 1000;//记录控制在1000行

    private TextView m_msgView = null;
    private ScrollView m_scroll = null;

    /** 单例 */
    private static Clog minstance = null;

    private final BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        // Delivered on the main thread, since no handler is given at registration, which lets
        // AddMsgLine touch the TextView. A message starting with $ is also shown as a toast, and a
        // missing extra shows as X.
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgString;
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_MESSAGE)) {
                msgString = intent.getStringExtra("msg");
                if (msgString == null) msgString = "X";
                if (msgString.indexOf("$") == 0) {//简单错误提示
                    KMToast.show(msgString);
                }
                AddMsgLine(msgString);
            }
        }
    };
    private static final String INTERNAL_ACTION_MSGHEAD = "action.message_ACTION.";//本包内部广播事件前缀
    private final String ACTION_MESSAGE;         //本包内部消息广播
    private String msgText = "";

    private String m_logName = KMApplication.getAppName();

    /**
     * m_logName's field initialiser has already run when this body executes, so the action name is
     * fixed from the app name at construction; later log-name changes in Init do not alter it.
     * From API 33 the receiver is registered as not exported.
     */
    public Clog() {
        IntentFilter intentFilter = new IntentFilter();
        ACTION_MESSAGE = INTERNAL_ACTION_MSGHEAD + m_logName;
        intentFilter.addAction(ACTION_MESSAGE);
        Context context = KMApplication.getApplication() == null ? null
                : KMApplication.getApplication().getApplicationContext();

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mRefreshBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
            }
        }
    }

    public static void init(String logTitle, TextView msgview) {
        if (minstance == null)
            minstance = new Clog();
        minstance.Init(logTitle, msgview);
        Logger2.initDefaultLogLevel();
    }

    public static void end() {
        // Does nothing if init or any log call has not created the instance yet.
        if (minstance == null) return;
        minstance.End();
        minstance = null;
    }

    public static void outF(StringBuffer sb) {
        FileWriter file = null;
        try {
            // Needs the singleton to exist. It appends the buffer to the current LOG_FILE as is,
            // with no line break added.
            file = new FileWriter(minstance.LOG_FILE, true);
            BufferedWriter bw = new BufferedWriter(file);
            bw.append(sb);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(Exception e) {
        e.printStackTrace();
    }

    public static void showException(Context mContext, String msg) {
        showMessage(mContext, "意外", msg);
    }

    public static void showMessage(Context mContext, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title).setPositiveButton("确定", (di, i) -> {});
        builder.setMessage(msg).create().show();
    }

    private void Init(String logName, TextView msgView) {
        if (TextUtils.isEmpty(logName)) logName = KMApplication.getAppName();

        // A new log name resets LastDay so that the next file write recomputes the directory and
        // day file.
        if (!m_logName.equals(logName)) {
            LastDay = -1;
            m_logName = logName;
        }
        if (msgView != null) {
            // Text already shown in the previous view, or buffered while no view was attached, is
            // carried into the new view.
            String oldMsg = m_msgView != null ? m_msgView.getText().toString() : msgText;
            m_msgView = msgView;
            m_scroll = null;
            ViewParent vp = m_msgView.getParent();
            if (vp instanceof ScrollView) {
                m_scroll = (ScrollView) vp;
            } else m_scroll = null;
            m_msgView.setText(oldMsg);
        }
    }

    private void End() {
        v("退出");
        Context context = KMApplication.getApplication() == null ? null
                : KMApplication.getApplication().getApplicationContext();
        if (context != null) context.unregisterReceiver(mRefreshBroadcastReceiver);
        m_msgView = null;
    }

    private void logMsg(String msg) {
        msg = DeviceInfo.getLogPrefix() + " " + msg;
        // Messages are written to file only while the USERPROPOTYPE flag in KMini is true. The
        // broadcast is sent regardless and is restricted to this package by setPackage.
        if (KMini.getInstance().getBool("USERPROPOTYPE", false)) {//测试或其他
            writeLogFile(msg);
        }
        Context pContext = KMApplication.getApplication() == null ? null
                : KMApplication.getApplication().getApplicationContext();
        if (pContext != null) pContext.sendBroadcast(new Intent(ACTION_MESSAGE)
                .setPackage(pContext.getPackageName()).putExtra("msg", msg));
    }

    private void writeLogFile(String txt) {//每天一文件，保留一个月
        // The file choice is recomputed only when KMTime.hasChangeDay reports a change from
        // LastDay; otherwise the cached LOG_FILE is reused.
        if (KMTime.hasChangeDay(LastDay)) {
            int day = KMTime.getDay();

            File d = new File(LOG_PATH + "/" + m_logName);
            // There is one file per day of the month, e.g. day 7 gives /07.txt, so the same name
            // recurs every month.
            String filename = String.format("/%02d.txt", day);
            LOG_FILE = d + filename;

            if (!d.exists()) {//新目录
                // Returning here leaves LastDay unchanged, so the next write tries again.
                if (!d.mkdirs()) return;
            }

            File jf = new File(LOG_FILE);
            // A file last changed in a different yyyyMM month is deleted so that today's lines
            // start fresh, while a file from the current month is appended to. For example,
            // writing on 7 March finds 07.txt modified in February and deletes it.
            if (jf.exists()) {
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
                if (Integer.parseInt(monthFormat.format(new Date()))
                        != Integer.parseInt(monthFormat.format(jf.lastModified()))) {//回看老日志必须在同一月份内
                    if (!jf.delete()) {//老日志删除，新日志不做
                        KMToast.show("无法删除老日志文件");
                    }
                }
            }
            LastDay = day;
        }

        File file = new File(LOG_FILE);
        if (!file.exists()) {//创建文件
            try {
                if (!file.createNewFile()) {
                    KMToast.show("无法创建新日志目录");
                    return;
                }
            } catch (IOException e) {
            }
        }

        BufferedWriter bw = null;
        try {
            FileWriter fout = new FileWriter(LOG_FILE, true);//append
            txt += "\r\n";
            bw = new BufferedWriter(fout);
            bw.append(txt);
        } catch (Exception e) {
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void AddMsgLine(String txt) {
        txt = txt + "\n";
        if (m_msgView == null) {
            msgText += txt;
            // Without a view, the buffer is trimmed to its last 5000 characters once it exceeds
            // 10000.
            if (msgText.length() > 10000) {
                msgText = msgText.substring(msgText.length() - 5000);
            }
        } else {
            m_msgView.append(txt);
            int lines = m_msgView.getLineCount();
            // Past keepLine lines, the text is cut at the (lines − 500)th newline; for 1001 lines
            // that is the 501st newline, leaving roughly the newest 500 lines. stam stays at the
            // end if too few newlines are found.
            if (lines > keepLine) {
                CharSequence s = m_msgView.getText();
                int ss = s.length();
                int stop = lines - keepLine / 2;
                int stam = ss;
                for (int i = 0; i < ss; ++i) {
                    if (s.charAt(i) == (char) 10) {
                        if (--stop <= 0) {
                            stam = i;
                            break;
                        }
                    }
                }
                s = s.subSequence(stam, ss);
                m_msgView.setText(s);
            }
            if (m_scroll != null) {
                scroll2Bottom(m_scroll, m_msgView);
            }
        }
    }

    private void scroll2Bottom(final ScrollView scrollView, final View msgView) {
        Handler handler = new Handler();
        handler.post(() -> {
            if (scrollView == null || msgView == null) return;
            // Posted so that it runs after the current message. The offset is the amount the
            // content overflows the ScrollView's height, clamped to 0 when the text is shorter.
            int offset = msgView.getMeasuredHeight() - scrollView.getMeasuredHeight();
            if (offset < 0) {
                offset = 0;
            }
            scrollView.scrollTo(0, offset);
        });
    }

    public static void v(String str, Object... args) {
        v(String.format(str, args));
    }

    public static void v(String mes) {
        if (minstance == null)
            minstance = new Clog();

        // A null message logs the caller's stack under tag AA and then the text Xnull.
        if (mes == null) {
            VStack("AA","");
            mes = "X" + "null";
        }
        android.util.Log.v(minstance.m_logName, mes);
        doLog(mes);
    }

    public static void V(String Tag, String mes) {
        if (minstance == null)
            minstance = new Clog();

        // Logcat gets the tag as part of its own tag, while the file and screen copy get it as a
        // Tag: prefix.
        Log.v(minstance.m_logName + "/" + Tag, mes);
        doLog(Tag + ":" + mes);
    }

    public static void VStack(String Tag, String mes) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        V(Tag, mes);
        // Logs at most nine frames, indices 3 to 11 of the current thread's trace, each through v
        // so that they also reach the file and the screen.
        for (int i = 3; i < st.length && i < 12; i++) { //top some
            StackTraceElement e = st[i];
            String fileName = e.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            String traceStr = String.format(Locale.getDefault(), "%s.%s[%d]-[%d]",
                    fileName, e.getMethodName(),Thread.currentThread().getId(),e.getLineNumber()) + ":";
            v("T" + i + ":" + traceStr);
        }
    }

    private static void doLog(String mes) {
        if (minstance == null)
            minstance = new Clog();
        minstance.logMsg(mes);
    }

    public static void e(String mes) {
        if (minstance == null)
            minstance = new Clog();
        // The log name is used only as the logcat tag. As with the other TAG overloads, the copy
        // sent to doLog carries no tag.
        e(minstance.m_logName, mes);
    }

    public static void e(String TAG, String mes) {
        android.util.Log.e(TAG, mes);
        doLog(mes);
    }

    public static void I(String TAG, String mes) {
        android.util.Log.i(TAG, mes);
        doLog(mes);
    }

    public static void d(String TAG, String mes) {
        android.util.Log.d(TAG, mes);
        doLog(mes);
    }

    public static void w(String TAG, String mes) {
        android.util.Log.w(TAG, mes);
        doLog(mes);
    }
}
