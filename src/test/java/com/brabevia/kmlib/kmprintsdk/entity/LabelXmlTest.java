/*
 * Checks how LabelXml loads a label file according to its type. An .xml written by LabelToXmlFile
 * comes back with its name, id, size and elements, and an .xlsd text file gives a name, a size and
 * URL-encoded contents line by line. A .png becomes the background of a label sized from its
 * pixels. sample() builds the label with &, % and non-ASCII text, so the XML round trip must
 * escape and restore those characters.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBarcode2d;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementText;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelXmlTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static LabelModel sample() {
        LabelModel label = new LabelModel("货架 A&B", 40, 25);
        label.ModelId = "1004";
        ElementText text = new ElementText(label, "单价 5% + tax", 1, 1, 30, 6, 0, 1, 1);
        text.Id = "E1";
        label.Elements.add(text);
        ElementBarcode2d qr = new ElementBarcode2d(label, "https://example.com/?a=1&b=2", 30f, 5f, 9, 9, 1);
        qr.Id = "E2";
        label.Elements.add(qr);
        return label;
    }

    @Test
    public void xmlFileRoundTripKeepsHeaderAndElements() throws Exception {
        File file = new File(dir.getRoot(), "shelf.xml");
        assertTrue(LabelXml.LabelToXmlFile(sample(), file));
        LabelModel back = LabelXml.loadLabelFromFile(file.getPath());
        assertEquals("货架 A&B", back.LabelName);
        assertEquals("1004", back.ModelId);
        assertEquals(40f, back.Width, 0f);
        assertEquals(2, back.Elements.size());
        assertEquals("单价 5% + tax", back.Elements.get(0).content);
        // The second element must come back as ElementBarcode2d, so its type is restored from the
        // file and not only its content.
        assertTrue(back.Elements.get(1) instanceof ElementBarcode2d);
        assertEquals("https://example.com/?a=1&b=2", back.Elements.get(1).content);
        assertEquals(9f, back.Elements.get(1).ElementWidth, 0f);
        // with no .png beside it, the preview picture is the label drawn at 203 dpi
        assertEquals(320, LabelXml.loadPngFromPath(file.getPath()).getWidth());
    }

    @Test
    public void xlsdLinesGiveNameSizeAndContent() throws Exception {
        File file = new File(dir.getRoot(), "shelf.xlsd");
        // Line one is the name, line two is width x height, and the rest is element XML whose
        // content is URL-encoded: A%26B decodes to A&B.
        Files.write(file.toPath(), ("Shelf\n60x35\n<Label><element type=\"6\"><id>E1</id><content>A%26B</content>"
                + "</element><element type=\"1\"><id>E2</id><content>42</content></element></Label>\n")
                .getBytes(StandardCharsets.UTF_8));
        LabelModel back = LabelXml.loadLabelFromFile(file.getPath());
        assertEquals("Shelf", back.LabelName);
        assertEquals(60f, back.Width, 0f);
        assertEquals(35f, back.Height, 0f);
        assertEquals("A&B", back.Elements.get(0).content);
        assertEquals("42", back.Elements.get(1).content);
    }

    @Test
    public void pngBecomesBackgroundOfAnEighthSize() throws Exception {
        File file = new File(dir.getRoot(), "scan.png");
        Bitmap bmp = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LabelModel back = LabelXml.loadLabelFromFile(file.getPath());
        // Dividing 160 × 80 pixels by 8 gives 20 × 10. That matches 203 dpi per millimetre (203 /
        // 25.4 ≈ 8), which also gives the 40-wide label its 320-pixel preview.
        assertEquals(20f, back.Width, 0f);
        assertEquals(10f, back.Height, 0f);
        assertNotNull(back.backGroundBMP);
        // A path that does not exist gives null rather than an exception.
        assertNull(LabelXml.loadLabelFromFile(new File(dir.getRoot(), "none.xml").getPath()));
    }
}
