/*
 * Builds a LabelEntity from label XML with a pull parser. A header or element start tag met
 * outside any section opens one, and every start tag inside it is read as text and set by tag name
 * through FieldValue.setValue on the header or the current element. The element's numeric type
 * attribute picks its subclass through getTypeEntity, and its end tag appends it to elements in
 * document order. Other start tags outside a section are ignored.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.util.Xml;

import com.brabevia.kmlib.kmprintsdk.annotation.FieldValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LabelEntity {
    public LabelHeaderEntity header;
    public List<ElementBase> elements = new ArrayList<ElementBase>();
    public List<PrinterParamEntry> printerparms;
    public boolean sorted = false;
    public int curtextidx = 0;
    public static LabelEntity getLabelEntityByInputStream(InputStream inputStream,
                                                          String encoding) throws Exception {
        LabelEntity result = new LabelEntity();
        XmlPullParser pullparser = Xml.newPullParser();
        pullparser.setInput(inputStream, encoding);
        int type = pullparser.getEventType();

        boolean headerin = false;
        boolean elemtin = false;
        ElementBase elemt = null;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {

                case XmlPullParser.START_TAG:
                    String nodeName = pullparser.getName();
                    if (nodeName != null) {
                        if (!headerin && !elemtin) {
                            if ("header".equals(nodeName)) {
                                headerin = true;
                                result.header = new LabelHeaderEntity();
                            } else if ("element".equals(nodeName)) {
                                elemtin = true;
                                // parseInt throws NumberFormatException when the type attribute is
                                // missing or not a number.
                                int elementType = Integer.parseInt(pullparser.getAttributeValue(null, "type"));
                                elemt = getTypeEntity(elementType);
                            }
                        } else {
                            // nextText leaves the parser on the field's end tag, which next() then
                            // skips, so field end tags never reach the END_TAG branch; a nested
                            // header or element tag inside a section is treated as a field, and a
                            // field with child tags makes nextText throw.
                            String value = pullparser.nextText();
                            FieldValue.setValue(headerin ? result.header : elemt, nodeName, value);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endName = pullparser.getName();
                    if (endName != null) {
                        if ("header".equals(endName)) {
                            headerin = false;
                        }
                        if ("element".equals(endName)) {
                            elemtin = false;
                            if (!(elemt instanceof KmElementUndef)) {
                                result.elements.add(elemt);
                            }
                            elemt = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            type = pullparser.next();
        }
        // elements is created with the entity, so only a missing header fails here; a label with
        // no elements passes.
        if (result.header == null || result.elements == null) {
            throw new Exception("标签中打印类型xml缺少header或者elements节点");
        }
        return result;

    }

    /**
     * 依类型编号获取对象
     */
    private static ElementBase getTypeEntity(int type) throws Exception {
        ElementBase result = null;
        ElementBase.ELEMENTTYPE etype;
        // Numbers 1 to 7 map to the subclasses below and the matching ELEMENTTYPE is written to
        // the new element; any other number throws.
        switch (type) {
            case 5:
                result = new KmElementTable();
                etype = ElementBase.ELEMENTTYPE.TABLE;
                break;
            case 6:
                result = new KmElementText();
                etype = ElementBase.ELEMENTTYPE.TEXT;
                break;
            case 1:
                result = new KmElementCode1D();
                etype = ElementBase.ELEMENTTYPE.BARCODE1D;
                break;
            case 2:
                result = new KmElementCode2D();
                etype = ElementBase.ELEMENTTYPE.BARCODE2D;
                break;
            case 3:
                result = new KmElementPicture();
                etype = ElementBase.ELEMENTTYPE.IMAGE;
                break;
            case 4:
                result = new KmElementLine();
                etype = ElementBase.ELEMENTTYPE.LINE;
                break;
            case 7:
                result = new KmElementRect();
                etype = ElementBase.ELEMENTTYPE.SHAPE;
                break;
            default:
                throw new Exception("没发现该元素类型，请检查你的打印方法文件中的打印类型");
        }
        result.type = etype;
        return result;
    }
}
