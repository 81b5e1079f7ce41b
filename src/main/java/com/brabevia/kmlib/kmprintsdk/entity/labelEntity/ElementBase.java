/*
 * Models one element placed on a printable label, such as text, barcode, image, table or line, and
 * converts its geometry between millimetres and on-screen pixels. Position and size are stored in
 * millimetres; the view helpers multiply them by the current zoom scale and add the canvas offset
 * from setRect, swapping width and height when the element is rotated a quarter turn. The eval
 * methods turn the element's data type into its display string in data, reading constants,
 * data-source columns, other elements, serial counters, dates or device values. Subclasses draw by
 * filling the bitmaps through buildBitmap, and the element is written to and read from XML element
 * by element.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.imaging.ScriptEvaluator;
import app.imaging.Coordinates;
import app.imaging.Logger;
import app.imaging.BitmapUtils;
import app.imaging.ByteFormatter;
import app.imaging.ToastUtil;

import com.brabevia.kmlib.kmprintsdk.annotation.FieldValue;
import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;
import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for label elements, cloneable for copy and paste and serializable with its bitmaps
 * and owner reference.
 */
public class ElementBase implements Cloneable, Serializable {
    private static final long serialVersionUID = 8057296295458660158L;
    @LabelAnnotation(def = "0", name = "Index", type = "Integer")
    public int Index;
    @LabelAnnotation(name = "id")
    public String Id = "";
    @LabelAnnotation(name = "parentID")
    public String parentID;
    @LabelAnnotation(name = "Title")
    public String Title = "";
    @LabelAnnotation(name = "name")
    public String name = "";
    @LabelAnnotation(name = "content", name2 = "_content", type = "UTF8String")
    public String content = "";
    public String editContent = "";
    @LabelAnnotation(name = "formula", name2 = "FormatContent", type = "String")
    public String formula;
    @LabelAnnotation(def = "0", name = "Mirror", type = "Integer")
    public int Mirror;
    @LabelAnnotation(def = "0", name = "Rotation", type = "Integer")
    public int Rotation;
    @LabelAnnotation(def = "0", name = "ElementLeft", name2 = "RectLabelLeft", type = "Float")
    public float ElementLeft;
    @LabelAnnotation(def = "0", name = "ElementTop", name2 = "RectLabelTop", type = "Float")
    public float ElementTop;
    @LabelAnnotation(def = "0", name = "ElementWidth", name2 = "tempWidth", type = "Float")
    public float ElementWidth;
    @LabelAnnotation(def = "0", name = "ElementHeight", name2 = "tempHeight", type = "Float")
    public float ElementHeight;
    @LabelAnnotation(def = "0", name = "serialPos")
    public String serialPos = "0";
    @LabelAnnotation(def = "1", name = "serialStep", type = "Integer")
    public int serialStep = 1;
    @LabelAnnotation(def = "0", name = "deviceinfoAttr", type = "Integer")
    public int deviceinfoAttr = 0;
    @LabelAnnotation(def = "0", name = "keyAttr", type = "Integer")
    public int keyAttr = 0;
    @LabelAnnotation(def = "true", name = "isPrint", type = "Boolean")
    public boolean isPrint = true;
    @LabelAnnotation(def = "false", name = "isLock", type = "Boolean")
    public boolean isLock = false;
    @LabelAnnotation(name = "keyServer")
    public String keyServer;
    @LabelAnnotation(def = "0", name = "backgroundTransparency", type = "Integer")
    public int backgroundTransparency;

    /**
     * Leaves type UNDEF and dataType and binding null, so fromXml or the caller must fill them
     * before eval_do runs.
     */
    public ElementBase(LabelModel owner) {
        m_owner = owner;
    }

    /**
     * Creates a constant-content element whose size is in millimetres, taking the type description
     * as its default Title.
     */
    public ElementBase(LabelModel owner, ELEMENTTYPE type, String content, float left, float top, float width,
            float height, float scale) {
        m_owner = owner;
        this.type = type;
        dataType = DATATYPE.CONSTANT;
        this.content = content;
        binding = new ArrayList<>();
        this.scale = scale;
        ElementLeft = left;
        ElementTop = top;
        ElementWidth = width;
        ElementHeight = height;
        if (type != null) {
            Title = type.desp;
        }
    }

    public ELEMENTTYPE type = ELEMENTTYPE.UNDEF;//元素类型
    public LabelModel m_owner;//对象所属画布

    public float scale = 1.0f;//缩放比例

    /**
     * Applies the zoom before the unit conversion, so at scale 2 a 10 mm edge comes out as twice
     * the pixels of 10 mm.
     */
    public float MM2ViewPx(float mm){
        return UnitConvert.MM2Px(mm * scale);
    }
    /**
     * Inverse of MM2ViewPx: converts view pixels to millimetres and then removes the zoom.
     */
    public float ViewPx2MM(float vpx){
        return UnitConvert.Px2MM(vpx) / scale;
    }

    /**
     * Values below 90 are treated as quarter-turn indexes and reduced modulo 4; larger values are
     * read as degrees, so 450 gives 1 and a non-right angle such as 135 gives 0.
     */
    public int normalizeRotation(int rot) {
        if (rot < 90) {
            return rot % 4;
        }
        switch (rot % 360) {
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
        }
        return 0;
    }

    //旋转后宽高是否互换
    public boolean isVertical(){
        int rot = Rotation;
        return rot != 0 && rot != 2 && rot != 180;
    }

    /**
     * The width as seen on screen is the stored height when the element is turned, so a new
     * on-screen width is written into ElementHeight in that case.
     */
    public void setRWidth(float value){
        float mm = ViewPx2MM(value);
        if(isVertical()){
            ElementHeight = mm;
        }else{
            ElementWidth = mm;
        }
    }

    public float RWidth(){
        float vpx = MM2ViewPx(isVertical() ? ElementHeight : ElementWidth);
        return vpx;
    }

    public void setRHeight(float value){
        float mm = ViewPx2MM(value);
        if(isVertical()){
            ElementWidth = mm;
        }else{
            ElementHeight = mm;
        }
    }
    public float RHeight(){
        float vpx = MM2ViewPx(isVertical() ? ElementWidth : ElementHeight);
        return vpx;
    }

    //元素在视图中设计尺寸的百分比
    public float changeScale(float px, float scale){
        return px / this.scale * scale;
    }

    /**
     * View-pixel offset of the canvas origin, added to every on-screen edge; set by setRect and
     * reset to zero by fromXml.
     */
    public int m_px;
    public int m_py;

    /**
     * Screen edges combine the zoomed millimetre position with the canvas offset; RectRight and
     * RectBottom add the rotated size, so they stay correct after a quarter turn.
     */
    public float RectLeft(){
        return MM2ViewPx(ElementLeft) + m_px;
    }
    public float RectTop(){
        return MM2ViewPx(ElementTop) + m_py;
    }
    public int m_realtop;
    public int m_realheight;

    public float RectRight(){
        return RectLeft() + MM2ViewPx(isVertical() ? ElementHeight : ElementWidth);
    }
    public float RectBottom(){
        return RectTop() + MM2ViewPx(isVertical() ? ElementWidth : ElementHeight);
    }

    //设置元素在画布中设计的左上角
    public void setRect(int x, int y) {
        m_px = x;
        m_py = y;
    }

    //召唤创建位图，只有自己知道如何绘制
    public void buildBitmap() {
    }

    public Bitmap normalBmp;//正常位图
    public Bitmap rotatedBmp;//正常位图旋转后的位图

    /**
     * Changing the zoom invalidates the cached bitmaps, so they are rebuilt immediately at the new
     * scale.
     */
    public void changeScale(float scale){
        this.scale = scale;
        buildBitmap();
    }
    /**
     * The increment is in millimetres and goes to whichever stored dimension appears as the
     * on-screen width.
     */
    public void incWidth(float inc){
        if(isVertical()){
            ElementHeight += inc;
        }else{
            ElementWidth += inc;
        }
    }
    public void incHeight(float inc){
        if(isVertical()){
            ElementWidth += inc;
        }else{
            ElementHeight += inc;
        }
    }

    /**
     * Unlike incWidth and incHeight, this takes view-pixel increments from a drag and converts
     * them to millimetres before adding.
     */
    public void incSize(float incWidth, float incHeight){
        if(isVertical()){
            ElementHeight += ViewPx2MM(incWidth);
            ElementWidth += ViewPx2MM(incHeight);
        }else{
            ElementWidth += ViewPx2MM(incWidth);
            ElementHeight += ViewPx2MM(incHeight);
        }
    }

    //设置占位尺寸
    public void setSize(float wideth, float height){
        // Clamps both dimensions to at least 1 mm so an element can never collapse to zero or a
        // negative size.
        if(height < 1.0f) height = 1.0f;
        if(wideth < 1.0f) wideth = 1.0f;
        ElementWidth = wideth;
        ElementHeight = height;
    }

    float sizeToReal(float vpx){
        return UnitConvert.Px2MM(vpx) / scale;
    }

    float sizeToShow(float mm){
        return UnitConvert.MM2Px(mm) * scale;
    }

    //构造图像请求
    public void draw(Canvas canvas) {
        if(this.isresize > 0 || rotatedBmp == null){
            buildBitmap();
        }
        if(this.rotatedBmp instanceof Bitmap){
            int w = this.rotatedBmp.getWidth();
            int h = this.rotatedBmp.getHeight();
            int left = UnitConvert.mm2PrintPX(ElementLeft);
            int top = UnitConvert.mm2PrintPX(ElementTop);
            canvas.drawBitmap(this.rotatedBmp,
                    new Rect(0, 0, w, h),
                    new RectF(left, top, left+w, top+h),
                    null);
        }
    }

    //构造图像缓存
    public void drawPreView(Canvas canvas, String heighlightName, LabelEntity label) {
    }

    //Android构造图形打印处理
    public void drawPrint(Canvas canvas){
        draw(canvas);
    }

    //CPCL打印构造指令
    public void buildCPCL(PrtPage prtPage, String pageid){

    }

    //XML变量定义
    //区域信息部分
    @LabelAnnotation(def = "0", name = "parentRow", type = "Integer")
    public int parentRow;//表格时的行
    @LabelAnnotation(def = "0", name = "parentCol", type = "Integer")
    public int parentCol;//表格时的列
    /**
     * Set while the element is being dragged and cleared by unSelect.
     */
    public boolean ismoving;//鼠标拖拽中

    //序列号部分
    @LabelAnnotation(name = "serialName")
    public String serialName;//序列号名称
    @LabelAnnotation(name = "serialFormat")
    public String serialFormat;

    //内容部分
    @LabelAnnotation(def = "0", name = "dataType", type = "DataType")
    public DATATYPE dataType;//数据类型
    @LabelAnnotation(name = "binding", name2 = "dataSourceColName", type = "ListString")
    public List<String> binding;//绑定的数据源字段，以$开头时绑定其他元素的数据
    /**
     * Result of the last evaluation; other elements read it through "$" bindings.
     */
    public String data = "";//处理后的数据

    //日期部分
    @LabelAnnotation(name = "dateFormat")
    public String dateFormat;
    @LabelAnnotation(name = "dateOffset")
    public String dateOffset;
    //用户信息部分
    @LabelAnnotation(def = "0", name = "userinfoAttr", type = "Integer")
    public int userinfoAttr;
    //是否被选中
    public boolean isselected;
    //鼠标拖动位置
    public int isresize = 0;

    //方法部分
    //是否已计算
    public boolean isevaluated;
    //获取数据
    public boolean eval_preview(DataRow row, int rownum) {
        return eval_do(row, null, false, rownum);
    }

    @LabelAnnotation(name = "FollowFont")
    public String FollowFont;//跟随字体
    @LabelAnnotation(name = "FollowVert")
    public String FollowVert;

    /**
     * Print evaluation can return false when a referenced element has not been evaluated yet; in
     * that case data and isevaluated are left untouched, so the caller has to evaluate the others
     * first and try again.
     */
    public boolean eval_print(DataRow row, SerialSet serialSet, int rownum) {
        return eval_do(row, serialSet, true, rownum);
    }
    private boolean eval_do(DataRow row, SerialSet serialSet, boolean forPrint, int rownum) {
        String str = content;
        SerialNode snode = null;

        // CONSTANT and PROMPT keep the stored content unchanged as the result.
        switch (dataType) {
            case CONSTANT://常量
                break;
            case PROMPT://提示模式
                break;
            case DATASOURCE: {
                //从数据源获取
                if(TextUtils.isEmpty(this.formula)){
                    this.formula = "";
                }
                StringBuilder writer = new StringBuilder(this.formula);
                int cnt = binding.size();
                if (cnt > 0) {
                    String[] keys = new String[cnt];
                    String[] vals = new String[cnt];
                    int idx = 0;
                    for (String key : binding) {
                        String value = "";
                        //处理绑定
                        if (key.startsWith("$")) {
                            //获取元素数据
                            ElementBase elm = m_owner.findFrontByIdName(key.substring(1));
                            if(elm != null && forPrint && !elm.isevaluated){
                                return false;
                            }
                            value = elm != null ? elm.data : "";
                        }else {
                            //获取数据源字段
                            if (key.contains("(")) {
                                String[] pds = key.split("[(]");
                                String cell = "(" + pds[1];//database.xlsx(DH1#)
                                cell = cell.replaceAll("#", "A");
                                double index = (double) ScriptEvaluator.evaluate(cell, new String[]{"A"}, new Object[]{rownum});
                                key = pds[0] + (int) index;
                            }
                            value = row != null ? row.get(key) : "";
                        }
                        keys[idx] = key;
                        vals[idx] = value;
                        idx = idx + 1;
                    }

                    // Without a formula the bound values are simply joined in binding order, e.g.
                    // "Tea" and "3" give "Tea3".
                    if (this.formula.length() <= 0) {
                        writer = new StringBuilder();
                        for (int s = 0; s < cnt; s++) {
                            writer.append(vals[s]);
                        }
                    } else if(this.formula.startsWith("js:")) {
                        Object obj = ScriptEvaluator.evaluate(this.formula, keys, vals);
                        writer = new StringBuilder(obj.toString());
                    } else if(this.formula.startsWith("fn:")) {
                        writer = new StringBuilder();
                        for (int s = 0; s < cnt; s++) {
                            writer.append(vals[s]);
                        }
                        String result = ByteFormatter.applyFunction(this.formula.substring(3),
                                writer.toString());
                        writer = new StringBuilder();
                        writer.append(result);
                    } else {
                        String formula = this.formula.replace("\\n", "\n");
                        writer = new StringBuilder(formula);
                        for (int s = 0; s < cnt; s++) {
                            writer = new StringBuilder(writer.toString().replace("{{" + keys[s] + "}}", vals[s]));
                        }
                    }
                }
                str = writer.toString();
                // Only in preview is an empty result replaced by a placeholder text, so printing
                // outputs nothing for missing data.
                if (str.equals("") && !forPrint) {
                    str = "无数据";
                }
                break;
            }
            // With a serial set, elements sharing a serialName share one counter: the first
            // registered node is reused by the rest. Without a set a fresh node is built each
            // time.
            case SERIAL://序列号
                snode = new SerialNode(this, serialName, serialFormat, serialPos, serialStep);
                if (serialSet != null) {
                    SerialNode found = serialSet.get(snode.getName());
                    if (found == null) {
                        serialSet.put(snode.getName(), snode);
                    } else {
                        snode = found;
                    }
                }
                str = snode.getValue();
                break;
            case DATETIME:{
                //时间格式可指定
                str = mkDateStr(dateFormat, dateOffset);
                break;
            }
            case USERINFO:{
                str = mkUserInfo(userinfoAttr);
                break;
            }
            case DEVICEINFO:
                str = mkDeviceInfo(deviceinfoAttr);
                break;
            case CLOUD:
                str = mkCloudStr();
                break;
            }
            // Reached by every data type, including unknown ones, which keep the content as their
            // result.
            this.data = str;
            this.isevaluated = true;
            return true;
        }

        private String mkCloudStr(){
        return "KEY#JJ(FHH";
    }

    //创建日期
    private String mkDateStr(String format, String offset){
        String ans = "";
        SimpleDateFormat formmater;
        if(TextUtils.isEmpty(format)) format = "yyyy年MM月dd日";
        if(TextUtils.isEmpty(offset)) offset = "";
        try {
            formmater = new SimpleDateFormat(format, Locale.CHINA);
            formmater.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }catch (Exception e){
            ToastUtil.show("时间格式(" + format + ")有错误："+ e.getMessage());
            return "无法获取时间";
        }
        Date date = new Date();
        if(TextUtils.isEmpty(offset)==false){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Offsets are "|"-separated items of a signed number and a unit letter, e.g. "1D|-2H"
            // adds one day and subtracts two hours; Y, M, m, D and H are recognised, and an
            // unknown unit or a zero number is skipped.
            String[] list = offset.split("\\|");
            for(String item : list){
                int itemlen = item.length();
                if(itemlen > 0){
                    String fmt = item.substring(itemlen - 1);
                    int num = ByteFormatter.parseInt(item.substring(0, itemlen - 1));
                    if(num != 0){
                        int nfmt = 0;
                        switch (fmt){
                            case "Y": nfmt = Calendar.YEAR; break;
                            case "M": nfmt = Calendar.MONTH; break;
                            case "m": nfmt = Calendar.MINUTE; break;
                            case "D": nfmt = Calendar.DATE; break;
                            case "H": nfmt = Calendar.HOUR; break;
                        }
                        if(nfmt != 0) calendar.add(nfmt, num);
                    }
                }
            }
            date = calendar.getTime();
        }
        ans = formmater.format(date);
        return ans;
    }

    /**
     * Codes 2 to 6 read values from Coordinates and format them; any other code gives an empty
     * string.
     */
    private String mkDeviceInfo(int subtype){
        double v = 0.0f;
        switch (subtype){
            case 2:
                v = Coordinates.getAltitude();
                break;
            case 3:
                v = Coordinates.getLatitude();
                break;
            case 4:
                v = Coordinates.getLongitude();
                break;
            case 5:
            case 6:
                v = Coordinates.getAltitude();
                break;
            default:
                return "";
        }
        return ByteFormatter.formatDouble(v);
    }

    //用户信息Attr
    private String mkUserInfo(int AttrValue){
        String ans;
        switch (userinfoAttr){
            case 0://用户编号
                ans = "USERID01234";
                break;
            case 1:
                ans = String.valueOf(AttrValue);
                break;
            default://用户名称
                ans = "USERNAME1111";
                break;
        }
        return ans;
    }

    /**
     * Builds a debug label from the type description and Id, followed by Index for a free element
     * or "(col,row)" for one inside a table, e.g. TEXT with Id E3 and Index 3 gives the text type
     * description, then "_E3(3)".
     */
    public String getInfo() {
        if (TextUtils.isEmpty(parentID)) {
            return new StringBuilder().append(type.toString()).append("_").append(Id).append("(").append(Index).append(")").toString();
        } else {
            return new StringBuilder().append(type.toString()).append("_").append(Id).append("(").append(parentCol).append(",").append(parentRow).append(")").toString();
        }
    }

    /**
     * The test is done in millimetres, so the selection rectangle must be in label millimetres,
     * not view pixels; a turned element swaps its width and height.
     */
    public boolean hasIntersect(RectF selection){
        boolean bret = false;
        if(isVertical()){
            bret = selection.intersects(
                    ElementLeft,
                    ElementTop,
                    ElementLeft + ElementHeight,
                    ElementTop + ElementWidth);
        }else {
            bret = selection.intersects(
                    ElementLeft,
                    ElementTop,
                    ElementLeft + ElementWidth,
                    ElementTop + ElementHeight);
        }
        return bret;
    }
    public void toXml(Document doc, Node parent){
        Element node = doc.createElement("element");
        parent.appendChild(node);
        // The type is stored as its enum ordinal, so reordering ELEMENTTYPE would change the
        // meaning of saved labels.
        int head = type.ordinal();
        node.setAttribute("type", String.valueOf(head));
        FieldValue.saveFields(doc, node, this);
    }
    //从XML中恢复自己
    public void fromXml(Node parent) {
        NodeList parentNodeList = parent.getChildNodes();
        for (int i = 0; i < parentNodeList.getLength(); i++) {
            Node node = parentNodeList.item(i);
            short typ = node.getNodeType();
            if (typ == Node.TEXT_NODE || typ == Node.COMMENT_NODE){
                continue;
            }
            try {
                String name = node.getNodeName();
                String value = node.getTextContent();
                if(name.startsWith("textV")){
                    Logger.logPlain("DDD" + name + "->" + value);
                }
                FieldValue.setValue(this, name, value);
            }catch (Exception e){
                Logger.logDebug("FROMXML", e.getMessage());
            }
        }
        if (this.content == null) {
            this.content = "";
        }
        // The loaded position is in millimetres, so the view offset is reset; tables are passed
        // through setSize to enforce the 1 mm minimum.
        setRect(0, 0);
        if(this.type == ELEMENTTYPE.TABLE){
            this.setSize(ElementWidth, ElementHeight);
        }
    }

    /**
     * Index must be within the DATATYPE values, otherwise the array access throws; it mirrors
     * datatypeToIdx, which ties the dropdown order to the enum order.
     */
    public DATATYPE idxToDatatype(int idx){
        return DATATYPE.values()[idx];
    }
    //数据类型转为下拉索引
    public int datatypeToIdx(){
        return dataType.ordinal();
    }

    /**
     * Returns the Chinese display name of the data type for the UI.
     */
    public String datatypeName(){
        String ans;
        switch (dataType){
            case CLOUD:
                ans = "密码";
                break;
            case SERIAL:
                ans = "序号";
                break;
            case USERINFO:
                ans = "用户信息";
                break;
            case CONSTANT:
                ans = "文字";
                break;
            case DATETIME:
                ans = "日期时间";
                break;
            case PROMPT:
                ans = "输入";
                break;
            case DATASOURCE:
                ans = "数据源";
                break;
            case DEVICEINFO:
                ans = "设备信息";
                break;
            default:
                ans = "其他";

        }
        return ans;
    }

    /**
     * Returns 3 when the point falls in a square around the bottom-right corner, from 2 mm inside
     * to 4 mm outside in view pixels, and 0 elsewhere.
     */
    public int atZoomRect(PointF point){
        int ret = 0;
        float margin = UnitConvert.MM2Px(2.0f);
        RectF rect = new RectF();
        rect.set(RectRight() - margin, RectBottom() - margin, RectRight() + margin * 2, RectBottom() + margin * 2);
        if(rect.contains(point.x, point.y)){
            ret = 3;
        }
        return ret;
    }
    /**
     * Commits the element's current serialPos to its named serial counter right away.
     */
    public void changeSerial(){
        SerialNode item = new SerialNode(this, serialName, serialFormat, serialPos, serialStep);
        item.m_pos = serialPos;
        item.commitSerialNow();
    }

    /**
     * Switches the element to a new serial counter with a fresh name, a ten-digit pattern, a start
     * of 1 and a step of 1, and saves it.
     */
    public void genSerial(){
        this.dataType = DATATYPE.SERIAL;
        serialName = ByteFormatter.newSerialName("S");
        serialPos = "0000000001";
        serialFormat = "##########";
        SerialNode item = new SerialNode(this, serialName, serialFormat, serialPos, 1);
        item.saveSerial();
    }

    /**
     * With an owner, the owner's counter gives a sequential Index and an Id of "E" plus that
     * number, e.g. nextid 7 gives E7 and leaves nextid at 8; without an owner only a generated Id
     * is set.
     */
    public void mkid(){
        if(m_owner != null) {
            Index = m_owner.nextid++;
            Id = "E" + Index;
            if (TextUtils.isEmpty(Title)) {
                Title = Id;
            }
        }else {
            Id = ByteFormatter.newId();
        }
    }

    static int sharedCounter = 0;
    /**
     * Steps the rotation a quarter turn clockwise, moving quarter indexes into degrees (1 becomes
     * 180); 270 and any unlisted value wrap to 0. The cached rotated bitmap is refreshed only if a
     * normal bitmap exists.
     */
    public void rotate90(){
        switch (Rotation){
            case 0: Rotation = 90;  break;
            case 1: Rotation = 180; break;
            case 2: Rotation = 270; break;
            case 90: Rotation = 180; break;
            case 180: Rotation = 270; break;
            default: Rotation = 0;
        }
        if(this.normalBmp instanceof Bitmap){
            rotatedBmp = BitmapUtils.rotate(this.normalBmp, this.Rotation);
        }
    }

    /**
     * True for the types whose content text carries the printed data.
     */
    public boolean needContent(){
        return (type == ELEMENTTYPE.BARCODE1D
                || type == ELEMENTTYPE.BARCODE2D
                || type == ELEMENTTYPE.TEXT
                ||type == ELEMENTTYPE.RFID
                || type == ELEMENTTYPE.PARAMETER
                || type == ELEMENTTYPE.RING);
    }

    /**
     * Clears all selection and interaction flags; a table also clears the selection of its cells,
     * which needs this object to be an ElementTable.
     */
    public void unSelect() {
        isselected = false;
        isresize = 0;
        this.ismoving = false;
        this.isdblclicked = false;
        this.isreclicked = false;
        if(this.type == ELEMENTTYPE.TABLE){
            Logger.logPlain("取消表元素的选择");
            ((ElementTable)this).cells.unSelecedAll();
        }
    }

    public long clicktime;
    public boolean isdblclicked;
    public boolean isreclicked;

    /**
     * The copy is shallow, so reference fields such as binding point to the same objects; it gets
     * a new Id and no bitmaps, so it rebuilds them when next drawn. Returns null if cloning
     * throws.
     */
    @Override
    public ElementBase clone(){
        ElementBase object = null;
        try {
            object = (ElementBase)super.clone();
            object.Id = ByteFormatter.newId();
            object.normalBmp = null;
            object.rotatedBmp = null;
        } catch (CloneNotSupportedException e){
        }
        return object;
    }
    public boolean ElementOpened = true;

    /**
     * The declaration order fixes the ordinals written to XML; toString returns the Chinese
     * description, which also becomes the default Title.
     */
    public enum ELEMENTTYPE {
        UNDEF("未知"),
        BARCODE1D("一维码"),
        BARCODE2D("二维码"),
        IMAGE("图片"),
        LINE("线条"),
        TABLE("表格"),
        TEXT("文本"),
        SHAPE("形状"),
        LOGO("徽标"),
        COMPOSITE("组合"),
        FREEDRAW("手绘"),
        OBJECT("对象"),
        RING("圆环"),
        RFID("电子标签"),
        PARAMETER("变量"),
        HOT("热点");

        public String desp;
        ELEMENTTYPE(String mdesp) {
            desp = mdesp;
        }

        @Override
        public String toString() {
            return desp;
        }
    }

}
