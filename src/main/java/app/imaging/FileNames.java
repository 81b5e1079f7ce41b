/*
 * Splits path strings into directory, base name and extension, rebuilds paths from those parts,
 * and orders names so that a trailing number compares by value. compareNames parses names through
 * NameParts, which relies on getExtension and rebuildPath.
 */
package app.imaging;

import android.text.TextUtils;

import java.io.File;
import java.util.Comparator;

public class FileNames
{
	public static final Logger2 logger = Logger2.get("KMFile");
	private static final Comparator<File> fileComparator = (lhs, rhs) ->
			compareFiles(lhs, rhs);
	private static final Comparator<String> stringComparator = (lhs, rhs) ->
			compareNames(lhs, rhs);

	/**
	 * 使用新的目录和后缀制作新的路径。
	 *
	 * @param path 原路径
	 * @param newDir 新目录,为 null 时沿用原目录
	 * @param newExt 新后缀,为 null 时沿用原后缀
	 * @return 新路径
	 */
	public static String rebuildPath(String path, String newDir, String newExt)
	{
		if (path == null) return null;
		// With separator '/', rebuildPath("/a/photo.jpg", "out", ".png") gives "out/photo.png",
		// and passing "" as newExt drops the extension.
		String dir = newDir == null ? getDirectory(path) : PathUtils.appendSeparator(newDir);
		String ext = newExt == null ? getExtension(path) : newExt;
		return dir + getBaseName(path) + ext;
	}

	//获取文件扩展名 包括点
	public static String getExtension(String path)
	{
		String ext = getFileName(path);
		// Null or empty input is returned as is. A name with no dot gives "", and "a.tar.gz" gives
		// ".gz" because only the last dot counts.
		if (TextUtils.isEmpty(ext)) return ext;

		int i = ext.lastIndexOf(".");
		if (i < 0) return "";

		return ext.substring(i);
	}

	//获取文件名称 包括后缀
	public static String getFileName(String path)
	{
		if (TextUtils.isEmpty(path)) return path;

		String s = path.lastIndexOf(File.separator) >= 0 ? path.substring(path.lastIndexOf(File.separator) + 1) : path;
		// Cuts after the last separator and then after the last percent-encoded slash "%2F", so
		// encoded URIs also give only the final segment.
		return s.lastIndexOf("%2F") >= 0 ? s.substring(s.lastIndexOf("%2F") + 3) : s;
	}

	//获取文件名称 不包括后缀
	public static String getBaseName(String path)
	{
		String name = getFileName(path);
		if (TextUtils.isEmpty(name)) return name;

		int i = name.lastIndexOf('.');
		return i < 0 ? name : name.substring(0, i);
	}

	//获取文件夹 包括后缀分割符
	public static String getDirectory(String path)
	{
		if (TextUtils.isEmpty(path)) return path;
		int i = path.lastIndexOf(File.separator);
		return i < 0 ? "" : path.substring(0, i + 1);
	}



	private static int compareFiles(File lhs, File rhs)
	{
		if (lhs == null) return rhs == null ? 0 : -1;
		if (rhs == null) return 1;
		return stringComparator.compare(lhs.getAbsolutePath(), rhs.getAbsolutePath());
	}

	private static int compareNames(String lhs, String rhs)
	{
		if (TextUtils.isEmpty(lhs))
			return TextUtils.isEmpty(rhs) ? 0 : -1;
		if (TextUtils.isEmpty(rhs))
			return 1;


		NameParts lhsParts = new NameParts(lhs);
		NameParts rhsParts = new NameParts(rhs);

		int i;

		// Names compare by base name, then trailing number, then extension, ignoring case.
		// Example: "a2.png" and "a10.png" share the base "a", and 2 < 10 puts a2 first.
		i = lhsParts.baseName.compareToIgnoreCase(rhsParts.baseName);
		if (i != 0) return i;

		if (lhsParts.number > rhsParts.number)
			return 1;
		if (lhsParts.number < rhsParts.number)
			return -1;

		i = lhsParts.extension.compareToIgnoreCase(rhsParts.extension);
		return i == 0 ? lhs.compareToIgnoreCase(rhs) : i;
	}

	public static class NameParts
	{
		public final String baseName;
		public final int number;
		public final String extension;

		public NameParts(String path)
		{
			if (TextUtils.isEmpty(path))
			{
				baseName = "";
				number = -1;
				extension = "";
				return;
			}

			String ext = getExtension(path);
			path = rebuildPath(path, null, "");

			if (path.length() > 0)
			{
				char c = path.charAt(path.length() - 1);
				switch (c)
				{
					case ')':
					case ']':
					case '}':
						// A closing bracket moves into the extension. So "img(12).jpg" becomes the
						// path "img(12" with the extension ").jpg", which leaves the digits at the
						// end.
						ext = c + ext;
						path = path.substring(0, path.length() - 1);
						break;
				}
			}

			int i = 0;
			// At most nine digits are taken, which keeps parseInt below Integer.MAX_VALUE.
			// "img(12" gives baseName "img(" and number 12. A name with no digits gets -1, so it
			// sorts before numbered names.
			for (; i < 9; i++)
			{
				if (i >= path.length() ||
						!Character.isDigit(path.charAt(path.length() - i - 1)))
					break;
			}

			if (i > 0)
			{
				baseName = path.substring(0, path.length() - i);
				number = Integer.parseInt(path.substring(path.length() - i));
			}
			else
			{
				baseName = path;
				number = -1;
			}
			extension = ext;
		}
	}
}
