/*
 * Serializes DataPackages with toBytes and appends them back to back in one fixed array of
 * BUFFER_MAX_LENGTH bytes. mBufLen marks the filled prefix, and length and toString report only
 * that part.
 */
package com.brabevia.kmlib.kmprintAsync;

import com.brabevia.kmlib.kmcommon.common.KMArrays;

/**
 * 数据包缓存
 */
public class PackageBuffer {

    public static final int BUFFER_MAX_LENGTH = 1000; // 数据缓存的最大长度。超过该长度，放弃放入数据包。

    /**
     * Public, so callers read the packed bytes directly; only the first mBufLen bytes are valid.
     */
    public final byte[] mBuffer;
    public       int    mBufLen;

    public PackageBuffer() {
        mBufLen = 0;
        mBuffer = new byte[BUFFER_MAX_LENGTH];
    }

    /**
     * 将数据包数据转换成数据并且放入缓存里
     * @param dp 数据包
     * @return 是否成功放入缓存
     */
    public boolean push(DataPackage dp) {
        int len = dp.getPackageLen();
        // Checked before copying, so a package is written whole or not at all; with 995 bytes
        // used, a 7-byte package gives 1002 > 1000, and push returns false with the buffer
        // unchanged.
        if ( mBufLen + len > BUFFER_MAX_LENGTH ) {
            return false;
        }

        KMArrays.copyTo(mBuffer, mBufLen, dp.toBytes());
        mBufLen += len;
        return true;
    }

    // 以下都是放入数据包的快捷方法

    public boolean push(byte CMD) {
        return push(new DataPackage(CMD));
    }

    public boolean push(byte CMD, byte[] data) {
        return push(new DataPackage(CMD, data));
    }

    public boolean push(byte CMD, byte data) {
        return push(new DataPackage(CMD, data));
    }

    public boolean push(byte CMD, byte data1, byte data2) {
        return push(new DataPackage(CMD, data1, data2));
    }

    public boolean push(byte CMD, byte data1, byte data2, byte data3) {
        return push(new DataPackage(CMD, data1, data2, data3));
    }

    public boolean push(byte CMD, short data, boolean EBV) {
        return push(new DataPackage(CMD, data, EBV));
    }

    /**
     * Same as push(CMD, data, true): values of 0xC0 or more take two payload bytes.
     */
    public boolean pushEBV(byte CMD, short data) {
        return push(new DataPackage(CMD, data, true));
    }

    public int length() {
        return mBufLen;
    }

    @Override
    public String toString() {
        return KMArrays.toString(mBuffer, 0, mBufLen, KMArrays.HexSeperator.WithOx);
    }
}
