/*
 * Converts a Bitmap into 1-bit-per-pixel byte streams in two layouts. bitmapParseByteArray packs
 * each row into bytes and frames it with marker bytes in one flat array. bitmapParseByteNewArray
 * thresholds pixels by grey level and groups each row into bytes. compress then run-length encodes
 * every row into Repeat runs and emits tagged Integer lists after a height header, and
 * integerListToBytes flattens one such list. Both bitmap methods recycle the Bitmap passed in, so
 * it cannot be drawn or read afterward.
 */
package com.brabevia.kmlib.kmwifi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 协议
 */
public class CommonProtocolUtils {

    // Bitmap 转 byte
    public static byte[] bitmapParseByteArray(Bitmap bit) {
        int col, pos, j, k, row;
        int width = bit.getWidth();
        int[] bits = new int[8];
        byte[] rowBytes = new byte[width / 8];
        // Each row costs 4 framing bytes plus width/8 data bytes. For example, a 100x2 bitmap gives
        // (4+12)*2 = 32 bytes, and the last 4 columns are dropped.
        byte[] data = new byte[(4 + (width / 8)) * bit.getHeight()];
        pos = 0;
        for (row = 0; row < bit.getHeight(); row++) {
            for (col = 0; col < width / 8; col++) {
                for (j = 0; j < 8; j++) {
                    // Only a pixel equal to -1, opaque white 0xFFFFFFFF, counts as blank; any
                    // other colour, transparent white included, sets the bit.
                    if (bit.getPixel(col * 8 + j, row) == -1) {
                        bits[j] = 0;
                    } else {
                        bits[j] = 1;
                    }
                }
                // Bits are packed most significant first, so the leftmost pixel weighs 128; bits
                // 1,0,0,0,0,0,0,1 give 0x81.
                byte packed = (byte) (bits[0] * 2 * 2 * 2 * 2 * 2
                        * 2 * 2 + bits[1] * 2 * 2 * 2 * 2 * 2
                        * 2 + bits[2] * 2 * 2 * 2 * 2 * 2 + bits[3]
                        * 2 * 2 * 2 * 2 + bits[4] * 2 * 2 * 2 * 2
                        + bits[5] * 2 * 2 * 2 + bits[6] * 2 * 2
                        + bits[7]);

                rowBytes[col] = packed;
            }

            //保存图片数据
            //数据开始
            if (row != 0) {
                data[pos++] = 0x16;
            } else {
                data[pos++] = 0x16;
            }
            data[pos++] = (byte) (0 + ((width / 8) & 0xff));//每行字节数
            for (k = 0; k < (width / 8); k++) {
                data[pos++] = rowBytes[k];
            }
            //数据结束
            data[pos++] = 0x15;
            data[pos++] = 0x01;//向下移动一行
        }

        //释放
        if (!bit.isRecycled()) bit.recycle();
        return data;
    }

    /**
     * Returns null for a null list; each value keeps only its low 8 bits, so 0x80 becomes -128 and
     * 0x1FF becomes -1.
     */
    public static byte[] integerListToBytes(List<Integer> aList) {
        if (aList == null) return null;
        byte[] bytes = new byte[aList.size()];
        for (int i = 0; i < aList.size(); i++) bytes[i] = aList.get(i).byteValue();
        return bytes;
    }


    public static List<List<Integer>> bitmapParseByteNewArray(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        List<List<Integer>> rowsList = new ArrayList<>();
        // 扫描区域一行一行扫描
        for (int i = 0; i < height; i++) {
            List<Integer> colsList = new ArrayList<>();
            int rgbValue = 0;
            int colNum = 0;
            // 每一行里面的所有列
            for (int j = 0; j < width; j++) {
                // 取出每一个点
                int pix = bm.getPixel(j, i);
                // 取出每个点的颜色值
                int r = Color.red(pix);
                int g = Color.green(pix);
                int b = Color.blue(pix);
                // 灰度公式
                int grey = (int) (r * 0.3 + g * 0.59 + b * 0.11);

                //阈值 要与背景色做判别
                if (grey <= 192) {
                    // Sets the bit for column j most significant first within its byte; a byte is
                    // stored only after 8 columns, so a width of 20 yields 2 bytes and the last 4
                    // pixels are dropped.
                    rgbValue |= 1 << (7 - j % 8);
                }
                colNum++;
                if (colNum % 8 == 0) {
                    colsList.add(rgbValue);
                    rgbValue = 0;
                }
            }
            rowsList.add(colsList);
        }
        //释放
        if (!bm.isRecycled()) bm.recycle();
        // 压缩
        return compress(rowsList, height);
    }

    private static List<List<Integer>> compress(List<List<Integer>> rowsList, int height) {
        List<List<Repeat>> repeatsList = new ArrayList<>();
        for (int i = 0; i < rowsList.size(); i++) {
            repeatsList.add(new ArrayList<Repeat>());
            List<Integer> row = rowsList.get(i);
            int lastposition = row.size() - 1;
            // The 65535 sentinel lies outside the 0..255 range of row bytes, so the final run is
            // closed at pos = size; a row narrower than 8 pixels is empty and yields no runs.
            row.add(65535);//末尾追加一个哨兵值
            int start = 0;
            for (int pos = 1; pos <= lastposition + 1; pos++) {
                if (row.get(start) != row.get(pos)) {
                    Repeat repeat = new Repeat(pos - start, row.get(start));
                    repeatsList.get(i).add(repeat);
                    start = pos;
                }
            }
            // Removes the sentinel so the row list is left as it came in.
            row.remove(lastposition + 1);
        }

        List<List<Integer>> comm = new ArrayList<>();
        comm.add(createStartTag(height));//开始标记23
        for (int i = 0; i < repeatsList.size(); i++) {
            List<Repeat> list = repeatsList.get(i);
            // A row with zero or several runs goes out as a mixed 0x18 tag, one non-zero run as a
            // single repeat tag, and an all-zero row starts a blank-line group.
            if (list.size() != 1) {
                comm.add(createOtherCommTag(list));//24
                continue;
            }
            if (list.get(0).comm != 0) {
                comm.add(createCommonTag(list.get(0).comm, list.get(0).count));
            } else {
                int count = 1;
                // Absorbs each following all-zero row by advancing i, so 5 blank rows in a row
                // become one 0x15 tag with count 5.
                while ((i + 1 < repeatsList.size())
                        && repeatsList.get(i + 1).size() == 1
                        && repeatsList.get(i + 1).get(0).comm == 0) {
                    count++;
                    i++;
                }
                comm.add(createSpaceLineTag(count));//空行
            }
        }
        return comm;
    }

    private static List<Integer> createStartTag(int height) {
        // Height is split low byte first: 600 gives 88 then 2.
        int bit56 = height % 256;
        int byte78 = height / 256;
        List<Integer> list = new ArrayList<>();
        list.add(0x17);
        list.add(0x00);
        list.add(bit56);
        list.add(byte78);
        list.add(0);
        list.add(0);
        return list;
    }

    private static List<Integer> createSpaceLineTag(int height) {
        List<Integer> tag = new ArrayList<>();
        while (height > 0) {
            // Counts are capped at 255 per pair: 300 blank rows give 0x15 255, 0x15 45.
            int count = height > 255 ? 255 : height;
            tag.add(0x15);
            tag.add(count);
            height -= count;
        }
        return tag;
    }

    private static List<Integer> createCommonTag(int comm, int count) {
        List<Integer> tag = new ArrayList<>();
        tag.add(0x18);
        tag.addAll(createCommon(comm, count));
        tag.add(0x00);
        return tag;
    }

    private static List<Integer> createOtherCommTag(List<Repeat> comms) {

        List<Integer> tag = new ArrayList<>();
        tag.add(0x18);
        // Runs of length 1 are gathered from nn and flushed as a literal block before the next
        // longer run or at the last run; runs (1,A),(1,B),(3,C),(1,D) give 0x18, 2,A,B, 0x83,C,
        // 1,D, 0x00.
        int ownPos = comms.size();
        int nn = 0;
        for (int n = 0; n < comms.size(); n++) {
            if (comms.get(n).count != 1){
                if (nn <= n - 1) {
                    tag.addAll(createOther(comms, nn, n - 1));
                }
                tag.addAll(createCommon(comms.get(n).comm, comms.get(n).count));
                nn = n + 1;
            } else if (n == ownPos - 1) {
                tag.addAll(createOther(comms, nn, n));
            }
        }
        tag.add(0x00);
        return tag;
    }


    private static List<Integer> createCommon(int comm, int count) {
        List<Integer> tag = new ArrayList<>();
        while (count > 0) {
            // A repeat pair is (length | 0x80, value) with length at most 127: a run of 200 gives
            // 0xFF,v then 0xC9,v.
            int value = count > Byte.MAX_VALUE ? Byte.MAX_VALUE : count;
            tag.add(value | 0x80);
            tag.add(comm);
            count -= value;
        }
        return tag;
    }

    private static List<Integer> createOther(List<Repeat> comms, int start, int end) {
        List<Integer> other = new ArrayList<>();
        int length = end - start + 1;
        while (length > 0) {
            // A literal block is its size byte, at most 127 and so with the high bit clear,
            // followed by that many values.
            int size = length > Byte.MAX_VALUE ? Byte.MAX_VALUE : length;
            other.add(size);
            for (int i = 0; i < size; i++) {
                other.add(comms.get(start + i).comm);
            }
            start += size;
            length -= size;
        }
        return other;
    }

    static class Repeat {
        int count;
        int comm;

        public Repeat(int count, int comm) {
            this.count = count;
            this.comm = comm;
        }
    }
}
