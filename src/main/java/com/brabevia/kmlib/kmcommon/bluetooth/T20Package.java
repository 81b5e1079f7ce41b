/*
 * Parses and builds T20 printer parameter records. In a received buffer a record starts with byte
 * 30, followed by a command byte and a command-specific body. posPREFIX finds that marker,
 * getPackage copies a slice, and unpack decodes the slice while leaving the number of bytes
 * consumed in the static usedlen. T20DataPackage holds one command and its payload; pack emits the
 * command byte when it is non-zero, then the payload. generateDataPackage assembles a payload from
 * len2B-encoded integers plus raw bytes, and packages can also be passed as Parcelables.
 */
package com.brabevia.kmlib.kmcommon.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.OutputStream;
import java.util.Arrays;

public class T20Package extends SocketWriter {
	public T20Package(OutputStream out) {
		super(out);
	}

	/**
	 * Returns the index of the first byte equal to 30 within the first paraLen bytes, or -1;
	 * paraLen must not exceed paraData.length.
	 */
	public static int posPREFIX(byte[] paraData, int paraLen) {
		for (int i = 0; i < paraLen; i++)
			if (paraData[i] == 30)
				return i;
		return -1;
	}
	
	/**
	 * Copies data[from, to) into a fresh array and decodes it as one record; to must not be less
	 * than from.
	 */
	public static T20DataPackage getPackage(byte[] data, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(data, from, result, 0, result.length);
		return T20DataPackage.unpack(result, result.length);
	}
	
	/**
	 * Data package of the T20 protocol.
	 */
	public static class T20DataPackage implements Parcelable, Cloneable {
		public final byte mCMD;
		public int mLen;
		public final byte[] mData;
		
		/**
		 * Bytes consumed by the most recent unpack call, header included. Because it is static it
		 * is shared by every caller and must be read right after unpack. It is 0 after a call that
		 * rejects the command or a short body, but keeps its old value when the header check
		 * fails.
		 */
		public static int usedlen = 0;
		
		public int length() {
			return mLen + 2;
		}
		
		/**
		 * A negative len becomes 0 and the payload is copied into a fresh mLen-byte buffer, so
		 * longer data is truncated.
		 */
		public T20DataPackage(byte cmd, int len, byte[] data) {
			mCMD = cmd;
			mLen = len >= 0 ? len : 0;
			if (mLen > 0) {
				byte[] o_data = BluetoothUtil.clear(new byte[mLen]);
				if (data != null)
					o_data = BluetoothUtil.copy(data, 0, o_data, 0, 
							(data.length < mLen) ? data.length : mLen);
				mData = o_data;
			} else {
				mData = null;
			}
		}
		public T20DataPackage(byte cmd, byte value) {
			mCMD = cmd;
			mData = new byte[1];
			mData[0] = value;
			mLen = 1;
		}
		/**
		 * Command 0 makes pack emit these bytes unchanged; data must not be null because its
		 * length sets mLen.
		 */
		public T20DataPackage(byte[] data) {
			mCMD = 0x00;
			mLen = data.length;
			mData = BluetoothUtil.copy(data, 0, BluetoothUtil.clear(new byte[mLen]), 0, mLen);
		}
		
		/**
		 * A zero command is treated as absent, so the output is just the payload; otherwise a
		 * single command byte precedes it. No marker byte 30 is written.
		 */
		public byte[] pack() {
			int size = mLen;
			if (mCMD != 0x00) 
				size += 1;
			byte[] r = BluetoothUtil.clear(new byte[size]);
			int ii = 0;
			if (mCMD != 0x00)
				r[ii++] = mCMD;
			for (int i = 0; i < mLen; i++)
				r[ii++] = mData[i];
			return r;
		}

		protected final static byte[][] PRINTER_PARAM_CMD_LIST = new byte[][] { };
		public static T20DataPackage unpack(byte[] data, int dataLength) {
			// Rejects buffers shorter than the two-byte header (marker 30 plus command) or not
			// starting with 30; in these cases usedlen is not reset.
			if (data == null || dataLength < 2 || data.length < dataLength || data[0] != 30)
				return null;
			
			usedlen = 0;
			byte cmd = data[1];
			switch (cmd) {
			// 0xFF is stored under command 121 with a four-byte payload taken from offset 2,
			// whereas every other case keeps its own command number.
			case (byte)0xff:
				if (dataLength < 6)
					return null;
				usedlen = 6;
				return new T20DataPackage((byte) 121,
						4, BluetoothUtil.copy(data, 2, new byte[4], 4));
				
			case 0x01:// 打印方向
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 1, (byte)(data[2] & 255));
			case 0x02:// 浓度    FF
				if (dataLength < 4)
					return null;
				usedlen = 4;
				return new T20DataPackage((byte) 2,
						2, BluetoothUtil.copy(data, 2, new byte[2], 2));
			case 0x03:// 速度
				if (dataLength < 4)
					return null;
				usedlen = 4;
				return new T20DataPackage((byte) 3,
						2, BluetoothUtil.copy(data, 2, new byte[2], 2));
				
			case 0x04:// String 编码  1: unicode; 2: gbk; 3: Big5; 4:UTF8
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 4, data[2]);
			case 0x05:// 相对水平偏移
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 5, data[2]);
			case 0x06:// 搜索并打印 Flash中的Bitmap
			{
				if (dataLength < 3) return null;
				// Length-prefixed body: data[2] is read unsigned as the byte count n, so the
				// record spans n + 3 bytes. For example, data[2] = 5 needs 8 bytes and sets
				// usedlen to 8.
				int n = data[2] & 0xFF;
				int c = n + 3;
				if (dataLength < c) return null;
				usedlen = c;
				byte[] s = new byte[n];
				return new T20DataPackage((byte) 6,
						s.length, BluetoothUtil.copy(data, 3, s, s.length));
			}
			case 0x07:// 模拟打印
				if (dataLength < 6)
					return null;
				usedlen = 6;
				return new T20DataPackage((byte) 7,
						4, BluetoothUtil.copy(data, 2, new byte[4], 4));
			case 0x08:// 标识号， 其后面的字节长度写在后面
			{
				if (dataLength < 3) return null;
				int n = data[2] & 0xFF;
				int c = n + 3;
				if (dataLength < c) return null;
				usedlen = c;
				byte[] s = new byte[n];
				return new T20DataPackage((byte) 8,
						s.length, BluetoothUtil.copy(data, 3, s, s.length));
			}
			case 0x09:// 换行
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 9, data[2]);
			case 0x0A:// 立即打印字符串
			{
				// The string runs to the end of the buffer and must end with 0x00, which stays in
				// the payload. For example, 30, 0x0A, 'A', 0 gives c = 2, payload 'A', 0 and
				// usedlen 4; at least one byte before the terminator is required.
				int c = dataLength - 2;
				if (dataLength <= 3) return null;
				if (data[dataLength - 1] != 0x00) return null;
				usedlen = c + 2;
				
				byte[] s = new byte[c];
				return new T20DataPackage((byte) 10,
						s.length,
						BluetoothUtil.copy(data, 2, s, s.length));
			}
			case 0x0B:// RFID 采集开关   FF
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 11, data[2]);
			
			case 0x0c:// 打印码区 编号
				if (dataLength < 3)
					return null;
				usedlen = 3;
				return new T20DataPackage((byte) 12, data[2]);
			case 0x0d:
				if (dataLength < 6) {
					return null;
				}
				usedlen = 6;
				return new T20DataPackage((byte) 13,
						4, BluetoothUtil.copy(data, 2, new byte[4], 4));
			case 0x0E: //走标签一段设定长度
				if (dataLength < 3) {
					return null;
				}
				usedlen = 3;
				return new T20DataPackage((byte) 14, data[2]);
			case 0x20: //判断打印机当前状态
				if (dataLength < 3) {
					return null;
				}
				usedlen = 3;
				return new T20DataPackage((byte) 32, data[2]);
			// Unknown commands fall through to null, with usedlen left at 0.
			default:
					
				break;
			}
			return null;
		}
		
		/**
		 * Same payload rules as the T10 variant: the encoded values of vs in order, then data; a
		 * copy of data alone when vs is empty; an empty package when both are empty; and null if
		 * any value has no encoding.
		 */
		public static T20DataPackage generateDataPackage(int[] vs, byte cmd, byte[] data) {
			if ((vs != null && vs.length > 0) || (data != null && data.length > 0)) {
				byte[] buff = null;
				if (vs != null && vs.length > 0) {
					for (int i = 0; i < vs.length; i++) {
						if (buff == null) {
							buff = BluetoothUtil.len2B(vs[i]);
						} else {
							byte[] temp = BluetoothUtil.len2B(vs[i]);
							if (temp == null || temp.length <= 0) {
								return null;
							}
							
							byte[] newBuff = new byte[buff.length + temp.length];
							int ii = 0;
							for (int j = 0; j < buff.length; j++) {
								newBuff[ii++] = buff[j];
							}
							for (int j = 0; j < temp.length; j++) {
								newBuff[ii++] = temp[j];
							}
							
							buff = newBuff;
						}
						// This also catches a missing encoding of the first value, which the
						// branch above assigns without checking.
						if (buff == null || buff.length <= 0) {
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
					
					return new T20DataPackage(cmd, buff.length, buff);
				} else {
					buff = data.clone();
					return new T20DataPackage(cmd, buff.length, buff);
				}
			}
			return new T20DataPackage(cmd, 0, null);
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(mCMD);
			dest.writeInt(mLen);
			// The array is written only for a non-empty payload, which matches CREATOR reading it
			// only when len is positive.
			if (mLen > 0)
				dest.writeByteArray(mData);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		public static final Parcelable.Creator<T20DataPackage> CREATOR = new Parcelable.Creator<T20DataPackage>()
		{
			public T20DataPackage createFromParcel(Parcel in)
			{
				byte cmd = in.readByte();
				int len = in.readInt();
				byte[] output = null;
				// The array is created only for a positive length, and readByteArray needs it to
				// be exactly the size writeToParcel wrote.
				if (len > 0) {
					output = new byte[len];
					in.readByteArray(output);
				}
				return new T20DataPackage(cmd, len, output);
			}
			
			public T20DataPackage[] newArray(int size)
			{
				return new T20DataPackage[size];
			}
		};
		
		@Override
		protected T20DataPackage clone() {
			T20DataPackage lvReturn = null;
			try {
				// This cannot throw because the class implements Cloneable; since Object.clone is
				// shallow, the clone shares mData with this package.
				lvReturn = (T20DataPackage)super.clone();
			} catch (CloneNotSupportedException e) {

			}
			return lvReturn;
		}
		
		@Override
		public final String toString() {			
			StringBuilder lvBuilder = new StringBuilder();
			lvBuilder.append("T20DataPackage [");
			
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
				T20DataPackage lvTemp = (T20DataPackage)o;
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
