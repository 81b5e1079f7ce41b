/*
 * Turns integer status messages from the printing code into IKMPrinterCallback calls, so the
 * callback runs on the thread of this handler's Looper rather than on the sender's thread.
 * Connection codes become onConnStateChange with a status and a text, and print codes become
 * onPrintProgress with a page stage; every call passes null for the device argument. The W_*
 * values match the TYPE_* codes of IPrintSDK.
 */
package com.brabevia.kmlib.kmwifi.handler;

import android.os.Handler;
import android.os.Message;

import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrinterConnStatus;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

public class UIHandler extends Handler
{
    /**
     * Message codes read from msg.what; BaseProtocol posts them through sendMessageToUi.
     */
    public static final int W_CONNECTING = 0;
    public static final int W_CONNECTED = 1;
    public static final int W_CONNECTFAIL = 2;
    public static final int W_PRINTING = 3;
    public static final int W_PRINTSUCCESS = 4;
    public static final int W_PRINTFAIL = 5;
    public static final int W_DISCONNECTING = 6;
    public static final int W_DISCONNECTSUCCESS = 7;
    public static final int W_DISCONNECTFAIL = 8;

    private final IKMPrinterCallback m_callback;

    public UIHandler(IKMPrinterCallback callback)
    {
        this.m_callback = callback;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // With no callback every message, known or not, is dropped.
        if (m_callback == null)
            return;

        switch (msg.what)
        {
            case W_CONNECTING:
                m_callback.onConnStateChange(null, PrinterConnStatus.Connecting, "开始联接");
                break;
            case W_CONNECTED:
                m_callback.onConnStateChange(null, PrinterConnStatus.Connected, "完成联接");
                break;
            case W_CONNECTFAIL:
                // A failed connect is reported as Disconnected, the same status as both disconnect
                // outcomes; only the text tells them apart.
                m_callback.onConnStateChange(null, PrinterConnStatus.Disconnected, "联接失败");
                break;
            case W_PRINTING:
                m_callback.onPrintProgress(null, null, PrintProgress.PrintPageStart, null);

                break;
            case W_PRINTSUCCESS:
                m_callback.onPrintProgress(null, null, PrintProgress.PrintPageSuccess, null);

                break;
            case W_PRINTFAIL:
                m_callback.onPrintProgress(null, null, PrintProgress.PrintPageFail, null);

                break;
            case W_DISCONNECTING:
                m_callback.onConnStateChange(null, PrinterConnStatus.Disconnecting, "开始断开");
                break;
            case W_DISCONNECTSUCCESS:
                m_callback.onConnStateChange(null, PrinterConnStatus.Disconnected, "断开成功");
                break;
            case W_DISCONNECTFAIL:
                m_callback.onConnStateChange(null, PrinterConnStatus.Disconnected, "断开失败");
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
