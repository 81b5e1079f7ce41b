/*
 * Draws onto page bitmaps measured in printer dots and hands them to a Bluetooth printer driver.
 * connect or connectTo checks the adapter, finds an address among paired devices and picks a
 * driver in openDevice. beginPage, or createPage when no job is active, sets the page size, gap
 * and direction and creates the canvas, paint and page list. print and printBitmap convert
 * millimetre arguments to dots and draw onto the current page through drawImage. startPrint sends
 * every buffered page to the driver, and recycleBuffers then clears the shared canvas, page list
 * and pageCreated flag.
 */
package app.printer2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import app.printer.PrinterBase;
import app.printer.D10Printer;
import app.printer.D20Driver;
import app.printer.PrinterDriverFactory;

import app.imaging.BitmapUtils;
import app.imaging.Logger;
import app.imaging.ThreadUtils;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmcommon.device.SupportedPrinters;

import app.printer.state.PrinterStatus;
import app.printer.state.PrinterModel;

import app.config.PrintConfig;

import printer.callback.PrinterCallback;

import java.util.LinkedList;
import java.util.Set;

public class PrintTask {
    private final Context context;
    private final PrinterCallback listener;
    private final SupportedPrinters config;

    public PrintTask(Context context, SupportedPrinters config, PrinterCallback listener) {
        this.context = context;
        this.listener = listener;
        // With no config given, a default one is built from the context.
        if (config == null) {
            config = new SupportedPrinters(context);
        }
        this.config = config;

    }

    private final int dotsPerMm = 8;


    // Pixels whose luminance is above the threshold become white, all others black.
    private static Bitmap threshold(Bitmap bitmap, int threshold) {
        if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) return null;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int result;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result = 0xFF000000;
                int pix = bitmap.getPixel(x, y);
                int pixRed = (pix >> 16) & 0xff;
                int pixGreen = (pix >> 8) & 0xff;
                int pixBlue = pix & 0xff;
                // Weighted luminance: a pixel of (200, 200, 200) gives 200 and turns white at
                // threshold 128, while a value equal to the threshold stays black. Alpha is
                // ignored and every output pixel is opaque.
                double pixelMono = pixRed * 0.3 + pixGreen * 0.59 + pixBlue * 0.11;
                if (pixelMono > threshold) result = 0xffffffff;
                // Writes into the bitmap it was given, so callers must pass a mutable bitmap.
                bitmap.setPixel(x, y, result);
            }
        }
        return bitmap;
    }


    /**
     * Set only after a successful connect. startJob reconnects to it when no driver is held.
     */
    private PrinterDevice device = null;

    public PrinterBase driver = null;


    private LinkedList<Bitmap> pages = null;
    private boolean jobStarted = false;
    private boolean pageCreated = false;

    private Canvas canvas = null;
    private Paint paint = null;


    private float gap = 0;

    private boolean paused = false;
    /**
     * Rotation in degrees. drawImage handles 0, 90, 180 and 270 and treats any other value as 0.
     */
    private int rotation = 0;

    private int direction = 0;

    /**
     * Page size in dots; the default of 800 dots is 100 mm.
     */
    private float pageHeight = 800;
    private float pageWidth = 800;

    // 0 = left/top, 1 = center, 2 = right/bottom
    private int hAlign = 0;
    private int vAlign = 0;

    private int alignFlag = 0;


    /**
     * Accepts direction codes 0 to 3 or 90, 180 and 270, and non-negative sizes in millimetres.
     * With no driver it clears the buffers and reconnects to the stored device, which gives
     * ERR_PARAMS if none is stored. With a driver it first prints any pending pages and treats
     * IsNoWork or Success as fine. It then stores the sizes in dots and creates fresh drawing
     * objects.
     */
    private PrinterStatus startJob(float width, float height, float gap, int direction) {

        if (direction != 0 &&
                direction != 1 &&
                direction != 2 &&
                direction != 3 &&
                direction != 90 &&
                direction != 180 &&
                direction != 270
        ) {
            return PrinterStatus.ERR_PARAMS;
        }
        if (width <= 0 || height <= 0 || gap < 0) return PrinterStatus.ERR_PARAMS;

        if (driver == null) {
            reset();
            PrinterStatus status = connect(device);
            if (status != PrinterStatus.IsOK) return status;
        } else {

            PrinterStatus status = startPrint();
            if (status != PrinterStatus.IsOK && status != PrinterStatus.IsNoWork && status != PrinterStatus.Success)
                return status;

        }

        // For example, a 50 mm width becomes 400 dots.
        pageHeight = toDots(height);
        pageWidth = toDots(width);
        this.gap = toDots(gap);
        this.direction = direction;

        canvas = new Canvas();
        paint = new Paint();
        pages = new LinkedList<>();
        pages.clear();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        Logger.logPlain("STARTJOB:" + "" + pageWidth + "," + pageHeight);
        return PrinterStatus.IsOK;

    }


    /**
     * Draws with no gap and ignores the region that drawImage returns.
     */
    private void drawAt(Bitmap bitmap, float x, float y, float width, float height, Paint paint) {
        drawImage(bitmap, x, y, 0, width, height, paint);
    }

    /**
     * Rotates the bitmap, offsets it by hAlign and vAlign inside the width by height box at (x, y)
     * and draws it on the canvas. It returns the left, top, width and height of a band beside the
     * image whose thickness is the gap. A null bitmap returns the given box unchanged.
     */
    private float[] drawImage(Bitmap bitmap, float x, float y, float gap, float width, float height, Paint paint) {
        float[] f = new float[4];
        if (bitmap == null) {
            f[0] = x;
            f[1] = y;
            f[2] = width;
            f[3] = height;
            return f;
        }
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        gap = Math.max(gap, 0);

        // The gap runs vertically for 0 and 180 and horizontally for 90 and 270.
        float gapWidth = gap;
        float gapHeight = 0;

        Bitmap b = null;

        switch (rotation) {
            case 0:
            default:
                b = BitmapUtils.rotate(bitmap, 0);
                gapHeight = gap;
                gapWidth = 0;
                break;

            case 180:
                b = BitmapUtils.rotate(bitmap, 180);
                gapHeight = gap;
                gapWidth = 0;
                break;

            case 90:
                b = BitmapUtils.rotate(bitmap, 90);
                break;

            case 270:
                b = BitmapUtils.rotate(bitmap, -90);
                break;

        }
        float wstart = 0;
        float hstart = 0;
        switch (hAlign) {
            case 0:
                wstart = 0;
                break;
            case 1:
                // A 400-dot box and a 300-dot image with no gap give an offset of 50; the offset
                // goes negative when the image is wider. An align value outside 0 to 2 keeps the
                // offset at 0.
                wstart = (width - (b.getWidth() + gapWidth)) / 2;
                break;
            case 2:
                wstart = width - (b.getWidth() + gapWidth);
                break;
        }
        switch (vAlign) {
            case 0:
                hstart = 0;
                break;
            case 1:
                hstart = (height - (b.getHeight() + gapHeight)) / 2;
                break;
            case 2:
                hstart = height - (b.getHeight() + gapHeight);
                break;
        }


        float left = 0;
        float top = 0;
        float w = 0;
        float h = 0;


        switch (rotation) {
            case 0:
            default:
                left = x + wstart;
                top = y + hstart;
                canvas.drawBitmap(b, left, top, paint);

                // For rotation 0 the band starts at the bottom edge of the image and spans
                // whichever is wider, the image or the box.
                left = Math.min(left, x); //数据总区域，左侧最左的点
                top = top + b.getHeight();  //上方到数据区域起始点,包含间隙
                w = Math.max(b.getWidth(), width);
                h = gapHeight;
                break;

            case 180:
                left = x + wstart;
                top = y + hstart;
                // For 180 the gap sits above the image, so the image is moved down by it.
                canvas.drawBitmap(b, left, top + gapHeight, paint);

                left = Math.min(left, x);
                w = Math.max(b.getWidth(), width);
                h = gapHeight;
                break;

            case 90:
                left = x + wstart;
                top = y + hstart;
                // For 90 the image is moved right by the gap, while for 270 the band starts at the
                // image's right edge.
                canvas.drawBitmap(b, left + gapWidth, top, paint);

                top = Math.min(top, y);
                w = gapWidth;
                h = Math.max(b.getHeight(), height);
                break;

            case 270:
                left = x + wstart;
                top = y + hstart;
                canvas.drawBitmap(b, left, top, paint);

                left = left + b.getWidth();
                top = Math.min(top, y);
                w = gapWidth;
                h = Math.max(b.getHeight(), height);
                break;
        }
        f[0] = left;
        f[1] = top;
        f[2] = w;
        f[3] = h;
        return f;
    }


    /**
     * Keeps the current page if there is one; otherwise createPage, which may start a job.
     */
    private PrinterStatus checkPage() {
        if (pages != null && pages.size() > 0 && pageCreated) {
            return PrinterStatus.IsOK;
        }
        return createPage();
    }

    /**
     * Width and height swap for quarter turns, so the crop size follows the rotated image.
     */
    private static float orientedWidth(float width, float height, int rotation) {
        if (rotation == 90 || rotation == 270)
            return height;
        else
            return width;
    }

    private static float orientedHeight(float width, float height, int rotation) {
        if (rotation == 90 || rotation == 270)
            return width;
        else
            return height;
    }


    /**
     * Rounds to the nearest dot: 12.3 mm is 98.4, which gives 98.
     */
    private int toDots(float mm) {
        return Math.round(dotsPerMm * mm);
    }

    /**
     * Static, so it blocks overlapping connects across every PrintTask instance.
     */
    private static boolean connecting = false;

    /**
     * Refuses a null device or model, and refuses to run while another connect is in progress.
     * close() first prints any pending pages and drops the previous driver. D20 and T10 share one
     * driver class, and other models get the factory's driver. A caught exception yields false,
     * and the flag is cleared afterwards.
     */
    private boolean openDevice(PrinterDevice d) {
        if (d == null || d.getModel() == null) {
            Logger.logPlain("联接打印机，参数为空");
            return false;
        }
        if (connecting) {
            Logger.logPlain("正在联接中！！！");
            return false;
        }
        connecting = true;
        boolean connected = false;
        try {
            close();
            Logger.logPlain("打印机类型：" + d.getModel().toString());
            switch (d.getModel()) {
                case D20:
                case T10:
                    driver = new D20Driver(context, listener);
                    break;
                case D10:
                    driver = new D10Printer(context, listener);
                    break;
                default:
                    break;
            }
            if (driver == null) {
                driver = PrinterDriverFactory.createDriver(this.context, listener);
            }
            // The driver stays set even when this fails; connect() clears it.
            connected = driver.connect(d);
        } catch (Exception e) {
            // a failed connection is reported as false
        }
        connecting = false;
        return connected;
    }


    /**
     * Always returns IsOK. It frees the buffers but keeps the connection.
     */
    public PrinterStatus reset() {
        recycleBuffers();
        return PrinterStatus.IsOK;
    }

    /**
     * Recycles the page bitmaps and nulls the drawing objects, so the next drawing call starts a
     * new job through checkPage.
     */
    private void recycleBuffers() {
        if (pages != null) {
            for (Bitmap page : pages) {
                page.recycle();
            }
            pages.clear();
            pages = null;
        }
        canvas = null;
        paint = null;
        jobStarted = false;
        pageCreated = false;
    }

    /**
     * Prints pending pages before disconnecting, and always returns 0.
     */
    public int close() {
        startPrint();
        if (driver != null) {
            driver.disconnect();
            driver = null;
        } else {
            Logger.logPlain("Close NULL");
        }
        return 0;
    }

    public PrinterStatus startPrint() {
        // Options for every page: the stored direction, one copy and the configured gray
        // threshold.
        Bundle options = new Bundle();
        options.putInt("PRINT_DIRECTION", direction);
        options.putInt("PRINT_COPIES", 1);
        options.putInt("IMAGE_THRESHOLD", PrintConfig.grayThreshold);
        return printPages(options);
    }

    /**
     * Sends the pages in order and stops at the first failure. The buffers are freed in every
     * case. On a failure, or with no driver, it closes the connection and returns Other. The
     * startPrint inside close() then finds no pages, so it does not recurse again.
     */
    public PrinterStatus printPages(Bundle extras) {
        if (pages == null || pages.size() <= 0) {
            recycleBuffers();
            return PrinterStatus.IsNoWork;
        }

        boolean bSuccess = false;
        if (driver != null) {
            bSuccess = true;
            for (Bitmap bmp : pages) {
                if (!driver.print(bmp, extras)) {
                    bSuccess = false;
                    break;
                }
            }
        }

        recycleBuffers();
        if (bSuccess) return PrinterStatus.Success;
        close();
        return PrinterStatus.Other;
    }


    public PrinterStatus print(Bitmap bitmap, int x, int y, int width, int height) {
        PrinterStatus s = checkPage();
        if (s != PrinterStatus.IsOK) return s;

        // 257 draws the bitmap without conversion.
        return printBitmap(bitmap, x, y, width, height, 257);

    }


    // threshold: 257 draws the bitmap as is, 256 draws it in grayscale, 0..255 converts it to black and white
    public PrinterStatus printBitmap(Bitmap bitmap, int x, int y, int width, int height, int threshold) {
        // checkPage runs before the arguments are checked, so a call with bad arguments can still
        // create a page.
        PrinterStatus s = checkPage();
        if (s != PrinterStatus.IsOK) return s;
        if (bitmap == null || width < 0 || height < 0) {
            return PrinterStatus.ERR_PARAMS;
        }
        if (threshold > 257 || threshold < 0)
            return PrinterStatus.ERR_PARAMS;

        // Width and height in millimetres become dots.
        width = toDots(width);
        height = toDots(height);
        float printWidth = orientedWidth(width, height, rotation);
        float printHeight = orientedHeight(width, height, rotation);
        if (printWidth < 0 || printHeight < 0)
            return PrinterStatus.ERR_PARAMS;

        // A zero size falls back to the bitmap's own size. A 40 mm width gives 320 dots, so a
        // 500-pixel-wide source is cropped to 320 while a 200-pixel one stays whole.
        if (printWidth <= 0)
            printWidth = bitmap.getWidth();
        if (printHeight <= 0)
            printHeight = bitmap.getHeight();
        Logger.logPlain("to:" + bitmap.getWidth() + "," + bitmap.getHeight() + "--" + printWidth + "," + printHeight);
        // The source is cropped from its top-left corner to the target size, limited to the size
        // of the source bitmap.
        Bitmap rawBitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(bitmap.getWidth(), Math.round((float) Math.ceil(printWidth))), Math.min(bitmap.getHeight(), Math.round((float) Math.ceil(printHeight))));
        if (rawBitmap == null || rawBitmap.getWidth() <= 0 || rawBitmap.getHeight() <= 0)
            return PrinterStatus.ERR_BITMAP;
        Bitmap modified = rawBitmap;
        if (threshold != 257) {
            if (threshold == 256) {

                Paint gp = new Paint();
                ColorMatrix cm = new ColorMatrix();
                // Zero saturation removes colour. The result is drawn into an RGB_565 bitmap,
                // which has no alpha channel.
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                gp.setColorFilter(filter);


                Bitmap grayBmp = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap.getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(grayBmp);
                c.drawBitmap(rawBitmap, 0, 0, gp);

                modified = grayBmp;

                x = toDots(x);
                y = toDots(y);
                drawAt(modified, x, y, width, height, paint);

            } else {
                // threshold() sets pixels in place, so it gets a mutable ARGB_8888 copy, because
                // setPixel on an immutable bitmap throws.
                modified = threshold(rawBitmap.copy(Bitmap.Config.ARGB_8888, true), threshold);
                if (modified == null) {
                    return PrinterStatus.ERR_BITMAP;
                } else {
                    x = toDots(x);
                    y = toDots(y);
                    drawAt(modified, x, y, width, height, paint);
                }
            }
        } else {
            // The position becomes dots. Unlike the crop size, the width and height given to
            // drawAt are not swapped for rotation.
            x = toDots(x);
            y = toDots(y);
            drawAt(modified, x, y, width, height, paint);
        }
        return PrinterStatus.IsOK;
    }

    public PrinterStatus connect(PrinterDevice device) {

        // Checks run in this order: null device, no-printer model, missing or disabled adapter,
        // address, and unsupported model; only then does it open the device. A failed open clears
        // the driver, and a successful one stores the device.
        PrinterStatus errState = PrinterStatus.ERR_PARAMS;
        ThreadUtils.markStart();

        Logger.logPlain("****开始联接");

        if (device == null) return errState;

        if (device.getModel() == PrinterModel.NOPRINTER) {
            errState = PrinterStatus.ERR_NOPRINTER;
            return errState;
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            errState = PrinterStatus.ERR_BTADAPTERNOTFOUND;
            return errState;
        }
        if (!btAdapter.isEnabled()) {
            errState = PrinterStatus.ERR_BTADAPTERCLOSED;
            return errState;
        }

        // With no address, the first bonded device whose name matches supplies it, and the given
        // device object is updated.
        if (TextUtils.isEmpty(device.getAddr())) {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice btDevice : pairedDevices) {
                    if (btDevice.getName() != null && btDevice.getName().equals(device.getName())) {
                        device.setAddr(btDevice.getAddress());
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(device.getAddr())) {
                errState = PrinterStatus.ERR_NOADDRESS;
                return errState;
            }
        }
        if (device.getModel() == PrinterModel.NOSUPPORT) {
            errState = PrinterStatus.ERR_NOTSUPPORT;
            return errState;
        }
        Logger.logPlain("********************准备完成:" + ThreadUtils.elapsed());
        if (!openDevice(device)) {
            Logger.logPlain("********************联接失败:" + ThreadUtils.elapsed());
            errState = PrinterStatus.Disconnected;
            driver = null;
            return errState;
        }
        Logger.logPlain("********************联接完成:" + ThreadUtils.elapsed());
        this.device = device;
        return PrinterStatus.IsOK;

    }


    public PrinterStatus connectTo(String printerName, String macAddress) {
        PrinterDevice d = new PrinterDevice(printerName, macAddress);
        return connect(d);
    }


    public PrinterStatus beginPage(float widthInMillimeters, float heightInMillimeters, float gapInMillimeters, int printDirection) {
        PrinterStatus status = startJob(widthInMillimeters, heightInMillimeters, gapInMillimeters, printDirection);
        // jobStarted is set only when the job starts with IsOK.
        if (status == PrinterStatus.IsOK) {
            jobStarted = true;
        }
        return status;
    }


    /**
     * If there is no active job, one is started from the stored page size. The stored values are
     * in dots, so they are converted back to millimetres before being passed to startJob.
     */
    public PrinterStatus createPage() {

        PrinterStatus status;
        if (canvas == null || paint == null || pages == null) {
            // The stored dot sizes go back to millimetres, so 800 dots gives 100 mm and then 800
            // dots again. jobStarted is left false to mark a job started implicitly.
            status = startJob(pageWidth / dotsPerMm, pageHeight / dotsPerMm, gap / dotsPerMm, direction);
            jobStarted = false;
            if (status != PrinterStatus.IsOK) return status;
        }

        // A page is added only when none exists or pageCreated is false. Only recycleBuffers
        // resets pageCreated, and it also drops the list, so later calls keep drawing on the same
        // page until the next print or reset.
        if (pages.size() <= 0 || !pageCreated) {

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            Bitmap pageBmp = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, conf);
            pages.add(pageBmp);
            canvas.setBitmap(pageBmp);
            // New pages start white, so areas that are not drawn on are white rather than
            // transparent.
            canvas.drawColor(Color.WHITE);
            pageCreated = true;
        }

        return PrinterStatus.IsOK;

    }


}
