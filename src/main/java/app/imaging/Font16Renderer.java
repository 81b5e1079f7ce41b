/*
 * Draws a string into a 16-pixel-high, black-on-white ARGB bitmap using bitmap fonts from the
 * app's assets. renderText first adds up the width of each character (8 pixels below code 128, 16
 * otherwise) to size the bitmap. It then loads each character's glyph bytes and turns each bit
 * into one pixel at the current horizontal offset. ASCII glyphs come from ASC16.DOT at one byte
 * per row. Other characters are encoded as GB2312, and loadGlyph maps them to a record in
 * HZK16.DOT that holds two bytes per row. Each glyph load opens its asset file again through
 * KMApplication's context.
 */
package app.imaging;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;


public class Font16Renderer {
    // 高度固定为16个像素
    private final int glyphHeight=16;
    // 每八个像素占用一个字节
    private final int bytesPerRow=2;
    // 仅中文字模数据大小
    private final int bytesPerGlyph=glyphHeight*bytesPerRow;
    // 字体高度
    private final int fontSize = 16;
    // 英文文字渲染的宽度
    private final int halfWidth=fontSize/2;
    // 中文文字渲染的宽度
    private final int fullWidth=fontSize;
    private byte[][] glyphBuffer;
    public Font16Renderer(){

    }
    /**
     * Turns the character's two GB2312 bytes into a record number and reads the 32-byte record at
     * record × 32. If encoding fails, yields fewer than two bytes (the index access throws and is
     * caught, so low stays 0), or matches no range, the record number stays 0. If the asset cannot
     * be opened, null is returned.
     */
    private byte[] loadGlyph(String c) {
        byte[] data = null;
        int high = 0,low=0;
        try {
            // 编码转换 将当前字符以GB2312编码读并保存到数组中
            // GB2312编码中一个汉字通常由连续的两个字节表示，高位字节范围是0xA1-0xF7，低位字节范围是0xA1-0xFE
            byte[] gbk = c.getBytes("GB2312");
            // & 0xFF turns the signed byte into the range 0–255 so the hex range tests compare
            // correctly; for example, byte -80 becomes 0xB0.
            high = gbk[0] & 0xFF;
            low = (gbk[1]) & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long position = 0;
        // The ranges are tested in order. Trace: bytes 0xB0 0xA1 fail the first two tests and take
        // the third, giving 0*94 + 0 + 1038 = 1038, which is read from byte offset 1038 × 32 =
        // 33216.
        if (high >= 0xA1 && high <= 0xA9 && low >= 0xA1) {
            position = (high - 0xA1) * 94 + (low - 0xA1);
        }else if (high >= 0xA8 && high <= 0xA9 && low < 0xA1) {
            // Low bytes above 0x7F are moved down by one, so 0x7E and 0x80 get the neighbouring
            // indices 62 and 63 counted from 0x40.
            if (low > 0x7F) {
                low--;
            }
            position = (high - 0xA8) * 96 + (low - 0x40) + 846;
        }else if (high >= 0xB0 && high <= 0xF7 && low >= 0xA1) {
            position = (high - 0xB0) * 94 + (low - 0xA1) + 1038;
        }else if (high < 0xA1 && high >= 0x81) {
            if (low > 0x7F) {
                low--;
            }
            // For example, high 0x81 with low 0x40 gives 0 + 0 + 1038 + 6768 = 7806.
            position = (high - 0x81) * 190 + (low - 0x40) + 1038 + 6768;
        }else if (high >= 0xAA && low < 0xA1) {
            if (low > 0x7F) {
                low--;
            }
            position = (high - 0xAA) * 96 + (low - 0x40) + 1038 + 12848;
        }

        try {
            InputStream is = KMApplication.getContext().getResources().getAssets().open("font/HZK16.DOT");
            // Record n starts at byte n × 32, so skipping whole records places the stream at the
            // glyph.
            is.skip(position * bytesPerGlyph);
            data = new byte[bytesPerGlyph];
            is.read(data, 0, bytesPerGlyph);
            is.close();
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * 输入要渲染的文字，获取生成的bitmap
     * @param text 要显示的字符串
     * @return 生成的bitmap
     * */
    public Bitmap renderText(String text){
        // 包含多个文字的bitmap宽度
        int width = 0;

        // 达到根据字符宽度动态分配bitmap大小的目的
        for (int i = 0; i < text.length(); ++i) {
            // A string of one ASCII and one non-ASCII character gives 8 + 16 = 24 pixels of width.
            if (text.charAt(i) < 128)
                width+=halfWidth;
            else
                width+=fullWidth;
        }

        // 单纯的高度是glyphHeight
        int height=glyphHeight;
        // 最终生成的bitmap
        Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 下一个文字的位置
        int lead=0;
        // 保存字模的bitmap
        int[] src = new int[width * height];

        // 按顺序将每一个字符的bitmap叠加到一起
        for (int i = 0; i < text.length(); ++i) {
            // src is row-major with a stride of width. A pixel at glyph row r and column c of a
            // character starting at lead lands at r × width + lead + c; for example, row 2, column
            // 3 of the second character of "AB" (lead 8, width 16) is 2×16 + 8 + 3 = 43.
            char tc = text.charAt(i);
            if (tc < 128)
            {
                // 初始化字模数据缓冲
                glyphBuffer = new byte[glyphHeight][halfWidth];
                // 调用loadAsciiGlyph加载字模
                byte[] data = loadAsciiGlyph(tc);
                int index = 0;
                // 遍历加载到的字模，将其转换为二进制显示
                for (int row = 0; row < glyphHeight; ++row) {
                    // ASC16 glyphs are 8 pixels wide, so k runs once and index takes exactly one
                    // of the 16 bytes per row.
                    for (int column = 0,k=0; k  < 1; k++) {
                        byte nb= data[index++];
                        // Bits are read from the most significant end, so bit 7 is the leftmost
                        // pixel; byte 0x80 makes only column 0 black.
                        for (int j = 0; j < 8; j++) {
                            // 逐个bit读取
                            if (((nb >> (7 - j)) & 1) == 1) {
                                // Set bits become opaque black and clear bits become opaque white,
                                // so every pixel in the character's cell is written.
                                src[row *width + lead + column] = 0xFF000000;
                            } else {
                                src[row * width + lead + column] = 0xFFFFFFFF;
                            }
                            column++;
                        }
                    }
                }
                //下一个字符的起始位置
                lead+=fontSize/2;
            }
            else
            {
                // 初始化字模数据缓冲
                glyphBuffer=new byte[fontSize][fontSize];
                // 调用loadGlyph加载字模（取当前字符）
                byte[] data = loadGlyph(text.substring(i,i+1));
                int index = 0;
                // 遍历加载到的字模，将其转换为二进制显示
                for (int row = 0; row < fontSize; ++row) {
                    // Each CJK row uses two bytes (16 bits). column keeps counting across both
                    // bytes while index moves through all 32 bytes of the record.
                    for (int column = 0,k=0; k < bytesPerRow; ++k) {
                        byte nb= data[index++];
                        for (int j = 0; j < 8; ++j) {
                            // 逐个bit读取
                            if (((nb >> (7 - j)) & 1) == 1) {
                                // Indices are row-major, the same as in the
                                // ASCII branch.
                                src[row * width + lead + column] = 0xFF000000;
                            } else {
                                src[row * width + lead + column] = 0xFFFFFFFF;
                            }
                            ++column;
                        }
                    }
                }
                //下一个字符的起始位置
                lead+=fontSize;
            }
        }
        // 将得到的字模放入bitmap
        temp.setPixels(src, 0, width, 0, 0, width, fullWidth);
        return temp;
    }

    /**
     * Reads the 16-byte record at offset code × 16; for example, 'A' (65) is read at 1040. The
     * array is allocated before the asset is opened, so an IOException leaves it zero-filled,
     * which draws a blank white glyph.
     */
    protected byte[] loadAsciiGlyph(char c) {
        byte[] data = null;
        try {
            data = new byte[fontSize];
            InputStream is = KMApplication.getContext().getResources().getAssets().open("font/ASC16.DOT");
            is.skip(c * fontSize);
            is.read(data, 0, fontSize);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
