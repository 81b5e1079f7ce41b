/*
 * Models a printer packet as a type byte plus an optional payload. toBytes frames it as 0xAA, the
 * type, a length of one byte (or two bytes carrying a 0xC0 marker when the payload reaches 192),
 * the payload, and a checksum that is the complement of the byte sum; type 0 sends the payload
 * raw. parsePacket decodes frames that begin with 0xBB, returning null while bytes are still
 * missing and throwing on a bad start byte or checksum. parseShortPacket maps 0x1E-prefixed
 * replies onto fixed packet types. The read methods walk the payload with a HexUtils whose value
 * field serves as a cursor that they advance.
 */
package renvivel;

import app.imaging.DeviceInfo;
import app.imaging.HexUtils;

import java.io.InvalidObjectException;
import java.util.Arrays;

/**
 * 打印机包协议。
 */
public class Packet
{
    public final byte type;
    /**
     * Null for a command with no parameters; dataLength counts null as zero bytes.
     */
    public final byte data[];

    /**
     * 构造无参数指令
     */
    public Packet(byte type)
    {
        this.type = type;
        this.data = null;
    }

    /**
     * 构造1个字节参数
     */
    public Packet(byte type, byte data)
    {
        this.type = type;
        this.data = new byte[1];
        this.data[0] = data;
    }

    /**
     * 构造2个字节参数
     */
    public Packet(byte type, byte data1, byte data2)
    {
        this.type = type;
        this.data = new byte[2];
        this.data[0] = data1;
        this.data[1] = data2;
    }

    /**
     * 整数压缩以后的参数
     */
    public Packet(byte type, short data, boolean compress)
    {
        this.type = type;
        if (compress) {
            // Values from 0xC0 (192) upward take two bytes, with the top two bits of the first
            // byte set as a marker; e.g. 300 = 0x012C becomes 0xC1, 0x2C, while 100 becomes the
            // single byte 0x64. Only values below 0x4000 keep their high bits clear of the marker,
            // so readShortAt can recover them.
            if (data >= 0xC0) {
                this.data = new byte[2];
                this.data[0] = (byte) (0xC0 | (data >> 8));
                this.data[1] = (byte) (data & 0xFF);
            } else {
                this.data = new byte[1];
                this.data[0] = (byte) (data & 0xFF);
            }
        } else {
            // Always two bytes in big-endian order, e.g. 300 becomes 0x01, 0x2C, which
            // readBigShortAt reads back.
            this.data = new byte[2];
            this.data[0] = (byte) (data >> 8);
            this.data[1] = (byte) (data & 0xFF);
        }
    }

    /**
     * 字节数组
     */
    public Packet(byte type, byte[] data) {
        this.type = type;
        // The packet gets a new array of the same length, so the payload is not the caller's array
        // object.
        this.data = new byte[data.length];
        HexUtils.copyBytes(this.data, 0, data);
    }

    public Packet(byte type, byte[] buf1, int start1, int end1, byte[] buf2, int start2, int end2)
    {
        this.type = type;
        // The payload is the range [start1, end1) of buf1 followed by [start2, end2) of buf2; e.g.
        // ranges of 3 and 2 bytes give 5 bytes, with buf2's bytes starting at offset 3.
        this.data = new byte[end1 - start1 + end2 - start2];
        HexUtils.copyRange(this.data, 0, buf1, start1, end1);
        HexUtils.copyRange(this.data, end1 - start1, buf2, start2, end2);
    }

    /**
     * Adds the bytes in [startIndex, stopIndex) with 8-bit wraparound and returns the bitwise
     * complement; e.g. 0x10, 0x01 sum to 0x11, giving 0xEE. Running it again over the same bytes
     * plus that stored checksum yields 0, which is the test parsePacket applies.
     */
    public static byte computeChecksum(byte[] data, int startIndex, int stopIndex)
    {
        byte checksum = 0;
        for (int i = startIndex; i < stopIndex; i++) {
            checksum += (byte) HexUtils.toUnsigned(data[i]);
        }
        return (byte) ~checksum;
    }

    /**
     * Uses the same length encoding as toBytes and returns the index just past what it wrote; e.g.
     * 200 writes 0xC0, 0xC8 and returns index + 2, while 50 writes 0x32 and returns index + 1.
     */
    public static int writeLength(byte[] data, int index, short len)
    {
        if (len >= 192) {
            data[index + 0] = (byte) (0xC0 | (len >> 8));
            data[index + 1] = (byte) (len & 0xFF);
            index += 2;
        } else {
            data[index + 0] = (byte) len;
            index += 1;
        }
        return index;
    }

    /**
     * 解析数据包
     */
    public static Packet parsePacket(byte[] data, int startIndex, int buffSize) throws InvalidObjectException
    {
        // A first byte other than 0xBB throws instead of returning null, so callers must point
        // startIndex at a frame start.
        byte startSign = data[startIndex];
        if (startSign != (byte) 0xBB) {
            throw new InvalidObjectException("Package should start with 0x" + HexUtils.toHex((byte) 0xBB));
        }

        // buffSize marks the end of the valid bytes. Fewer than 4 (start, type, length, checksum)
        // cannot hold a frame, so null here means wait for more data.
        final int len = buffSize - startIndex;
        if (len < 4) {
            return null;
        }

        int packetType;
        short paramSize;
        int signIndex;

        // 长度字节 >= 0xC0 时, 长度占两个字节
        if (HexUtils.toUnsigned(data[startIndex + 2]) >= 192) {
            // The two-byte length form needs at least start, type, two length bytes and checksum,
            // which is 5 bytes.
            if (len < 5) {
                return null;
            }

            packetType = 1;
            // Strips the 0xC0 marker from the first length byte; e.g. 0xC1, 0x2C decodes to 0x012C
            // = 300.
            paramSize = (short) ((((short) HexUtils.toUnsigned(data[startIndex + 2]) & ~0xC0) << 8) +
                    ((short) HexUtils.toUnsigned(data[startIndex + 3])));
            // Returns null until the payload and checksum have arrived; e.g. a 300-byte payload
            // needs 305 bytes from startIndex.
            if (len < paramSize + 5) {
                return null;
            }

            // 校验
            signIndex = startIndex + packetType + 4 + paramSize;
            // signIndex is startIndex + 5 + paramSize, one past the checksum, so the check covers
            // type, length bytes, payload and checksum; a correct frame gives 0.
            if (computeChecksum(data, startIndex + 1, signIndex) != 0) {
                throw new InvalidObjectException("Package CRC error!");
            }

            // A zero length gives a parameterless packet whose data is null.
            if (paramSize <= 0) {
                return new Packet(data[startIndex + 1]);
            } else {
                // The payload begins after the two length bytes, at startIndex + 4. copyOfRange
                // copies it, so the packet does not share the input array.
                return new Packet(data[startIndex + 1], Arrays.copyOfRange(data, startIndex + 3 + packetType, startIndex + 3 + packetType + paramSize));
            }
        } else {
            // In this single-byte form the length is below 192.
            paramSize = (short) (0xFF & (short) HexUtils.toUnsigned(data[startIndex + 2]));
            // Needs start, type, length, payload and checksum; e.g. a 10-byte payload needs 14
            // bytes.
            if (len < 4 + paramSize) {
                return null;
            }

            // 校验
            signIndex = startIndex + 4 + paramSize;
            if (computeChecksum(data, startIndex + 1, signIndex) != 0) {
                throw new InvalidObjectException("Package CRC error!");
            }

            if (paramSize <= 0) {
                return new Packet(data[startIndex + 1]);
            } else {
                // The payload begins right after the single length byte, at startIndex + 3.
                return new Packet(data[startIndex + 1], Arrays.copyOfRange(data, startIndex + 3, startIndex + 3 + paramSize));
            }
        }
    }



    /**
     * 某些特殊返回. 需要用这种方式解析
     */
    public static Packet parseShortPacket(byte[] data, int startIndex, int buffSize) throws InvalidObjectException
    {
        // A 0x1E start byte is followed by a code byte. Each known code becomes a Packet with a
        // fixed type, so callers can handle these replies like framed packets.
        byte startSign = data[startIndex];
        if (startSign != 0x1E) {
            throw new InvalidObjectException("Package should start with 0x" + HexUtils.toHex(((byte) 0x1E)));
        }

        // Null when there are too few bytes to read the code.
        final int len = buffSize - startIndex;
        if (len < 2) {
            return null;
        }

        // 0x01
        if (data[startIndex + 1] == 0x01) {
            if (len < 3) {
                return null;
            }
            return new Packet((byte) 0x5B, data[startIndex + 2]);
        } // 0x02
        else if (data[startIndex + 1] == 0x02) {
            // Code 0x02 waits for 4 bytes but keeps only the byte at offset 2, as the payload of
            // type 0x70.
            if (len < 4) {
                return null;
            }
            return new Packet((byte) 0x70, data[startIndex + 2]);
        } // 0x03
        else if (data[startIndex + 1] == 0x03) {
            if (len < 4) {
                return null;
            }
            // Code 0x03 keeps both bytes after the code as a two-byte payload of type 0x77.
            return new Packet((byte) 0x77, data[startIndex + 2], data[startIndex + 3]);
        } // 0x04
        else if (data[startIndex + 1] == 0x04) {
            if (len < 3) {
                return null;
            }

            // Code 0x04 maps a following 0x00 to type 0x5C and 0x01 to type 0x5D; any other value
            // reaches the final null.
            if (data[startIndex + 2] == 0x00) {
                return new Packet((byte) 0x5C);
            }

            if (data[startIndex + 2] == 0x01) {
                return new Packet((byte) 0x5D);
            }
        }

        // 0x05
        else if (data[startIndex + 1] == 0x05) {
            if (len < 3) {
                return null;
            }
            return new Packet((byte) 0x5E);
        }

        // Unknown codes also return null, the same value used for incomplete input.
        return null;
    }



    public int dataLength() { return this.data == null ? 0 : this.data.length; }

    /**
     * Gives the size of the toBytes output. Type 0 sends the bare payload; otherwise the 0xAA
     * start byte, type, one length byte and checksum add 4 bytes, plus one more length byte once
     * the payload reaches 192. E.g. a 200-byte payload gives 205 bytes.
     */
    public int totalLength()
    {
        int len = dataLength();
        if (this.type == (byte) 0) {
            return len;
        } else if (len >= 192) {
            return len + 5;
        } else {
            return len + 4;
        }
    }

    // #region 读取字节

    /**
     * Reads one byte off the front of the packet. If there is no byte
     * remaining in the packet or the packet is null, the value 0 is returned.
     */
    public byte readByte() { return readByteAt(new HexUtils(0), (byte) 0); }

    /**
     * Reads one byte off the front of the packet. If there is no byte
     * remaining in the packet or the packet is null, fallbackValue is returned.
     */
    public byte readByteOr(byte fallbackValue) { return readByteAt(new HexUtils(0), fallbackValue); }

    /**
     * 从指定位置读取字节数据
     */
    public byte readByteAt(HexUtils index, byte fallbackValue)
    {
        // Each successful read moves index.value on by one, so repeated calls with the same cursor
        // walk the payload. Past the end, or with a null index, the fallback is returned and the
        // cursor does not move.
        if (index != null && index.value < this.dataLength()) {
            fallbackValue = this.data[index.value];
            index.value++;
        }
        return fallbackValue;
    }

    /**
     * 读取一个整型.
     * Reads one short off the front of the packet. If there is no short
     * remaining in the packet or the packet is null, the value 0 is returned.
     */
    public short readShort() { return readShortAt(new HexUtils(0), (short) 0); }

    public short readShortOr(short fallbackValue) { return readShortAt(new HexUtils(0), fallbackValue); }

    /**
     * Mirrors the compressed encoding with a check of (b0 & 0xC0) == 0xC0.
     * That means any byte of 0xC0 or above is read as two bytes when a second byte is available.
     * If no second byte is available, the raw first byte is returned.
     */
    public short readShortAt(HexUtils index, short fallbackValue)
    {
        if (index != null && index.value < this.dataLength()) {
            short b0 = (short) HexUtils.toUnsigned(this.data[index.value]);
            // E.g. payload 0xC1, 0x2C gives 300 and moves the cursor by two; 0x64 gives 100 and
            // moves it by one.
            if ((b0 & 0xC0) == 0xC0 && index.value + 1 < this.dataLength()) {
                b0 = (short) (((b0 & ~0xC0) << 8) | HexUtils.toUnsigned(this.data[index.value + 1]));
                index.value += 2;
            } else {
                index.value++;
            }
            fallbackValue = b0;
        }

        return fallbackValue;
    }

    public int[] toIntArray()
    {
        final int length = this.dataLength();
        // A packet with no payload returns null, not an empty array; each byte becomes a value
        // from 0 to 255.
        if (length <= 0) {
            return null;
        }
        final int[] ints = new int[length];
        for (int index = 0; index < length; ++index) {
            ints[index] = HexUtils.toUnsigned(this.data[index]);
        }
        return ints;
    }

    public short readBigShortAt(final HexUtils index, final short fallbackValue) {
        short result = fallbackValue;
        // Reads a plain big-endian pair with no 0xC0 marker handling, matching the uncompressed
        // constructor; e.g. 0x01, 0x2C gives 300. A lone last byte is returned as an unsigned
        // value.
        if (index != null && index.value + 1 < this.dataLength()) {
            result = (short)((((short)HexUtils.toUnsigned(this.data[index.value])) << 8) | (short)HexUtils.toUnsigned(this.data[index.value + 1]));
            index.value += 2;
        }
        else if (index.value < this.dataLength()) {
            result = (short)HexUtils.toUnsigned(this.data[index.value]);
            index.value++;
        }
        return result;
    }

    public short readBigShortOr(final short fallbackValue) {
        return this.readBigShortAt(new HexUtils(0), fallbackValue);
    }


    // #region 读取字符串

    /**
     * Reads the ASCII string off the front of the packet. If the
     * packet has no data, null is returned.
     */
    public String readString()
    {
        return this.readStringOr(null);
    }

    /**
     * Reads the ASCII string off the front of the packet. If the
     * packet has no data, fallbackValue is returned.
     */
    public String readStringOr(String fallbackValue)
    {
        String value = fallbackValue;

        if (this.dataLength() > 0) {
            // Decodes the whole payload with no cursor; if the decoder returns null, the fallback
            // is kept.
            String temp = DeviceInfo.decodeString(data);
            if (temp != null)
                value = temp;
        }

        return value;
    }

    // #endregion

    // #region 转换方法

    public byte[] toBytes()
    {
        int totalLen = this.totalLength();
        int dataLen = this.dataLength();
        byte[] data = new byte[totalLen];

        // For type 0 the payload is written raw, which is how appendCommand with type 0 sends
        // complete command sequences.
        if (this.type == (byte) 0) {
            HexUtils.copyRange(data, 0, this.data, 0, dataLen);
            return data;
        }

        // Outgoing frames start with 0xAA. The checksum covers everything from the type byte at
        // index 1 up to its own position.
        data[0] = (byte) 0xAA;
        data[1] = (byte) this.type;

        int pos = 2;
        // Same length encoding as writeLength; e.g. a 300-byte payload gets 0xC1, 0x2C before it.
        if (dataLen >= 192) {
            data[pos++] = (byte) (0xC0 | (dataLen >> 8));
            data[pos++] = (byte) (dataLen & 0xFF);
            HexUtils.copyRange(data, pos, this.data, 0, dataLen);
            pos += dataLen;
            data[pos] = computeChecksum(data, 1, pos);
        } else {
            data[pos++] = (byte) dataLen;
            HexUtils.copyRange(data, pos, this.data, 0, dataLen);
            pos += dataLen;
            data[pos] = computeChecksum(data, 1, pos);
        }

        return data;
    }

    @Override
    public String toString() { return HexUtils.toHexString(this.toBytes(), HexUtils.HexStyle.WithOx); }

    // #endregion

}
