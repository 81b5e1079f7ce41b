package app.imaging;

public final class HexUtils2
{
	public int value;

	public HexUtils2(int se)
	{
		this.value = se;
	}

	public static int combineBytes(byte b1, byte b2)
	{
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

		// Ordinal 2 adds a leading space and 3 adds "0x"; other styles add nothing. Output is
		// always at least two hex digits.
		return String.format(pre + "%02" + (upper ? "X" : "x"), value);
	}

	public static int toUnsigned(byte b)
	{
		return b & 0xFF;
	}

}
