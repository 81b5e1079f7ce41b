/*
 * Declares a printer protocol: queued commands, raster printing, status polling and reply
 * decoding, with constants all implementations share.
 */
package com.brabevia.kmlib.kmwifi.iprint;

import android.graphics.Bitmap;

import com.brabevia.kmlib.kmcommon.common.WaitEvent;

public interface IProtocol
{
    enum ConnectType
    {
        BLUETOOTH,
        WIFI
    }
    
    enum ProtocolType
    {
        T10,
        COMMON
    }
    
    
    int HANDLER_CONNECT = 0;
    int HANDLER_PRINT = 1;
    int HANDLER_DISCONNECT = 2;

    /**
     * Bit flags, so one state value may hold several; tested with checkIncludeState.
     */
    int STATE_CONNECT = 0x1;
    int STATE_RECONNECT = 0x2;
    int STATE_DISCONNECT = 0x4;

    /**
     * An interface field is static, so one lock serves every protocol instance.
     */
    WaitEvent PRINTLOCK = new WaitEvent();// 连接锁

    int RECONNECT_TIME = 5; // 重连次数

    void sendMessage(int type, Object obj);

    void print(Bitmap bitmap);

    /**
     * 检查连接是否成功
     */
    boolean checkPrinterState();

    /**
     * 字节转字符串
     */
    String byteToString(byte[] data, int size);

    void quit();

    boolean checkIncludeState(int state);

    /**
     * 主动终断连接
     */
    void abortConnect();
}
