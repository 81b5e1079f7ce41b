/*
 * Offers static helpers that take an Android Bitmap and return a new bitmap, or a string or gray
 * value, for rotation, flipping, config conversion, scaling, base64 PNG encoding and decoding,
 * downsampled file loading, and per-pixel filters such as grayscale, threshold, inversion and edge
 * magnitude. No state is shared: each method reads the source pixels and draws or writes them into
 * a fresh bitmap, except where an early return hands back the input itself or null.
 * rotateAndConvert chains rotate and convertConfig, rotate hands a zero angle to flattenOnBlack,
 * and flipByMask chains the two flips.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

  /**
  *
  * Rotates the bitmap (see rotate) and converts it to the given config.
  *
  */
  public static Bitmap rotateAndConvert(Bitmap src, int rotation, Bitmap.Config config) {
		Bitmap bitmap = rotate(src, rotation);
		return convertConfig(bitmap, config);
  }
  /**
  *
  * Returns the image itself when it already has the config, null when it is null.
  *
  */
  public static Bitmap convertConfig(Bitmap image, Config config) {
		if (image == null) {
		  return null;
		}
		if (image.getConfig() == config) {
		  return image;
		}
		// Same size as the source; the source is drawn at the origin, so only the pixel format
		// changes.
		Bitmap cvt = Bitmap.createBitmap(image.getWidth(), image.getHeight(), config);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas(cvt);
		canvas.drawBitmap(image, 0, 0, paint);
		return cvt;
	}
	//------------------------------------   convert
	/**
	 * Encodes the bitmap as PNG in base64; line breaks are removed unless lineBreak is set.
	 */
	public static String toBase64(Bitmap bmp, boolean lineBreak) {
		String encoded;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
		  if (null != bmp) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    /*
		     * Bitmap.CompressFormat.PNG/JPEG : 指定したフォーマットで圧縮する。
		     * 画像の圧縮率を指定する(100：無圧縮)
		     */
		    bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		    byteArrayOutputStream.flush();
		    byteArrayOutputStream.close();
		    encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		    if (! lineBreak) {
		    	encoded = encoded.replaceAll("\n", "");
		    }
		  } else encoded = null;
		} catch (IOException e) {
		  encoded = null;
		  e.printStackTrace();
		} finally {
		  if (byteArrayOutputStream != null) {
		    try {
		      byteArrayOutputStream.flush();
		      byteArrayOutputStream.close();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		  }
		}

		return encoded;
	}
	/**
	 * 第二引数が10より小さければ90の倍数として扱う。
	 */
	public static Bitmap rotate(Bitmap bitmap, int rotate) {
	  if (bitmap == null) return null;
	  // flattenOnBlack needs a non-null bitmap, which the check above ensures.
	  if (rotate == 0) return flattenOnBlack(bitmap);
	  // Values 1 to 9 are quarter turns, e.g. 3 becomes 270 degrees; anything else, -90 included,
	  // is taken as degrees.
	  int degree = rotate > 0 && rotate < 10 ? rotate * 90 : rotate;
		Matrix matrix = new Matrix();
		// Because createBitmap with a matrix sizes its result to the transformed bounds, a 100x50
		// bitmap with rotate 1 (90 degrees) comes back 50x100.
		matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
		Bitmap result;
		try {
		  result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex) {
		  // Running out of memory yields null instead of propagating the error.
		  result = null;
		}
		return result;
	}
	// Copies the bitmap into a new ARGB_8888 bitmap.
	public static Bitmap flattenOnBlack(Bitmap bitmap) {
	  Bitmap cvt = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	  Paint paint = new Paint();
	  paint.setColor(Color.BLACK);
	  Canvas canvas = new Canvas(cvt);
	  canvas.drawBitmap(bitmap, 0, 0, paint);
	  return cvt;
	}

  /**
   * The default Paint style is FILL, so drawRect paints the whole 100x100 area opaque white.
   */
  public static Bitmap createWhiteSquare() {
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(2);
    canvas.drawRect(0, 0, 100, 100, paint);
    return bitmap;
  }

  public static Bitmap flipHorizontal(Bitmap image) {
    Bitmap bmOut = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
    		image.getConfig());
    Canvas g = new Canvas(bmOut);
    Paint paint = new Paint();
    Matrix matrix = new Matrix();
    // Scaling by -1 maps x to -x, and the translation by width shifts that back into range, so x=0
    // lands at width and x=width at 0.
    matrix.setScale(-1, 1);
    matrix.postTranslate(image.getWidth(), 0);
    g.drawBitmap(image, matrix, paint);
    return bmOut;
  }

  public static Bitmap flipVertical(Bitmap image) {
    Bitmap bmOut = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
    		image.getConfig());
    Canvas g = new Canvas(bmOut);
    Paint paint = new Paint();
    Matrix matrix = new Matrix();
    // Mirror of flipHorizontal on the y axis: y becomes height - y.
    matrix.setScale(1, -1);
    matrix.postTranslate(0, image.getHeight());
    g.drawBitmap(image, matrix, paint);
    return bmOut;
  }

  // Retries with a larger sample size while decoding runs out of memory.
  public static Bitmap decodeFileDownsampled(String filename) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // One 4 KB decode buffer is reused by every attempt, since options is shared across loop
    // passes.
    options.inTempStorage = new byte[4 * 1024];

    int sampleSize = 1;
    while (true) {
      try {
        // The decoder rounds inSampleSize down to a power of two, so after an OutOfMemoryError the
        // steps 2 and 3 both decode at half size; any other exception ends the loop with null.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filename, options);
      } catch (Exception ex) {
        return null;
      } catch (OutOfMemoryError e) {
        ++sampleSize;
        continue;
      }
    }
  }

  // Accepts plain base64 or a data URI ("...,<base64>").
  public static Bitmap decodeBase64(String imageData) {
	  Bitmap bitmap;
	  try {
	    if (imageData.contains(",")) {
	      // Keeps only the text between the first and second comma, which for a data URI is the
	      // whole payload.
	      imageData = imageData.split(",")[1];
	    }
	    // Invalid base64, or a null imageData, throws and is caught below, giving null;
	    // decodeByteArray itself returns null for bytes it cannot decode.
	    byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
	    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	  } catch (Exception e) {
	    bitmap = null;
	    e.printStackTrace();
	  }
	  return bitmap;
  }

  // Converts visible pixels to white or black by comparing their luminance with the threshold.
  public static Bitmap threshold(Bitmap bitmap, int thres) {
    if (bitmap == null) return null;
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    Bitmap bwImage = null;
    // With a zero width or height bwImage stays null and is returned as such.
    if (height > 0 && width > 0) {
      bwImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
      int [] pixels = new int[width*height];
      bitmap.getPixels(pixels,0,width,0,0,width,height);
      for(int y=0; y<height; y++)
        for(int x=0; x<width; x++) {
        	int index = y*width+x;
          int color = pixels[index];
          // Fully transparent pixels are kept unchanged; every other pixel becomes opaque, so
          // partial alpha is lost.
          if (Color.alpha(color) > 0) {
            final double grayscale = Color.red(color)*0.299 + Color.green(color)*0.587 + Color.blue(color)*0.114;
            // Pure red (255,0,0) has gray 76.2, so with thres 128 it becomes black.
            color = grayscale >= thres ? Color.WHITE : Color.BLACK;
            pixels[index] = color;
          }
        }
      bwImage.setPixels(pixels,0,width,0,0,width,height);
    }
    return bwImage;
  }

  // Fully transparent pixels count as white.
  public static int grayOfPixel(int argb) {
    return Color.alpha(argb) == 0 ? 255 : luminance(Color.red(argb), Color.green(argb), Color.blue(argb));
  }
  public static int luminance(int r, int g, int b) {
    // The fixed-point weights sum to 65536, so after the 16-bit shift white (255,255,255) maps to
    // exactly 255; the addition binds tighter than the shift, so the whole sum is shifted.
    return ((r * 19661) + (g * 38666) + (b *  7209) >> 16) & 0xFF;
  }

  // Converts visible pixels to gray; returns null for a null or empty bitmap.
  public static Bitmap grayscale(Bitmap bitmap) {
    if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
    	return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int [] pixels = new int[width*height];
    bitmap.getPixels(pixels,0,width,0,0,width,height);
    for(int y=0; y<height; y++)
      for(int x=0; x<width; x++) {
      	int index = y*width+x;
        int color = pixels[index];
        if (android.graphics.Color.alpha(color) > 0) {
          final double grayscale = Color.red(color)*0.299 + Color.green(color)*0.587 + Color.blue(color)*0.114;
          // Casting truncates the weighted sum, and Color.rgb yields an opaque pixel, dropping any
          // partial alpha.
          pixels[index] = Color.rgb((int) grayscale, (int) grayscale, (int) grayscale);
        }
      }
    Bitmap bw = Bitmap.createBitmap(width,height,Config.ARGB_8888);
    bw.setPixels(pixels,0,width,0,0,width,height);
    return bw;
  }
  // mask bit 1 flips horizontally, bit 2 flips vertically
  public static Bitmap flipByMask(Bitmap bitmap, int mask) {
  	// Also returns the same instance when neither low bit is set, for example mask 4.
  	if (mask == 0) return bitmap;
  	Bitmap result = bitmap;
  	if ((mask & 1) != 0) {
  	  result = flipHorizontal(bitmap);
    }
    if ((mask & 2) != 0) {
      // Applied to result, so mask 3 flips both ways.
      result = flipVertical(result);
    }
  	return result;
  }
  // Gradient magnitude per channel against the right and lower neighbours.
  public static Bitmap edgeMagnitude(Bitmap input) {

    int width = input.getWidth();
    int height = input.getHeight();

    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

    int colors[] = new int[width*height];
    int outColors[] = new int[width*height];
    input.getPixels(colors, 0, width, 0, 0, width, height);

    // The last row and column have no right or lower neighbour and stay 0 in outColors.
    for (int y = 0; y < height-1; y++) {
      for (int x = 0; x < width-1; x++) {

        int r = 0;
        int g = 0;
        int b = 0;
        int pixel = colors[width * y + x];
        int red = (pixel >> 16) & 0xFF;
        int green = (pixel >> 8) & 0xFF;
        int blue = (pixel >> 0) & 0xFF;
        pixel = colors[width * y + x + 1];
        int red2 = (pixel >> 16) & 0xFF;
        int green2 = (pixel >> 8) & 0xFF;
        int blue2 = (pixel >> 0) & 0xFF;
        pixel = colors[width * (y + 1) + x];
        int red3 = (pixel >> 16) & 0xFF;
        int green3 = (pixel >> 8) & 0xFF;
        int blue3 = (pixel >> 0) & 0xFF;

        // Does the magnitude calculation for each RGB color
        r += Math.min(255, Math.sqrt((red-red2)*(red-red2) + (red-red3)*(red-red3))*2);
        g += Math.min(255, Math.sqrt((green-green2)*(green-green2) + (green-green3)*(green-green3))*2);
        b += Math.min(255, Math.sqrt((blue-blue2)*(blue-blue2) + (blue-blue3)*(blue-blue3))*2);

        // Source alpha is ignored and the result is stored in RGB_565, which keeps fewer bits per
        // channel.
        outColors[width * y + x] = 0xFF000000 |
            (r << 16)   |
            (g << 8)    |
            b;

      }
    }

    output.setPixels(outColors, 0, width, 0, 0, width, height);

    return output;
}
  /** Inverts the RGB channels, keeping alpha. */
  public static Bitmap invert(Bitmap bitmap) {
    if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
    	return null;
    }
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    Bitmap newimage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    for (int y = 0 ; y < height; y++) {
      for (int x = 0 ; x < width ; x++) {
        int pixel = bitmap.getPixel(x, y);
        // A channel of 200 becomes 55.
        newimage.setPixel(x, y, Color.argb(Color.alpha(pixel), 255-Color.red(pixel),
            255-Color.green(pixel), 255-Color.blue(pixel)));
      }
    }
    return newimage;
  }

  public static Bitmap scale(Bitmap image, float scale) {
    float width = image.getWidth() * scale;
    float height = image.getHeight() * scale;
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    // Sizes are truncated, so 101 pixels at scale 0.5 gives 50; a result below 1 pixel makes
    // createBitmap throw.
    Bitmap scaledImage = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(scaledImage);
    canvas.drawBitmap(image, matrix, paint);
    return scaledImage;
  }



}
