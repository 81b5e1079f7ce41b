/*
 * Turns a bitmap into black and white pixels. ditherBitmap scales or flattens the bitmap, averages
 * it to gray, and picks brightness and contrast from a histogram, then error-diffuses the result.
 * adjustContrast builds a 256-entry lookup table for each setting through buildCurveLut, which
 * fits a SplineSolver cubic spline through a few control points. The GrayBuffer passed between the
 * steps keeps gray values in the low byte of each int and is rewritten in place.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageFilter
{
	static class GrayBuffer
	{
		public int[] pixels;
		public int width;
		public int height;
		public int stage;
		public int mode;
	}

	public static boolean dither(GrayBuffer buf)
	{
		if (buf == null || buf.pixels == null)
			return false;

		// A buffer already at stage 2 is left as is and reported as success.
		if (buf.stage == 2)
			return true;

		int width = buf.width;
		int height = buf.height;
		int[] pixels = buf.pixels;

		// Two padding columns on each side and two extra rows let the diffusion reach w-2, w+2 and
		// h+2 without bounds checks. The padding starts at 0xff and is never copied back.
		int offsetX = 2, offsetY = 2;
		int iWidth = width + offsetX * 2;
		int[] i_data = new int[iWidth * (height + offsetY)];

		for (int index = 0; index < i_data.length; index++)
		{
			i_data[index] = 0xff;
		}

		for (int y = 0, index = 0, pixIdx = 0;
		     y != height;
		     y++, index += iWidth, pixIdx += width)
		{
			for (int x = 0; x < width; x++)
			{
				i_data[index + x + offsetX] = (pixels[pixIdx + x] & 0xff);
			}
		}

		//Stucki 误差扩散,在三个扫描行里面扩散误差 (权重/42)
		// [*][8][4]
		//[2][4][8][4][2]
		//[1][2][4][2][1]
		

		int nextHW, nextNextHW;
		for (int h = 0; h < height; h++)
		{
			int nextH = h + 1;

			int indexH = iWidth * h;
			nextHW = iWidth * nextH;
			nextNextHW = iWidth * (h + 2);

			for (int w = 0; w < width; w++)
			{
				int old = (i_data[indexH + w + offsetX]);
				int I = w + h * width;
				// The threshold is 127. The result goes straight to the output while the error
				// keeps spreading in i_data: a white pixel carries old-255 and a black one carries
				// old. Example: old=100 gives black and pushes 19, 9, 4 and 2 to its neighbours.
				// Integer division drops the fractions.
				if (old > 127)
					pixels[I] = 0xffffffff;
				else
					pixels[I] = 0;

				if (old > 127)
					old -= 255;

				int offset7 = (old) * 8 / 42;
				int offset5 = (old) * 4 / 42;
				int offset3 = (old) * 2 / 42;
				int offset1 = (old) * 1 / 42;
				i_data[indexH + w + offsetX + 1] += offset7;
				i_data[indexH + w + offsetX + 2] += offset5;
				i_data[nextHW + w + offsetX - 2] += offset3;
				i_data[nextHW + w + offsetX - 1] += offset5;
				i_data[nextHW + w + offsetX] += offset7;
				i_data[nextHW + w + offsetX + 1] += offset5;
				i_data[nextHW + w + offsetX + 2] += offset3;
				i_data[nextNextHW + w + offsetX - 2] += offset1;
				i_data[nextNextHW + w + offsetX - 1] += offset3;
				i_data[nextNextHW + w + offsetX] += offset5;
				i_data[nextNextHW + w + offsetX + 1] += offset3;
				i_data[nextNextHW + w + offsetX + 2] += offset1;
			}
		}

		buf.stage = 4;
		return true;
	}

	/**
	 * Fills lut[0..255] from the spline through the first xn points, with zero second derivatives
	 * at both ends, and truncates each value to int. xData must be strictly increasing and xn at
	 * least 3. The method always returns 1.
	 */
	public static int buildCurveLut(int[] lut,
	                                double[] xData, double[] yData, int xn)
	{
		SplineSolver solver = new SplineSolver();
		double[] y2Data = solver.solveSpline(xData, yData, xn, 0, 0);

		for (int i = 0; i < 256; i++)
		{
			lut[i] = (int) solver.evaluateSpline(xData, yData, y2Data, xn, i);
		}

		return 1;
	}

	public static void adjustContrast(GrayBuffer buf,
	                                  int brightness, int contrast)
	{
		if (buf == null || buf.pixels == null) return;

		int[] brightnessAdjustmentLut = new int[256];
		int[] contrastAdjustmentLut = new int[256];

		if (brightness != 0)
		{
			// Example for brightness=50: the knots at 85, 128 and 170 map to 117, 171 and 212.
			// This lifts the midtones while 0 and 255 stay fixed.
			if (brightness > 0)
			{
				double[] xData = new double[]
						{0, 85, 128, 170, 255};
				double[] yData = new double[xData.length];
				yData[0] = 0;

				yData[1] = (int) (0.0013 * brightness *
						brightness + .6019 * brightness + 83.94);
				yData[2] = (int) (-0.0013 * brightness *
						brightness + .9688 * brightness + 126.49);
				yData[3] = (int) (-0.0027 * brightness *
						brightness + .9322 * brightness + 172.17);
				yData[4] = 255;

				buildCurveLut(brightnessAdjustmentLut, xData, yData, yData.length);
			}
			else
			{
				// Negative brightness uses six knots bunched near the top. With brightness=-50,
				// the point 128 maps to 93, which darkens the image.
				double[] xData = new double[]
						{0, 128, 192, 223, 247, 255};
				double[] yData = new double[xData.length];
				yData[0] = 0;

				yData[1] = (int) (0.0016 * brightness *
						brightness + .7613 * brightness + 127.5);
				yData[2] = (int) (0.0011 * brightness *
						brightness + .9072 * brightness + 190.12);
				yData[3] = (int) (-0.0005 * brightness *
						brightness + .7207 * brightness + 220.76

				);
				yData[4] = (int) (-0.0032 * brightness *
						brightness + .1726 * brightness + 244.47

				);
				yData[5] = 255;
				buildCurveLut(brightnessAdjustmentLut, xData, yData, yData.length);

			}
		}
		else
		{
			for (int i = 0; i < 256; i++)
				brightnessAdjustmentLut[i] = i;
		}

		if (contrast != 0)
		{
			double[] xData = new double[]{0, 85, 128, 170, 255};
			float dtt = (contrast);
			dtt = (dtt + 2.5f);
			// The knots at 85 and 170 move by (contrast+2.5)/5. Example: contrast=-50 gives
			// cc=-9.5, so the knots map to 94.5 and 160.5, a flatter curve.
			float cc = (dtt / 5f);
			double[] yData = new double[]
					{0, (85f - cc), (128f), (170f + cc), 255};
			buildCurveLut(contrastAdjustmentLut, xData, yData, yData.length);
		}
		else
		{
			for (int i = 0; i < 256; i++)
				contrastAdjustmentLut[i] = i;
		}


		// Brightness is applied first, and its output indexes the contrast table, so that output
		// has to lie within 0..255. Only the low byte of each input pixel is read.
		for (int i = 0, len = buf.height * buf.width; i < len; i++)
		{
			buf.pixels[i] = contrastAdjustmentLut
					[brightnessAdjustmentLut[buf.pixels[i] & 0xff]];
		}

	}

	/**
	 * Scales down to width maxWidth if wider, otherwise flattens on black; the result is gray-averaged,
	 * contrast-adjusted from a histogram test, then Stucki-dithered in place. Any exception leaves
	 * the bitmap partly processed and still returns it.
	 */
	public static Bitmap ditherBitmap(Bitmap source, int maxWidth)
	{
		if (source == null) return null;
		
		Bitmap photo;
		if (source.getWidth() > maxWidth)
			photo = scaleBitmap(source, maxWidth);
		else
			photo = BitmapUtils.flattenOnBlack(source);
				
		Logger.logPlain("图像格式=" + photo.getConfig().toString());

		try
		{
			int[] histogram = new int[256];
			int width = photo.getWidth(), height = photo.getHeight();
			int[] pixels = new int[width * height];
			photo.getPixels(pixels, 0, width, 0, 0, width, height);
			photo.setPixels(pixels, 0, width, 0, 0, width, height);


			GrayBuffer buf = new GrayBuffer();
			buf.pixels = new int[width * height];
			buf.width = width;
			buf.height = height;
			buf.stage = 3;
			buf.mode = 1;


			int index = 0;
			for (int h = 0; h < height; ++h)
			{
				for (int w = 0; w < width; ++w)
				{
					int pix = pixels[index];
					int R = Color.red(pix);
					int G = Color.green(pix);
					int B = Color.blue(pix);
					int r = (R + G + B) / 3 & 0xff;
					// The same plain average of the three channels goes to the buffer, the
					// histogram and, for now, the bitmap.
					buf.pixels[index] = r;
					histogram[r]++;
					pixels[index] = r;
					index++;
				}
			}
			photo.setPixels(pixels, 0, width, 0, 0, width, height);

			// total1 counts values 253..255, total2 counts 239..255 and total3 counts 64..191.
			int total1 = 0;
			for (int i = 253; i < 256; i++)
			{
				total1 += histogram[i];
			}
			int total2 = 0;
			for (int i = 239; i < 256; i++)
			{
				total2 += histogram[i];
			}
			int total3 = 0;
			for (int i = 64; i < 192; i++)
			{
				total3 += histogram[i];
			}


			//# Advanced Contrast
			if ((total2 * 100 < (width * height) * 50 &&
					total1 * 100 < (width * height) * 40) ||
					total3 * 100 > (width * height) * 20
			)
			{
				// This branch runs when under 50% of pixels lie in 239..255 and under 40% in
				// 253..255, or when over 20% lie in 64..191. Example: a 100x100 image with 3000
				// mid-tone pixels passes 2000 and is brightened.
				adjustContrast(buf, 50, -50);
			}
			else
			{
				adjustContrast(buf, -50, 0);
			}

			dither(buf);

			for (int w = 0; w < width * height; w++)
			{
				// After dither each value is 0 or has all bits set, so the low byte gives opaque
				// black or white.
				byte c = (byte) (buf.pixels[w] & 0xff);
				pixels[w] = Color.argb(0xff, ((c)),
						((c)),
						((c)));
			}

			photo.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return photo;
	}

	private static Bitmap scaleBitmap(Bitmap source, int targetWidth)
	{
		int width = source.getWidth();
		// Height keeps the aspect ratio: 1000x600 scaled to targetWidth 384 gives height 230.
		int height = (int) ((float) source.getHeight() / width * targetWidth);
		return Bitmap.createScaledBitmap(source, targetWidth,
				height, false);
	}

	/**
	 * Natural cubic spline: solveSpline finds the second derivative at each knot, and
	 * evaluateSpline interpolates with those values.
	 */
	static class SplineSolver
	{

		double[] solveSpline(double[] xData, double[] yData, int size,
		                     double leftBoundary, double rightBoundary)
		{
			// Build linear system of 3rd order spline piecewise functions:
			double[] el = new double[size];
			double[] ed = new double[size];
			double[] eu = new double[size];
			double[] er = new double[size];
			double[] solution = new double[size];
			double[] u = new double[size];
			double[] z = new double[size];
			double[] deltaX = new double[size];

			// Fill diagonal values with 2's
			for (int k = 0; k < size; k++)
			{
				// ed is the main diagonal, el and eu are the lower and upper diagonals, and er is
				// the right side.
				ed[k] = 2.0;
			}

			// Build delta x's
			for (int k = 0; k < size - 1; k++)
			{
				deltaX[k] = xData[k + 1] - xData[k];
			}

			// "Left" boundary condition:
			el[0] = 0;

			// Fill lower "El" and upper "Eu" off-diagonals
			for (int i = 1; i < size - 1; i++)
			{
				el[i] = deltaX[i - 1] / (deltaX[i - 1] + deltaX[i]);
			}
			el[size - 1] = 1.0;

			eu[0] = 1.0;
			for (int k = 1; k < size - 1; k++)
			{
				eu[k] = deltaX[k] / (deltaX[k - 1] + deltaX[k]);
			}

			// Fill right side
			double dydx_i;
			double dydx_i1 = (yData[1] - yData[0]) / (xData[1] - xData[0]);

			for (int i = 1; i < size - 1; i++)
			{
				dydx_i = dydx_i1;
				dydx_i1 = (yData[i + 1] - yData[i])
						/ (xData[i + 1] - xData[i]);
				// Each inner right side is six times the change in slope, divided by the combined
				// width of the two neighbouring intervals.
				er[i] = 6.0 * (dydx_i1 - dydx_i) / (deltaX[i - 1] + deltaX[i]);
			}

			// Set to desired boundary conditions instead of default boundary conditions:
			er[1] -= (el[1] * leftBoundary);
			er[size - 2] -= (eu[size - 2] * rightBoundary);

			// Manual solution (tridiagonal elimination on the inner points):
			z[1] = eu[1] / ed[1];
			// This is the Thomas algorithm: z holds the reduced upper diagonal and u the reduced
			// right side, then back substitution fills indices size-2 down to 1.
			for (int k = 2; k < size - 2; k++)
			{
				z[k] = eu[k] / (ed[k] - el[k] * z[k - 1]);
			}
			u[1] = er[1] / ed[1];
			for (int k = 2; k <= size - 2; k++)
			{
				u[k] = (er[k] - u[k - 1] * el[k]) / (ed[k] - el[k] * z[k - 1]);
			}
			solution[size - 2] = u[size - 2];
			for (int k = size - 3; k >= 1; k--)
			{
				solution[k] = u[k] - z[k] * solution[k + 1];
			}

			// Since we specify the boundaries, we don't have to solve for them...
			solution[0] = leftBoundary;
			solution[size - 1] = rightBoundary;
			return solution;
		}

		double evaluateSpline(double[] xData, double[] yData, double[] ySecondDerivatives, int size, double x)
		{
			int klo, khi, k;
			klo = 0;
			khi = size - 1;

			// Bisection brackets x between klo and khi. With knots {0,85,128,170,255} and x=128,
			// it ends on the interval 128..170.
			while (khi - klo > 1)
			{
				k = (khi + klo) >> 1;
				if (xData[k] > x) khi = k;
				else klo = k;
			}
			double h = xData[khi] - xData[klo];

			// At a knot the cubic term vanishes, so x=128 returns that knot's y exactly.
			double a = (xData[khi] - x) / h;
			double b = (x - xData[klo]) / h;
			double y = a * yData[klo] + b * yData[khi] +
					((a * a * a - a) * ySecondDerivatives[klo] +
							(b * b * b - b) * ySecondDerivatives[khi]) * h * h / 6.0;
			return y;
		}
	}
}
