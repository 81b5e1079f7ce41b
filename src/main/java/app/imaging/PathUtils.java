/*
 * Appends File.separator to a non-empty path that lacks one; null or empty input is returned
 * unchanged.
 */
package app.imaging;

import android.text.TextUtils;

import java.io.File;

public abstract class PathUtils
{
	public final static Logger2 logger = Logger2.get("KMCommon");

	public static String appendSeparator(String p)
	{
		if (!TextUtils.isEmpty(p))
		{
			String s = File.separator;
			return !p.endsWith(s) ? (p + s) : p;
		}
		return p;
	}
}
