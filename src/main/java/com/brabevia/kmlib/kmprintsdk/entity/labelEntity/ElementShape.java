/*
 * Draws shape elements of a label by handing the element's size, rotation, mirror, page DPI and
 * style fields to a ShapeElement and keeping the two bitmaps it renders. newShape creates a shape
 * sized from values saved in KMini and placed with findAvailablePlace. buildBitmap renders it, and
 * incSize resizes it with a floor of 2 on each side. Every render sets the fixed path string
 * zGraph on the ShapeElement before renderShape runs.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.brabevia.kmlib.kmcommon.common.KMini;

import com.brabevia.kmlib.kmprintsdk.annotation.LabelAnnotation;

import app.barcode.ShapeElement;

public class ElementShape extends ElementBase {
    /**
     * The same fixed path string is set on every ShapeElement this class renders, whatever
     * shapeType holds.
     */
    private static final String zGraph = "M318,251C325,288,328,315,328,331C328,347,326,357,321,359C316,361,310,345,301,309C293,273,287,247,284,231C281,216,275,203,268,192C261,181,259,174,261,172C264,169,278,171,302,177C306,190,311,215,318,251zM406,325L429,325C432,280,434,230,434,175L403,175C406,217,407,267,406,325zM340,248C424,234,473,227,485,227C498,227,504,230,504,237C504,244,481,251,434,257C387,263,361,266,357,264C354,263,348,257,340,248zM526,149C530,146,534,145,539,145C544,145,557,151,579,163C601,176,612,185,612,189C612,194,608,198,599,201C590,204,575,230,553,278C531,327,518,351,515,351C511,351,507,349,504,345C501,341,502,332,507,318C513,304,521,279,531,243C541,207,544,187,539,182C534,177,523,175,504,175C485,175,409,181,277,194L277,175C309,174,338,172,362,169C386,167,419,164,459,160C500,156,522,152,526,149zM321,351C384,343,425,338,444,337C464,335,488,334,516,332L516,313C466,313,424,316,391,320C359,325,335,328,321,330zM575,436C570,440,565,455,560,480C556,505,548,534,538,567C528,599,516,620,502,630C488,639,479,644,475,644C471,644,469,638,469,627C469,617,461,605,445,592C430,580,422,572,423,569C424,566,434,567,452,572C471,578,482,580,485,579C488,579,492,574,497,565C502,557,508,534,516,496C524,459,526,438,524,433C522,428,513,425,498,424C483,422,443,428,376,440C310,453,275,459,271,459C267,459,261,456,252,449C244,443,239,439,239,436C239,434,247,433,261,432C276,431,293,429,312,427C331,425,353,422,380,418C406,414,434,410,463,406C492,402,508,398,512,393C516,388,520,387,525,387C530,388,541,394,558,404C575,414,584,421,584,425C584,429,581,433,575,436zM250,614C211,631,192,637,191,632C190,627,199,621,216,612C233,604,254,590,279,571C304,552,326,531,343,507C361,483,375,454,386,420C396,387,399,367,395,360C391,354,391,350,395,347C399,345,407,347,420,354C432,361,438,367,438,372C438,377,431,399,417,439C403,479,381,514,352,544C322,575,288,598,250,614z";
    //图形特有属性参数----begin---
    @LabelAnnotation(name = "shapeType", type = "Integer", def = "0")
    public int shapeType = 0;
    @LabelAnnotation(name = "lineStrokeWidth", type = "Float", def = "1.0")
    public float lineStrokeWidth;
    @LabelAnnotation(name = "lineFormat", type = "Integer", def = "0")
    public int lineFormat;
    /**
     * Neither constructor sets lineStyle, so it stays null until assigned and is passed to
     * ShapeElement as it is.
     */
    @LabelAnnotation(name = "lineStyle")
    public String lineStyle;
    @LabelAnnotation(name = "fillStyle", type = "Integer", def = "0")
    public int fillStyle;
    @LabelAnnotation(name = "imageFill", type = "IMAGE")
    public Bitmap imageFill;
    /**
     * The annotation lists rectRound as a second name for this value. The constructors set it to 0
     * or to arnd.
     */
    @LabelAnnotation(name = "roundRadius", name2 = "rectRound", type = "Float", def = "0")
    public float roundRadius;//四角圆
    //图形特有属性参数----end---

    public ElementShape(LabelModel _owner) {
        super(_owner, ELEMENTTYPE.SHAPE, "", 0, 0, 1, 1, 1);
        lineStrokeWidth = 1;
        lineFormat = 0;
        fillStyle = 0;
        imageFill = null;
        roundRadius = 0;
    }

    /**
     * This constructor leaves shapeType at its field default of 0.
     */
    public ElementShape(LabelModel owner, float originx, float originy, float wid, float hi,
                        float linewid, float arnd, float scalex) {
        super(owner, ELEMENTTYPE.SHAPE, "", originx, originy, wid, hi, scalex);
        lineFormat = 0;
        fillStyle = 0;
        imageFill = null;
        roundRadius = arnd;
        lineStrokeWidth = linewid;
    }

    public static ElementBase newShape(LabelModel owner, int placeRule) {
        float wid = 30;
        float hit = 20;
        // These are fallback values. The corner radius and stroke width saved in KMini win
        // whenever they are present.
        float arnd = 1.0f;
        float linewid = 1.0f;
        KMini prfs = KMini.getInstance();
        // Size is looked up the same way, under ELEMENTSHAPE_WIDTH and ELEMENTSHAPE_HEIGHT, with
        // 30 by 20 as the fallback.
        wid = prfs.getFloat("ELEMENTSHAPE_WIDTH", wid);
        hit = prfs.getFloat("ELEMENTSHAPE_HEIGHT", hit);
        arnd = prfs.getFloat("ELEMENTSHAPE_ROUND", arnd);
        linewid = prfs.getFloat("ELEMENTSHAPE_STROKEWIDTH", linewid);

        // The place is searched with the final size, so a saved size affects where the shape
        // lands.
        PointF originPT = owner.findAvailablePlace(wid, hit, placeRule);
        //create new element
        ElementShape tmp = new ElementShape(owner, originPT.x, originPT.y, wid, hit,
                linewid, arnd, owner.scale);
        // Unlike newRing, no preview runs here; the shape is returned exactly as constructed.
        return tmp;
    }

    @Override
    public void buildBitmap() {
        // Unlike ElementRing, this does not call super.buildBitmap; both bitmaps come only from
        // the ShapeElement.
        ShapeElement shp = new ShapeElement(
                ElementWidth, ElementHeight, Rotation, Mirror, m_owner.PageDpi, shapeType,
                roundRadius, fillStyle, imageFill, lineStrokeWidth, lineFormat, lineStyle);
        // pathData is set before renderShape, the call whose output is read on the next lines.
        shp.pathData = zGraph;
        shp.renderShape();
        normalBmp = shp.bitmap;
        rotatedBmp = shp.resultBitmap;
    }

    @Override
    public void incSize(float deltax, float deltay) {
        // Pixel deltas are converted first, and the floor of 2 is applied after both sides grow.
        // For example, a width of 3 with a delta of -5 ends at 2.
        float dx = ViewPx2MM(deltax);
        float dy = ViewPx2MM(deltay);
        incWidth(dx);
        incHeight(dy);
        if (ElementWidth < 2)
            ElementWidth = 2;
        if (ElementHeight < 2)
            ElementHeight = 2;
    }
}
