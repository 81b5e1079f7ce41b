/*
 * Loads label XML and checks what the print and preview passes make of it. Those passes resolve
 * element references, script, template and function formulas, and serial numbers. The tests also
 * cover a table cell surviving cloneLabel, and resizing a free-draw element. Data rows are built
 * through the data model named in kmconfig.ini. Rendered pages are checked by counting dark pixels
 * in millimetre boxes, which the helper converts to print dots.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.LabelTypeEntity;
import com.brabevia.kmlib.kmprintsdk.factory.ModelFactory;
import com.brabevia.kmlib.kmprintsdk.model.dataModel.BaseDataModel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelModelTest {

    static LabelModel loadDemo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // fromXmlStream's return value is used as the label. The empty name and the 100 × 100 size
        // given to the constructor are not what the test inspects.
        return new LabelModel("", 100, 100).fromXmlStream(context.getAssets().open("Demo/label/demo.xml"));
    }

    /** A data row as the print controller makes it: the data model named in kmconfig.ini. */
    static DataRow row(String text, String code, String qr) {
        return new DataRow(ModelFactory.getModel(BaseDataModel.class).getData("<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print>"
                + "<ModelId>1004</ModelId><Text>" + text + "</Text><Code>" + code + "</Code><QRCode>" + qr
                + "</QRCode></Print></Data>").get(0));
    }

    static int darkPixels(Bitmap label, float left, float top, float width, float height) {
        int n = 0;
        // Box edges go through mm2PrintPX, and the ranges are half-open, so a box never reads the
        // pixel row or column at its far edge.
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
        // The first path entry of the label type maps a null key to the file name.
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

    /**
     * E1 reads E2 through $E2 and the row's Text1. E2 is a serial with format No.#### starting at
     * 0041, so the expected value of E1 is "No.0041" + "-" + "ABC".
     */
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
        // The index 0 stands for the first record of this pass.
        label.eval_print(data, serials, 0);
        assertEquals("No.0041-ABC", label.getElements().get(0).data);
        Bitmap page = label.buildPrintBitmap("");
        // The bottom-left corner lies outside both elements and must stay white background.
        assertEquals(Color.WHITE, page.getPixel(0, page.getHeight() - 1));
        // The 38 × 8 mm box of E1 must hold more than 50 dark dots, so the resolved text was
        // actually drawn.
        assertTrue(darkPixels(page, 1, 1, 38, 8) > 50);

        serials.commitSerialNext();
        // After the commit, a pass with a fresh SerialSet and index 1 yields 0042, one past the
        // 0041 start.
        label.eval_print(data, new SerialSet(), 1);
        assertEquals("No.0042", label.getElements().get(1).data);
    }

    @Test
    public void templateAndFunctionFormulas() throws Exception {
        // In the Java string, \\n puts a backslash followed by n into the formula. The expected
        // result turns it into a real line break: "tea\n#77".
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

    @Test
    public void tableCellsAreSavedFilledAndPrinted() throws Exception {
        LabelModel label = new LabelModel("t", 40, 20);
        ElementTable table = new ElementTable(label, 2, 1, 1, 1, 38, 12, 0.3f, 0.3f, 1);
        table.Id = "T1";
        label.Elements.add(table);
        // getorBuildElement creates the element of the cell into ElementsB, which is the list that
        // findBElement later searches by Id.
        ElementBase cell = table.cells.getCellAt(1, 0).getorBuildElement(label.ElementsB, table);
        cell.dataType = DATATYPE.DATASOURCE;
        cell.binding.add("Text1");
        ((ElementText) cell).fontSize = 20;

        // Only the copy is evaluated and drawn, so the binding and font size of the cell must
        // survive cloneLabel.
        LabelModel back = com.brabevia.kmlib.kmprintsdk.entity.LabelXml.cloneLabel(label);
        back.eval_print(row("Hi", "1", "q"), new SerialSet(), 0);
        assertEquals("Hi", back.findBElement(cell.Id).data);
        Bitmap page = back.buildPrintBitmap("");
        // The text must land in the right-hand area of the table from 21 to 37 mm. The left-hand
        // area from 3 to 19 mm must stay empty, so the chosen cell is the second one across.
        assertTrue(darkPixels(page, 21, 3, 16, 8) > 50);
        assertEquals(0, darkPixels(page, 3, 3, 16, 8));
    }

    @Test
    public void freeDrawResizesByTheDraggedMillimetres() {
        ElementFreeDraw draw = new ElementFreeDraw(new LabelModel("", 100, 100), 0, 0, 10, 10, 1);
        // The drag is given in view pixels that are worth 5 mm, so the width goes from 10 to 15
        // mm.
        draw.incSize(draw.MM2ViewPx(5), 0);
        assertEquals(15f, draw.ElementWidth, 0.01f);
    }
}
