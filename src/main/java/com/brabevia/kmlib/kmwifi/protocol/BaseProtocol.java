/*
 * Runs printer work on one background Looper thread: sendMessage queues connect, print or
 * disconnect codes, and ThreadHandler passes each to handlerMessage in order. Connecting runs on a
 * separate ConnectThread; printing or disconnecting without a connection waits on the shared
 * PRINTLOCK, which ConnectThread signals after its connect call. Subclasses supply print and
 * checkPrinterState, and status codes go to an optional UIHandler.
 */
package com.brabevia.kmlib.kmwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmwifi.communication.BaseCommunication;
import com.brabevia.kmlib.kmwifi.communication.BlueToothCommunication;
import com.brabevia.kmlib.kmwifi.communication.WifiCommunication;
import com.brabevia.kmlib.kmwifi.handler.UIHandler;
import com.brabevia.kmlib.kmwifi.iprint.IProtocol;

public abstract class BaseProtocol implements IProtocol, Runnable
{
    protected Handler mThreadHandler;
    protected IProtocol.ConnectType mConnectType;
    protected PrinterDevice mAddress; // 蓝牙地址或IP地址
    protected Bundle mPrinterParam; // 打印设备参数
    protected Context mContext;
    protected UIHandler mUIHandler;
    public int mState = STATE_DISCONNECT;
    protected BaseCommunication mBaseCommunication;
    /**
     * True from a HANDLER_CONNECT request until connectCallBack clears it; tells printBitmap not
     * to start a second connect and makes disconnect wait for the pending one.
     */
    protected boolean isCallConnect; // 是否主动连接

    public BaseProtocol(Context context, ConnectType type, PrinterDevice address)
    {
        Thread thread = new Thread(this);
        thread.setPriority(8);
        thread.start();
        mContext = context;
        mAddress = address;
        mConnectType = type;
        mBaseCommunication = type == ConnectType.WIFI ? new WifiCommunication(this) : new BlueToothCommunication(this);
    }

    @Override
    public void sendMessage(int what, Object obj)
    {
        // The worker thread may not have created its handler yet, so this waits on PRINTLOCK,
        // which run notifies once mThreadHandler is set, and rechecks under the lock.
        if (mThreadHandler == null)
        {
            synchronized (PRINTLOCK)
            {
                if (mThreadHandler == null) PRINTLOCK.waitUntil();
            }
        }
        Message.obtain(mThreadHandler, what, obj).sendToTarget();
    }

    @Override
    public void abortConnect()
    {
        mBaseCommunication.disconnect();
    }

    public void setPrinterParam(Bundle param)
    {
        mPrinterParam = param;
    }

    /**
     * Drops the transport, wakes every thread waiting on PRINTLOCK and stops the worker Looper;
     * mBaseCommunication stays null afterwards.
     */
    public void quit()
    {
        if (mBaseCommunication != null)
        {
            mBaseCommunication.disconnect();
            mBaseCommunication = null;
        }
        synchronized (PRINTLOCK)
        {
            PRINTLOCK.notifyAll();
        }
        if (mThreadHandler != null) mThreadHandler.getLooper().quit();
    }

    public void setMessageHandler(UIHandler handler)
    {
        mUIHandler = handler;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        synchronized (PRINTLOCK)
        {
            mThreadHandler = new ThreadHandler();
            PRINTLOCK.notify();
        }
        Looper.loop();
    }

    private void connect()
    {
        new ConnectThread().start();
    }

    private void disconnect()
    {
        synchronized (PRINTLOCK)
        {
            // A disconnect that arrives while a requested connect is still pending waits for that
            // attempt first, so it can close the connection the attempt produces.
            if (checkIncludeState(STATE_DISCONNECT) && isCallConnect)
                PRINTLOCK.waitUntil();
            if (checkIncludeState(STATE_CONNECT))
            {
                sendMessageToUi(UIHandler.W_DISCONNECTING);
                mBaseCommunication.disconnect();
            }
        }
    }

    private void printBitmap(Bitmap bitmap)
    {
        synchronized (PRINTLOCK)
        {
            // Connects on demand when no connect is pending, then waits in both cases for the
            // attempt to finish.
            if (checkIncludeState(STATE_DISCONNECT))
            {
                if (!isCallConnect) connect();
                PRINTLOCK.waitUntil();
            }
            if (checkIncludeState(STATE_CONNECT) && checkPrinterState())
            {
                // PRINT_COPIES defaults to 1; for 3 the loop prints three times and posts six UI
                // messages, and 0 or less prints nothing.
                int printNumber = mPrinterParam == null ? 1 : mPrinterParam.getInt("PRINT_COPIES", 1);
                for (int i = 0; i < printNumber; i++)
                {
                    sendMessageToUi(UIHandler.W_PRINTING);
                    print(bitmap);
                    sendMessageToUi(UIHandler.W_PRINTSUCCESS);
                }
            }
            // The bitmap is recycled even when nothing was printed, so callers must not reuse it
            // after a HANDLER_PRINT message; it must also be non-null.
            if (bitmap.isRecycled() == false) bitmap.recycle();
        }
    }

    private void handlerMessage(Message msg)
    {
        if (msg.what == HANDLER_CONNECT)
        {
            isCallConnect = true;
            connect();
        } else if (msg.what == HANDLER_DISCONNECT)
        {
            disconnect();
        } else if (msg.what == HANDLER_PRINT)
        {
            printBitmap((Bitmap) msg.obj);
        }
    }

    public void sendMessageToUi(int what)
    {
        sendMessageToUi(what, null);
    }

    public void sendMessageToUi(int what, Object obj)
    {
        if (mUIHandler != null) Message.obtain(mUIHandler, what, obj).sendToTarget();
    }

    private class ThreadHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            handlerMessage(msg);
        }
    }

    private class ConnectThread extends Thread
    {
        public ConnectThread()
        {
            setPriority(8);
        }

        @Override
        public void run()
        {
            synchronized (PRINTLOCK)
            {
                if (checkIncludeState(STATE_DISCONNECT))
                {
                    sendMessageToUi(UIHandler.W_CONNECTING);
                    mBaseCommunication.connect(mAddress);
                    PRINTLOCK.wakeupOne();
                }
            }
        }
    }

    @Override
    public boolean checkIncludeState(int state)
    {
        // Example: mState 0x3 (connect and reconnect) gives true for STATE_CONNECT (0x1 & 0x3) and
        // false for STATE_DISCONNECT (0x4 & 0x3 = 0).
        return (state & mState) != 0;
    }

    public void connectCallBack()
    {
        isCallConnect = false;
    }
}
