package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.imaging.Logger;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmprintsdk.annotation.FieldValue;
import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.DataTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A label: header (size in mm, names, data source), printer and paper settings, and its elements.
 * <p>
 * File form: a root element holding {@code <header>} (LabelHeaderEntity tag names), one
 * {@code <PrinterInfo type="...">} per printer type, {@code <PaperInfo>}, the page elements as
 * {@code <element type="ELEMENTTYPE ordinal">}, and the hidden members of tables and composites
 * under {@code <ElementsB>}.
 * <p>
 * Bitmaps are drawn at the printer resolution {@link #PageDpi}, one pixel a printer dot.
 */
public class LabelModel {
    @LabelAnnotation(name = "LabelName", type = "String", def = "")
    public String LabelName = "";
    @LabelAnnotation(name = "ModelId", name2 = "LabelId", type = "String", def = "")
    public String ModelId = "";
    @LabelAnnotation(name = "Width", type = "Float", def = "0")
    public float Width;
    @LabelAnnotation(name = "Height", type = "Float", def = "0")
    public float Height;
    @LabelAnnotation(name = "scale", type = "Float", def = "1")
    public float scale = 1;
    @LabelAnnotation(name = "backGroundBMP", type = "IMAGE")
    public Bitmap backGroundBMP;
    @LabelAnnotation(name = "DataSourcePath", type = "String", def = "")
    public String DataSourcePath = "";
    /** ModelId of the rows a table import adds under each row (TableImportFragment). */
    @LabelAnnotation(name = "childModelIds", type = "String", def = "")
    public String childModelIds = "";
    /** Field names of those added rows, in table-column order. */
    @LabelAnnotation(name = "datafieldName", type = "ListString")
    public List<String> datafieldName = new ArrayList<>();
    @LabelAnnotation(name = "PrintDensity", type = "Integer", def = "0")
    public int PrintDensity;
    @LabelAnnotation(name = "PrintSpeed", type = "Integer", def = "0")
    public int PrintSpeed;
    @LabelAnnotation(name = "PrintQuality", type = "Integer", def = "0")
    public int PrintQuality;
    @LabelAnnotation(name = "PaperType", type = "Integer", def = "0")
    public int PaperType;

    /** Printer resolution the bitmaps are drawn at (dots per inch). */
    public int PageDpi = 203;
    /** Next element number handed out by ElementBase.mkid. */
    public int nextid = 1;
    /** Index among the text elements of the one whose size the user adjusts. */
    public int curTextIdx;
    /** Data XML template with the label's input fields (MainActivity). */
    public String defaultXml;
    public DataTable dataTable = new DataTable();

    public PrinterInfo printerInfo = new PrinterInfo();
    public List<PrinterInfo> printerInfos = new ArrayList<>();
    public PaperInfo paperInfo = new PaperInfo();

    /** Elements on the page, in drawing order. */
    public List<ElementBase> Elements = new ArrayList<>();
    /** Elements held by tables and composites, reached through findBElement. */
    public List<ElementBase> ElementsB = new ArrayList<>();

    public LabelModel(String name, float widthMm, float heightMm) {
        LabelName = name;
        Width = widthMm;
        Height = heightMm;
    }

    public List<ElementBase> getElements() {
        return Elements;
    }

    /**
     * Element for an {@code <element type="N">} node: N is the ELEMENTTYPE ordinal; null for
     * types without a class (UNDEF, OBJECT).
     */
    private ElementBase newElement(int type) {
        // values()[type] throws for a negative or out-of-range number. readElements catches that
        // and skips the node.
        switch (ElementBase.ELEMENTTYPE.values()[type]) {
            case BARCODE1D: return new ElementBarcode1d(this);
            case BARCODE2D: return new ElementBarcode2d(this);
            case IMAGE: return new ElementImage(this);
            case LINE: return new ElementLine(this);
            case TABLE: return new ElementTable(this);
            case TEXT: return new ElementText(this);
            case SHAPE: return new ElementShape(this);
            case LOGO: return new ElementLogo(this);
            case COMPOSITE: return new ElementComposite(this);
            case FREEDRAW: return new ElementFreeDraw(this);
            case RING: return new ElementRing(this);
            case RFID: return new ElementRfid(this);
            case PARAMETER: return new ElementParam(this);
            case HOT: return new ElementHot(this);
            default: return null;
        }
    }

    private void readElements(Node parent, List<ElementBase> into) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only direct children named element are read. For the root, this keeps the members
            // nested under ElementsB out of Elements.
            if (node.getNodeType() != Node.ELEMENT_NODE || !"element".equals(node.getNodeName())) {
                continue;
            }
            ElementBase e;
            try {
                e = newElement(Integer.parseInt(((Element) node).getAttribute("type")));
            } catch (RuntimeException ex) {
                Logger.logPlain("未知元素类型:" + ((Element) node).getAttribute("type"));
                continue;
            }
            if (e == null) {
                continue;
            }
            e.fromXml(node);
            // Keeps nextid above every loaded Index, hidden members included, so new elements get
            // unused numbers. For example, Indexes 3 and 7 leave nextid at 8.
            if (e.Index >= nextid) {
                nextid = e.Index + 1;
            }
            into.add(e);
        }
    }

    /**
     * Reads the label from XML into this model and returns it; a stream that is not XML throws
     * IOException.
     */
    public LabelModel fromXmlStream(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Forbidding DOCTYPE stops the file from declaring entities, so none can be
                // expanded or fetched.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not supported by this parser; entities are left unexpanded and unresolved below
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any external entity that still gets through resolves to empty text instead
                    // of being loaded.
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        } finally {
            // The stream is closed on every path, so callers must not reuse it.
            in.close();
        }
        Element root = doc.getDocumentElement();
        // The lists are cleared only after a successful parse, so a file that is not XML leaves
        // the model unchanged.
        Elements.clear();
        ElementsB.clear();
        printerInfos.clear();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            switch (node.getNodeName()) {
                case "header": {
                    NodeList fields = node.getChildNodes();
                    for (int j = 0; j < fields.getLength(); j++) {
                        Node field = fields.item(j);
                        if (field.getNodeType() == Node.ELEMENT_NODE) {
                            // Header fields absent from the file keep their current values, since
                            // nothing resets them.
                            FieldValue.setValue(this, field.getNodeName(), field.getTextContent());
                        }
                    }
                    break;
                }
                case "PrinterInfo": {
                    PrinterInfo info = new PrinterInfo();
                    info.fromXml(node);
                    // The type attribute is used only when the body gave no PrinterType.
                    if (TextUtils.isEmpty(info.PrinterType)) {
                        info.PrinterType = ((Element) node).getAttribute("type");
                    }
                    printerInfos.add(info);
                    break;
                }
                case "PaperInfo":
                    paperInfo.fromXml(node);
                    break;
                case "ElementsB":
                    readElements(node, ElementsB);
                    break;
            }
        }
        // Page elements are read after the loop from the root's own children, and their file order
        // becomes the drawing order.
        readElements(root, Elements);
        if (!printerInfos.isEmpty()) {
            // printerInfo becomes the same object as the first list entry, so a change to one
            // shows in the other. Without PrinterInfo nodes, the previous printerInfo stays.
            printerInfo = printerInfos.get(0);
        }
        if (!TextUtils.isEmpty(DataSourcePath)) {
            // An unreadable source leaves dataTable empty, and the load still succeeds.
            dataTable.setDatasource(DataSourcePath);
        }
        return this;
    }

    /**
     * Writes the label as the root element of doc, in the form fromXmlStream reads.
     */
    public void toXml(Document doc) {
        // fromXmlStream accepts any root name, so only this writer fixes "Label".
        Element root = doc.createElement("Label");
        doc.appendChild(root);
        Element header = doc.createElement("header");
        root.appendChild(header);
        FieldValue.saveFields(doc, header, this);
        // With no per-type settings, the single printerInfo is written. A reload then returns it
        // as the list's first entry.
        if (printerInfos.isEmpty()) {
            printerInfo.toXml(doc, root);
        }
        for (PrinterInfo info : printerInfos) {
            info.toXml(doc, root);
        }
        paperInfo.toXml(doc, root);
        for (ElementBase e : Elements) {
            e.toXml(doc, root);
        }
        // The ElementsB node is written only when there are hidden members.
        if (!ElementsB.isEmpty()) {
            Element hidden = doc.createElement("ElementsB");
            root.appendChild(hidden);
            for (ElementBase e : ElementsB) {
                e.toXml(doc, hidden);
            }
        }
    }

    /**
     * Settings for the given printer type (PrinterInfo.toType of the printer name); the label's
     * first printer settings when it has none for that type.
     */
    public PrinterInfo getPrinterInfo(String brand) {
        String type = PrinterInfo.toType(brand);
        for (PrinterInfo info : printerInfos) {
            // An empty type never matches, so it falls back to printerInfo.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(PrinterInfo.toType(info.PrinterType))) {
                return info;
            }
        }
        return printerInfo;
    }

    public ElementBase findBElement(String id) {
        if (id == null) {
            return null;
        }
        for (ElementBase e : ElementsB) {
            // The first element with that Id wins.
            if (id.equals(e.Id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Page element with the given id, or else the given name ("$key" bindings).
     */
    public ElementBase findFrontByIdName(String key) {
        // An Id match wins over a name match, even when the name match comes earlier in the list.
        for (ElementBase e : Elements) {
            if (key.equals(e.Id)) {
                return e;
            }
        }
        for (ElementBase e : Elements) {
            if (key.equals(e.name)) {
                return e;
            }
        }
        return null;
    }

    public void replaceElementsB(String id, ElementBase element) {
        for (int i = 0; i < ElementsB.size(); i++) {
            // Replaces the first element with that Id. When none has it, the element is appended.
            if (ElementsB.get(i).Id.equals(id)) {
                ElementsB.set(i, element);
                return;
            }
        }
        ElementsB.add(element);
    }

    /**
     * Top-left corner (mm) of the first free spot of widthMm x heightMm on the label, scanning
     * from the top-left in 1 mm steps; the origin when nothing is free. The callers' placement
     * rule is not told apart.
     */
    public PointF findAvailablePlace(float widthMm, float heightMm, int placeRule) {
        // Tries rows top to bottom and each row left to right, so the topmost, then leftmost, free
        // spot wins. For example, a 20 x 10 block on a 50 x 30 label is tried at (0,0) … (30,0),
        // then at (0,1). A block larger than the label is never tried and gets the origin.
        for (float y = 0; y + heightMm <= Height; y += 1) {
            for (float x = 0; x + widthMm <= Width; x += 1) {
                boolean free = true;
                for (ElementBase e : Elements) {
                    if (e.hasIntersect(new RectF(x, y, x + widthMm, y + heightMm))) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    return new PointF(x, y);
                }
            }
        }
        return new PointF(0, 0);
    }

    /**
     * Fills the elements from the row for the preview; with rebuild the element bitmaps are
     * redrawn with the new data.
     */
    public void eval_preview(DataRow row, boolean rebuild, int rownum) {
        for (ElementBase e : Elements) {
            e.eval_preview(row, rownum);
            if (rebuild) {
                e.buildBitmap();
            }
        }
    }

    /**
     * Fills the elements from the row for printing. An element bound to another one ("$id") waits
     * until that one is filled, so the passes repeat while some element is left and the last pass
     * filled one.
     */
    public void eval_print(DataRow row, SerialSet serialSet, int rownum) {
        for (ElementBase e : Elements) {
            // Reset first so flags left from the previous row do not skip elements.
            e.isevaluated = false;
        }
        boolean progress = true;
        // Stops after a pass that fills nothing. Elements whose binding never resolves, such as
        // two elements bound to each other, stay unfilled but are still redrawn below.
        while (progress) {
            progress = false;
            for (ElementBase e : Elements) {
                if (!e.isevaluated && e.eval_print(row, serialSet, rownum)) {
                    // overrides such as ElementTable's answer true without marking themselves
                    e.isevaluated = true;
                    progress = true;
                }
            }
        }
        for (ElementBase e : Elements) {
            e.buildBitmap();
        }
    }

    private Bitmap drawElements(boolean whiteBackground) {
        // Set before the sizes below so they convert at this label's dpi.
        UnitConvert.setCurPrintDPI(PageDpi);
        // At least 1 pixel each way, since createBitmap rejects zero sizes. For example, 40 mm at
        // 203 dpi is about 320 pixels.
        int w = Math.max(1, UnitConvert.mm2PrintPX(Width));
        int h = Math.max(1, UnitConvert.mm2PrintPX(Height));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (whiteBackground) {
            canvas.drawColor(Color.WHITE);
        }
        for (ElementBase e : Elements) {
            // Elements with isPrint off are left out of every picture, the preview included.
            if (e.isPrint) {
                e.draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * The label as filled by eval_preview, on a transparent page so a background image can show
     * under it.
     */
    public Bitmap createPreviewBitmap() {
        return drawElements(false);
    }

    /**
     * The label as filled by eval_print, black on white, one pixel a printer dot.
     *
     * @param pageid page name of the print job (not used for the bitmap)
     */
    public Bitmap buildPrintBitmap(String pageid) {
        return drawElements(true);
    }

    /**
     * Picture of the label as designed (no data), on white.
     */
    public Bitmap createLabelBitmap() {
        // Overwrites the content of whatever row the preview last showed.
        eval_preview(null, true, 0);
        return drawElements(true);
    }

    /**
     * Page for the label's RFID elements: their write commands in m_cmds (the bitmap is set by
     * the caller).
     */
    public PrtPage buildRFIDCmdsFromLabel(String pageid) {
        PrtPage page = new PrtPage();
        for (ElementBase e : Elements) {
            if (e instanceof ElementRfid) {
                // Commands follow the page order of the RFID elements.
                page.m_cmds.addAll(((ElementRfid) e).buildRFIDCmd(pageid));
            }
        }
        return page;
    }
}
