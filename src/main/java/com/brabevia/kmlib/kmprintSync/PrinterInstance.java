/*
 * Drives one connected printer over Bluetooth, USB, serial or Wi-Fi through a single
 * BasePrinterPort, kept in a static singleton. The factory methods create that singleton once, and
 * a failed openConnection or a closeConnection clears it. Most print and command methods end in
 * sendBytesData, directly or through printText, which writes in 512-byte packets and honours the
 * static pause and stop flags. readBytes pulls replies with a fixed 50 passed to the port's read.
 * The Bluetooth path also starts a background thread that polls replies, rebuilds framed packets
 * and reports them to the registered callback; the synchronous queries pause that thread while
 * they read the port themselves. On top sit label text commands built by LabelPrint, the TSPL
 * methods that check arguments against the paper bounds and turn send failures into exceptions,
 * and raw ESC/GS byte commands.
 */
package com.brabevia.kmlib.kmprintSync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brabevia.kmlib.exception.ParameterErrorException;
import com.brabevia.kmlib.exception.PrinterPortNullException;
import com.brabevia.kmlib.exception.ReadException;
import com.brabevia.kmlib.exception.WriteException;
import com.brabevia.kmlib.kmcommon.bluetooth.T20Package;
import com.brabevia.kmlib.kmcommon.bluetooth.TaskDataT20;
import com.brabevia.kmlib.kmcommon.common.KMString;
import com.brabevia.kmlib.kmcommon.device.BasePrinterPort;
import com.brabevia.kmlib.kmcommon.device.BluetoothPort;
import com.brabevia.kmlib.kmcommon.device.PrintUtils;
import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.SerialPort;
import com.brabevia.kmlib.kmcommon.device.SupportedPrinters;
import com.brabevia.kmlib.kmcommon.device.USBPort;
import com.brabevia.kmlib.kmcommon.device.WiFiPort;
import com.brabevia.kmlib.kmcommon.helper.PrintProgress;
import com.brabevia.kmlib.kmcommon.helper.PrinterRespond;
import com.brabevia.kmlib.kmcommon.helper.PrinterStatus;
import com.brabevia.kmlib.kmcommon.utils.Barcode;
import com.brabevia.kmlib.kmcommon.utils.Table;
import com.brabevia.kmlib.kmcommon.utils.Utils;
import com.brabevia.kmlib.kmprintAsync.CommandT20;
import com.brabevia.kmlib.renvivel.IKMPrinterCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.imaging.Logger;
import app.imaging.Logger2;
import app.imaging.ThreadUtils;

public class PrinterInstance {
    /**
     * A String literal used as a monitor. Java interns literals, so any code that locks on the
     * same text shares this monitor. Here only syncGetT20PrinterState takes it, while resetting
     * mcurrStatus before a query.
     */
    protected final String Lock = "T1-20SynchronousLock2";

    private String charsetName = "";
    /**
     * Accumulates bytes read by the receive thread until whole packets can be cut from the front.
     * receiverlen counts its valid bytes. resumeAsyncRespond and any exception in the loop zero
     * that count, which drops the partial data.
     */
    private byte[] receiverbuf;
    private int receiverlen = 0;
    /**
     * While false, the receive loop idles in 100 ms steps without touching the port, so a
     * synchronous caller can read replies itself. startAsyncRespond and resumeAsyncRespond set it;
     * pauseAsyncRespond clears it.
     */
    private boolean bInAsyncRespond;
    public static byte[] data2 = new byte[10];
    public static byte[] receiveData;
    public static int len2;
    public static int times2;
    /**
     * Holds the most recently started receive thread. Each Bluetooth construction replaces it. An
     * older thread ends on its own once the singleton no longer points at its instance.
     */
    private static Thread thread;
    /**
     * Static and volatile, so the spin loops in sendBytesData and sendBytesDataBLE see changes
     * made from other threads. Stop stays in force until startWrite clears it, and it affects
     * every instance's sends.
     */
    public static volatile boolean isstopwritedata = false;
    public static volatile boolean ispausewritedata = false;
    /**
     * Device description passed back as the first argument of every callback. getBluetoothInstance
     * and setPrinter set it.
     */
    private PrinterDevice m_pdev;
    private IKMPrinterCallback receiveCallHandler = null;
    /**
     * Chosen from the device name in getBluetoothInstance. printBitmap uses it to pick the
     * KMPrintT10Sync path over the T20 label path.
     */
    private boolean bUsingT10=false;
    /**
     * The one shared instance. The Bluetooth receive loop exits on its next pass once this no
     * longer refers to the instance that started it.
     */
    private static PrinterInstance mInstance;
    private BasePrinterPort myPrinterPort;
    private static final String TAG = "PrinterInstance";
    /**
     * Upper bound for one port write. sendBytesData cuts data into pieces of exactly this size
     * plus a remainder, and sendBytesDataBLE groups whole arrays into batches up to this size.
     */
    private static final int PACKSIZE = 512;
    private final int dataMode = 0;
    private final int MAX_WIDTH_DOT = 384;

    /**
     * Written by the receive thread from progress and status packets. syncGetT20PrinterState
     * resets mcurrStatus and then polls it until the thread stores a fresh value.
     */
    private static int mcurrProgress;
    private static PrinterStatus mcurrStatus;

    /**
     * Returns null until a factory method has run, and again after freeInstance, closeConnection
     * or a failed openConnection.
     */
    public synchronized static PrinterInstance getInstance() {
        return mInstance;
    }

    /**
     * Only drops the reference and leaves the port open. A Bluetooth receive thread of the old
     * instance sees the change after its one-second sleep and returns.
     */
    public synchronized static void freeInstance() {
        mInstance = null;
    }

    /**
     * 蓝牙打印
     *
     * @param device
     * @param baseHandler
     */
    private PrinterInstance(BluetoothDevice device, Handler baseHandler, IKMPrinterCallback callback) {
        // Only the Bluetooth constructor starts the receive thread. The thread sleeps a second
        // before it first compares mInstance with this object, which gives getBluetoothInstance
        // time to store the new instance; before that store the comparison would end the thread.
        myPrinterPort = new BluetoothPort(device, baseHandler);
        // T1-20
        startAsyncRespond(callback);
    }

    /**
     * USB打印
     *
     * @param usbDevice
     * @param baseHandler
     */
    private PrinterInstance(Context ctx, UsbDevice usbDevice, Handler baseHandler) {
        // No receive thread is started for USB, so replies arrive only through explicit readBytes
        // calls.
        myPrinterPort = new USBPort(ctx, usbDevice, baseHandler);
    }

    /**
     * 串口打印
     *
     * @param baseHandler
     */
    public PrinterInstance(File device, int baudrate, int flags, Handler baseHandler) {
        // If SerialPort throws, the stack trace is printed and myPrinterPort stays null. Later
        // sends then return -1, and openConnection logs an error and returns false.
        try {
            myPrinterPort = new SerialPort(device, baudrate, flags, baseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WIFI打印
     *
     * @param ip
     * @param baseHandler
     */
    private PrinterInstance(String ip, int port, Handler baseHandler) {
        myPrinterPort = new WiFiPort(ip, port, baseHandler);
    }

    // -------------------------开启线程不停读取设备返回的数据-------------------------

    /**
     * 启动异步接收
     * @param callback
     */
    private void startAsyncRespond(IKMPrinterCallback callback) {
        // Stores the callback before enabling the loop, because the loop sends every parsed packet
        // to receiveCallHandler.
        receiveCallHandler = callback;
        bInAsyncRespond = true;
        checkReceiveData();
    }
    /**
     * The flag is tested only at the top of each loop pass. A pass that has already passed that
     * test still sleeps its second and reads once more.
     */
    public void pauseAsyncRespond() {
        bInAsyncRespond = false;
        Logger.logPlain("pauseAsyncRespond");
    }
    /**
     * Zeroing receiverlen discards any half-received frame from before the pause, so it is not
     * joined with unrelated bytes that arrive later.
     */
    public void resumeAsyncRespond() {
        bInAsyncRespond = true;
        Logger.logPlain("resumeAsyncRespond");
        receiverlen = 0;
    }

    /**
     * 持续接收打印机返回的数据
     */
    private void checkReceiveData() {
        Logger.logPlain("启动T20接收（checkReceiveData)!");
        Runnable run = () -> {
            while (true) {
                if (!bInAsyncRespond) {
                    ThreadUtils.sleep(100);
                    continue;
                }
                try {
                    ThreadUtils.sleep(1000);
                    // Ends the thread once this object is no longer the singleton, for example
                    // after closeConnection, freeInstance or a failed open.
                    if (mInstance != PrinterInstance.this) return;
                    byte[] data =  new byte[100];
                    int length = readBytes(data);//读取到的值
                    Logger.logPlain("checkReceiveData:");
                    if (length <= 0) {
                        continue;
                    }
                    // Caps the buffer near 200 bytes by dropping everything buffered so far. For
                    // example, with 150 bytes held and 60 new, the buffer restarts with just the
                    // 60 new bytes.
                    if (receiverlen + length > 200) {
                        receiverlen = 0;
                    }
                    byte[] mtmpdata = new byte[receiverlen + length];
                    if (receiverlen > 0) {
                        System.arraycopy(receiverbuf, 0, mtmpdata, 0, receiverlen);
                    }
                    System.arraycopy(data, 0, mtmpdata, receiverlen, length);
                    receiverbuf = mtmpdata;
                    receiverlen += length;
                    Logger.logPlain("" + KMString.bytesToHexStr(receiverbuf, receiverlen));
                    while(true) {
                        // A negative position means no frame start was found, so the bytes stay
                        // buffered until more data arrives.
                        int posstart = T20Package.posPREFIX(receiverbuf, receiverlen);
                        if(posstart<0)  {
                            break;
                        }
                        // A null result means the frame starting at posstart is not complete yet;
                        // the loop stops and waits for the next read. The consumed length is then
                        // read from the static usedlen field of T20DataPackage rather than from
                        // tdp.
                        T20Package.T20DataPackage tdp = T20Package.getPackage(receiverbuf, posstart, receiverlen);
                        if (tdp == null) break;
                        int usedlen = T20Package.T20DataPackage.usedlen;
                        Logger.logPlain(""+tdp.mCMD);
                        Bundle b = new Bundle();
                        b.putByteArray("result", data);

                        // Command 1 reports progress from the first data byte. Command 2 reports a
                        // status plus a second byte. Commands 4 and 5 are ignored. Command 8
                        // reports the style as fields split on underscores. Command 9 reports
                        // battery from the first byte. Commands 10, 11, 12 and 14 report their
                        // data as text. Any other command reports PrinterStatus.Other with null
                        // data.
                        switch (tdp.mCMD) {
                            case 1:
                                // 打印进度
                                mcurrProgress = tdp.mData[0];
                                mInstance.receiveCallHandler.onPrintProgress(m_pdev, null, PrintProgress.PrintPageSuccess, mcurrProgress);
                                break;
                            case 2:
                                //接收打印机返回的状态
                                mcurrStatus = PrinterStatus.fromT20(tdp.mData[0]);
                                Logger.logPlain(""+mcurrStatus.toString());
                                mInstance.receiveCallHandler.onPrinterStateChange(m_pdev, mcurrStatus, tdp.mData[1]);
                                // When the printer reports ready with a second byte of 0x01, a
                                // style query is sent at once; its answer comes back later as
                                // command 8.
                                if(mcurrStatus==PrinterStatus.P_IsReady && tdp.mData[1]==0x01) {
                                    //可打印状态：查询样式
                                    mInstance.sendBytesData(CommandT20.CMD_DEVICE_STYLE);
                                }
                                break;
                            case 4:
                            case 5:
                                break;
                            case 8:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.STYLE, respondStyle(new String(tdp.mData).trim()));
                                break;
                            case 9:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.BATTERY,tdp.mData[0]);
                                break;
                            case 10:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.VERSION,new String(tdp.mData));
                                break;
                            case 11:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.SPEED,new String(tdp.mData));
                                break;
                            case 14:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.DENSITY,new String(tdp.mData));
                                break;
                            case 12:
                                mInstance.receiveCallHandler.onPrinterRespond(m_pdev, PrinterRespond.GAPTYPE,new String(tdp.mData));
                                break;
                            default:
                                mInstance.receiveCallHandler.onPrinterStateChange(m_pdev, PrinterStatus.Other, null);
                                break;
                        }

                        //将剩下的部分再保存起来；
                        int mposstart = posstart + usedlen;
                        byte[] remaindata = new byte[receiverlen - mposstart];
                        if (remaindata.length > 0) {
                            System.arraycopy(receiverbuf, mposstart, remaindata, 0, remaindata.length);
                        }
                        receiverbuf = remaindata;
                        receiverlen = receiverbuf.length;

                        Logger.logPlain("" + KMString.bytesToHexStr(receiverbuf));
                    } //while（）
                } catch (Exception e) {
                    receiverlen = 0;
                }
            }
        };
        thread = new Thread(run);
        thread.start();
    }
    /**
     * Trims nothing itself; the caller trims first. For example, text "A_B_C" becomes three
     * elements, and text without underscores becomes a single element.
     */
    private String[] respondStyle(String data) {
        String[] result = data.split("_");
        return result;
    }

    /**
     * 阻塞等待打印机状态，最多等待为timeout时长
     * @param timeout 超时时长
     * @return 获得的打印机状态
     */
    public PrinterStatus syncGetT20PrinterState(int timeout) {
        if (mInstance == null) return PrinterStatus.Fail;

        synchronized(Lock) {
            mcurrStatus = PrinterStatus.Other;
        }
        //问询一次打印机状态，返回在 PrinterStatus
        sendBytesData(CommandT20.CMD_ASK_STATUS);
        while(mcurrStatus==PrinterStatus.Other && timeout>0)  {
            ThreadUtils.sleep(50);
            timeout -= 50;
        }
        Logger.logPlain("时间到，返回！"+mcurrStatus.toString());
        return mcurrStatus;
    }

    /**
     * 同步获取当前的打印机状态
     * 注意：进入这个函数后，异步收数据将被暂停
     *     以免读到的数据，是异步接收处理需要的数据
     * @param timeout 超时时长，单位毫秒
     * @return 获得当前状态；查询超过时间，会返回失败状态 PrinterStatus.Fail
     *
     */
    public PrinterStatus syncGetT20PrinterState2(int timeout) {
        pauseAsyncRespond();  //进入即暂停异步返回

        if (mInstance == null) return PrinterStatus.Fail;
        long tmo = System.currentTimeMillis();
        mInstance.sendBytesData(CommandT20.CMD_ASK_STATUS);
        byte[] readData = new byte[10];
        do {
            readData = new byte[10];
            int len1 = readBytes(readData);
            if (len1 > 0 && readData[0]==0x1E && readData[1]==0x02) {
                break;
            }
        } while(System.currentTimeMillis() - tmo <= timeout);

        resumeAsyncRespond();  //退出重新开启

        //得到的状态
        if(readData[0]==0x1E && readData[1]==0x02) {
            return PrinterStatus.fromT20(readData[2]);
        }
        else {  //超时或返回无效值
            return PrinterStatus.Fail;
        }
    }

    /**
     * Clears the pause flag, which lets a spin-waiting send go on to its next packet.
     */
    public static void resumeWrite() {
        ispausewritedata = false;
    }

    /**
     * Makes multi-packet sends spin after their current packet until resumeWrite or stopWrite is
     * called. Sends shorter than 512 bytes skip the flag check entirely.
     */
    public static void pauseWrite() {
        ispausewritedata = true;
    }

    public static void startWrite() {
        isstopwritedata = false;
    }

    /**
     * Makes the next packet check in a multi-packet send return -3. The flag stays set, so every
     * later send of 512 bytes or more also stops after its first packet, until startWrite clears
     * it.
     */
    public static void stopWrite() {
        isstopwritedata = true;
    }

    /**
     * 对于一般蓝牙连接，这个查询是方式是异步的
     */
    public void chkPrinterStatusAsync() {
        if(receiveCallHandler!=null && mInstance!=null) {
            mInstance.sendBytesData(CommandT20.CMD_ASK_STATUS);
        }
    }

    public BasePrinterPort getConnectDevice() {
        return myPrinterPort;
    }
    /**
     * Builds the Bluetooth instance only when none exists; dev must then be non-null, since its
     * address is read before the null test below. Later calls reuse the existing port whatever
     * device is passed, but still refresh bUsingT10 and m_pdev.
     */
    public synchronized static PrinterInstance getBluetoothInstance(PrinterDevice dev, Handler baseHandler, IKMPrinterCallback callback) {
        if (mInstance == null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(dev.getAddr());
            mInstance = new PrinterInstance(device, baseHandler, callback);//打印
        }
        if(dev!=null && dev.getName()!=null) {
            mInstance.bUsingT10 = SupportedPrinters.isT10Printer(dev.getName(), "");
        }
        mInstance.m_pdev = dev;
        return mInstance;
    }
    /**
     * Requires an existing singleton, since it writes through mInstance directly.
     */
    public synchronized static void setPrinter(PrinterDevice dev) {
        mInstance.m_pdev = dev;
    }

    /**
     * Like the other factories, this returns any existing singleton unchanged. After a Bluetooth
     * connection, for example, it hands back the Bluetooth instance rather than opening USB.
     */
    public synchronized static PrinterInstance getUsbInstance(Context ctx, UsbDevice dev, Handler baseHandler) {
        if (mInstance == null) {
            mInstance = new PrinterInstance(ctx, dev, baseHandler);
        }
        return mInstance;
    }

    public synchronized static PrinterInstance getWifiInstance(String ip, int port, Handler baseHandler) {
        if (mInstance == null) {
            mInstance = new PrinterInstance(ip, port, baseHandler);
        }
        return mInstance;
    }

    public synchronized static PrinterInstance getSerialInstance(File device, int baudrate, int flags, Handler baseHandler) {
        if (mInstance == null) {
            mInstance = new PrinterInstance(device, baudrate, flags, baseHandler);
        }
        return mInstance;
    }

    /**
     * A failed open clears the singleton, so the next factory call builds a fresh instance. For
     * Bluetooth, this also makes the old receive thread exit.
     */
    public boolean openConnection() {
        if (myPrinterPort == null) {
            Logger.logError("printer", "no do_init the printer and myPrinterPort is null");
            return false;
        }
        boolean flag = myPrinterPort.open();
        if (!flag) {
            mInstance = null;
        }
        return flag;
    }

    /**
     * Clears the singleton even when there is no port to close.
     */
    public void closeConnection() {
        if (myPrinterPort == null) {
            Logger.logError("printer", "close failed! myPrinterPort is null");
        } else {
            myPrinterPort.close();
        }
        mInstance = null;
    }

    /**
     * 发送数据
     * BLE需要分包 每次不超过512个字节发送
     * @param listData
     * @return
     */
    public int sendBytesDataBLE(ArrayList<byte[]> listData) {
        if (myPrinterPort == null) {
            Logger.logError(TAG, "sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        // 如果数据为空，返回错误码
        if (listData == null || listData.size() == 0) {
            Logger.logWarn(TAG, "sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }

        ArrayList<byte[]> readyToSendData = new ArrayList<>();
        byte[] temp = {};
        int currPacketLength = 0;
        for (byte[] data : listData) {
            // Flushes the current batch before adding an array that would push it past PACKSIZE.
            // The array then starts the next batch.
            if (currPacketLength + data.length > PACKSIZE) {
                readyToSendData.add(temp);
                temp = new byte[]{};
                currPacketLength = 0;
            }
            currPacketLength += data.length;
            byte[] result = new byte[temp.length + data.length];
            System.arraycopy(temp, 0, result, 0, temp.length);
            System.arraycopy(data, 0, result, temp.length, data.length);
            temp = result;
        }
        // 加入最后剩下的数据
        if (temp.length > 0) {
            readyToSendData.add(temp);
        }
        int i=0;
        for (byte[] data1 : readyToSendData) {
            if (myPrinterPort.write(data1) < 0) {
                // 发送失败，返回错误码
                return -3;
            }
            i++;
            Logger.logPlain(""+i+"/"+readyToSendData.size());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isstopwritedata) {
                return -3;
            }
            // Spins without sleeping while paused, and returns -3 if stop is raised during the
            // pause.
            while (ispausewritedata) {
                if (isstopwritedata) {
                    return -3;
                }
            }
        }

        // Returns the number of input arrays, not the number of bytes written.
        return listData.size();
    }

    /**
     * 发送数据
     *
     * @param srcData
     * @return
     */
    public int sendBytesData(byte[] srcData) {
        if (myPrinterPort == null) {
            Logger.logError(TAG, "sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        // 如果数据为空，返回错误码
        if (srcData == null || srcData.length == 0) {
            Logger.logWarn(TAG, "sendBytesData failed! srcData is null or srcData has no srcData!");
            return -2;
        }

        Log.d(TAG, "");
        int srcDataTotalLen = srcData.length;
        int packetCount = srcDataTotalLen / PACKSIZE;
        // One 512-byte buffer is reused for every full packet, and each copy overwrites the
        // previous contents.
        byte[] temp1 = new byte[PACKSIZE];
        byte[] temp2 = new byte[srcDataTotalLen - packetCount * PACKSIZE];
        if (packetCount >= 1) {
            for (int i = 0; i <= packetCount - 1; i++) {
                System.arraycopy(srcData, i * PACKSIZE, temp1, 0, PACKSIZE);
                myPrinterPort.write(temp1);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stop and pause are checked after each full packet's 20 ms sleep, so a stopped
                // send can leave a partial job on the printer.
                if (isstopwritedata)
                    return -3;
                while (ispausewritedata) {
                    if (isstopwritedata) {
                        return -3;
                    }
                }
            } //for()
            System.arraycopy(srcData, packetCount * PACKSIZE, temp2, 0, srcData.length - PACKSIZE * packetCount);
            if (myPrinterPort.write(temp2) < 0) {
                // 发送失败，返回错误码
                return -3;
            }
        } else {
            // Data under 512 bytes goes out in a single write, with no sleep and no stop or pause
            // check.
            if (myPrinterPort.write(srcData) < 0) {
                // 发送失败，返回错误码
                return -3;
            }
        }

        // 发送成功，返回统计数据
        return srcData.length;
    }

    /**
     * 默认的读取函数
     *
     * @return -1 打印端口为空  -2 缓冲区为空
     */
    public int readBytes(byte[] buffer) {
        if (myPrinterPort == null) {
            Logger.logPlain("sendBytesData failed! myPrinterPort is null");
            return -1;
        }
        if (buffer == null || buffer.length == 0) {
            Logger.logPlain("buffer is null");
            return -2;
        }
        return myPrinterPort.read(buffer, 50);
    }

    /**
     * 打印文字
     *
     * @param str
     */
    public int printText(String str) {
        byte[] srcData = null;
        try {
            if (TextUtils.isEmpty(charsetName)) {
                srcData = str.getBytes();
            } else {
                srcData = str.getBytes(charsetName);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendBytesData(srcData);
    }

    /**
     * 打印图片
     *
     * @param bitmap 图片的bitmap
     * @param align  对齐方式 PAlign类中的对齐方式
     * @param sidex  左上角x坐标
     */
    public void printImage(Bitmap bitmap, PrinterConstants.PAlign align, int sidex, boolean compressEnable) {

        byte[] printerBytes = compressEnable ? Utils.compressBitmap2PrinterBytes(bitmap, align, sidex) : Utils.bitmap2PrinterBytes(bitmap, align, sidex);

        sendBytesData(printerBytes);
    }

    /**
     * 打印彩色图像，变成灰度打印
     *
     * @param image       待打印的图像bitmap对象
     * @param align       对齐方式 PAlign类中的对齐方式
     * @param sidex       左上角x坐标
     * @param isGrayImage true:图像灰度化 false:二值化处理
     */
    public void printColorImg2Gray(Bitmap image, PrinterConstants.PAlign align, int sidex, boolean isGrayImage) {
        byte[] printerBytes = Utils.convertGreyImg(image, align, sidex, isGrayImage);

        sendBytesData(printerBytes);
    }

    /**
     * 打印针式打印机图片
     *
     * @param bitmap  图片的bitamp
     * @param dpiMode 图像精度
     */
    public void printImageStylus(Bitmap bitmap, int dpiMode) {
        sendBytesData(Utils.bitmap2PrinterBytes_stylus(bitmap, dpiMode, 0));
    }
    public void printImageStylus(Bitmap bitmap, int dpiMode, int startX) {
        sendBytesData(Utils.bitmap2PrinterBytes_stylus(bitmap, dpiMode, startX));
    }

    /**
     * 打印表格
     *
     * @param table
     */
    public void printTable(Table table) {
        printText(table.getTableText());
    }

    /**
     * 打印条码
     *
     * @param code
     */
    public int printBarCode(Barcode code) {
        return sendBytesData(code.getBarcodeData());
    }

    /**
     * Label paper width in dots, 576 by default. drawLine, drawBorder, and both area drawText
     * overloads use it to clamp x extents.
     */
    private int paperWidth = 576;

    /**
     * 获取纸张宽度
     *
     */
    public int getPaperWidth() {
        return paperWidth;
    }

    /**
     * 设置纸张宽度
     *
     */
    public void setPaperWidth(int newPaperWidth) {
        paperWidth = newPaperWidth;
    }

    /**
     * 页面设置
     *
     * @param paper_width
     * @param label_height
     * @param label_gap
     */
    public void pageSetup(PrinterConstants.LablePaperType paper_width, int label_height, int label_gap) {
        switch (paper_width.ordinal()) {
            case 1:
                this.setPaperWidth(576);
                break;
            case 2:
                this.setPaperWidth(724);
                break;
            case 3:
                this.setPaperWidth(384);
                break;
        }
        printText(LabelPrint.label_set_page(label_height, label_gap, 0));
    }

    /**
     * Border width remembered from the last drawBorder or drawBorderTSPL call. The area text
     * methods use it to widen and clamp the right edge.
     */
    private int mLineWidth = 0;

    /**
     * 画线
     *
     * @param line_width
     * @param x0
     * @param y0
     * @param width
     * @param length
     */
    public void drawLine(int line_width, int x0, int y0, int width, int length, boolean pattern) {
        if (width + line_width > this.paperWidth) {
            width = this.paperWidth - line_width;
        }
        line_width = (line_width > 5) ? 1 : line_width;
        printText(LabelPrint.label_put_lines(line_width, x0, y0, width, length, pattern));
    }

    /**
     * 画矩形
     *
     * @param line_width
     * @param x0
     * @param y0
     * @param width
     * @param length
     */
    public void drawBorder(int line_width, int x0, int y0, int width, int length) {
        if (width + line_width > this.paperWidth) {
            width = this.paperWidth - line_width;
        }
        line_width = (line_width > 5) ? 1 : line_width;
        mLineWidth = line_width;
        printText(LabelPrint.label_put_box(line_width, x0, y0, width, length));
    }

    /**
     * 画标签内容
     *
     * @param x0           打印文本x坐标
     * @param y0           打印文本y坐标
     * @param print_text   打印内容
     * @param font_size    字体大小
     * @param rotate_angle 旋转角度
     * @param extend_width 扩展宽度
     * @param model        字体类型
     * @param reverse      0 ~ 2，超出范围按0处理
     */
    public void drawText(int x0, int y0, String print_text, PrinterConstants.LableFontSize font_size, PrinterConstants.PRotate rotate_angle, int extend_width, int model, int reverse) {
        LabelPrint.FontSize font = new LabelPrint.FontSize();
        font.getFontAndSize(font_size);
        if (reverse < 0 || reverse > 2) {
            reverse = 0;
        }

        printText(LabelPrint.label_put_text(x0, y0, print_text, font.getFont(), font.getSize(), rotate_angle, extend_width, reverse, model));
    }

    /**
     * 画标签内容  画标签内容
     *
     * @param area_start_x 内容起始X坐标
     * @param area_end_x   内容结束X坐标
     * @param area_start_y 内容起始Y坐标
     * @param area_end_y   内容结束Y坐标
     * @param align        文本对齐
     * @param valign       垂直对齐
     * @param print_text   打印内容
     * @param font_size    字体大小
     * @param only_number  数字模式
     * @param inverse      是否反色 0：不反色  1：反色
     * @param model        字体类型  0 ~ 2
     * @param rotate_angle 旋转角度
     */
    public void drawText(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PrinterConstants.PAlign align, PrinterConstants.PAlign valign, String print_text, PrinterConstants.LableFontSize font_size, int only_number, int inverse, int model, int extend_width, PrinterConstants.PRotate rotate_angle) {
        // Extends the right edge by the last border width, then pulls it back inside the paper.
        // For example, with paper 576 and mLineWidth 3, an area_end_x of 570 gives 573, and 575
        // gives 578, which is clamped to 573.
        int end_x = area_end_x + mLineWidth; //最后一根线宽
        if (end_x > this.paperWidth) {
            end_x = this.paperWidth - mLineWidth;
        }

        int area_width = end_x - area_start_x;
        int area_height = area_end_y - area_start_y;
        // Line height in dots by font-size ordinal. Ordinals 0 and 2, and any not listed, keep 24.
        int height = 24;
        switch (font_size.ordinal()) {
            case 1:
                height = 16;
                break;
            case 3:
                height = 32;
                break;
            case 4:
                height = 48;
                break;
            case 5:
                height = 64;
                break;
            case 6:
                height = 72;
                break;
            case 7:
                height = 96;
                break;
        }

        // Utils.dealContent splits the text into lines that fit the area. Each entry maps a line
        // index to a pair: element 0 is parsed as the line's pixel width, and element 1 is the
        // text that gets printed.
        Map<Integer, String[]> contentMap = Utils.dealContent(print_text, area_width, area_height, font_size);
        for (int i = 0; i < contentMap.size(); i++) {
            int text_x;
            if (align == PrinterConstants.PAlign.CENTER) {
                int text_align = (area_width - Integer.parseInt(contentMap.get(i)[0])) / 2;
                text_x = text_align + area_start_x; //X轴方向在打印区域内如何对齐
            } else if (align == PrinterConstants.PAlign.END) {
                int text_align = area_width - Integer.parseInt(contentMap.get(i)[0]);
                text_x = text_align + area_start_x;
            } else {
                text_x = area_start_x;
            }

            int text_y;
            // Vertical centering uses the height of the whole block of lines. For example, an area
            // 200 high with three lines of 24 gives a top of area_start_y plus 64.
            if (valign == PrinterConstants.PAlign.CENTER) {
                //y轴对齐方式
                int valign_end = (area_height - contentMap.size() * height) / 2;
                text_y = valign_end + area_start_y;
            } else if (valign == PrinterConstants.PAlign.END) {
                text_y = area_end_y - contentMap.size() * height;
            } else {
                text_y = area_start_y;
            }
            Log.i(TAG, "area_start_x:" + area_start_x + "area_end_x" + end_x + "areaWidth:" + area_width + "text_x:" + text_x + "" + Integer.parseInt(contentMap.get(i)[0]));

            int plus_y = 0;
            if (i == 0) {
                int y = (height * i);
                text_y = text_y + y;
                plus_y = 0;
            } else {
                int y = (height * i);
                text_y = text_y + y;
                plus_y = 3 * i;
            }

            if (model < 0 || model > 2) {
                model = 0;
            }

            // Each line goes through the single-point overload with reverse fixed at 0; inversion
            // is handled separately below.
            drawText(text_x, text_y + plus_y, contentMap.get(i)[1], font_size, rotate_angle, extend_width, model, 0);
            // For inverse 1, an INVERSE-LINE command is sent after each line. It spans from
            // area_start_x to end_x, where end_x is held under 576 minus the border width and then
            // pulled in by that width, and it runs from area_start_y, moved down by the border
            // width, to area_end_y.
            if (inverse == 1) {
                int pullX;
                end_x = (end_x + mLineWidth > 576) ? 576 - mLineWidth : end_x;

                end_x = end_x - mLineWidth;
                pullX = area_start_x;

                area_start_y = area_start_y + mLineWidth;
                String txt_inverse = "INVERSE-LINE " + pullX + " " + area_start_y + " " + end_x + " " + area_start_y + " " + (area_end_y - area_start_y) + "\r\n";
                printText(txt_inverse);
                Log.i("", txt_inverse);
            }
        }
    }

    /**
     * 画一维码
     *
     * @param x0            图片x坐标
     * @param y0            图片y坐标
     * @param barcode_value 条形码数值
     * @param barcode_type  条形码类型
     * @param rotate_angle  旋转角度
     * @param width_line    宽窄指令
     * @param barcode_high  一维码高度
     */
    public void drawBarCode(int x0, int y0, String barcode_value, PrinterConstants.PBarcodeType barcode_type, int width_line, int barcode_high, PrinterConstants.PRotate rotate_angle) {
        String barcode_type_t;
        switch (barcode_type.ordinal()) {
            case 5:
                barcode_type_t = "39";
                break;
            case 6:
                barcode_type_t = "";
                break;
            case 7:
                barcode_type_t = "";
                break;
            case 8:
                barcode_type_t = "UPCA";
                break;
            case 11:
                barcode_type_t = "93";
                break;
            case 13:
                barcode_type_t = "CODABAR";
                break;
            default:
                barcode_type_t = "128";
                break;
        }

        printText(LabelPrint.label_put_barcode(x0, y0, barcode_value, barcode_type_t, rotate_angle == PrinterConstants.PRotate.Rotate_0 ? 0 : 1, width_line, barcode_high));
    }

    /**
     * 画一维码
     *
     * @param area_start_x  一维码起始X坐标
     * @param area_end_x    一维码结束X坐标
     * @param area_start_y  一维码起始Y坐标
     * @param area_end_y    一维码结束Y坐标
     * @param align         文本对齐
     * @param valign        垂直对齐
     * @param plus_x        保留参数
     * @param plus_y        保留参数
     * @param barcode_value 条形码数值
     * @param barcode_type  条形码类型
     * @param width_line    宽窄指令x
     * @param barcode_high  一维码高度y
     * @param rotate_angle  旋转角度
     */
    public void drawBarCode(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PrinterConstants.PAlign align, PrinterConstants.PAlign valign, int plus_x, int plus_y, String barcode_value, PrinterConstants.PBarcodeType barcode_type, int width_line, int barcode_high, PrinterConstants.PRotate rotate_angle) {
        // 水平对齐代码：0 起始，1 居中，2 末尾
        int align_x = 0;
        if (align == PrinterConstants.PAlign.CENTER) {
            align_x = 1;
        } else if (align == PrinterConstants.PAlign.END) {
            align_x = 2;
        }

        int align_y = 0;
        if (valign == PrinterConstants.PAlign.CENTER) {
            int text_align = (area_end_y - area_start_y - barcode_high) / 2;
            align_y = text_align + area_start_y; //y轴对齐方式
        } else if (valign == PrinterConstants.PAlign.END) {
            align_y = area_end_y - barcode_high;
        } else {
            align_y = area_start_y;
        }

        // Unlike the other drawBarCode overload, this one maps types by enum identity, so it does
        // not depend on constant order. Types not listed stay "128".
        String barcode_type_t = "128";
        if (barcode_type == PrinterConstants.PBarcodeType.CODABAR) {
            barcode_type_t = "CODABAR";
        } else if (barcode_type != PrinterConstants.PBarcodeType.CODE128) {
            if (barcode_type == PrinterConstants.PBarcodeType.CODE39) {
                barcode_type_t = "39";
            } else if (barcode_type == PrinterConstants.PBarcodeType.CODE93) {
                barcode_type_t = "93";
            } else if (barcode_type == PrinterConstants.PBarcodeType.JAN8_EAN8) {
                barcode_type_t = "";
            } else if (barcode_type == PrinterConstants.PBarcodeType.JAN3_EAN13) {
                barcode_type_t = "";
            } else if (barcode_type == PrinterConstants.PBarcodeType.UPC_A) {
                barcode_type_t = "UPCA";
            } else if (barcode_type == PrinterConstants.PBarcodeType.UPC_E) {
                barcode_type_t = "UPCE";
            }
        }

        // Sends the area and alignment code as a first line, followed by the barcode line with
        // type, narrow width, a fixed 2, height, x, computed y and value.
        String str1 = "" + area_start_x + " " + area_start_y + " " + area_end_x + " " + area_end_y + " " + align_x + "\r\n";
        Log.i("", str1);
        printText(str1);

        String str = rotate_angle == PrinterConstants.PRotate.Rotate_0 ? "" : "";
        str += " " + barcode_type_t + " " + width_line + " 2 " + barcode_high + " " + area_start_x + " " + align_y + " " + barcode_value + "\r\n";
        printText(str);

        Log.i("", str);

        printText("");
        Log.i("", "");
    }


    /**
     * 画二维码
     *
     * @param x0       打印文本x坐标
     * @param y0       打印文本y坐标
     * @param code_str 二维码的内容
     * @param scalex   模块像素
     * @param ecl      容错率  0(7%), 1（15%）, 2(25%）, 3（30%）
     */
    public void drawQrCode(int x0, int y0, String code_str, PrinterConstants.PRotate rotate_angle, int scalex, int ecl) {
        String qrCode;
        switch (ecl) {
            case 3:
                qrCode = "";
                break;
            case 2:
                qrCode = "";
                break;
            case 1:
                qrCode = "";
                break;
            case 0:
            default:
                qrCode = "";
                break;
        }

        String str = rotate_angle == PrinterConstants.PRotate.Rotate_0 ? "" : "";
        str += x0 + " " + y0 + "" + scalex + "\r\n" + qrCode + "" + code_str + "";
        printText(str);

        Log.i("", str);
    }


    /**
     * 画图形
     *
     * @param x0     打印文本x坐标
     * @param y0     打印文本y坐标
     * @param width  图片的宽度
     * @param height 图片的高度
     * @param temp   图片的bitamp
     */
    public void drawGraphic(int x0, int y0, int width, int height, Bitmap temp) {
        String image_cmd = "" + ((temp.getWidth() % 8 == 0) ? temp.getWidth() / 8 : temp.getWidth() / 8 + 1) + " " + temp.getHeight() + " " + (x0 - 12) + " " + (y0 - 32) + " " + LabelPrint.bmp2str(temp);
        printText(image_cmd);

        Log.i("", image_cmd);
    }

    /**
     * 画图形
     *
     * @param area_start_x 图片起始X坐标
     * @param area_start_y 图片起始Y坐标
     * @param area_end_x   图片结束X坐标
     * @param area_end_y   图片结束Y坐标
     * @param align        文本对齐
     * @param valign       垂直对齐
     * @param width        图片的宽度
     * @param height       图片的高度
     * @param bitmap       图片的bitamp
     */
    public void drawGraphic(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PrinterConstants.PAlign align, PrinterConstants.PAlign valign, int width, int height, Bitmap bitmap) {

        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int bitmapH = bitmap2.getHeight();
        int bitmapW = bitmap2.getWidth();
        int align_x = area_start_x;
        if (align == PrinterConstants.PAlign.CENTER) {
            int text_align = (area_end_x - area_start_x - bitmapW) / 2;
            align_x = text_align + area_start_x;  //X轴对齐方式
        } else if (align == PrinterConstants.PAlign.END) {
            align_x = area_end_x - bitmapW;
        }

        int align_y = area_start_y;
        if (valign == PrinterConstants.PAlign.CENTER) {
            int text_align = (area_end_y - area_start_y - bitmapH) / 2;
            align_y = text_align + area_start_y; //y轴对齐方式
        } else if (valign == PrinterConstants.PAlign.END) {
            align_y = area_end_y - bitmapH;
        }
        drawGraphic(align_x, align_y, bitmap2.getWidth(), bitmap2.getHeight(), bitmap2);
    }

    /**
     * 打印 标签打印指令
     *
     * @param rotate_angle 旋转角度
     * @param num          打印张数
     */
    public void print(PrinterConstants.PRotate rotate_angle, int num) {
        printText(LabelPrint.label_print(rotate_angle, num));
    }
    //======================================基础参数设置===========================================================
    //纸张宽度

    private int paperWidthTSPL = 440;


    public int getPaperWidthTSPL() {
        return paperWidthTSPL;
    }

    /**
     * 设置纸张宽度
     *
     */
    public void setPaperWidthTSPL(int newPaperWidthTSPL) {
        paperWidthTSPL = newPaperWidthTSPL;
    }

    /**
     * Fixed TSPL page height in pixels, used only as the upper bound in the argument checks.
     */
    private final int paperHeightTSPL = 1500;//px

    /**
     * 页面设置
     *
     * @param pageWidth 页面宽度
     * @param pageHeight 页面高度
     * @param gapHeight 定位间隙值
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void pageSetupTSPL(int pageWidth, int pageHeight, int gapHeight) throws WriteException, PrinterPortNullException, ParameterErrorException {
        switch (pageWidth) {
            case 0:
                this.setPaperWidthTSPL(448);
                break;
            case 1:
                this.setPaperWidthTSPL(640);
                break;
            case 2:
                this.setPaperWidthTSPL(800);
                break;

        }
        int result = printText(LabelPrint.label_set_pageTSPL(pageHeight, gapHeight));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }

    }

    /**
     * 画线
     *
     * @param areaStartX    x坐标
     * @param areaStartY    y坐标
     * @param width     宽度  必须大于0
     * @param length    高度  必须大于0
     */
    public void drawLineTSPL(int areaStartX, int areaStartY, int width, int length) throws Exception {

        if (areaStartX < 0 || areaStartY < 0 || width < 0 || width == 0 || length < 0 || length == 0 ) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY == paperHeightTSPL || areaStartY > paperHeightTSPL || width>paperWidthTSPL || length>paperHeightTSPL) {
            throw new ParameterErrorException("");
        }


        if (width > 5 && length > 5) {
            throw new ParameterErrorException("");
        }


        int result = this.printText(LabelPrint.label_put_linesTSPL(areaStartX, areaStartY, width, length));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }
    }

    /**
     * 画矩形
     *
     * @param lineWidth 线宽 1 ~ 5
     * @param areaStartX    x坐标 不能大于纸宽
     * @param areaStartY    y坐标 不能大于纸高
     * @param width     矩形宽度 小于纸宽
     * @param height    矩形高度 小于纸高
     */
    public void drawBorderTSPL(int lineWidth, int areaStartX, int areaStartY, int width, int height) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (areaStartX < 0 || areaStartY < 0 || width < 0 || height < 0 ) {
            throw new ParameterErrorException("");
        }
        if ( areaStartX> paperWidthTSPL || areaStartX == paperWidthTSPL ||  areaStartY ==paperHeightTSPL || areaStartY > paperHeightTSPL  || width > paperWidthTSPL || height > paperHeightTSPL) {
            throw new ParameterErrorException("");
        }
        if( width==0 || height==0 || lineWidth <0 || lineWidth==0 || lineWidth>5){
            throw new ParameterErrorException("");
        }

        mLineWidth = lineWidth;

        int result = printText(LabelPrint.label_put_boxTSPL(lineWidth, areaStartX, areaStartY, width, height));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }
    }

    /**
     * 画圆
     *
     * @param lineWidth  线宽 1 ~ 5
     * @param areaStartX x坐标 不能大于纸宽
     * @param areaStartY y坐标 不能大于纸高
     * @param diameter 圆的直径 小于纸宽
     */
    public void drawCircleTSPL(int lineWidth, int areaStartX, int areaStartY, int diameter) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (lineWidth < 0 ||lineWidth==0||areaStartX < 0 || areaStartX==0 || areaStartY < 0 || areaStartY ==0|| diameter < 0 || diameter ==0) {
            throw new ParameterErrorException("");
        }
        if ( areaStartX> paperWidthTSPL || areaStartX == paperWidthTSPL||  areaStartY==paperHeightTSPL || areaStartY> paperHeightTSPL || diameter==paperHeightTSPL || diameter >paperHeightTSPL ||diameter>paperWidthTSPL  || lineWidth > 5) {
            throw new ParameterErrorException("");
        }


        int result = printText(LabelPrint.label_put_circleTSPL(areaStartX, areaStartY, diameter, lineWidth));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }


    }

    /**
     * 画文字
     *
     * @param areaStartX    x坐标 不能超过纸宽
     * @param areaStartY    y坐标 不能超过纸高
     * @param isBold 是否加粗
     * @param widthX 字体宽度
     * @param heightY 字体高度
     * @param rotateAngle 旋转角度
     * @param printText 打印内容
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void drawTextTSPL(int areaStartX, int areaStartY, boolean isBold, int widthX, int heightY, PrinterConstants.PRotate rotateAngle, String printText) throws WriteException, PrinterPortNullException, ParameterErrorException {

        if (areaStartX < 0 || areaStartY < 0 ) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY > paperHeightTSPL || areaStartY == paperHeightTSPL || widthX<1 || heightY<1) {
            throw new ParameterErrorException("");
        }

        if(widthX>4 || heightY>4){
            throw new ParameterErrorException("");
        }


        int result = printText(LabelPrint.label_put_textTSPL(areaStartX, areaStartY, isBold, widthX, heightY, rotateAngle, printText));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }

    }

    /**
     * 画文字
     *
     * @param startX    x坐标 不能超过纸宽
     * @param startY    y坐标 不能超过纸高
     * @param endX    x坐标 不能超过纸宽
     * @param endY    y坐标 不能超过纸高
     * @param align 水平对齐方式
     * @param valign 垂直对齐方式
     * @param isBold 是否加粗
     * @param widthX 字体宽度
     * @param heightY 字体高度
     * @param rotateAngle 旋转角度
     * @param print_text 打印内容
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void drawTextTSPL(int startX, int startY, int endX, int endY, PrinterConstants.PAlign align ,PrinterConstants.PAlign valign, boolean isBold, int widthX, int heightY, PrinterConstants.PRotate rotateAngle, String print_text) throws WriteException, PrinterPortNullException, ParameterErrorException {

        if (startX < 0 || startY < 0 ||endX<0||endX==0||endY<0||endY==0) {
            throw new ParameterErrorException("");
        }
        if (startX > paperWidthTSPL || startX == paperWidthTSPL || startY == paperHeightTSPL || startY > paperHeightTSPL||endX>paperWidthTSPL ||endY>paperHeightTSPL || widthX<1 || widthX>4 || heightY<1||heightY>4||print_text==null||print_text.equals("")) {
            throw new ParameterErrorException("");
        }

        int end_x = endX + mLineWidth; //最后一根线宽
        if (end_x > this.paperWidth) {
            end_x = this.paperWidth - mLineWidth;
        }
        int area_width = end_x - startX;
        int area_height = endY - startY;

        // Line height grows 24 dots per vertical scale step: 1 gives 24, 2 gives 48, 3 gives 72,
        // and 4 gives 96.
        int height = 24;
        switch (heightY) {
            case 2:
                height = 48;
                break;
            case 3:
                height = 72;
                break;
            case 4:
                height = 96;
                break;
        }

        // Lines are wrapped by Utils.dealContentTL using widthX. Null entries are skipped, but
        // they still count in contentMap.size() for vertical placement.
        Map<Integer, String[]> contentMap = Utils.dealContentTL(print_text, area_width, area_height, widthX);
        for (int i = 0; i < contentMap.size(); i++) {
            String[] line = contentMap.get(i);
            if (line == null) {
                continue;
            }

            int text_x;
            if (align == PrinterConstants.PAlign.CENTER) {
                int text_align = (area_width - Integer.parseInt(line[0])) / 2;
                text_x = text_align + startX; //X轴方向在打印区域内如何对齐
            } else if (align == PrinterConstants.PAlign.END) {
                int text_align = area_width - Integer.parseInt(line[0]);
                text_x = text_align + startX;
            } else {
                text_x = startX;
            }

            int text_y;
            if (valign == PrinterConstants.PAlign.CENTER) {
                //y轴对齐方式
                int valign_end = (area_height - contentMap.size() * height) / 2;
                text_y = valign_end + startY;
            } else if (valign == PrinterConstants.PAlign.END) {
                text_y = endY - contentMap.size() * height;
            } else {
                text_y = startY;
            }

            Log.i(TAG, "area_start_x:" + startX + "area_end_x" + end_x + "areaWidth:" + area_width + "text_x:" + text_x + "" + Integer.parseInt(contentMap.get(i)[0]));

            if(i == 0) {
                int y = (height * i);
                text_y = text_y + y;
            } else{
                int y = (height * i);
                text_y = (text_y + y) + (3*i);
            }

            // Each line is checked again by the single-line overload. If a line lands outside the
            // paper, ParameterErrorException is thrown after the earlier lines have already been
            // sent.
            drawTextTSPL(text_x , text_y  ,isBold, widthX, heightY, rotateAngle, line[1]);
        }

    }

    /**
     * 画1D条码
     *
     * @param areaStartX     x坐标  不能超过纸宽
     * @param areaStartY     y坐标  不能超过纸高
     * @param barcodeType 条码类型
     * @param targetHeight   条码高度  非0，且不超过纸高
     * @param humanPrintable 可读标志
     * @param rotateAngle 旋转角度
     * @param widthLine   窄条相对宽度 1 ~ 3
     * @param barWidth    条码宽窄比 1 ~ 7
     * @param barcodeData 条码数据
     */
    public void drawBarCodeTSPL(int areaStartX, int areaStartY, PrinterConstants.PBarcodeType barcodeType, int targetHeight, boolean humanPrintable, PrinterConstants.PRotate rotateAngle, int widthLine, int barWidth, String barcodeData) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (areaStartX < 0 || areaStartY < 0) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY == paperHeightTSPL || areaStartY > paperHeightTSPL || targetHeight <0 ||targetHeight>paperHeightTSPL || targetHeight==0) {
            throw new ParameterErrorException("");
        }
        if (widthLine < 1 || widthLine > 3 || barWidth < 1 || barWidth >7 || barcodeData==null||barcodeData.equals("")) {
            throw new ParameterErrorException("");
        }

        String codeTSPL;

        switch (barcodeType.ordinal()) {
            case 3:
                codeTSPL = "UPCE+5";
                break;
            case 4:
                codeTSPL = "";
                break;
            case 5:
                codeTSPL = "39";
                break;
            case 6:
                codeTSPL = "";
                break;
            case 7:
                codeTSPL = "";
                break;
            case 8:
                codeTSPL = "UPCA";
                break;
            case 11:
                codeTSPL = "93";
                break;
            case 13:
                codeTSPL = "CODA";
                break;
            default:
                codeTSPL = "128";
                break;
        }
        int rotateAngleTmp = 0;
        if (rotateAngle == PrinterConstants.PRotate.Rotate_90) {
            rotateAngleTmp = 90;
        } else if (rotateAngle == PrinterConstants.PRotate.Rotate_180) {
            rotateAngleTmp = 180;
        } else if (rotateAngle == PrinterConstants.PRotate.Rotate_270) {
            rotateAngleTmp = 270;
        }

        int result = printText(LabelPrint.label_put_drawBarcodeTSPL(areaStartX, areaStartY,codeTSPL, targetHeight, (humanPrintable ? 1 : 0), rotateAngleTmp,widthLine, barWidth, barcodeData));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }
    }

    /**
     *画二维码
     * @param areaStartX
     * @param areaStartY
     * @param type
     * @param EccLevelZCM 纠错等级
     * @param model 模式
     * @param rotateAngle 旋转角度
     * @param qrcodeData 打印内容
     */
    public void draw2DBarCodeTSPL(int areaStartX, int areaStartY, PrinterConstants.TwoDarCodeType type, int EccLevelZCM,int model, PrinterConstants.PRotate rotateAngle, String qrcodeData) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (areaStartX < 0 ) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY < 0 || areaStartY > paperHeightTSPL || areaStartY ==paperHeightTSPL) {
            throw new ParameterErrorException("");
        }

        int rotateAngleTmp = 0;
        if (rotateAngle == PrinterConstants.PRotate.Rotate_0) {
            rotateAngleTmp = 0;
        }else if(rotateAngle == PrinterConstants.PRotate.Rotate_90){
            rotateAngleTmp = 90;
        } else if (rotateAngle ==PrinterConstants.PRotate.Rotate_180) {
            rotateAngleTmp = 180;
        }else if(rotateAngle == PrinterConstants.PRotate.Rotate_270){
            rotateAngleTmp = 270;
        }

        if (type ==PrinterConstants.TwoDarCodeType.QR) {
            if ( EccLevelZCM < 0 || EccLevelZCM > 3  || model <1 || model>6) {
                throw new ParameterErrorException("");
            }

            String EccLevelZCMTmp = "";
            if (EccLevelZCM == 0) {
                EccLevelZCMTmp = "";
            }else if(EccLevelZCM == 1){
                EccLevelZCMTmp = "";
            } else if (EccLevelZCM == 2) {
                EccLevelZCMTmp = "";
            }else if(EccLevelZCM == 3){
                EccLevelZCMTmp = "";
            }

            printText(LabelPrint.label_put_drawQrcodeTSPL(areaStartX, areaStartY, EccLevelZCMTmp, model, rotateAngleTmp, qrcodeData));

        }else if(type == PrinterConstants.TwoDarCodeType.DMATRIX){
            if (EccLevelZCM <= 0 || EccLevelZCM == 0 || EccLevelZCM >paperHeightTSPL || model <= 0 ||model == 0 || model> paperWidthTSPL) {
                throw new ParameterErrorException("");
            }
            printText(LabelPrint.label_put_drawDataMatrixTSPL(areaStartX, areaStartY, model, EccLevelZCM, qrcodeData));
        }else if(type ==PrinterConstants.TwoDarCodeType.PDF417){

            if (EccLevelZCM <= 0 || EccLevelZCM == 0 || EccLevelZCM >paperHeightTSPL || model <= 0 ||model == 0 || model > paperWidthTSPL) {
                 throw new ParameterErrorException("");
            }
            int result = printText(LabelPrint.label_put_drawPDF417TSPL(areaStartX, areaStartY, model, EccLevelZCM,rotateAngle, qrcodeData));

            if (result == -1) {
                throw new PrinterPortNullException("");
            } else if (result == -3) {
                throw new WriteException("");
            }
        }
    }

    /**
     * 画图
     * @param areaStartX
     * @param areaStartY
     * @param model
     * @param bitmap 位图
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void drawBitmapTSPL(int areaStartX, int areaStartY, int model, Bitmap bitmap) throws WriteException, PrinterPortNullException, ParameterErrorException {

        if (areaStartX < 0 || areaStartY < 0 ) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY == paperHeightTSPL || areaStartY > paperHeightTSPL || model < 0 || model >2) {
            throw new ParameterErrorException("");
        }

        int result = printText(LabelPrint.label_put_drawGraphicTSPL(areaStartX, areaStartY, bitmap.getWidth() / 8, bitmap.getHeight(), model));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }

        int result_w2i = sendBytesData(LabelPrint.bitmap2PrinterBytes(bitmap, bitmap.getWidth() / 8, bitmap.getHeight(), 2));
        if (result_w2i == -1) {
            throw new PrinterPortNullException("");
        } else if (result_w2i == -3) {
            throw new WriteException("");
        }
        int result_wbits = printText("\r\n");
        if (result_wbits == -1) {
            throw new PrinterPortNullException("");
        } else if (result_wbits == -3) {
            throw new WriteException("");
        }
    }


    /**
     * 画图
     * @param areaStartX
     * @param areaStartY
     * @param endX
     * @param endY
     * @param align
     * @param valign
     * @param model
     * @param bitmap 位图
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void drawBitmapTSPL(int areaStartX, int areaStartY, int endX ,int endY, PrinterConstants.PAlign align, PrinterConstants.PAlign valign, int model, Bitmap bitmap) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (areaStartX < 0 || areaStartY < 0  || endY < 0 || endY == 0 || endX < 0|| endX == 0) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY == paperHeightTSPL || areaStartY > paperHeightTSPL || model < 0 || model >2|| endX>paperWidthTSPL|| endY>paperHeightTSPL) {
            throw new ParameterErrorException("");
        }

        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        int bitmapH = bitmap2.getHeight();
        int bitmapW = bitmap2.getWidth();
        int align_x = 0;
        if (align == PrinterConstants.PAlign.CENTER) {
            int text_align = (endX - areaStartX - bitmapW) / 2;
            align_x = text_align + areaStartX+5;  //X轴对齐方式
            Log.i("","" +areaStartX);
            Log.i("","" +endX);
            Log.i("","" +areaStartY);
            Log.i("","" +endY);
            Log.i("","" +bitmapW);
            Log.i("","" +align_x);
        } else if (align == PrinterConstants.PAlign.END) {
            align_x = endX - bitmapW+5;
        } else {
            align_x = areaStartX+5;
        }

        int align_y = 0;
        if (valign == PrinterConstants.PAlign.CENTER) {
            int text_align = (endY - areaStartY - bitmapH) / 2;
            align_y = text_align + areaStartY; //y轴对齐方式
            Log.i("",align_y+"yyy");
        } else if (valign == PrinterConstants.PAlign.END) {
            align_y = endY - bitmapH;
        } else{
            align_y = areaStartY;
        }

        drawBitmapTSPL(align_x, align_y, model, bitmap2);

    }


    /**
     * 打印
     * @param quantity 1-65535
     * @param baseEnd
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void printTSPL(int quantity, int baseEnd) throws WriteException, PrinterPortNullException, ParameterErrorException {
        if (quantity < 1 || baseEnd < 0 ||quantity > 65535) {
            throw new ParameterErrorException("");
        }

        int result = printText(LabelPrint.label_printTSPL(quantity, baseEnd));
        if (result == -1) {
            throw new PrinterPortNullException("");
        } else if (result == -3) {
            throw new WriteException("");
        }

    }
    //设置参数======================================================================================================

    /**
     * 获取打印机当前状态
     *
     * @return 0：打印机空闲  负值：其他状态
     */
    public int getPrinterStatusTSPL() throws WriteException, ReadException, PrinterPortNullException {
        byte[] clearBuf = new byte[20];
        readBytes(clearBuf);

        int writeToPrinter = sendBytesData(new byte[]{});
        if (writeToPrinter == -1) {
            throw new PrinterPortNullException("");
        }else if(writeToPrinter == -3){
            throw new WriteException("");
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[16];
        int length = -1;
        int count = 0;
        do{
           length = readBytes(buffer);//读取到的值
            if (length == 1) {
                break;
            }
            count++;
        } while (count < 3);

        if (length == -1) {
            throw new ReadException("");
        }
        byte b = buffer[0];
        Log.i(TAG, "" + KMString.bytesToHexString(new byte[]{b},1));
        Log.i(TAG,"查询到的byte值---------------------------------------------------------------------------++"+b);
        Log.i(TAG, "" + KMString.bytesToHexString(buffer,16));
        int checkStatus = -1;

        if (b == (byte)0x00) {
            checkStatus = 0;
        } else if (b == (byte)0xC1) {
            checkStatus = -2;
        } else if(b == (byte)0x84){
            checkStatus = -1;
        }else {
            checkStatus = -3;
        }
        return checkStatus;

    }

    /**
     * 字符串
     * @param charsetName
     * @throws ParameterErrorException
     */
    public void setCharsetNameTSPL(String charsetName) throws ParameterErrorException {
        if(charsetName.equals("")||charsetName.equals("")||charsetName.equals("")||charsetName.equals("")){
            this.charsetName = charsetName;
        }else {
            throw new ParameterErrorException("");
        }
    }


    /**
     *
     * @param isBack true为回退  false为进纸
     * @param count 长度  1-1000
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void setPaperbackOrPaperFeedTSPL(boolean isBack,int count)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (count > 1000 || count <1) {
            //count 长度  1-1000
            throw new ParameterErrorException("");
        }

        if (isBack) {
            int result3 = printText("BACKFEED " + count + "\r\n");
            if (result3 == -1) {
                throw new PrinterPortNullException("");
            } else if (result3 == -3) {
                throw new WriteException("");
            }
        } else {
            int result3 = printText("FORMFEED" + "\r\n");
            if (result3 == -1) {
                throw new PrinterPortNullException("");
            } else if (result3 == -3) {
                throw new WriteException("");
            }
        }


    }


    /**
     * 反转区域
     * @param areaStartX
     * @param areaStartY
     * @param width  小于纸宽
     * @param height   小于纸高
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void reverseAreaTSPL(int areaStartX, int areaStartY, int width,int height)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (areaStartX <0) {
            throw new ParameterErrorException("");
        }

        if (areaStartX > paperWidthTSPL || areaStartX == paperWidthTSPL || areaStartY <0 || areaStartY > paperHeightTSPL || areaStartY ==paperHeightTSPL || width<0 || width==0 || width > paperWidthTSPL
            || height < 0 || height >paperHeightTSPL || height == 0) {
            throw new ParameterErrorException("");
        }

        int result3 = printText("REVERSE " +areaStartX +"," +areaStartY+","+width+","+height +"\r\n");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }

    }

    /**
     * 擦除区域
     * @param areaStartX
     * @param areaStartY
     * @param width    小于纸宽
     * @param height    小于纸高
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void eraseAreaTSPL(int areaStartX, int areaStartY, int width,int height )throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (areaStartX < 0) {
            throw new ParameterErrorException("");
        }
        if (areaStartX > paperWidthTSPL || areaStartX ==paperWidthTSPL || areaStartY <0 || areaStartY > paperHeightTSPL || areaStartY ==paperHeightTSPL || width<0 || width ==0 ||width > paperWidthTSPL
                || height < 0 || height >paperHeightTSPL || height ==0) {
            throw new ParameterErrorException("");
        }


        int result3 = printText("ERASE " +areaStartX+","+areaStartY +","+width +","+height +"\r\n");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }

    }


    /**
     *
     * @param typz
     * @param typz_v
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void setPrinterTSPL(int typz, int typz_v)throws PrinterPortNullException, WriteException, ParameterErrorException {

        if (typz < 0  || typz >13) {
            throw new ParameterErrorException("");
        }
        switch (typz) {
            case 0: {
                if  (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }

                int result3 = printText("DIRECTION " + typz_v + "\r\n");
                if (result3 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result3 == -3){
                    throw new WriteException("");
                }

                break;
            }
            case 1:
                if (typz_v < 0 || typz_v > 1000) {
                    throw new ParameterErrorException("");
                }

                int result = printText("FEED " + typz_v + "\r\n");
                if (result == -1) {
                    throw new PrinterPortNullException("");
                }else if(result == -3){
                    throw new WriteException("");
                }

                break;
            case 2:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                } else if (typz_v == 0) {
                    int result1 = printText("SET REPRINT OFF" + "\r\n");
                    if (result1 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result1 == -3){
                        throw new WriteException("");
                    }
                } else if (typz_v == 1) {
                    int result2 = printText("SET REPRINT ON" + "\r\n");
                    if (result2 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result2 == -3){
                        throw new WriteException("");
                    }
                }

                break;
            case 3:
                if (typz_v < 0 ) {
                    throw new ParameterErrorException("");
                }
                int result5 = printText("SPEED " + typz_v + "\r\n");
                if (result5 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result5 == -3){
                    throw new WriteException("");
                }
                Log.i("",""+typz_v);

                break;
            case 4:
                if ((typz_v < 0 || typz_v > 15)) {
                    throw new ParameterErrorException("");
                }
                int result6 = printText("DENSITY " + typz_v + "\r\n");
                if (result6 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result6 == -3){
                    throw new WriteException("");
                }
                Log.i("",""+typz_v);

                break;
            case 5:
                if ( (typz_v < -203 || typz_v > 203)) {
                    throw new ParameterErrorException("");
                }
                int result7 = printText("SHIFT " + typz_v + "\r\n");
                if (result7 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result7 == -3){
                    throw new WriteException("");
                }
                Log.i("",""+typz_v);

                break;
            case 6:
                int result8;
                if ((typz_v < -203 || typz_v >203)) {
                    throw new ParameterErrorException("");
                }
                // The offset is sent as the value divided by 8 as a double: 20 gives 2.5 and 16
                // gives 2.0.
                result8 = printText("OFFSET " + typz_v/8D + "" );

                if (result8 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result8 == -3){
                    throw new WriteException("");
                }

                break;
            case 7:
                int result1 = printText("FORMFEED" + "\r\n");
                if (result1 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result1 == -3){
                    throw new WriteException("");
                }

                break;
            case 8:
                int result2;
                result2 = printText("HOME" + "\r\n");

                if (result2 == -1) {
                    throw new PrinterPortNullException("");
                }else if(result2 == -3){
                    throw new WriteException("");
                }

                break;
            case 9:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }else if (typz_v == 0) {
                    int result3 = printText("SET PRINTKEY OFF" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }

                } else if (typz_v == 1) {
                    int result3 = printText("SET PRINTKEY ON" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }
                }
                break;
            case 10:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }else if (typz_v == 0) {
                    int result3 = printText("SET KEY1 OFF" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }

                } else if (typz_v == 1) {
                    int result3 = printText("SET KEY1 ON" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }
                }
                break;
            case 11:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }else if (typz_v == 0) {
                    int result3 = printText("SET KEY2 OFF" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }

                } else if (typz_v == 1) {
                    int result3 = printText("SET KEY2 ON" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }
                }
                break;
            case 12:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }else if (typz_v == 0) {
                    int result3 = printText("SET TEAR OFF" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }

                } else if (typz_v == 1) {
                    int result3 = printText("SET TEAR ON" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }
                }

                Log.i("","PrinterInstance-----------------Tear---------"+typz_v);
                break;
            case 13:
                if (typz_v != 0 && typz_v != 1) {
                    throw new ParameterErrorException("");
                }else if (typz_v == 0) {
                    int result3 = printText("SET PEEL OFF" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }

                } else if (typz_v == 1) {
                    int result3 = printText("SET PEEL ON" + "\r\n");
                    if (result3 == -1) {
                        throw new PrinterPortNullException("");
                    }else if(result3 == -3){
                        throw new WriteException("");
                    }
                }


                Log.i("","PrinterInstance-----------------PEEL----------"+typz_v);
                break;
        }
    }


    //控制机器部分=========================================================================

    /**
     * 开钱箱
     * @param m  0 ~ 255
     * @param t2  0 ~ 255
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void openCashBoxTSPL(int m, int t2)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (m < 0 || m > 255 || t2 < 0 || t2 > 255) {
            throw new ParameterErrorException("");
        }
        int result3 = printText("CASHDRAWER " + "0"+ ","+ m + ","+ t2  +"\r\n");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 查询机器的型号 名称
     * @return
     * @throws ReadException
     * @throws PrinterPortNullException
     * @throws WriteException
     */
    public String getPrinterNameTSPL() throws ReadException, PrinterPortNullException, WriteException {
        byte[] reverseMap = new byte[20];
        readBytes(reverseMap);

        int result = printText("");
        if (result == -1) {
            throw new PrinterPortNullException("");
        }else if(result == -3){
            throw new WriteException("");
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[16];
        int length = -1;  //读取值
        int count = 0;
        do {
            length = readBytes(buffer);
            if (length > 0) {
                break;
            }
            count++;
        } while (count < 3);

        if (length == -1) {
            throw new ReadException("");
        }

        String s = new String(buffer);
        byte[] bytesCut = s.getBytes(StandardCharsets.UTF_8);
        String machineName = new String(bytesCut, StandardCharsets.US_ASCII);
        return machineName;
    }

    /**
     * 间距
     * @param m
     * @param t2
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void setBlineTSPL(int m, int t2)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (m < 0 || m > 203 || t2 < 0|| t2 > 1500) {
            throw new ParameterErrorException("");
        }

        int result3 = printText("BLINE " + m/8 + ""+t2/8 +"");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 设置间隙
     * @param length 间隙长度 0 ~ 25
     * @param offset 间隙偏移 0 ~ 187
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void setGAPTSPL(int length, int offset)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if(length < 0 || length > 25 || offset < 0 || offset > 187 ){
            throw new ParameterErrorException("");
        }
        int result3 = printText("GAP " + length+ "" +offset +"");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
        Log.i("",""+length+""+offset);
    }

    /**
     *
     * @param codepage
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void selectCodePageTSPL(int codepage)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (codepage < 0) {
            throw new ParameterErrorException("");
        }else if(codepage != 437 && codepage != 850 && codepage !=852 && codepage!=860 && codepage!=863 && codepage!=865 && codepage!=1250 && codepage!=1252 &&
                codepage!=1253 && codepage!=1254){
            codepage = 437;
        }
        int result3 = printText("CODEPAGE " + codepage +"\r\n");

        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     *
     * @param country
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void selectCountryTSPL(int country)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if (country < 0) {
            throw new ParameterErrorException("");
        }


        String countryCode = "001";
        if (country == 2) {
            countryCode = "002";
        } else if (country == 3) {
            countryCode = "003";
        } else if (country == 33) {
            countryCode = "033";
        }else if(country == 34){
            countryCode = "034";
        }else if(country == 39){
            countryCode = "039";
        }else if(country == 42){
            countryCode = "042";
        }else if(country == 44){
            countryCode = "044";
        }else if(country == 45){
            countryCode = "045";
        }else if(country == 46){
            countryCode = "046";
        }else if(country == 47){
            countryCode = "047";
        }else if(country == 49){
            countryCode = "049";
        }else if(country == 61){
            countryCode = "061";
        }

        int result3 = printText("COUNTRY " + countryCode +"\r\n");

        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 蜂鸣
     * @param level 音量    1-9
     * @param interval   1 - 4095
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void beepTSPL(int level, int interval)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if(level < 1 || level > 9 || interval < 1 || interval > 4095){
            throw new ParameterErrorException("");
        }
        int result3 = printText("SOUND " + level + "," + interval + "");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 下载图像到打印机内部memory
     * @param isEndTag
     * @param bmapName 图片名称
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void downloadBitmap2PrinterTSPL(boolean isEndTag, Bitmap bitmap, String bmapName, Context context)throws PrinterPortNullException, WriteException, ParameterErrorException {
        if(bmapName.equals("")){
            throw new ParameterErrorException("");
        }
        int size =  bitmap.getWidth() / 8 *bitmap.getHeight();
        int result3 = printText("DOWNLOAD "+ "\""+bmapName+"\"" + "," + size + ",");

        Log.e("","------------------------DOWNLOAD "+ "\""+bmapName+"\"" + "," + size + ",");
        Log.e("",""+bitmap.getWidth());
        Log.e("",""+bitmap.getHeight());
        Log.e("","getByteCount()方法算下的字节数--------------------------------"+bitmap.getByteCount());
        Log.e("","getRowbyte()方法算下的字节数--------------------------------"+bitmap.getRowBytes() *bitmap.getHeight());
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
        int result4;
        if (isEndTag) {
            result4 = printText("");
        }else {
            result4 = printText("\r\n");
        }
        if (result4 == -1) {
            throw new PrinterPortNullException("");
        }else if(result4 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 调用图片
     * @param fileNameInPrinter
     * @param x
     * @param y
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void putBitmapTSPL(String fileNameInPrinter,int x,int y) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if(x<0 || x>paperWidthTSPL || x == paperWidthTSPL || y<0 || y>paperHeightTSPL ||y ==paperHeightTSPL||fileNameInPrinter.equals("")){
            throw new ParameterErrorException("");
        }
        int result3 = printText("PUTBMP " + x + "," + y + "," + "\""+fileNameInPrinter+"\"" +"\r\n");
        Log.e("","--------------------------------PUTBMP " + x + "," + y + "," + "\""+fileNameInPrinter+"\"" +"\r\n");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }

    }

    /**
     * 自己发送指令
     * @param str
     * @throws PrinterPortNullException
     * @throws WriteException
     * @throws ParameterErrorException
     */
    public void sendStrToPrinterTSPL(String str) throws PrinterPortNullException, WriteException, ParameterErrorException {
        if(str ==null || str.equals("")){
            throw new ParameterErrorException("");
        }

        int result3 = printText(str);
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 得到自检页
     * @throws WriteException
     * @throws PrinterPortNullException
     */
    public void printSelfTestTSPL()throws WriteException, PrinterPortNullException {
        int result3 = printText("SELFTEST" + "\r\n");

        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }

    /**
     * 设置定位点
     * @param startx 小于纸宽/8
     * @param starty 0 ~ 186
     * @throws WriteException
     * @throws PrinterPortNullException
     * @throws ParameterErrorException
     */
    public void setLabelReferenceTSPL(int startx,int starty)throws WriteException, PrinterPortNullException, ParameterErrorException{
        if (startx < 0 || startx > paperWidthTSPL/8 || startx ==paperWidthTSPL/8 || starty < 0 || starty>187 || starty ==187 ) {
            throw new ParameterErrorException("");
        }


        int result3 = printText("REFERENCE " + startx*8 + "," + starty*8 +"\r\n");
        if (result3 == -1) {
            throw new PrinterPortNullException("");
        }else if(result3 == -3){
            throw new WriteException("");
        }
    }


    /**
     * 初始化打印机
     */
    public void initPrinter() {
        byte[] data = {};
        sendBytesData(data);
    }

    /**
     * 设置左边间距
     *
     * @param data
     */
    public void setLeftMargin(int data) {
        byte[] margin = new byte[4];
        margin[0] = 0x1D;
        margin[1] = 0x4C;
        margin[2] = (byte) (data % 256);
        margin[3] = (byte) (data / 256);
        sendBytesData(margin);
    }

    /**
     * 打印字体设置
     *
     * @param defaultFont 默认字体  0  或  1
     * @param zoomX       字体横向放大
     * @param zoomY       字体纵向放大
     * @param isBold      是否加重字体
     * @param isUnderLine 是否打印下划线
     */
    public void setFont(int defaultFont, int zoomX, int zoomY, int isBold, int isUnderLine) {

        byte data = (byte) 0x00;
        data = (byte) (data | ((isBold == 0 || isBold == 1) ? isBold << 3 : 0));
        data = (byte) (data | ((isUnderLine == 0 || isUnderLine == 1) ? isUnderLine << 7 : 0));
        data = (byte) (data | ((defaultFont == 0 || defaultFont == 1) ? defaultFont << 0 : 0));

        byte[] fontSize = new byte[3];
        fontSize[0] = 0x1B;
        fontSize[1] = 0x21;
        fontSize[2] = data;
        sendBytesData(fontSize);
        fontSize = null;

        data = 0;
        data = (byte) (data | ((0 <= zoomX && zoomX <= 7) ? zoomX << 4 : 0));
        data = (byte) (data | ((0 <= zoomY && zoomY <= 7) ? zoomY << 0 : 0));
        fontSize = new byte[3];
        fontSize[0] = 0x1D;
        fontSize[1] = 0x21;
        fontSize[2] = data;
        sendBytesData(fontSize);
        fontSize = null;
    }

    /**
     * 打印设置
     *
     * @param type  指令类型 0/1/4/11/13
     * @param value 指令参数
     */
    public void setPrinter(int type, int value) {
        byte[] command = new byte[3];
        switch (type) {
            case 0:
                // ESC J 走纸
                command[0] = 0x1B;
                command[1] = 0x4A;
                break;
            case 1:
                // ESC d 走行
                command[0] = 0x1B;
                command[1] = 0x64;
                break;
            case 4:
                // ESC V 旋转
                command[0] = 0x1B;
                command[1] = 0x56;
                break;
            case 11:
                // ESC SP 字符右间距
                command[0] = 0x1B;
                command[1] = 0x20;
                break;
            case 13:
                // ESC a 对齐方式 0 ~ 2
                command[0] = 0x1B;
                command[1] = 0x61;
                if (value > 2 || value < 0) {
                    value = 0;
                }
                break;
        }
        command[2] = (byte) value;
        sendBytesData(command);
    }

    /**
     * 指令 获取打印字符
     *
     * @return
     */
    public String getCharsetName() {
        return charsetName;
    }

    /**
     * 指令 设置打印使用的字符集
     *
     * @param charsetName 字符集名称
     */
    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * 切纸
     *
     * @param leftFpavlue
     */
    public void cutPaper(int fullCut, int leftFpavlue) {
        byte[] cutPaperData = new byte[4];
        cutPaperData[0] = 0x1D;
        cutPaperData[1] = 0x56;
        if (fullCut == 48 || fullCut == 49) {
            leftFpavlue = 0;
        }
        cutPaperData[2] = (byte) fullCut;
        cutPaperData[3] = (byte) leftFpavlue;
        sendBytesData(cutPaperData);
    }

    /**
     * 蜂鸣
     *
     * @param m
     */
    public void ringBuzzer(int m) {
        byte[] buzzer = new byte[3];
        buzzer[0] = 0x1D;
        buzzer[1] = 0x69;
        buzzer[2] = (byte) m;
        sendBytesData(buzzer);
    }

    /**
     * 是否纸尽
     *
     * @return
     */
    public boolean isPaperOut() {
        return getCurrentStatus() == -2;
    }

    /**
     * 是否纸将尽
     *
     * @return
     */
    public boolean isPaperWillOut() {
        return getCurrentStatus() == -3;
    }

    /**
     * 获取当前状态
     *
     * @return 0：正常  -1：读取不到数据  -2：纸尽  -3：纸将尽  -4：纸舱盖开盖
     */
    public int getCurrentStatus() {
        int checkStatus = 0;
        byte[] cmdBytes = CommandT20.CMD_ASK_PAPERSTATUS;
        for (int i = 0; i < 2; i++) {
            sendBytesData(cmdBytes);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        byte b = -1;
        int length = 0;
        int count = 0;
        do {
            byte[] reverseMap1 = new byte[16];
            length = readBytes(reverseMap1);//读取到的值

            Log.i("PrinterInstance", "readLen:" + length);
            if (length > 1 && length < 65535) {
                for (int j = 0; j < length; j++) {
                    Log.i("status1", j + ":" + reverseMap1[j]);
                    if (reverseMap1[j] != 0) {
                        b = reverseMap1[j];
                    }
                }
                break;
            } else if (length == 1) {
                b = reverseMap1[0];
                if (b == 0) {
                    Log.i("status1", "");
                } else {
                    Log.i("status1", "" + b);
                    break;
                }
            } else if (length == 65535) {
                checkStatus = -1;
                return checkStatus;
            }
            count++;
        } while (count < 3);


        if (length <= 0) {
            checkStatus = -1;
            return checkStatus;
        }
        Log.e("PrinterInstance", "" + b);
        // The paper-out test comes first. For example, 0x6C has both 0x60 bits set and returns -2,
        // while 0x0C returns -3.
        if ((b & 0x60) == 0x60) {
            checkStatus = -2;
            return checkStatus;
        } else if ((b & 0x0C) == 0x0C) {
            checkStatus = -3;
            return checkStatus;
        }

        for (int i = 0; i < 2; i++) {
            sendBytesData(new byte[]{});
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // b1 starts from the first cycle's byte, so the bit test below sees that byte again if the
        // second reads bring no non-zero data.
        byte b1 = b;
        int length1 = 0;
        count = 0;
        do {
            byte[] reverseMap1 = new byte[16];
            length1 = readBytes(reverseMap1);//读取到的值

            Log.i("PrinterInstance", "readLen:" + length1);
            if (length1 > 1 && length1 < 65535) {
                for (int j = 0; j < length1; j++) {
                    Log.i("status1", j + ":" + reverseMap1[j]);
                    if (reverseMap1[j] != 0) {
                        b1 = reverseMap1[j];
                    }
                }
                break;
            } else if (length1 == 1) {
                b1 = reverseMap1[0];
                if (b1 == 0) {
                    Log.i("status1", "");
                } else {
                    Log.i("status1", "" + b1);
                    break;
                }
            } else if (length1 == 65535) {
                checkStatus = -1;
                return checkStatus;
            }
            count++;
        } while (count < 3);
        if (length1 <= 0) {
            checkStatus = -1;
            return checkStatus;
        }
        Log.e("PrinterInstance", "" + b1);
        if ((b1 & (1 << 2)) == (1 << 2)) {
            checkStatus = -4;
            return checkStatus;
        }
        return checkStatus;
    }

    /**
     * 获取打印状态
     *
     * @param hashBuffer 打印机状态
     * @param hashtime   耗时的毫秒数，包含超时时间
     * @return {0: 打印完成  -1：失败  -2：未完成，正在打印中  -3：未完成，因为缺纸  -4：纸舱盖开盖   -5：读取不到数据(连接异常)  -6：写入失败, -7 非 "7\"1234" 返回 }
     */
    public int getPrintingStatus(StringBuffer hashBuffer, int hashtime) {
        Logger2 l = Logger2.get("");
        int pReceiveBytes = -1;
        int pWriteBytes = 0;
        try {
            byte[] pReadBytes = new byte[16];
            if (0 != readBytes(pReadBytes)) {
                l.error("read() old data this.tempReadBytes!=null!");
            }
            l.info("");
            int writeCount = 0;
            while (writeCount < 3) {
                pWriteBytes = sendBytesData(new byte[]{});
                if (pWriteBytes > 0) {
                    l.info("write ok!");
                    break;
                }
                writeCount++;
            }

            if (pWriteBytes < 0) {
                pReceiveBytes = getCurrentStatus();//忙时查询无响应的打印机状态
                l.error("write failed! getPrinterStatus is:" + pReceiveBytes);
                if (pReceiveBytes != -1) {
                    hashBuffer.append("");
                    return -1;
                } else {
                    hashBuffer.append("");
                    return -6;
                }
            }


            Thread.sleep(100);
            pReadBytes = new byte[16];
            // Retries before giving up are (hashtime - 300) / 500, each after a 500 ms sleep. For
            // example, hashtime 3000 allows 5 retries.
            int readCount = (hashtime - 100 - 200) / 500;    //遍历读取
            l.error("read count=" + readCount + "");
            pReceiveBytes = 0;
            // The loop stops on any non-zero read, so a negative result also leaves it. That
            // result then fails the 7-byte test below and returns -7.
            while (readCount > 0 && !((pReceiveBytes = readBytes(pReadBytes)) != 0)) {
                l.debug("sleep(500)...");
                ThreadUtils.sleep(500); //有的打印机答复需要的反应时间不一样
                l.debug("" + (hashtime / 500 - readCount) + "");
                readCount--;
            }
            if (pReceiveBytes != 0) {
                l.debug("read1  is not null!");
            }

            Log.i("PrinterInstance", "readLen0:" + pReceiveBytes);
            for (int i = 0; i < pReceiveBytes; i++) {
            }

            // With no reply, the answer comes from getCurrentStatus: 0 gives -2, still printing;
            // -2 gives -3, no paper; -4 gives -4; -1 gives -5. A status of -3 falls through to the
            // length test and returns -7.
            if (0 == pReceiveBytes) {
                android.util.Log.d("", "timeout and read pReadBytes is null!");
                int printStauts = getCurrentStatus();//忙时查询无响应的打印机状态
                android.util.Log.e("", "read failed! and getPrinterStatus is:" + printStauts);
                if (printStauts == 0) {
                    hashBuffer.append("未打印完成，正在打印中！");
                    return -2;
                } else if (printStauts == -2) {
                    hashBuffer.append("未打印完成，因为缺纸！");
                    return -3;
                } else if (printStauts == -4) {
                    hashBuffer.append("打印未完成，纸舱盖开盖！");
                    return -4;
                } else if (printStauts == -1) {
                    hashBuffer.append("");
                    return -5;
                }
            }

            if (pReceiveBytes < 7) {
                l.error("pReadBytes.length!=7 pReadBytes.length=" + pReadBytes.length + "");
                return -7;
            }

            l.info("读到7个以上数据是:" + KMString.bytesToHexString(pReadBytes, pReceiveBytes));

            // Only a reply starting with the seven bytes '7', '"', '1', '2', '3', '4' and NUL
            // counts as a finished print and returns 0. Extra bytes after them are ignored.
            if (pReadBytes[0] == (byte) '7'
                    && pReadBytes[1] == (byte) '\"'
                    && pReadBytes[2] == (byte) '1'
                    && pReadBytes[3] == (byte) '2'
                    && pReadBytes[4] == (byte) '3'
                    && pReadBytes[5] == (byte) '4'
                    && pReadBytes[6] == (byte) '\0') {
                l.info("恭喜。打印已经完成！");
                hashBuffer.append("当前打印已经完成");
                return 0;
            }

            hashBuffer.append("");
            return -7;
        } catch (Exception ex) {
            l.error("fdh at PrinterInstance.java getPrintingStatus() Exception! ex.getMessage()=" + ex.getMessage());
            hashBuffer.append("");
            return -1;
        }
    }

    /**
     * 设置浓度
     *
     * @param depth 浓度值 0 ~ 14
     * @return boolean
     */
    public boolean setPrintDesity(int depth) {
        if (mInstance == null) {
            return false;
        }
        if (depth >= 0 && depth <= 14) {
            PrintUtils.setPrintDesity(depth);
            return true;
        }
        return false;


    }

    /**
     * 设置速度
     *
     * @param print_speed 0 ~ 4
     * @return
     */
    public boolean setPrintSpeed(int print_speed) {
        if (mInstance == null) {
            return false;
        }
        if (print_speed >= 0 && print_speed <= 4) {
            PrintUtils.setPrintSpeed(print_speed);
            return true;
        }
        return false;

    }

    public boolean setPrintQulity(int quality) {
        if (mInstance == null) {
            return false;
        }
        if (quality <= 2 && quality >= 0) {
            PrintUtils.setPrintQulity(quality);
            return true;
        }
        return false;
    }

    public boolean setPageType(int type) {
        if (mInstance == null) {
            return false;
        }
        if (type <= 2 && type >= 0) {
            PrintUtils.setPageType(type);
            return true;
        }
        return false;
    }

    /**
     * Accepts types 1 to 4 and returns -1 for any other type or without a singleton.
     */
    public int getPrinterStatus(int type) {
        if (mInstance == null) {
            return -1;
        }
        if (type <= 4 && type >= 1) {
            return PrintUtils.getPrinterStatus(type);
        } else {
            return -1;
        }
    }


    /**
     * Accepts only types 65 to 70 and returns null otherwise.
     */
    public String findPrinterInfo(int type) {
        if (mInstance == null) {
            return null;
        }
        if (type >= 65 && type <= 70) {
            return PrintUtils.sendFindPrint(type);
        } else {
            return null;
        }
    }

    public int queryPrintingStatus(int print_type) {
        if (mInstance == null) {
            return -1;
        }
        if (print_type == 1 || print_type == 2) {
            return PrintUtils.queryPrintingStatus(print_type);
        } else {
            return -1;
        }
    }

    /**
     * 画竖线
     *
     * @param start_x 起始点x
     * @param start_y 起始点y
     * @param high_L  线的高度
     */
    public boolean drawLine(int start_x, int start_y, int high_L) {
        if (mInstance == null) {
            return false;
        }
        if (start_x >= 0 && start_y >= 0 && high_L >= 0) {
            PrintUtils.drawVerticalLine(start_x, start_y, high_L);
            return true;
        }
        return false;
    }

    /**
     * 关机
     */
    public boolean powerOff() {
        if (mInstance == null) {
            return false;
        }
        PrintUtils.powerOff();
        return true;
    }

    /**
     * Both this and onDownImgIntoPrinter accept slot numbers 0 to 7 only. onDownImgIntoPrinter
     * also returns false for a null bitmap.
     */
    public boolean onPrintDownPrinter(int num) {
        if (mInstance == null) {
            return false;
        }
        if (num >= 0 && num <= 7) {
            PrintUtils.onPrintDownPrinter(num);
            return true;
        }
        return false;
    }

    public boolean onDownImgIntoPrinter(Bitmap bitmap, int num) {
        if (mInstance == null) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        if (num >= 0 && num <= 7) {
            PrintUtils.onDownImgIntoPrinter(bitmap, num);
            return true;
        }
        return false;
    }

    /**
     * Uses label type 1, one copy and no extra label data.
     */
    public boolean printLabel(Bitmap bitmap, int label_width, int label_height) {
        if (mInstance == null) {
            return false;
        }
        TaskDataT20.printT20Label(bitmap, label_width, label_height, 1, 1, null);
        return true;
    }

    /**
     * Derives the label size from pixels divided by 8: a 384 by 240 bitmap gives 48 by 30.
     */
    public boolean printBitmap(Bitmap bitmap) {
        return printBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, 1, 1);
    }

    /**
     * The T10 path prints the bitmap directly and ignores the sizes. Otherwise the label width and
     * height are swapped when needed so their orientation follows the image. For example, a 40 by
     * 60 label with a landscape image is sent as 60 by 40. Printing goes through mInstance, not
     * this.
     */
    public boolean printBitmap(Bitmap bm, int label_width, int label_height, int label_type, int label_count) {
        if (bUsingT10) {
            KMPrintT10Sync printUtils = new KMPrintT10Sync();
            printUtils.doPrint(bm, null);
        } else {
            if (label_width < label_height) {
                if (bm.getHeight() < bm.getWidth()) {
                    mInstance.printT20Label(bm, label_height, label_width, 1, 1, null);
                } else {
                    mInstance.printT20Label(bm, label_width, label_height, 1, 1, null);
                }
            } else {
                if (bm.getHeight() < bm.getWidth()) {
                    mInstance.printT20Label(bm, label_width, label_height, 1, 1, null);
                } else {
                    mInstance.printT20Label(bm, label_height, label_width, 1, 1, null);
                }
            }
        }
        return true;
    }

    /**
     * Returns true once TaskDataT20.printT20Label has been called; its outcome is not reported.
     * Without a singleton it returns false.
     */
    public boolean printT20Label(Bitmap bm, int label_width, int label_height, int label_type, int copy_count, List<byte[]> labelData) {
        if (mInstance == null) {
            return false;
        }

        TaskDataT20.printT20Label(bm, label_width, label_height, label_type, copy_count, labelData);


        return true;
    }

    public boolean printT20Label(Bitmap bm, int label_width, int label_height, List<byte[]> labelData) {
        return printT20Label(bm, label_width, label_height, 1, 1, labelData);
    }

    /**
     * Requires a port; it calls myPrinterPort directly without a null check.
     */
    public boolean isPrinterOpen() {
        return myPrinterPort.connected();
    }

    /**
     * Pauses the receive thread only around the send, so the status reply is left for the receive
     * thread and reaches the callback.
     */
    public String QueryStatus() {
        pauseAsyncRespond();
        byte[] data = CommandT20.CMD_ASK_STATUS;
        sendBytesData(data);
        resumeAsyncRespond();
        return "";
    }

    /**
     * Reads the reply synchronously for up to 2000 ms while the receive thread is paused. The
     * parsed package is discarded.
     */
    public String QueryVersion() {
        pauseAsyncRespond();
        byte[] data = CommandT20.CMD_DEVICE_VERSION;
        sendBytesData(data);
        SyncReadPkg(2000);
        resumeAsyncRespond();
        return "";
    }

    public int[] queryLen() {
        if (mInstance == null) {
            return null;
        } else {
            return PrintUtils.queryLen();
        }
    }

    public int queryConnectStatus() {
        if (mInstance == null) {
            return -1;
        } else {
            return PrintUtils.queryConnectStatus();
        }
    }

    public byte[] queryBattery() {
        if (mInstance == null) {
            return null;
        } else {
            return PrintUtils.queryBattery();
        }
    }

    /**
     * Goes through the singleton, so getInstance must not return null. The answer arrives on the
     * receive thread as command 14 and is reported as DENSITY.
     */
    public void queryDensity() {
        PrinterInstance.getInstance().sendBytesData(CommandT20.CMD_CAP_DENSITY);
    }

    /*
        等待打印机响应信息包，此过程阻塞调用
        @return 解析后获取的包
     */
    private T20Package.T20DataPackage SyncReadPkg(int timeoutMS) {
        byte[] bytes = new byte[100];
        int readLength = 0;
        long tmo = System.currentTimeMillis();
        // 超时前不停检查接收到的数据长度是否合法
        while(System.currentTimeMillis() - tmo <= timeoutMS) {
            readLength = this.readBytes(bytes);
            if(readLength >= 0) break;
        }

        //解包，解包有可能失败，也要判断
        T20Package.T20DataPackage response = T20Package.T20DataPackage.unpack(bytes, readLength);
        return response;
    }
}
