/*
 * Converts label print data from JSON to XML and reads XML into DataEntity records. JsonToXml
 * wraps one JSON object, or each object of a JSON array, in a Print element under a Data root, and
 * makePrintTag chooses the fields by templateId. parseXML walks the child elements of the root and
 * turns each one's sub-elements into named cells, numbering repeated Text and Code tags.
 * getData(String) exposes the parser, while getData(Activity) returns a fixed sample record.
 */
package com.brabevia.kmlib.kmprintsdk.model.dataModel;

import android.app.Activity;

import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDataModel extends BaseDataModel {

    /**
     * 把json转换为XML
     *
     * @param json json结构字符串
     * @return 符合排版客户端格式的xml字符串
     */
    public static String JsonToXml(String json) {
        // The XML declaration and the Data root are written outside the try, so input that fails
        // JSON parsing still yields a document with an empty Data element.
        StringBuilder outXmlStr = new StringBuilder();
        outXmlStr.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        outXmlStr.append("<Data>");

        try {
            // Only a leading '[' (after surrounding whitespace) counts as an array.
            if (json.trim().indexOf("[") ==0 ){// json array
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be an object, or the cast fails; JSONException aborts the
                    // loop, and "</Data>" is still appended after it.
                    outXmlStr.append(makePrintTag((JSONObject) jsonArray.get(i)));
                }
            }else {
                outXmlStr.append(makePrintTag(new JSONObject(json)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outXmlStr.append("</Data>");

        // Fed back to getData(String), a template 1001 record comes out as cells PrintType, Code,
        // Code1 and Text1 through Text6.
        return outXmlStr.toString();
    }

    /**
     * Builds one Print element. Template 1001 takes its Code from tagNumber, followed by six Text
     * lines, and template 1002 takes locationCode, followed by two Text lines. Any other
     * templateId, a missing templateId or a missing field gives an empty builder, so that record
     * adds nothing to the output.
     */
    private static StringBuilder makePrintTag(JSONObject obj) {
        StringBuilder xmlPrintStr =new StringBuilder();

        try {
            String printType = obj.getString("templateId");
            // Values are escaped before insertion, so '<' or '&' in a field stays plain text.
            switch (printType) {
                case "1001":
                    xmlPrintStr.append("<Print>");
                    xmlPrintStr.append("<PrintType>" + printType + "</PrintType>");
                    xmlPrintStr.append("<Code>" + escapeXml(obj.getString("tagNumber")) + "</Code>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("companyName")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("itemName")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("itemSpec")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("datePlacedInService")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("responsibilityDept")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("responsibilityUser")) + "</Text>");
                    break;
                // For templateId 1002 with locationCode A1, companyName X and locationDescription
                // Y, this yields a Print element holding PrintType 1002, Code A1, and two Text
                // elements X then Y.
                case "1002":
                    xmlPrintStr.append("<Print>");
                    xmlPrintStr.append("<PrintType>" + printType + "</PrintType>");
                    xmlPrintStr.append("<Code>" + escapeXml(obj.getString("locationCode")) + "</Code>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("companyName")) + "</Text>");
                    xmlPrintStr.append("<Text>" + escapeXml(obj.getString("locationDescription")) + "</Text>");
                    break;
                default:
                    return xmlPrintStr;
            }
            // A missing field throws after "<Print>" and some tags are already appended; the catch
            // discards them, so the record is left out.
            xmlPrintStr.append("</Print>");
        } catch (Exception e) {
            e.printStackTrace();
            xmlPrintStr.setLength(0);
        }
        return xmlPrintStr;
    }

    private static String escapeXml(String s) {
        // Ampersands are replaced first; replacing them after the other two would turn the
        // ampersand of an already produced &lt; into &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Returns the records, an empty list when the text cannot be parsed, or null when no builder
     * can be made or the document has no child nodes.
     */
    private List<DataEntity> parseXML(String xmlStr) {
        // Text with no "data" anywhere, in any case, is wrapped in a Data root, so a bare run of
        // sibling record elements still parses as one document.
        if (!xmlStr.toLowerCase().contains("data")) {
            xmlStr = "<?xml version='1.0' encoding='utf-8'?><Data>" + xmlStr + "</Data>";
        }
        xmlStr = xmlStr.replace("\t", "");
        List<DataEntity> dataEntities = new ArrayList<>();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE和外部实体
        try {
            // If the parser does not support this feature, the exception is ignored and parsing
            // goes on without it.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes());

        NodeList nodeList;
        try {
            Document doc = dBuilder.parse(bais);
            nodeList = doc.getChildNodes();

            if (nodeList.getLength() == 0) {
                return null;
            }

            // The first child of the document is taken as the root; a Result root is skipped by
            // descending to its first child, so a Data element inside Result is read the same way.
            Node data = nodeList.item(0);
            if (data.getNodeName().equals("Result")) {
                data = nodeList.item(0).getChildNodes().item(0);
            }

            NodeList childs = data.getChildNodes();

            for (int i = 0; i < childs.getLength(); i++) {
                Node node = childs.item(i);
                if (node.getNodeType() != Node.TEXT_NODE && node.getNodeType() != Node.COMMENT_NODE) {// 跳过文本和注释节点
                    NodeList nodes = node.getChildNodes();
                    DataEntity dataEntity = new DataEntity();
                    // Both counters are local to each record, so numbering restarts at Text1 and
                    // Code1 for every child element.
                    int textNum = 0;//<Text>
                    int codeNum=0;//<Code>
                    for (int j = 0; j < nodes.getLength(); j++) {
                        node = nodes.item(j);
                        if (node.getNodeType() != Node.TEXT_NODE && node.getNodeType() != Node.COMMENT_NODE) {
                            String fieldValue = node.getTextContent();
                            String fieldName;
                            if (node.getNodeName().equalsIgnoreCase("Text")) {

                                textNum++;
                                fieldName = "Text" + textNum;
                            }else if(node.getNodeName().equalsIgnoreCase("Code")){
                                // The first Code is stored twice, as Code and Code1; e.g. two Code
                                // elements A and B give cells Code=A, Code1=A and Code2=B.
                                if (codeNum==0)
                                {
                                    dataEntity.addCell("Code", fieldValue);
                                }
                                codeNum++;
                                fieldName = "Code" + codeNum;
                            } else {
                                // Any other element keeps its own tag name as the cell name, so a
                                // PrintType element becomes a PrintType cell.
                                fieldName = node.getNodeName();//field name

                            }
                            dataEntity.addCell(fieldName, fieldValue);
                        }
                    }
                    dataEntities.add(dataEntity);
                }
            }
        } catch (SAXException | IOException ignored) {

        }
        return dataEntities;
    }

    @Override
    public List<DataEntity> getData(Activity activity) {
        // Ignores the activity and returns one hard-coded record with printType, 1dCode, 2dCode
        // and Text cells.
        List<DataEntity> dataEntities = new ArrayList<>();
        DataEntity dataEntity = new DataEntity();
        dataEntity.addCell("printType", "zxj");
        dataEntity.addCell("1dCode", "15100000000");
        dataEntity.addCell("2dCode", "boom sa ka la ka");
        dataEntity.addCell("Text", "多意外，在大道的你与我");
        dataEntities.add(dataEntity);
        return dataEntities;
    }

    @Override
    public List<DataEntity> getData(String text) {
        return parseXML(text);
    }


    @Override
    public String getTypeName() {
        return null;
    }
}
