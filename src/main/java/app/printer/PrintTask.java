/*
 * Turns a bitmap into printer raster commands and, for previews, back into a bitmap. packRow
 * reduces each pixel row to bits using a gray threshold, and encodeRow or compressRow wraps that
 * row as a plain or run-length line command. printBitmap, buildCommands and buildPreview all scan
 * rows top to bottom the same way: leading blank rows are only counted, blank rows between data
 * rows are emitted when the next data row appears, and trailing blank rows are dropped.
 * printBitmap writes a header from buildRasterHeader, then the row data, then a form feed.
 * buildCommands returns the same sequence as a list instead of writing it, and buildPreview
 * redraws its rows through renderBitmap.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;
import app.imaging.Logger;
import app.printer2.PrinterInstance;
import app.config.PrintConfig;
import renvivel.PrintParamCommands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one print job's bitmap and settings, plus static helpers that encode rows and build
 * headers.
 */
public class PrintTask implements Parcelable, Cloneable
{
    // Uncompressed raster line: 22, byte count, then the row up to its last non-empty byte.
    public static byte[] encodeRow(Bitmap bitmap, int row)
    {
        // Only whole bytes are kept, so a width of 24 gives 3 bytes and a width of 20 gives 2.
        int width = bitmap.getWidth();
        byte[] rowBitmap = new byte[width / 8];
        packRow(width, bitmap, row, rowBitmap);

        int lastScan;
        // Finds the last nonzero byte so that trailing white is not sent; if none is found, the
        // row is reported as blank.
        for (lastScan = width / 8 - 1; lastScan >= 0 && rowBitmap[lastScan] == 0; lastScan--)
        {
        }

        if (lastScan < 0) {
            return PrintParamCommands.BLANK_LINE;
        }

        // The two extra bytes are the marker and the count. For example, bytes [0xF0, 0, 0] give
        // lastScan 0 and the result [22, 1, 0xF0].
        byte[] resultData = new byte[lastScan + 3];

        int index = 0;
        resultData[(index++)] = 22;
        resultData[(index++)] = ((byte)(0 + (lastScan + 1)));

        for (int k = 0; k <= lastScan; k++) {
            resultData[index] = rowBitmap[k];
            index++;
        }
        return resultData;
    }

    /**
     * Draws raster line commands back onto a white bitmap. Row iRow of the list lands on pixel row
     * iRow + blankLineCount, which restores the leading blank rows that were counted but not
     * stored.
     */
    private static Bitmap renderBitmap(ArrayList<byte[]> rasterCmdList, int bmpWidth, int bmpHeight, int blankLineCount)
    {
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), p);

        int n = rasterCmdList.size();

        for (int iRow = 0; iRow < n; iRow++)
        {
            byte[] row = rasterCmdList.get(iRow);
            // A two-byte command starting with 21 is the blank-row shape. It draws nothing but
            // still takes up one row index, so later rows stay aligned.
            if ((row.length == 2) && (row[0] == 21));
            else {
                // Reads the byte count from the 22-style layout built by encodeRow, with the data
                // starting at offset 2.
                int xBytes = row[1];
                for (int iByte = 0; iByte < xBytes; iByte++) {
                    int x = row[(iByte + 2)];
                    for (int iBit = 0; iBit < 8; iBit++) {
                        // Tests bits most significant first, matching packRow, so bit 7 of byte k
                        // becomes pixel x = k*8.
                        if ((x & 1 << 8 - 1 - iBit) != 0)
                            bitmap.setPixel(iByte * 8 + iBit, iRow + blankLineCount, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    private final Bitmap bitmap;
    private int printDensity;
    private final int printSpeed;
    private final int printQuality;
    private final int gapType;
    private final int gapLen;
    private final int motorMode;
    private final int autoPowerOff;
    private final int language;
    private final int printDirection;
    protected int pages;
    private final int threshold;
    private final int flags;

    /**
     * Every setting is filled with -100 and flags with 0, and there is no bitmap.
     */
    private PrintTask()
    {
        this.bitmap = null;

        this.printDensity = -100;
        this.printSpeed = -100;
        this.printQuality = -100;
        this.gapType = -100;
        this.gapLen = -100;
        this.motorMode = -100;
        this.autoPowerOff = -100;
        this.language = -100;
        this.printDirection = -100;
        this.pages = -100;

        this.threshold = -100;
        this.flags = 0;
    }

    protected PrintTask(Bitmap bitmap, int printDensity, int printSpeed, int printQuality, int gapType, int gapLen, int motorMode, int autoPowerOff, int language, int printDirection, int pages, int threshold, int flags)
    {
        this.bitmap = bitmap;

        this.printDensity = printDensity;
        // Only the upper bound is enforced: values above 15 become 15, and lower values are kept
        // as given.
        if (this.printDensity > 15) {
            this.printDensity = 15;
        }
        this.printSpeed = printSpeed;
        this.printQuality = printQuality;
        this.gapType = gapType;
        this.gapLen = gapLen;
        this.motorMode = motorMode;
        this.autoPowerOff = autoPowerOff;
        this.language = language;
        this.printDirection = printDirection;
        this.pages = pages;

        this.threshold = threshold;
        this.flags = flags;
    }

    /**
     * Encodes bmp row by row and sends it straight to PrinterInstance. nTo and nTh are not read in
     * this body.
     */
    public static void printBitmap(Bitmap bmp, int nTo, int nTh, int nPrinterDensity, int nPrintSpeed, List<byte[]> commandList)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int nSrcLineCount = 0;
        // Rounds the width up to whole bytes for the header, e.g. 385 pixels gives 49.
        int nXBytes = (bmp.getWidth() + 7) / 8;
        int nBlankCount1 = 0;
        int nBlankCount2 = 0;

        boolean bStart = true;
        int nHeight = bmp.getHeight();
        try {
            for (int i = 0; i < nHeight; i++, nSrcLineCount++) {
                byte[] data = encodeRow(bmp, i);

                if ((data.length == 2) && (data[0] == 21))
                {
                    // bStart stays true until the first data row appears, so only rows above any
                    // content count as leading blanks.
                    if (bStart) nBlankCount1++; else
                        nBlankCount2++;
                } else {
                    // Blank rows seen between data rows are written just before the next data row.
                    // Blank rows after the last data row are never written.
                    while (nBlankCount2 > 0) {
                        bos.write(PrintParamCommands.BLANK_LINE);
                        nBlankCount2--;
                    }
                    bos.write(data);
                    bStart = false;
                }
            }
            // Any extra commands are sent before the raster header, each one logged in hex first.
            if ((commandList != null) && (commandList.size() > 0)) {
                for (int i = 0; i < commandList.size(); i++) {
                    byte[] command = commandList.get(i);
                    Logger.logPlain("\u6253\u5370\u6307\u4ee4\uff1a" + ByteFormatter.format(command));
                    PrinterInstance.getInstance().writeChunked(command);
                }
            }
            // Header height is the span from the first to the last data row. For example, 10 rows
            // with 2 blank at the top and 3 at the bottom give 5.
            nSrcLineCount -= nBlankCount1;
            nSrcLineCount -= nBlankCount2;

            byte[] imageData = bos.toByteArray();
            int dataLength = imageData.length;

            // A speed of 0 is replaced by 1 before it goes into the header.
            int mPrintSpeed = nPrintSpeed ;
            if(mPrintSpeed == 0)
                mPrintSpeed = 1;
            // The header carries the byte length of imageData, so it has to be built after all
            // rows are encoded and sent before the data.
            byte[] PrintRasterHeader = buildRasterHeader(nSrcLineCount, nBlankCount1, nXBytes, 0,nPrinterDensity,mPrintSpeed, dataLength);
            PrinterInstance.getInstance().writeChunked(PrintRasterHeader);

            PrinterInstance.getInstance().writeChunked(imageData);
            PrinterInstance.getInstance().writeChunked(PrintParamCommands.FORM_FEED);
        } catch (IOException e) {
        }
        finally {
            if (bos != null)
                try {
                    bos.close();
                }
                catch (IOException e) {
                }
        }
    }

    // Run-length encoded raster line: 24, then runs, terminated by 0.
    public static byte[] compressRow(Bitmap bitmap, int row)
    {
        int width = bitmap.getWidth();
        byte[] buf = new byte[width / 8];

        packRow(width, bitmap, row, buf);

        int lastScan;
        // lastScan is used only to spot an all-blank row. The runs themselves still cover the row
        // up to width/8, including any trailing zeros.
        for (lastScan = width / 8 - 1; (lastScan >= 0) && (buf[lastScan] == 0); lastScan--){}

        if (lastScan < 0) {
            return PrintParamCommands.BLANK_LINE;
        }

        int firstScan;
        for (firstScan = 0; (firstScan < width / 8) && (buf[firstScan] == 0); firstScan++) {
        }

        // The leading zero bytes become a single run with value 0.
        int blankCounts = firstScan;
        List runs = new ArrayList();
        if (blankCounts > 0) {
            RleRun run = new RleRun();
            run.count = blankCounts;
            run.value = 0;
            runs.add(run);
        }

        int nScanX;
        // firstScan marks the start of the current run. A run is closed when a byte differs from
        // the byte at that start.
        for (nScanX = firstScan + 1; nScanX < width / 8; nScanX++) {
            if (buf[firstScan] != buf[nScanX]) {
                RleRun run = new RleRun();
                run.value = buf[firstScan];
                run.count = (nScanX - firstScan);
                runs.add(run);

                firstScan = nScanX;
            }
        }
        // Closes the final run, which reaches the end of the row.
        RleRun run = new RleRun();
        run.value = buf[firstScan];
        run.count = (nScanX - firstScan);
        runs.add(run);

        List dataCmdList = new ArrayList();

        dataCmdList.add(Byte.valueOf((byte)24));

        int nRum = 0;
        while (nRum < runs.size()) {
            int count = ((RleRun)runs.get(nRum)).count;
            // A run longer than 2 is written as count with the high bit set, followed by the
            // value.
            if (count > 2) {
                dataCmdList.add(Byte.valueOf((byte)(count | 0x80)));
                dataCmdList.add(Byte.valueOf(((RleRun)runs.get(nRum)).value));
                nRum++;
            } else {
                // Consecutive runs of length 1 or 2 are grouped into one literal block. The block
                // length byte is the number of runs plus one more for each run of length 2, which
                // equals the number of bytes copied.
                int dup2Count = 0;
                if (count == 2) dup2Count++;
                int i;
                for (i = nRum + 1; (i < runs.size()) && (((RleRun)runs.get(i)).count <= 2); i++) {
                    if (((RleRun)runs.get(i)).count == 2)
                        dup2Count++;
                }
                dataCmdList.add(Byte.valueOf((byte)(i - nRum + dup2Count)));
                while (nRum < i) {
                    for (int j = 0; j < ((RleRun)runs.get(nRum)).count; j++) {
                        dataCmdList.add(Byte.valueOf(((RleRun)runs.get(nRum)).value));
                    }
                    nRum++;
                }
            }
        }

        // A zero byte ends the line.
        dataCmdList.add(Byte.valueOf((byte)0));

        byte[] data = new byte[dataCmdList.size()];

        for (int i = 0; i < dataCmdList.size(); i++) data[i] = ((Byte)dataCmdList.get(i)).byteValue();

        return data;
    }

    // Packs one pixel row into bits, MSB first; dark, non-transparent pixels are set.
    private static void packRow(int widthbits, Bitmap bmp, int iRow, byte[] outRow)
    {
        // Each bit is set when the pixel has alpha above 0 and its gray value from
        // BitmapUtils.grayOfPixel is at most PrintConfig.grayThreshold. Fully transparent pixels
        // stay 0.
        int widthRealbits = bmp.getWidth();
        int MAXPERSCAN = 8;
        int value = 0;
        int counts = 0;

        for (int nScanX = 0; nScanX < widthbits; nScanX++) {
            if (nScanX < widthRealbits) {
                int srccolor = bmp.getPixel(nScanX, iRow);
                if (Color.alpha(srccolor) > 0) {
                    int light = BitmapUtils.grayOfPixel(srccolor);
                    if (light <= (PrintConfig.grayThreshold )){
                        value |= 1 << (MAXPERSCAN - 1 - nScanX % MAXPERSCAN);
                    }
                }
            }
            // A byte is stored after every eighth pixel, so pixels past the last multiple of 8
            // never reach outRow. For a width of 16 with dark pixels 0 and 9, the result is [0x80,
            // 0x40].
            if ((nScanX + 1) % MAXPERSCAN == 0) {
                outRow[counts++] = (byte)value;
                value = 0;
            }
        }
    }

    /**
     * Builds a 13-byte header starting with 23. Height and leading blank count are two bytes each,
     * low byte first (300 gives 44, 1). Width, flag, density and speed take one byte each, and the
     * last argument takes four little-endian bytes.
     */
    public static byte[] buildRasterHeader(int nHeight, int nBlankLine, int nXBytes, int nFlag, int nPrintDensity, int nPrintSpeed, int nSrcLineWidth)
    {
        byte[] header = new byte[13];
        header[0] = 23;
        header[1] = ((byte)(nHeight % 256));
        header[2] = ((byte)(nHeight / 256));
        header[3] = ((byte)(nBlankLine % 256));
        header[4] = ((byte)(nBlankLine / 256));
        header[5] = ((byte)(nXBytes % 256));
        header[6] = ((byte)(nFlag % 256));
        header[7] = ((byte)(nPrintDensity % 256));
        header[8] = ((byte)(nPrintSpeed % 256));
        // Both callers pass the total length of the row data here.
        header[9] = ((byte)(nSrcLineWidth & 0xFF));
        header[10] = ((byte)(nSrcLineWidth >> 8 & 0xFF));
        header[11] = ((byte)(nSrcLineWidth >> 16 & 0xFF));
        header[12] = ((byte)(nSrcLineWidth >> 24 & 0xFF));
        return header;
    }

    /**
     * Scales bmpSrc to nTo*8 by nTh*8 pixels, encodes it as printBitmap does, and renders the
     * encoded rows back into a bitmap.
     */
    public static Bitmap buildPreview(Bitmap bmpSrc, int nTo, int nTh, int nprintDensity, int nprintSpeed)
    {
        int nBlankCount1 = 0;
        int nLastHasDataLine1 = 0;
        int nBlankCount2 = 0;
        ArrayList rasterCmdList = new ArrayList();

        boolean bStart = true;

        Bitmap bitmap = scaleBitmap(bmpSrc, nTo, nTh);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int nHeight = bitmap.getHeight();
            for (int i = 0; i < nHeight; i++) {
                byte[] data = encodeRow(bitmap, i);

                if ((data.length == 2) && (data[0] == 21))
                {
                    if (bStart)
                    {
                        nBlankCount1++;
                        // Holds the index of the last leading blank row.
                        nLastHasDataLine1 = i;
                    }
                    else
                        nBlankCount2++;
                } else {
                    while (nBlankCount2 > 0) {
                        byte[] data2 = PrintParamCommands.BLANK_LINE;
                        bos.write(data2);
                        rasterCmdList.add(data2);
                        nBlankCount2--;
                    }
                    bos.write(data);
                    rasterCmdList.add(data);
                    bStart = false;
                }
            }

            for (int i = nHeight - 1; i > nLastHasDataLine1; i--) {
                byte[] data1 = encodeRow(bitmap, i);
                if (!((data1.length == 2) && (data1[0] == 21)))
                {
                    break;
                }
            }

            byte[] imageData = bos.toByteArray();
            int dataLength = imageData.length;

            // Passing nBlankCount1 shifts the drawn rows down past the leading blank rows that
            // were skipped.
            return renderBitmap(rasterCmdList, bitmap.getWidth(), bitmap.getHeight(), nBlankCount1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * nTo and nTh are sizes in bytes of 8 pixels, so nTo = 48 gives a width of 384. The source is
     * stretched to fill the whole target.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int nTo, int nTh)
    {
        int wTo = nTo * 8;
        int wTh = nTh * 8;

        Bitmap scaled = Bitmap.createBitmap(wTo, wTh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(scaled);
        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectDst = new Rect(0, 0, wTo, wTh);
        Paint p = new Paint();
        c.drawBitmap(bitmap, rectSrc, rectDst, p);
        return scaled;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PrintTask))
            return false;
        PrintTask other = (PrintTask)obj;
        // Pixels are compared as flattened arrays. If other.bitmap is null while this one is not,
        // the exception is caught and the result is false.
        try {
            if (this.bitmap == null) {
                if (other.bitmap != null)
                    return false;
            } else {
                int[] headPixels = new int[this.bitmap.getWidth() * this.bitmap.getHeight()];
                this.bitmap.getPixels(headPixels, 0, this.bitmap.getWidth(), 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

                int[] scrPixels = new int[other.bitmap.getWidth() * other.bitmap.getHeight()];
                other.bitmap.getPixels(scrPixels, 0, other.bitmap.getWidth(), 0, 0, other.bitmap.getWidth(), other.bitmap.getHeight());
                if (!Arrays.equals(headPixels, scrPixels))
                    return false;
            }
            // Compares each setting listed below. flags is not among them.
            if (this.gapLen != other.gapLen)
                return false;
            if (this.gapType != other.gapType)
                return false;

            if (this.pages != other.pages)
                return false;

            if (this.printDensity != other.printDensity)
                return false;
            if (this.printQuality != other.printQuality)
                return false;
            if (this.motorMode != other.motorMode)
                return false;
            if (this.autoPowerOff != other.autoPowerOff)
                return false;
            if (this.language != other.language)
                return false;
            if (this.printDirection != other.printDirection)
                return false;
            if (this.printSpeed != other.printSpeed) {
                return false;
            }
            if (this.threshold != other.threshold) return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Builds the full job as a list: header first, then row commands, then a form feed. bFreeMode
     * picks plain rows from encodeRow; otherwise compressRow is used.
     */
    final List<byte[]> buildCommands(int nth, int nFlag, float dpi, int mPrintDensity, int mPrintSpeed, boolean bFreeMode)
    {
        List rasterCmdList = new ArrayList();

        int nBlankCount1 = 0;
        int nBlankCount2 = 0;
        boolean bStart = true;

        Bitmap bitmap = this.bitmap;

        int nTh = bitmap.getHeight();
        int nTo = bitmap.getWidth();

        int nLen = 0;
        int nLineWidth = 0;
        byte[] outV = null;
        try {
            // Converts the pixel width to millimetres, rounded up. For example, 384 pixels at 203
            // dpi gives 48.05, which becomes 49. This value fills the header's single width byte.
            nLineWidth = (int)Math.ceil(nTo / dpi * 25.4F);
            for (int i = 0; i < nTh; i++) {
                if (bFreeMode) {
                    outV = encodeRow(bitmap, i);
                }
                else {
                    outV = compressRow(bitmap, i);
                }

                if ((outV.length == 2) && (outV[0] == 21))
                {
                    if (bStart) nBlankCount1++; else
                        nBlankCount2++;
                } else {
                    while (nBlankCount2 > 0) {
                        byte[] d2 = PrintParamCommands.BLANK_LINE;
                        rasterCmdList.add(d2);
                        nLen += d2.length;
                        nBlankCount2--;
                    }
                    rasterCmdList.add(outV);
                    nLen += outV.length;
                    bStart = false;
                }
            }

            // The header goes in front after all rows are encoded, because it needs nLen. At this
            // point nLen counts row bytes only, and flags is shifted into the high nibble, e.g. 1
            // becomes 16.
            byte[] PrintRasterHeader = buildRasterHeader(nTh - nBlankCount1 - nBlankCount2, nBlankCount1, nLineWidth, this.flags << 4, mPrintDensity, mPrintSpeed, nLen);
            rasterCmdList.add(0, PrintRasterHeader);
            // From here nLen also counts the header and form feed, and it is used only in the log
            // line.
            nLen += PrintRasterHeader.length;

            byte[] FORM_FEED = PrintParamCommands.FORM_FEED;
            rasterCmdList.add(FORM_FEED);
            nLen += FORM_FEED.length;

            Logger.logPlain(new StringBuilder().append("总输出=").append(nBlankCount1).append(",").append(rasterCmdList.size()).append(",").append(nBlankCount2).append(",").append(nTh).append(",").append(nLen).toString());
        } catch (Exception e) {
        }

        return rasterCmdList;
    }

    @Override
    public final String toString()
    {
        return "TaskData [matBitmap=" + this.bitmap + ", mPrintDensity=" + this.printDensity + ", mPrintSpeed=" + this.printSpeed + ", mPrintQuality=" + this.printQuality + ", mGapType=" + this.gapType + ", mGapLen=" + this.gapLen + ", mMotorMode=" + this.motorMode + ", mAutoPowerOff=" + this.autoPowerOff + ", mLanguage=" + this.language + ", mPrintDirection=" + this.printDirection + ", mPages=" + this.pages + ", mThreshold=" + this.threshold + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    /**
     * createFromParcel returns null rather than a PrintTask.
     */
    public static final Parcelable.Creator<PrintTask> CREATOR = new Parcelable.Creator<PrintTask>() {
        @Override
        public PrintTask createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public PrintTask[] newArray(int size)
        {
            return new PrintTask[size];
        }
    };

    /**
     * One run of identical row bytes, used only while compressRow builds its output.
     */
    static class RleRun
    {
        public byte value;
        public int count;
    }
}
