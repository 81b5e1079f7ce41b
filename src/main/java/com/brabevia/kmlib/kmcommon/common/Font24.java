/*
 * Renders text as 24-dot glyphs read from font files in the app's assets. Characters below 0x80
 * come from a 12x24 ASCII file at 36 bytes each, counted from code 0x20. Other characters are
 * encoded to two bytes, which getPrintGB18030 maps to a glyph index before it reads 72 bytes from
 * a 24x24 file. drawStringLine reads an ASCII glyph column by column and a wide glyph row by row,
 * three bytes per row, painting black on white into an ARGB bitmap. resolveString reads every
 * glyph as row bytes into a 0/1 array.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import app.imaging.KMApplication;

import java.io.IOException;
import java.io.InputStream;

import app.imaging.Logger;

public class Font24 {
    private final static String ENCODE = "GB2312";
    private final static String ASC16 = "font/ASC16.DOT";
    private final static String ZK16 = "font/HZK16.DOT";
    private final static String ASC24 = "font/ASCII12x24.bin";
    private final static String ZK24 = "font/GB1803024x24.bin";

    private final int font_width = 12;
    private final int font_height = 24;

    /**
     * The row count of every glyph and the column width of a wide cell.
     */
    private final int all_24_48 = 24;
    /**
     * Bytes per row of a 24x24 glyph.
     */
    private final int all_2_4 = 3;
    /**
     * Bytes per 24x24 glyph, 24 rows of 3 bytes each, and the skip stride in the wide file.
     */
    private final int all_48_192 = 72;
    /**
     * Bytes per 12x24 ASCII glyph: 12 columns of 24 bits each.
     */
    private final int all_24 = 36;

    /**
     * drawStringLine replaces this for each character: 24 by 12 for ASCII, 24 by 24 otherwise.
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
        // width_1 is the row count and width_3 the wide cell width, both 24 at either fontsize;
        // only the ASCII width and the bytes per wide row change.
        int width_1 = 24, width_2 = 0, width_3 = 24;
        // fontsize 24 gives 8-column ASCII cells and 2 bytes (16 columns) per wide row; any other
        // value gives 12 columns and 3 bytes.
        if (fontsize == 24) {
            width_2 = 2;
            width = 8;
        } else {
            width_2 = 3;
            width = 12;
        }

        // 总宽度
        int totwidth = 0;
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] < 0x80) {
                totwidth = totwidth + width;
            } else {
                totwidth = totwidth + width_3;
            }
        }
        // "A" plus one non-ASCII char at fontsize 24 makes a 24 by 32 array.
        result = new byte[width_1][totwidth];
        int xOffset = 0;

        for (int i = 0; i < str.length(); i++) {
            if (ch[i] < 0x80) {

                byte[] a = read_a(str.charAt(i));
                int n = 0;
                for (int row = 0; row < width_1; row++) {
                    int j = xOffset;
                    // One byte per row over 24 rows, so only the first 24 of read_a's 36 bytes are
                    // read, each filling 8 columns.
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
                byte[] buff1 = getPrintGB18030(str.substring(i, i + 1));
                int n = 0;
                for (int row = 0; row < width_1; row++) {
                    int j = xOffset;
                    // n = row * width_2 + rowByte, so width_2 3 reads all 72 bytes and width_2 2
                    // reads the first 48.
                    for (int rowByte = 0; rowByte < width_2; rowByte++) {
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
                xOffset = xOffset + width_3;
            }
        }
        return result;
    }

    /**
     * 绘制一行字符串
     *
     * @param str       字符串
     * @param fntWidth  字库宽度
     * @return 绘制结果
     */
    public Bitmap drawStringLine(String str, int fntWidth) {
        int width_bit = fntWidth / 8;

        // Gives 12 columns per ASCII char and 24 per other char, matching the xOffset steps.
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < 0x80) {
                width = width + 12;
            } else {
                width = width + 24;
            }
        }
        // 24点阵字高
        int height = 24;
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Entries never written stay 0, which in ARGB_8888 is fully transparent.
        int[] pixels = new int[width * height];
        int xOffset = 0;

        for (int i = 0; i < str.length(); i++) {
            char tmp = str.charAt(i);
            if (tmp < 0x80) {
                arr = new byte[all_24_48][12];
                byte[] a = read_a(tmp);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < 12; x++) {
                        // ASCII glyphs are stored column by column, 24 bits per column: x 1, y 0
                        // gives index 24, byte 3 and bit 7, the top bit.
                        int index = x * height + y;
                        int byteIndex = index / 8;
                        int bitOffset = 7 - (index % 8);
                        if (((a[byteIndex] >> bitOffset) & 0x1) == 1)
                            pixels[(y * width + xOffset) + x] = 0xFF000000;
                        else
                            pixels[(y * width + xOffset) + x] = 0xFFFFFFFF;
                    }
                }
                xOffset = xOffset + 12;
            } else {
                arr = new byte[all_24_48][all_24_48];
                byte[] buff = getPrintGB18030(str.substring(i, i + 1));
                // getPrintGB18030 returns null when the file can't be opened or read; the cell is
                // then left unpainted but still takes 24 columns.
                if (buff != null) {
                    int n = 0;
                    for (int row = 0; row < height; row++) {
                        int j = 0;
                        for (int rowByte = 0; rowByte < all_2_4; rowByte++) {
                            for (int bit = 0; bit < 8; bit++) {
                                if ((buff[n] >> (7 - bit) & 0x1) == 1) {
                                    // Row-major, 3 bytes per row, so n = row * 3 + rowByte.
                                    pixels[row * width + xOffset + j] = 0xFF000000;
                                } else {
                                    pixels[row * width + xOffset + j] = 0xFFFFFFFF;
                                }
                                j++;
                            }
                            n++;
                        }
                    }
                } else
                {
                    Logger.logPlain("无字模：" + str);
                }
                xOffset = xOffset + 24;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    protected byte[] read_a(char c) {
        byte[] buff = null;
        try {
            // Allocated before the check, so codes below 32 or a failed read give 36 bytes, zero
            // where unfilled.
            buff = new byte[all_24];
            if (c >= 32) {
                AssetManager am = null;
                am = KMApplication.getContext().getResources().getAssets();
                // 点阵所在文件
                InputStream fs = am.open(ASC24);
                // 偏移位置 = 所在位数 * 字节数 * (某个字)
                fs.skip((c - 0x20) * all_24);
                // The skip counts from space: 'A' (0x41) is glyph 33, at byte 33 * 36 = 1188.
                fs.read(buff, 0, buff.length);
                fs.close();
            }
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
        long offset = ((qh - 1) * 94 + (wh - 1)) * all_48_192;
        // Bytes 0xB0, 0xA1 give (15 * 94 + 0) * 72 = 101520.
        byte[] buff = null;
        try {
            AssetManager am = KMApplication.getContext().getResources().getAssets();
            InputStream fs = am.open(ZK24);
            fs.skip(offset);
            // Created after open and skip, so any exception leaves buff null.
            buff = new byte[all_48_192];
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
            // Adding 256 to a negative signed byte gives its unsigned value, so -80 becomes 176.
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
            m = b[0] & 0xFF;
            n = b[1] & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int p = 0, c = 0;
        long address = 0;
        // The index mapping matches Font16's; only the per-glyph stride differs.
        if ((m >= 0xA1) && (m <= 0xA9) && (n >= 0xA1)) {
            address = ((m - 0xA1) * 94 + (n - 0xA1));
        } else if ((m >= 0xA8) && (m <= 0xA9) && (n < 0xA1)) {
            p = (n > 0x7F) ? ((m - 0xA8) * 96 + (n - 0x40) - 1 + 846) : (m - 0xA8) * 96 + (n - 0x40) + 846;
            address = p;
        } else if ((m >= 0xB0) && (m <= 0xF7) && (n >= 0xA1)) {
            // m 0xB0 with n 0xA1 gives 1038, which is read from byte 1038 * 72 = 74736.
            address = (94 * (m - 0xB0) + n - 0xA1 + 846 + 192);
        } else if ((m < 0xA1) && (m >= 0x81)) {
            p = (n > 0x7F) ? (n - 0x01 - 0x40) : (n - 0x40);
            // Each lead byte spans 190 trail values once 0x7F is skipped.
            c = (m - 0x81) * 190 + p + 846 + 192 +6768;
            address = c;
        } else if ((m >= 0xAA) && (n < 0xA1)) {
            p = (n > 0x7F) ? ((m - 0xAA) * 96 + (n - 0x40) - 1 + 846 + 192 + 12848) : (m - 0xAA) * 96 + (n - 0x40) + 846 + 192 + 12848;
            address = p;
        } else {
            // Unmapped pairs, and m and n left 0 when getBytes throws, read glyph 0.
            address = 0;
        }

        try {
            AssetManager am = KMApplication.getContext().getResources().getAssets();
            // 点阵所在文件
            InputStream fs = am.open(ZK24);
            // 偏移位置 = 所在位数 * 字节数 * (某个字)
            fs.skip(address * all_48_192);
            // Allocated only after open and skip, so a failure returns null, which drawStringLine
            // checks.
            buff = new byte[all_48_192];
            fs.read(buff, 0, buff.length);
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }
}
