/*
 * Turns a bitmap into compressed raster rows and sends them to the printer in packets, returning
 * false on an IOException. Leading blank rows are only counted and passed in the header, blank
 * rows between content are kept, and blank rows at the end are dropped. Writes go in this order: a
 * header with the row count and data length, the row packets with a sendDelay pause after each
 * write, and then the end-print command. A static timestamp times each step for the log, and
 * totalBytes keeps the byte count of the last successful send.
 */
package app.printer2;

import android.graphics.Bitmap;

import app.printer.RasterCommands;

import app.imaging.Logger;
import app.imaging.ThreadUtils;

import com.brabevia.kmlib.kmcommon.device.DeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import renvivel.PrintParamCommands;

/**
 * BLE打印发送器
 * 负责使用BLE传输打印数据
 */
public class BlePrintSender {
    
    /**
     * 总共发送的字节数
     */
    public static int totalBytes = 0;
    
    static long tmTimeMillis = System.currentTimeMillis();
    
    /**
     * 计算经过的时间并更新时间戳
     * @return 距离上次调用经过的毫秒数
     */
    private static int TT() {
        // Returns the milliseconds since the previous call and moves the mark forward, so
        // consecutive log lines show separate intervals.
        long l = tmTimeMillis;
        tmTimeMillis = System.currentTimeMillis();
        return (int) (tmTimeMillis - l);
    }
    
    /**
     * 通过BLE发送位图数据进行打印
     * 
     * @param bitmap 要打印的位图
     * @param dens 打印密度
     * @param darkness 打印黑度
     * @param sp 打印速度
     * @return 发送成功返回true，发生 IOException 时返回false
     */
    public static boolean sendBitmap(Bitmap bitmap, int dens, int darkness, int sp) {
        DeviceManager dm = DeviceManager.getInstance();

        Logger.logPlain("BLE打印，开始计时");
        resetTimer();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ArrayList<byte[]> list = new ArrayList<>();

        // One bit per pixel, so a 384-pixel-wide bitmap gives 48 bytes per row, and leftover
        // pixels past a multiple of 8 are not counted.
        int widthbytes = bitmap.getWidth() / 8;
        int height = bitmap.getHeight();
        boolean boolBlankSpace = true;
        int headBlankLines = 0;
        int tailBlankLines = 0;

        try {
            for (int i = 0; i < height; i++) {
                byte[] b = RasterCommands.compressRow(bitmap, i);
                // Per the inline comment, a two-byte row starting with 21 is blank. Blank rows
                // found after content are held back and written only before the next non-blank
                // row, so blank rows at the end are never queued.
                if (b.length == 2 && b[0] == 21) { //空行
                    if (boolBlankSpace) {
                        headBlankLines++;
                    } else {
                        tailBlankLines++;
                    }
                } else {
                    boolBlankSpace = false;
                    while (tailBlankLines > 0) {
                        baos.write(PrintParamCommands.blankLine);
                        list.add(PrintParamCommands.blankLine);
                        tailBlankLines--;
                    }
                    baos.write(b);
                    list.add(b);
                }
            }
            int rows = list.size();
            int dataLength = baos.toByteArray().length;
            Logger.logPlain(TT() + ":数据生成完毕，开始实际打印");

            // Speed goes in the upper bits with the low bit set, so sp 3 gives 0x31. dataLength
            // covers the queued rows only, not the header or the leading blank rows.
            byte[] header = RasterCommands.buildRasterHeader(rows, headBlankLines, widthbytes, sp << 4 | 1, dens, darkness, dataLength);
            dm.write(header);
            int sentBytes = header.length;

            ThreadUtils.sleep(DeviceManager.sendDelay);

            //按包大小发送
            byte[] tcmd = new byte[0];
            int count = 0;
            int pcount = 1;

            Iterator<byte[]> it = list.iterator();
            while (it.hasNext()) {
                byte[] rd = it.next();
                int l = rd.length + tcmd.length;
                // Rows are joined into packets of at most maxPacketSize minus 4 bytes and are
                // never split. With a limit of 16 and 10-byte rows, the first row is buffered; the
                // second would make 20, so the first is written alone and the second starts a new
                // buffer.
                if (l > DeviceManager.maxPacketSize - 4) { //数据包长了
                    dm.write(tcmd);
                    ThreadUtils.sleep(DeviceManager.sendDelay);
                    sentBytes += tcmd.length;
                    tcmd = new byte[rd.length];
                    System.arraycopy(rd, 0, tcmd, 0, rd.length);
                    count++;
                    pcount++;
                } else {
                    byte[] arrayOfByte = new byte[tcmd.length + rd.length];
                    System.arraycopy(tcmd, 0, arrayOfByte, 0, tcmd.length);
                    System.arraycopy(rd, 0, arrayOfByte, tcmd.length, rd.length);
                    tcmd = arrayOfByte;
                    count++;
                }
            }
            // Flushes the last buffer. pcount starts at 1 to count this write, and the log adds
            // two more for the header and the end command.
            dm.write(tcmd);
            sentBytes += tcmd.length;
            ThreadUtils.sleep(DeviceManager.sendDelay);
            byte[] q = PrintParamCommands.endPrint;
            dm.write(q);
            sentBytes += q.length;
            Logger.logPlain(TT() + ":总计：命令数=" + count + "，包数=" + (pcount + 1 + 1) + "，总字节数=" + sentBytes);
            totalBytes = sentBytes;

        } catch (IOException e) {
            Logger.logPlain("错误" + e.getMessage());
            return false;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static void resetTimer() {
        tmTimeMillis = System.currentTimeMillis();
    }
}
