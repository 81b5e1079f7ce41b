/*
 * Builds, serializes and parses command packages exchanged with a printer. toBytes frames an
 * outgoing package as header 0xAA, the command byte, a length of one byte or two EBV bytes, the
 * payload, and a checksum from calcCRC. valueOf parses frames that start with 0xBB, and valueOfT20
 * turns a differently framed reply starting with 0x1E into the same DataPackage form. The pop
 * methods then read the payload as bytes, big-endian shorts, EBV values, a string or an int array;
 * a shared HexUtils offset lets successive calls walk through the fields in order.
 */
package com.brabevia.kmlib.kmprintAsync;

import com.brabevia.kmlib.kmcommon.common.KMArrays;

import java.io.InvalidObjectException;
import java.util.Arrays;

import app.imaging.DeviceInfo;
import app.imaging.HexUtils;

public class DataPackage {
    /**
     * 主机往打印机发送信息时的包头
     */
    public static final byte HOST_TO_DEVICE_DATA_START = (byte) 0xAA;
    /**
     * 打印机往主机发送信息时的包头
     */
    public static final byte DEVICE_TO_HOST_DATA_START = (byte) 0xBB;

    /** 可以用EBV发送的最大值 */
    public static final int MAX_EBV_VALUE = (2 << 13) - 1;

    /**
     * Command byte; a value of 0 makes getPackageLen and toBytes treat mData as raw bytes with no
     * header, length or checksum.
     */
    public final byte mCMD;
    /**
     * Payload, null for command-only packages; getDataLen reports null as length 0.
     */
    public final byte[] mData;

    /**
     * 获得数据包。如果buffer里还没有一个完整的包，需要再从设备读取
     * @return 没获取到返回null
     */
    public static DataPackage valueOf(byte[] buffer, int from, int to) throws InvalidObjectException {
        // The header is checked before the length, so a misaligned buffer throws at once instead
        // of being reported as incomplete.
        if ( buffer[from] != DEVICE_TO_HOST_DATA_START) { // 包头不对
            throw new InvalidObjectException("Package should start with 0x" + HexUtils.toHex(DEVICE_TO_HOST_DATA_START));
        }

        // to is exclusive, so validLen counts the bytes from buffer[from] up to buffer[to - 1].
        int validLen = to - from;
        if ( validLen < 4 ) { // 包起码的长度至少是4
            return null;
        }

        // 判断buffer里是否有该包的完整数据
        int len = HexUtils.toUnsigned(buffer[from + 2]);
        // A length byte of 0xC0 or above starts a two-byte EBV length whose low 14 bits give the
        // payload size, and the frame grows by one byte.
        boolean ebv = len >= 0xC0;
        if ( ebv ) {
            if ( validLen < 5 ) {
                return null;
            }
            // XOR clears the two flag bits, which are known to be set; e.g. length bytes 0xC1 0x2C
            // give (0x01 << 8) + 0x2C = 300 payload bytes, so the whole frame needs 305 bytes.
            len ^= 0xC0;
            len <<= 8;
            len += HexUtils.toUnsigned(buffer[from + 3]);
            if ( validLen < len + 5 ) {
                return null;
            }
        } else {
            if ( validLen < len + 4 ) {
                return null;
            }
        }

        // 判断包是否有效 (最简单的CRC校验)
        int end = from + len;
        if ( ebv ) ++end; // 数据长度用EBV表示时，长度字段多占一字节
        // The range runs from the command byte through the checksum byte itself. That byte is the
        // complement of the sum of the others, so the total of a valid frame ends in 0xFF and
        // calcCRC returns 0; e.g. command 0x10 with no payload carries 0xEF, and 0x10 + 0x00 +
        // 0xEF = 0xFF.
        if ( calcCRC(buffer, from + 1, end + 4) != 0 ) {
            throw new InvalidObjectException("Package CRC error!");
        }

        DataPackage dp;
        if ( len <= 0 ) { // 命令后面没数据
            dp = new DataPackage(buffer[from + 1]);
        } else {
            if (ebv) { // EBV数据长度
                // The payload starts after the two length bytes and holds exactly len bytes,
                // ending just before the checksum.
                dp = new DataPackage(buffer[from + 1], Arrays.copyOfRange(buffer, from + 4, end + 3));
            } else {
                // With a single length byte the payload starts one byte earlier, at from + 3.
                dp = new DataPackage(buffer[from + 1], Arrays.copyOfRange(buffer, from + 3, end + 3));
            }
        }

        return dp;
    }

    /**
     * 只有命令字组成的包
     */
    public DataPackage(byte CMD) {
        mCMD  = CMD;
        mData = null;
    }

    /**
     * Each end index is exclusive: the payload gets part1[start1, end1) followed directly by
     * part2[start2, end2), with part2 starting at offset len1.
     */
    public DataPackage(byte CMD, byte[] part1, int start1, int end1, byte[] part2, int start2, int end2) {
        mCMD = CMD;
        int len1 = end1 - start1;
        int len2 = end2 - start2;
        mData = new byte[len1 + len2];
        KMArrays.copyTo(mData, 0, part1, start1, end1);
        KMArrays.copyTo(mData, len1, part2, start2, end2);
    }

    public DataPackage(byte CMD, byte data) {
        mCMD = CMD;
        mData = new byte[1];
        mData[0] = data;
    }

    public DataPackage(byte CMD, byte data1, byte data2) {
        mCMD = CMD;
        mData = new byte[2];
        mData[0] = data1;
        mData[1] = data2;
    }

    public DataPackage(byte CMD, byte data1, byte data2, byte data3) {
        mCMD = CMD;
        mData = new byte[3];
        mData[0] = data1;
        mData[1] = data2;
        mData[2] = data3;
    }

    public DataPackage(byte CMD, byte[] data) {
        mCMD = CMD;
        mData = new byte[data.length];
        KMArrays.copyTo(mData, 0, data);
    }

    /**
     * With EBV set, values from 0 to 0xBF take one byte and larger ones take two, with 0xC0 ORed
     * into the first; e.g. 300 becomes 0xC1 0x2C, the form popEBV decodes, and values up to
     * MAX_EBV_VALUE (0x3FFF) leave the flag bits undisturbed. Without EBV the short is always
     * stored as two big-endian bytes.
     */
    public DataPackage(byte CMD, short data, boolean EBV) {
        mCMD = CMD;
        if (EBV) {
            if (data >= 0xC0) { // 需要EBV格式
                mData = new byte[2];
                mData[0] = (byte)(0xC0 | (data >> 8));
                mData[1] = (byte)(data & 0xFF);
            } else {
                mData = new byte[1];
                mData[0] = (byte)(data & 0xFF);
            }
        } else {
            mData = new byte[2];
            mData[0] = (byte) (data >> 8);
            mData[1] = (byte) (data & 0xFF);
        }
    }

    /**
     * Each call starts from a fresh offset of 0, so it always returns the first payload byte, or 0
     * when the payload is empty; the HexUtils overload reads further fields.
     */
    public byte popByte() {
        return popByte(new HexUtils(0), (byte) 0);
    }

    public byte popByte(byte defaultValue) {
        return popByte(new HexUtils(0), defaultValue);
    }

    /**
     * offset is read and then advanced past what was consumed, so one HexUtils can walk the
     * payload field by field. If offset is null or past the end, defaultValue is returned and
     * offset is left as it is.
     */
    public byte popByte(HexUtils offset, byte defaultValue) {
        if ( offset != null
                && offset.value < getDataLen() ) {

            byte b = mData[offset.value];
            ++offset.value;
            return b;

        } else {
            return defaultValue;
        }
    }

    /**
     * Like popByte(), each call reads from offset 0, so repeated calls return the same leading
     * value.
     */
    public short popShort() {
        return popShort(new HexUtils(0), (short) 0);
    }

    public short popShort(short defaultValue) {
        return popShort(new HexUtils(0), defaultValue);
    }

    /**
     * Reads two bytes big-endian and advances offset by 2; e.g. 0x01 0x2C gives 300, and 0xFF 0xFF
     * casts to -1. When only one byte remains it is returned unsigned, 0 to 255, and offset
     * advances by 1.
     */
    public short popShort(HexUtils offset, short defaultValue) {
        if ( offset != null
                && offset.value + 1 < getDataLen() ) {
            int value = HexUtils.toUnsigned(mData[offset.value]);
            value <<= 8;
            value |= HexUtils.toUnsigned(mData[offset.value + 1]);
            offset.value += 2;

            return (short) value;

        } else if ( offset.value < getDataLen() ){
            int value = HexUtils.toUnsigned(mData[offset.value]);
            ++offset.value;

            return (short) value;
        } else {
            return defaultValue;
        }
    }

    public short popEBV() {
        return popEBV(new HexUtils(0), (short) 0);
    }

    public short popEBV(short defaultValue) {
        return popEBV(new HexUtils(0), defaultValue);
    }

    /**
     * Decodes the form written by pushEBV and the EBV constructor: 0xC1 0x2C yields 300 and
     * advances offset by 2, while a single byte such as 0x7F yields 127 and advances by 1.
     */
    public short popEBV(HexUtils offset, short defaultValue) {
        if ( offset == null
                || offset.value >= getDataLen() ) {
            return defaultValue;
        }

        short value = (short) HexUtils.toUnsigned(mData[offset.value]);
        // Both top bits set mark the two-byte form here. If the second byte is
        // missing, the raw first byte is returned unmasked.
        if ( (value & 0xC0) == 0xC0
                && offset.value + 1 < getDataLen() ) {

            value &= 0x3F;
            value <<= 8;
            value |= HexUtils.toUnsigned(mData[offset.value + 1]);
            offset.value += 2;

        } else {
            ++offset.value;
        }

        return value;
    }

    public String popString() {
        return popString(null);
    }

    /**
     * The whole payload is decoded as one string regardless of earlier pop calls; defaultString is
     * returned both for an empty payload and when DeviceInfo.decodeString gives null.
     */
    public String popString(String defaultString) {
        if ( getDataLen() <= 0 ) {
            return defaultString;
        } else {
            String s = DeviceInfo.decodeString(mData);
            return s != null ? s : defaultString;
        }
    }

    /**
     * Each payload byte becomes an unsigned value from 0 to 255, so 0xFF yields 255 rather than
     * -1; an empty payload gives null, not an empty array.
     */
    public int[] popIntArray() {
        int len = getDataLen();
        if ( len <= 0 ) {
            return null;
        }

        int[] a = new int[len];
        for( int i = 0; i < len; ++i ) {
            a[i] = HexUtils.toUnsigned(mData[i]);
        }
        return a;
    }

    public int getDataLen() {
        return mData == null ? 0 : mData.length;
    }

    /**
     * The framed size adds header, command, checksum and one length byte, or two length bytes once
     * the payload reaches 0xC0 bytes; e.g. 3 payload bytes give 7 and 200 give 205. A zero command
     * means no framing, so the size is the payload alone.
     */
    public int getPackageLen() {
        int len = getDataLen();
        if ( mCMD == 0 ) {
            return len;
        }
        return len >= 0xC0 ? len + 5 : len + 4;
    }

    /**
     * The checksum covers buf[1] up to its own position, so command, length and payload but not
     * the 0xAA header. E.g. command 0x10 with payload 0x01 gives AA 10 01 01 ED, since 0x10 + 0x01
     * + 0x01 = 0x12 and its complement is 0xED.
     */
    public byte[] toBytes() {
        int datalen = getDataLen();
        int len = getPackageLen();
        byte[] buf = new byte[len];

        if ( mCMD == 0 ) {
            KMArrays.copyTo(buf, 0, mData, 0, datalen);

        } else {
            buf[0] = HOST_TO_DEVICE_DATA_START;
            buf[1] = mCMD;
            if ( datalen >= 0xC0 ) {
                // Long payloads use the same two-byte length layout as pushEBV.
                buf[2] = (byte) (0xC0 | (datalen >> 8));
                buf[3] = (byte) (datalen & 0xFF);
                KMArrays.copyTo(buf, 4, mData, 0, datalen);
                buf[4 + datalen] = calcCRC(buf, 1, 4 + datalen);
            } else {
                buf[2] = (byte) datalen;
                KMArrays.copyTo(buf, 3, mData, 0, datalen);
                buf[3 + datalen] = calcCRC(buf, 1, 3 + datalen);
            }
        }

        return buf;
    }

    @Override
    public String toString() {
        return KMArrays.toString(toBytes(), KMArrays.HexSeperator.WithOx);
    }

    /**
     * Adds the unsigned bytes of buffer[from, to) and returns the low byte of the sum's bitwise
     * complement, since -crc - 1 equals ~crc. Int wrap-around on a very large range leaves that
     * low byte unchanged.
     */
    public static byte calcCRC(byte[] buffer, int from, int to) {
        int crc = 0;
        for (; from < to; ++from) {
            crc += HexUtils.toUnsigned(buffer[from]);
        }
        return (byte) (-crc - 1);
    }

    /**
     * Writes ebv at pos in the same one- or two-byte form as the EBV constructor and returns the
     * index just past it, so calls can be chained. The buffer needs room for two bytes when ebv is
     * 0xC0 or more.
     */
    public static int pushEBV(byte[] buffer, int pos, short ebv) {
        if ( ebv >= 0xC0 ) { // 超过单字节EBV表示范围，要占两个字节
            buffer[pos + 0] = (byte) (0xC0 | (ebv >> 8));
            buffer[pos + 1] = (byte) (ebv & 0xFF);
            pos += 2;
        } else {
            buffer[pos + 0] = (byte) ebv;
            pos += 1;
        }
        return pos;
    }

    /**
     * 获得T20数据包。如果buffer里还没有一个完整的包，需要再从设备读取
     * @return 没获取到返回null
     */
    public static DataPackage valueOfT20(byte[] buffer, int from, int to) throws InvalidObjectException {
        // Frames here are the 0x1E header and a type byte followed by fixed-size fields. Each type
        // maps to a DataPackage with its own command byte, so these replies can be read with the
        // same pop methods.
        if (buffer[from] != 0x1E) {
            throw new InvalidObjectException("Package should start with 0x" + HexUtils.toHex((byte) 0x1E));
        }

        int validLen = to - from;
        if (validLen < 2) {
            return null;
        }
        // Null comes back when bytes are still missing, when the type is unknown, and when a type
        // 0x04 state byte is neither 0 nor 1, so these cases look the same to the caller.
        switch (buffer[from + 1]) {
        case 0x01:
        {
            if (validLen < 3) {
                return null;
            }

            byte printerStatus = buffer[from + 2];
            return new DataPackage((byte) 0x5B, printerStatus);
        }

        case 0x02:
        {
            // Type 0x02 waits for four bytes, though only the one at from + 2 becomes the payload.
            if (validLen < 4) {
                return null;
            }

            return new DataPackage((byte) 0x70, buffer[from + 2]);
        }

        case 0x03:
        {
            if (validLen < 4) {
                return null;
            }

            // The two bytes after the type form a two-byte payload, which popShort reads
            // big-endian.
            return new DataPackage((byte) 0x77, buffer[from + 2], buffer[from + 3]);
        }

        case 0x04:
        {
            if (validLen < 3) {
                return null;
            }

            byte stat = buffer[from + 2];
            // The state byte picks the command and is not kept as payload: 0 gives 0x5C and 1
            // gives 0x5D.
            if (stat == 0) {
                return new DataPackage((byte) 0x5C);
            } else if (stat == 1) {
                return new DataPackage((byte) 0x5D);
            } else {
                return null;
            }
        }

        case 0x05:
        {
            if (validLen < 3) {
                return null;
            }

            // Only the type is used; the byte at from + 2 must be present but is dropped.
            return new DataPackage((byte) 0x5E);
        }
        }

        return null;
    }
}
