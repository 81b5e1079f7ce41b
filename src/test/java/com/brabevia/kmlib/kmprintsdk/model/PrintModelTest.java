/*
 * Checks the pages a PrintModel produces for the demo label once the controller has loaded one
 * typed data record. Barcode and QR areas are read back with zxing from boxes given in 203 dpi
 * dots, and text areas are checked by counting dark pixels. The same data with an unknown ModelId
 * must find no label. Two further tests cover a bitmap-only model and picking one of several
 * labels through a dialog on a worker thread.
 */
package com.brabevia.kmlib.kmprintsdk.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;
import com.brabevia.kmlib.kmprintsdk.entity.LabelTypeEntity;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ModelEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import labelprint.LabelPrintController;
import labelprint.PrintResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sample project's label filled with typed data the way the print controller does it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintModelTest {
    static String data(String modelId) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><ModelId>" + modelId + "</ModelId>"
                + "<Text>Hello</Text><Code>20261213</Code><QRCode>https://example.org/x</QRCode></Print></Data>";
    }

    /** The pixels of a box (203 dpi dots) on white, as zxing reads them. */
    static String decode(Bitmap bmp, int x, int y, int w, int h) throws Exception {
        Bitmap white = Bitmap.createBitmap(w + 40, h + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        // The box is cut out of the page and drawn 20 px inside a white page 40 px larger.
        // Transparent pixels become white and the decoder gets a quiet zone. A box reaching past
        // the page makes createBitmap throw.
        canvas.drawBitmap(Bitmap.createBitmap(bmp, x, y, w, h), 20, 20, null);
        int[] px = new int[white.getWidth() * white.getHeight()];
        white.getPixels(px, 0, white.getWidth(), 0, 0, white.getWidth(), white.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(white.getWidth(), white.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    static int darkPixels(Bitmap bmp, int x0, int y0, int w, int h) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                int p = bmp.getPixel(x, y);
                // Red and blue must both be below 100, so a colour that is strong in either
                // channel does not count as dark.
                if (Color.alpha(p) > 128 && Color.red(p) < 100 && Color.blue(p) < 100) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void previewAndPrintPagesHoldTheTypedValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelPrintController controller = new LabelPrintController(activity, "Demo");
        assertEquals(PrintResult.SUCCESS, controller.loadData(data("1004")));
        PrintModel model = controller.printModels.get(0);

        // preview page: the 50 x 30 mm label (8 dots a mm) drawn 10 px inside a padded page
        Bitmap preview = model.getLabelPreviewBitmaps(false).get(0).m_bmp;
        // At 8 dots a millimetre, the 50 mm width is 400 dots, and the padding adds 10 on each
        // side, giving 420.
        assertEquals(400 + 20, preview.getWidth());
        // The code box sits 16 and 80 dots into the label and measures 240 × 72 dots (30 × 9 mm).
        // The 10-dot padding is added to both coordinates.
        assertEquals("20261213", decode(preview, 10 + 16, 10 + 80, 240, 72));
        assertEquals("https://example.org/x", decode(preview, 10 + 280, 10 + 16, 104, 104));
        // the typed text, inside its outline (0.5 mm clear of the dashed box)
        assertEquals(true, darkPixels(preview, 10 + 20, 10 + 12, 232, 48) > 100);

        List<PrtPage> pages = model.getLabelPrintPages(true);
        Bitmap page = pages.get(0).m_bmp;
        // The print page carries no padding, so it is exactly the label width and the same code
        // box is read without the offset.
        assertEquals(400, page.getWidth());
        // The label is 30 mm × 8 = 240 dots high, so (399, 239) is its bottom-right corner, which
        // must stay white.
        assertEquals(Color.WHITE, page.getPixel(399, 239));
        assertEquals("20261213", decode(page, 16, 80, 240, 72));
    }

    @Test
    public void dataOfAnotherLabelTypeFindsNoLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelPrintController controller = new LabelPrintController(activity, "Demo");
        // No label type matches ModelId 9, so loading fails with PRINTEXCEPTION instead of
        // producing empty pages.
        assertEquals(PrintResult.PRINTEXCEPTION, controller.loadData(data("9")));
    }

    @Test
    public void aBitmapLabelPrintsOnlyItsOwnPage() {
        PrintModel model = new PrintModel(null);
        model.mkbmpLabels(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), 0);
        Bitmap bmp = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        // This is the second call with index 0. The assertions expect one page holding this very
        // bitmap object, so the first one is no longer printed.
        model.mkbmpLabels(bmp, 0);
        List<PrtPage> pages = model.getLabelPrintPages(true);
        assertEquals(1, pages.size());
        assertEquals(bmp, pages.get(0).m_bmp);
    }

    @Test
    public void aWorkerThreadPicksOneOfSeveralLabels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelPrintController controller = new LabelPrintController(activity, "Demo");
        LabelTypeEntity type = new LabelTypeEntity();
        type.condition = new ArrayList<>();
        type.models = new ArrayList<>();
        for (String name : new String[]{"A", "B"}) {
            ModelEntity m = new ModelEntity();
            m.EntityName = name;
            m.LabelPathArr = new ArrayList<>();
            type.models.add(m);
        }
        // The type has two labels and no conditions, which leaves initPaths a choice to ask the
        // user about.
        controller.labelTypes = Collections.singletonList(type);
        PrintModel model = new PrintModel(controller);
        model.setPrintData(new DataEntity());
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                model.initPaths(activity);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        while (worker.isAlive() && ShadowDialog.getLatestDialog() == null) Thread.sleep(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tap on item 1 is posted to the list view, which picks the second label, B.
        if (dialog != null) dialog.getListView().post(() -> dialog.getListView().performItemClick(null, 1, 1));
        worker.join(5000);
        // The worker's exception, if any, is carried out through the array. The test expects none,
        // and expects the worker to have ended within 5 s.
        assertEquals(null, failure[0]);
        assertEquals(false, worker.isAlive());
    }
}
