/*
 * Builds and parses framed T10 packets. A host-to-device frame is start byte 0xAA, then the
 * command, a length field, the payload and a trailing CRC byte; frames coming from the device must
 * start with 0xBB. T10DataPackage holds one command and its payload. pack serialises it for
 * sending, while unpack and isBufferDataAPackage check received buffers. generateDataPackage
 * assembles a payload from encoded integers followed by raw bytes, and popEBV lets a caller walk
 * the payload with a KMInteger cursor that it advances. Packages can also be passed between
 * Android components as Parcelables.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabevia.kmlib.kmcommon.common.KMInteger;

import java.io.OutputStream;
import java.util.Arrays;

public class T10Package extends SocketWriter {

	public T10Package(OutputStream out) {
		super(out);
	}
	
	/**
	 * Data package of the T10 protocol.
	 */
	public static class T10DataPackage implements Parcelable, Cloneable {
		protected static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 0x01;
		protected static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 0x02;
		
		protected static final byte HOST_TO_DEVICE_DATA_START = (byte)0xAA;
		protected static final byte DEVICE_TO_HOST_DATA_START = (byte)0xBB;
		/**
		 * Smallest possible frame: start byte, command, a one-byte length field and the CRC.
		 */
		protected static final int MIN_PACKAGE_LENGTH = 4;
		
		public final byte mCMD;
		public int mLen;
		public final byte[] mData;
		
		/**
		 * Total frame size: 3 for the start byte, command and CRC, plus the length-field width
		 * from spaceoflen, plus the payload.
		 */
		public int length() {
			return BluetoothUtil.spaceoflen(mLen)
					+ 3
					+ mLen;
		}
		
		/**
		 * A negative len is clamped to 0 and the payload is copied into a fresh mLen-byte buffer,
		 * so data longer than len is truncated and shorter data leaves the tail of the cleared
		 * buffer untouched.
		 */
		public T10DataPackage(byte cmd, int len, byte[] data) {
			mCMD = cmd;
			mLen = len >= 0 ? len : 0;
			if (mLen > 0) {
				byte[] o_data = BluetoothUtil.clear(new byte[mLen]);
				if (data != null)
					o_data = BluetoothUtil.copy(
							data, 0, 
							o_data, 0,
							data.length < mLen ? data.length : mLen);
				mData = o_data;
			} else {
				mData = null;
			}
		}
		public byte[] pack() {
			// Returns null when len2B yields no encoding for mLen, so callers must handle a null
			// frame.
			byte[] l = BluetoothUtil.len2B(mLen);
			if (l == null)
				return null;
			
			// start byte + cmd + length field + data + crc
			byte[] r = BluetoothUtil.clear(new byte[2 + l.length + mLen + 1]);
			int ii = 0;
			r[ii++] = HOST_TO_DEVICE_DATA_START;
			r[ii++] = mCMD;
			for (int i = 0; i < l.length; i++)
				r[ii++] = l[i];
			
			for (int i = 0; i < mLen; i++)
				r[ii++] = mData[i];
			
			// The CRC is calculated starting at index 1, so it covers the command, length field
			// and payload but not the start byte, and it fills the last slot.
			r[ii++] = BluetoothUtil.calCRC(r, 1, ii - 1);
			return r;
		}
		
		/**
		 * Checks only the size and that the last byte equals a CRC computed as in pack; the start
		 * byte and the length field are not examined.
		 */
		protected static boolean isBufferDataAPackage(byte[] data, int dataLength) {
			if (data == null || data.length < dataLength || dataLength < MIN_PACKAGE_LENGTH)
				return false;	
			if (data[dataLength - 1] == BluetoothUtil.calCRC(data, 1, dataLength - 2))
				return true;
			else
				return false;
		}
		
		public static T10DataPackage unpack(byte[] data, int dataLength) {
			if (data == null || data.length < dataLength || dataLength < MIN_PACKAGE_LENGTH)
				return null;
			
			if (data[0] != DEVICE_TO_HOST_DATA_START)
				return null;
			
			byte cmd;
			cmd = data[1];
			
			int i = 0;
			byte[] o_data;
			// The length is read from bytes 2 and 3 even when the field is one byte wide; the
			// field's width is then derived from the decoded value.
			int o_len = BluetoothUtil.toInt(
					data[2],
					data[3]);
			
			// start byte + cmd + length field (1 or 2 bytes) + data + crc
			if ((o_len < 192 ? 1 : 2)
					+ 2
					+ o_len + 1 != dataLength)
				return null;
			
			if (o_len < 0)
				o_len = 0;
			o_data = o_len > 0 ? new byte[o_len] : null;
			// The payload begins right after the length field, at index 3 or 4, and after the loop
			// i points at the CRC byte.
			i = 2 + (o_len < 192 ? 1 : 2);
			for (int j = 0; j < o_len; j++) 
				o_data[j] = data[i++];
			
			// verify crc
			byte crc = BluetoothUtil.calCRC(data, 1, i - 1);
			if (crc == data[i]) {
				return new T10DataPackage(cmd, o_len, o_data);
			}
			return null;
		}
		
		/**
		 * The payload is each value of vs encoded by len2B, in order, followed by data. If vs is
		 * empty the payload is a copy of data, and with neither present an empty package is
		 * returned. Returns null as soon as any value has no encoding.
		 */
		public static T10DataPackage generateDataPackage(int[] vs, byte cmd, byte[] data) {
			if ((vs != null && vs.length > 0) || (data != null && data.length > 0)) {
				byte[] buff = null;
				if (vs != null && vs.length > 0) {
					for (int i = 0; i < vs.length; i++) {
						if (buff != null && buff.length > 0) {
							byte[] temp = BluetoothUtil.len2B(vs[i]);
							if (temp != null && temp.length > 0) {
								byte[] newBuff = new byte[buff.length + temp.length];
								int ii = 0;
								for (int j = 0; j < buff.length; j++)
									newBuff[ii++] = buff[j];
								for (int j = 0; j < temp.length; j++)
									newBuff[ii++] = temp[j];
								buff = newBuff;
							} else {
								return null;
							}
						} else {
							buff = BluetoothUtil.len2B(vs[i]);
							if (buff == null || buff.length <= 0)
								return null;
						}
					}
					if (data != null && data.length > 0) {
						byte[] newBuff = new byte[buff.length + data.length];
						int ii = 0;
						for (int i = 0; i < buff.length; i++)
							newBuff[ii++] = buff[i];
						for (int i = 0; i < data.length; i++)
							newBuff[ii++] = data[i];
						buff = newBuff;
					}
					return new T10DataPackage(cmd, buff.length, buff);
				} else {
					buff = data.clone();
					return new T10DataPackage(cmd, buff.length, buff);
				}
			}
			return new T10DataPackage(cmd, 0, null);
		}
		
		/**
		 * Reads one variable-length value at offset and advances offset by the bytes used. If
		 * both of the top two bits are set and a second byte exists, the low 6 bits are joined
		 * with the next byte, e.g. 0xC1 0x02 gives 0x0102. Otherwise one byte is used as is. Past
		 * the end, ret is returned and offset is left unchanged.
		 */
		public short popEBV(KMInteger offset, short ret) {
			if (offset == null || offset.value >= mLen)
				return ret;
			int v = KMInteger.toInteger(mData[offset.value]);
			// The two-byte form needs both top bits set and a following byte within mLen; the
			// result is at most 0x3FFF, so the cast to short keeps it positive.
			if ((v & 0xC0) == 0xC0 && (offset.value + 1 < mLen)) {
				int r = ((v & 0x3F) << 8) | KMInteger.toInteger(mData[offset.value + 1]);
				offset.value += 2;
				return (short)r;
			} else {
				offset.value ++;
				return (short)v;
			}
		}
		
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The array is written only for a non-empty payload, which matches CREATOR reading it
			// only when len is positive.
			dest.writeByte(mCMD);
			dest.writeInt(mLen);
			if (mLen > 0)
				dest.writeByteArray(mData);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		public static final Parcelable.Creator<T10DataPackage> CREATOR = new Parcelable.Creator<T10DataPackage>()
		{
			public T10DataPackage createFromParcel(Parcel in)
			{
				byte cmd = in.readByte();
				int len = in.readInt();
				// The array is sized from the stored length so that readByteArray reads exactly
				// the mLen bytes writeToParcel wrote; the two lengths must match.
				byte[] output = len > 0 ? new byte[len] : null;
				if (output != null)
				in.readByteArray(output);
				
				return new T10DataPackage(cmd, len, output);
			}
			
			public T10DataPackage[] newArray(int size)
			{
				return new T10DataPackage[size];
			}
		};
		
		@Override
		protected T10DataPackage clone() {
			T10DataPackage lvReturn = null;
			try {
				// Object.clone copies fields shallowly, so the clone shares the same mData array
				// with this package.
				lvReturn = (T10DataPackage)super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return lvReturn;
		}
		
		@Override
		public final String toString() {			
			StringBuilder lvBuilder = new StringBuilder();
			lvBuilder.append("T10DataPackage [");
			
			lvBuilder.append("mCMD=");
			lvBuilder.append(mCMD);
			lvBuilder.append(", mLen=");
			lvBuilder.append(mLen);
			lvBuilder.append(", mData=");
			lvBuilder.append(Arrays.toString(mData));
			
			lvBuilder.append("]");
			return lvBuilder.toString();
		}
		
		@Override
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			
			if (o == null) {
				return false;
			}
			
			try {
				T10DataPackage lvTemp = (T10DataPackage)o;
				if (this.mCMD != lvTemp.mCMD) {
					return false;
				}
				
				if (!Arrays.equals(mData, lvTemp.mData)) {
					return false;
				}
				
				if (this.mLen != lvTemp.mLen) {
					return false;
				}
				
				return true;
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
