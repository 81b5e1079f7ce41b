/*
 * Static helpers for arrays: joining object elements into comma-separated text, writing bytes as
 * hex with a chosen separator, copying a range between arrays, and joining two arrays of any type
 * through reflection. The short overloads fill in the whole range, or the WithOx separator, and
 * hand off to the range forms. No state is kept between calls.
 */
package com.brabevia.kmlib.kmcommon.common;

import java.lang.reflect.Array;

import app.imaging.HexUtils;

public final class KMArrays {

	/**
	 * Picks what goes between hex bytes; WithOx also puts "0x" before the first byte.
	 */
	public enum HexSeperator {
		None,           // 无分隔符
		Space,
		WithOx,        // 前缀 0x
	}

	public static <T> String toString(T[] array) {
		return array == null ? null : toString(array, 0, array.length);
	}

	/**
	 * The range runs from offset up to, but not including, end; a negative end means the array
	 * length, and offset at or past end gives "". Null elements print as empty text, so {"a",
	 * null, "b"} gives "a, , b".
	 */
	public static <T> String toString(T[] array, int offset, int end) {
		if (array == null) {
			return null;
		}
		if (end < 0) {
			end = array.length;
		}
		if (offset >= end) {
			return "";
		}
		String ret = array[offset] == null ? "" : array[offset].toString();
		// Pre-increment: the first element was already written above without a leading separator.
		while (++offset < end) {
			ret += ", " + (array[offset] == null ? "" : array[offset].toString());
		}
		return ret;
	}

	public static String toString(byte[] array) {
		return array == null ? null : toString(array, 0, array.length, HexSeperator.WithOx);
	}

	public static String toString(byte[] array, HexSeperator sep) {
		return array == null ? null : toString(array, 0, array.length, sep);
	}

	public static String toString(byte[] array, int offset, int end) {
		return array == null ? null : toString(array, offset, end, HexSeperator.WithOx);
	}
	
	/**
	 * Writes each byte through HexUtils.toHex. With WithOx, bytes {1, 2} become "0x" + hex1
	 * + ", 0x" + hex2. An empty range gives "".
	 */
	public static String toString(byte[] array, int offset, int end, HexSeperator sep) {
		if (array == null) {
			return null;
		}
		if (end < 0) {
			end = array.length;
		}
		if (offset >= end) {
			return "";
		}
		String ret = "";
		// Only WithOx prefixes the first byte; Space and None start straight with its hex.
		ret += (sep == HexSeperator.WithOx ? "0x" : "");
		ret += HexUtils.toHex(array[offset]);
		while (++offset < end) {
			switch (sep) {
			case None: break;
			case Space: ret += " "; break;
			case WithOx: ret += ", 0x"; break;
			}
			ret += HexUtils.toHex(array[offset]);
		}
		return ret;
	}
	
	public static <T> void copyTo(T[] dest, int offset, T[] src) {
		if (src != null && src.length > 0) {
			copyTo(dest, offset, src, 0, src.length);
		}
	}

	/**
	 * Copies src[sfrom..sto) to dest starting at offset, with sto exclusive; nothing is done when
	 * both name the same array and the same start. Within one array, a forward move to a lower
	 * index is safe front to back, but a move to a higher index is copied back to front so no
	 * element is overwritten before it is read.
	 */
	public static <T> void copyTo(T[] dest, int offset, T[] src, int sfrom, int sto) {
		if (dest != src || offset != sfrom) {
			if (dest != src || offset < sfrom) {
				while (sfrom < sto) {
					dest[offset] = src[sfrom];
					++sfrom;
					++offset;
				}
			} else {
				// end is the destination index of the last element. Example with one array, sfrom
				// 0, sto 3, offset 1: end = 1 + 2 = 3, then a[3]=a[2], a[2]=a[1], a[1]=a[0].
				int end = offset + (sto - sfrom - 1);
				for (int index = sto - 1; index >= sfrom; --index, --end) {
					dest[end] = src[index];
				}
			}
		}
	}

	public static void copyTo(byte[] dest, int offset, byte[] src) {
		if (src != null && src.length > 0) {
			copyTo(dest, offset, src, 0, src.length);
		}
	}

	/**
	 * Same overlap rules as the generic copyTo, for byte arrays.
	 */
	public static void copyTo(byte[] dest, int offset, byte[] src, int sfrom, int sto) {
		if (dest != src || offset != sfrom) {
			if (dest != src || offset < sfrom) {
				while (sfrom < sto) {
					dest[offset] = src[sfrom];
					++sfrom;
					++offset;
				}
			} else {
				int end = offset + (sto - sfrom - 1);
				for (int index = sto - 1; index >= sfrom; --index, --end) {
					dest[end] = src[index];
				}
			}
		}
	}

	/**
	 * Returns the other argument itself, not a copy, when one is null or has length zero;
	 * otherwise a new array holding array1's elements followed by array2's.
	 */
	public static Object combine(Object array1, Object array2) {
		if (array1 == null) {
			return array2;
		}
		else if (array2 == null) {
			return array1;
		}
		try {
			int length1 = Array.getLength(array1);
			int length2 = Array.getLength(array2);
			if (length1 <= 0) {
				return array2;
			}
			else if (length2 <= 0) {
				return array1;
			}
			// The new array's component type is the class of the first non-null element, while
			// primitive arrays keep their primitive component type. When every element is null the
			// result is null.
			Class<?> cls = null;
			Object val;
			for (int index = 0; index < length1; ++index) {
				val = Array.get(array1, index);
				if (val != null) {
					cls = val.getClass();
					break;
				}
			}
			if (cls == null) {
				for (int index = 0; index < length2; ++index) {
					val = Array.get(array2, index);
					if (val != null) {
						cls = val.getClass();
						break;
					}
				}
			}
			if (cls == null) {
				return null;
			}
			// Array.get boxes primitive elements, so cls would be a wrapper class here; the
			// primitive component type of array1 replaces it.
			if (array1.getClass().getComponentType().isPrimitive()) {
				cls = array1.getClass().getComponentType();
			}
			Object newObj = Array.newInstance(cls, length1 + length2);
			// If array2's elements do not fit the chosen component type, arraycopy throws, the
			// catch below swallows it, and the method returns null.
			System.arraycopy(array1, 0, newObj, 0, length1);
			System.arraycopy(array2, 0, newObj, length1, length2);
			return newObj;
		} catch (Throwable e) {
		}
		return null;
	}

}
