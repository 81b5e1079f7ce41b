/*
 * Connects to a network printer over a TCP socket and exposes raw byte writes and reads through
 * PrinterPort. open() closes any earlier connection, connects with 3-second connect and read
 * timeouts, keeps the socket's streams, and reports the result through setState. setState posts a
 * state code to the Handler only when the code changes. close() releases the streams and the
 * socket and marks the port as not connected, unless the last connect failed. write and read
 * report failures as negative return codes instead of throwing.
 */
package com.brabevia.kmlib.kmcommon.device;

import android.os.Handler;
import android.util.Log;

import app.connection.PrinterPort;
import app.imaging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class WiFiPort implements PrinterPort {

    private static final String TAG = "WifiPrinter";
    private final String address;
    private final int port;


    /**
     * Each state change is posted to this Handler as a message whose what field is the new state
     * code. It may be null, in which case changes are only logged.
     */
    private final Handler mHandler;
    // 101: 已连接, 102: 连接失败, 103: 未连接
    private int mState;
    private Socket mSocket;
    private OutputStream outputStream;
    private InputStream inputStream;

    public WiFiPort(String address, int port, Handler handler) {
        this.address = address;
        this.port = port;
        this.mHandler = handler;
        // Starting at 103 means the first open() skips the close step.
        mState = 103;
    }

    @Override
    public boolean open(String address, int port) {
        return false;
    }

    /**
     * 1.关闭旧的Socket
     * 2.打开新的Socket--->如果成功表明已连接
     * 3.如果失败则关闭Socket
     */
    @Override
    public boolean open() {

        Logger.logInfo(TAG, "open do_connect to: " + address);
        boolean isOpened = false;


        //finish old socket
        if (mState != 103) {
            // A state of 101 or 102 means streams or a socket may still be held, so they are
            // released before a new socket replaces them. After a failed attempt, close() keeps
            // the state at 102.
            close();
        }

        //new socket
        InetSocketAddress addr = new InetSocketAddress(address, port);


        try {
            mSocket = new Socket();

            // The read timeout makes a blocking read on inputStream give up after 3000 ms. The
            // connect timeout limits the connect call separately, also to 3000 ms.
            mSocket.setSoTimeout(3 * 1000);
            mSocket.connect(addr, 3 * 1000);

            outputStream = mSocket.getOutputStream();
            inputStream = mSocket.getInputStream();

            // This is reached only when the connect succeeded and both streams were obtained. Any
            // exception on the way leaves isOpened false.
            isOpened = true;
        } catch (SocketException e) {
            Log.i(TAG, "SocketException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Exception");
            e.printStackTrace();

        }

        if (!isOpened) { //open is failure

            // The state is set to 102 before close(), so close() leaves 102 in place instead of
            // overwriting it with 103. The Handler therefore receives 102.
            setState(102);


            close();
        } else {
            setState(101);
        }

        return isOpened;
    }


    /**
     * 1.关闭所有流和Socket
     * 2.置空
     */
    @Override
    public void close() {

        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The references are cleared even when closing threw. Afterwards write() returns -3 and
        // read() returns -1.
        outputStream = null;
        inputStream = null;
        mSocket = null;
        // A failed connect stays visible as 102 until a later open() succeeds.
        if (mState != 102) {
            setState(103);
        }
    }




    @Override
    public boolean connected() {
        return false;
    }

    /**
     * 返回值：1.>=0 表示发送长度
     * 2.<0表示失败，-3表示未连接
     */
    @Override
    public int write(byte[] msg) {
        // The return codes are -3 when not open, -1 on IOException and -2 on any other exception.
        // Otherwise the full array length is returned, because write(byte[]) either writes every
        // byte or throws. A 10-byte msg returns 10.
        int ret = 0;
        try {
            if (outputStream == null) {
                return -3;
            }

            outputStream.write(msg);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ret = -1;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
            return ret;
        }
        ret = msg.length;

        return ret;
    }

    @Override
    public int read(byte[] buffer){

        int ret = -1;

        if (null == buffer) {
            throw new NullPointerException("buffer is null!");
        }

        try {

            if (inputStream != null) {

                // Checking available() first keeps the call from blocking. Nothing waiting returns
                // 0, a port that is not open returns -1, and otherwise the count actually read is
                // returned, which can be less than buffer.length.
                ret = inputStream.available();
                if (ret > 0) {
                    ret = inputStream.read(buffer);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return ret;
    }

    @Override
    public int read(byte[] buffer, int timeout) {
        return 0;
    }

    /**
     * 更新当前连接状态
     */
    private synchronized void setState(int state) {
        // Every call is logged, including calls that do not change the state.
        Logger.logInfo(TAG, "setState() " + mState + " -> " + state);

        if (mState != state) {
            mState = state;
            if (mHandler != null) {
                mHandler.obtainMessage(state).sendToTarget();
            }
        }
    }


    /***
     * 向服务器发送一个字节的紧急数据
     * @return 如果返回true说明服务端断开了连接
     */
    public Boolean isServerClose() {

        try {
            // This sends one byte of TCP urgent data. Any exception gives true, including the
            // NullPointerException thrown when no socket is open.
            mSocket.sendUrgentData(0xFF);
            return false;
        } catch (Exception se) {
            return true;
        }


    }


}
