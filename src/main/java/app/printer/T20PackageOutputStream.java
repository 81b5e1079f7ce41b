/*
 * Recognises replies that start with byte 0x1E and turns each into a T20DataPackage holding a
 * command code and payload, and writes packages back out as a command byte plus payload.
 * indexOfStart finds the first 0x1E in a buffer, and parseRange copies a slice and hands it to
 * parse. Each command code has its own payload size, either fixed or given by a length byte, and
 * parse records the span of the recognised package in the static consumedBytes, which all callers
 * share and the next parse overwrites. Packages also travel through a Parcel as command, length
 * and payload, in that order.
 */
package app.printer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.OutputStream;
import java.util.Arrays;

public class T20PackageOutputStream extends FilterPackageStream {
	public T20PackageOutputStream(OutputStream out) {
		super(out);
	}
	/**
	 * Copies data[from, to) into a new array and parses it, so the slice length becomes dataLen; a
	 * to below from makes the array size negative and throws.
	 */
	public static T20DataPackage parseRange(byte[] data, int from, int to) {
		byte[] temp = new byte[to-from];
		System.arraycopy(data, from, temp, 0, to-from);
		return T20DataPackage.parse(temp, to-from);
	}
	/**
	 * A len beyond data.length throws once the scan passes the array end without finding 0x1E.
	 */
	public static int indexOfStart(byte[] data, int len) {
		for (int i=0;i < len; i++) {
			if (data[i] == 0x1E) return i;
		}
		return -1;
	}
	/**
	 * Простая модель пакета данных принтера T20.
	 */
	public static class T20DataPackage implements Parcelable, Cloneable {
		/**
		 * Set to 0 once the header is accepted, then to the span of a recognised package; a
		 * rejected header keeps the previous call's value, and a short frame or unknown command
		 * leaves 0.
		 */
		public static int consumedBytes = 0;
		protected static final byte[][] EMPTY_DATA = new byte[0][];
		public final byte cmd;
		public final byte[] data;
		public int length;

		public T20DataPackage(byte cmd, byte data) {
			this.cmd = cmd;
			this.data = new byte[] { data };
			length = 1;
		}
		/**
		 * Создает объект с указанием параметров
		 * @param cmd  Код команды
		 * @param len  Длина содержимого
		 * @param data Содержимое
		 */
		public T20DataPackage(byte cmd, int len, byte[] data) {
			// Negative len becomes 0 with a null payload; otherwise the payload is zero-filled to
			// len and takes min(len, data.length) bytes, so len 4 with a 2-byte array ends in two
			// zeros.
			this.cmd = cmd;
			if (len < 0) len = 0;
			this.length = len;
			if (len > 0) {
				byte[] mData = PacketUtils.zeroed(new byte[len]);
				if (data != null) mData = PacketUtils.copyInto(data, 0
						, mData, 0, (data.length >= this.length ? this.length : data.length));
				this.data = mData;
				mData = null;
			} else     
				this.data = null;
		}
		/**
		 * Создает объект без кода команды, содержимое - копия переданных байтов.
		 * @param data   Байты команды
		 */
		public T20DataPackage(byte data[]) {
			// Command 0 makes toBytes emit only the payload; a null array throws on data.length.
			this.cmd = 0;
			length = data.length;
			this.data = PacketUtils.copyInto(data, 0, PacketUtils.zeroed(new byte[length]), 0, length);
		}
		/**
		 * Створює об’єкт з масиву байтів, якщо байти формують дійсний пакет даних
		 * @param data     Байти даних
		 * @param dataLen  Довжина даних
		 */
		public static T20DataPackage parse(byte[] data, int dataLen) {
			// data[0] and data[1] are read only when dataLen covers at least 2 bytes.
			if (data == null || dataLen < 2 || data[0] != 0x1E) return null;
			byte cmd = data[1];
			consumedBytes = 0;
			if (cmd == (byte) 0x01) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				int value = data[2] & 0xFF;
				return new T20DataPackage((byte) 0x01, (byte) value);
			} else if (cmd == (byte) 0x02) {
				if (dataLen < 4) return null;
				consumedBytes = 4;
				// The byte 0x02 widens to the int length, so this is the (cmd, len, data)
				// constructor with a 2-byte buffer filled from offset 2.
				return new T20DataPackage((byte) 0x02, (byte) 0x02,
						PacketUtils.copyFrom(data, 2, new byte[2], 2));
			} else if (cmd == (byte) 0x04) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x04, data[2]);
			} else if (cmd == (byte) 0x0A) {
				// Needs at least 4 bytes ending in a zero byte; everything after the command, zero
				// included, becomes the payload, so dataLen 6 gives a 4-byte payload and
				// consumedBytes 6.
				if (dataLen <= 3) return null;
				if (data[dataLen-1] != 0) return null;
				int dataInner = dataLen - 2;
				consumedBytes = dataInner + 2;
				return new T20DataPackage((byte) 0x0A, dataInner,
						PacketUtils.copyFrom(data, 2, new byte[dataInner], dataInner));
			} else if (cmd == (byte) 0x0B) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x0B, data[2]);
			} else if (cmd == (byte) 0x0D) {
				if (dataLen < 6) return null;
				consumedBytes = 6;
				return new T20DataPackage((byte) 0x0D, (byte) 0x04,
						PacketUtils.copyFrom(data, 2, new byte[4], 4));
			} else if (cmd == (byte) 0x0E) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x0E, data[2]);
			} else if (cmd == (byte) 0x08) {
				if (dataLen < 3) return null;
				// The length byte is read unsigned, 0..255; with data[2] = 5 the frame needs at
				// least 8 bytes and consumedBytes becomes 8.
				int innerLen = data[2] & 0xFF;
				if (dataLen < (3 + innerLen)) return null;
				consumedBytes = 3 + innerLen;
				return new T20DataPackage((byte) 0x08, innerLen,
						PacketUtils.copyFrom(data, 3, new byte[innerLen], innerLen));
			} else if (cmd == (byte) 0x07) {
				if (dataLen < 6) return null;
				consumedBytes = 6;
				return new T20DataPackage((byte) 0x07, (byte) 0x04,
						PacketUtils.copyFrom(data, 2, new byte[4], 4));
			} else if (cmd == (byte) 0x09) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x09, data[2]);
			} else if (cmd == (byte) 0x0C) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x0C, data[2]);
			} else if (cmd == (byte) 0x05) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x05, data[2]);
			} else if (cmd == (byte) 0x20) {
				if (dataLen < 3) return null;
				consumedBytes = 3;
				return new T20DataPackage((byte) 0x20, data[2]);
			} else if (cmd == (byte) 0xFF) {
				if (dataLen < 6) return null;
				consumedBytes = 6;
				// Reply 0xFF is stored under command code 0x79 with a 4-byte payload.
				return new T20DataPackage((byte) 0x79, (byte) 0x04,
						PacketUtils.copyFrom(data, 2, new byte[4], 4));
			} else if (cmd == (byte) 0x03) {
				if (dataLen < 4) return null;
				consumedBytes = 4;
				return new T20DataPackage((byte) 0x03, (byte) 0x02,
						PacketUtils.copyFrom(data, 2, new byte[2], 2));
			} else if (cmd == (byte) 0x06) {
				if (dataLen < 3) return null;
				int innerLen = data[2] & 0xFF;
				if (dataLen < 3 + innerLen)
					return null;
				int dataInner = innerLen + 3;
				consumedBytes = dataInner;
				return new T20DataPackage((byte) 0x06, innerLen,
						PacketUtils.copyFrom(data, 3, new byte[innerLen]
						, innerLen));
			}
			// Unknown command codes yield null with consumedBytes left at 0.
			return null;
		}
		public int getSize() {
			return 2 + this.length;
		}
 		/**
		 * Возвращает сформированный пакет как массив байтов
		 * @see getSize()
		 */
		public byte[] toBytes() {
			// The local array shadows the data field, read here as this.data; the 0x1E start byte
			// is not written, so a 0x01 package holding 7 becomes {0x01, 7}.
			byte[] data = PacketUtils.zeroed(new byte[this.length + (this.cmd != 0 ? 1 : 0)]);
			int p = 0;
			if (this.cmd != 0) {
				data[p] = cmd;
				p += 1;
			}
			for (int i=0;i < this.length; i++, p++) {
				data[p] = this.data[i];
			}
			return data;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(cmd);
			dest.writeInt(length);
			if (length > 0) dest.writeByteArray(data);
		}
		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("T20DataPackage").append(" [");
			builder.append("mCMD").append("=");
			builder.append(cmd);
			builder.append(", ").append("mLen").append("=");
			builder.append(length);
			builder.append(", ").append("mData").append("=");
			builder.append(Arrays.toString(data));
			builder.append("]");
			return builder.toString();
		}
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj == null) {
				return false;
			}
			try {
				T20DataPackage other = (T20DataPackage) obj;
				if (this.cmd != other.cmd) return false;
				else if (!Arrays.equals(this.data, other.data)) return false;
				else if (this.length != other.length) return false;
				else return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		@Override
		protected T20DataPackage clone() {
			try {
				// Object.clone copies fields shallowly, so the clone shares the payload array.
				return (T20DataPackage) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		public static final Parcelable.Creator<T20DataPackage> CREATOR = new Parcelable.Creator<T20DataPackage>() {
			@Override
			public T20DataPackage createFromParcel(Parcel in) {
				// Reads in the order writeToParcel writes: command byte, length, then the array
				// only when the length is positive.
				byte cmd = in.readByte();
				int len = in.readInt();
				byte[] data = null;
				if (len > 0) {
					data = new byte[len];
					in.readByteArray(data);
				}
				return new T20DataPackage(cmd, len, data);
			}
			@Override
			public T20DataPackage[] newArray(int size) {
				return new T20DataPackage[size];
			}
		};
	}
}
