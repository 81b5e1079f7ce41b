/*
 * Holds printer connection and output settings: the type, the name, the direction, a PrinterFix
 * flag word and the margins. fromXml reads element children into the annotated fields through
 * FieldValue.setValue and skips text and comment nodes. toXml writes the fields back under a
 * PrinterInfo element that also carries the type as an attribute. toType reduces a command or
 * device string to a short type key.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.util.Log;

import com.brabevia.kmlib.kmprintsdk.annotation.FieldValue;
import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//目前支持打印参数
public class PrinterInfo implements Cloneable{
    @LabelAnnotation(name = "PrinterType")
    public String PrinterType="";//连接设备类型
    @LabelAnnotation(name = "PrinterName")
    public String PrinterName="";//连接设备名称

    @LabelAnnotation(name = "PrintDirect",type = "Integer",def="0")
    public  int PrintDirect=0;;//打印方向
    @LabelAnnotation(name = "PrinterFix",type = "Integer",def="0")
    public int PrinterFix=0;             //打印机的偏差值
    @LabelAnnotation(name = "leftMargin",type = "Float",def="0")
    public float leftMargin =0;
    @LabelAnnotation(name = "topMargin",type = "Float",def="0")
    public float topMargin =0;


    /**
     * The checks run in order, so the first listed substring found wins: "XD20-T10" returns "T10".
     * A null input yields "". An unmatched string is cut to its first 10 characters, so
     * "ABCDEFGHIJKL" becomes "ABCDEFGHIJ".
     */
    public static String toType(String cmd){
        if(cmd==null){
            return "";
        }
        if(cmd.contains("T10")){
            return "T10";
        }else if(cmd.contains("D20")){
            return "D20";
        }else if(cmd.contains("D30")){
            return "D30";
        }else if(cmd.contains("T20")){
            return "T20";
        }else if(cmd.contains("600C")){
            return "600C";
        }else if(cmd.contains("800C")){
            return "800C";
        }else if(cmd.contains("C168")){
            return "C168";
        }else if(cmd.contains("Seaory")){
            return "Seaory";
        }
        else{
            return cmd.length()>10?cmd.substring(0,10):cmd;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The fields are only Strings and primitives, so this field-by-field copy leaves the clone
        // independent of the original.
        return super.clone();
    }

    public void fromXml(Node node){
        final NodeList nodelist = node.getChildNodes();
        for (int i = 0; i < nodelist.getLength(); i++) {
            Node child = nodelist.item(i);
            if(child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.COMMENT_NODE) {
                continue;
            }
            try {
                FieldValue.setValue(this, child.getNodeName(), child.getTextContent());
            }catch (Exception e){
                Log.d("xml",e.getMessage());
            }
        }
    }
    /**
     * Bit 0x0800 of PrinterFix marks left expand and bit 0x0400 marks right expand, so a
     * PrinterFix of 0x0C00 sets both.
     */
    public boolean isLeftExpand(){
        return (PrinterFix & 0x0800)!=0;
    }
    public boolean isRightExpand(){
        return (PrinterFix & 0x0400)!=0;
    }
    public Element toXml(Document doc, Node node){
        Element model = doc.createElement("PrinterInfo");
        node.appendChild(model);
        model.setAttribute("type", PrinterType);
        FieldValue.saveFields(doc, model, this);
        return model;
    }
}
