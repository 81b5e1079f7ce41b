/*
 * Turns bytes into hex text and combines and copies byte arrays, all through static methods.
 * toHexString builds a joined list by calling toHex per byte, and toHex masks the byte to 0..255
 * and passes it to formatHex. copyBytes hands its whole source to copyRange. The instance field
 * value is set only by the constructor.
 */
package app.imaging;

public final class HexUtils {

	public static enum HexStyle {
    None, Space, WithOx;
	}

	public int value;

	public HexUtils(int value)
	{
		this.value = value;
	}

	 public static void copyBytes(byte[] dest, int offset, byte[] source) {
     if (source == null || source.length <= 0) return;
     copyRange(dest, offset, source, 0, source.length);
 	}

 	/**
 	 * Copies src[frombegin..fromend) to dest at destIndex; when both arrays are the same and the
 	 * target lies after the source, it copies backwards so bytes are not overwritten before they
 	 * are read.
 	 */
 	public static void copyRange(byte[] dest, int destIndex, byte[] src, int frombegin, int fromend) {
     if (dest == src) {
         if (destIndex == frombegin) return;
         if (destIndex > frombegin) {  // copy from end to begin
             // With destIndex 2 and range 0..3 this starts at index 4 and copies src[2], src[1],
             // src[0] into 4, 3, 2.
             destIndex = destIndex + (fromend-frombegin)-1;
             fromend--;
             while(fromend >= frombegin) {dest[destIndex--] = src[fromend--];}
             return;
         }
     }
     while(frombegin < fromend) {dest[destIndex++] = src[frombegin++];}
 	}

  public static String toHexString(byte[] bs, int offset, int len) {
    if (bs == null) return null;
    return toHexString(bs, offset, len, HexStyle.WithOx);
  }
  public static String toHexString(byte[] bs, int offset, int len, HexStyle style) {
    if (bs == null) return null;
    // len works as an end index rather than a count, and a negative value means the whole array.
    len = (len < 0 ? bs.length : len);
    String s = "";
    if (offset >= len) return s;
    s += (style == HexStyle.WithOx ? "0x" : "") + toHex(bs[offset]);
    // For bytes 0x0A and 0xFF, WithOx gives "0x0a, 0xff", Space gives "0a ff", and None gives
    // "0aff".
    for(int i=offset+1; i<len; i++) {
      switch (style) {
        case Space:
          s += " ";
          break ;
        case WithOx:
          s += ", 0x";
          break ;
        case None :
          default :
      }
      s += toHex(bs[i]);
    }
    return s;
  }
  public static String toHexString(byte[] bs, HexStyle style) {
    if (bs == null) return null;
    return toHexString(bs, 0, bs.length, style);
  }

	public static int combineBytes(byte b1, byte b2)
	{
		// Big-endian: 0x12 and 0x34 give 0x1234, and (byte)0xFF with 0 gives 65280 instead of a
		// negative value.
		return toUnsigned(b1) << 8 | toUnsigned(b2) << 0;
	}

	public static String toHex(byte value)
	{
		return toHex(value, false);
	}

	public static String toHex(byte value, boolean upper)
	{
		return toHex(value, upper, HexUtils.HexStyle.None);
	}

	public static String toHex(byte value, boolean upper, HexUtils.HexStyle style)
	{
		return formatHex(value & 0xFF, upper, style);
	}

	public static String formatHex(int value, boolean upper, HexUtils.HexStyle style)
	{
		String pre = "";
		// 样式序号 2 前缀空格, 3 前缀 0x
		switch (style.ordinal())
		{
			case 2:
				pre += " ";
				break;
			case 3:
				pre += "0x";
				break;
		}

		return String.format(pre + "%02" + (upper ? "X" : "x"), value);
	}

	public static int toUnsigned(byte b)
	{
		return b & 0xFF;
	}


	
}
