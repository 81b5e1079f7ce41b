/*
 * Collects commands in a fixed 1000-byte array by appending each packet's serialized bytes at the
 * current length. It accepts a packet only if it fits whole. The filled part, from index 0 up to
 * length, can be shown as hex.
 */
package renvivel;

import app.imaging.HexUtils;

public class CommandBuffer
{
    public final byte buffer[] = new byte[1000];
    public int length = 0;

    public int getLength() { return this.length; }

    public boolean appendByte(byte b) { return this.appendPacket(new Packet(b)); }

    public boolean appendBytePair(byte b1, byte b2) { return this.appendPacket(new Packet(b1, b2)); }

    public boolean appendShort(byte type, short value, boolean compress) { return this.appendPacket(new Packet(type, value, compress)); }

        public boolean appendCommand(byte type, byte[] data) { return this.appendPacket(new Packet(type, data)); }

    public boolean appendPacket(Packet packet)
    {
        int packetLen = packet.totalLength();
        // A packet that does not fit is rejected before anything is written, so a false return
        // leaves length and contents unchanged; e.g. with length 998 a 4-byte packet is refused.
        if (this.length + packetLen > this.buffer.length) return false;
        HexUtils.copyBytes(this.buffer, this.length, packet.toBytes());
        this.length += packetLen;
        return true;
    }

    @Override
    public String toString() { return HexUtils.toHexString(this.buffer, 0, this.length, HexUtils.HexStyle.WithOx); }


}
