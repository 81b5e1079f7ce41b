/*
 * Turns a label image and print settings into the ordered printer command packages for one page.
 * buildPageCommands emits a code-32 package and a package for each setting that is not negative.
 * It then rotates the image by printDirection, centre-crops it to labelWidth and sends the row
 * count and bytes per row. toRasterRows binarizes the image into bit-packed rows, buildStatsBlock
 * turns their dot counts into a statistics package, and the rows follow with runs of identical
 * rows merged under a repeat count, ending with a code-40 package. All fields but pages are final
 * and set once by a constructor; equals compares pixels and every field.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.imaging.BitmapUtils;
import app.printer.T10PackageOutputStream.T10DataPackage;

import java.util.Arrays;

final class PrintTaskData implements Parcelable, Cloneable{
    /**
     * The page image; null makes buildPageCommands return null, and equals compares its pixels
     * rather than the reference.
     */
    private final Bitmap matBitmap;
    /**
     * A negative value here or in the seven settings after it means the matching command is left
     * out of the page.
     */
    private final int printDensity;
    private final int printSpeed;
    private final int printQuality;
    private final int gapType;
    private final int gapLen;
    private final int motorMode ;
    private final int autoPowerOff;
    private final int language;
    private final int printDirection;
    /**
     * The only non-final field, so it can change after construction; buildPageCommands does not
     * read it, but toString and equals do.
     */
    protected int pages;
    /**
     * Luminance cutoff for black dots; a negative value makes buildPageCommands use 192. With 128,
     * a pixel of luminance 128 prints and one of 129 does not.
     */
    private final int threshold;

    static {
        new PrintTaskData();
    }

    public static final Creator<PrintTaskData> CREATOR = new Creator<PrintTaskData>() {
        @Override public PrintTaskData createFromParcel(Parcel in) {
            return null;
        }

        @Override public PrintTaskData[] newArray(int size) {
            return new PrintTaskData[size];
        }
    };

    /**
     * Sets every setting to -100, so each setting command would be skipped, and the null bitmap
     * makes buildPageCommands return null.
     */
    private PrintTaskData() {
        super();
        this.matBitmap = null;
        this.printDensity = -100;
        this.printSpeed=-100;
        this.printQuality=-100;
        this.gapType=-100;
        this.gapLen=-100;
        this.motorMode=-100;
        this.autoPowerOff=-100;
        this.language=-100;
        this.printDirection=-100;
        this.pages = -100;
        this.threshold=-100;
    }

    /**
     * Stores each argument as given with no range checks; the bitmap reference itself is kept, so
     * later changes to that bitmap show up in the built page and in equals.
     */
    protected PrintTaskData (
            Bitmap matBitmap,
            int printDensity,
            int printSpeed,
            int printQuality,
            int gapType,
            int gapLen,
            int motorMode,
            int autoPowerOff,
            int language,
            int printDirection,
            int pages,
            int threshold) {

        super();
        this.matBitmap = matBitmap;
        this.printDensity = printDensity;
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
    }

    /**
     * 將 Bitmap 轉成 List<byte[]>
     * @param bmp 來源 Bitmap
     * @param threshold 閾值（0~255，越小越白）
     * @return 每一列的 byte[] 陣列
     */
    private static java.util.List toRasterRows(Bitmap bmp, int threshold) {
        // A null bitmap gives null, which buildPageCommands passes on as its own result.
        if (bmp == null) return null;
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        // 取得所有像素
        int[] inPixels = new int[width * height];
        // Reads all pixels in one call with a stride of width, so pixel (x, y) sits at index y *
        // width + x.
        bmp.getPixels(inPixels, 0, width, 0, 0, width, height);

        // 計算每列的 byte 數
        int inByteWidth = (width + 7) / 8;
        // inByteWidth rounds up, so a width of 10 gives 2 bytes per row, with the last 6 bits left
        // 0 as padding.
        java.util.ArrayList rows = new java.util.ArrayList<byte[]>(height);

        // 處理每一列
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[inByteWidth];

            // 初始化
            for (int i = 0; i < inByteWidth; i++) {
                row[i] = 0;
            }

            // 轉換成灰階與二值化
            for (int x = 0; x < width; x++) {
                int c = inPixels[y * width + x];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                int lum = BitmapUtils.luminance(r, g, b); // 轉換為灰階

                // Pixels at or below the cutoff become set bits, packed most significant bit
                // first; x = 10 lands in byte 1 as 0x80 >> 2 = 0x20.
                if (lum <= threshold) { // 以閾值判斷黑
                    int inIndex = x / 8;
                    int inBit   = x % 8;
                    row[inIndex] |= (byte)(0x80 >> inBit);
                }
            }

            // 去除尾端全為 0 的 byte（整列皆為 0 時保留原長度）
            int j = row.length - 1;
            // Scans back from the end for the last non-zero byte; a row [0x80, 0x00, 0x00] gives j
            // = 0 and is cut to 1 byte.
            while (j >= 0) {
                if (0x00 == row[j]) {
                    --j;
                } else {
                    break;
                }
            }

            // j is -1 for an all-zero row, which keeps its full length, and equals row.length - 1
            // when the last byte is set, so no copy is needed; rows can therefore differ in
            // length.
            if (j >= 0 && j != row.length - 1) {
                byte[] half = new byte[j + 1];
                for (int i = 0; i < half.length; i++) {
                    half[i] = row[i];
                }
                row = half;
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * 產生 T10DataPackage 來描述統計資訊
     * @param rows 每列的像素資料
     * @param windowRows 統計用的區塊大小
     * @return T10DataPackage 統計命令
     */
    private static T10DataPackage buildStatsBlock(java.util.List rows, int windowRows) {
        // counts[0] ends as the largest dot count of any single row and counts[1] as the largest
        // window average, both starting from what PacketUtils.initStats returns.
        int[] counts = new int[2];
        counts = PacketUtils.initStats(counts);

        // block counts every row read and is never reset; head indexes the oldest row still
        // included in sum.
        int block = 0;
        int sum = 0;
        int head = 0;

        // 計算每列黑點數量
        for (int i = 0; i < rows.size(); i++) {
            int blackCount = PacketUtils.bitCount((byte[]) rows.get(i));
            if (blackCount > counts[0]) {
                counts[0] = blackCount;
            }

            sum += blackCount;
            block++;

            // Once windowRows rows have been read, sum holds a sliding window of the last windowRows
            // rows. Dividing gives their average dot count, and the oldest row at head is then
            // removed from sum. With windowRows 3 and rows of 4, 8 and 6 dots, the first average is
            // 18 / 3 = 6.
            if (block >= windowRows) {
                blackCount = sum / windowRows;
                if (blackCount > counts[1]) {
                    counts[1] = blackCount;
                }
                // Dropping the oldest row leaves windowRows - 1 rows in sum so the next row
                // completes the next window; continuing the example, a fourth row of 2 dots gives
                // (8 + 6 + 2) / 3 = 5.
                sum -= PacketUtils.bitCount((byte[]) rows.get(head));
                head++;
            }
        }

        // 處理最後一段不足 windowRows 的區塊
        if (block < windowRows) {
            int blackCount = sum / block;
            if (blackCount > counts[1]) {
                counts[1] = blackCount;
            }
        }

        // 回傳統計命令
        return T10DataPackage.fromParts(counts, (byte) 37, null);
    }



    /**
     * Builds the complete ordered command list for one page. labelWidth is the maximum dot width,
     * and windowRows is the window size used for the row statistics.
     */
    protected final java.util.List buildPageCommands(int labelWidth, int windowRows) {
        // Without an image no page is built and the caller gets null, not an empty list.
        if (matBitmap == null) return null;

        // dataLength sums getSize of every package added and is used only for the closing log
        // line.
        int dataLength = 0;
        java.util.List commands = new java.util.ArrayList();

        // 第一個指令（無參數）
        T10DataPackage printCommand;
        // The first package has code 32 and carries no parameters.
        printCommand = T10DataPackage.fromParts(null, (byte) 32, null);
        if (null != printCommand) {
            commands.add(printCommand);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        // 設置列印各種參數（密度、速度等）
        int val = printDensity;
        // A negative setting, such as the -100 from the private constructor, skips its package;
        // otherwise the value is the single parameter of code 67. The seven blocks below do the
        // same for the other settings, each with its own code.
        T10DataPackage pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[]{val}, (byte) 67, null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = printSpeed;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 68 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = printQuality;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 70 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = gapType;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 66 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = gapLen;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 69 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = motorMode;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 71 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = autoPowerOff;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 72 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        val = language;
        pcmd = (val < 0) ? null : T10DataPackage.fromParts(new int[] {val}, (byte) 73 , null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        // 設定列印方向
        // 根據方向旋轉圖片
        Bitmap bitmap;
        // Values 1 and 90 both rotate by 90, 3 and 270 by -90, 2 and 180 by 180; any other value,
        // including -100, passes 0 degrees. Rotation comes before cropping, so labelWidth applies
        // to the rotated width.
        switch (printDirection) {
            case 1:
                bitmap = BitmapUtils.rotate(matBitmap, 90);
                break;
            case 90:
                bitmap = BitmapUtils.rotate(matBitmap, 90);
                break;
            case 3:
                bitmap = BitmapUtils.rotate(matBitmap, -90);
                break;
            case 270:
                bitmap = BitmapUtils.rotate(matBitmap, -90);
                break;
            case 2:
                bitmap = BitmapUtils.rotate(matBitmap, 180);
                break;
            case 180:
                bitmap = BitmapUtils.rotate(matBitmap, 180);
                break;
            default:
                bitmap = BitmapUtils.rotate(matBitmap, 0);
                break;
        }

        // 判斷是否需要剪切圖片（如果寬度大於打印機寬度）
        int printDots = bitmap.getWidth();
        int lineCount = bitmap.getHeight();
        // Only too-wide images are cut, evenly from both sides: width 400 and labelWidth 384 give
        // left 8, keeping columns 8 to 391. Narrower images are not padded, and the height is
        // kept.
        if (printDots > labelWidth) {
            int left = (bitmap.getWidth() - labelWidth) / 2;
            bitmap = Bitmap.createBitmap(bitmap, left, 0, labelWidth, bitmap.getHeight());
            printDots = bitmap.getWidth();
            lineCount = bitmap.getHeight();
        }

        // 設置列印圖像的大小
        pcmd = T10DataPackage.fromParts(new int[] { lineCount }, (byte) 38, null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0) { dataLength += ((T10DataPackage)commands.get(commands.size() - 1)).getSize(); }
        }

        // Bytes per row come from the full width, 384 dots giving 48, even though rows sent below
        // may be shorter once trailing zero bytes are trimmed.
        int lineBytes = (printDots + 7) / 8;
        pcmd = T10DataPackage.fromParts(new int[] { lineBytes }, (byte) 39, null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0) { dataLength += ((T10DataPackage)commands.get(commands.size() - 1)).getSize(); }
        }

         val=threshold;
        // Binarizes the rotated and cropped image, not matBitmap itself.
        java.util.List rows = toRasterRows(bitmap, (val < 0) ? 192 : val);
        if (rows == null) return null;
        // The statistics package comes after the size packages and before any row data.
        pcmd = buildStatsBlock(rows, windowRows);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        // repeated counts the extra copies of the current row. Rows A, A, A, B give one package
        // for A with repeated 2, built at the third A, then one for B with 0.
        int repeated = 0;
        for (int i = 0; i < rows.size(); i++) {
            byte[] row = (byte[]) rows.get(i);
            // The last row has no successor, so it is never merged forward and always ends its
            // run.
            byte[] nextRow = (i < rows.size() - 1) ? (byte[]) rows.get(i + 1) : null;

            if ((null != nextRow) && (PacketUtils.sameRow(row, nextRow))) {
                ++repeated;
                continue;
            }

            // A blank row carries only its repeat count under code 34, with no pixel bytes.
            if (PacketUtils.isBlank(row)) {
                pcmd = T10DataPackage.fromParts(new int[] { repeated }, (byte) 34, null);
            } else {
                // Leading zero bytes are dropped and their number z is sent instead; a row [0x00,
                // 0x00, 0x3C] gives z = 2 and content [0x3C] under code 33.
                int z = PacketUtils.leadingZeroBytes(row);
                int contentLen = row.length - z;
                byte[] contentPart = PacketUtils.copyFrom(row, z, PacketUtils.zeroed(new byte[contentLen]), contentLen);
                pcmd = T10DataPackage.fromParts(new int[] { repeated, z }, (byte) 33, contentPart);
            }

            if (pcmd != null) {
                commands.add(pcmd);
                if (commands.size() > 0) dataLength += ((T10DataPackage)commands.get(commands.size() - 1)).getSize();
            }

            // Reset only after a run ends; the continue above skips this, so duplicates keep
            // adding up.
            repeated = 0;
        }

        // A code-40 package with no parameters closes the page.
        pcmd = T10DataPackage.fromParts(null, (byte) 40, null);
        if(pcmd!=null){
            commands.add(pcmd);
            if (commands.size() > 0)
                dataLength += ((T10DataPackage) commands.get(commands.size() - 1)).getSize();
        }

        // Logs the summed size of all packages built for this page.
        Log.i("BluetoothSynchronous","One Page Data Bytes: " + dataLength);
        return commands;
    }

    @Override
    public final String toString() {
        // Shows the bitmap through its own toString, not its pixels.
        return "TaskData [" +
                "matBitmap=" + matBitmap
                + ", mPrintDensity=" + printDensity
                + ", mPrintSpeed=" + printSpeed
                + ", mPrintQuality=" + printQuality
                + ", mGapType=" +gapType
                + ", mGapLen=" + gapLen
                +", mMotorMode=" +motorMode
                + ", mAutoPowerOff=" + autoPowerOff
                + ", mLanguage=" + language
                + ", mPrintDirection=" +printDirection
                + ", mPages=" + pages
                + ", mThreshold=" +threshold + "]";
    }

    /**
     * Bitmaps count as equal here when their getPixels arrays match, so two separate bitmaps with
     * the same pixels compare equal.
     */
    @Override
    public final boolean equals(Object o) {

        // self check
        if (this == o) {
            return true;
        }
        // null check
        if (o == null) {
            return false;
        }
        // Any exception in the checks, such as a ClassCastException for an object of another type
        // or a NullPointerException when only that.matBitmap is null, is printed and turned into
        // false.
        try {
                PrintTaskData that = (PrintTaskData) o;
                if (matBitmap == null) {
                    if (that.matBitmap != null) {
                        return false;
                    }
                } else {

                    int[] pixels1 = new int[matBitmap.getWidth() * matBitmap.getHeight()];
                    matBitmap.getPixels(pixels1, 0, matBitmap.getWidth(), 0, 0,
                            matBitmap.getWidth(), matBitmap.getHeight());

                    int[] pixels2 = new int[that.matBitmap.getWidth() * that.matBitmap.getHeight()];
                    that.matBitmap.getPixels(pixels2, 0, that.matBitmap.getWidth(), 0, 0,
                            that.matBitmap.getWidth(), that.matBitmap.getHeight());

                    if(! Arrays.equals(pixels1,pixels2)){
                        return false;
                    }
                }
                if (gapLen != that.gapLen) {
                    return false;
                }

                if (gapType != that.gapType) {
                    return false;
                }

                if (pages != that.pages) {
                    return false;
                }

                if (printDensity != that.printDensity) {
                    return false;
                }

                if(printQuality!=that.printQuality){
                    return false;
                }
                if(motorMode!=that.motorMode){
                    return false;
                }
                if(autoPowerOff!=that.autoPowerOff){
                    return false;
                }
                if (language != that.language) {
                    return false;
                }

                if(printDirection!=that.printDirection){
                    return false;
                }

                if (printSpeed != that.printSpeed) {
                    return false;
                }

                if (threshold != that.threshold) {
                    return false;
                }
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
            }
        return true;
    }

    /**
     * Returns 0, meaning the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
