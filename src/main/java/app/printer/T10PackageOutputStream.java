package app.printer;

import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.HexUtils;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stream filter for T10 packets; the nested T10DataPackage builds and parses the packet bytes.
 */
public class T10PackageOutputStream extends FilterPackageStream {

	public T10PackageOutputStream(OutputStream out) {
		super(out);
	}
	/**
	 * Простая модель пакета данных принтера T10.
	 */
	public static class T10DataPackage implements Parcelable, Cloneable {
		public final byte cmd;
		public final byte[] data;
		public int length;
		/**
		 * Создає даний об’єкт "з нуля"
		 * @param cmd  Код команди
		 * @param len  Довжина вмісту
		 * @param data Вміст
		 */
		public T10DataPackage(byte cmd, int len, byte[] data) {
			this.cmd = cmd;
			if (len < 0) len = 0;
			this.length = len;
			// The payload is always copied into a new zero-filled array of length len; shorter
			// input leaves trailing zeros and longer input is truncated.
			if (len > 0) {
				byte[] mData = PacketUtils.zeroed(new byte[len]);
				if (data != null) mData = PacketUtils.copyInto(data
						, 0, mData, 0, (data.length >= this.length ? this.length : data.length));
				this.data = mData;
				mData = null;
			} else {
				this.data = null;
			}
		}
		/**
		 * Payload is each value encoded by PacketUtils.encodeInt in order, followed by data;
		 * returns null if any encoding after the first comes out empty.
		 */
		public static T10DataPackage fromParts (int[] values, byte cmd, byte[] data) {
			// With neither values nor data a package with length 0 and null data is returned.
			if (((values == null || values.length < 1) && (data == null || data.length < 1))) return new T10DataPackage(cmd, 0, null);
			byte[] buffer = null;
			int vr = 0;
			if (values != null && values.length > 0) {
				for (int i=0; i < values.length; i++) {
					if (buffer == null || buffer.length < 1) {
						buffer = PacketUtils.encodeInt(values[i]);
					} else {
						byte[] b = PacketUtils.encodeInt(values[i]);
						if (b == null || b.length < 1) return null;
						vr = 0;
						byte[] tmp = new byte[buffer.length + b.length];
						for (int r=0;r < buffer.length;r++) {
							tmp[vr] = buffer[r];
							vr += 1;
						}
						for (int r=0;r < b.length;r++) {
							tmp[vr] = b[r];
							vr += 1;
						}
						buffer = tmp;
					}
					if (buffer == null || buffer.length < 1) return null;
				}
				if (data != null && data.length > 0) {
					vr = 0;
					byte[] tmp = new byte[buffer.length + data.length];
					for (int r=0;r < buffer.length;r++) {
						tmp[vr] = buffer[r];
						vr += 1;
					}
					for (int r=0;r < data.length;r++) {
						tmp[vr] = data[r];
						vr += 1;
					}
					buffer = tmp;
				}
				return new T10DataPackage(cmd, buffer.length, buffer);
			}
			else {
				buffer = data.clone();
				return new T10DataPackage(cmd, buffer.length, buffer);				
			}
		}
		/**
		 * Checksum covers bytes 1..dataLength-2 and is compared with the last byte; at least 4
		 * bytes are required.
		 */
		protected static boolean isValid(byte[] data, int dataLength) {
			if (data == null || data.length < dataLength || dataLength < 4) return false;
			return data[dataLength - 1] == PacketUtils.checksum(data, 1, dataLength-2);
		}
		/**
		 * Створює об’єкт з масиву байтів, якщо байти формують дійсний пакет даних
		 * @param data  Байти даних
		 * @param dataLen  Довжина даних
		 * @see isValid()
		 */
		public static T10DataPackage parse(byte[] data, int dataLen) {
			if (data == null || data.length < dataLen) return null;
			// Only packets starting with 0xBB are accepted, and dataLen must equal the exact
			// packet size computed from the length field.
			if (dataLen < 4 || data[0] != (byte) 0xBB) return null;
			byte sCMD = data[1];
			int sLen = PacketUtils.combine(data[2], data[3]);
			// Lengths below 192 use a one-byte length field, others two bytes; e.g. sLen 5 gives 2
			// + 1 + 5 + 1 = 9 bytes.
			int expectedLen = 2 + (sLen < 192 ? 1 : 2)
					+ sLen + 1;
			if (expectedLen != dataLen) return null;
			if (sLen < 0) { sLen = 0; }
			byte[] sData = (sLen > 0 ? new byte[sLen] : null);
			int inc = (sLen < 192 ? 3 : 4);
			for (int cur=0;cur < sLen; cur++) {
				sData[cur] = data[inc + cur];
			}
			inc = inc + sLen;
			byte checkSum = PacketUtils.checksum(data, 1, inc - 1);
			if (data[inc] != checkSum) return null;
			return new T10DataPackage(sCMD, sLen, sData);
		}
		/**
		 * Возвращает длину сформированного пакета данных, сформированных в массив байтов.
		 * Равное 3 + размер поля "длина содержимого" + <Len> байтам.
		 * @see getSize()
		 */
		public int getSize() {
			// Packet size is 3 fixed bytes (start, command, checksum) plus the length-field size
			// plus the payload.
			return 3 + (PacketUtils.lengthSize(length))
					+ length;
		}
		/**
		 * Возвращает сформированный пакет как массив байтов
		 * @see getSize()
		 */
		public byte[] toBytes() {
			// The length field is built by encodeInt, so its width must match lengthSize for
			// getSize to agree with toBytes.
			byte[] copyDataBuf = PacketUtils.encodeInt(length);
			if (copyDataBuf == null) return null;
			int pktLen = 1 + 1 + copyDataBuf.length
					+ length + 1;
			byte[] pkt = PacketUtils.zeroed(new byte[pktLen]);
			int p = 0;
			pkt[p] = (byte) 0xAA;
			p += 1;
			pkt[p] = cmd;
			p += 1;
			for (int j=0; j < copyDataBuf.length; j++, p++) pkt[p] = copyDataBuf[j];
			for (int r=0; r < length; r++, p++) pkt[p] = data[r];
			pkt[p] = PacketUtils.checksum(pkt, 1, p -1);
			copyDataBuf = null;
			return pkt;
		}
		/**
		 * Зчитує з вмісту пакету значення довжиною один або два байти з позиції <b>offset.value</b>.
		 * Якщо в першому байті встановлені старші біти (0xC0), значення займає два байти.
		 * Після виклику <b>offset.value</b> вказує на позицію за прочитаним значенням.
		 * @param offset Позиція читання; якщо null або позиція поза пакетом, повертається <b>defaultValue</b>
		 * @param defaultValue Значення за замовчуванням
		 * @return Прочитане значення
		 */
		public short readCode(HexUtils offset, short defaultValue) {
			// The bounds check uses the payload array data, which the read indexes.
			if (offset == null || data == null || offset.value >= data.length) return defaultValue;
			short v = (short) HexUtils.toUnsigned(data[offset.value]);
			// If both of the top two bits are set, the value takes two bytes: the low 6 bits of
			// the first byte followed by the second byte.
			if ((v & 0xC0) == 0xC0) {
				if (offset.value + 1 < data.length) {
					v = (short) ((v & 0x3F) << 8);
					v |= HexUtils.toUnsigned(data[offset.value+1]);
					offset.value += 1;
				}
			}
			offset.value += 1;
			return v;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(cmd);
			dest.writeInt(length);
			// The array is written only when length > 0; createFromParcel reads it back only under
			// the same condition.
			if (length > 0) dest.writeByteArray(data);
		}
		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("T10DataPackage").append(" [");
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
				T10DataPackage other = (T10DataPackage) obj;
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
		protected T10DataPackage clone() {
			try {
				return (T10DataPackage) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
		public static final Parcelable.Creator<T10DataPackage> CREATOR = new Parcelable.Creator<T10DataPackage>() {
			@Override
			public T10DataPackage createFromParcel(Parcel in) {
				byte cmd = in.readByte();
				int len = in.readInt();
				// With len <= 0 the constructor ignores this empty array and stores null data.
				byte[] data = new byte[0];
				if (len > 0) {
					data = new byte[len];
					in.readByteArray(data);
				}
				return new T10DataPackage(cmd, len, data);
			}
			@Override
			public T10DataPackage[] newArray(int size) {
				return new T10DataPackage[size];
			}
		};
	}
}
