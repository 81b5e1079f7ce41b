package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.LabelTypeEntity;
import com.brabevia.kmlib.kmprintsdk.factory.ModelFactory;
import com.brabevia.kmlib.kmprintsdk.model.dataModel.BaseDataModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelModelTest {

    static LabelModel loadDemo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new LabelModel("", 100, 100).fromXmlStream(context.getAssets().open("Demo/label/demo.xml"));
    }

    /** A data row as the print controller makes it: the data model named in kmconfig.ini. */
    static DataRow row(String text, String code, String qr) {
        return new DataRow(ModelFactory.getModel(BaseDataModel.class).getData("<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print>"
                + "<ModelId>1004</ModelId><Text>" + text + "</Text><Code>" + code + "</Code><QRCode>" + qr
                + "</QRCode></Print></Data>").get(0));
    }

    /** Part of the label bitmap (mm box) on white, as zxing sees it. */
    static String decode(Bitmap label, float left, float top, float width, float height) throws Exception {
        UnitConvert.setCurPrintDPI(203);
        int x = UnitConvert.mm2PrintPX(left), y = UnitConvert.mm2PrintPX(top);
        int w = UnitConvert.mm2PrintPX(width), h = UnitConvert.mm2PrintPX(height);
        Bitmap white = Bitmap.createBitmap(w + 40, h + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(Bitmap.createBitmap(label, x, y, w, h), 20, 20, null);
        int[] pixels = new int[white.getWidth() * white.getHeight()];
        white.getPixels(pixels, 0, white.getWidth(), 0, 0, white.getWidth(), white.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(white.getWidth(), white.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    static int darkPixels(Bitmap label, float left, float top, float width, float height) {
        int n = 0;
        for (int y = UnitConvert.mm2PrintPX(top); y < UnitConvert.mm2PrintPX(top + height); y++) {
            for (int x = UnitConvert.mm2PrintPX(left); x < UnitConvert.mm2PrintPX(left + width); x++) {
                int p = label.getPixel(x, y);
                if (Color.alpha(p) > 128 && Color.red(p) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void sampleLabelLoadsWithItsBoundElements() throws Exception {
        // the label type of the sample project picks this label for its ModelId
        LabelTypeEntity type = LabelTypeEntity.getPropListEntityForReader(RuntimeEnvironment.getApplication(), "Demo").get(0);
        assertEquals("ModelId", type.condition.get(0).getName());
        assertEquals("demo.xml", type.models.get(0).LabelPathArr.get(0).get(null));
        LabelModel label = loadDemo();
        assertEquals(type.condition.get(0).getValue(), label.ModelId);
        assertEquals("demo", label.LabelName);
        assertEquals("1004", label.ModelId);
        assertEquals(50f, label.Width, 0f);
        assertEquals(5, label.getElements().size());
        ElementBase text = label.getElements().get(0);
        assertTrue(text instanceof ElementText);
        assertEquals(DATATYPE.DATASOURCE, text.dataType);
        assertEquals("Text1", text.name);
        assertEquals(Collections.singletonList("Text1"), text.binding);
        assertEquals("T10", label.printerInfo.PrinterType);
    }

    @Test
    public void previewShowsTypedTextBarcodeAndQr() throws Exception {
        LabelModel label = loadDemo();
        label.eval_preview(row("Hello", "20261213", "https://example.org/x"), true, 0);
        Bitmap bmp = label.createPreviewBitmap();
        assertEquals(UnitConvert.mm2PrintPX(50), bmp.getWidth());
        assertEquals("Hello", label.getElements().get(0).data);
        assertTrue(darkPixels(bmp, 2, 1, 30, 7) > 50);
        assertEquals("20261213", decode(bmp, 2, 10, 30, 9));
        assertEquals("https://example.org/x", decode(bmp, 35, 2, 13, 13));
    }

    static final String SERIAL_LABEL = "<Label><header><LabelName>s</LabelName><ModelId>7</ModelId>"
            + "<Width>40</Width><Height>20</Height></header>"
            + "<element type=\"6\"><id>E1</id><ElementLeft>1</ElementLeft><ElementTop>1</ElementTop>"
            + "<ElementWidth>38</ElementWidth><ElementHeight>8</ElementHeight><dataType>2</dataType>"
            + "<binding>$E2,Text1</binding><formula>js:$E2 + '-' + Text1.toUpperCase()</formula>"
            + "<useSize>0</useSize><fontSize>14</fontSize></element>"
            + "<element type=\"6\"><id>E2</id><ElementLeft>1</ElementLeft><ElementTop>11</ElementTop>"
            + "<ElementWidth>38</ElementWidth><ElementHeight>8</ElementHeight><dataType>1</dataType>"
            + "<serialName>T.S1</serialName><serialFormat>No.####</serialFormat><serialPos>0041</serialPos>"
            + "</element></Label>";

    @Test
    public void printPassResolvesReferencesFormulasAndSerials() throws Exception {
        LabelModel label = new LabelModel("", 100, 100).fromXmlStream(
                new java.io.ByteArrayInputStream(SERIAL_LABEL.getBytes("UTF-8")));
        DataRow data = row("abc", "1", "q");
        SerialSet serials = new SerialSet();
        label.eval_print(data, serials, 0);
        assertEquals("No.0041-ABC", label.getElements().get(0).data);
        Bitmap page = label.buildPrintBitmap("");
        assertEquals(Color.WHITE, page.getPixel(0, page.getHeight() - 1));
        assertTrue(darkPixels(page, 1, 1, 38, 8) > 50);

        serials.commitSerialNext();
        label.eval_print(data, new SerialSet(), 1);
        assertEquals("No.0042", label.getElements().get(1).data);
    }

    @Test
    public void templateAndFunctionFormulas() throws Exception {
        String xml = "<Label><header><Width>40</Width><Height>20</Height></header>"
                + "<element type=\"6\"><id>E1</id><dataType>2</dataType><binding>Text1,Code</binding>"
                + "<formula>{{Text1}}\\n#{{Code}}</formula></element>"
                + "<element type=\"6\"><id>E2</id><dataType>2</dataType><binding>Text1</binding>"
                + "<formula>fn:toUpperCase</formula></element></Label>";
        LabelModel label = new LabelModel("", 100, 100).fromXmlStream(
                new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        label.eval_preview(row("tea", "77", "q"), false, 0);
        assertEquals("tea\n#77", label.getElements().get(0).data);
        assertEquals("TEA", label.getElements().get(1).data);
    }
}
