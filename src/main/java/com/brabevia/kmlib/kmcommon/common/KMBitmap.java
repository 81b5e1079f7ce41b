/*
 * Static helpers load Android bitmaps from resources, files, content URIs, URLs and Base64 text,
 * and save them to disk with an encoding chosen by file extension. They also reshape images by
 * clipping, scaling, rotating, mirroring and converting colour config. Several pixel filters
 * produce grey, black-and-white, outlined or three-colour output, using a fixed threshold, an Otsu
 * threshold or error diffusion against a palette from getPalette. Most transforms read the source
 * and return a new bitmap, but some shortcuts return the caller's own instance when nothing would
 * change, so recycling a result can also recycle its input. The two download helpers start their
 * own threads and report only through a written file or a Handler message, never through a return
 * value.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.imaging.FileNames;
import app.imaging.KMApplication;
import app.imaging.Logger;

/**
 * 图像助手类(位图助手类)
 */
public class KMBitmap {
    /**
     * Quarter-turn rotation that stores its angle in degrees; toRotate passes that degree value
     * straight to bmpRotate.
     */
    public enum Direction implements KMEnum2.IValue {
        Direction_0(0),
        Direction_90(90),
        Direction_180(180),
        Direction_270(270);
        /**
         * Rotation in degrees, one of 0, 90, 180 or 270, fixed per constant.
         */
        private final int intId;

        Direction(int intId) {
            this.intId = intId;
        }

        /**
         * Returns degrees rather than the ordinal, so Direction_90 yields 90, not 1.
         */
        public int getvalue() {
            return this.intId;
        }

        /**
         * Maps any degree count, or a quarter-turn count from 1 to 3, onto one of the four
         * constants; any other remainder, such as 45, falls through to Direction_0.
         */
        public static Direction toDirection(int degree) {
            // Negative angles fold into the range 1..360: -90 gives 360 - 90 = 270, while -360
            // gives 360, which matches no case and so ends as Direction_0 through default.
            if (degree < 0) {
                degree = 360 - (-degree % 360);
            } else {
                // Non-negative angles wrap around a full turn, so 450 becomes 90 and 360 becomes
                // 0.
                degree = degree % 360;
            }
            switch (degree) {
                case 0:
                default:
                    return Direction_0;
                case 90:
                    return Direction_90;
                case 180:
                    return Direction_180;
                case 270:
                // The small values 1, 2 and 3 are read as quarter-turn counts, the same convention
                // bmpRotate applies to angles below 10.
                case 3:
                    return Direction_270;
                case 1:
                    return Direction_90;
                case 2:
                    return Direction_180;
            }
        }
    }

    //黑白
    public static final int PALETTE_BW = 0;
    //黑白红
    public static final int PALETTE_BWR = 1;
    //黑白黄
    public static final int PALETTE_BWY = 2;

    /**
     * 从资源文件中读取位图
     *
     * @param resourceId 资源文件id
     * @return 位图
     */
    public static Bitmap loadBmpFromResource(int resourceId) {
        // Decodes through the application's Resources. An id that cannot be decoded gives
        // BitmapFactory's null, and any thrown exception is printed and also ends in null.
        try {
            Context ctx = KMApplication.getApplication();
            Resources res = ctx.getResources();
            return BitmapFactory.decodeResource(res, resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从文件中读取位图
     *
     * @param fileNme 文件名
     * @return 位图
     */
    public static Bitmap loadBmpFromFile(String fileNme) {
        // Sample size starts at 1 (full resolution) and grows by one after each OutOfMemoryError,
        // so the loop keeps retrying at smaller decode sizes until a decode finishes or throws an
        // ordinary exception.
        int defaultRatio = 1;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 指定解码用的临时存储
        byte[] bytes = new byte[4096];
        // One 4 KB scratch buffer is handed to the decoder and reused across every retry.
        options.inTempStorage = bytes;
        do {
            try {
                // 增加inSampleSize可以缩小原图
                options.inSampleSize = defaultRatio;
                bitmap = BitmapFactory.decodeFile(fileNme, options);
                // Any decode that returns exits here, including a null result for a missing or
                // unreadable file, so such files are not retried.
                break;
            } catch (Exception e) {
                bitmap = null;
                break;
            } catch (OutOfMemoryError err) {
                defaultRatio++;
            }
        } while (true);
        return bitmap;
    }

    /**
     * 加载bitmap
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap loadBmpwithUri(Context context, Uri uri) {
        // Delegates with autoAngle false, so EXIF orientation is ignored and the pixels come back
        // as stored.
        return loadBmpwithUri(context, uri, false);
    }

    public static Bitmap loadBmpwithUri(Context context, String uri, boolean autoAngle) {
        // The autoAngle argument is passed on, so EXIF rotation is applied when it is true.
        return loadBmpwithUri(context, Uri.parse(uri), autoAngle);
    }

    public static Bitmap loadBmpwithUri(Context context, Uri uri, boolean autoAngle) {
        // Remains null if every path below fails, because exceptions are logged here rather than
        // rethrown.
        Bitmap endBmap = null;
        try {
            // A local file path is tried first so EXIF data can be read from it; URIs that
            // FileNames cannot resolve to a path fall back to the content resolver.
            String filename = FileNames.getRealFilePath(context, uri, null);
            if (!TextUtils.isEmpty(filename)) {
                // Decodes at full resolution with no sampling and no OutOfMemoryError retry,
                // unlike loadBmpFromFile.
                endBmap = BitmapFactory.decodeFile(filename);
                if (autoAngle) {
                    // readPictureDegree yields 90, 180 or 270 for rotated photos, and bmpRotate
                    // turns the image by that many degrees, swapping width and height for 90 and
                    // 270; a null decode passes through bmpRotate as null.
                    int angle = readPictureDegree(filename);
                    if (angle != 0) {
                        endBmap = bmpRotate(endBmap, angle);
                    }
                }
            } else {
                ContentResolver cr = context.getContentResolver();
                // This path never applies EXIF rotation, even when autoAngle is true.
                endBmap = MediaStore.Images.Media.getBitmap(cr, uri);
            }
        } catch (Exception ex) {
            Logger.logPlain("装入图片=" + ex.getMessage());
        }
        return endBmap;
    }

    /**
     * Reads the EXIF orientation tag of the file at path and reports the matching clockwise
     * rotation in degrees.
     */
    public static int readPictureDegree(String path) {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle; mirrored orientations, the normal
            // value and a missing tag all leave the angle at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
        }
        // An unreadable file also reports 0, so callers skip rotation instead of failing.
        return angle;
    }

    /**
     * 保存到位图
     *
     * @param context
     * @param bmp
     * @param uri
     * @return
     */
    public static boolean saveBitmapToUri(Context context, Bitmap bmp, String uri) {
        // Parses the string into a Uri and delegates, so the string must be a form FileNames can
        // turn into a path.
        return saveBitmapToUri(context, bmp, Uri.parse(uri));
    }

    public static boolean saveBitmapToUri(Context context, Bitmap bmp, Uri uri) {
        // Only URIs with a resolvable file path can be saved; a null path returns false without
        // touching storage.
        String newName = FileNames.getRealFilePath(context, uri);
        if (newName == null) {
            return false;
        }
        // The encoding is then chosen by saveBitmap from the path's extension.
        return saveBitmap(bmp, newName);
    }

    /**
     * 保存bitmap
     *
     * @param bmp
     * @param filePath
     * @return
     */
    public static boolean saveBitmap(Bitmap bmp, String filePath) {
        // A null bitmap or an empty path returns false before any file work starts.
        if (bmp == null) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // A relative path is anchored under the external storage root, so "img/a.jpg" becomes that
        // root followed by "/img/a.jpg".
        if (!filePath.startsWith("/")) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
        }
        String extName = "";
        // The extension is everything from the last dot onward, so "photo.JPG" yields ".JPG" and
        // "photo" yields none.
        int idx = filePath.lastIndexOf(".");
        if (idx > 0) {
            extName = filePath.substring(idx);
        }
        if (TextUtils.isEmpty(extName)) {
            // A path without an extension gets ".png" appended, so "scan" is written as "scan.png"
            // in PNG format.
            filePath += (".png");
            extName = ".png";
        }
        File file = new File(filePath);
        // Missing parent directories and the empty file are created before encoding; failure at
        // either step is logged and reported as false.
        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists()) {
                    if (!file.getParentFile().mkdirs()) {
                        Logger.logPlain("无法创建目录:" + filePath);
                        return false;
                    }
                }
                if (!file.createNewFile()) {
                    Logger.logPlain("无法创建文件:" + filePath);
                    return false;
                }
            } catch (IOException ex) {
                Logger.logPlain("创建文件:" + filePath + ":" + ex.getMessage());
                return false;
            }
        }
        // PNG is the fallback: an unrecognised extension such as ".bmp" keeps its name but the
        // data is PNG-encoded.
        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
        try {
            // Extension matching ignores case, so ".JPG" and ".Jpeg" both select JPEG.
            if (extName.equalsIgnoreCase(".jpg") || extName.equalsIgnoreCase(".jpeg")) {
                fmt = Bitmap.CompressFormat.JPEG;
            } else if (extName.equalsIgnoreCase(".png")) {
                fmt = Bitmap.CompressFormat.PNG;
            } else if (extName.equalsIgnoreCase(".webp")) {
                fmt = Bitmap.CompressFormat.WEBP;
            }
            // Quality 100 is passed for every format; PNG is lossless and ignores it, while JPEG
            // and WEBP encode at their highest quality. The result is compress's own success flag,
            // and any exception is logged and gives false.
            return bmp.compress(fmt, 100, new FileOutputStream(new File(filePath)));
        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }

    /**
     * 裁切位图(直接裁剪图片,不改变图片大小)
     *
     * @param bitmap 位图
     * @param width  宽度
     * @param height 高度
     * @param type   裁剪选项，0居中，1靠左，其他靠右，256缩放
     * @return 裁切后的位图
     */
    public static Bitmap toClip(Bitmap bitmap, int width, int height, int type) {
        // A null bitmap gives null, and a bitmap that already fits within width by height is
        // returned as the same instance whatever the type.
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= width && bh <= height) {
            return bitmap;
        }
        // Type 256 fits by scaling instead of cropping: a 400x200 image clipped to 100x100 takes
        // min(0.25, 0.5) = 0.25 and becomes 100x50, keeping its aspect ratio.
        if (type == 256) {
            float scaleWidth = ((float) width / bw);
            float scaleHeight = ((float) height / bh);
            float ratio = Math.min(scaleWidth, scaleHeight);
            return toScale(bitmap, ratio);
        }

        try {
            Bitmap.Config config = bitmap.getConfig();
            // The output never exceeds the source on either axis, so only an oversized axis is
            // actually cropped.
            int tempWidth = Math.min(bw, width);
            int tempHeight = Math.min(bh, height);
            Bitmap tempBitmap = Bitmap.createBitmap(tempWidth, tempHeight, config);
            Canvas canvas = new Canvas(tempBitmap);
            Rect srcRect;
            Rect dstRect;
            // Vertical cropping is always centred, whatever the type; a 100x300 source clipped to
            // 120x200 gets vOffset (300 - 200) / 2 = 50 and keeps rows 50 to 250.
            int vOffset = (bh - tempHeight) / 2;
            // For a wider source, type picks the horizontal window: a 200x100 image clipped to
            // 120x100 has offset 80, so type 1 keeps x 0..120, type 0 keeps 40..160 and any other
            // type keeps 80..200.
            if (tempWidth < bw) {
                int offset = bw - tempWidth;
                switch (type) {
                    case 1:
                        srcRect = new Rect(0, vOffset, tempWidth, vOffset + tempHeight);
                        break;
                    case 0:
                        srcRect = new Rect(offset / 2, vOffset, tempWidth + (offset / 2), vOffset + tempHeight);
                        break;
                    default:
                        srcRect = new Rect(offset, vOffset, tempWidth + offset, vOffset + tempHeight);
                        break;
                }
                dstRect = new Rect(0, 0, tempWidth, tempHeight);
            } else {
                // Here tempWidth equals bw, so offset is 0 and the full width is copied one to one
                // whatever the type; only the centred vertical slice is taken.
                int offset = tempWidth - bw;
                switch (type) {
                    case 1:
                        dstRect = new Rect(0, 0, bw, tempHeight);
                        break;
                    case 0:
                        dstRect = new Rect(offset / 2, 0, bw + (offset / 2), tempHeight);
                        break;
                    default:
                        dstRect = new Rect(offset, 0, bw + offset, tempHeight);
                        break;
                }
                srcRect = new Rect(0, vOffset, bw, vOffset + tempHeight);
            }
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            // Source and destination rectangles have equal sizes, so the window is copied without
            // scaling; the new bitmap keeps the source's config.
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            return tempBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 转换位图格式
     *
     * @param bitmap 位图
     * @param config 颜色格式
     * @return 指定颜色格式位图
     */
    public static Bitmap toConfig(Bitmap bitmap, Bitmap.Config config) {
        // Null stays null, and a bitmap already in the requested config is returned as the same
        // instance, so recycling the result then recycles the input too.
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getConfig() == config) {
            return bitmap;
        }
        try {
            // Pixels are redrawn onto a new bitmap of the same size, letting Canvas convert them
            // into the target config; memory exhaustion returns null.
            Bitmap tempBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(tempBmp);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return tempBmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 旋转图片
     *
     * @param bitmap    位图
     * @param direction 旋转角度
     * @return 旋转后的位图
     */
    public static Bitmap toRotate(Bitmap bitmap, Direction direction) {
        // Passes the enum's degree value, so Direction_90 rotates by 90; a null direction throws
        // before bmpRotate runs.
        return bmpRotate(bitmap, direction.getvalue());
    }

    /**
     * 图片旋转角度
     *
     * @param bitmap 位图
     * @param angle  旋转角度(小于10时按90度的倍数计)
     * @return 旋转后的位图
     */
    public static Bitmap bmpRotate(Bitmap bitmap, int angle) {
        if (bitmap == null) {
            return null;
        }
        // Angle 0 still returns a fresh ARGB_8888 copy through copy, so this case never hands back
        // the caller's instance.
        if (angle == 0) {
            return copy(bitmap);
        }
        Matrix m = new Matrix();
        // Values below 10 count as quarter turns: 1 becomes 90, 3 becomes 270, and -1 becomes -90.
        if (angle < 10) {
            angle *= 90;
        }
        // Rotation is about the centre, and createBitmap sizes the output to the rotated bounds,
        // so a 90 or 270 degree turn of a 300x200 image yields 200x300.
        m.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            // Filtering is on, so angles that are not multiples of 90 are resampled smoothly;
            // memory exhaustion returns null.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError ouot) {
            return null;
        }
    }

    /**
     * 复制图片
     *
     * @param bitmap 位图
     * @return 复制的新图片
     */
    public static Bitmap copy(Bitmap bitmap) {
        // Always allocates ARGB_8888 at the source size regardless of the source config; a null
        // bitmap throws here.
        Bitmap nbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        Canvas cavas = new Canvas(nbmp);
        cavas.drawBitmap(bitmap, 0, 0, p);
        return nbmp;
    }

    /**
     * 缩放图片
     *
     * @param orgBmp 位图
     * @param ratio  缩放比例
     * @return 缩放后的图片
     */
    public static Bitmap toScale(Bitmap orgBmp, float ratio) {
        // The target size is the source size times ratio, truncated: 300x200 at 0.5 gives 150x100,
        // and a width of 301 also gives 150.
        float newWidth = orgBmp.getWidth() * ratio;
        float newHeight = orgBmp.getHeight() * ratio;
        Matrix m = new Matrix();
        m.setScale(ratio, ratio);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // A ratio that truncates a side to 0 makes createBitmap throw; this overload catches
        // nothing, unlike the four-argument toScale.
        Bitmap nbmp = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        Canvas cavas = new Canvas(nbmp);
        // The scale matrix maps source pixels onto the new canvas starting at the origin, so the
        // whole image fills the new bitmap.
        cavas.drawBitmap(orgBmp, m, p);
        return nbmp;
    }

    /**
     * 缩放图片
     *
     * @param bitmap 位图
     * @param w      缩放后的宽度
     * @param h      缩放后的高度
     * @param config 颜色格式
     * @return 缩放后的图片
     */
    public static Bitmap toScale(Bitmap bitmap, int w, int h, Bitmap.Config config) {
        // Null bitmap, or both sizes negative, gives null. A negative size means derive it from
        // the other axis, and 0 means keep that source side.
        if (bitmap == null || (w < 0 && h < 0)) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = 1.0f, scaleHeight = 1.0f;
        // With a width given, 400x300 and w = 200, h = -1 gives scaleWidth 0.5 and h = 150; a
        // positive h is used as is, so the aspect ratio is not kept then.
        if (w >= 0) {
            // w = 0 with a negative h leaves scaleWidth at 1, so h comes out as the source height.
            if (w == 0) {
                w = width;
            } else {
                scaleWidth = ((float) w / width);
            }
            if (h < 0) {
                h = (int) (scaleWidth * height);
            } else {
                if (h == 0) {
                    h = height;
                }
            }
        } else {
            // Here only the height drives the size: w = -1, h = 150 on 400x300 gives scaleHeight
            // 0.5 and w = 200.
            if (h == 0) {
                h = height;
            } else {
                scaleHeight = ((float) h / height);
            }
            w = (int) (scaleHeight * width);
        }
        // An unchanged size and config returns the caller's instance, not a copy.
        if (w == width && h == height && bitmap.getConfig() == config) {
            return bitmap;
        }

        try {
            // The whole source is stretched into the full target rectangle with bitmap filtering;
            // memory exhaustion returns null.
            Bitmap tempBitmap = Bitmap.createBitmap(w, h, config);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dstRect = new Rect(0, 0, w, h);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            return tempBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 缩放图片，目标尺寸不小于原图且格式相同时直接返回原图
     *
     * @param bitmap 位图
     * @param w      宽度
     * @param h      高度
     * @param config 颜色格式
     * @return 缩放后的位图
     */
    public static Bitmap toScaleMax(Bitmap bitmap, int w, int h, Bitmap.Config config) {
        // Size rules match the four-argument toScale: a negative side is derived from the other
        // axis, and 0 keeps the source side.
        if (bitmap == null || (w < 0 && h < 0)) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = 1.0f, scaleHeight = 1.0f;
        if (w >= 0) {
            if (w == 0) {
                w = width;
            } else {
                scaleWidth = ((float) w / width);
            }
            if (h < 0) {
                h = (int) (scaleWidth * height);
            } else {
                if (h == 0) {
                    h = height;
                }
            }
        } else {
            if (h == 0) {
                h = height;
            } else {
                scaleHeight = ((float) h / height);
            }
            w = (int) (scaleHeight * width);
        }
        // Differs from toScale only here: a target at least as large as the source on both axes,
        // with the same config, returns the original, so 400x300 asked for 800x600 is not
        // enlarged. A target larger on one axis but smaller on the other is still redrawn at the
        // requested size.
        if (w >= width && h >= height && bitmap.getConfig() == config) {
            return bitmap;
        }
        try {
            Bitmap tempBitmap = Bitmap.createBitmap(w, h, config);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dstRect = new Rect(0, 0, w, h);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            return tempBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 过滤图片(先放大再缩小后重绘)
     *
     * @param bitmap 位图
     * @return 过滤后的位图
     */
    public static Bitmap filterByRescale(Bitmap bitmap) {
        // The draw filter forces anti-aliasing and bitmap filtering on the canvas below, whatever
        // flags the paint itself carries.
        PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Enlarging by 2 and then halving smooths edges; each step makes a new ARGB_8888 bitmap,
        // and integer sides come back unchanged, since (int)(w * 2 * 0.5) equals w.
        Bitmap sourceBitmap = toScale(toScale(bitmap, 2.0f), 0.5f);
        float w = sourceBitmap.getWidth();
        float h = sourceBitmap.getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The smoothed image is drawn once more, through the filtered canvas, onto a third
        // ARGB_8888 bitmap of the same size, and that bitmap is returned.
        Bitmap bitmap1 = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        canvas.setDrawFilter(mDrawFilter);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return bitmap1;
    }

    /**
     * 生成空白位图
     *
     * @return 空白位图
     */
    public static Bitmap createBlankBitmap() {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int w = 100;
        int h = 100;
        // A new ARGB_8888 bitmap starts fully transparent; filling the full 100x100 rectangle with
        // the paint's default fill style makes it opaque white.
        Bitmap newb = Bitmap.createBitmap(w, h, config);
        Canvas cvs = new Canvas(newb);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(2);
        cvs.drawRect(0, 0, 100, 100, p);
        return newb;
    }

    /**
     * 按阈值转换成黑白位图(透明像素保持不变)
     *
     * @param bitmap    位图
     * @param threshold 灰度阈值
     * @return 黑白位图
     */
    public static Bitmap toBlackWhiteBmp(Bitmap bitmap, int threshold) {
        Bitmap result = null;
        if (bitmap == null) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // A zero-sized source skips the work and returns the still-null result.
        if (height > 0 && width > 0) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[width * height];
            // Pixels are read and later written in single bulk calls, avoiding one getPixel call
            // per pixel.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pix = width * y + x;
                    int color = pixels[pix];
                    // Fully transparent pixels keep their value; every other pixel becomes opaque
                    // white or black. With weights 0.299, 0.587 and 0.114, the colour (200, 100,
                    // 50) scores 59.8 + 58.7 + 5.7 = 124.2, which is black at threshold 128.
                    if (Color.alpha(color) > 0) {
                        pixels[pix] = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 >= threshold
                                ? Color.WHITE : Color.BLACK;
                    }
                }
            }
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return result;
    }

    /**
     * 检查位图，既非透明也非黑色的像素标成红色
     *
     * @param bitmap 位图
     * @return 标记后的位图
     */
    public static Bitmap toBlackWhiteBmpCheck(Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap == null) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        if (height > 0 && width > 0) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pix = width * y + x;
                    int color = pixels[pix];
                    // Only the value 0 (transparent black) and opaque black pass unchanged; opaque
                    // white, greys and transparent pixels that carry any colour bits are all set
                    // to red.
                    if (color != 0 && color != Color.BLACK) {
                        pixels[pix] = Color.RED;
                    }
                }
            }
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return result;
    }

    /**
     * 按Adobe RGB的gamma方式转换成灰度位图
     *
     * @param bitmap 位图
     * @return 灰度位图
     */
    public static Bitmap toGrayBmpByAdobe(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Null or zero-sized input gives null. The loops use getPixel and setPixel one pixel
            // at a time, and alpha is dropped because Color.rgb always builds opaque colours.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    double red = Color.red(pixel);
                    double green = Color.green(pixel);
                    double blue = Color.blue(pixel);
                    // Channels are raised to gamma 2.2, weighted, summed and brought back with the
                    // 1/2.2 power: pure red gives 0.2973^(1/2.2) * 255 ≈ 146.9, truncated to 146.
                    int gray = (int) Math.pow(Math.pow(red, 2.2) * 0.2973 + Math.pow(green, 2.2) * 0.6274
                            + Math.pow(blue, 2.2) * 0.0753, 1 / 2.2);
                    result.setPixel(x, y, Color.rgb(gray, gray, gray));
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 转换成灰度位图(透明像素保持不变)
     *
     * @param bitmap 位图
     * @return 灰度位图
     */
    public static Bitmap toGrayBmp(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pix = y * width + x;
                    int color = pixels[pix];
                    // Transparent pixels are copied unchanged; all others become opaque grey, so
                    // (200, 100, 50) gives 124 and a half-transparent pixel loses its alpha.
                    if (Color.alpha(color) > 0) {
                        int gray = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
                        pixels[pix] = Color.rgb(gray, gray, gray);
                    }
                }
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }
        return null;
    }

    /**
     * 将完全透明的像素替换成白色
     *
     * @param bitmap 位图
     * @return 处理后的位图
     */
    public static Bitmap filterAlpha(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pix = y * width + x;
                    // Only alpha 0 is replaced with opaque white; partly transparent pixels keep
                    // both their alpha and colour.
                    if (Color.alpha(pixels[pix]) == 0) {
                        pixels[pix] = Color.WHITE;
                    }
                }
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }
        return null;
    }

    /**
     * 反色
     *
     * @param bitmap 位图
     * @return 反色后的位图
     */
    public static Bitmap toReverseBmp(Bitmap bitmap) {
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    // Alpha is carried over while each colour channel becomes 255 minus itself, so
                    // (10, 200, 255) turns into (245, 55, 0).
                    result.setPixel(x, y,
                            Color.argb(Color.alpha(pixel), 255 - Color.red(pixel), 255 - Color.green(pixel),
                                    255 - Color.blue(pixel)));
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 霓虹效果(按右侧和下方像素的梯度计算)
     *
     * @param bitmap 位图
     * @return 处理后的位图
     */
    public static Bitmap toNeonBmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The result is RGB_565, so it holds no alpha and stores each channel at reduced
        // precision.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int size = width * height;
        int[] pixels = new int[size];
        int[] newPixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The last row and column are skipped because they have no right or lower neighbour; their
        // newPixels entries stay 0 and show as black.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int pix = y * width + x;
                int color = pixels[pix];
                int red = color >> 16 & 0xff;
                int green = color >> 8 & 0xff;
                int blue = color & 0xff;
                int right = pixels[pix + 1];
                int below = pixels[x + (y + 1) * width];
                int redDx = red - (right >> 16 & 0xff);
                int redDy = red - (below >> 16 & 0xff);
                // Each channel takes the gradient magnitude against its right and lower
                // neighbours, doubled and capped at 255: red 100 beside 70 on the right and 60
                // below gives sqrt(30*30 + 40*40) = 50, so 100.
                int newRed = Math.min(255, (int) (Math.sqrt(redDx * redDx + redDy * redDy) * 2.0));
                int greenDx = green - (right >> 8 & 0xff);
                int greenDy = green - (below >> 8 & 0xff);
                int newGreen = Math.min(255, (int) (Math.sqrt(greenDx * greenDx + greenDy * greenDy) * 2.0));
                int blueDx = blue - (right & 0xff);
                int blueDy = blue - (below & 0xff);
                // Alpha is forced to fully opaque while the three new channels are packed back
                // into one ARGB int.
                newPixels[pix] = newRed << 16 | 0xff000000 | newGreen << 8
                        | Math.min(255, (int) (Math.sqrt(blueDx * blueDx + blueDy * blueDy) * 2.0));
            }
        }
        result.setPixels(newPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 裁掉位图四周的透明区域
     *
     * @param bitmap 位图
     * @return 裁切后的位图
     */
    public static Bitmap toClipReal(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width;
        int top = height;
        int right = 0;
        int bottom = 0;
        // Finds the bounding box of every pixel whose whole ARGB value is non-zero, so a
        // transparent pixel that carries colour bits still counts as content.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        Log.d("VVV", "RRR=" + left + "," + top + "," + right + "," + bottom);
        // With no qualifying pixel, left stays at width and right at 0, and the source itself is
        // returned rather than a copy.
        if (right < left) {
            return bitmap;
        }
        // Bounds are inclusive: content found only at (2,3) and (5,7) gives a 4x5 result.
        int clipWidth = right - left + 1;
        int clipHeight = bottom - top + 1;
        Bitmap result = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
        // The offset top * width + left with stride width makes setPixels copy exactly that window
        // out of the full-image array.
        result.setPixels(pixels, top * width + left, width, 0, 0, clipWidth, clipHeight);
        return result;
    }

    /**
     * 用误差扩散法转换成黑白位图
     *
     * @param bitmap 位图
     * @return 黑白位图
     */
    public static Bitmap convertGreyImgByFloyd(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Grey levels come from the fixed-point toGray and ignore alpha, so transparent pixels are
        // converted by their stored colour bits.
        int[] grays = new int[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pix = width * y + x;
                int color = pixels[pix];
                grays[pix] = toGray(Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pix = width * y + x;
                // The accumulated grey value is the quantisation error: at or above 128 the pixel
                // turns white and 255 is subtracted, otherwise it turns black and the whole value
                // carries forward.
                int error = grays[pix];
                if (error >= 128) {
                    pixels[pix] = Color.WHITE;
                    error -= 255;
                } else {
                    pixels[pix] = Color.BLACK;
                }
                // Interior pixels pass 3/8 of the error right, 3/8 below and 1/4 below-right, with
                // integer division truncating toward zero: grey 100 becomes black and adds 37, 37
                // and 25; grey 200 becomes white and adds -20, -20 and -13.
                if (x < width - 1 && y < height - 1) {
                    int part = error * 3 / 8;
                    grays[pix + 1] += part;
                    int below = (y + 1) * width + x;
                    grays[below] += part;
                    grays[below + 1] += error / 4;
                } else if (x == width - 1 && y < height - 1) {
                    grays[(y + 1) * width + x] += error * 3 / 8;
                } else if (x < width - 1 && y == height - 1) {
                    grays[pix + 1] += error / 4;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 获取灰色值
     *
     * @param red   红色值
     * @param green 绿色值
     * @param blue  蓝色值
     * @return 将颜色值转换成灰色值
     */
    public static int toGray(int red, int green, int blue) {
        // Fixed-point luminance with weights 0.3, 0.59 and 0.11 scaled by 65536; the three
        // constants sum to exactly 65536, so white (255, 255, 255) shifts back to 255, and the
        // mask keeps the result within 0..255.
        return ((red * 19661 + green * 38666 + blue * 7209) >> 16) & 0xFF;
    }

    /**
     * 获取灰色值
     *
     * @param color 颜色
     * @return 将颜色值转换成灰色值
     */
    public static int toGray(int color) {
        // Fully transparent pixels count as white (255) whatever their colour bits, unlike the
        // three-channel overload.
        if (Color.alpha(color) == 0) {
            return 255;
        }
        return toGray(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int toGrayF(int red, int green, int blue) {
        // 按0.3/0.59/0.11的权重计算灰度
        return (int) (0.3 * red + .59 * green + 0.11 * blue);
    }

    /**
     * 下载指定链接到文件
     *
     * @param url      链接路径
     * @param filePath 存放本地的路径
     */
    public static void dnldtoFile(String url, String filePath) {
        // Runs the download on a new thread and returns at once; the caller gets no signal when
        // the file is written, and failures are only logged.
        new Thread() {
            public void run() {
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    //设置连接超时为6秒
                    conn.setConnectTimeout(6000);
                    //判断请求Url是否成功
                    if (conn.getResponseCode() == 200) {
                        // Any status other than 200 is logged and no file is written.
                        InputStream inStream = conn.getInputStream();
                        // readAsFile streams the body into filePath, replacing any existing
                        // content at that path.
                        readAsFile(inStream, new File(filePath));
                    } else {
                        Logger.logPlain("请求url失败");
                    }
                } catch (Exception ex) {
                    Logger.logPlain("下载" + url + "到文件:" + ex.getMessage());
                }
            }
        }.start();
    }

    /**
     * 根据指定链接转成Bitmap
     *
     * @param url 链接路径
     */
    public static void dnldtoBitmap(String url, final Handler handler) {
        // Like dnldtoFile it returns immediately; the decoded bitmap arrives as a Message with
        // what = 1 and obj holding the bitmap, handled on the Handler's own thread.
        new Thread() {
            public void run() {
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    //设置连接超时为6秒
                    conn.setConnectTimeout(6000);
                    //判断请求Url是否成功
                    if (conn.getResponseCode() == 200) {
                        InputStream inStream = conn.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still sent to the handler.
                        Bitmap bmp = BitmapFactory.decodeStream(inStream);
                        // With a null handler the image is decoded and then discarded.
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.obj = bmp;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                        inStream.close();
                    } else {
                        Logger.logPlain("请求url失败");
                    }
                } catch (Exception ex) {
                    Logger.logPlain("下载" + url + "为图片:" + ex.getMessage());
                }
            }
        }.start();
    }

    private static void readAsFile(InputStream inputStream, File outputFile) throws Exception {
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        // Copies in 1 KB chunks until read reports -1 at end of stream, then closes both streams.
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }
        outputStream.close();
        inputStream.close();
    }

    /////////////算法转换成图片

    /**
     * 清除图片行
     *
     * @param bitmap
     * @return 清除后的二值位图
     * @throws IOException
     */
    public static Bitmap cleanLinesInImage(Bitmap bitmap) throws IOException {
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        //存放灰度值
        int[][] graymap = new int[imgWidth][imgHeight];
        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                int origin = bitmap.getPixel(i, j);
                // Each channel is brightened as 30 + 1.1 * c and capped at 255, so 0 becomes 30
                // and 200 becomes 250, lifting dark shades before grey conversion.
                int grayR = (int) (30 + 1.1 * ((origin >> 16) & 0xff));
                int grayG = (int) (30 + 1.1 * ((origin >> 8) & 0xff));
                int grayB = (int) (30 + 1.1 * ((origin) & 0xff));
                grayR = grayR >= 255 ? 255 : grayR;
                grayG = grayG >= 255 ? 255 : grayG;
                grayB = grayB >= 255 ? 255 : grayB;
                //获取最适合的灰度值
                int sum = (int) Math.pow(0.2973 * Math.pow(grayR, 2.2) + 0.6274 * Math.pow(grayG, 2.2)
                        + 0.0753 * Math.pow(grayB, 2.2), 1 / 2.2);
                // Gamma-weighted grey as in toGrayBmpByAdobe, taken from the brightened channels.
                graymap[i][j] = sum;
            }
        }
        //使用ostu算法得到阈值
        int k = ostu(graymap, imgWidth, imgHeight);
        //存放二值化的图片
        Bitmap bitmap2 = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        // Levels strictly above the Otsu threshold become opaque white and the rest opaque black;
        // graymap entries are overwritten with these colours as the pixels are set.
        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (graymap[i][j] > k) {
                    graymap[i][j] = 0xffffffff;
                } else {
                    graymap[i][j] = 0xff000000;
                }
                bitmap2.setPixel(i, j, graymap[i][j]);
            }
        }

        // The second pass removes thin black strokes: a black pixel whose two opposite neighbours,
        // horizontally, vertically or along either diagonal, are both white becomes white. Border
        // pixels are never tested, and changes are made in place, so later tests see earlier
        // removals.
        for (int i = 1; i < imgHeight - 1; i++) {
            for (int j = 1; j < imgWidth - 1; j++) {
                int pix = bitmap2.getPixel(j, i);
                if (isBlack(pix)) {
                    if ((isWhite(bitmap2.getPixel(j - 1, i)) && isWhite(bitmap2
                            .getPixel(j + 1, i)))
                            || (isWhite(bitmap2.getPixel(j, i + 1)) && isWhite(bitmap2
                            .getPixel(j, i - 1)))
                            || (isWhite(bitmap2.getPixel(j - 1, i + 1)) && isWhite(bitmap2
                            .getPixel(j + 1, i - 1)))
                            || (isWhite(bitmap2.getPixel(j + 1, i + 1)) && isWhite(bitmap2
                            .getPixel(j - 1, i - 1)))) {
                        bitmap2.setPixel(j, i, 0xffffffff);
                    }
                }
            }
        }
        return bitmap2;
    }

    /**
     * 是否是黑色
     *
     * @param color
     * @return
     */
    public static boolean isBlack(int color) {
        // A channel sum above 300 counts as not black, so isBlack and isWhite are exact opposites
        // for any colour; alpha is ignored.
        if (Color.red(color) + Color.green(color) + Color.blue(color) > 300) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否白色
     *
     * @param colorInt
     * @return
     */
    public static boolean isWhite(int colorInt) {
        // Same 300 split as isBlack: (100, 100, 101) sums to 301 and counts as white.
        if (Color.red(colorInt) + Color.green(colorInt) + Color.blue(colorInt) > 300) {
            return true;
        }
        return false;
    }

    /**
     * 是黑色或白色
     *
     * @param color
     * @return
     */
    public static int isBlackOrWhite(int color) {
        // A channel sum below 30 or above 730, out of at most 765, returns 1; (10, 10, 5) sums to
        // 25 and gives 1, while mid grey (128, 128, 128) sums to 384 and gives 0.
        if (getColorBright(color) < 30 || getColorBright(color) > 730) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 返回 color 三个数值的总和
     *
     * @param color
     * @return
     */
    public static int getColorBright(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * otsu
     *
     * @param pixelGray 灰度二维数组
     * @param w
     * @param h
     * @return
     */
    public static int ostu(int[][] pixelGray, int w, int h) {
        //灰度
        int[] graySamples = new int[256];
        // Histogram over the low byte of each entry; cleanLinesInImage supplies grey levels within
        // 0..255.
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                graySamples[pixelGray[i][j] & 0xff] += 1;
            }
        }

        float Sum = 0.0f;
        float Sumi = 0.0f;
        int max = 0;
        int t = 0;
        float Tmax = 0.0f;
        int size = w * h;


        for (int i = 0; i < 256; i++) {
            // Sumi is the total of level times count over the whole image, used to get the upper
            // class mean by subtraction.
            Sumi = Sumi + (float) i * graySamples[i];
        }

        // For each candidate level i, max counts pixels at or below i and size2 those above; the
        // between-class score max * size2 * (b1 - b2)^2 is maximised, and only a strictly greater
        // score moves t, so ties keep the lowest level.
        for (int i = 0; i < 256; i++) {
            max += graySamples[i];
            if (max != 0) {
                int size2 = size - max;
                // Once every pixel is at or below i, no upper class remains and the scan stops; an
                // image with a single grey level therefore never scores above 0 and t stays 0.
                if (size2 == 0) {
                    break;
                }
                //权重
                Sum = Sum + (float) graySamples[i] * i;
                float b1 = Sum / max;
                float b2 = (Sumi - Sum) / size2;
                float tb = (float) max * size2 * ((b1 - b2) * (b1 - b2));
                if (tb > Tmax) {
                    Tmax = tb;
                    t = i;
                }
            }

        }
        // Example: half the pixels at 50 and half at 200 score equally for every t from 50 to 199,
        // so 50 is returned and cleanLinesInImage turns the 200s white and the 50s black.
        return t;
    }

    /**
     * 镜像
     *
     * @param org  原位图
     * @param mode 0 不变，位1 左右，位2 上下，3左右上下
     * @return
     */
    public static Bitmap toMirror(Bitmap org, int mode) {
        // Mode 0 hands back the input itself, not a copy.
        if (mode == 0) {
            return org;
        }
        Bitmap bmp = org;
        // Bit 1 flips horizontally and bit 2 vertically, each producing a new bitmap; mode 3
        // applies both, which equals a 180 degree turn, while a mode with neither bit set, such as
        // 4, returns the input unchanged.
        if ((mode & 1) != 0) {
            bmp = doMirrorLeftAndRight(bmp);
        }
        if ((mode & 2) != 0) {
            bmp = doMirrorUpAndDown(bmp);
        }
        return bmp;
    }

    /**
     * 图片左右镜像
     *
     * @param mBitmap 位图
     * @return 修改后的位图
     */
    public static Bitmap doMirrorLeftAndRight(Bitmap mBitmap) {
        Bitmap mSrcBitmap = mBitmap;
        int bitmapWidth = mSrcBitmap.getWidth();
        int bitmapHeight = mSrcBitmap.getHeight();

        // The mirrored copy keeps the source's size and config.
        Bitmap mDestBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                mSrcBitmap.getConfig());
        Canvas canvasTempLeftAndRight = new Canvas(mDestBitmap);
        Paint paintLeftAndRight = new Paint();
        Matrix matrixLeftAndRight = new Matrix();
        // Scaling x by -1 maps pixel x to -x, and translating by the width brings it back into
        // view, so column x lands at width - x.
        matrixLeftAndRight.setScale(-1, 1);
        matrixLeftAndRight.postTranslate(bitmapWidth, 0);
        canvasTempLeftAndRight.drawBitmap(mBitmap, matrixLeftAndRight, paintLeftAndRight);
        return mDestBitmap;
    }

    /**
     * 图片上下镜像
     *
     * @param mBitmap 位图
     * @return 修改后的位图
     */
    public static Bitmap doMirrorUpAndDown(Bitmap mBitmap) {
        Bitmap mSrcBitmap = mBitmap;
        int bitmapWidth = mSrcBitmap.getWidth();
        int bitmapHeight = mSrcBitmap.getHeight();

        Bitmap mDestBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                mSrcBitmap.getConfig());

        Canvas canvasTempTopAndBottom = new Canvas(mDestBitmap);
        Paint paintTopAndBottom = new Paint();
        Matrix matrixTopAndBottom = new Matrix();
        // The same flip on the y axis: scaling by -1 and translating by the height puts row y at
        // height - y.
        matrixTopAndBottom.setScale(1, -1);
        matrixTopAndBottom.postTranslate(0, bitmapHeight);
        canvasTempTopAndBottom.drawBitmap(mBitmap, matrixTopAndBottom, paintTopAndBottom);
        return mDestBitmap;
    }

    /**
     * 获得调色板
     *
     * @return 调色板
     */
    public static RGBTriple[] getPalette(int paletteType) {
        // custom color palette
        if (paletteType == PALETTE_BWR) {
            // Entry order is fixed because floydSteinberg maps index 0 to black, 1 to white and 2
            // to the accent colour; -1 stored as a byte reads back as 255 through the 0xFF masks,
            // so the second entry is white.
            return new RGBTriple[]{

                    new RGBTriple(0x00, 0x00, 0x00), new RGBTriple(-1, -1, -1),

                    new RGBTriple(0xff, 0x00, 0x00),
            };
        }
        // Yellow is (255, 255, 0), again placed after black and white; any value other than
        // PALETTE_BWR and PALETTE_BWY, including PALETTE_BW, falls through to the two-entry black
        // and white palette.
        if (paletteType == PALETTE_BWY) {
            return new RGBTriple[]{new RGBTriple(0x00, 0x00, 0x00), new RGBTriple(-1, -1, -1), new RGBTriple(0xff, 0xff, 0x00),};

        }
        // default black and white palette
        return new RGBTriple[]{new RGBTriple(0x00, 0x00, 0x00), new RGBTriple(0xff, 0xff, 0xff),};

    }

    /**
     * 抖动
     */
    public static byte[][] floydSteinbergDither(RGBTriple[][] image, RGBTriple[] rgbTriples) {
        // Expects a non-empty rectangular array; the row length is read from image[0] and used for
        // every row.
        byte[][] index_image = new byte[image.length][image[0].length];
        for (int y = 0; y < image.length; y++) {
            for (int x = 0; x < image[y].length; x++) {
                RGBTriple rgb = image[y][x];
                // Each pixel first takes its nearest palette index, then its remaining per-channel
                // error is spread to neighbours not yet visited, which changes the caller's array
                // in place.
                byte idx = findNearestColor(rgb, rgbTriples);
                index_image[y][x] = idx;
                // The shifts floor negative products: a diff of -10 sends -70 >> 4 = -5 to the
                // right pixel, while a diff of +10 sends 70 >> 4 = 4.
                for (int k = 0; k < 3; ++k) {
                    // difference between true color and palette color
                    int diff = (rgb.channels[k] & 0xFF) - (rgbTriples[idx].channels[k] & 0xFF);
                    // plus 7/16 to right pixel
                    if (x + 1 < image[0].length) {
                        // plus_truncate_uchar clamps each updated channel to 0..255, so
                        // accumulated errors cannot wrap a channel around.
                        image[y][x + 1].channels[k] = plus_truncate_uchar(image[y][x + 1].channels[k], (diff * 7) >> 4);
                    }
                    if (y + 1 < image.length) {
                        if (x - 1 > 0) {
                            // plus 3/16 to bottom-left pixel
                            image[y + 1][x - 1].channels[k] = plus_truncate_uchar(image[y + 1][x - 1].channels[k], (diff * 3) >> 4);
                        }
                        // plus 5/16 to bottom pixel
                        image[y + 1][x].channels[k] = plus_truncate_uchar(image[y + 1][x].channels[k], (diff * 5) >> 4);
                        // plus 1/16 to bottom-right pixel
                        if (x + 1 < image[0].length) {
                            image[y + 1][x + 1].channels[k] = plus_truncate_uchar(image[y + 1][x + 1].channels[k], (diff >> 4));
                        }
                    }
                }
            }
        }
        return index_image;
    }

    /**
     * 抖动
     *
     * @param orgBmp 原图
     * @param tarBmp 目标
     */
    public static void floydSteinberg(Bitmap orgBmp, Bitmap tarBmp, int paletteType) {
        int x_resolution = orgBmp.getWidth();
        int y_resolution = orgBmp.getHeight();

        // image is filled as [x][y], and floydSteinbergDither walks its first index in its outer
        // loop, so its "right" and "below" neighbours are taken in that layout; index_image comes
        // back in the same [x][y] layout.
        RGBTriple[][] image = new RGBTriple[x_resolution][y_resolution];
        // get the image
        int[] pix = new int[x_resolution * y_resolution];
        orgBmp.getPixels(pix, 0, x_resolution, 0, 0, x_resolution,
                y_resolution);
        for (int x = 0; x < x_resolution; x++) {
            for (int y = 0; y < y_resolution; y++) {
                int pixel = pix[x_resolution * y + x];
                // Alpha is dropped and only the 8-bit red, green and blue channels are kept;
                // values above 127 are stored as negative bytes and masked back when read.
                RGBTriple rgb = new RGBTriple((pixel & 0x00FF0000)
                        >> 16, (pixel & 0x0000FF00) >> 8,
                        pixel & 0x000000FF);
                image[x][y] = rgb;
            }
        }


        // dither the image
        RGBTriple[] rgbTriples = getPalette(paletteType);
        byte[][] index_image = floydSteinbergDither(image, rgbTriples);
        // create new image representation
        for (int x = 0; x < index_image.length; x++) {
            for (int y = 0; y < index_image[x].length; y++) {
                byte idx = index_image[x][y];
                // Indices 0 and 1 become opaque black and white; index 2 becomes opaque red or
                // yellow according to paletteType.
                if (idx == 0) {
                    pix[x_resolution * y + x] = 0xFF000000;
                } else if (idx == 1) {
                    pix[x_resolution * y + x] = 0xFFFFFFFF;
                } else if ((idx == 2) && (paletteType == PALETTE_BWR)) {
                    pix[x_resolution * y + x] = 0xFFFF0000;
                    tarBmp.setPixel(x, y, 0x00ff0000);
                } else if ((idx == 2) && (paletteType == PALETTE_BWY)) {
                    pix[x_resolution * y + x] = 0xFFFFFF00;
                }
            }
        }
        // The whole array is written in one call covering every pixel, so tarBmp must be mutable
        // and at least as large as orgBmp.
        tarBmp.setPixels(pix, 0, x_resolution, 0, 0, x_resolution, y_resolution);

    }

    /**
     * @param pixel 将像素转换成Triple
     * @return
     */
    private static byte findNearestColor(RGBTriple pixel, RGBTriple[] rgbTriples) {
        // Starts one above the largest possible squared distance, 3 * 255 * 255, so the first
        // palette entry always becomes a candidate.
        int diff = 255 * 255 * 3 + 1;
        byte idx = 0;
        for (byte p = 0; p < rgbTriples.length; p++) {
            int rdiff = (pixel.channels[0] & 0xFF) - (rgbTriples[p].channels[0] & 0xFF);
            int gdiff = (pixel.channels[1] & 0xFF) - (rgbTriples[p].channels[1] & 0xFF);
            int bdiff = (pixel.channels[2] & 0xFF) - (rgbTriples[p].channels[2] & 0xFF);
            int ndiff = rdiff * rdiff + gdiff * gdiff + bdiff * bdiff;
            // Strict comparison keeps the earlier index on ties. Against the red palette, (200,
            // 30, 30) scores 41800 to black, 104275 to white and 4825 to red, giving index 2.
            if (ndiff < diff) {
                diff = ndiff;
                idx = p;
            }
        }
        return idx;
    }

    /**
     * 带饱和处理的+，两个加数都是unsigned char，值域[0,255]，假定和按照truncate方式处理
     *
     * @param uc1
     * @param num
     * @return
     */
    private static byte plus_truncate_uchar(byte uc1, int num) {
        // uc1 is read as unsigned, so (byte) 200 counts as 200: adding -20 gives 180, and adding
        // 60 gives 260, which is capped to 0xFF.
        int result = (uc1 & 0xFF) + num;
        // if < 0, result goes underflow, truncate.
        if (result < 0)
            return 0;
        if (result > 255)
            return (byte) 0xFF;
        // Within range, the byte sum has the same low eight bits as result, so the returned byte
        // reads back as result through a 0xFF mask.
        return (byte) (uc1 + num);
    }

    /**
     * RGB三通道颜色
     */
    public static class RGBTriple {
        // red, green, blue components
        public final byte[] channels;

        /**
         * Channels are kept as signed bytes; readers mask with 0xFF to get 0..255, and an int
         * outside that range keeps only its low byte, as -1 becomes 255. The array is final but
         * its contents are rewritten by the dither.
         */
        public RGBTriple(int r, int g, int b) {
            channels = new byte[]{(byte) r, (byte) g, (byte) b};
        }
    }

    /**
     * 按倍数放大，加框处理
     *
     * @param bitmap 要处理的位图
     * @return 处理后的位图
     */
    public static Bitmap Scale8Bitmap(Bitmap bitmap, int rate) {
        // Enlarges by whole-pixel blocks: each source pixel fills a rate by rate square, so a
        // 10x10 image at rate 8 becomes 80x80.
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        int[] pixels = new int[mWidth * mHeight];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        int mWidth2 = mWidth * rate;
        int mHeight2 = mHeight * rate;
        Bitmap bitmap2 = Bitmap.createBitmap(mWidth2, mHeight2, Bitmap.Config.ARGB_8888);
        int[] pixels2 = new int[mWidth2 * mHeight2];
        bitmap2.getPixels(pixels2, 0, mWidth2, 0, 0, mWidth2, mHeight2);

        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {

                int pixel = pixels[i * mWidth + j];
                int pp;
                // Only exact opaque white and opaque black are kept; every other value, including
                // transparent pixels, becomes red.
                if (pixel == Color.WHITE) {
                    pp = Color.WHITE;
                } else if (pixel == Color.BLACK) {
                    pp = Color.BLACK;
                } else {
                    pp = Color.RED;
                }

                for (int ii = 0; ii < rate; ii++) {
                    for (int jj = 0; jj < rate; jj++) {
                        pixels2[(i * rate + ii) * mWidth2 + (j * rate + jj)] = pp;
                    }
                }
            }
        }

        bitmap2.setPixels(pixels2, 0, mWidth2, 0, 0, mWidth2, mHeight2);

        Canvas canvas = new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        // A red outline is stroked along the outer edge of the enlarged image, on top of the block
        // pixels.
        canvas.drawRect(0, 0, mWidth2 - 1, mHeight2 - 1, paint);

        return bitmap2;
    }

    /**
     * 去点处理
     *
     * @param bmp
     * @return
     */
    public static Bitmap filterBitmapOdd(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();//获取位图的宽
        int bmpHeight = bmp.getHeight();//获取位图的高
        int size = bmpWidth * bmpHeight;
        int[] pixels = new int[size];
        int[] piexlPixels = new int[size];
        bmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        for (int i = 0; i < bmpHeight; ++i) {
            for (int j = 0; j < bmpWidth; ++j) {
                int pix = i * bmpWidth + j;
                int color = pixels[pix];
                // Tests read the original pixels while writes go to piexlPixels, so earlier
                // changes never feed later tests.
                if (j > 0 && j < bmpWidth - 1) {
                    int color1 = pixels[pix - 1];
                    int color2 = pixels[pix + 1];
                    // Within a row, a black pixel with black on both sides turns white, the next
                    // one is written black and skipped. Six blacks at the row start followed by
                    // white become B W B W B B, since column 0 is never tested and column 5 has a
                    // white right neighbour.
                    if (color1 == Color.BLACK && color == Color.BLACK && color2 == Color.BLACK) {
                        piexlPixels[pix] = Color.WHITE;
                        piexlPixels[pix + 1] = Color.BLACK;
                        ++j;
                        continue;
                    }
                }
                piexlPixels[pix] = color;

            }
        }
        // The output keeps the source's size and config; only the local reference is reassigned,
        // and the caller's bitmap is left as it was.
        bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, bmp.getConfig());
        bmp.setPixels(piexlPixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        return bmp;
    }

    /**
     * Draws bmp, scaled by scaleX and scaleY and turned by direction quarter turns, into a
     * transparent block whose padded side is a multiple of 8, then copies that block onto a canvas
     * length * 8 pixels wide and returns it; any exception gives null.
     */
    public static Bitmap P51Filter(Bitmap bmp, int width, int height, int direction, float scaleX, float scaleY, int length) {

        Canvas dc = null;
        try {
            ArrayList<Bitmap> bitsmapList;
            bitsmapList = new ArrayList<>();
            // Width of the returned bitmap in pixels: length counts 8-pixel units, so length 3
            // gives 24.
            int nBytesWidth = length * 8;

            int newWidth;
            int newHeight;
            // Directions 1 and 3 are quarter turns, so the scales swap axes: width 100, height 50,
            // scaleX 2 and scaleY 1 give newWidth 100 and newHeight 100.
            if (direction == 1 || direction == 3){
                newWidth = MathFloat(width * scaleY) ;
                newHeight = MathFloat(height * scaleX) ;
            }else {
                newWidth = MathFloat(width * scaleX) ;
                newHeight = MathFloat(height * scaleY) ;
            }
            //位图数据按8像素对齐(不足8时取8)，旋转90/270度时对齐高度，否则对齐宽度
            if (direction == 1 || direction == 3) {
                // Rounds up to a multiple of 8 with a minimum of 8: 13 becomes 8 - 5 + 13 = 16, 16
                // stays and 5 becomes 8.
                newHeight = newHeight >= 8 ? (newHeight % 8 > 0 ? 8 - newHeight % 8 + newHeight : newHeight) : 8;
            } else {
                newWidth = newWidth >= 8 ? (newWidth % 8 > 0 ? 8 - newWidth % 8 + newWidth : newWidth) : 8;
            }
            PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            Bitmap newBlockBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Matrix m = new Matrix();
            // Rotating the blank block by 90 * direction swaps its width and height for odd
            // directions, so a 100x104 block becomes 104x100 for direction 1.
            m.setRotate(90 * direction, (newBlockBitmap.getWidth()) / 2, (newBlockBitmap.getHeight()) / 2);
            Bitmap blockBitmap = Bitmap.createBitmap(newBlockBitmap, 0, 0, newBlockBitmap.getWidth(), newBlockBitmap.getHeight(), m, false);//旋转图片
            dc = new Canvas(blockBitmap);
            dc.drawColor(Color.TRANSPARENT);//块的背景设为透明
            dc.setDrawFilter(mDrawFilter);
            getPaint();
            float rectLeft_temp = 0; //内容框的左边位置
            float rectTop_temp = 0; //内容框的上边位置
            // The content box is the whole source bitmap, anchored at the origin.
            float rectHeight_temp = bmp.getHeight(); //内容框的高度
            float rectWidth = bmp.getWidth(); // 内容框的宽度

            int Left_temp = MathFloat(rectLeft_temp);
            int Top_temp = MathFloat(rectTop_temp);
            int drawImgHeight = 0;
            int drawImgWidth = 0;

            // Left_temp and Top_temp both start at 0, so the scaled offsets also stay 0 and the
            // content sits at the block origin.
            if (direction == 1 || direction == 3) {
                Left_temp = MathFloat(Left_temp * scaleY);
                Top_temp = MathFloat(Top_temp * scaleX);
            } else {
                Left_temp = MathFloat(Left_temp * scaleX);
                Top_temp = MathFloat(Top_temp * scaleY);
            }

            float rectAngel = 0;
            // Direction folds to 0, 90, 180 or 270 degrees; direction 1 gives 90, and so does 5.
            rectAngel = (direction * 90 + rectAngel) % 360;
            //根据旋转角度调整drawImgWidth 、drawImgHeight的取值
            if (rectAngel == 90 || rectAngel == 270) {
                // For quarter turns the scales swap again: a 40x20 source with scaleX 2 and scaleY
                // 1 gives an image 40 wide and 40 high.
                drawImgHeight = MathFloat(MathFloat(rectHeight_temp) * scaleX);//截取块的高
                drawImgWidth = MathFloat(MathFloat(rectWidth) * scaleY);//截取块的宽
            } else {
                drawImgHeight = MathFloat(MathFloat(rectHeight_temp) * scaleY);
                drawImgWidth = MathFloat(MathFloat(rectWidth) * scaleX);
            }

            //判断宽度高度是否合法
            if (drawImgWidth > 0 && drawImgHeight > 0) {
                // A non-positive size skips drawing altogether, and the empty block is still
                // copied out below.
                Bitmap drawImg = Bitmap.createBitmap(drawImgWidth, drawImgHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(drawImg);
                c.drawColor(Color.TRANSPARENT);//图片背景设为透明
                if (rectAngel == 90 || rectAngel == 270) {
                    // Canvas scaling lets the source be drawn with an unscaled matrix and still
                    // land at the scaled size.
                    c.scale(scaleY, scaleX);
                } else {
                    c.scale(scaleX, scaleY);
                }
                c.setDrawFilter(mDrawFilter);

                Paint paint2 = new Paint();
                paint2.setStrokeWidth(1.0f);
                paint2.setAntiAlias(true);
                paint2.setStyle(Paint.Style.FILL);

                boolean noError = true;

                // A mutable ARGB_8888 copy is drawn and then recycled in finally whether drawing
                // succeeds or not; a failed copy returns null at once.
                Bitmap tempBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                if (tempBmp == null) return null;

                try {
                    Matrix m_temp = new Matrix();
                    // getImageScaleMultiple returns 1, so this scale is identity, and the centring
                    // offsets are (rectWidth - width) / 2 = 0 because the content box equals the
                    // source size.
                    m_temp.postScale((1f / getImageScaleMultiple()),
                            (1f / getImageScaleMultiple()));

                    //使图片在绘制区域居中
                    float offSetX = (rectWidth - tempBmp.getWidth()
                            / getImageScaleMultiple()) / 2;
                    float offSetY = (rectHeight_temp - tempBmp.getHeight()
                            / getImageScaleMultiple()) / 2;
                    m_temp.postTranslate(offSetX, offSetY);

                    //将图片重新画到画布上
                    c.drawBitmap(tempBmp, m_temp, paint2);

                    m_temp.postTranslate(-offSetX, -offSetY);

                } catch (Exception ex) {
                    System.out.println("重写图像至图片异常，原因：" + ex);
                    noError = false;
                } finally {
                    if (!tempBmp.isRecycled()) {
                        tempBmp.recycle();
                    }
                }

                // A drawing exception, already printed above, ends the call with null.
                if (!noError) return null;

                Bitmap imgResult;
                Bitmap newBmp;
                Bitmap tempBmp2;

                //设置取图片的方向
                Matrix m2 = new Matrix();
                // A 0-degree rotation keeps the orientation exactly as drawn.
                m2.setRotate(0, drawImg.getWidth() / 2, drawImg.getHeight() / 2);
                imgResult = Bitmap.createBitmap(drawImg, 0, 0, drawImg.getWidth(),
                        drawImg.getHeight(), m2, false);

                //获取边框截取范围
                Rect r1 = getNewBlockRect(new Rect(0, 0, newWidth, newHeight), new Rect(Left_temp, Top_temp, Left_temp + imgResult.getWidth(), Top_temp + imgResult.getHeight()));

                //截取范围在模板里面的部分进行打印
                if (r1.isEmpty()) {
                    // No overlap between the drawn image and the block means nothing is placed
                    // into the block.
                    if (!imgResult.isRecycled()) {
                        imgResult.recycle();
                    }
                } else {
                    // Only the part inside the block is cut out, measured from the image's own
                    // origin by subtracting Left_temp and Top_temp.
                    newBmp = Bitmap.createBitmap(imgResult, r1.left - Left_temp, r1.top - Top_temp, r1.width(),
                            r1.height(), null, false);
                    if ((imgResult != null) && !imgResult.isRecycled()) {
                        imgResult.recycle();
                    }

                    Matrix m3 = new Matrix();
                    // The cut-out is turned by the same quarter turns as the block so it lines up
                    // with blockBitmap.
                    m3 .setRotate( 90*direction, (newBmp.getWidth())/2, (newBmp.getHeight())/2);
                    tempBmp2 = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), m3, false);

                    // Each entry's left and top hold the placement point for one orientation; the
                    // switch below reads rects[3] for direction 1 and rects[1] for direction 3.
                    Rect[] rects = new Rect[4];
                    rects[0] = new Rect(Math.max(Left_temp, 0), Math.max(Top_temp, 0), 0, 0);
                    rects[1] = new Rect(Math.max(Top_temp, 0), newWidth - Math.max(Left_temp, 0) - r1.width(), 0, 0);
                    rects[2] = new Rect(newWidth - Math.max(Left_temp, 0) - r1.width(), newHeight - Math.max(Top_temp, 0) - r1.height(), 0, 0);
                    rects[3] = new Rect(newHeight - Math.max(Top_temp, 0) - r1.height(), Math.max(Left_temp, 0), 0, 0);

                    Point point = new Point(0, 0);
                    switch (direction) {
                        // Any direction outside 1 to 3 uses the unrotated placement from rects[0].
                        default:
                        case 0:
                            point.x = rects[0].left;
                            point.y = rects[0].top;
                            break;
                        case 1:
                            point.x = rects[3].left;
                            point.y = rects[3].top;
                            break;

                        case 2:
                            point.x = rects[2].left;
                            point.y = rects[2].top;
                            break;

                        case 3:
                            point.x = rects[1].left;
                            point.y = rects[1].top;
                            break;
                    }

                    //防止坐标为负数
                    if (point.x < 0) {
                        point.x = 0;
                    }

                    if (point.y < 0) {
                        point.y = 0;
                    }
                    //绘图
                    dc.drawBitmap(tempBmp2, point.x, point.y, null);

                    if (!tempBmp2.isRecycled()) {
                        tempBmp2.recycle();
                    }
                }
            }

            // The final canvas is length * 8 wide and as tall as the turned block; the block is
            // drawn at the origin, so a wider block is cut off on the right and a narrower one
            // leaves transparent space.
            Bitmap blockFault = Bitmap.createBitmap(nBytesWidth, blockBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas dc2 = new Canvas(blockFault);
            dc2.drawColor(Color.TRANSPARENT);//块的背景设为透明
            dc2.setDrawFilter(mDrawFilter);
            dc2.drawBitmap(blockBitmap, 0, 0, null);

            if (!blockBitmap.isRecycled()) {
                blockBitmap.recycle();
            }
            bitsmapList.add(blockFault);
            bitsmapList.clear();
            return blockFault;
        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e);
            return null;
        }
    }

    private static Rect getNewBlockRect(final Rect blockRect, final Rect graphRect) {
        // The result stays (0, 0, 0, 0) when either rectangle is empty or they do not overlap,
        // because setIntersect leaves rc untouched when it returns false; callers test this with
        // isEmpty.
        Rect rc = new Rect(0, 0, 0, 0);
        try {
            if (blockRect.isEmpty() || graphRect.isEmpty()) {
                return rc;
            }

            if (rc.setIntersect(blockRect, graphRect))
                return rc;
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return rc;
    }

    /**
     * 浮点四舍五入取整
     */
    public static int MathFloat(float f) {
        // Rounds through the float's decimal text, so rounding uses the printed value: 2.5 gives
        // 3, 2.4999 gives 2, and HALF_UP rounds halves away from zero, so -2.5 gives -3. NaN,
        // infinity or a result beyond int range throws NumberFormatException.
        String float_f = String.valueOf(f);
        int f_int = Integer.parseInt((new BigDecimal(float_f)).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        return f_int;
    }

    public static Paint getPaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        // The default normal typeface is set only when the measured font descent is 0.
        Paint.FontMetrics fontmetrics = paint.getFontMetrics();
        if (fontmetrics.descent == 0) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
        return paint;
    }
    private static float getImageScaleMultiple() {
        // Fixed at 1, so the scaling and centring in P51Filter depend only on the source size.
        return 1;
    }

    /**
     * 调整图像
     * @param orgBmp 要调整的图像
     * @param config 颜色格式
     * @return 调整后的图像
     */
    public static Bitmap adjustBitmap(Bitmap orgBmp,Bitmap.Config config){
        // Null stays null and a matching config returns the same instance; otherwise the pixels
        // are drawn into a new bitmap of the requested config.
        if (orgBmp == null) {
            return null;
        }
        if (orgBmp.getConfig() == config) {
            return orgBmp;
        }
        Bitmap newbmp = Bitmap.createBitmap(orgBmp.getWidth(), orgBmp.getHeight(), config);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        Canvas cvs = new Canvas(newbmp);
        cvs.drawBitmap(orgBmp, 0, 0, p);
        return newbmp;

    }
    /**
     * 调整图纸
     * @param org 要调整的图像
     * @param angle 旋转角度
     * @param config 颜色格式
     * @return 调整后的图像
     */
    public static Bitmap adjustBitmap(Bitmap org,int angle,Bitmap.Config config){
        // Rotation runs first under bmpRotate's rules, where values below 10 are quarter turns and
        // 0 still copies to ARGB_8888, and a null from it passes through as null; so angle 0 with
        // ARGB_8888 returns that fresh copy.
        return adjustBitmap(bmpRotate(org,angle),config);
    }

    /**
     * 图片转成base64字符串
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap,boolean isLineFeed) {
        // A null bitmap skips encoding and returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Always encodes as lossless PNG, whatever format the bitmap came from.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps its output with newline characters; when isLineFeed is
                // false they are removed, leaving one continuous line.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                if (!isLineFeed) {
                    result = result.replaceAll("\n", "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转成图片
     * @param string
     */
    public static Bitmap stringToBitmap(String string) {

        Bitmap bitmap = null;
        try {
            String imageDataBase64 = string;
            // Keeps only the text after the first comma, which drops a data URI header ending in
            // "base64,"; with more commas only the second segment is decoded, and text with
            // nothing after its comma fails and returns null.
            if(string.contains(",")){
                imageDataBase64 = string.split(",")[1];
            }
            // Invalid Base64 throws and a null string fails at contains; both are caught and
            // return null, while bytes that are not an image give decodeByteArray's null.
            byte[] bitmapArray = Base64.decode(imageDataBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 抖动处理
     * @param colorBitmap
     */
    public static Matrix halftoning(Matrix colorBitmap) {
        return  null;
    }

}
