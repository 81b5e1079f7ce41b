/*
 * Turns a label bitmap into byte commands for a thermal label printer and can render a preview of
 * the result. pixelToByteArray packs each row into one bit per dot, dark pixels set, MSB first.
 * One of two row encoders then emits a blank-row marker, a raw row (0x16) or a run-length row
 * (0x18). buildPageData and printT20Label walk the rows top to bottom. They count leading blank
 * rows for the 13-byte header and hold interior blank rows back until later content arrives, so
 * trailing blank rows are never sent. The header goes first, then the rows, then the end command.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.brabevia.kmlib.kmcommon.common.Clog;
import com.brabevia.kmlib.kmcommon.common.KMBitmap;
import com.brabevia.kmlib.kmcommon.common.KMString;
import com.brabevia.kmlib.kmcommon.utils.Utils;
import com.brabevia.kmlib.kmprintAsync.CommandT20;
import com.brabevia.kmlib.kmprintSync.PrinterInstance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskDataT20 implements Parcelable, Cloneable {
    /**
     * One run in a row's packed bytes: count consecutive bytes that all equal value, built and
     * consumed only by bitmapRowToBytesArrayCompressed.
     */
    static class RepeatCount {
        public int count;
        public byte value;
    }

    public static final Parcelable.Creator<TaskDataT20> CREATOR = new Parcelable.Creator<TaskDataT20>() {

        @Override
        public TaskDataT20 createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public TaskDataT20[] newArray(int size) {
            return new TaskDataT20[size];
        }
    };

    final private Bitmap m_bmp;
    /**
     * Not final so the constructor can clamp it; -100 is the placeholder value the no-argument
     * constructor gives every setting.
     */
    private int mPrintDensity = -100;
    final private int mSpeed;
    final private int mPrintQuality;
    final private int mGapType;
    final private int mGapLen;
    final private int mMotorMode;
    final private int mAutoPowerOff;
    final private int mLanguage;
    final private int mPrintDirection;

    protected int mPages = -100;

    final private int mThreshold;
    /**
     * Shifted left by four in buildPageData to fill the header's division byte, so a value of 1
     * becomes 0x10.
     */
    final private int mBufferidx;

    /**
     * Every setting gets the -100 placeholder except the buffer index, which gets 0, and there is
     * no bitmap; buildPageData reads the bitmap's height without a null check.
     */
    private TaskDataT20() {
        this.m_bmp = null;
        mPrintDensity = -100;
        mSpeed = -100;
        mPrintQuality = -100;
        mGapType = -100;
        mGapLen = -100;
        mMotorMode = -100;
        mAutoPowerOff = -100;
        mLanguage = -100;
        mPrintDirection = -100;
        mPages = -100;
        mThreshold = -100;
        mBufferidx = 0;


    }

    /**
     * Density is capped from above only, so 20 becomes 15 while negative values pass through
     * unchanged; the bitmap is stored as given.
     */
    protected TaskDataT20(Bitmap bmp, int density, int mSpeed, int printQuality, int gapType, int gapLen, int motorMode
            , int autoPowerOff, int language, int printDirection, int pages, int threshold, int bufferIdx) {
        this.m_bmp = bmp;
        this.mPrintDensity = density;
        if (density > 15) {
            this.mPrintDensity = 15;
        }
        this.mSpeed = mSpeed;
        this.mPrintQuality = printQuality;
        this.mGapType = gapType;
        this.mGapLen = gapLen;
        this.mMotorMode = motorMode;
        this.mAutoPowerOff = autoPowerOff;
        this.mLanguage = language;
        this.mPrintDirection = printDirection;
        this.mPages = pages;
        this.mThreshold = threshold;
        this.mBufferidx = bufferIdx;
    }

    /**
     * Object.clone gives a shallow copy, so the copy shares the same Bitmap instance; the class
     * implements Cloneable, so the catch branch leaves null only if that contract changes.
     */
    private TaskDataT20 cloneSelf() {
        TaskDataT20 data = null;
        try {
            data = (TaskDataT20) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return data;
    }

    @Override
    public final String toString() {
        return "TaskData [" + "matBitmap=" + this.m_bmp + ", mPrintDensity=" + this.mPrintDensity + ", mPrintSpeed=" + this.mSpeed + ", mPrintQuality=" + this.mPrintQuality + ", mGapType=" + this.mGapType + ", mGapLen=" + this.mGapLen + ", mMotorMode=" + this.mMotorMode + ", mAutoPowerOff=" + this.mAutoPowerOff + ", mLanguage=" + this.mLanguage + ", mPrintDirection=" + this.mPrintDirection + ", mPages=" + this.mPages + ", mThreshold=" + this.mThreshold + "]";
    }

    /**
     * Bitmaps are compared by pixel content, not identity, then every numeric setting is compared
     * except the buffer index; if this bitmap is non-null and the other is null, the exception
     * thrown inside the try is caught and the result is false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TaskDataT20)) {
            return false;
        }
        try {
            TaskDataT20 other = (TaskDataT20) obj;
            if (this.m_bmp == null) {
                if (other.m_bmp != null)
                    return false;
            } else {
                // Both bitmaps are read into flat ARGB arrays row by row, so the arrays must match
                // in length and in every colour and alpha value.
                int[] buf1 = new int[this.m_bmp.getWidth() * this.m_bmp.getHeight()];
                this.m_bmp.getPixels(buf1, 0, m_bmp.getWidth(), 0, 0, m_bmp.getWidth(), m_bmp.getHeight());
                int[] buf2 = new int[other.m_bmp.getWidth() * other.m_bmp.getHeight()];
                other.m_bmp.getPixels(buf2, 0, other.m_bmp.getWidth(), 0, 0,
                        other.m_bmp.getWidth(), other.m_bmp.getHeight());
                if (!Arrays.equals(buf1, buf2))
                    return false;
            }
            if (mGapLen != other.mGapLen)
                return false;

            if (mGapType != other.mGapType)
                return false;

            if (mPages != other.mPages)
                return false;

            if (mPrintDensity != other.mPrintDensity)
                return false;

            if (mPrintQuality != other.mPrintQuality)
                return false;

            if (mMotorMode != other.mMotorMode)
                return false;

            if (mAutoPowerOff != other.mAutoPowerOff)
                return false;

            if (mLanguage != other.mLanguage)
                return false;

            if (mPrintDirection != other.mPrintDirection)
                return false;
            if (mSpeed != other.mSpeed)
                return false;
            if (mThreshold != other.mThreshold)
                return false;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns one packed row per bitmap row, using the threshold argument on the gray value (no
     * alpha test). Each row is cut after its last non-zero byte, or null is returned for a null
     * bitmap.
     */
    private static List<byte[]> getColorLineList(Bitmap bitmap, int threshold) {
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rounds up so a partial last byte is kept: a width of 20 gives 3 bytes, and the last 4
        // bits of the third byte stay zero.
        int byteWidth = (width + 7) / 8;
        byte[] data = null;//单色位图数据(一位表示一个像素)
        List<byte[]> contentlist = new ArrayList<byte[]>(height);

        for (int y = 0; y < height; y++) {
            data = new byte[byteWidth];

            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            for (int x = 0; x < width; x++) {
                int clr = pixels[y * width + x];
                int red = Color.red(clr);
                int green = Color.green(clr);
                int blue = Color.blue(clr);
                int value = KMBitmap.toGray(red, green, blue);
                if (value <= threshold) {
                    // Bit order is most significant first within each byte: x = 10 lands in byte 1
                    // as 128 >> 2 = 0x20.
                    data[x / 8] |= (128 >> x % 8);
                }
            }
            // Scans from the end for the last non-zero byte and copies the row up to it; a row
            // with no set bit never reaches the copy and stays at full byteWidth length.
            for (int i = data.length - 1; i >= 0; i--) {
                if (data[i] == 0) {
                    continue;
                }
                byte[] temp = new byte[i + 1];
                for (int j = 0; j < temp.length; j++) {
                    temp[j] = data[j];
                }
                data = temp;
                break;
            }
            contentlist.add(data);
        }
        return contentlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * 生成一页打印数据：打印头、行数据和结束指令
     */
    final List<byte[]> buildPageData(int border, int borderValue, float resolution, int speed, int copies, boolean
            compress) {
        // Encodes every row of the held bitmap and returns the page as header, row commands, end
        // command; border and borderValue are not read, and any exception ends the build with
        // whatever is in the list so far.
        List<byte[]> list = new ArrayList<>();
        //print header
        int emptyLines = 0;
        int blackLines = 0;
        Bitmap bmp = m_bmp;
        int dots = bmp.getHeight();
        // Bitmap width in dots divided by resolution in dots per inch, times 25.4, gives
        // millimetres rounded up: 384 / 203 * 25.4 ≈ 48.05 becomes 49. The header keeps only the
        // low 8 bits of this value.
        int distance = (int) Math.ceil(bmp.getWidth() / resolution * 25.4f);

        int outputBytes = 0;
        try {
            boolean isHeadEmpty = true;
            for (int i = 0; i < dots; i++) {
                byte[] bytes;
                // When compress is true the raw 0x16 encoder runs, otherwise the run-length 0x18
                // encoder; both return the same marker for an all-blank row.
                if (compress) {
                    bytes = bitmapRowToBytesArrayNoCompressed(bmp, i);
                } else {
                    bytes = bitmapRowToBytesArrayCompressed(bmp, i);
                }
                // A 2-byte array starting with 0x15 is the blank-row marker. Blank rows before the
                // first content row only raise emptyLines. Later ones wait in blackLines, because
                // they are needed only if more content follows.
                if (bytes.length == 2 && bytes[0] == 0x15) {
                    if (isHeadEmpty) {
                        emptyLines++;
                    } else {
                        blackLines++;
                    }
                } else {
                    // Interior blank rows are written just before the next content row, so a run
                    // of blank rows at the bottom is never emitted and stays counted in
                    // blackLines.
                    while (blackLines > 0) {
                        list.add(CommandT20.ORDER_ONE_LINE);
                        outputBytes += CommandT20.ORDER_ONE_LINE.length;
                        --blackLines;
                    }
                    isHeadEmpty = false;

                    list.add(bytes);
                    outputBytes += bytes.length;
                }
            }

            //指令1
            byte[] startBytes = buildPrintHeader(dots - emptyLines - blackLines, emptyLines, distance, mBufferidx << 4, speed, copies, outputBytes);
            // The header is built once the rows are known and put at the front. Its row count
            // leaves out leading and trailing blank rows, its byte total covers only row data, and
            // division, speed and copies fill the next three bytes in that order.
            list.add(0, startBytes);
            outputBytes += startBytes.length;

            //指令3
            list.add(CommandT20.ORDER_END_CMD);
            // outputBytes now also counts the header and end command, but it only feeds the log
            // message.
            outputBytes += CommandT20.ORDER_END_CMD.length;
            Clog.v("总输出" + "=" + emptyLines + "," + list.size() + "," + blackLines + "," + dots + "," + outputBytes);
        } catch (Exception ex) {
        }
        return list;
    }



    /**
     * Builds a 13-byte header: 23, line count low then high byte, leading blank rows low then
     * high, distance, division, strength, speed, then the row-data byte total as four bytes,
     * lowest first. For example, 300 lines give 44 and 1, and 70000 bytes give 0x70, 0x11, 0x01,
     * 0x00.
     */
    public static byte[] buildPrintHeader(int lines, int emptyLines, int distance, int division, int strength, int speed, int outputBytes) {
        byte[] startBytes = new byte[]{
                23,
                (byte) (lines % 256),//总行数
                (byte) (lines / 256),//总行数
                (byte) (emptyLines % 256),//间隔
                (byte) (emptyLines / 256),//间隔
                (byte) distance,//图距离
                (byte) division,//division
                (byte) strength,//浓淡等级
                (byte) speed,//打印速度
                (byte) ((outputBytes & 0x000000FF)),//压缩后的总字节数
                (byte) (((outputBytes >> 8) & 0x000000FF)),//压缩后的总字节数
                (byte) (((outputBytes >> 16) & 0x000000FF)),//压缩后的总字节数
                (byte) (((outputBytes >> 24) & 0x000000FF))//压缩后的总字节数
        };
        return startBytes;
    }

    /**
     * Encodes one row as 0x16, a byte count, then the packed bytes up to the last non-zero one;
     * width / 8 rounds down, so the last width % 8 dots of the row are never encoded.
     */
    public static byte[] bitmapRowToBytesArrayNoCompressed(Bitmap bmp, int yPos) {
        int width = bmp.getWidth();
        int distance = width / 8;
        byte[] orgBytes = new byte[distance];//单色位图数据(一位表示一个像素)
        pixelToByteArray(width, bmp, yPos, orgBytes);
        int distanceOffset = 0;
        int emptyLine = 0;
        for (int i = orgBytes.length - 1; i >= distanceOffset; i--) {
            if (orgBytes[i] == 0) {
                emptyLine++;
            } else {
                break;
            }
        }
        // All bytes zero means a blank row; a bitmap narrower than 8 dots gives zero bytes, so
        // every one of its rows counts as blank.
        if (emptyLine == width / 8) {//空行
            return CommandT20.ORDER_ONE_LINE;
        } else {
            // For row bytes 00 F0 00 00, two trailing zeros give lastIndex 1 and the output 0x16,
            // 2, 0x00, 0xF0; leading zero bytes are kept.
            int lastIndex = width / 8 - emptyLine - 1;
            byte[] resultBytes = new byte[2 + lastIndex - distanceOffset + 1];
            resultBytes[0] = 0x16;
            // The count is stored as a single byte, so only its low 8 bits survive when a row
            // holds more than 255 bytes.
            resultBytes[1] = (byte) (lastIndex - distanceOffset + 1);
            int j = 2;
            for (int i = 0; i <= lastIndex - distanceOffset; i++) {
                resultBytes[j++] = orgBytes[i];
            }

            return resultBytes;
        }
    }

    /**
     * Encodes a row as 0x18, run-length groups, then a 0x00 terminator. Unlike the raw encoder, it
     * keeps the whole width / 8 bytes, trailing zeros included, and returns the blank marker for
     * an all-zero row.
     */
    public static byte[] bitmapRowToBytesArrayCompressed(Bitmap bmp, int yPos) {
        int width = bmp.getWidth();
        int distance = width / 8;
        byte[] orgBytes = new byte[distance];//单色位图数据(一位表示一个像素)
        pixelToByteArray(width, bmp, yPos, orgBytes);
        int distanceOffset = 0;
        int emptyLine = 0;
        for (int i = orgBytes.length - 1; i >= distanceOffset; i--) {
            if (orgBytes[i] == 0) {
                emptyLine++;
            } else {
                break;
            }
        }
        if (emptyLine == width / 8) {//空行
            return CommandT20.ORDER_ONE_LINE;
        } else {
            // distanceOffset becomes the index of the first non-zero byte, which marks where the
            // leading zero run ends.
            for (int i = 0; i < orgBytes.length; i++) {
                if (orgBytes[i] != 0) {
                    distanceOffset = i;
                    break;
                }
            }
        }

        //压缩字节数组
        List<RepeatCount> countList = new ArrayList<RepeatCount>();
        int first = 0 + distanceOffset;

        // Leading zero bytes form a single run of value 0 with length first.
        if (first > 0) {//过滤空白字节
            RepeatCount rc = new RepeatCount();
            rc.count = first;
            rc.value = 0;
            countList.add(rc);
        }

        int i = first + 1;
        // Splits the row into runs of equal bytes: each time a byte differs from the run start,
        // the finished run is stored and a new one starts there.
        for (; i < width / 8; i++) {
            if (orgBytes[first] != orgBytes[i]) {
                RepeatCount rc = new RepeatCount();
                rc.value = orgBytes[first];
                rc.count = i - first;
                countList.add(rc);

                first = i;
            }
        }
        // The loop leaves the last run open, so it is closed here using i, which equals width / 8
        // at this point.
        RepeatCount rc = new RepeatCount();
        rc.value = orgBytes[first];
        rc.count = i - first;
        countList.add(rc);
        List<Byte> byteList = new ArrayList<Byte>();
        byteList.add((byte) 0x18);
        int index = 0;
        // Row 00 00 00 FF FF FF FF 12 34 34 00 00 00 gives runs (0,3), (FF,4), (12,1), (34,2),
        // (0,3). These encode as 0x18, 0x83 00, 0x84 FF, 0x03 12 34 34, 0x83 00, then 0x00.
        while (index < countList.size()) {
            // A run longer than 2 becomes two bytes: 0x80 ORed with the run length, then the
            // repeated value.
            if (countList.get(index).count > 2) {
                byteList.add((byte) (0x80 | countList.get(index).count));
                byteList.add(countList.get(index).value);
                ++index;
            } else {
                int noneCompressSize = 1;
                int repeatTwoCount = 0;
                if (countList.get(index).count == 2) {
                    repeatTwoCount++;
                }
                for (int j = index + 1; j < countList.size(); j++) {
                    if (countList.get(j).count <= 2) {
                        noneCompressSize++;
                        if (countList.get(j).count == 2) {
                            repeatTwoCount++;
                        }
                    } else {
                        break;
                    }
                }
                // Consecutive runs of length 1 or 2 are merged into one literal group. Its leading
                // byte is the total number of literal bytes: the run count plus one extra for each
                // run of length 2.
                byteList.add((byte) (noneCompressSize + repeatTwoCount));
                for (int j = index; j < index + noneCompressSize; j++) {
                    for (int k = 0; k < countList.get(j).count; k++) {
                        byteList.add(countList.get(j).value);
                    }
                }
                index += noneCompressSize;
            }
        }
        // The 0x00 terminator ends the row's group list.
        byteList.add((byte) 0x00);
        byte[] bytes = new byte[byteList.size()];
        for (int s = 0; s < byteList.size(); s++) {
            bytes[s] = byteList.get(s);
        }
        return bytes;
    }

    /**
     * 将某像素转换成字节数组
     */
    private static void pixelToByteArray(int nCountSrc, Bitmap bitmap, int line, byte[] data) {
        // Packs nCountSrc pixels of one row into data, one bit per dot, most significant first. A
        // byte is stored only after each full group of 8, so a partial last group is dropped, and
        // data must hold nCountSrc / 8 bytes.
        int x = 0;
        int y = 0;
        int bit = 0;
        int wCount = bitmap.getWidth();

        for (x = 0; x < nCountSrc; x++) {
            if (x < wCount) {
                int clr = bitmap.getPixel(x, line);
                // Fully transparent pixels always stay unset, whatever their colour.
                if (Color.alpha(clr) > 0) {
                    int power = KMBitmap.toGray(clr);
                    // Darkness uses the shared static threshold in Utils, not the instance's
                    // mThreshold, so changing it affects every later row encoding.
                    if (power <= Utils.g_threshHold) {
                        bit |= (1 << (7 - x % 8));
                    }
                }
            }
            if ((x + 1) % 8 == 0) {
                data[y++] = (byte) bit;
                bit = 0;
            }
        }
    }


    /**
     * 打印btsdk
     */
    public static void printT20Label(Bitmap bmp, int border, int borderValue, int speed, int copies, List<byte[]>
            headerList) {
        // Sends a label straight through the shared PrinterInstance in this order: optional preset
        // commands, header, all raw row data in one block, end command. An IOException stops the
        // sequence silently, and border and borderValue are not read.
        ByteArrayOutputStream printData = new ByteArrayOutputStream();
        boolean isHeadEmpty;
        //print header
        int emptyLines = 0;
        int blackLines = 0;
        // Here the header's distance byte carries the row width in bytes, rounded up.
        int width = (bmp.getWidth() + 7) / 8;
        int dots = bmp.getHeight();
        int i;
        try {
            isHeadEmpty = true;
            for (i = 0; i < dots; i++) {
                byte[] bytes = bitmapRowToBytesArrayNoCompressed(bmp, i);
                if (bytes.length == 2 && bytes[0] == 0x15) {
                    if (isHeadEmpty) {
                        emptyLines++;
                    } else {
                        blackLines++;
                    }
                } else {
                    while (blackLines > 0) {
                        printData.write(CommandT20.ORDER_ONE_LINE);
                        --blackLines;
                    }
                    isHeadEmpty = false;

                    printData.write(bytes);
                }
            }
            // Each preset command is logged as hex and sent before the header, in list order.
            if (headerList != null && headerList.size() > 0) {
                for (i = 0; i < headerList.size(); i++) {
                    byte[] bytes = headerList.get(i);
                    Clog.v("打印指令：" + KMString.bytesToHexStr(bytes));
                    PrinterInstance.getInstance().sendBytesData(bytes);
                }
            }

            // Example: 100 rows with the first 10 blank and rows 80 to 99 blank give 10 + 20 held
            // back, so rows = 70, which covers rows 10 to 79 including any interior blank rows
            // sent as one-line commands.
            int rows = dots - emptyLines - blackLines;
            byte[] imgData = printData.toByteArray();
            int outputBytes = imgData.length;
            // A copy count of 0 is sent as 1.
            if (copies == 0) copies = 1;
            // Arguments fill header bytes by position: division is 0, speed goes in the strength
            // slot and copies in the speed slot.
            byte[] orderBytes = buildPrintHeader(rows, emptyLines, width, 0x00, speed, copies, outputBytes);
            PrinterInstance.getInstance().sendBytesData(orderBytes);
            PrinterInstance.getInstance().sendBytesData(imgData);
            PrinterInstance.getInstance().sendBytesData(CommandT20.ORDER_END_CMD);

        } catch (IOException e) {

        } finally {
            try {
                printData.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Scales the image to the printer's dot size, encodes it with the raw encoder exactly as
     * printT20Label would, and decodes the result back into a bitmap. The preview shows what the
     * encoding keeps and drops. It returns null on an IOException.
     */
    public static Bitmap printT20LabelTest(Bitmap srcBmp, int printQuality, int speed, int border, int borderValue) {
        //压缩图像
        Bitmap bmp = compressBitmap(srcBmp, printQuality, speed);

        ByteArrayOutputStream printData = new ByteArrayOutputStream();
        boolean isHeadEmpty;
        ArrayList<byte[]> contentlist = new ArrayList<byte[]>();
        Bitmap resultBmp = null;
        //print header
        int emptyLines = 0;
        int blackLines = 0;
        int width = bmp.getWidth() / 8;
        int dots = bmp.getHeight();
        int i;

        int lastLineCount = 0;
        try {
            isHeadEmpty = true;
            boolean isTailEmpty = true;
            for (i = 0; i < dots; i++) {
                byte[] bytes = bitmapRowToBytesArrayNoCompressed(bmp, i);
                if (bytes.length == 2 && bytes[0] == 0x15) {
                    if (isHeadEmpty) {
                        emptyLines++;

                        // Records the index of the latest leading blank row; it stays 0 when there
                        // are no leading blank rows.
                        lastLineCount = i; //头部最后一个空行的索引
                    } else {
                        blackLines++;
                    }
                } else {
                    while (blackLines > 0) {
                        printData.write(CommandT20.ORDER_ONE_LINE);
                        contentlist.add(CommandT20.ORDER_ONE_LINE);
                        --blackLines;
                    }
                    isHeadEmpty = false;

                    printData.write(bytes);
                    contentlist.add(bytes);
                }
            }

            if (isTailEmpty && lastLineCount > 0) {
                for (int j = dots - 1; j > lastLineCount; j--) {
                    byte[] bytes = bitmapRowToBytesArrayNoCompressed(bmp, j);
                    //尾部有数据
                    if (!(bytes.length == 2 && bytes[0] == 0x15)) {
                        break;
                    } else {
                        if (j == lastLineCount + 1) {
                            isTailEmpty = true;
                        }
                    }
                }
            }
            int outputBytes = printData.toByteArray().length;

            // contentlist begins at the first content row, so emptyLines is passed on to shift the
            // drawing down to its true position.
            resultBmp = dataToBmp(contentlist, bmp.getWidth(), bmp.getHeight(), emptyLines);
        } catch (IOException e) {
            resultBmp = null;
        } finally {
            try {
                printData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultBmp;
    }

    /**
     * Draws packed rows onto a white RGB_565 bitmap of the given size, with entry i at row i +
     * emptyLines. Blank markers leave their row white. Each remaining entry must be a raw 0x16
     * row.
     */
    private static Bitmap dataToBmp(ArrayList<byte[]> contentlist, int width, int height, int emptyLines) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), p);

        int lineCount = contentlist.size();
        for (int i = 0; i < lineCount; i++) {
            byte[] data = contentlist.get(i);
            if (data.length == 2 && 0x15 == data[0]) {
                continue;
            }

            // data[1] is the packed byte count and the bytes start at index 2; a count above 127
            // reads as negative as a signed byte, and then no pixels are drawn for that row.
            byte lineBytesCount = data[1];
            for (int index = 0; index < lineBytesCount; index++) {
                byte b = data[2 + index];
                for (int j = 0; j < 8; j++) {
                    int x = index * 8 + j;
                    if ((b & (1 << (7 - j))) != 0) {
                        // Each set bit, read most significant first, blackens one dot: a byte 0xA0
                        // at index 0 blackens x = 0 and x = 2.
                        bmp.setPixel(x, i + emptyLines, Color.BLACK);
                    }
                }
            }
        }

        return bmp;
    }

    /**
     * 将实际图压缩到物理大小
     */
    public static Bitmap compressBitmap(Bitmap src, int printQuality, int speed) {
        // Both arguments are multiplied by 8 dots, so the target width is a whole number of bytes
        // and no dots are lost in packing. A printQuality of 48 gives 384 dots, and the source is
        // stretched to fill the full target.
        int width = printQuality * 8;
        int height = speed * 8;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, width, height), new Paint());

        return bitmap;
    }

}
