/*
 * Draws a string into a 24-pixel-high, black-on-white ARGB bitmap from asset fonts. Characters
 * below code 128 use 12×24 glyphs from ASCII12x24.bin; other characters use 24×24 glyphs from
 * GB1803024x24.bin, located through their GB2312 bytes. The total width is added up first. Each
 * glyph's bits are then written into a row-major pixel array, which is copied into the bitmap at
 * the end. ASCII glyphs are stored column by column and CJK glyphs row by row at three bytes per
 * row, so the two branches index bits differently.
 */
package app.imaging;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;


public class Font24Renderer {
    // 高度固定为24个像素
    private final int glyphHeight = 24;
    // 每八个像素占用一个字节
    private final int bytesPerRow = 3;
    // 中文字模数据大小
    private final int bytesPerGlyph = glyphHeight * bytesPerRow;
    // 英文字模数据大小
    private final int asciiBytesPerGlyph = bytesPerGlyph / 2;
    // 英文文字渲染的宽度
    private final int halfWidth = 12;
    // 中文文字渲染的宽度
    private final int fullWidth = 24;

    private byte[][] glyphBuffer;

    public Font24Renderer() {
    }


    /**
     * Uses the GB2312-to-record mapping of the 16-pixel renderer, but each record is 72 bytes; for
     * example, record 1038 is read from offset 1038 × 72 = 74736. Returns null when the asset
     * cannot be opened.
     */
    private byte[] loadGlyph(String c) {
        byte[] data = null;
        int high = 0, low = 0;
        try {
            // 编码转换 将当前字符以GB2312编码读并保存到数组中
            // GB2312编码中一个汉字通常由连续的两个字节表示，高位字节范围是0xA1-0xF7，低位字节范围是0xA1-0xFE
            byte[] gbk = c.getBytes("GB2312");
            high = gbk[0] & 0xFF;
            low = (gbk[1]) & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long position = 0;
        // If encoding fails or no range matches, position stays 0 and the first record in the file
        // is drawn.
        if (high >= 0xA1 && high <= 0xA9 && low >= 0xA1) {
            position = (high - 0xA1) * 94 + (low - 0xA1);
        } else if (high >= 0xA8 && high <= 0xA9 && low < 0xA1) {
            if (low > 0x7F) {
                low--;
            }
            position = (high - 0xA8) * 96 + (low - 0x40) + 846;
        } else if (high >= 0xB0 && high <= 0xF7 && low >= 0xA1) {
            position = (high - 0xB0) * 94 + (low - 0xA1) + 1038;
        } else if (high < 0xA1 && high >= 0x81) {
            if (low > 0x7F) {
                low--;
            }
            position = (high - 0x81) * 190 + (low - 0x40) + 1038 + 6768;
        } else if (high >= 0xAA && low < 0xA1) {
            if (low > 0x7F) {
                low--;
            }
            position = (high - 0xAA) * 96 + (low - 0x40) + 1038 + 12848;
        }


        try {
            InputStream is = KMApplication.getContext().getResources().getAssets().open("font/GB1803024x24.bin");
            is.skip(position * bytesPerGlyph);
            data = new byte[bytesPerGlyph];
            is.read(data, 0, bytesPerGlyph);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The caller's lead only feeds step; lead is then reset to 0, so drawing always starts at the
     * left edge.
     */
    public Bitmap renderText(String text, int lead) {
        int step = lead / 8;   // 文字间距折算成的字节数（未参与绘制）
        // 位图的宽度
        int width = 0;

        // 达到根据字符宽度动态分配bitmap大小的目的
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) < 128)
                width += halfWidth;
            else
                width += fullWidth;
        }
        // For example, two ASCII characters and one other character give 12 + 12 + 24 = 48
        // columns, so src holds 48 × 24 ints.
        Bitmap temp = Bitmap.createBitmap(width, glyphHeight, Bitmap.Config.ARGB_8888);
        // 下一个文字的位置
        lead = 0;
        // 保存文字句数据数组
        int[] src = new int[width * glyphHeight];
        // 保存字模的bitmap
        for (int i = 0; i < text.length(); ++i) {
            char tc = text.charAt(i);
            if (tc < 128) {
                glyphBuffer = new byte[glyphHeight][halfWidth];
                // For control characters below 0x20 the loader returns all-zero bytes, so the cell
                // is drawn white.
                byte[] data = loadAsciiGlyph(tc);
                for (int row = 0; row < glyphHeight; row++) {
                    for (int column = 0; column < halfWidth; ++column) {
                        // 英文字模按列存储，每列24个bit
                        int bit = column * glyphHeight + row;
                        // bit / 8 picks the byte and 7 - bit % 8 picks the position from the most
                        // significant end; for example, column 1, row 0 is bit 24, the top bit of
                        // data[3].
                        if (((data[bit / 8] >> (7 - bit % 8)) & 1) == 1) {
                            src[row * width + lead + column] = 0xFF000000;
                        } else {
                            src[row * width + lead + column] = 0xFFFFFFFF;
                        }
                    }
                }
            } else {
                glyphBuffer = new byte[fullWidth][fullWidth];
                // 取当前字符的字模
                byte[] data = loadGlyph(text.substring(i, i + 1));
                // If no glyph was read, the cell is only logged. Its pixels stay 0, which is fully
                // transparent in ARGB_8888, and lead still moves on.
                if (data != null) {
                    int index = 0;
                    for (int row = 0; row < fullWidth; ++row) {
                        // Three bytes per row give 24 columns, and index moves through all 72
                        // bytes of the record.
                        for (int column = 0, k = 0; k < bytesPerRow; ++k) {
                            byte nb = data[index++];
                            for (int j = 0; j < 8; j++) {
                                if (((nb >> (7 - j)) & 1) == 1) {
                                    src[row * width + lead + column] = 0xFF000000;
                                } else {
                                    src[row * width + lead + column] = 0xFFFFFFFF;
                                }
                                column++;
                            }
                        }
                    }
                } else {
                    Logger.logPlain("无字模：" + text);
                }
            }
            // Each char advances by its rendered width: 12 for ASCII, 24 otherwise.
            lead += tc < 128 ? halfWidth : fullWidth;
        }
        // fullWidth equals glyphHeight (24), so the copied height matches the bitmap.
        temp.setPixels(src, 0, width, 0, 0, width, fullWidth);
        return temp;
    }


    /**
     * Offsets start at code 0x20, so 'A' (0x41) reads 36 bytes at (0x41 − 0x20) × 36 = 1188.
     * Characters below 0x20 skip the file and return 36 zero bytes.
     */
    protected byte[] loadAsciiGlyph(char c) {
        byte[] data = null;
        try {
            data = new byte[asciiBytesPerGlyph];
            if (c >= 0x20) {
                InputStream is = KMApplication.getContext().getResources().getAssets().open("font/ASCII12x24.bin");
                is.skip((c - 0x20) * asciiBytesPerGlyph);
                is.read(data, 0, asciiBytesPerGlyph);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
