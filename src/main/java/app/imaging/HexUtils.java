package app.imaging;

public final class HexUtils {

	public static enum HexStyle {
    None, Space, WithOx;
	}

	 public static void copyBytes(byte[] dest, int offset, byte[] source) {
     if (source == null || source.length <= 0) return;
     copyRange(dest, offset, source, 0, source.length);
 	}

 	/**
 	 * Overlapping copy within one array: when the destination starts after the source, copying
 	 * runs backwards so no source byte is overwritten before it is read. fromend is exclusive.
 	 */
 	public static void copyRange(byte[] dest, int destIndex, byte[] src, int frombegin, int fromend) {
     if (dest == src) {
         if (destIndex == frombegin) return;
         if (destIndex > frombegin) {  // copy from end to begin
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
    // A negative len means the whole array; len is an end index, not a count, so output covers
    // offset up to len-1.
    len = (len < 0 ? bs.length : len);
    String s = "";
    if (offset >= len) return s;
    // The first byte is written without a separator so separators only go between bytes, e.g.
    // {1,2} with WithOx gives "0x" + hex(1) + ", 0x" + hex(2).
    s += (style == HexStyle.WithOx ? "0x" : "") + HexUtils2.toHex(bs[offset]);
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
      s += HexUtils2.toHex(bs[i]);
    }
    return s;
  }
  public static String toHexString(byte[] bs, HexStyle style) {
    if (bs == null) return null;
    return toHexString(bs, 0, bs.length, style);
  }


	
}
