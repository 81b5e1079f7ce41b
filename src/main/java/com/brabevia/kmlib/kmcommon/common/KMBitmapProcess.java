/*
 * Turns a color bitmap into a dithered black-and-white image no wider than a given width. It
 * scales the image down, reduces each pixel to a gray level and picks a brightness/contrast
 * correction from the gray histogram. It then applies Stucki-style error diffusion with a
 * threshold at 127. toDither drives the pipeline and shares one TImage whose m_pixels array is
 * rewritten in place, first by ImgBrightnessContrast and then by ErrorDiffusionByInt, so the
 * correction must run before the diffusion. The tone curves come from a natural cubic spline
 * fitted through a few control points (TOrderCSpline.Spline2) and sampled at 0..255 with Splint
 * into lookup tables.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.imaging.Logger;

public class KMBitmapProcess {

	/**
	 * Carries one image between processing steps; m_pixels is row-major with m_width*m_height
	 * entries, holding gray levels 0..255 before diffusion and 0 or -1 after it.
	 */
	static class TImage {
		public int[] m_pixels;
		public int bitDepth;
		public int m_width;
		public int m_height;
		public int m_type;//0--灰度图像(Bmp格式)，1--二值图像(Bmp格式)(由于在Bmp格式中行的字节是4的倍数，所以当图像宽度不为4的倍数时图像要按照4的倍数扩大在右侧补0)，
		//2--扩散二值，3--二值图像，4--(BMP格式)灰度图像，5--位图，6--先前模块输出的二值数据(即数据为[0,1])
	}

	/**
	 * Returns null for a null source; otherwise returns a new bitmap with every pixel rewritten.
	 * Any exception during processing is printed, and the bitmap is returned in whatever state it
	 * had reached.
	 */
	static public Bitmap toDither(Bitmap src, int width) {

		if (src == null)
			return null;

		Bitmap newbmp = null;
		// Only wider images are scaled, so the result width is the smaller of the source width and
		// width.
		if (src.getWidth() > width)
			newbmp = toWidth(src, width);
		else
			newbmp = KMBitmap.copy(src);

		Logger.logPlain("图像格式="+newbmp.getConfig().toString());

		// 生成直方图
		try {
			int histrogram[] = new int[256];
			int imgWidth = newbmp.getWidth();
			int imgHeight = newbmp.getHeight();
			int pixels[] = new int[imgWidth * imgHeight];// 图像数组
			int index = 0;
			newbmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
			newbmp.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);// 加载图片的像素

			TImage image = new TImage();
			image.m_pixels = new int[imgWidth * imgHeight];
			image.m_width = imgWidth;
			image.m_height = imgHeight;
			image.m_type = 3;
			image.bitDepth = 1;

			index = 0;
			for (int i = 0; i < imgHeight; i++) {
				for (int j = 0; j < imgWidth; j++, index++) {
					int color = pixels[index];
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					// Gray is the plain average of the three channels, e.g. (200, 100, 30) gives
					// 110; the mask leaves values 0..255 unchanged.
					int pixel = ((red + green + blue) / 3) & 0xff;
					image.m_pixels[index] = pixel;
					histrogram[pixel]++;
					pixels[index] = pixel;
				}
			}
			newbmp.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

			// Three histogram sums drive the choice: counthigh counts the near-white levels
			// 253..255, count239 counts levels 239..255, and count63 counts the midtones 64..191.
			int counthigh = 0;
			for (int i = 253; i < 256; i++) {
				counthigh += histrogram[i];
			}
			int count239 = 0;
			for (int i = 239; i < 256; i++) {
				count239 += histrogram[i];
			}
			int count63 = 0;
			for (int i = 64; i < 192; i++) {
				count63 += histrogram[i];
			}
			// Percentages are compared in integer form by multiplying both sides by 100. Example
			// for 10,000 pixels: count239 = 4,000 (40% < 50%) together with counthigh = 3,000 (30%
			// < 40%) selects the first branch, and 2,500 midtones (25% > 20%) would select it on
			// their own.
			if ((count239 * 100 < imgHeight * imgWidth * 50 && counthigh * 100 < imgHeight * imgWidth
					* 40)
					|| (count63 * 100) > (imgHeight * imgWidth * 20)) {
				// Images that are mostly dark or midtone are lightened (+50) and flattened
				// (contrast -50); images dominated by near-white are darkened (-50) with contrast
				// unchanged.
				ImgBrightnessContrast(image, 50, -50);
			} else {
				ImgBrightnessContrast(image, -50, 0);
			}

			// After this call each entry of m_pixels is 0 for a dark result or -1 for a light one.
			ErrorDiffusionByInt(image);

			for (int i = 0; i < pixels.length; i++) {
				byte tempbyte = (byte) (image.m_pixels[i] & 0xff);
				pixels[i] = Color.argb(255, tempbyte, tempbyte, tempbyte);
			}

			newbmp.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);// 加载图片的像素
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newbmp;
	}

	// 按比例缩放到打印宽度
	private static Bitmap toWidth(Bitmap bp, int w) {

		int width = bp.getWidth();
		int height = bp.getHeight();

		// Height follows the source aspect ratio and is truncated, e.g. 800x600 scaled to 384
		// gives k = 0.75 and height 288; passing false turns off filtering during scaling.
		float k = (float) height / width;
		width = w;
		height = (int) (k * width);

		bp = Bitmap.createScaledBitmap(bp, width, height, false);
		return bp;
	}

	/**
	 * Thresholds m_pixels in place and spreads each pixel's quantisation error to twelve
	 * not-yet-visited neighbours. Returns false when the image or its pixel array is missing. For
	 * m_type 2 it returns true at once and leaves the data untouched; otherwise it marks the image
	 * as type 4.
	 */
	public static boolean ErrorDiffusionByInt(TImage image)// 图像二值化
	{
		if (null == image || null == image.m_pixels)
			return false;

		int[] pSrc = image.m_pixels;

		int pImage = 0;
		// Types 3 and 4 match no case and proceed with the same defaults as types 0, 1, 5 and 6.
		switch (image.m_type)// 文件类型
		{
		case 0:
		case 1:
		case 5:// 灰度图像(Bmp格式),//位图
		case 6:// 先前模块输出的二值数据(即数据为[0,1])
			pImage = 0;
			pSrc = image.m_pixels;
			break;
		case 2:
			return true;
		}

		int all = 0;
		int image_width = image.m_width;
		int image_height = image.m_height;

		// The padding lets the kernel write past any edge without bounds checks. Padding cells
		// start at 255, and error pushed into them is never read back as a pixel.
		all = (image_width + 4) * (image_height + 2);
		int[] msErr = new int[all];
		for (all = 0; all < msErr.length; all++)// 误差数组初始化
			msErr[all] = 255;

		int k = 2;

		for (int j = 0; j != image_height; j++, k += image_width + 4)// 读入图像数据存入数组中，左右各填充2个字节，下方填充2行
		{
			for (int i = 0; i < image_width; i++)
				msErr[k + i] = pSrc[pImage + i] & 0xff;
			pImage += image_width;
		}

		int dts = image_width + 4;// 填充后的宽度
		int tmp = 0;
		int divisor = 42;
		for (int m = 0; m < image_height; m++)// 将量化误差扩散到右侧两个点及下方两行
		{
			// k, n and q are the offsets of the current row and the two rows below, shifted by 4.
			// This makes k + j - 2 land on pixel column j, since data starts two cells into each
			// padded row, and makes n + j - 4 .. n + j cover columns j-2 .. j+2.
			k = dts * m + 4;

			int n = dts * (m + 1) + 4;

			int q = dts * (m + 2) + 4;

			for (int j = 0; j < image_width; j++)
			{
				tmp = msErr[k + j - 2];
				// Error is measured against 255 for a light result and against 0 for a dark one.
				// Example: tmp = 200 stores -1 with error -55, giving err8 = -10, err4 = -5, err2
				// = -2 and err1 = -1 after integer division toward zero.
				pSrc[image_width * m + j] = ((tmp > 127) ? -1 : 0);
				if (tmp > 127) // 计算量化误差
					tmp = tmp - 255;
				int err8 = tmp * 8 / divisor;
				int err4 = tmp * 4 / divisor;
				int err2 = tmp * 2 / divisor;
				int err1 = tmp * 1 / divisor;
				msErr[k + j - 1] += err8;// 8/42
				msErr[k + j - 0] += err4;// 4/42
				msErr[n + j - 4] += err2;// 2/42
				msErr[n + j - 3] += err4;// 4/42
				msErr[n + j - 2] += err8;// 8/42
				msErr[n + j - 1] += err4;// 4/42
				msErr[n + j - 0] += err2;// 2/42
				msErr[q + j - 4] += err1;// 1/42
				msErr[q + j - 3] += err2;// 2/42
				msErr[q + j - 2] += err4;// 4/42
				msErr[q + j - 1] += err2;// 2/42
				msErr[q + j - 0] += err1;// 1/42
			}
		}
		image.m_type = 4;// 灰度图像

		return true;
	}

	/**
	 * Remaps every gray level through two 256-entry lookup tables, brightness first and then
	 * contrast; each table is a spline sampled at 0..255, and a zero setting gives an identity
	 * table. Only the low byte of each pixel is used as the index. Does nothing for a null image
	 * or pixel array.
	 */
	static public void ImgBrightnessContrast(TImage image, int light, int contrast)
	{
		if (image == null || image.m_pixels == null)
			return;

		int[] ASrcBuff = image.m_pixels;

		int LightArr[] = new int[256];
		int ContrastArr[] = new int[256];

		if (light != 0) {
			if (light > 0) {
				double valuel[] = { 0, 85, 128, 170, 255 };
				// Positive light raises the midtone control points by quadratics in light, with 0
				// and 255 kept fixed; for light = 50 the points 85, 128 and 170 map to 117, 171
				// and 212.
				double valueh[] = { 0, (int) (0.0013 * light * light + 0.6019 * light + 83.94),
						(int) (-0.0013 * light * light + 0.9688 * light + 126.49),
						(int) (-0.0027 * light * light + light * 0.9322 + 172.17), 255 };
				ImgAdjustData2(LightArr, valuel, valueh, 5);
			} else {
				double valuel[] = { 0, 128, 192, 223, 247, 255 };
				// Negative light lowers the points 128, 192, 223 and 247; for light = -50 they map
				// to 93, 147, 183 and 227.
				double valueh[] = {
						0,
						(int) (0.0016 * light * light + 0.7613 * light + 127.5),
						(int) (0.0011 * light * light + 0.9072 * light + 190.12),
						(int) (-0.0005 * light * light + 0.7207 * light + 220.76),
						(int) (-0.0032 * light * light + light * 0.1726 + 244.47), 255 };
				ImgAdjustData2(LightArr, valuel, valueh, 6);
			}
		} else {
			for (int i = 0; i < 256; i++)
				LightArr[i] = i;
		}

		if (contrast == 0) {
			for (int i = 0; i < 256; i++)
				ContrastArr[i] = i;
		} else {
			// Contrast shifts the 85 and 170 control points in opposite directions by (contrast +
			// 2.5) / 5. For contrast = -50 the shift is -9.5, so 85 maps to 94.5 and 170 to 160.5,
			// giving a flatter curve around 128.
			float tmp = (contrast + 2.5f) / 5;
			double valuel[] = { 0, 85, 128, 170, 255 };
			double valueh[] = { 0, 85f - tmp, 128f, 170f + tmp, 255f };
			ImgAdjustData2(ContrastArr, valuel, valueh, 5);
		}

		int iCount = image.m_height * image.m_width;
		for (int i = 0; i < iCount; i++) {
			ASrcBuff[i] = ContrastArr[LightArr[(ASrcBuff[i] & 0xff)]];
		}
	}

	/**
	 * Builds a lookup table by straight-line interpolation between ascending control points
	 * (value1 inputs, value2 outputs), clamping results to 0..255. Each segment fills entries from
	 * the previous input up to, but not including, the next, so entry 255 is set separately
	 * afterwards.
	 */
	public static int ImgAdjustData(int[] array, double[] value1, double[] value2, int size) {
		double k, y;
		double ah, al;
		int h, l;
		int i = 0;

		ah = value1[0];
		al = value2[0];
		l = (int) ah;
		array[0] = 0;
		for (i = 1; i < size; i++) {
			h = (int) value1[i];
			k = (value2[i] - al) / (value1[i] - ah);
			for (; l < h; l++) {
				y = (l - ah) * k + al;
				if (y < 0)
					array[l] = 0;
				else if (y > 255)
					array[l] = 255;
				else
					array[l] = (int) y;
			}
			ah = value1[i];
			al = value2[i];
		}
		array[255] = 0xff;

		return 1;
	}

	/**
	 * Fits a cubic spline through the control points with zero second derivative at both ends and
	 * samples it at every integer 0..255. Each value is truncated toward zero into array, with no
	 * clamping.
	 */
	public static int ImgAdjustData2(int[] array, double[] value1, double[] value2, int size) {
		TOrderCSpline Spline = new TOrderCSpline();
		double[] dy2 = Spline.Spline2(value1, value2, size, 0, 0);

		for (int j = 0; j < 256; j++) {
			array[j] = (int) Spline.Splint(value1, value2, dy2, size, j);
		}

		return 1;
	}

	/**
	 * Cubic spline helpers: Spline1 or Spline2 computes the second derivatives at the knots, and
	 * Splint then uses them to evaluate the curve at any x.
	 */
	static class TOrderCSpline {
		double Splint(double[] xa, double[] va, double[] ya2, int n, double x) {
			int k;
			double h, b, a, y;

			int kLo = 0;
			int kHi = n - 1;
			// Binary search for the knot interval that contains x; xa must be ascending, and an x
			// outside the knots uses the first or last interval.
			while (kHi - kLo > 1) {
				k = (kHi + kLo) >> 1;
				if (xa[k] > x)
					kHi = k;
				else
					kLo = k;
			}
			h = xa[kHi] - xa[kLo];
			a = (xa[kHi] - x) / h;
			b = (x - xa[kLo]) / h;
			// a and b are the linear weights of the two knots (a + b = 1), and the cubic terms add
			// the curvature from the second derivatives. At x = xa[kLo], a = 1 and b = 0, so y
			// equals va[kLo] exactly.
			y = a * va[kLo] + b * va[kHi]
					+ ((a * a * a - a) * ya2[kLo] + (b * b * b - b) * ya2[kHi]) * h * h / 6.0;

			return y;
		}

		double[] Splints(double[] xa, double[] va, double[] ya2, int n) {
			int k;
			double x0;

			double[] yd = new double[256];

			k = 0;
			x0 = xa[0];
			for (int i = 0; i < n - 1; i++) {
				double xHi = xa[i + 1];
				double xLo = xa[i];
				for (; k <= xHi; k++) {
					// 插值尚未实现，结果保持为 0
					double xRight = xa[i + 1];
					double xLeft = xa[i];
					double yFirst = va[0];
					double yLast = va[n - 1];
					double y2First = ya2[0];
					double y2Last = ya2[n - 1];
				}
			}

			return yd;
		}

		/**
		 * Solves for the second derivatives of a spline whose end first derivatives are yp1 and
		 * ypn. It does this as one n-by-n tridiagonal system (diagonal b = 2, sub-diagonal a,
		 * super-diagonal c, right side f), using a forward sweep and back substitution.
		 */
		double[] Spline1(double[] x, double[] y, int n, double yp1, double ypn)
		{
			double[] c, q, a, b, f, u, h, y2;

			c = new double[n];
			q = new double[n];
			a = new double[n];
			b = new double[n];
			f = new double[n];
			u = new double[n];
			h = new double[n];
			y2 = new double[n];

			for (int i = 0; i < n; i++)
				b[i] = 2.0;

			for (int i = 0; i < n - 1; i++)
				h[i] = x[i + 1] - x[i];

			for (int i = 1; i < n - 1; i++) {
				a[i] = h[i - 1] / (h[i - 1] + h[i]);
			}
			a[n - 1] = 1.0;

			for (int i = 1; i < n - 1; i++)
				c[i] = h[i] / (h[i - 1] + h[i]);
			c[0] = 1.0;

			for (int i = 0; i < n - 1; i++)
				q[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);

			f[0] = (q[0] - yp1) * 6 / h[0];
			f[n - 1] = (ypn - q[n - 2]) * 6 / h[n - 2];

			for (int i = 1; i < n - 1; i++)
				f[i] = (q[i] - q[i - 1]) * 6 / (h[i - 1] + h[i]);

			u[0] = c[0] / b[0];
			for (int i = 1; i < n - 1; i++)
				u[i] = c[i] / (b[i] - a[i] * u[i - 1]);

			y2[0] = f[0] / b[0];
			for (int i = 1; i <= n - 1; i++)
				y2[i] = (f[i] - a[i] * y2[i - 1]) / (b[i] - a[i] * u[i - 1]);

			for (int i = n - 2; i >= 0; i--)
				y2[i] = y2[i] - u[i] * y2[i + 1];

			return y2;
		}

		/**
		 * Solves only for the interior second derivatives 1..n-2 and sets the two ends directly to
		 * yp1 and ypn, so here those are end second derivatives. With 0, 0 this gives the natural
		 * spline that ImgAdjustData2 uses.
		 */
		double[] Spline2(double[] x, double[] y, int n, double yp1, double ypn)

		{
			double[] c, q, a, b, f, u, h, y2;

			c = new double[n];
			q = new double[n];
			a = new double[n];
			b = new double[n];
			f = new double[n];
			u = new double[n];
			h = new double[n];
			y2 = new double[n];

			for (int i = 0; i < n; i++)
				b[i] = 2.0;

			for (int i = 0; i < n - 1; i++)
				h[i] = x[i + 1] - x[i];
			for (int i = 1; i < n - 1; i++)
				a[i] = h[i - 1] / (h[i - 1] + h[i]);
			a[n - 1] = 1.0;

			for (int i = 1; i < n - 1; i++)
				c[i] = h[i] / (h[i - 1] + h[i]);
			c[0] = 1.0;

			for (int i = 0; i < n - 1; i++)
				q[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);

			for (int i = 1; i < n - 1; i++)
				f[i] = (q[i] - q[i - 1]) * 6 / (h[i - 1] + h[i]);

			// The known end values enter the first and last interior equations by moving their
			// terms to the right side.
			f[1] = f[1] - a[1] * yp1;
			f[n - 2] = f[n - 2] - c[n - 2] * ypn;

			// Forward sweep of the tridiagonal solve, followed by back substitution from row n-3
			// down to row 1.
			u[1] = c[1] / b[1];
			for (int i = 2; i < n - 2; i++)
				u[i] = c[i] / (b[i] - a[i] * u[i - 1]);

			y2[1] = f[1] / b[1];
			for (int i = 2; i <= n - 2; i++)
				y2[i] = (f[i] - a[i] * y2[i - 1]) / (b[i] - a[i] * u[i - 1]);

			for (int i = n - 3; i >= 1; i--)
				y2[i] = y2[i] - u[i] * y2[i + 1];

			y2[0] = yp1;
			y2[n - 1] = ypn;

			return y2;
		}
	}

}
