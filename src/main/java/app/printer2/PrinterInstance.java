/*
 * Drives one Bluetooth-connected printer through a single shared instance. getOrCreate builds it
 * around a BluetoothPort, and the constructor at once sets running and starts a background thread
 * running receiveLoop. Callers then call init to open the port. Outgoing data goes through
 * writeChunked, which splits it into 512-byte writes and honours the static pause and cancelled
 * flags. receiveLoop polls the port, cuts complete frames out of the pending bytes with
 * T20PackageOutputStream and turns each command code into a PrinterCallback event. Clearing the
 * singleton, by close, a failed init or releaseInstance, is what stops the receive thread.
 */
package app.printer2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.printer.T20PackageOutputStream;
import app.printer.PrintTask;

import app.imaging.ByteFormatter;
import app.imaging.ThreadUtils;
import app.imaging.Logger;
import app.ui.MainHandler;

import app.connection.BluetoothPort;
import app.connection.PrinterPort;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.SupportedPrinters;

import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;

import renvivel.PrintParamCommands;

import printer.callback.PrinterCallback;

import java.util.List;

/**
 * Singleton controller for a T20 printer.
 * Holds the active Bluetooth port and manages bidirectional communication
 * through a continuous background reception loop and packetized transmission.
 */
public class PrinterInstance {

    protected final String syncLockName = "T1-20SynchronousLock2";

    /**
     * Character encoding name.
     */
    private String charset = "gbk";

    /**
     * Overwritten by getOrCreate from the device name on each call that has a named device.
     */
    private boolean isT10 = false;

    public static byte[] tempBuffer = new byte[10];

    /**
     * Static, so it holds the last progress byte from a command 1 frame across instances.
     */
    private static int lastProgress = 0;
    /**
     * Static, so it holds the last state decoded from a command 2 frame across instances.
     */
    private static PrinterState lastState = null;
    private static Thread receiveThread = null;

    private final int offset = 0;

    private int maxPacketlength = 576;
    private int printWidth = 440;

    /**
     * Bytes read but not yet consumed as a frame; after each append or strip, receiveBufferLength
     * equals this array's length, and resetting the length to 0 makes the next append ignore the
     * old array.
     */
    private byte[] receiveBuffer;
    private int receiveBufferLength = 0;

    /**
     * Set by connect and not cleared in this class; while false the receive thread only idles in
     * 100 ms sleeps.
     */
    private boolean running;
    private PrinterPort port;
    private PrinterDevice printerDevice;

    /**
     * Pause and cancel flags.
     */
    public static boolean pause = false;
    /**
     * Both flags are static and read by writeChunked between full chunks: cancelled makes it
     * return -3, and while pause is set it spins until pause clears or cancelled turns true.
     */
    public static boolean cancelled = false;

    private int pendingCount = 0;
    private PrinterCallback callback = null;
    /**
     * receiveLoop compares itself with this reference to decide when to stop.
     */
    private static PrinterInstance instance = null;

    private final int timeout = 1500;
    private final int effectiveWidth = 384;

    /**
     * Instantiates a new PrinterInstance and initializes its internal port adapter.
     */
    private PrinterInstance(BluetoothDevice device, Handler handler, PrinterCallback callback) {
        // The port is set before connect starts the receive thread; opening it is left to init.
        this.port = new BluetoothPort(device, handler);
        connect(callback);
    }

    /**
     * Called only from connect, so each constructed instance gets its own thread, and the static
     * field points at the newest one.
     */
    private void startReceiveThread() {
        Logger.logPlain("启动T20接收（checkReceiveData)!");
        receiveThread = new Thread(() -> receiveLoop());
        receiveThread.start();
    }


    /**
     * Resets the singleton instance reference.
     */
    public static synchronized void releaseInstance() {
        // Only drops the reference; the port stays as it is, but the old receive thread stops at
        // its next poll because it is no longer the instance.
        instance = null;
    }

    /**
     * A new instance is built only when none exists; an existing one keeps its old port even if
     * printerDevice has another address. printerDevice must be non-null when creating, as its
     * address is read before the null check below, while printerDevice and isT10 are replaced on
     * every call.
     */
    public static synchronized PrinterInstance getOrCreate(PrinterDevice printerDevice, Handler handler, PrinterCallback callback) {
        if (PrinterInstance.instance == null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(printerDevice.getAddr());
            PrinterInstance.instance = new PrinterInstance(device, handler, callback);
        }

        if (printerDevice != null && printerDevice.getName() != null) {
            PrinterInstance.instance.isT10 = SupportedPrinters.isT10Printer(printerDevice.getName(), "");
        }

        PrinterInstance.instance.printerDevice = printerDevice;
        return PrinterInstance.instance;
    }

    public static synchronized PrinterInstance getInstance() {
        return PrinterInstance.instance;
    }

    private com.brabevia.kmlib.kmcommon.device.PrinterParam printerParams;

    /**
     * Keeps the parameters of the linked printer.
     */
    public void setParams(com.brabevia.kmlib.kmcommon.device.PrinterParam params) {
        printerParams = params;
    }

    /**
     * Polls the port about once a second while running is set. Bytes are accumulated across reads
     * and every complete frame found is dispatched to the callback. Any exception drops the
     * pending bytes and the loop goes on. The loop ends once this object is no longer the
     * singleton (closed, failed to open or replaced).
     */
    private void receiveLoop() {
        while (true) {
            if (running) {
                try {
                    // Sleeping before the check means a closed or replaced instance stops within
                    // about a second.
                    ThreadUtils.sleep(1000L);
                    if (instance != this) break;

                    // A fresh 100-byte array each poll caps a single read at 100 bytes.
                    byte[] temp = new byte[100];
                    // Query the lower layer to read available bytes from the stream
                    int readCount = readBytes(temp);
                    Logger.logPlain("checkReceiveData:");

                    if (readCount == -3) {
                        // The link of the open port broke and the port closed itself: told on the
                        // main thread, as the callback may update the screen.
                        MainHandler.getMainHandler().post(() -> callback.onConnStateChange(printerDevice, ConnectionState.Disconnected, null));
                    }
                    // Zero bytes and the negative codes from readBytes, -3 included after its
                    // notice, skip to the next poll with the pending bytes kept.
                    if (readCount <= 0) {
                        continue;
                    }

                    // Pending data is capped at 200 bytes: with 150 pending and 60 read, 210
                    // exceeds the cap, so the 150 are dropped and only the new 60 are kept.
                    if (receiveBufferLength + readCount > 200) {
                        receiveBufferLength = 0;
                    }

                    // Append the incoming payload to the pending data
                    int existingLen = receiveBufferLength;
                    byte[] newData = new byte[existingLen + readCount];
                    if (existingLen > 0) {
                        System.arraycopy(receiveBuffer, 0, newData, 0, existingLen);
                    }
                    System.arraycopy(temp, 0, newData, existingLen, readCount);
                    receiveBuffer = newData;
                    receiveBufferLength += readCount;

                    String logMessage = "接收数据:" + ByteFormatter.format(receiveBuffer, receiveBufferLength);

                    // Extracts frames one after another until no start marker is left or the rest
                    // is not yet a full frame.
                    while (true) {
                        Logger.logPlain(logMessage);

                        int startMarker = T20PackageOutputStream.indexOfStart(receiveBuffer, receiveBufferLength);

                        if (startMarker < 0) {
                            break;
                        }

                        T20PackageOutputStream.T20DataPackage rtPackage = T20PackageOutputStream.parseRange(receiveBuffer, startMarker, receiveBufferLength);

                        // A null result leaves all bytes in place, so a frame split across reads
                        // can be parsed on a later poll once the rest arrives.
                        if (rtPackage == null) {
                            break;
                        }

                        // The frame size comes from a static field rather than from rtPackage, and
                        // with startMarker it decides how much is stripped below.
                        int rtPackageLen = T20PackageOutputStream.T20DataPackage.consumedBytes;

                        Logger.logPlain("接收一个包" + rtPackage.cmd);

                        Bundle bundle = new Bundle();
                        bundle.putByteArray("result", temp);

                        // Codes 14, 11, 12 and 10 pass the data as text, 9 passes the first byte
                        // as battery, 8 passes split text, 1 and 2 report progress and state, 4
                        // and 5 are dropped, and any other code reports PrinterState.Other; these
                        // calls run on the receive thread.
                        switch (rtPackage.cmd) {
                            case 14:
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.DENSITY, new String(rtPackage.data));
                                break;

                            case 9:
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.BATTERY, rtPackage.data[0]);
                                break;

                            case 11:
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.SPEED, new String(rtPackage.data));
                                break;

                            case 12:
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.GAPTYPE, new String(rtPackage.data));
                                break;

                            case 10:
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.VERSION, new String(rtPackage.data));
                                break;

                            case 1: // 实时百分比
                                // A Java byte is signed, so a data value above 127 comes out
                                // negative.
                                lastProgress = rtPackage.data[0];
                                instance.callback.onPrintProgress(printerDevice, null, PrintStage.PrintPageSuccess, lastProgress);
                                break;

                            case 8: {
                                // After trimming, text "a_b_c" is passed as the array {"a", "b",
                                // "c"}.
                                instance.callback.onPrinterRespond(printerDevice, PrinterParam.STYLE, splitFields((new String(rtPackage.data)).trim()));
                                break;
                            }

                            case 2:
                                // Needs at least two data bytes; a shorter frame throws, and the
                                // catch below clears all pending bytes.
                                lastState = PrinterState.fromErrorCode(rtPackage.data[0]);
                                Logger.logPlain("状态" + lastState.toString());
                                instance.callback.onPrinterStateChange(printerDevice, lastState, rtPackage.data[1]);
                                break;

                            case 4:
                            case 5:
                                break;

                            default:
                                instance.callback.onPrinterStateChange(printerDevice, PrinterState.Other, null);
                        }

                        // Strip the consumed frame from the pending data
                        int remainingLen = receiveBufferLength - (startMarker + rtPackageLen);
                        byte[] newReceiveBuffer = new byte[remainingLen];
                        if (remainingLen > 0) {
                            System.arraycopy(receiveBuffer, startMarker + rtPackageLen, newReceiveBuffer, 0, remainingLen);
                        }
                        receiveBuffer = newReceiveBuffer;
                        receiveBufferLength = newReceiveBuffer.length;

                        logMessage = "剩余" + ByteFormatter.format(receiveBuffer);
                    }
                } catch (Exception e) {
                    // Any failure, a parse or callback error included, drops every pending byte,
                    // and polling carries on.
                    receiveBufferLength = 0;
                }
            } else {
                ThreadUtils.sleep(100L);
            }
        }
    }

    /**
     * String.split removes trailing empty strings, so "a_b_" gives two fields.
     */
    private String[] splitFields(String temp) {
        return temp.split("_");
    }

    /**
     * Runs only from the constructor, so callback and running are set before the receive thread
     * starts.
     */
    private void connect(PrinterCallback callback) {
        this.callback = callback;
        running = true;
        startReceiveThread();
    }

    public void queryStatus(){
        if (this.callback != null && instance != null) {
            // Sends the status query only once a callback is set and the singleton is live. The reply arrives through
            // receiveLoop as command 2.
            instance.writeChunked(PrintParamCommands.REALTIME_STATUS_1);
        }
    }

    /**
     * Closes the port if there is one and always clears the singleton, which ends the receive
     * thread at its next poll.
     */
    public void close() {
        if(port == null) {
            Logger.logError("printer","close failed! myPrinterPort is null");
        }else {
            port.close();
        }
        instance = null;
    }

    public boolean isReady(){
        // The port is assigned in the constructor, so this reports the port's own connected state.
        return port.connected();
    }

    /**
     * Opens the port; clears the singleton instance if that fails.
     * @return True if the port successfully establishes an underlying channel, false otherwise.
     */
    public boolean init() {
        if(port == null) {
            Logger.logError("printer","no do_init the printer and myPrinterPort is null");
            return false;
        }
        boolean opened =  port.open();
        if(!opened) {
            // Clearing the singleton also stops the receive thread, so after a failed open
            // getOrCreate builds a fresh instance with a new port.
            instance = null;
        }
        return opened;
    }

    /**
     * Hands the bitmap and the command list to the print task.
     */
    public boolean printBitmap(Bitmap bmp, int width, int height, int density, int speed, List<byte[]> cmdSet) {
        // Only checks that a singleton exists, and returns true once the work is handed to
        // PrintTask, without any result from it.
        if (instance == null) {
            return false;
        }
        PrintTask.printBitmap(bmp, width, height, density, speed, cmdSet);
        return true;
    }

    /**
     * Reads available bytes from the port into the given buffer.
     */
    public int readBytes(byte[] buffer) {
        // Returns -1 without a port, -2 for a missing or empty buffer, and otherwise whatever
        // port.read gives for 50 as its second argument.
        if (port == null) {
            Logger.logPlain("sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (buffer == null || buffer.length == 0) {
            Logger.logPlain("buffer is null");
            return -2;
        }
        return port.read(buffer, 50);
    }

    /**
     * Writes the data to the port in 512-byte chunks.
     */
    public int writeChunked(byte[] srcData) {
        if (port == null) {
            Logger.logError("PrinterInstance","sendBytesData failed! myPrinterPort is null");
            return -1;
        }

        if (srcData == null || srcData.length == 0) {
            Logger.logWarn("PrinterInstance","sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }

        int chunkSize = 512;
        Log.d("PrinterInstance","分包大小:" + chunkSize);

        // With 1300 bytes, groupCount is 2 and remaining holds 276 bytes: two full writes, then
        // one of 276.
        int groupCount = srcData.length / chunkSize;
        // One array is reused for every full chunk, each copy overwriting all 512 bytes.
        byte[] tempData = new byte[chunkSize];
        byte[] remaining = new byte[srcData.length - groupCount * chunkSize];

        if (groupCount >= 1) {
            for (int i = 0; i <= groupCount - 1; i++) {
                System.arraycopy(srcData, i * chunkSize, tempData, 0, chunkSize);

                port.write(tempData);

                try {
                    // A 20 ms gap follows each full chunk before the flags are checked.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(cancelled) {
                    return -3;
                }
                // Spins without sleeping while paused, checking cancelled on each pass.
                while(pause) {
                    if(cancelled) {
                        return -3;
                    }
                }
            }

            // When the length is an exact multiple, such as 1024, remaining is empty and an empty
            // write still follows.
            System.arraycopy(srcData, groupCount * chunkSize, remaining, 0, srcData.length - groupCount * chunkSize);

            if(port.write(remaining) < 0) {
                return -3;
            }
        } else {
            // Data under 512 bytes goes out in one write, with no pause or cancel check.
            if(port.write(srcData) < 0) {
                return -3;
            }
        }

        // Success returns the input length, while -3 stands both for a cancel and for a failed
        // last write.
        return srcData.length;
    }
}
