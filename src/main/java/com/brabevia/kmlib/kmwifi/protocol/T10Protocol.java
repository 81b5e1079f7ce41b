/*
 * Sends bitmaps to a printer that reports its free buffer space, and paces writes against that
 * space. Over Bluetooth each hex chunk is sent only while enough reported space remains; otherwise
 * the printer is asked again. Over Wi-Fi rows are streamed with runs of blank rows folded into one
 * command, and free space is queried whenever the running byte count would pass WIFI_PACKET_SIZE.
 * Printer settings from the Bundle are sent as commands before each Wi-Fi print.
 */
package com.brabevia.kmlib.kmwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmwifi.utils.T10ProtocolUtils;

public class T10Protocol extends BaseProtocol
{
    public static final int BLUETOOTH_PACKET_SIZE = 1000; // 蓝牙的缓存区为1000
    public static final int WIFI_PACKET_SIZE = 1000; // wifi的缓存区为1000
    public boolean mIsBlueTooth; // 是否是蓝牙

    /**
     * Free-space replies count blocks of 2^9 = 512 bytes, so dealLen shifts by this offset.
     */
    public static final int PRINT_BUFFER_BLOCK_OFFSET = 0x9; // 打印头块缓冲区偏移量为9，单位是byte
    /**
     * Static, so the count is shared by all instances and never reset here.
     */
    public static int mSendBytes; // 发送的字节
    public static final int PRINT_BUFFER_BLOCK_SIZE = (0x1 << PRINT_BUFFER_BLOCK_OFFSET); // 打印头块的缓冲区大小

    public T10Protocol(Context context, ConnectType type, PrinterDevice address)
    {
        super(context, type, address);
        mIsBlueTooth = mConnectType == ConnectType.BLUETOOTH;
    }

    /**
     * Setting ranges are 1-based and sent 0-based, so density 20 goes out as 19. Out-of-range
     * values, including the -1 default from dealPrinterParam, send nothing. Gap is sent unchanged
     * for 0 to 3.
     */
    public void setPrintDensity(int density)
    {
        if (density >= 1 && density <= 20)
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_DENSITY, density - 1));
    }

    public void setPrintQuality(int quality)
    {
        if (quality >= 1 && quality <= 3)
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_QUALITY, quality - 1));
    }

    public void setPrintSpeed(int speed)
    {
        if (speed >= 1 && speed <= 5)
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_SPEED, speed - 1));
    }

    public void setPrintGap(int gap)
    {
        if (gap <= 3 && gap >= 0)
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_GAP, gap));
    }

    @Override
    public synchronized void print(Bitmap bitmap)
    {
        if (mIsBlueTooth)
            printByBlueTooth(bitmap);
        else
            printByWifi(bitmap, mPrinterParam);
    }

    private void printByBlueTooth(Bitmap bitmap)
    {
        String[] strArray = T10ProtocolUtils.bitmapParseStringArray(bitmap);
        int index = 0;
        String tempStr;
        int len;
        int tempSize = 0;
        while (index < strArray.length)
        {
            tempStr = strArray[index];
            len = strArray[index].length() >> 1;
            // tempSize is the space the printer last reported; a chunk of len bytes needs len + 5,
            // so 30 bytes needs 35. Short of that, the 4-byte query goes out and its reply
            // replaces the credit.
            if (tempSize < (len + 5))
            {
                mBaseCommunication.write(writeValue("AA770088"));
                tempSize = dealLen(mBaseCommunication.read());
                mSendBytes += 4;
            } else
            {
                mBaseCommunication.write(writeValue(tempStr));
                mSendBytes += len;
                tempSize -= len;
                index++;
            }
        }
    }
    
    private void printByWifi(Bitmap bitmap) {
        String[] strArray = T10ProtocolUtils.bitmapParseStringArray(bitmap);
        int index = 0;
        String tempStr;
        int len;
        int writeSize = 0;
        while (index < strArray.length) {
            tempStr = strArray[index];
            len = strArray[index].length() >> 1;
            if ((writeSize + len) <= WIFI_PACKET_SIZE) {
                mBaseCommunication.write(writeValue(tempStr));
                mSendBytes += len;

                writeSize += len;
                index++;
            } else {
                mBaseCommunication.write(writeValue("AA770088"));
                int tmpRealSize = dealLen(mBaseCommunication.read());
                mSendBytes += 4;
                if (tmpRealSize > WIFI_PACKET_SIZE)
                    writeSize = 0;
            }
        }
    }

    // 获取需要发送的字节数
    private int dealLen(String recData)
    {
        int useSize;
        try
        {
            // Characters 6–7 of the reply are a hex block count: "03" gives 3 << 9 = 1536 bytes. A
            // null, short or non-hex reply gives 0.
            int tmpCode = Integer.valueOf(recData.substring(6, 8), 16);
            useSize = (tmpCode << PRINT_BUFFER_BLOCK_OFFSET);
        } catch (Exception e)
        {
            useSize = 0;
        }
        return useSize;
    }

    // 生成打印机指令
    private void printByWifi(Bitmap bitmap, Bundle bundle)
    {
        // Settings from mPrinterParam are resent before START_TAG on every print.
        if (mPrinterParam != null) dealPrinterParam();
        mBaseCommunication.write(T10ProtocolUtils.START_TAG);
        mBaseCommunication.write(new byte[]{(byte) 0xAA, 0x27, 0X01, 0X30, (byte) 0xA7});
        // Height goes out in units of 8 rows: 240 rows sends 30.
        mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_HEIGHT, bitmap.getHeight() / 8));
        // Running count of bytes written since the buffer was last reported free; it starts at 30.
        int remainSize = 30; // 当前已写入打印缓冲区的字节数
        int lineEmptyCount = 0; // 打印空行的数量
        byte[] tempRowArray = null; // 每行的字节
        int index = 0;
        while (index < bitmap.getHeight())
        {
            // A row that could not be sent yet stays in tempRowArray and is retried without being
            // converted again.
            if (tempRowArray == null) tempRowArray = T10ProtocolUtils.bitmapRowToByteArray(bitmap, index);
            // A row whose second byte is CMD_PRINT_LINE is blank. It is only counted, and the run
            // is sent later as one CMD_PRINT_LINE command carrying the count.
            if (tempRowArray[1] == T10ProtocolUtils.CMD_PRINT_LINE)
            {
                index++;
                tempRowArray = null;
                lineEmptyCount++;
                continue;
            }
            if (lineEmptyCount != 0)
            {
                // 打印空白行
                byte[] emptyTempArray = T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_LINE, lineEmptyCount);
                int emptySize = remainSize + emptyTempArray.length;
                // If the blank-run command would push the count past 1000, free space is queried.
                // The count resets only when the reply exceeds 1000 bytes (two blocks or more);
                // otherwise the same step repeats with another query.
                if (emptySize > WIFI_PACKET_SIZE)
                {
                    mBaseCommunication.write(T10ProtocolUtils.BUFFER_SIZE_ORDER);
                    if (dealLen(mBaseCommunication.read()) > WIFI_PACKET_SIZE)
                        remainSize = 0;
                    continue;
                } else
                {
                    mBaseCommunication.write(emptyTempArray);
                    remainSize = emptySize;
                    lineEmptyCount = 0;
                }
            }
            int rowSize = remainSize + tempRowArray.length;
            if (rowSize > WIFI_PACKET_SIZE)
            {
                mBaseCommunication.write(T10ProtocolUtils.BUFFER_SIZE_ORDER);
                if (dealLen(mBaseCommunication.read()) > WIFI_PACKET_SIZE)
                    remainSize = 0;
            } else
            {
                mBaseCommunication.write(tempRowArray);
                index++;
                tempRowArray = null;
                remainSize = rowSize;
            }
        }
        mBaseCommunication.write(T10ProtocolUtils.END_TAG);
    }

    private byte[] writeValue(String str)
    {
        char[] digits = str.toCharArray();
        byte[] buff = new byte[digits.length / 2];
        for (int i = 0; i < buff.length; i++)
            buff[i] = (byte) (Integer.valueOf(String.format("%c%c", digits[i * 2], digits[i * 2 + 1]), 16) & 255);
        return buff;
    }

    @Override
    public boolean checkPrinterState()
    {
        // Polls every 100 ms, holding PRINTLOCK, while the printer is busy (status 01 printing,
        // 02 rotating). BB700100 (ready) gives true; an error status or no reply gives false.
        while (true)
        {
            mBaseCommunication.write(T10ProtocolUtils.PRINT_STATE);
            mSendBytes += 4;
            String state = mBaseCommunication.read();
            if (state != null && state.startsWith("BB700100"))
                return true;
            if (state == null || !state.startsWith("BB700101") && !state.startsWith("BB700102"))
                return false;
            SystemClock.sleep(100L);
        }
    }

    private void dealPrinterParam()
    {
        setPrintQuality(mPrinterParam.getInt("PRINT_QUALITY", -1));
        setPrintDensity(mPrinterParam.getInt("PRINT_DENSITY", -1));
        setPrintGap(mPrinterParam.getInt("GAP_TYPE", -1));
        setPrintSpeed(mPrinterParam.getInt("PRINT_SPEED", -1));
    }

    @Override
    public String byteToString(byte[] data, int size)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < size; i++)
            result.append(String.format("%02X", data[i] & 255));
        return result.toString();
    }
}
