/*
 * Converts LabelModel objects to and from XML, and loads labels or preview bitmaps from files
 * chosen by extension. Serialization builds an empty DOM document, lets the model fill it via
 * toXml, and has an identity Transformer write it to a file or a string; parsing goes through
 * LabelModel.fromXmlStream. An .xlsd file is line-based: the label name, then the size, then the
 * XML content on one line, then a Base64 preview image. The loaders catch parse and I/O errors,
 * log them, and return null or a partly loaded model rather than throwing.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import app.imaging.BitmapUtils;
import app.imaging.Logger;
import app.imaging.ToastUtil;

import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class LabelXml {
    /**
     * Returns true only after the transformer has written the whole document to xmlfile; a parser
     * or transformer failure returns false.
     */
    public static boolean LabelToXmlFile(LabelModel label, File xmlfile){
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            label.toXml(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(xmlfile));
            return true;
        }catch (ParserConfigurationException | TransformerException e){
            e.printStackTrace();
            return false;
        }
    }
    public static String LabelToXmlString(LabelModel label){
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            label.toXml(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
            // Bytes are turned into text with the platform default charset; an error yields ""
            // rather than null.
            return outputStream.toString();
        }catch (ParserConfigurationException | TransformerException e){
            e.printStackTrace();
            return "";
        }
    }
    public static LabelModel XmlStrToLabel(String s){
        LabelModel n=null;
        try {
            // The XML is read back as platform-default bytes, matching LabelToXmlString; any parse
            // error, including a null string, gives null.
            n=new LabelModel("", -1, -1).fromXmlStream(new ByteArrayInputStream(s.getBytes()));
        }
        catch (Exception e){
            return null;
        }
        return n;
    }
    public static LabelModel cloneLabel(LabelModel _m){
        // A deep copy made by a round trip through XML, so fields that toXml does not write are
        // not copied; a failed serialization hands "" to the parser.
        return XmlStrToLabel(LabelToXmlString(_m));
    }
    private static LabelModel loadFromXlsd(LabelModel n,String filepath) {
        try {
            // The stream is passed on, and loadXlsdFromStream closes it once every line has been
            // read.
            return  loadXlsdFromStream(n,new FileInputStream(filepath));
        }catch (FileNotFoundException e){
            Logger.logPlain("LOAD XLSD="+e.getMessage());
            return null;
        }
    }
    private static LabelModel loadFromXml(LabelModel n,String filepath) {
        // Without a model to fill, a fresh 100 by 100 one is created to parse into.
        if(n==null)n=new LabelModel("", 100, 100);
        File f=new File(filepath);
        if(!f.exists()){
            // A missing file shows a toast and returns null; parse errors return null silently.
            ToastUtil.show("读取XML文件错误");
            return null;
        }
        try {
            return n.fromXmlStream(new FileInputStream(f));
        }catch (Exception e){
            return null;
        }
    }
    public static LabelModel loadLabelFromFile(String filepath){
        return loadLabelFromFile(filepath,null);
    }
    /**
     * Dispatches on extension: .png becomes the background of the given or a new model, while
     * .xlsd and .xml are parsed. Any other extension, an empty path or a missing file returns
     * null.
     */
    public static LabelModel loadLabelFromFile(String filepath, LabelModel n){
        Logger.logPlain("装入标签["+filepath+"]");
        if(TextUtils.isEmpty(filepath))return null;
        if (!new File(filepath).exists()){
            Logger.logPlain("文件为空:"+filepath);
            return  null; }
        try{
            if(filepath.endsWith(".png")) {
                Bitmap bitmap=loadPngFromPath(filepath);
                if(bitmap==null)return null;
                // Size is the pixel count divided by 8; a 400x240 bitmap makes a 50 by 30 label.
                if(n==null) n=new LabelModel("",bitmap.getWidth()/8.0F,bitmap.getHeight()/8.0F);
                // A model passed in keeps its own size; only its background bitmap is set.
                n.backGroundBMP=bitmap;
                return n;
            } else if(filepath.endsWith(".xlsd")){
                return loadFromXlsd(n,filepath);
            }else if(filepath.endsWith(".xml")){
                return loadFromXml(n,filepath);
            }
        } catch (Exception jex) {
            Logger.logErrorDefault("解析JSON"+jex.getMessage());
        }

        return null;
    }
    /**
     * Image files are decoded downsampled, .xlsd uses its Base64 fourth line, and .xml prefers a
     * sibling .png before rendering the parsed label; other extensions return null.
     */
    public static Bitmap loadPngFromPath(String filepath){
        if(TextUtils.isEmpty(filepath))return null;
        Bitmap bp=null;
        if(filepath.endsWith(".png")||filepath.endsWith(".jpg")||filepath.endsWith(".ppp")){
            return BitmapUtils.decodeFileDownsampled(filepath);
        }else if(filepath.endsWith(".xlsd")) {
            List<String > rows = new ArrayList<>();
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(filepath), "UTF8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    rows.add(line);
                }
                inputStreamReader.close();

                // 第四行为预览图
                if (rows.size() > 3) {
                    String pngData = rows.get(3);
                    // Malformed Base64 throws IllegalArgumentException, which is caught below, and
                    // bytes that BitmapFactory cannot decode give null.
                    byte[] decodeData = Base64.decode(pngData, Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
                }
            } catch (IOException | IllegalArgumentException ignored) {
                Logger.logPlain("9001-读取预览图失败:" + ignored.getMessage());
            }
        }else if(filepath.endsWith(".xml")) {
            // Every ".xml" in the path is replaced, so a/b.xml/c.xml becomes a/b.png/c.png.
            String pngpath=filepath.replace(".xml", ".png");
            if(new File(pngpath).exists()) {
                return BitmapUtils.decodeFileDownsampled(pngpath);
            }
            LabelModel n=loadFromXml(null,filepath);
            if(n!=null) bp=n.createLabelBitmap();
        }
        return bp;
    }

    /**
     * Reads every line before building anything; a model passed in keeps its name and size,
     * otherwise lines one and two supply them.
     */
    public static LabelModel loadXlsdFromStream(LabelModel n,InputStream fileStream){
        java.util.List<String> rows = new java.util.ArrayList<>();
        try {
            InputStreamReader reader_Stream = new InputStreamReader(fileStream, "UTF8");
            BufferedReader reader = new BufferedReader(reader_Stream);
            String line = null;
            while ((line = reader.readLine()) != null) {
                rows.add(line);
            }
            reader_Stream.close();

            // 图形描述信息
            if (n == null) {
                String labelName = rows.get(0);
                // Splits on '|' or 'x', so "40x30" gives width 40 and height 30. A missing line or
                // non-numeric part throws and is caught below, returning null because n is still
                // null.
                String[] arr = rows.get(1).split("[|x]");
                float w = Float.parseFloat(arr[0]);
                float h = Float.parseFloat(arr[1]);
                n = new LabelModel(labelName, w, h);
            }

            // 更新图形内容
            if (rows.size() > 2) {
                // The result of fromXmlStream is not used; n itself is what gets returned.
                n.fromXmlStream(new ByteArrayInputStream(rows.get(2).getBytes()));
            } else {
                Logger.logPlain("读取XLSD,内容出错:");
                // A file with only the header lines returns the model without content.
                return n;
            }

            // 检查预览图
            if (rows.size() > 3) {
                try {
                    String pngData = rows.get(3);
                    byte[] decodeData = Base64.decode(pngData, Base64.DEFAULT);
                    Bitmap b = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
                    if (b == null) Logger.logPlain("无图片");
                } catch (Exception ex) {
                    Logger.logPlain("无图片" + ex.getMessage());
                }
            }
            return n;
        } catch (Exception jex) {
            // A failure after n exists returns that partly loaded model, not null.
            Logger.logPlain("读取XLSD,内容出错:"+jex.getMessage());
        }
        return n;
    }
}
