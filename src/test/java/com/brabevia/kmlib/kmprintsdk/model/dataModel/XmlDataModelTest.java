/*
 * Checks how XmlDataModel turns print data into rows of key-value attributes: each Print element
 * gives one DataEntity. JsonToXml first converts a JSON array of location records into that XML.
 */
package com.brabevia.kmlib.kmprintsdk.model.dataModel;

import static org.junit.Assert.assertEquals;

import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDataModelTest {

    @Test
    public void printDataNumbersTextAndCodeTags() {
        List<DataEntity> rows = new XmlDataModel().getData("<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data>"
                + "<Print><ModelId>1004</ModelId><Text>Hello</Text><Text>World</Text><Code>123</Code><QRCode>q</QRCode></Print>"
                + "<Print><ModelId>1004</ModelId><Text>Second</Text></Print></Data>");
        assertEquals(2, rows.size());
        DataEntity first = rows.get(0);
        // Keys are looked up as modelid in lower case. Repeated Text tags are numbered Text1 and
        // Text2 in order, and a single Code is found under both Code and Code1.
        assertEquals("1004", first.getAttrsValueByKey("modelid"));
        assertEquals("Hello", first.getAttrsValueByKey("Text1"));
        assertEquals("World", first.getAttrsValueByKey("Text2"));
        assertEquals("123", first.getAttrsValueByKey("Code"));
        assertEquals("123", first.getAttrsValueByKey("Code1"));
        assertEquals("q", first.getAttrsValueByKey("QRCode"));
        // Numbering starts again at Text1 in each Print element.
        assertEquals("Second", rows.get(1).getAttrsValueByKey("Text1"));
    }

    @Test
    public void jsonLocationTemplateBecomesOnePrintRow() {
        String xml = XmlDataModel.JsonToXml("[{\"templateId\":\"1002\",\"locationCode\":\"L-7\","
                + "\"companyName\":\"Acme\",\"locationDescription\":\"Shelf 3\"},{\"templateId\":\"9\"}]");
        List<DataEntity> rows = new XmlDataModel().getData(xml);
        // The second object, templateId 9 with no other fields, adds no row, so only one row
        // results.
        assertEquals(1, rows.size());
        // templateId becomes PrintType, locationCode becomes Code, companyName becomes Text1 and
        // locationDescription becomes Text2.
        assertEquals("1002", rows.get(0).getAttrsValueByKey("PrintType"));
        assertEquals("L-7", rows.get(0).getAttrsValueByKey("Code"));
        assertEquals("Acme", rows.get(0).getAttrsValueByKey("Text1"));
        assertEquals("Shelf 3", rows.get(0).getAttrsValueByKey("Text2"));
    }

    @Test
    public void jsonValueWithMarkupStaysPlainText() {
        String xml = XmlDataModel.JsonToXml("[{\"templateId\":\"1002\",\"locationCode\":\"L<7>\","
                + "\"companyName\":\"Smith & Sons\",\"locationDescription\":\"Shelf 3\"}]");
        List<DataEntity> rows = new XmlDataModel().getData(xml);
        assertEquals(1, rows.size());
        // The < and & in the values must pass through JsonToXml and parsing as plain characters
        // rather than markup.
        assertEquals("L<7>", rows.get(0).getAttrsValueByKey("Code"));
        assertEquals("Smith & Sons", rows.get(0).getAttrsValueByKey("Text1"));
    }
}
