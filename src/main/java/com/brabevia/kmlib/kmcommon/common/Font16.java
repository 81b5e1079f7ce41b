/*
 * Renders text as 16-dot glyphs read from dot-matrix font files in the app's assets. Each
 * character below 0x80 is read as 16 bytes from the ASCII file, at its code times 16. Any other
 * character is encoded to two bytes, which getPrintGB18030 maps to a glyph index before it reads
 * 32 bytes from the 16x16 file. resolveString copies the bits into a rows-by-columns array of 0
 * and 1, and drawStringLine paints them black on white into an ARGB bitmap. Both methods sum the
 * cell widths first to size the output, then lay cells left to right; every read opens the asset
 * afresh through KMApplication's context.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import app.imaging.KMApplication;

import java.io.IOException;
import java.io.InputStream;

public class Font16 {
    private final static String ENCODE = "GB2312";
    private final static String ASC16 = "font/ASC16.DOT";
    private final static String ZK16 = "font/HZK16.DOT";
    private final static String ASC24 = "font/ASC24.DOT";
    private final static String ZK24 = "font/HZK24.DOT";

    /**
     * An ASCII cell is 8 columns, one byte per row, over 16 rows.
     */
    private final int font_width = 8;
    private final int font_height = 16;

    private final int all_16_32 = 16;
    private final int all_2_4 = 2;
    /**
     * Bytes per 16x16 glyph, 16 rows of 2 bytes each, and also the skip stride in the 16x16 file.
     */
    private final int all_32_128 = 32;
    /**
     * Serves both as the skip stride per ASCII glyph in read_a and as the drawn width of a wide
     * cell.
     */
    private final int all_16 = 16;

    /**
     * drawStringLine replaces this with a fresh zeroed array for each character: 16 by 8 for
     * ASCII, 16 by 16 otherwise.
     */
    private byte[][] arr;

    /**
     * 按照点阵大小 解析字符串
     *
     * @param str      字符串
     * @param fontsize 点阵大小 16,24
     * @return 点阵数组
     */
    public byte[][] resolveString(String str, int fontsize) {
        int width = 0;
        byte[][] result = null;
        int height = 0;
        int width_2 = 0;
        // A fontsize of 16 selects 8-wide ASCII and 16-wide other cells. Any other value selects
        // 12 and 24 cells, in which the 16-dot glyphs are drawn.
        if (fontsize == 16) {
            height = 16;
            width = 8;
            width_2 = 2;

        } else {
            height = 24;
            width = 12;
            width_2 = 3;
        }

        // 总宽度
        int totwidth = 0;
        // First pass sizes the array: "A" plus one non-ASCII char gives 8 + 16 = 24 columns at
        // fontsize 16, and 12 + 24 = 36 at any other size.
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] < 0x80) {
                totwidth = totwidth + width;
            } else {
                totwidth = totwidth + height;
            }
        }
        // Indexed [row][column]; cell columns beyond the glyph's drawn width stay 0.
        result = new byte[height][totwidth];
        int xOffset = 0;

        for (int i = 0; i < str.length(); i++) {
            if (ch[i] < 0x80) {

                byte[] a = read_a(ch[i]);
                int n = 0;
                // One byte per row, read most significant bit first, so bit 7 of a[row] lands in
                // column xOffset.
                for (int row = 0; row < font_height; row++) {
                    int j = xOffset;
                    for (int rowByte = 0; rowByte < 1; rowByte++) {
                        for (int bit = 0; bit < 8; bit++) {
                            if ((a[n] >> (7 - bit) & 0x1) == 1) {
                                result[row][j] = 1;
                            } else {
                                result[row][j] = 0;
                            }
                            j++;
                        }
                        n++;
                    }
                }
                xOffset = xOffset + width;

            } else {
                // A one-char substring makes the encoder yield just that char's two-byte code.
                byte[] buff1 = getPrintGB18030(str.substring(i, i + 1));
                int n = 0;
                for (int row = 0; row < font_height; row++) {
                    int j = xOffset;
                    // Two bytes per row, so n = row * 2 + rowByte; row 3's second byte, for
                    // example, is buff1[7] and fills columns xOffset+8 to xOffset+15.
                    for (int rowByte = 0; rowByte < all_2_4; rowByte++) {
                        for (int bit = 0; bit < 8; bit++) {
                            if ((buff1[n] >> (7 - bit) & 0x1) == 1) {
                                result[row][j] = 1;
                            } else {
                                result[row][j] = 0;
                            }
                            j++;
                        }
                        n++;
                    }
                }
                // height equals the wide cell width, 16 or 24.
                xOffset = xOffset + height;
            }
        }
        return result;
    }

    /**
     * 绘制一行字符串
     *
     * @param str 字符串
     * @return 绘制结果
     */
    public Bitmap drawStringLine(String str) {
        // Gives 8 columns per ASCII char and 16 per other char, matching the xOffset steps below.
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < 0x80) {
                width = width + 8;
            } else {
                width = width + 16;
            }
        }
        int height = 16;
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled row-major and copied in one setPixels call; pixel (x, y) is at index y * width +
        // x.
        int[] pixels = new int[width * height];
        int xOffset = 0;

        for (int i = 0; i < str.length(); i++) {
            char tmp = str.charAt(i);
            if (tmp < 0x80) {
                arr = new byte[all_16][font_width];
                byte[] a = read_a(tmp);
                int n = 0;
                for (int row = 0; row < font_height; row++) {
                    int j = 0;
                    for (int rowByte = 0; rowByte < all_2_4 - 1; rowByte++) {
                        for (int bit = 0; bit < 8; bit++) {
                            if ((a[n] >> (7 - bit) & 0x1) == 1) {
                                // Set bits become opaque black and clear bits opaque white; with
                                // width 24, row 2, xOffset 8 and j 5 the write goes to 2*24+8+5 =
                                // 61.
                                pixels[(row * width + xOffset) + j] = 0xFF000000;
                            } else {
                                pixels[(row * width + xOffset) + j] = 0xFFFFFFFF;
                            }
                            j++;
                        }
                        n++;
                    }
                }
                xOffset = xOffset + font_width;
            } else {
                arr = new byte[all_16][font_width * 2];
                byte[] buff = getPrintGB18030(str.substring(i, i + 1));
                int n = 0;
                for (int row = 0; row < font_height; row++) {
                    int j = 0;
                    for (int rowByte = 0; rowByte < all_2_4; rowByte++) {
                        for (int bit = 0; bit < 8; bit++) {
                            if ((buff[n] >> (7 - bit) & 0x1) == 1) {
                                pixels[(row * width + xOffset) + j] = 0xFF000000;
                            } else {
                                pixels[(row * width + xOffset) + j] = 0xFFFFFFFF;
                            }
                            j++;
                        }
                        n++;
                    }
                }
                xOffset = xOffset + all_16;
            }
        }
        // The stride equals width because pixels holds exactly width*height entries with no
        // padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    protected byte[] read_a(char c) {
        byte[] buff = null;
        try {
            // Allocated before the asset is opened, so a failed open or read still returns 16
            // bytes, zero where unfilled.
            buff = new byte[all_16];
            AssetManager am = null;
            am = KMApplication.getContext().getResources().getAssets();
            // 点阵所在文件
            InputStream fs = am.open(ASC16);
            // 偏移位置 = 所在位数 * 字节数 * (某个字)
            fs.skip(c * all_16);
            // The skip above uses the char code as the glyph index, so 'A' (65) starts at 65 * 16
            // = 1040.
            fs.read(buff, 0, buff.length);
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buff;
    }

    /**
     * 按区位码读取汉字点阵
     *
     * @param ch1 汉字高八位byte
     * @param ch2 汉字低八位byte
     * @return 点阵信息
     */
    protected byte[] read(int ch1, int ch2) {
        // 区号
        int qh = ch1 - 0xa0;
        // 位号
        int wh = ch2 - 0xa0;
        // 某个汉字的字节位数 => 偏移位置 = 所在位数 * 字节数
        long offset = ((qh - 1) * 94 + (wh - 1)) * all_32_128;
        // Bytes 0xB0, 0xA1 give qh 16 and wh 1, so the offset is (15 * 94 + 0) * 32 = 45120.
        byte[] buff = null;
        try {
            AssetManager am = KMApplication.getContext().getResources().getAssets();
            InputStream fs = am.open(ZK16);
            fs.skip(offset);
            // Created only after open and skip succeed, so any exception leaves buff null.
            buff = new byte[all_32_128];
            fs.read(buff, 0, buff.length);
            fs.close();
        } catch (Exception e) {
        }
        return buff;
    }

    /**
     * 获取汉字字节码
     *
     * @param s 汉字
     * @return 字节码
     */
    protected int[] getByteCode(String s) {
        // If getBytes fails or yields fewer than two bytes, the slot not yet set stays 0, since
        // the exception is caught.
        int[] result = new int[2];
        try {
            byte[] b = s.getBytes(ENCODE);
            // Java bytes are signed; adding 256 turns -80 into 176 (0xB0), the unsigned value.
            result[0] = b[0];
            if (result[0] < 0) {
                result[0] += 256;
            }

            result[1] = b[1];
            if (result[1] < 0) {
                result[1] += 256;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private byte[] getPrintGB18030(String text) {
        int m = 0, n = 0;
        byte[] buff = null;
        try {
            byte[] b = text.getBytes(ENCODE);
            // & 0xFF gives the unsigned byte; if getBytes throws, m and n stay 0 and end in the
            // final branch below.
            m = b[0] & 0xFF;
            n = b[1] & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int p = 0, c = 0;
        long address = 0;
        // Branches are tried in order, so lead bytes 0xA8 and 0xA9 with n >= 0xA1 match here
        // first; m 0xA1 with n 0xA1 is index 0.
        if ((m >= 0xA1) && (m <= 0xA9) && (n >= 0xA1)) {
            address = ((m - 0xA1) * 94 + (n - 0xA1));
        } else if ((m >= 0xA8) && (m <= 0xA9) && (n < 0xA1)) {
            // For n above 0x7F one more is subtracted, skipping trail byte 0x7F: m 0xA8 with n
            // 0x7E gives 62 + 846 = 908, and n 0x80 gives 64 - 1 + 846 = 909.
            p = (n > 0x7F) ? ((m - 0xA8) * 96 + (n - 0x40) - 1 + 846) : (m - 0xA8) * 96 + (n - 0x40) + 846;
            address = p;
        } else if ((m >= 0xB0) && (m <= 0xF7) && (n >= 0xA1)) {
            // m 0xB0 with n 0xA1 gives 846 + 192 = 1038, which is read from byte 1038 * 32 =
            // 33216.
            address = (94 * (m - 0xB0) + n - 0xA1 + 846 + 192);
        } else if ((m < 0xA1) && (m >= 0x81)) {
            p = (n > 0x7F) ? (n - 0x01 - 0x40) : (n - 0x40);
            // Each lead byte spans 190 trail values once 0x7F is skipped; m 0x82 with n 0x40 gives
            // 190 + 0 + 7806 = 7996.
            c = (m - 0x81) * 190 + p + 846 + 192 +6768;
            address = c;
        } else if ((m >= 0xAA) && (n < 0xA1)) {
            // Same 96-per-lead-byte layout as the 0xA8 branch, starting at 13886; m 0xAA with n
            // 0x40 gives 13886.
            p = (n > 0x7F) ? ((m - 0xAA) * 96 + (n - 0x40) - 1 + 846 + 192 + 12848) : (m - 0xAA) * 96 + (n - 0x40) + 846 + 192 + 12848;
            address = p;
        } else {
            // Any other pair reads the first glyph in the file.
            address = 0;
        }

        try {
            AssetManager am = KMApplication.getContext().getResources().getAssets();
            // 点阵所在文件
            InputStream fs = am.open(ZK16);
            // 偏移位置 = 所在位数 * 字节数 * (某个字)
            fs.skip(address * all_32_128);
            // Allocated only after open and skip succeed, so any exception here returns null.
            buff = new byte[all_32_128];
            fs.read(buff, 0, buff.length);
            fs.close();
        } catch (Exception e) {

        }
        return buff;
    }
}
