/*
 * Converts an Android Bitmap into packed one-bit printer raster data, eight pixels per byte, with
 * the leftmost pixel in the high bit and a set bit meaning a dark dot. PrintDataFormat chooses a
 * conversion by HalftoneMode: an Otsu threshold from getThreshold (0), Floyd–Steinberg error
 * diffusion (1) or an 8x8 ordered cluster matrix (2). Each conversion also writes the row byte
 * width and row count into BitmapWidth and PrintDataHeight. Those fields therefore describe the
 * most recent call and are meaningful only after one. sysCopy joins separately built byte arrays
 * into one buffer.
 */
package com.brabevia.kmlib.kmprintsdk.cpcl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.util.List;

/**
 * 功能:数据处理类
 */
public class PrinterDataCore {

    /**
     * Bytes per packed row, that is, the width rounded up to whole bytes: a 203-pixel-wide bitmap
     * gives 26.
     */
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;
    /**
     * Selects the conversion in PrintDataFormat; values other than 0, 1 and 2 make it return null.
     */
    public byte HalftoneMode = 1;
    public byte ScaleMode = 0;
    public byte CompressMode = 0;

    /**
     * Stretches the whole source into a new outputX by outputY bitmap of the same config.
     */
    public static Bitmap Tobitmap(Bitmap resiveImage, int outputX, int outputY) {
        Bitmap bmpReturn = Bitmap.createBitmap(outputX, outputY, resiveImage.getConfig());
        new Canvas(bmpReturn).drawBitmap(resiveImage, null, new Rect(0, 0, bmpReturn.getWidth(), bmpReturn.getHeight()), null);
        return bmpReturn;
    }

    /**
     * 二值法转单色位图
     *
     * @param bm
     * @param light
     * @return
     */
    private byte[] toThresholdBytes(Bitmap bm, int light) {
        try {
            int Bitmapwidth = bm.getWidth();
            int Bitmapheight = bm.getHeight();
            this.PrintDataHeight = Bitmapheight;
            // Rounds the width up to a multiple of 8, e.g. 203 becomes 208, so every row fills
            // whole bytes.
            int BitmapPrintDataWidth = (Bitmapwidth % 8 == 0) ? Bitmapwidth : (Bitmapwidth / 8 + 1) * 8;
            this.BitmapWidth = BitmapPrintDataWidth / 8;
            byte[] bitToArray = new byte[(BitmapPrintDataWidth / 8) * Bitmapheight];
            int[] pixels = new int[(Bitmapwidth * Bitmapheight)];
            bm.getPixels(pixels, 0, Bitmapwidth, 0, 0, Bitmapwidth, Bitmapheight);
            for (int i = 0; i < pixels.length; i++) {
                // The luminance weights sum to 1; masking the byte cast with 255 keeps each value
                // in 0..255 so getThreshold can use it as a histogram index.
                pixels[i] = (byte) (int) (Color.red(pixels[i]) * 0.29891d + Color.green(pixels[i]) * 0.58661d + Color.blue(pixels[i]) * 0.11448d) & 255;
            }
            int threshold = getThreshold(pixels, Bitmapwidth, Bitmapheight);
            Log.d("Print", "CreatePrintBitmpaData: threshold->" + threshold);
            for (int i = 0; i < bitToArray.length; i++) {
                bitToArray[i] = 0;
            }
            int k = 0;
            for (int j = 0; j < Bitmapheight; j++) {
                int[] pixelt = new int[Bitmapwidth];
                int m = 0;
                bm.getPixels(pixelt, 0, Bitmapwidth, 0, j, Bitmapwidth, 1);
                for (int i = 0; i < Bitmapwidth; i++) {
                    m++;
                    if (m > 8) {
                        k++;
                        m = 1;
                    }
                    // -1 is opaque white (0xFFFFFFFF) and always stays blank. m runs 1..8 within
                    // the current byte, so with threshold 120 a third pixel of gray 100 sets 1 <<
                    // 5, which is 0x20.
                    if (pixelt[i] != -1 && (int) (Color.red(pixelt[i]) * 0.29891d + Color.green(pixelt[i]) * 0.58661d + Color.blue(pixelt[i]) * 0.11448d) <= threshold) {
                        bitToArray[k] = (byte) (bitToArray[k] | (1 << (8 - m)));
                    }
                }
                // Jumps k to the start of the next row, which also skips the padding bits when the
                // width is not a multiple of 8.
                k = BitmapWidth * (j + 1);
            }
            return bitToArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 抖动转单色位图
     *
     * @param bm
     * @param light
     * @return
     */
    private byte[] toDitheredBytes(Bitmap bm, int light) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        try {
            int rowBytes = (w + 7) >> 3;
            this.PrintDataHeight = h;
            this.BitmapWidth = rowBytes;
            byte[] graylev8 = new byte[(rowBytes * h)];
            int[] pixels = new int[(w * h)];
            int offset = 0;
            int k = 0;
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int j = 0; j < pixels.length; j++) {
                // Subtracting light lowers the gray values, so a larger light pushes more pixels
                // to black.
                pixels[j] = ((byte) (int) (Color.red(pixels[j]) * 0.29891d + Color.green(pixels[j]) * 0.58661d + Color.blue(pixels[j]) * 0.11448d) & 255) - light;
            }


            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {

                    int pixcel = pixels[offset];

                    // Quantizes to white (255) or black (0) and keeps the error; e.g. a value of
                    // 200 becomes white with error -55, of which (int)(-55 * 0.4375) = -24 goes to
                    // the right neighbour.
                    if (pixcel > 128) {
                        pixcel -= 255;
                        pixels[offset] = 255;
                    } else {
                        pixcel += 0;
                        pixels[offset] = 0;
                    }

                    // Error goes right, below-left, below and below-right with weights 7/16, 3/16,
                    // 5/16 and 1/16; the guards stop it spreading past the right edge and the last
                    // row.
                    if (i < w - 1) {
                        pixels[offset + 1] += (int) (pixcel * 0.4375d);
                    }
                    if (j < h - 1) {
                        if (i > 1) {
                            pixels[(offset + w) - 1] += (int) (pixcel * 0.1875d);
                        }
                        pixels[offset + w] += (int) (pixcel * 0.3125d);
                        if (i < w - 1) {
                            pixels[(offset + w) + 1] += (int) (pixcel * 0.0625d);
                        }
                    }
                    offset++;
                }
            }
            offset = 0;

            for (int j = 0; j < h; j++) {

                k = j * rowBytes;

                int m = 0;
                for (int i = 0; i < w; i++) {

                    m = i % 8;


                    // After diffusion every value is exactly 0 or 255, so this sets the bit of
                    // black pixels only.
                    if (pixels[offset++] <= 128) {
                        graylev8[k] = (byte) (graylev8[k] | (128 >> m));
                    }

                    // Advances to the next byte after the eighth pixel or at the row's end; k is
                    // reset per row, so a partial last byte keeps its low bits clear.
                    if (m == 7 || i == w - 1) {
                        k++;
                    }
                }
            }
            return graylev8;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将图片体阈值化为黑色打印和空白打印
     */
    private byte[] toBayerBytes(Bitmap bm, int light) {
        int height;
        int width = bm.getWidth();
        int bitmapHeight = bm.getHeight();
        int rowBytes = (width + 7) >> 3;
        height = bitmapHeight;
        Log.d("Print", "HTBayerCluster-> wBytes:" + rowBytes);
        Bitmap padded = null;
        if (width % 8 != 0) {
            // Widens a width that is not a multiple of 8 to rowBytes * 8, e.g. 203 to 208, because
            // the loop below consumes eight pixels per pass and needs a_x to be a multiple of 8.
            padded = Tobitmap(bm, rowBytes * 8, bitmapHeight);
        } else {
            padded = bm;
        }
        width = padded.getWidth();
        bitmapHeight = padded.getHeight();
        int a_x = width;
        // a_y is the original height, which Tobitmap keeps unchanged, so the pixel buffer matches
        // padded.
        int a_y = height;

        int[] pixels = new int[(a_x * a_y)];
        padded.getPixels(pixels, 0, width, 0, 0, width, bitmapHeight);
        // Each entry is a threshold compared with darkness / 4; cells are picked by row and column
        // modulo 8, tiling the pattern over the image.
        byte[][] bayerMatrix = new byte[][]{new byte[]{24, 10, 12, 26, 35, 47, 49, 37}, new byte[]{8, 0, 2, 14, 45, 59, 61, 51}, new byte[]{22, 6, 4, 16, 43, 57, 63, 53}, new byte[]{30, 20, 18, 28, 33, 41, 55, 39}, new byte[]{34, 46, 48, 36, 25, 11, 13, 27}, new byte[]{44, 58, 60, 50, 9, 1, 3, 15}, new byte[]{42, 56, 62, 52, 23, 7, 5, 17}, new byte[]{32, 40, 54, 38, 31, 21, 19, 29}};

        int icol;
        this.PrintDataHeight = a_y;
        this.BitmapWidth = rowBytes;
        int[] darkness = new int[(a_x * a_y)];
        for (icol = 0; icol < pixels.length; icol++) {
            int gray = (byte) (int) (Color.red(pixels[icol]) * 0.29891d + Color.green(pixels[icol]) * 0.58661d + Color.blue(pixels[icol]) * 0.11448d);
            // Darkness is inverted gray plus light, so white gives just light and a larger light
            // darkens everything.
            darkness[icol] = (255 - (gray & 255)) + light;
        }
        icol = width + 7;
        int dstRowBytes = icol / 8;
        byte[] dst = new byte[((icol >> 3) * this.PrintDataHeight)];
        int r_x;
        for (int r_y = 0; r_y < a_y; r_y++) {
            for (icol = 0; icol < a_x; ) {
                r_x = r_y * dstRowBytes + icol / 8;
                // A darkness below 4 never sets a dot; otherwise the dot is set when darkness / 4
                // reaches the matrix entry. E.g. darkness 100 gives 25, which sets the bit at row
                // 0 column 0 (entry 24) but not at row 0 column 3 (entry 26).
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 128 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 64 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 32 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 16 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 8 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 4 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 2 : 0));
                icol++;
                dst[r_x] = (byte) (dst[r_x] | (darkness[(r_y * a_x) + icol] >> 2 == 0 ? 0 : darkness[(r_y * a_x) + icol] >> 2 >= bayerMatrix[r_y & 7][icol & 7] ? 1 : 0));
                icol++;
            }
        }
        return dst;

    }

    /**
     * Scales srcHeight by fixedHeight / srcWidth and truncates; e.g. 384 with an 800x600 source
     * gives 288.
     */
    public static int getHeight(int fixedHeight, int srcWidth, int srcHeight) {
        return (int) (((double) srcHeight) * (((double) fixedHeight) / ((double) srcWidth)));
    }

    /**
     * Expects pixels in 0..255, since each value indexes the histogram; picks the cut that
     * maximises between-class variance.
     */
    public static int getThreshold(int[] pixels, int width, int height) {
        int[] histogram = new int[256];
        int total = width * height;
        int lowerSum = 0;
        int lowerCount = 0;
        int sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            sum += pixels[i];
            histogram[pixels[i]] = histogram[pixels[i]] + 1;
        }
        double bestVariance = 0.0d;
        int bestThreshold = 0;
        // The lower class holds values up to i. The scan stops once the upper class would be
        // empty, and the result stays 0 when no split gives positive variance, as in a one-colour
        // image.
        for (int i = 0; i < 256; i++) {
            lowerSum += i * histogram[i];
            lowerCount += histogram[i];
            if (lowerCount != 0) {
                int upperCount = total - lowerCount;
                if (upperCount == 0) {
                    break;
                }
                double w0 = (double) lowerCount / total;
                // lowerSum and sum are ints; a very large image can overflow them and distort the means.
                double ft = (double) lowerSum / lowerCount - (double) (sum - lowerSum) / upperCount;
                double g = w0 * (1.0d - w0) * (ft * ft);
                if (g > bestVariance) {
                    bestVariance = g;
                    bestThreshold = i;
                }
            }
        }
        return bestThreshold;
    }

    /**
     * 把处理位图数据返回
     *
     * @param bitmap
     * @param light
     * @return
     */
    public byte[] PrintDataFormat(Bitmap bitmap, int light) {

        if (this.HalftoneMode == 1) {//Dither
            try {
                return toDitheredBytes(bitmap, light);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (this.HalftoneMode == 0) {//Thresholding
            try {

                return toThresholdBytes(bitmap, light);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (this.HalftoneMode == 2) {//BayerCluster
            // toBayerBytes has no catch of its own, so its failures end here and fall through to
            // null.
            try {
                return toBayerBytes(bitmap, light);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return null;
    }

    /**
     * 合并多数组
     * @param data
     * @return
     */
    public byte[] sysCopy(List<byte[]> data) {
        // Sums all lengths first so a single array is allocated, then copies chunks in list order;
        // an empty list gives an empty array, and a null chunk throws NullPointerException.
        int bytelength = 0;
        int k = 0;
        int destPos = 0;
        for (byte[] m : data) {
            bytelength += m.length;
        }
        byte[] temPrintData = new byte[bytelength];
        for (byte[] m2 : data) {
            k = m2.length;
            System.arraycopy(m2, 0, temPrintData, destPos, k);
            destPos += k;
        }
        return temPrintData;
    }


}
