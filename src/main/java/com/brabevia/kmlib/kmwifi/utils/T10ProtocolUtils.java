/*
 * Turns monochrome bitmaps and printer settings into command frames for a thermal printer
 * protocol. Each frame is AA, a command byte, a length field, a payload and a checksum byte, built
 * either as a hex string or as a byte array. bitmapParseStringArray converts a whole image: each
 * row is packed 1 bit per pixel, blank bytes are trimmed into a left-skip count, and runs of
 * identical rows become one frame carrying a repeat count. The frames are wrapped in start, height
 * and end frames. bitmapRowToByteArray builds a single row frame at a time, with no merging.
 * cmdOrder builds fixed or one-value setting frames.
 */
package com.brabevia.kmlib.kmwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import app.imaging.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class T10ProtocolUtils {
    /**
     * Command bytes; createOrder and cmdOrder compare against them by value, so changing one
     * changes the frame byte emitted for that command.
     */
    public static int CMD_PRINT_START = 0x20;
    public static int CMD_PRINT_DATA = 0x21;
    public static int CMD_PRINT_LINE = 0x22;
    public static int CMD_PRINT_HEIGHT = 0x26;
    public static int CMD_PRINT_WIDTH = 0x27;
    public static int CMD_PRINT_END = 0x28;
    public static int CMD_PRINT_CHECK = 0x70;
    public static int CMD_PRINT_DENSITY = 0x43;
    public static int CMD_PRINT_SPEED = 0x44;
    public static int CMD_PRINT_GAP = 0x42;
    public static int CMD_PRINT_QUALITY = 0x46;
    public static int CMD_PRINT_BUFFER_SIZE = 0x77; // 缓冲区大小


    // 最大宽度（字节）
    public static int MAX_WIDTH = 48;

    /**
     * 固定的指令集
     */
    public static byte[] PRINT_STATE = {(byte) 0xAA, (byte) 0x70, 0x00, (byte) 0x8F};
    /**
     * cmdOrder returns this same array instance on every call, as it does END_TAG and
     * BUFFER_SIZE_ORDER, so a caller that writes into the result changes it for all later callers.
     */
    public static byte[] START_TAG = {(byte) 0xAA, (byte) 0x20, 0x00, (byte) 0xDF};
    public static byte[] END_TAG = {(byte) 0xAA, (byte) 0x28, 0x00, (byte) 0xD7};
    public static byte[] BUFFER_SIZE_ORDER = {(byte) 0xAA, 0x77, 0x00, (byte) 0x88};

    // 打印空行指令
    public static byte[] PRINT_LINE = {(byte) 0xAA, 0x22, 0x01, 0x01, (byte) 0xDB};

    /** 指令示例
     * AA 70 00 8F //打印状态查询
     * AA 77 00 88 //缓存区大小
     * AA 27 01 30 A7 //纸张设置
     * AA 46 01 07 B1 // 打印质量
     * AA 43 01 14 A7 // 浓度
     * AA 44 01 16 A4 // 速度
     * AA 42 01 18 A4 // 间隙
     * AA 22 01 01 DB // 打印空行
     * AA 20 00 DF // 开始
     * AA 26 02 C0 01 16 //高度
     * AA 28 00 D7 //打印
     */


    public static String createOrder(int cmd, String dataString) {
        //AA 27 01 30 A7
        if (cmd == CMD_PRINT_WIDTH) {
            // Fixed width frame whose payload 0x30 equals MAX_WIDTH (48 bytes); the checksum A7 is
            // 0x27+0x01+0x30=0x58 inverted.
            return "AA270130A7";
        }

        if (cmd == CMD_PRINT_START) {
            return createStartTag();
        }
        if (cmd == CMD_PRINT_END) {
            return createEndTag();
        }

        if (cmd == CMD_PRINT_DATA || cmd == CMD_PRINT_LINE) {
            if (dataString == null) {
                if (cmd == CMD_PRINT_DATA) {
                    throw new RuntimeException("设置打印数据的时候不能为空");
                } else if (cmd == CMD_PRINT_LINE) {
                    throw new RuntimeException("设置打印空行的时候不能为空");
                }
            }
            // Length is counted in bytes, two hex characters each. The checksum is taken over the
            // plain length, which still matches the encoded field: 200 is written as C0 08, and
            // 0xC0+0x08=200.
            int length = dataString.length() / 2;
            String crc = calcCRC(cmd, length, dataString);
            StringBuffer buffer = new StringBuffer();
            // 长度超过 192 时，每 192 用一个 C0 表示
            while (length > 192) {
                buffer.append(String.format("C0"));
                length -= 192;
            }
            buffer.append(String.format("%02X", length));
            return String.format("AA%02X%s%s%s", cmd, buffer, dataString, crc);
        }

        if (cmd == CMD_PRINT_QUALITY || cmd == CMD_PRINT_SPEED || cmd == CMD_PRINT_DENSITY || cmd == CMD_PRINT_GAP) {
            if (dataString == null) {
                if (cmd == CMD_PRINT_GAP) {
                    throw new RuntimeException("设置纸张间隙的时候不能为空");
                } else if (cmd == CMD_PRINT_QUALITY) {
                    throw new RuntimeException("设置纸张质量的时候不能为空");
                } else if (cmd == CMD_PRINT_SPEED) {
                    throw new RuntimeException("设置纸张速度的时候不能为空");
                } else if (cmd == CMD_PRINT_DENSITY) {
                    throw new RuntimeException("设置纸张浓度的时候不能为空");
                }
            }
            int length = dataString.length() / 2;
            String crc = calcCRC(cmd, length, dataString);
            // Setting frames always carry a single-byte length here, so the payload must stay
            // under 256 bytes.
            return String.format("AA%02X%02X%s%s", cmd, length, dataString, crc);
        }
        throw new RuntimeException("没有发现当前操作码");
    }

    //AA 26 02 C0 01 16
    private static String createHeightTag(int height) {
        String orderString;
        // Heights from 256 up use two bytes with 0xC0 set in the high byte. For example, 300
        // becomes C1 2C, because 300>>8 is 1 and 300&0xFF is 0x2C. Values up to 0x3FFF keep the
        // flag bits clear of the height bits.
        if (height < 256) {
            String h = String.format("%02X", height);
            orderString = "AA26" + "01" + h + calcCRC(0x26, 1, h);
        } else {
            String h = String.format("%02X%02X", (height >> 8) | 0xc0, height & 0xFF);
            orderString = "AA26" + "02" + h + calcCRC(0x26, 2, h);
        }
        Log.i("T10ProtocolUtils", "高度为：" + height + " 指令为：" + orderString);
        return orderString;
    }


    /**
     * Adds the command, the length and every payload byte, then inverts the low 8 bits. For
     * example, AA 26 02 C0 01 gives 0x26+2+0xC0+1=0xE9, which becomes 0x16. With an odd character
     * count, the lone first character is added as a base-10 digit and the pairs after it are read
     * as hex.
     */
    private static String calcCRC(int cmd, int length, String dataString) {
        char[] chars = dataString.toCharArray();
        int crc = cmd + length;
        if (chars.length % 2 == 1) {
            crc += Integer.valueOf("" + chars[0]);
        }
        for (int i = chars.length % 2; i < chars.length; i += 2) {
            crc += Integer.valueOf("" + chars[i] + chars[i + 1], 16);
        }
        return String.format("%02X", (crc ^ 0xFF) & 0xFF);
    }


    /**
     * Recycles the bitmap it is given, so the caller must not draw it again afterwards. Pixels
     * past the last full group of 8 in a row are dropped, because a byte is only appended at every
     * eighth column.
     */
    public static String[] bitmapParseStringArray(Bitmap bitmap) {
        //data为字符串list，用于存放最终结果
        List<String> data = new ArrayList<>();
        //遍历 Bitmap 每一个像素点
        for (int y = 0; y < bitmap.getHeight(); y++) {
            StringBuilder builder = new StringBuilder();
            int result = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                //获取灰度值，0为黑，255为白
                int gray = BitmapUtils.luminance(red, green, blue);
                // 灰度不大于192视为黑点，8个像素=>1字节
                if (gray <= 192) {
                    // 按列位置设置字节中对应的位（高位在前）
                    result |= 1 << (7 - x % 8);
                }
                // The byte is emitted only when the eighth pixel of the group is reached, then
                // cleared so the next byte starts empty.
                if ((x % 8) == 7) {
                    builder.append(String.format("%02X", result));
                    result = 0;
                }
            }

            data.add(builder.toString());
        }
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }

        // 可打印宽度为 48 字节，不足部分需要在左侧补空白
        int offset = bitmap.getWidth() / 8 > MAX_WIDTH ? bitmap.getWidth() / 8 : MAX_WIDTH;
        return compressSpace(data, offset - bitmap.getWidth() / 8, bitmap.getHeight());
    }

    /**
     * @param data         遍历 Bitmap 每一个像素点得到一个数据
     * @param offset       需要补的空白
     * @param imageHeight  图片的高度
     * @return 打印指令数组
     */
    private static String[] compressSpace(List<String> data, int offset, int imageHeight) {
        // Works on hex characters, not bytes, so zero runs are first counted in nibbles and then
        // widened back to whole bytes.
        List<String> resultlist = new ArrayList<>();
        //去除每行数据首尾的0
        for (int i = 0; i < data.size(); i++) {
            char []d = data.get(i).toCharArray();
            int index = 0; // 记录0的个数
            // 记录打印前有多少个空格
            for (int k = 0; k < d.length && d[k] == '0'; k++) {
                index++;
            }
            // 当当前行全部为空格的时候处理为空行
            if (index == d.length) {
                resultlist.add("spaceLine");
            } else {
                // 计算最后一个有效数据位坐标
                int lastIndex = d.length - 1;
                // Stops at index, so a row with exactly one non-zero character keeps at least that
                // character.
                while (lastIndex > index && (d[lastIndex] == '0')){
                    lastIndex--;
                }
                // 若index值不为偶数 则减一置偶数
                if (index % 2 == 1) {
                    index--;
                }
                // 结束位置对齐到完整字节
                if ((lastIndex + 1) % 2 == 1) {
                    lastIndex++;
                }
                //输出除去头尾0后的数据
                // 打印数据的前缀信息，需要除去前一部分的空格和后一部分的空格
                String trimmed = new String(d,index,(lastIndex + 1 - index));
                // Skip bytes in front of the data: the padding plus the blank bytes trimmed from
                // the start. Past 192 it is written as C0 followed by the remainder, so one prefix
                // covers skips up to 192+255.
                int length = offset + index / 2;
                String orderStr = "";
                if (length > 192) {
                    length -= 192;
                    orderStr = String.format("C0%02X", length);
                } else {
                    orderStr = String.format("%02X", length);
                }
                resultlist.add(orderStr + trimmed);
            }
        }
        return compressRepeat(resultlist, imageHeight);
    }


    /**
     * The output order is start frame, height frame, one frame per run of equal rows, then the end
     * frame. Blank-row runs become line-feed frames and the others become data frames.
     */
    private static String[] compressRepeat(List<String> data, int imageHeight) {
        List<String> dataList = new ArrayList<>();
        // 为打印的数据添加头部
        dataList.add(createStartTag());
        dataList.add(createHeightTag(imageHeight));
        int repeat;
        // Advancing by the run length makes each run produce exactly one frame. findCount always
        // returns at least 1, so the loop always moves forward.
        for (int i = 0; i < data.size(); i += repeat) {
            // findCount 表示内容相同的数据的个数
            repeat = findCount(data, i);
            if (data.get(i).equals("spaceLine")) {
                dataList.add(dealPrintData(CMD_PRINT_LINE, repeat, null));
            } else {
                dataList.add(dealPrintData(CMD_PRINT_DATA, repeat, data.get(i)));
            }
        }
        dataList.add(createEndTag());
        String[] result = dataList.toArray(new String[dataList.size()]);
        return result;
    }




    /**
     * Counts only neighbours directly after index that are equal to it, stopping at the first row
     * that differs.
     */
    private static int findCount(List<String> data, int index) {
        int repeat = 1;
        for (int i = index + 1; i < data.size(); i++) {
            if (data.get(index).equals(data.get(i))) {
                repeat++;
            } else {
                break;
            }
        }
        return repeat;
    }

    /**
     * 处理打印数据
     *
     * @param cmd        控制码
     * @param repeat     重复
     * @param dataString 数据
     * @return 打印指令
     */
    private static String dealPrintData(int cmd, int repeat, String dataString) {
        StringBuffer buffer = new StringBuffer();
        // 重复次数从 0 开始计，不小于256时用两个字节表示
        repeat = repeat - 1;
        if (repeat < 256) {
            buffer.append(String.format("%02X", repeat));
        } else {
            buffer.append(String.format("%02X%02X", (repeat >> 8) | 0xc0, repeat & 0xFF));
        }
        // The payload is repeat, then skip, then row bytes. For example, three rows of "0A0F80"
        // give AA 21 04 02 0A 0F 80 3F. For a blank run, only the repeat bytes are sent.
        return createOrder(cmd, String.format("%s%s", buffer, dataString == null ? "" : dataString));
    }

    public static byte[] bitmapRowToByteArray(Bitmap bitmap,int y) {
        int bitmapWidth = bitmap.getWidth();
        int maxWidth;

        // Pixels past 384 columns (48 bytes) are ignored, so each row frame holds at most 48 data
        // bytes.
        if (bitmapWidth >= MAX_WIDTH * 8) {
            maxWidth = MAX_WIDTH * 8;
        } else {
            maxWidth = bitmapWidth;
        }
        // 图片不足最大宽度时，需要在左侧补空白
        int offset = bitmapWidth >= MAX_WIDTH * 8 ? 0 : MAX_WIDTH - bitmapWidth / 8;
        int byteCount = maxWidth / 8;
        byte[] data = new byte[byteCount];
        int result = 0, index = 0;

        for (int x = 0; x < maxWidth; x++) {
            int pixel = bitmap.getPixel(x, y);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            //获取灰度值，0为黑，255为白
            int gray = BitmapUtils.luminance(red, green, blue);
            // 灰度不大于192视为黑点，8个像素=>1字节
            if (gray <= 192) {
                // 按列位置设置字节中对应的位（高位在前）
                result |= 1 << (7 - x % 8);
            }
            if ((x % 8) == 7) {
                data[index] = (byte) result;
                index++;
                result = 0;
            }
        }


        // 获取有效数据的最小值和最大值
        int minIndex = 0, maxIndex = byteCount - 1;

        // Scans back from the end for the last non-zero byte. A row with none is sent as a single
        // blank line instead.
        while (maxIndex >= 0 && data[maxIndex] == 0) {
            maxIndex--;
        }
        if (maxIndex < 0) {
            // 说明当前是空行
            return cmdOrder(T10ProtocolUtils.CMD_PRINT_LINE);
        } else {
            // Stops at maxIndex, so minIndex never passes the last non-zero byte.
            while (minIndex < maxIndex && data[minIndex] == 0) {
                minIndex++;
            }
        }

        return printData(data, offset,minIndex, maxIndex);//打印字符
    }


    /**
     * The frame layout is AA 21 len 00 skip data... crc. Here minIndex and maxIndex are the first
     * and last (inclusive) byte positions, and len covers the data plus the 00 and skip bytes.
     */
    private static byte[] printData(byte[] originalData, int offset, int minIndex, int maxIndex) {
        // The frame has six fixed slots (AA, cmd, len, repeat, skip, checksum) plus the kept
        // bytes. With at most 48 data bytes, the length byte stays at 50 or below.
        byte[] data = new byte[6 + maxIndex - minIndex + 1];
        data[0] = (byte) 0xAA;
        data[1] = 0x21;
        data[2] = (byte) (maxIndex - minIndex + 1 + 2);
        // Zero in the repeat slot means one row, the same encoding dealPrintData uses.
        data[3] = 0;
        data[4] = (byte) (minIndex + offset);
        int len = maxIndex - minIndex + 1;
        for (int i = 0; i < len; i++) {
            data[5 + i] = originalData[minIndex + i];
        }
        // The last slot is still 0 here, so including it in the sum leaves the checksum unchanged.
        // This call must come before anything else is written to that slot.
        data[data.length - 1] = calcCRC(data, 1);
        return data;
    }

    /**
     * 计算 CRC 的方法
     *
     * @param data  数据
     * @param index 起始位置
     * @return 校验值
     */
    public static byte calcCRC(byte[] data, int index) {
        // Bytes are added as signed values, but the low 8 bits of the sum are the same as for an
        // unsigned sum, so the masked result is unaffected. Starting at index 1 leaves out the AA
        // header.
        int crc = 0;
        for (int i = index; i < data.length; i++) {
            crc += data[i];
        }
        return (byte) ((crc ^ 0xFF) & 0xFF);
    }


    private static String createEndTag() {
        return "AA2800D7";
    }


    private static String createStartTag() {
        return "AA2000DF";
    }



    public static byte[] cmdOrder(int cmd) {
        return cmdOrder(cmd, 0);
    }

    public static byte[] cmdOrder(int cmd, int value) {
        if (cmd == CMD_PRINT_START) {
            return START_TAG;
        }
        if (cmd == CMD_PRINT_END) {
            return END_TAG;
        }
        if (cmd == CMD_PRINT_CHECK) {
            return new byte[]{(byte) 0xAA, (byte) 0x70, 0x00, (byte) 0x8F};
        }

        // 纸张宽度设置
        if (cmd == CMD_PRINT_WIDTH) {
            return new byte[]{(byte) 0xAA, 0x27, 0x01, (byte) 0x30, (byte) 0xA7};
        }
        if (cmd == CMD_PRINT_BUFFER_SIZE) {
            return BUFFER_SIZE_ORDER;
        }
        // 0xBB - value is the inverted sum 0x43+0x01+value, which holds while the sum stays within
        // 0xFF. For example, value 0x14 gives A7. The speed, gap and quality constants follow the
        // same rule for their own command bytes.
        if (cmd == CMD_PRINT_DENSITY) {
            return new byte[]{(byte) 0xAA, 0x43, 0x01, (byte) value, (byte) (0xBB - value)};//浓度
        }
        if (cmd == CMD_PRINT_SPEED) {
            return new byte[]{(byte) 0xAA, 0x44, 0x01, (byte) value, (byte) (0xBA - value)};//打印速度
        }
        if (cmd == CMD_PRINT_GAP) {
            // 纸张间隙
            return new byte[]{(byte) 0xAA, 0x42, 0x01, (byte) value, (byte) (0xBC - value)};
        }
        if (cmd == CMD_PRINT_QUALITY) { // 打印质量
            return new byte[]{(byte) 0xAA, 0x46, 0x01, (byte) value, (byte) (0xB8 - value)};
        }
        // cmdOrder(CMD_PRINT_LINE) passes value 0, which gives AA 22 01 00 DC. By the repeat
        // encoding, that is one blank row.
        if (cmd == CMD_PRINT_LINE) { //  打印空行
            byte[] data = new byte[value < 256 ? 5 : 6];
            data[0] = (byte) 0xAA;
            data[1] = (byte) cmd;
            data[2] = (byte) (value < 256 ? 1 : 2);

            if (value < 256) {
                data[3] = (byte) value;
                data[4] = calcCRC(data, 1);
            } else {
                data[3] = (byte) ((value >> 8) | 0xC0);
                data[4] = (byte) (value & 0xFF);
                data[5] = calcCRC(data, 1);
            }
            return data;
        }
        if (cmd == CMD_PRINT_HEIGHT) { // 打印高度
            return createPrintData(cmd, value);
        }
        // Any command not matched above gives null rather than an exception, unlike createOrder.
        return null;
    }

    public static byte[] createPrintData(int cmd, int value) {
        // Uses the same one-or-two-byte value layout as the blank-line branch of cmdOrder. Values
        // up to 0x3FFF keep the 0xC0 flag clear of the value bits.
        byte[] data = new byte[value < 256 ? 5 : 6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) cmd;
        data[2] = (byte) (value < 256 ? 1 : 2);

        if (value < 256) {
            data[3] = (byte) value;
            data[4] = calcCRC(data, 1);
        } else {
            // 不小于256时用两个字节表示，高字节带 0xC0 标记
            data[3] = (byte) ((value >> 8) | 0xC0);
            data[4] = (byte) (value & 0xFF);
            data[5] = calcCRC(data, 1);
        }
        return data;
    }
}
