/*
 * Describes the printed paper: its size and margins in millimetres, a grid of rows and columns
 * with their spacing, and the label direction. fromXml fills the fields from an XML node's
 * children, keyed by element name, through FieldValue.setValue. toXml writes them back through
 * FieldValue.saveFields under a new PaperInfo element. The annotation names connect the fields to
 * both directions of this mapping.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.util.Log;

import com.brabevia.kmlib.kmprintsdk.annotation.FieldValue;
import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//打印纸张
public class PaperInfo {
    @LabelAnnotation(name = "PaperName",type = "String",def="")
    public String PaperName="";        //纸张名称
    //mm单位
    @LabelAnnotation(name = "PaperWidth",type = "Float",def="0.0")
    public float PaperWidth =0;       //画布纸张宽度(毫米)
    @LabelAnnotation(name = "PaperHeight",type = "Float",def="0.0")
    public float PaperHeight =0;		//画布纸张高度（毫米）
    @LabelAnnotation(name = "MarginLeft",type = "Float",def="0.0")
    public float MarginLeft =0;       //打印左边距
    @LabelAnnotation(name = "MarginTop",type = "Float",def="0.0")
    public float MarginTop =0;
    @LabelAnnotation(name = "MarginRight",type = "Float",def="0.0")
    public float MarginRight =0;
    @LabelAnnotation(name = "MarginBottom",type = "Float",def="0.0")
    public float MarginBottom =0;
    @LabelAnnotation(name = "Rows",type = "Integer",def="0")
    public int Rows=0;               //选择多少行
    @LabelAnnotation(name = "Cols",type = "Integer",def="0")
    public int Cols=0;               //选择多少列
    @LabelAnnotation(name = "RowMargin",type = "Float",def="0.0")
    public float RowMargin=0;          //行的间距
    @LabelAnnotation(name = "ColMargin",type = "Float",def="0.0")
    public float ColMargin=0;          //列的间距
    @LabelAnnotation(name = "LabelDirection",type = "Integer",def="0")
    public int LabelDirection=0; //标签打印方向

    public void fromXml(Node node){
        final NodeList nodelist = node.getChildNodes();

        // Every child, including text and comment nodes, is handed to setValue. A child that
        // throws is logged and skipped, so the remaining children still load.
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node child = nodelist.item(i);
            try {
                FieldValue.setValue(this, child.getNodeName(), child.getTextContent());
            }catch (Exception e){
                Log.d("xml",e.getMessage());
            }
        }
    }
    public void toXml(Document doc, Node node){
        // The new element is attached to node first, and the field values are then written into
        // it.
        Element model = doc.createElement("PaperInfo");
        node.appendChild(model);
        FieldValue.saveFields(doc,model,this);
    }
}
