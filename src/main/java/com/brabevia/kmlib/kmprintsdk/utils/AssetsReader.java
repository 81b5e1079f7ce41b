/*
 * Reads assets bundled with the app: a property value, a whole text file, a bitmap or raw bytes.
 * The two string readers fall back to a caller-supplied default on failure, while the bitmap and
 * byte loaders return null.
 */
package com.brabevia.kmlib.kmprintsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AssetsReader {

	/**
	 * Returns defaultValue both when the key is absent and when the file cannot be opened or
	 * parsed, so the caller cannot tell these cases apart.
	 */
	public static String getConfig(Context context, String file, String key,
			String defaultValue) {
		String resultValue = null;
		InputStream inputStream=null;
		try {
			inputStream = context.getAssets().open(
					file);
			Properties properties = new Properties();
			properties.load(inputStream);
			resultValue = properties.getProperty(key);

		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return resultValue == null ? defaultValue : resultValue;
	}

	/**
	 * @param fileName
	 *            相对于assets 文件夹的路径
	 * @param defaultValue
	 *            读出错时会返回默认值
	 */
	public static String getTextFromFile(Context context, String fileName,
			String charset, String defaultValue) {
		String result = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(is, charset));
			String line = null;
			StringBuilder builder = new StringBuilder();
			// readLine drops line terminators and the lines are appended with no separator, so a
			// file holding a, a newline and b returns ab.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			result = builder.toString();
		} catch (Exception e) {
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return result == null ? defaultValue : result;
	}
	/**
	 * load bitmap from assets
	 */
	public static Bitmap loadBitmap(Context context, String imgPth) {
		// Stays null when the asset cannot be opened or does not decode as an image.
		Bitmap bitmap = null;
		try {
			InputStream inputStream;
			inputStream = context.getAssets().open(imgPth);
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream);
				// 深拷贝为可修改的 ARGB_8888 位图
				if (bitmap != null)
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 字节数组 读取文件
	 *
	 * @param name
	 *            文件名
	 */
	public static byte[] loadFile(Context context, String name) {

		// Stays null if the asset cannot be opened or read.
		byte[] buffer = null;
		AssetManager assetManager = context.getResources().getAssets();

		InputStream in;

		try {

			in = assetManager.open(name);

			buffer = toByteArray(in);

			in.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return buffer;

	}

	private static byte[] toByteArray(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buffer = new byte[4096];

		int n = 0;

		// A read may fill only part of the buffer, so only the n bytes it reports are written; -1
		// marks the end of the stream.
		while ((n = in.read(buffer)) != -1) {

			out.write(buffer, 0, n);

		}

		return out.toByteArray();

	}

}
