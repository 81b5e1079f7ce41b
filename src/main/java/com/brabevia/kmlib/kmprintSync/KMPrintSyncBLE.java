/*
 * Turns a bitmap into compressed row commands and sends them to a BLE printer as a header, batched
 * data writes and an end command. Rows are encoded by TaskDataT20. Leading blank rows are only
 * counted into the header. Interior blank runs are held back and written as ORDER_ONE_LINE only
 * when a later non-blank row appears, so trailing blanks are never sent. Commands are then packed
 * into writes of at most BLEPCKSIZEUSED minus 4 bytes, with a BLEPRINTDELAY sleep after most
 * writes. The timer and curTotalDataSize are static, process-wide state.
 */
package com.brabevia.kmlib.kmprintSync;

import android.graphics.Bitmap;

import com.brabevia.kmlib.kmcommon.bluetooth.TaskDataT20;
import com.brabevia.kmlib.kmcommon.device.PrinterBLE;
import com.brabevia.kmlib.kmprintAsync.CommandT20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.imaging.Logger;
import app.imaging.ThreadUtils;

public class KMPrintSyncBLE {

    /**
     * Byte total of the last completed print (header, data writes and end command); an IOException
     * leaves the previous value in place.
     */
    public static int curTotalDataSize = 0;

    /**
     * Shared by startClock and clock(); each clock() call moves it forward, so logged values are
     * intervals since the previous checkpoint.
     */
    static long tclock = System.currentTimeMillis();	// 计时器

    /**
     * 实际蓝牙打印
     *
     * @param bitmap 要打印的位图
     */
    public static boolean doBLEprintBitmap(Bitmap bitmap, int margin, int bWidth, int density) {

        int blankbyte = 0;// 数据开头的空白行数
        int pendingblank = 0;// 数据中间尚未写入的空白行数

        PrinterBLE printerble = PrinterBLE.getInstance(); //构造打印机的BLE类
        Logger.logPlain("BLE打印，开始计时");
        startClock();

        ByteArrayOutputStream outdata = new ByteArrayOutputStream(); // 用ByteOutputStream存储bitmap中的整体打印数据
        ArrayList<byte[]> byteorderlines = new ArrayList<>();    // 存储各个打印指令，便于记数,便于计算真正的数据量
        // Integer division: a 385-pixel-wide bitmap gives 48, so pixels past the last whole byte
        // are not counted.
        int bitmapByteCount = bitmap.getWidth() / 8;   // 一行像素点，占的字节数量
        boolean beginblank = true;              // 点阵左边空白（前面）部分

        try {
            // 第一步，生成打印数据，用于放在包内: ByteOutputStream，和每条命令一个byte[]，并保存在list中
            for (int y1 = 0; y1 < bitmap.getHeight(); y1++) {
                //调用TaskDataT20中的方法，获取位图数据的指定行
                byte[] linedata = TaskDataT20.bitmapRowToBytesArrayCompressed(bitmap, y1);

                // A 2-byte row starting with 0x15 is taken as a compressed blank row.
                if (linedata.length == 2 && linedata[0] == (byte) 0x15) {     //空白命令压缩
                    if (beginblank) {
                        blankbyte++;
                    } else {
                        pendingblank++;
                    }
                } else {
                    // From the first non-blank row on, later blank rows count as pending, not
                    // leading.
                    beginblank = false;
                    // 中间的空白行在下一条非空白数据前逐行补上
                    while (pendingblank > 0) {
                        outdata.write(CommandT20.ORDER_ONE_LINE);
                        byteorderlines.add(CommandT20.ORDER_ONE_LINE);
                        pendingblank--;
                    }

                    outdata.write(linedata);
                    byteorderlines.add(linedata);
                }
            }

            // 第二步，计算各个包中的命令
            int cmdcount = 0;   // list中命令数
            int pcount = 1;     // 已写入包数
            int bytecount = 0;  // 已传送字节数

            int n = byteorderlines.size(); //总共有n条命令
            // Excludes leading and trailing blank rows, because they were never written to
            // outdata.
            int pcklen = outdata.toByteArray().length;   // 打印数据的长度，实际数据长度
            Logger.logPlain(clock() + ":数据生成完毕，开始实际打印");
            //1）发送打印头
            byte[] headerbytes = TaskDataT20.buildPrintHeader(n, blankbyte, bitmapByteCount, density << 4 | 0x01, margin, bWidth, pcklen);
            printerble.write(headerbytes); //打印头
            bytecount += headerbytes.length;
            ThreadUtils.sleep(PrinterBLE.BLEPRINTDELAY);

            //2）发送数据条
            int pckfreesize = PrinterBLE.BLEPCKSIZEUSED - 4; // 每包预留4个字节得头
            byte[] pack =new byte[0];  // 存放包数组

            for (byte[] aByteorderlines : byteorderlines) {
                // Commands are never split across writes; a command that does not fit starts the
                // next pack.
                if ((pack.length + aByteorderlines.length) > pckfreesize) { //若放不下则发包，并初始化包
                    printerble.write(pack);
                    ThreadUtils.sleep(PrinterBLE.BLEPRINTDELAY);
                    bytecount += pack.length;
                    pcount++;
                    pack = new byte[aByteorderlines.length];//打印命令实际数据的byte[],作为下一包包头
                    System.arraycopy(aByteorderlines, 0, pack, 0, aByteorderlines.length);
                } else { //直接合并
                    byte[] nData = new byte[pack.length + aByteorderlines.length];
                    System.arraycopy(pack, 0, nData, 0, pack.length);
                    System.arraycopy(aByteorderlines, 0, nData, pack.length, aByteorderlines.length);
                    pack = nData;
                }
                cmdcount++;
            }

            // Also runs when byteorderlines is empty (an all-blank bitmap), sending a zero-length
            // pack.
            printerble.write(pack); //最后数据不足一包，直接发送走
            bytecount += pack.length;
            ThreadUtils.sleep(PrinterBLE.BLEPRINTDELAY);
            // 3）结束打印码

            byte[] endbyte = CommandT20.ORDER_END_CMD;
            printerble.write(endbyte);
            bytecount += endbyte.length;

            // pcount + 2 adds the header and end-command writes to the data write count.
            Logger.logPlain(clock() + ":总计：命令数=" + cmdcount + "，包数=" + (pcount + 2) + "，总字节数=" + bytecount);
            // 管理这次数据
            curTotalDataSize = bytecount;
        } catch (IOException e) {
            Logger.logPlain("错误" + e.getMessage());
            // Returns false so the caller knows the print did not complete.
            return false;
        } finally {
            try {
                outdata.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private static void startClock() {
        tclock = System.currentTimeMillis();
    }

    /**
     * Returns milliseconds since the last startClock or clock call and restarts the interval; the
     * long difference is narrowed to int.
     */
    private static int clock() {
        long ot = tclock;
        tclock = System.currentTimeMillis();
        return (int) (tclock - ot);
    }
}
