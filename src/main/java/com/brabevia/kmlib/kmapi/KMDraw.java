/*
 * Renders a print job as a list of ARGB page bitmaps that callers collect with getJobPages once
 * the job is finished. A job is opened by a startJob overload, or implicitly by startPage or the
 * first draw call. Pages are opened with startPage and closed with endPage, and endJob rotates
 * every page by the label orientation. Every public draw call passes through startPageCheck,
 * converts its arguments from hundredths of a millimetre (or pixels when the unit flag is 0) into
 * pixels, and paints onto the shared canvas, whose target is the newest page. Text, barcodes and
 * images are first drawn into a temporary bitmap, which drawToCanvas rotates by the item
 * orientation and places by the alignment fields; shapes go straight onto the page.
 */
package com.brabevia.kmlib.kmapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.brabevia.kmlib.kmcommon.common.KMAssets;
import com.brabevia.kmlib.kmcommon.common.KMBitmap;
import com.brabevia.kmlib.kmcommon.device.RenviVelInfo;
import com.brabevia.kmlib.kmcommon.helper.EBarcodeType;
import com.brabevia.kmlib.kmcommon.helper.EncodeHelper;
import com.brabevia.kmlib.kmprintAsync.IKMPrinterAsync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.imaging.Logger2;

public class KMDraw implements IKMDrawBase
{

    public static final Logger2 Log = Logger2.get("KMDraw");	// Log

    /**
     * Drawing surface shared by all draw methods; startPage points it at each new page bitmap. It
     * is null outside a job, and that null makes startPage run initJob again.
     */
    private Canvas canvas;
    /**
     * Shared paint for every draw call. Fill-style draws switch it to FILL and set it back to
     * STROKE afterwards, so the next outline draw starts from STROKE.
     */
    private Paint paint;
    /**
     * Only stored here, and passed back into initJob when startPage restarts a job implicitly.
     */
    private String jobName = null;

    /**
     * Pages in the order they were created; the last element is the page currently drawn on. It
     * stays filled after endJob so getJobPages can hand it out.
     */
    private LinkedList<Bitmap> bmpList = null;
    /**
     * Set once getJobPages has given the page bitmaps to a caller; clearJobData then drops the
     * list without recycling bitmaps the caller now holds.
     */
    private boolean bmpListGot = false;

    /**
     * True from initJob until endJob or clearJobData; getJobPages refuses to run while it is true.
     */
    private boolean jobHasStarted = false;
    /**
     * True only when the caller opened the job through startJob. A job opened implicitly by
     * startPage leaves it false, so endPage ends the whole job.
     */
    private boolean userCallStartJob = false;	// 用户调用了StartJob()函数

    private boolean pageHasStarted = false;

    /**
     * 1 means external sizes and coordinates are hundredths of a millimetre; 0 means they are
     * already pixels. initJob accepts no other value.
     */
    private int m_1pcmm = 1;
    /**
     * Label size and gap are kept in pixels after conversion; the 800-pixel defaults apply only
     * when startPage opens a job before any startJob call.
     */
    private float m_labelHeight = 800;
    private float m_labelWidth = 800;
    /**
     * Raw orientation value as passed, either a quarter-turn index 0-3 or degrees; rotateBmpList
     * maps both forms to a rotation angle.
     */
    private int m_labelOrientation = 0;
    private float m_gapLen = 0;
    /**
     * dpi divided by 25.4 mm per inch: 203 / 25.4 gives about 7.992 pixels per millimetre.
     */
    private float m_pixelsPerMM = 7.992126f;	// 默认203dpi
    /**
     * Painted into each page as startPage creates it, so a change only affects pages started
     * afterwards.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private int m_bmpDPI = 203;
    /**
     * Dpi used by the startJob overloads that take none; the printer-info constructor replaces the
     * 203 default with the device value.
     */
    private int m_bmpDPIdefault = 203;

    /**
     * Alignments: 0 start, 1 centre, 2 end, as read by getHorizontalAlignmentXaxis and
     * getVerticalAlignmentYaxis. e_orientation is always stored in degrees (0, 90, 180, 270).
     */
    private int e_horizontalAlignment = 0;
    private int e_verticalAlignment = 0;
    private int e_orientation = 0;
    private final float TEXTLINEDISTANCE = 0f;
    /**
     * 0 or 1; picks the offsets that rectangle and ellipse outlines get, and whether
     * drawLineToCanvas shifts a line by half its width.
     */
    private int penAlignment = 1;
    /**
     * Set by horizontal alignment value 3. Once true, 1D barcode captions keep the caller's
     * alignment instead of being forced to centre; nothing in this class sets it back to false.
     */
    private boolean e_sameAs1DBarcode = false;

    /**
     * Result codes returned by the public methods; draw failures that have no named code return
     * the literal 2.
     */
    static final int API_OK = 0;
    static final int API_PARAMERR = 1;
    static final int API_NULL = 5;
    static final int API_FILE = 7;
    static final int API_ALREADYSTARTED = 8;

    /**
     * Free-form settings stored by setDrawParam; this class reads only the "FONT_NAME" entry.
     */
    private final Map<String, Object> mprintparams;

    public KMDraw()
    {
        mprintparams = new HashMap<String, Object>();
    }

    /**
     * If the printer object or its info is null, the default dpi stays at 203.
     */
    public KMDraw(IKMPrinterAsync kmpaync)
    {
        mprintparams = new HashMap<String, Object>();
        if(null != kmpaync)
        {
            RenviVelInfo renviVelInfo = kmpaync.getPrinterInfo();
            if(null != renviVelInfo)
            {
                m_bmpDPIdefault = renviVelInfo.deviceDPI;//获取打印机默认DPI
            }
        }
    }

    /* Start job or page */
    @Override
    public int startJob(int labelW, int labelH)
    {
        // Every startJob overload ends in the seven-argument form. Overloads without a dpi use the
        // printer default, those without a unit use 1 (hundredths of a millimetre), and gap and
        // job name default to 0 and null.
        return startJobWithdpi(labelW, labelH, m_bmpDPIdefault);
    }

    @Override
    public int startJobWithdpi(int labelW, int labelH, int dpi)
    {
        return startJob(labelW, labelH, 0, dpi);
    }

    @Override
    public int startJobWithorientation(int labelW, int labelH, int orientation)
    {
        return startJob(labelW, labelH, orientation, m_bmpDPIdefault);
    }

    @Override
    public int startJob(int labelW, int labelH, int orientation, int dpi)
    {
        return startJob(labelW, labelH, orientation, 1, dpi);
    }

    @Override
    public int startJob(int labelW, int labelH, int orientation, int unit, int dpi)
    {
        return startJob(labelW, labelH, 0, orientation, unit, null, dpi);
    }

    @Override
    public int startJob(int labelW, int labelH, int gapLen, int orientation, int unit, String jobName, int dpi)
    {
        // Only this explicit path sets userCallStartJob; the implicit start from startPage clears
        // it again.
        int ret = initJob(labelW, labelH, gapLen, orientation, unit, jobName, dpi);
        if (API_OK == ret)
        {
            userCallStartJob = true;
        }
        return ret;
    }

    private int initJob(int labelW, int labelH, int gapLen, int orientation, int pcmm, String jobName, int dpi)
    {
        // Orientation may be given as a quarter-turn index (0-3) or in degrees (90, 180, 270); any
        // other value is rejected before any state changes.
        if((0 != orientation) && (1 != orientation) && (2 != orientation) && (3 != orientation)
                && (90 != orientation) && (180 != orientation) && (270 != orientation))
        {
            return API_PARAMERR;
        }

        // Validation happens before clearJobData, so a rejected call leaves the previous job and
        // its pages untouched.
        if((labelW <= 0) || (labelH <= 0) || (gapLen < 0) || (dpi <= 0))
        {
            return API_PARAMERR;
        }

        if((1 != pcmm) && (0 != pcmm))
        {
            return API_PARAMERR;
        }

        // Drops the previous job's pages, recycling them unless getJobPages already handed them
        // out.
        clearJobData();

        // The unit flag and the pixels per mm must be stored before the conversions below, because
        // unitChange_OutDataIn reads them.
        m_1pcmm = pcmm;
        m_bmpDPI = dpi;
        // 每毫米的像素数
        m_pixelsPerMM = dpi /25.4f;
        m_gapLen = unitChange_OutDataIn(gapLen);
        m_labelHeight = unitChange_OutDataIn(labelH);
        // Example: labelW 5000 at 203 dpi is 50 mm times 7.992, which gives 399.6 pixels;
        // startPage later truncates this to a 399-pixel-wide bitmap.
        m_labelWidth = unitChange_OutDataIn(labelW);
        m_labelOrientation = orientation;
        canvas = new Canvas();
        // A fresh paint per job, so any font set through setDrawParam for an earlier job is not
        // carried over.
        paint = getPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        this.jobName = jobName;
        // A new, empty page list; the first draw call or startPage adds the first page.
        bmpList = new LinkedList<Bitmap>();
        jobHasStarted = true;
        return API_OK;
    }

    /**
     * 设置dpi
     * */
    @Override
    public void setDpi(int dpi)
    {
        // Only conversions made after this call use the new dpi; the label size already stored in
        // pixels does not change.
        m_bmpDPI = dpi;
        m_pixelsPerMM = dpi / 25.4f;
    }

    @Override
    public int getDpi()
    {
        return m_bmpDPI;
    }

    /* Unit change */
    private float unitChange_OutDataIn(int parm)
    {
        if(1 == m_1pcmm)//需按毫米换算成像素
        {
            // Example at 203 dpi: 1000 (10 mm) becomes 10 times 7.992, which is 79.92 pixels.
            return parm / 100f * m_pixelsPerMM;
        }
        else	//单位为像素
        {
            return parm;
        }
    }

    private int unitChange_IndataOut(float parm)
    {
        if(1 == m_1pcmm)//需由像素换算回外部单位
        {
            // Inverse of unitChange_OutDataIn, rounded up: 100 pixels at 7.992 px/mm is 12.512 mm,
            // which gives 1251.2 and then 1252.
            return Math.round((float)Math.ceil(parm/m_pixelsPerMM*100));
        }
        else	//单位为像素
        {
            return Math.round((float)Math.ceil(parm));
        }
    }

    @Override
    public int abortJob()
    {
        // Discards every page (recycling them unless already fetched) and resets both the job and
        // the page flags.
        clearJob();
        return API_OK;
    }

    private void clearJob()
    {
        clearJobData();
        // The explicit-start flag is cleared here but not in clearJobData, because initJob also
        // calls clearJobData and startJob sets the flag only after initJob succeeds.
        userCallStartJob = false;	// 用户中断打印直接为false
    }

    private void clearJobData()
    {
        // Recycling is skipped once getJobPages has run, because the caller's list holds the same
        // bitmap objects.
        if(bmpList != null)
        {
            if(!bmpListGot)
            {
                for(Bitmap b : bmpList)
                    b.recycle();
            }
            bmpList = null;
        }

        bmpListGot = false;
        canvas = null;
        paint = null;
        pageHasStarted = false;
        jobHasStarted = false;
    }

    @Override
    public int endJob()
    {
        // A job with no pages is discarded completely and reports API_NULL.
        if(bmpList == null || bmpList.size() <= 0)
        {
            clearJob();
            return API_NULL;
        }

        // Pages are rotated before the flags are cleared; the rotated bitmaps replace the
        // originals in bmpList.
        rotateBmpList();

        pageHasStarted = false;
        jobHasStarted = false;
        userCallStartJob = false;	// 已经结束了，不再需要再返回true了
        return API_OK;
    }

    /**
     * 描述：获取预览的位图列表
     *
     * @param bmpList 需提前定义分配内存
     * @return 0表示成功
     */
    @Override
    public int getJobPages(List<Bitmap> bmpList)
    {
        // Appends to the caller's list instead of replacing its contents; the caller must pass an
        // allocated list.
        if(bmpList == null)
            return API_PARAMERR;

        // Pages may only be fetched after endJob (or an endPage that ended an implicit job), while
        // jobHasStarted is false.
        if(jobHasStarted)
        {
            // 没打完印，不能请求列表！
            return API_ALREADYSTARTED;
        }

        if(this.bmpList == null || this.bmpList.size() <= 0)
            return API_NULL;

        // From here on the caller owns the bitmaps; they stay in this.bmpList until the next
        // initJob or abortJob, which then drops them without recycling.
        bmpListGot = true;	// 已经获取到了bmpList
        bmpList.addAll(this.bmpList);
        return API_OK;
    }

    /**
     * 描述：获取预览的位图列表
     *
     * @return 失败时返回null
     */
    @Override
    public List<Bitmap> getJobPages()
    {
        // Returns null for every failure code, so callers lose the reason; use the list overload
        // to tell the codes apart.
        List<Bitmap> bmpListTmp = new ArrayList<Bitmap>();
        int ret = getJobPages(bmpListTmp);
        if (ret != API_OK)
            return null;
        else
            return bmpListTmp;
    }

    @Override
    public int startPage()
    {
        // No open job: a job is opened implicitly with the last label settings. Stored pixel sizes
        // are converted back to external units because initJob converts them again. Before any
        // job, this uses the field defaults, an 800 by 800 pixel label at the default dpi.
        if(canvas == null || paint == null || bmpList == null || !jobHasStarted)
        {
            int ret = initJob(unitChange_IndataOut(m_labelWidth),
                    unitChange_IndataOut(m_labelHeight),
                    unitChange_IndataOut(m_gapLen),
                    m_labelOrientation,
                    m_1pcmm,
                    jobName,
                    m_bmpDPI);

            // Marks the job as implicit, so the matching endPage ends the whole job.
            userCallStartJob = false;
            if (API_OK != ret)	// 执行到了这里就说明用户没有调用StartJob()初始化流程
            {
                return ret;
            }
        }

        if(bmpList.size() > 0 && pageHasStarted)
        {
            // Not first page, last page is not end;
            return API_OK;
        }

        // The float label size is truncated to whole pixels here.
        Bitmap bigBmp = Bitmap.createBitmap((int)m_labelWidth, (int)m_labelHeight, Bitmap.Config.ARGB_8888);
        bmpList.add(bigBmp);
        // From now on every canvas draw goes to this new page; earlier pages are no longer drawn
        // on.
        canvas.setBitmap(bigBmp);
        canvas.drawColor(backgroundColor);
        pageHasStarted = true;
        return API_OK;
    }

    /**
     * Gate that every public draw method runs first: it reuses the open page, or opens one (and an
     * implicit job if needed) through startPage.
     */
    private int startPageCheck()
    {
        if(bmpList != null && bmpList.size() > 0 && pageHasStarted)
            return API_OK;

        return startPage();
    }

    @Override
    public int endPage()
    {
        // In an implicit job the flow is startPage, draw calls, endPage, then getJobPages, since
        // this endPage also ends and rotates the job.
        if(!userCallStartJob)	//如果用户没有调用StartJob(),就直接调用EndJob()
        {
            return endJob();
        }

        // In an explicit job only the page is closed; the next startPage or draw call appends a
        // new page bitmap.
        pageHasStarted = false;
        return API_OK;
    }


    // IDrawFunc
    @Override
    public int setItemOrientation(int orientation)
    {
        // Quarter-turn indexes become degrees, for example 1 becomes 90, so the draw code only
        // ever sees 0, 90, 180 or 270.
        if (orientation == 0 || orientation == 1 ||
                orientation == 2 || orientation == 3)
        {
            e_orientation = orientation * 90;
        }
        else if (orientation == 90 ||
                orientation == 180 || orientation == 270)
        {
            e_orientation = orientation;
        }
        else
        {
            return API_PARAMERR;
        }
        return API_OK;
    }

    @Override
    public int getItemOrientation()
    {
        return e_orientation;
    }

    /**
     * Sets backgound color for a page.
     *
     * @param bgPara A Color value specifying the background color.
     *               The color is specified in 32-bit ARGB format (0xAARRGGBB).
     */
    @Override
    public void setBackground(int bgPara)
    {
        backgroundColor = bgPara;
    }

    @Override
    public int setItemHorizontalAlignment(int horizontalAlignment)
    {
        if(horizontalAlignment == 0 ||
                horizontalAlignment == 1 ||
                horizontalAlignment == 2)
        {
            e_horizontalAlignment = horizontalAlignment;
        }

        else if (horizontalAlignment == 3)
        {
            // Value 3 does not change the stored alignment; it only sets the 1D barcode caption
            // flag.
            e_sameAs1DBarcode = true;
        }
        else
        {
            return API_PARAMERR;
        }
        return API_OK;
    }

    @Override
    public int getItemHorizontalAlignment()
    {
        return e_horizontalAlignment;
    }

    @Override
    public int setItemVerticalAlignment(int verticalAlignment)
    {
        if(verticalAlignment == 0 ||
                verticalAlignment == 1 ||
                verticalAlignment == 2)
        {
            e_verticalAlignment = verticalAlignment;
        }
        else
        {
            return API_PARAMERR;
        }
        return API_OK;
    }

    @Override
    public int getItemVerticalAlignment()
    {
        return e_verticalAlignment;
    }

    @Override
    public int setItemPenAlignment(int penAlignment_)
    {
        // Any value other than 0 or 1 is rejected and leaves the current pen alignment in place.
        if (penAlignment_ == 0 || penAlignment_ == 1)
            penAlignment = penAlignment_;
        else
            return API_PARAMERR;
        return API_OK;
    }

    @Override
    public int getItemPenAlignment()
    {
        return penAlignment;
    }

    /*
     * 获取给定字符串和给定字体大小的情况下的字符串长度
     */
    @Override
    public int getStrPrintLength(String str, int fontSize, int style)
    {
        // Measures with a temporary paint from getPaint, so the shared paint is untouched. The
        // width is returned in the caller's units, rounded up, and -1 means null text, a
        // non-positive size, or an unsupported style.
        if (str == null || fontSize <= 0)
        {
            return -1;
        }
        float fontSizeF = unitChange_OutDataIn(fontSize);
        if (fontSizeF <= 0)
        {
            return -1;
        }
        int width = 0;
        Paint p = getPaint();	// 临时变量
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);

        // Here style is a single value (0, 1, 2, 3, 4 or 8), not the bit flags drawText accepts; a
        // combination such as 5 falls to the default and returns -1.
        switch(style)
        {
            case 0:	// 常规
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                break;

            case 1:	// 粗体
                p.setFakeBoldText(true);
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                p.setFakeBoldText(false);
                break;

            case 2:	// 斜体
                // A text skew of -0.6 is the slant used for italic throughout this class.
                p.setTextSkewX(-0.6f);
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                p.setTextSkewX(0);
                break;

            case 3:	// 粗斜体
                p.setFakeBoldText(true);
                p.setTextSkewX(-0.6f);
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                p.setFakeBoldText(false);
                p.setTextSkewX(0);
                break;

            case 4:	// 下划线
                p.setUnderlineText(true);
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                p.setUnderlineText(false);
                break;

            case 8:	// 删除线
                p.setStrikeThruText(true);
                p.setStyle(Paint.Style.FILL);
                p.setTextSize(fontSizeF);
                width = unitChange_IndataOut(getLineTextWidth(str, p));
                p.setStrikeThruText(false);
                break;

            default:
                return -1;
        }

        return width;
    }

    /*********  Draw string API Start  **********/

    @Override
    public int drawText(String strData, int itemLeftX, int itemTopY, int strHeight)
    {
        // Width and height 0 size the text box to the text itself; drawTextToCanvas then requires
        // strHeight to be positive.
        return drawText(strData, itemLeftX, itemTopY, strHeight, 0);
    }

    @Override
    public int drawText(String strData, int itemLeftX, int itemTopY, int strHeight, int style)
    {
        return drawText(strData, itemLeftX, itemTopY, 0, 0, strHeight, style);
    }

    @Override
    public int drawText(String strData, int itemLeftX, int itemTopY, int itemW, int itemH, int strHeight, int style)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // Style is a set of bit flags: 1 bold, 2 italic, 4 underline, 8 strikethrough. For example
        // 3 is bold italic and 12 is underlined strikethrough.
        boolean isStyleBOLD = ((style & 1) != 0);
        boolean isStyleItalic = ((style & 2) != 0);
        boolean isStyleUnderline = ((style & 4) != 0);
        boolean isStyleStrike = ((style & 8) != 0);

        // Flags are applied to the shared paint for this call only and cleared again below,
        // whatever drawTextToCanvas returns.
        if (isStyleBOLD)
        {
            paint.setFakeBoldText(true);
        }
        if (isStyleItalic)
        {
            paint.setTextSkewX(-0.6f);
        }
        if (isStyleUnderline)
        {
            paint.setUnderlineText(true);
        }
        if (isStyleStrike)
        {
            paint.setStrikeThruText(true);
        }

        tmpRes = drawTextToCanvas(strData, itemLeftX, itemTopY, itemW, itemH, strHeight);

        if (isStyleBOLD)
        {
            paint.setFakeBoldText(false);
        }
        if (isStyleItalic)
        {
            paint.setTextSkewX(0);
        }
        if (isStyleUnderline)
        {
            paint.setUnderlineText(false);
        }
        if (isStyleStrike)
        {
            paint.setStrikeThruText(false);
        }

        return tmpRes;
    }

    private int drawTextToCanvas(String strData, int itemLeftX, int itemTopY, int itemW, int itemH, int strHeight)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // Negative sizes are rejected; an empty string is accepted but draws nothing.
        if(strData == null || itemW < 0 || itemH < 0 || strHeight < 0)
            return API_PARAMERR;
        if(TextUtils.isEmpty(strData))
            return API_OK;

        // A zero text height falls back to the box height, so height and strHeight cannot both be
        // 0.
        if(strHeight == 0)
        {
            if(itemH > 0)
            {
                strHeight = itemH;
            }
            else
            {
                return API_PARAMERR;
            }
        }

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);
        float strHeightF = unitChange_OutDataIn(strHeight);
        if(bmpAppendWidth < 0 || bmpAppendHeight < 0 || strHeightF < 0)
            return API_PARAMERR;

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);
        if (itemWidth < 0 || itemHeight < 0)
        {
            return API_PARAMERR;
        }

        paint.setStyle(Paint.Style.FILL);	// 画文字
        paint.setTextSize(strHeightF);
        // A width of 0 means no wrap limit; lines then break only at newlines.
        List<String> strList = getStringList(strData, strHeightF, (itemWidth > 0) ? itemWidth : Float.MAX_VALUE, paint);
        if (strList != null && strList.size() > 0)
        {
            //得到最长的一行文字的长度
            float maxTextWidth = 0;
            for (String tmpStr : strList)
            {
                float textWidth = getLineTextWidth(tmpStr, paint);
                if (textWidth > maxTextWidth)
                {
                    maxTextWidth = textWidth;
                }
            }

            // 元素宽度取最长一行的宽度，但不超过给定宽度
            if (!(itemWidth > 0 && maxTextWidth > itemWidth))
            {
                itemWidth = maxTextWidth;
            }

            float dstHeight;
            // Each line takes exactly strHeight pixels, plus a 0.1-pixel margin. For example, 3
            // lines at 24 pixels give 72.1, and the bitmap is then made ceil(72.1) = 73 pixels
            // tall.
            dstHeight = strList.size() * strHeightF + 0.1f;
            if (!(itemHeight > 0 && dstHeight > itemHeight))
            {
                itemHeight = dstHeight;
            }
            Bitmap tmpBitmap = getNewBitmap(Math.round((float)Math.ceil(itemWidth)), Math.round((float)Math.ceil(itemHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
            Canvas tmpCanvas = new Canvas(tmpBitmap);

            //多行时更改行数
            final int rowCount = (itemHeight <= strHeightF) ? 1 :
                    ((int)((itemHeight / strHeightF) + ((itemHeight % strHeightF) > strHeightF ? 1 : 0))); // 最多显示几行

            //真正应该显示的行数
            int lines = (rowCount < 1) ? 1 : rowCount;
            if (lines > strList.size())
                lines = strList.size();

            for (int i = 0; i < lines; i++)
            {
                float textWidth = 0;
                // Earlier lines start at x = 0; only the last line gets an alignment offset.
                if (i == lines - 1)	// 只对最后一行做对齐
                {
                    float len = getLineTextWidth(strList.get(i), paint);
                    // Offsets are chosen in the unrotated bitmap so that the line lands on the
                    // requested side after rotation. At 90 and 270 degrees the vertical alignment
                    // applies; at 180 and 270, value 0 pushes the line to the far end, which the
                    // half or quarter turn brings back to the start.
                    switch (e_orientation)
                    {
                        case 0:
                        {
                            switch (e_horizontalAlignment) {
                                case 1: // 水平居中
                                    textWidth = (itemWidth - len) / 2;
                                    break;
                                case 2: // 靠右
                                    textWidth = itemWidth - len;
                                    break;
                                default:
                                    textWidth = 0;
                                    break;
                            }
                            break;
                        }
                        case 90:
                        {
                            switch (e_verticalAlignment) {
                                case 1: // 垂直居中
                                    textWidth = (itemWidth - len) / 2;
                                    break;
                                case 2:
                                    textWidth = itemWidth - len;
                                    break;
                                default:
                                    textWidth = 0;
                                    break;
                            }
                            break;
                        }
                        case 180:
                        {
                            switch (e_horizontalAlignment) {
                                case 0:
                                    textWidth = itemWidth - len;
                                    break;
                                case 1: // 水平居中
                                    textWidth = (itemWidth - len) / 2;
                                    break;
                                default:
                                    textWidth = 0;
                                    break;
                            }
                            break;
                        }
                        case 270:
                        {
                            switch (e_verticalAlignment) {
                                case 0:
                                    textWidth = itemWidth - len;
                                    break;
                                case 1: // 垂直居中
                                    textWidth = (itemWidth - len) / 2;
                                    break;
                                default:
                                    textWidth = 0;
                                    break;
                            }
                            break;
                        }
                    }
                    // A line wider than the box is not shifted left of the bitmap edge.
                    if (textWidth < 0)
                        textWidth = 0;
                }

                // Ascent is negative, so the first baseline sits one ascent below the top and each
                // later line is strHeight pixels lower.
                tmpCanvas.drawText(strList.get(i), 0 + textWidth, 0 - paint.getFontMetrics().ascent + i * strHeightF, paint);
            }

            // The unrotated text bitmap is rotated by the item orientation and aligned inside the
            // original, unswapped box.
            drawToCanvas(tmpBitmap,
                    // 目标点坐标
                    unitChange_OutDataIn(itemLeftX), // left
                    unitChange_OutDataIn(itemTopY), // top
                    // 画布尺寸
                    bmpAppendWidth,
                    bmpAppendHeight,
                    paint);
            paint.setStyle(Paint.Style.STROKE);	// 画文字结束
            return API_OK;
        }

        // Reached when splitting gives no lines, for example text made only of newlines.
        return 2;
    }

    /*
     * 计算一行文字的宽度
     */
    private static float getLineTextWidth(String str, Paint paint)
    {
        if (str == null)
        {
            return 0;
        }

        float width = 0;
        float[] tmpWidth;

        for (int i=0;i<str.length();i++)
        {
            tmpWidth = new float[1];
            String tmpStr = String.valueOf(str.charAt(i));
            paint.getTextWidths(tmpStr, tmpWidth);
            width += tmpWidth[0];
        }

        return width;
    }

    /*
     * 按\n和最大宽度把字符串拆分成多行
     */
    private static List<String> getStringList(String str, float strHeight, float maxWidth, Paint paint)
    {
        if (str == null)
        {
            return null;
        }

        List<String> strList = new ArrayList<String>();
        float width = 0;

        String line = "";
        for (int i = 0; i < str.length(); i++)
        {
            char tmpC = str.charAt(i);
            if (tmpC == '\n')
            {
                if (!line.equalsIgnoreCase(""))
                    strList.add(line);
                line = "";
                width = 0;
            }
            else
            {
                float[] tmpWidth = new float[1];
                paint.getTextWidths(String.valueOf(tmpC), tmpWidth);
                // Example: with maxWidth 50 and characters 20 pixels wide, the third character
                // would reach 60, so it starts a new line.
                if(width + tmpWidth[0] > maxWidth)
                {
                    if (!line.equalsIgnoreCase(""))
                        strList.add(line);
                    line = "";
                    width = 0;
                }

                line += String.valueOf(tmpC);
                width += tmpWidth[0];
            }
        }

        if (!line.equalsIgnoreCase(""))
            strList.add(line);
        return strList;
    }

    /**
     * Draw rich text. 文字中可用 \B \I \U \S 切换字体样式，\R 恢复常规样式<br>
     */
    @Override
    public int drawRichText(String strData, int itemLeftX, int itemTopY, int itemW, int itemH,
                               int strHeight, int style)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // A copy is used, so the rich-text styling never changes the shared paint; style here is
        // the single-value form handled by setPaintFontStyle.
        Paint tmpPaint = new Paint(paint);
        setPaintFontStyle(style, tmpPaint);

        if(strData == null || itemW < 0 || itemH < 0 || strHeight < 0)
            return API_PARAMERR;
        // Unlike drawText, text that is only whitespace also returns success without drawing.
        if(strData.trim().equalsIgnoreCase(""))
            return API_OK;

        if(strHeight <= 0)
        {
            if(itemH > 0)
            {
                strHeight = itemH;
            }
            else
            {
                return API_PARAMERR;
            }
        }

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);
        float strHeightF = unitChange_OutDataIn(strHeight);

        if(bmpAppendWidth < 0 || bmpAppendHeight < 0 || strHeightF < 0)
            return API_PARAMERR;

        if (strHeightF <= 0)
        {
            if(bmpAppendHeight > 0)
                strHeightF = bmpAppendHeight;
            else
                return API_PARAMERR;
        }

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);
        if (itemWidth < 0 || itemHeight < 0)
        {
            return API_PARAMERR;
        }

        tmpPaint.setStyle(Paint.Style.FILL);	// 画文字
        tmpPaint.setTextSize(strHeightF);
        // Split lines keep their escape sequences; the copied paint keeps style changes met while
        // splitting away from tmpPaint.
        List<String> strList = getStringListWithChangeFontStyle(strData, (itemWidth > 0) ? itemWidth : Float.MAX_VALUE, new Paint(tmpPaint));
        if (strList != null && strList.size() > 0)
        {
            // One paint reused across all lines, so a style switched on in one line stays in
            // effect for measuring the following lines, as it does when drawing.
            final Paint mTmpPaintForTestLen = new Paint(tmpPaint);
            //得到最长的一行文字的长度
            float maxTextWidth = 0;
            for (String tmpStr : strList)
            {
                float textWidth = getLineTextWidthWithChangeFontStyle(tmpStr, mTmpPaintForTestLen);
                if (textWidth > maxTextWidth)
                {
                    maxTextWidth = textWidth;
                }
            }

            // 元素宽度取最长一行的宽度，但不超过给定宽度
            if (!(itemWidth > 0 && maxTextWidth > itemWidth))
            {
                itemWidth = maxTextWidth;
            }

            float dstHeight;
            Paint.FontMetrics fm = tmpPaint.getFontMetrics();
            // Line pitch comes from the font metrics (descent minus ascent) rather than strHeight
            // as in drawText, so lines usually sit further apart than the text size.
            float strHeightReal =  fm.descent - fm.ascent;
            dstHeight = strList.size() * strHeightReal + 0.1f;
            if (!(itemHeight > 0 && dstHeight > itemHeight))
            {
                itemHeight = dstHeight;
            }
            Bitmap tmpBitmap = getNewBitmap(Math.round((float)Math.ceil(itemWidth)), Math.round((float)Math.ceil(itemHeight)), Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
            Canvas tmpCanvas = new Canvas(tmpBitmap);

            //多行时更改行数
            final int rowCount = (itemHeight <= strHeightReal) ? 1 :
                    ((int)((itemHeight / strHeightReal) + ((itemHeight % strHeightReal) > strHeightF ? 1 : 0))); // 最多显示几行

            //真正应该显示的行数
            int lines = (rowCount < 1) ? 1 : rowCount;
            if (lines > strList.size())
                lines = strList.size();//如果行数比实际的多，应该显示真实的行数

            float len;
            for (int i = 0; i < lines; i++)
            {
                // Every line is aligned here, and only the horizontal alignment is used whatever
                // the item orientation, unlike drawTextToCanvas.
                Paint newPanit = new Paint(tmpPaint);
                len = getLineTextWidthWithChangeFontStyle(strList.get(i), newPanit);
                float textX = 0;
                switch (e_horizontalAlignment)
                {
                    case 1:
                        textX = (itemWidth - len) / 2;
                        break;
                    case 2:
                        textX = itemWidth - len;
                        break;
                    default:
                        textX = 0;
                        break;
                }

                if (textX < 0)
                    textX = 0;
				/*画一行文字*/
                String tempStr = strList.get(i);
                Paint pTmpPaint = new Paint(tmpPaint);
                float offsetX = 0;
                char lastChar = ' ';
                float lastWidth = 0;

                // Character loop that mirrors getLineTextWidthWithChangeFontStyle, so the drawn
                // width matches the measured width.
                boolean lastCharIsEscape = false;
                for (int index = 0; index < tempStr.length(); index++)
                {
                    final char tChar = tempStr.charAt(index);
                    if ((tChar == '\\') && (!lastCharIsEscape))
                    {
                        lastCharIsEscape = true;
                        continue;
                    }

                    if (lastCharIsEscape && isFontStyleChar(tChar))
                    {
                        // When an italic run ends with \R, the last slanted character's advance is
                        // replaced by its drawn bounds width, so the next upright character
                        // neither overlaps nor leaves a gap.
                        if (pTmpPaint.getTextSkewX() < 0 && lastChar != ' ')
                        {
                            if(tChar == 'r' || tChar == 'R')
                            {
                                Rect rect = new Rect();
                                pTmpPaint.getTextBounds(String.valueOf(lastChar), 0, 1, rect);
                                offsetX = offsetX - lastWidth + rect.width();
                                lastChar = ' ';
                            }
                        }

                        // tmpPaint carries the style forward, so a style switched on in one line
                        // stays in force on later lines, and in the paint passed to drawToCanvas,
                        // until an \R.
                        changePaintFontStyle(tChar, tmpPaint);
                        lastCharIsEscape = false;
                        continue;
                    }
                    lastCharIsEscape = false;

                    // Characters are drawn one at a time at an x offset that grows by each
                    // character's own width.
                    tmpCanvas.drawText(String.valueOf(tChar), 0 + textX + offsetX,
                            0 - fm.ascent + i * (strHeightReal), tmpPaint);
                    float[] charLen = new float[1];
                    charLen[0] = 0.0f;
                    tmpPaint.getTextWidths(String.valueOf(tChar), charLen);

                    lastChar = tChar;
                    lastWidth = charLen[0];
                    offsetX += charLen[0];
                    // Snapshot of the style in force after this character, used for the italic
                    // bounds measurement at the next escape.
                    pTmpPaint = new Paint(tmpPaint);
                }
            }

            drawToCanvas(tmpBitmap,
                    // 目标点坐标
                    unitChange_OutDataIn(itemLeftX), // left
                    unitChange_OutDataIn(itemTopY), // top
                    // 画布尺寸
                    bmpAppendWidth,
                    bmpAppendHeight,
                    tmpPaint);

            return API_OK;
        }

        return 2;
    }
    /**********  Draw string API End  ***********/

    /********  Print 1D barcode Start  **********/

    @Override
    public int draw1DBarcode(String strData, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        // The format code 60 is passed unchanged to EncodeHelper. The caption height is 3 mm
        // converted back to the caller's units: about 300 hundredths of a millimetre, or 24 pixels
        // at 203 dpi in pixel mode.
        return draw1DBarcode(strData, 60, itemLeftX, itemTopY, itemW, itemH, unitChange_IndataOut(m_pixelsPerMM * 3));
    }

    @Override
    public int draw1DBarcode(String strData, int format, int itemLeftX, int itemTopY, int itemW, int itemH, int strHeight)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

		/* 检查参数, Start */
        if(strData == null || itemW <= 0 || itemH <= 0 || strHeight < 0)
            return API_PARAMERR;
        // Blank data is replaced by a single space so the encoder always gets input; the space is
        // also what the caption prints.
        strData = strData.trim();
        if(strData.length() <= 0)
        {
            strData = " ";	// 不允许没有数据的1D码
        }
		/* 检查参数, End */

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);
        float strHeightF = unitChange_OutDataIn(strHeight);

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);

        // 条码太小
        if (itemHeight <= strHeightF)
        {
            return API_PARAMERR;
        }

        EncodeHelper tmpEncodeHelper = new EncodeHelper(strData);
        tmpEncodeHelper.setBarcodeFormat(format);
        tmpEncodeHelper.setBackgroundColor(true);
        Bitmap tmpBitmap = tmpEncodeHelper.encodeAsBitmap(Math.round((float)Math.ceil(itemWidth)), Math.round((float)Math.ceil(itemHeight - strHeightF)));

        if (tmpBitmap == null)
        {
            return 2;
        }

        // The caption height is reserved next to the bars, and the returned array gives the
        // caption area as left, top, width and height in pixels.
        float[] rePointLocation = drawToCanvas(tmpBitmap,
                // 目标点坐标
                unitChange_OutDataIn(itemLeftX), // left
                unitChange_OutDataIn(itemTopY), // top
                // 画布尺寸
                strHeightF,
                bmpAppendWidth,
                bmpAppendHeight, paint);

        if (rePointLocation.length < 4)
        {
            return 2;
        }

        int tmpRet = API_OK;
        // 打印文字
        if(strHeight > 0)
        {
            // The caller's alignments are saved because the caption is temporarily centred along
            // the bars, unless the alignment-3 flag asked to keep them.
            int tmpHorizontalAlignment = e_horizontalAlignment;
            int tmpVerticalAlignment = e_verticalAlignment;
            if (!e_sameAs1DBarcode)
            {
                if(e_orientation == 90 || e_orientation == 270)
                {
                    setItemVerticalAlignment(1);
                }
                else
                {
                    setItemHorizontalAlignment(1);
                }
            }

            // drawTextToCanvas takes external units, so the pixel caption area is converted back,
            // rounding up each value.
            int left = unitChange_IndataOut(rePointLocation[0]);
            int top = unitChange_IndataOut(rePointLocation[1]);
            int width = unitChange_IndataOut(rePointLocation[2]);
            int height = unitChange_IndataOut(rePointLocation[3]);
            tmpRet = drawTextToCanvas(strData, // strData
                    left, // itemLeftX
                    top, // itemTopY
                    width, // itemW
                    height, // itemH
                    strHeight // strHeight
            );

            // Restores the caller's alignments; a caption that failed to draw still reaches these
            // lines because only its result is kept.
            setItemHorizontalAlignment(tmpHorizontalAlignment);
            setItemVerticalAlignment(tmpVerticalAlignment);
        }

        return tmpRet;
    }

    /**
     * Same flow as the int-format overload above; only the argument given to setBarcodeFormat
     * differs.
     */
    public int draw1DBarcode(String strData, EBarcodeType type, int itemLeftX, int itemTopY, int itemW, int itemH, int strHeight)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

		/* 检查参数, Start */
        if(strData == null || itemW <= 0 || itemH <= 0 || strHeight < 0)
            return API_PARAMERR;
        strData = strData.trim();
        if(strData.length() <= 0)
        {
            strData = " ";	// 不允许没有数据的1D码
        }
		/* 检查参数, End */

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);
        float strHeightF = unitChange_OutDataIn(strHeight);

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);

        // 条码太小
        if (itemHeight <= strHeightF)
        {
            return API_PARAMERR;
        }

        EncodeHelper tmpEncodeHelper = new EncodeHelper(strData);
        tmpEncodeHelper.setBarcodeFormat(type);
        tmpEncodeHelper.setBackgroundColor(true);
        Bitmap tmpBitmap = tmpEncodeHelper.encodeAsBitmap(Math.round((float)Math.ceil(itemWidth)), Math.round((float)Math.ceil(itemHeight - strHeightF)));

        if (tmpBitmap == null)
        {
            return 2;
        }

        float[] rePointLocation = drawToCanvas(tmpBitmap,
                // 目标点坐标
                unitChange_OutDataIn(itemLeftX), // left
                unitChange_OutDataIn(itemTopY), // top
                // 画布尺寸
                strHeightF,
                bmpAppendWidth,
                bmpAppendHeight, paint);

        if (rePointLocation.length < 4)
        {
            return 2;
        }

        int tmpRet = API_OK;
        // 打印文字
        if(strHeight > 0)
        {
            int tmpHorizontalAlignment = e_horizontalAlignment;
            int tmpVerticalAlignment = e_verticalAlignment;
            if (!e_sameAs1DBarcode)
            {
                if(e_orientation == 90 || e_orientation == 270)
                {
                    setItemVerticalAlignment(1);
                }
                else
                {
                    setItemHorizontalAlignment(1);
                }
            }

            int left = unitChange_IndataOut(rePointLocation[0]);
            int top = unitChange_IndataOut(rePointLocation[1]);
            int width = unitChange_IndataOut(rePointLocation[2]);
            int height = unitChange_IndataOut(rePointLocation[3]);
            tmpRet = drawTextToCanvas(strData, // strData
                    left, // itemLeftX
                    top, // itemTopY
                    width, // itemW
                    height, // itemH
                    strHeight // strHeight
            );

            setItemHorizontalAlignment(tmpHorizontalAlignment);
            setItemVerticalAlignment(tmpVerticalAlignment);
        }

        return tmpRet;
    }

    /********  Print 1D barcode End  **********/

    /********  Print 2D barcode Start  **********/

    /**
     * Draw QR code
     * @param strData Input data to encode in QR code
     * @param itemW, itemH specify the width, height of QR code image in the printer
     */
    @Override
    public int draw2DQRCode(String strData, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }
        // draw2DCode repeats the page check, so this earlier check only returns sooner on failure.
        return draw2DCode(strData, itemLeftX, itemTopY, itemW, itemH, EBarcodeType.QR_CODE);
    }

    @Override
    public int draw2DQRCode(String strData, int itemLeftX, int itemTopY, int codeSize)
    {
        // Square QR code: the single size is used for both sides.
        return draw2DQRCode(strData, itemLeftX, itemTopY, codeSize, codeSize);
    }

    @Override
    public int draw2DPdf417(String strData, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }
        return draw2DCode(strData, itemLeftX, itemTopY, itemW, itemH, EBarcodeType.PDF_417);
    }

    /**********  Print 2D barcode End  ***********/

    /**********  Draw GEO Feature API Start ************/
    @Override
    public int drawRectangle(int itemLeftX, int itemTopY, int itemW, int itemH, int lineW)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // The outline is drawn straight onto the page, so the item orientation does not apply to
        // shapes.
        if(lineW < 0 || itemW < 0 || itemH < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unitChange_OutDataIn(lineW));

        int rectOffsetLeftOrTop;//矩形左上点的偏移值（相对于left，top）
        int rectOffsetRightOrBottom;//矩形右下点的偏移值（相对于right，bottom）

        // Offsets are computed in the caller's units before conversion. With pen alignment 1 and
        // lineW 20, the rectangle path is inset by 10 on every side, so the stroke centred on it
        // fills exactly the item box.
        rectOffsetLeftOrTop = getOffsetForRectLeftTopByPenAlignment(lineW);
        rectOffsetRightOrBottom = getOffsetForRectRightBottomByPenAlignment(lineW);

        canvas.drawRect(
                unitChange_OutDataIn(
                        itemLeftX + rectOffsetLeftOrTop), // left
                unitChange_OutDataIn(itemTopY + rectOffsetLeftOrTop), // top
                unitChange_OutDataIn(itemLeftX + itemW + rectOffsetRightOrBottom), // right
                unitChange_OutDataIn(itemTopY + itemH + rectOffsetRightOrBottom), // bottom
                paint);

        return API_OK;
    }

    @Override
    public int drawFillRectangle(int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(itemW < 0 || itemH < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.FILL);	// 填充矩形
        // Fill shapes ignore pen alignment and cover exactly the given box.
        canvas.drawRect(
                unitChange_OutDataIn(itemLeftX), // left
                unitChange_OutDataIn(itemTopY), // top
                unitChange_OutDataIn(itemLeftX + itemW), // right
                unitChange_OutDataIn(itemTopY + itemH), // bottom
                paint);
        paint.setStyle(Paint.Style.STROKE);	// 填充矩形结束

        return API_OK;
    }

    @Override
    public int drawRoundRectangle(int itemLeftX, int itemTopY, int itemW, int itemH,
                                     int cornerXSize, int cornerYSize, int lineW)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(lineW < 0 || itemW < 0 || itemH < 0 || cornerXSize < 0 || cornerYSize < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unitChange_OutDataIn(lineW));

        int rectOffsetLeftOrTop;//左上的偏移值
        int rectOffsetRightOrBottom;//右下的偏移值

        rectOffsetLeftOrTop = getOffsetForRectLeftTopByPenAlignment(lineW);
        rectOffsetRightOrBottom = getOffsetForRectRightBottomByPenAlignment(lineW);

        // Same pen-alignment inset as drawRectangle; the corner radii are converted to pixels
        // separately.
        RectF oval = new RectF(unitChange_OutDataIn(itemLeftX + rectOffsetLeftOrTop),
                unitChange_OutDataIn(itemTopY + rectOffsetLeftOrTop),
                unitChange_OutDataIn(itemLeftX + (itemW + rectOffsetRightOrBottom)),
                unitChange_OutDataIn(itemTopY + (itemH + rectOffsetRightOrBottom)));
        canvas.drawRoundRect(oval, unitChange_OutDataIn(cornerXSize), unitChange_OutDataIn(cornerYSize), paint);

        return API_OK;
    }

    @Override
    public int drawRoundRectangle(int itemLeftX, int itemTopY, int itemW, int itemH,
                                     int cornerSize, int lineW)
    {
        return drawRoundRectangle(itemLeftX, itemTopY, itemW, itemH, cornerSize, cornerSize, lineW);
    }

    @Override
    public int drawFillRoundRectangle(int itemLeftX, int itemTopY, int itemW, int itemH,
                                         int cornerXSize, int cornerYSize)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(itemW < 0 || itemH < 0 || cornerXSize < 0 || cornerYSize < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.FILL);	// 填充矩形
        // Filled rounded box covering exactly the item rectangle; the style is restored to STROKE
        // afterwards.
        RectF oval = new RectF(unitChange_OutDataIn(itemLeftX), unitChange_OutDataIn(itemTopY), unitChange_OutDataIn(itemLeftX + itemW), unitChange_OutDataIn(itemTopY + itemH));
        canvas.drawRoundRect(oval, unitChange_OutDataIn(cornerXSize), unitChange_OutDataIn(cornerYSize), paint);
        paint.setStyle(Paint.Style.STROKE);	// 填充矩形结束

        return API_OK;
    }

    @Override
    public int drawFillRoundRectangle(int itemLeftX, int itemTopY, int itemW, int itemH,
                                         int cornerSize)
    {
        return drawFillRoundRectangle(itemLeftX, itemTopY, itemW, itemH, cornerSize, cornerSize);
    }

    @Override
    public int drawEllipse(int itemLeftX, int itemTopY, int itemD, int lineW)
    {
        // A circle is an ellipse with equal width and height, bounded by the item box.
        return drawEllipse(itemLeftX, itemTopY, itemD, itemD, lineW);
    }

    @Override
    public int drawEllipse(int itemLeftX, int itemTopY, int itemW, int itemH, int lineW)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(lineW < 0 || itemW < 0 || itemH < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unitChange_OutDataIn(lineW));

        int rectOffsetLeftOrTop;//左上的偏移值
        int rectOffsetRightOrBottom;//右下的偏移值

        rectOffsetLeftOrTop = getOffsetForRectLeftTopByPenAlignment(lineW);
        rectOffsetRightOrBottom = getOffsetForRectRightBottomByPenAlignment(lineW);

        // The ellipse is bounded by the same inset box as drawRectangle uses, so pen alignment
        // affects it the same way.
        RectF oval = new RectF(unitChange_OutDataIn(itemLeftX + rectOffsetLeftOrTop),
                unitChange_OutDataIn(itemTopY + rectOffsetLeftOrTop),
                unitChange_OutDataIn(itemLeftX + (itemW + rectOffsetRightOrBottom)),
                unitChange_OutDataIn(itemTopY + (itemH + rectOffsetRightOrBottom)));
        canvas.drawOval(oval, paint);

        return API_OK;
    }

    @Override
    public int drawFillEllipse(int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(itemW < 0 || itemH < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.FILL);	// 填充椭圆
        RectF oval = new RectF(unitChange_OutDataIn(itemLeftX), unitChange_OutDataIn(itemTopY), unitChange_OutDataIn(itemLeftX + itemW), unitChange_OutDataIn(itemTopY + itemH));
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.STROKE);	// 填充椭圆结束

        return API_OK;
    }

    @Override
    public int drawFillEllipse(int itemLeftX, int itemTopY, int itemD)
    {
        return drawFillEllipse(itemLeftX, itemTopY, itemD, itemD);
    }

    @Override
    public int drawLine(int itemLeftX, int itemTopY, int itemRightX, int itemBottomY, int lineW)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        if(lineW < 0)
            return API_PARAMERR;
        // Coordinates and width are converted to pixels here; drawLineToCanvas applies the
        // pen-alignment shift.
        return drawLineToCanvas(unitChange_OutDataIn(itemLeftX), unitChange_OutDataIn(itemTopY),
                unitChange_OutDataIn(itemRightX), unitChange_OutDataIn(itemBottomY),
                unitChange_OutDataIn(lineW));
    }

    @Override
    public int drawDashLine(int itemLeftX, int itemTopY, int itemRightX, int itemBottomY, int lineW,
                               int[] onOffAlternates, int numberOfIntervals)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // The pattern needs at least one entry and one interval, and the line width must not be
        // negative.
        if(onOffAlternates == null || onOffAlternates.length <= 0 || numberOfIntervals <= 0 || lineW < 0)
            return API_PARAMERR;

        float lineWidth = unitChange_OutDataIn(lineW);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        float beginX;
        float beginY;
        float endX;
        float endY;
        // The line is always walked from left to right. A vertical line (equal x) takes the else
        // branch and starts at the second point.
        if (itemLeftX < itemRightX)
        {
            beginX = unitChange_OutDataIn(itemLeftX);
            beginY = unitChange_OutDataIn(itemTopY);
            endX = unitChange_OutDataIn(itemRightX);
            endY = unitChange_OutDataIn(itemBottomY);
        }
        else	// 确认从左到右
        {
            endX = unitChange_OutDataIn(itemLeftX);
            endY = unitChange_OutDataIn(itemTopY);
            beginX = unitChange_OutDataIn(itemRightX);
            beginY = unitChange_OutDataIn(itemBottomY);
        }

        double drawLineLen = Math.sqrt(Math.pow((beginX - endX), 2) + Math.pow((beginY - endY), 2));
        // A zero-length line, or a pattern with no positive entry, gives null and is reported as a
        // parameter error.
        List<Float> dashLineList = getDashLineList(onOffAlternates, numberOfIntervals, drawLineLen);
        if(dashLineList == null || dashLineList.size() <= 0)
            return API_PARAMERR;

        // Slope in canvas coordinates (y grows downward); vertical lines give positive or negative
        // infinity, which getDashLineNextPoint handles.
        double slope = getSlope(beginX, beginY, endX, endY);
        float[] point = new float[4];	//{Xbefore, Ybefore, Xnow, Ynow};
        point[0] = beginX;
        point[1] = beginY;

        // Entries alternate between drawn and skipped segments, starting with a drawn one.
        boolean drawLine = true;
        for (Float dashLen : dashLineList)
        {
            getDashLineNextPoint(point, dashLen, slope);
            if (drawLine)
            {
                tmpRes = drawLineToCanvas(point[0], point[1], point[2], point[3], lineWidth);
                if(tmpRes != API_OK)
                    return tmpRes;
            }
            drawLine = !drawLine;
            // Each segment starts where the previous one ended, so rounding errors do not leave
            // gaps between segments.
            point[0] = point[2];
            point[1] = point[3];
        }

        return API_OK;
    }

    @Override
    public int drawDashLine(int itemLeftX, int itemTopY, int itemRightX, int itemBottomY, int lineW,
                               int onInterval, int offInterval)
    {
        // Two-entry pattern: on, off, repeated along the line.
        int[] onOffAlternates = new int[2];
        onOffAlternates[0] = onInterval;
        onOffAlternates[1] = offInterval;
        return drawDashLine(itemLeftX, itemTopY, itemRightX, itemBottomY, lineW, onOffAlternates, 2);
    }

    @Override
    public int drawDashLine(int itemLeftX, int itemTopY, int itemRightX, int itemBottomY, int lineW,
                               int onInterval_1st, int offInterval_1st, int onInterval_2nd, int offInterval_2nd) {
        // Four-entry pattern: on, off, on, off, repeated along the line.
        int[] onOffAlternates = new int[4];
        onOffAlternates[0] = onInterval_1st;
        onOffAlternates[1] = offInterval_1st;
        onOffAlternates[2] = onInterval_2nd;
        onOffAlternates[3] = offInterval_2nd;
        return drawDashLine(itemLeftX, itemTopY, itemRightX, itemBottomY, lineW, onOffAlternates, 4);
    }

    /**********  Draw GEO Feature API End  **********/

    /**********  Print picture API Start  ***********/

    @Override
    public int drawImage(String imgFilePath, int itemLeftX, int itemTopY)
    {
        // Width and height 0 draw the image at its decoded pixel size.
        return drawImage(imgFilePath, itemLeftX, itemTopY, 0, 0);
    }

    @Override
    public int drawImage(String imgFilePath, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        // Colour mode 192 sends the image down the black-and-white path of drawBitmap.
        return drawImage(imgFilePath, itemLeftX, itemTopY, itemW, itemH, 192);
    }

    @Override
    public int drawImage(String imgFilePath, int itemLeftX, int itemTopY, int itemW, int itemH, int colorMode)
    {
        if(imgFilePath == null)
            return API_PARAMERR;

        int ret = 2;
        FileInputStream is = null;
        File file;
        try
        {
            file = new File(imgFilePath);
            // A missing path or a directory returns API_FILE before any stream is opened.
            if(!file.exists() || !file.isFile())
                return API_FILE;
            is = new FileInputStream(file);
            // The stream is closed in the finally block, whatever drawBitmap returns or throws.
            ret = drawBitmap(is, itemLeftX, itemTopY, itemW, itemH, colorMode);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            ret = API_FILE;
        }
        catch (Exception e)
        {
            // Any other exception leaves the result at 2.
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    public int drawBitmap(InputStream is, int itemLeftX, int itemTopY)
    {
        return drawBitmap(is, itemLeftX, itemTopY, 0, 0);
    }

    @Override
    public int drawBitmap(InputStream is, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        return drawBitmap(is, itemLeftX, itemTopY, itemW, itemH, 192);
    }

    @Override
    public void setDrawParam(String key, Object value)
    {
        // Empty keys are ignored; any other key is stored, even when nothing here reads it.
        if(!TextUtils.isEmpty(key))
        {
            mprintparams.put(key, value);
            // The font only switches while a job has a paint. The new paint replaces the shared
            // one for the rest of this job, and initJob builds a fresh paint without reading these
            // params.
            if(null != paint)
            {
                if("FONT_NAME".equals(key))
                {
                    paint = changeFont();
                }
            }
        }
    }

    private Paint changeFont()
    {
        // A fresh paint, so style and stroke settings of the old shared paint are not carried
        // over.
        Paint result = new Paint();
        Typeface typeface = null;
        final String fontName = (String) mprintparams.get("FONT_NAME");
        if(!TextUtils.isEmpty(fontName))
        {
            String temp = fontName;
            // A name without a dot gets ".ttf" appended, so "Arial" is looked up as "Arial.ttf".
            if(fontName.indexOf('.') < 0)
            {
                temp = fontName + ".ttf";
            }
            typeface = getFont(temp);
        }
        // Fallback font files are tried in order, and the first that loads is used; if none loads,
        // the system default typeface is used.
        if(null == typeface)
        {
            typeface = getFont("\u9ed1\u4f53.ttf");
        }
        if(null == typeface)
        {
            typeface = getFont("SIMHEI.ttf");
        }
        if(null == typeface)
        {
            typeface = getFont("FONT.ttf");
        }

        if(null != typeface)
        {
            result.setTypeface(typeface);
        }
        else
        {
            result.setTypeface(Typeface.DEFAULT);
        }

        result.setAntiAlias(true);
        result.setColor(Color.BLACK);
        result.setStyle(Paint.Style.STROKE);
        return result;
    }

    private static Typeface getFont(String filePath)
    {
        Typeface result = null;
        // KMAssets.getClonedFile gives a file path or null; null leaves the result null, so the
        // caller moves to its next fallback.
        final String clonedFile = KMAssets.getClonedFile(filePath, 5601);
        if(null != clonedFile)
        {
            try
            {
                result = Typeface.createFromFile(clonedFile);
            }
            catch(Throwable throwable)
            {
                // Any failure to build the typeface, errors included, counts as "font not found"
                // for the fallback chain.
                result = null;
            }
        }
        return result;
    }

    @Override
    public int drawBitmap(InputStream is, int itemLeftX, int itemTopY, int itemW, int itemH, int colorMode)
    {
        if(is == null)
            return API_PARAMERR;

        // BitmapFactory.decodeStream returns null for data it cannot decode, which the next
        // overload reports as API_PARAMERR.
        Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
        return drawBitmap(tmpBitmap, itemLeftX, itemTopY, itemW, itemH, colorMode);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int itemLeftX, int itemTopY)
    {
        return drawBitmap(bitmap, itemLeftX, itemTopY, 0, 0);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int itemLeftX, int itemTopY, int itemW, int itemH)
    {
        return drawBitmap(bitmap, itemLeftX, itemTopY, itemW, itemH, 192);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int itemLeftX, int itemTopY, int itemW, int itemH, int colorMode)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

        // Colour mode: 257 keeps the original colours, 256 gives grayscale, and 0-255 go to
        // KMBitmap.toBlackWhiteBmp.
        if (bitmap == null || itemW < 0 || itemH < 0 || colorMode > 257 || colorMode < 0)
        {
            return API_PARAMERR;
        }

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);

        // 参数是否正确
        if (bmpAppendWidth < 0 || bmpAppendHeight < 0)
        {
            return API_PARAMERR;
        }

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);

        if(itemWidth < 0 || itemHeight < 0)
        {
            return API_PARAMERR;
        }

        // A zero side keeps the bitmap's own pixel size for that side, unconverted, so at 0 by 0
        // the image is drawn at its native resolution.
        float dstWidth = itemWidth > 0 ? itemWidth : bitmap.getWidth();
        float dstHeight = itemHeight > 0 ? itemHeight : bitmap.getHeight();

        // The image is scaled to the unrotated box (sides swapped at 90 and 270 degrees) with
        // filtering off, and drawToCanvas then rotates it.
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, Math.round((float)Math.ceil(dstWidth)), Math.round((float)Math.ceil(dstHeight)), false);

        if (tmpBitmap == null || tmpBitmap.getWidth() <= 0 || tmpBitmap.getHeight() <= 0)
        {
            return 2;
        }

        if (colorMode == 257)
        {
            // 保持原色
            drawToCanvas(tmpBitmap,
                    // 目标点坐标
                    unitChange_OutDataIn(itemLeftX), // left
                    unitChange_OutDataIn(itemTopY), // top
                    // 画布尺寸
                    bmpAppendWidth,
                    bmpAppendHeight,
                    paint);
        }
        else if (colorMode == 256)
        {
            // 灰度图片
            Paint cutPaint = new Paint();
            // Saturation 0 removes colour, and the result is drawn into an RGB_565 bitmap, which
            // has no alpha channel.
            ColorMatrix cutCm = new ColorMatrix();
            cutCm.setSaturation(0);
            ColorMatrixColorFilter cutFilter = new ColorMatrixColorFilter(cutCm);
            cutPaint.setColorFilter(cutFilter);

            Bitmap grayBitmap = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas grayCanvas = new Canvas(grayBitmap);
            grayCanvas.drawBitmap(tmpBitmap, 0, 0, cutPaint);

            drawToCanvas(grayBitmap,
                    // 目标点坐标
                    unitChange_OutDataIn(itemLeftX), // left
                    unitChange_OutDataIn(itemTopY), // top
                    // 画布尺寸
                    bmpAppendWidth,
                    bmpAppendHeight,
                    paint);
        }
        else
        {
            // 黑白图片
            Bitmap blackWhiteBmp = KMBitmap.toBlackWhiteBmp(tmpBitmap, colorMode);
            // A null result from the conversion is reported as 2, the generic draw failure.
            if(blackWhiteBmp == null)
            {
                return 2;
            }
            drawToCanvas(blackWhiteBmp,
                    // 目标点坐标
                    unitChange_OutDataIn(itemLeftX), // left
                    unitChange_OutDataIn(itemTopY), // top
                    // 画布尺寸
                    bmpAppendWidth,
                    bmpAppendHeight,
                    paint);
        }

        return API_OK;
    }
    /************ Print picture API End **********/

    private Paint getPaint()
    {
        // Loads a bundled font file if one is available, otherwise the system default; the outcome
        // is logged either way.
        Paint p = new Paint();
        final String fileFont = KMAssets.getClonedFile("SIMHEI.TTF", 5601);
        if (fileFont != null)
        {
            try
            {
                Typeface typeface = Typeface.createFromFile(fileFont);
                if (typeface != null)
                {
                    p.setTypeface(typeface);
                    Log.verbose("Use SIMHEI.TTF as default font.");
                }
                else
                {
                    p.setTypeface(Typeface.DEFAULT);
                    Log.error("Typeface.createFromFile() return null");
                }
            }
            catch (Throwable t)
            {
                p.setTypeface(Typeface.DEFAULT);
                Log.errorFormat("Typeface.createFromFile() failed for %s", t.toString());
            }
        }
        else
        {
            p.setTypeface(Typeface.DEFAULT);
            Log.info("No SIMHEI.TTF, use system default font.");
        }

        return p;
    }

    private static Bitmap getNewBitmap(int width, int height,
                                          Bitmap.Config config, int fillColor)
    {
        // The new bitmap is cleared to fillColor; callers pass TRANSPARENT, so only the glyphs
        // cover the page beneath.
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(fillColor);
        return result;
    }

    private void drawToCanvas(Bitmap contentBitmap, float leftTopX, float leftTopY,
                                 float boundWidth, float boundHeight, Paint paint)
    {
        // Same placement with no caption space reserved; the returned caption rectangle is
        // discarded.
        drawToCanvas(contentBitmap, leftTopX, leftTopY, 0, boundWidth, boundHeight, paint);
    }

    /**
     * Rotates contentBitmap by the item orientation, aligns it together with any reserved caption
     * space inside the bound box, draws it on the page, and returns the caption rectangle as left,
     * top, width and height in pixels.
     */
    private float[] drawToCanvas(Bitmap contentBitmap, float leftTopX, float leftTopY, float stringHeght,
                                    float boundWidth, float boundHeight, Paint paint)
    {
        float[] result = new float[4];//{textleftpointX, textleftpointY, textPaintMaxWidth, textPaintMaxHeght};
        if (contentBitmap == null)
        {
            result[0] = leftTopX;
            result[1] = leftTopY;
            result[2] = boundWidth;
            result[3] = boundHeight;
            return result;
        }

        // Negative bounds are treated as 0, which makes alignment 1 centre the content on the
        // given point and alignment 2 end it there.
        boundWidth = Math.max(boundWidth, 0);
        boundHeight = Math.max(boundHeight, 0);

        stringHeght = Math.max(stringHeght, 0);

        Bitmap dstBitmap;	// 最终选择那个方向

        // 文字区域占用的长度：90/270度时在水平方向，0/180度时在垂直方向
        float stringWidthPart = stringHeght;
        float stringHeightPart = 0;

        switch(e_orientation)
        {
            case 90:
                // 90 turns the content clockwise and 270 uses -90 (counterclockwise); every branch
                // returns a new ARGB copy.
                dstBitmap = adjustBitmapRotation(contentBitmap, 90);
                break;
            case 180:
                dstBitmap = adjustBitmapRotation(contentBitmap, 180);
                stringHeightPart = stringHeght;
                stringWidthPart = 0;
                break;
            case 270:
                dstBitmap = adjustBitmapRotation(contentBitmap, -90);
                break;
            default:
                dstBitmap = adjustBitmapRotation(contentBitmap, 0);
                stringHeightPart = stringHeght;
                stringWidthPart = 0;
                break;
        }

        // Example: with centre alignment, a 300-pixel content in a 400-pixel box starts 50 pixels
        // right of leftTopX.
        float textBeginPointX = leftTopX + getHorizontalAlignmentXaxis(dstBitmap.getWidth() + stringWidthPart, boundWidth);
        float textBeginPointY = leftTopY + getVerticalAlignmentYaxis(dstBitmap.getHeight() + stringHeightPart, boundHeight);

        // Caption placement: at 0 below the bars, at 180 above them (the bars are shifted down),
        // at 90 to the left (the bars are shifted right), at 270 to the right. After rotation each
        // of these ends up under the bars in the reader's view.
        switch (e_orientation)
        {
            case 90:
            {
                canvas.drawBitmap(dstBitmap, textBeginPointX + stringWidthPart, textBeginPointY, paint);
                result[0] = textBeginPointX;
                result[1] = Math.min(textBeginPointY, leftTopY);
                result[2] = stringWidthPart;
                result[3] = Math.max(dstBitmap.getHeight(), boundHeight);
                break;
            }
            case 180:
            {
                canvas.drawBitmap(dstBitmap, textBeginPointX, textBeginPointY + stringHeightPart, paint);
                result[0] = Math.min(textBeginPointX, leftTopX);
                result[1] = textBeginPointY;
                result[2] = Math.max(dstBitmap.getWidth(), boundWidth);
                result[3] = stringHeightPart;
                break;
            }
            case 270:
            {
                canvas.drawBitmap(dstBitmap, textBeginPointX, textBeginPointY, paint);
                result[0] = textBeginPointX + dstBitmap.getWidth();
                result[1] = Math.min(textBeginPointY, leftTopY);
                result[2] = stringWidthPart;
                result[3] = Math.max(dstBitmap.getHeight(), boundHeight);
                break;
            }
            default:
            {
                canvas.drawBitmap(dstBitmap, textBeginPointX, textBeginPointY, paint);
                result[0] = Math.min(textBeginPointX, leftTopX);
                result[1] = textBeginPointY + dstBitmap.getHeight();
                result[2] = Math.max(dstBitmap.getWidth(), boundWidth);
                result[3] = stringHeightPart;
                break;
            }
        }

        return result;
    }

    // 按标签方向旋转所有页面
    private void rotateBmpList()
    {
        if(bmpList == null)
            return;

        int orientation = 0;
        // Index and degree forms map to the same angle; 0 and any other value leave the pages as
        // they are.
        switch (m_labelOrientation)
        {
            case 90:
            {
                orientation = 90;
                break;
            }
            case 180:
            {
                orientation = 180;
                break;
            }
            case 270:
            {
                orientation = -90;
                break;
            }
            case 1:
            {
                orientation = 90;
                break;
            }
            case 2:
            {
                orientation = 180;
                break;
            }
            case 3:
            {
                orientation = -90;
                break;
            }
            default:
                return;
        }

        for (int i = 0; i < bmpList.size(); i++)
        {
            if (bmpList.get(i) == null)
            {
                continue;
            }
            Matrix m = new Matrix();
            // Rotation is about the page centre, and createBitmap with the matrix sizes the result
            // to the rotated bounds, so at 90 degrees a 400x240 page becomes 240x400.
            m.setRotate(orientation, bmpList.get(i)
                    .getWidth() / 2.0f, bmpList.get(i).getHeight() / 2.0f);
            try
            {
                // If creating the rotated copy throws OutOfMemoryError, that page stays unrotated
                // and the loop moves on.
                Bitmap bmp = Bitmap.createBitmap(bmpList.get(i), 0, 0, bmpList
                        .get(i).getWidth(), bmpList.get(i).getHeight(), m, true);
                bmpList.set(i, bmp);
            }
            catch (OutOfMemoryError e)
            {
            }
        }
    }

    private int draw2DCode(String strData, int itemLeftX, int itemTopY, int itemW, int itemH, EBarcodeType type)
    {
        int tmpRes = startPageCheck();
        if (tmpRes != API_OK)
        {
            return tmpRes;
        }

		/* 参数检查开始 */
        if(strData == null || itemW < 0 || itemH < 0 || (itemW == 0 && itemH == 0))
            return API_PARAMERR;
        // A missing side copies the other, so itemW 0 with itemH 500 gives a 500 by 500 code; both
        // missing is rejected above.
        if(itemW <= 0 || itemH <= 0)
            itemH = itemW = Math.max(itemW, itemH);

        // Empty data becomes a single space so the encoder always has input.
        if(strData.length() <= 0 || strData.equalsIgnoreCase(""))
        {
            strData = " ";
        }

        // 实际需要加的画布长宽
        float bmpAppendWidth = unitChange_OutDataIn(itemW);
        float bmpAppendHeight = unitChange_OutDataIn(itemH);

        // 参数是否正确
        if (bmpAppendWidth < 0 || bmpAppendHeight < 0 || (bmpAppendWidth == 0 && bmpAppendHeight == 0))
        {
            return API_PARAMERR;
        }

        // 元素长宽
        float itemWidth = getItemWidth(bmpAppendWidth, bmpAppendHeight, e_orientation);
        float itemHeight = getItemHeight(bmpAppendWidth, bmpAppendHeight, e_orientation);
        if (itemWidth <= 0 && itemHeight <= 0)
        {
            return API_PARAMERR;
        }

        // 如果高或宽为0，则令为非0的另一条边
        if (itemWidth <= 0 || itemHeight <= 0)
        {
            itemWidth = itemHeight = Math.max(itemWidth, itemHeight);
        }

        EncodeHelper tmpEncodeHelper = new EncodeHelper(strData);
        tmpEncodeHelper.setBarcodeFormat(type);
        tmpEncodeHelper.setBackgroundColor(true);
        // The code is encoded at the box's pixel size, rounded up, and not resized afterwards.
        Bitmap tmpBitmap = tmpEncodeHelper.encodeAsBitmap(Math.round((float)Math.ceil(itemWidth)), Math.round((float)Math.ceil(itemHeight)));

        if (tmpBitmap == null)
        {
            return 2;
        }

        drawToCanvas(tmpBitmap,
                unitChange_OutDataIn(itemLeftX),// left
                unitChange_OutDataIn(itemTopY), // top
                bmpAppendWidth,
                bmpAppendHeight, paint);

        return API_OK;
    }

    /**
     * 0 top, 1 centred, 2 bottom. Example: centring 60 pixels in a 100-pixel box gives 20; content
     * larger than the box gives a negative offset.
     */
    private float getVerticalAlignmentYaxis(float nowBitmapHeight, float hopeBitmapHeight)
    {
        switch (e_verticalAlignment)
        {
            case 1:
                return (hopeBitmapHeight - nowBitmapHeight) / 2;
            case 2:
                return hopeBitmapHeight - nowBitmapHeight;
            default:
                return 0;
        }
    }

    /**
     * 0 left, 1 centred, 2 right, computed the same way as the vertical offset.
     */
    private float getHorizontalAlignmentXaxis(float nowBitmapWidth, float hopeBitmapWidth)
    {
        switch (e_horizontalAlignment)
        {
            case 1:
                return (hopeBitmapWidth - nowBitmapWidth) / 2;
            case 2:
                return hopeBitmapWidth - nowBitmapWidth;
            default:
                return 0;
        }
    }

    /**
     * In caller units, with integer division: lineW 15 gives 7 for alignment 1 and 0 for alignment
     * 0.
     */
    private int getOffsetForRectLeftTopByPenAlignment(int lineW)
    {
        int rescult;
        switch (penAlignment)
        {
            case 0:
            {
                rescult = 0;
                break;
            }
            default:
            {
                rescult = lineW / 2;
                break;
            }
        }
        return rescult;
    }

    /**
     * Alignment 0 pulls the far corner in by the full width, alignment 1 by half of it. For
     * example, with lineW 20, alignment 0 gives path edges at left and right-20, so the stroke
     * spans left-10 to right-10.
     */
    private int getOffsetForRectRightBottomByPenAlignment(int lineW)
    {
        int rescult;
        switch (penAlignment)
        {
            case 0:
            {
                rescult = -lineW;
                break;
            }
            default:
            {
                rescult = -(lineW / 2);
                break;
            }
        }
        return rescult;
    }

    private int drawLineToCanvas(float beginX, float beginY, float endX, float endY, float lineW)
    {
        if(lineW < 0)
            return API_PARAMERR;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineW);

        // Alignment 0 draws the stroke centred on the given points.
        if (penAlignment == 0)
        {
            canvas.drawLine(beginX, beginY, endX, endY, paint);
        }
        else
        {
            // Vertical lines are never shifted, whatever the pen alignment.
            if(beginX == endX)
                canvas.drawLine(beginX, beginY, endX, endY, paint);
            else
            {
                double slope = getSlope(beginX, beginY, endX, endY);
                float[] point = new float[4];
                point[0] = beginX;
                point[1] = beginY;
                point[2] = endX;
                point[3] = endY;
                // Other lines are moved half their width sideways, so the stroke lies on one side
                // of the given points.
                getLineNewPoint(slope, point, lineW);
                canvas.drawLine(point[0], point[1], point[2], point[3], paint);
            }
        }
        return API_OK;
    }

    /**
     * Moves both ends by half the line width along the perpendicular (-slope, 1) normalised, which
     * always points toward larger y. For example, a horizontal line at y 100 with width 10 is
     * drawn at y 105, covering 100 to 110.
     */
    private void getLineNewPoint(double slope, float[] point, float lineW)
    {
        float halfWidth = lineW / 2;
        if(slope > 0)
        {
            double y = 1 / Math.sqrt(Math.pow(slope, 2) + 1) * halfWidth;
            double x = slope * y;
            point[0] = (float) (point[0] - x);
            point[1] = (float) (point[1] + y);
            point[2] = (float) (point[2] - x);
            point[3] = (float) (point[3] + y);
        }
        else if(slope < 0)
        {
            double y = 1 / Math.sqrt(Math.pow(slope, 2) + 1) * halfWidth;
            double x = Math.abs(slope) * y;
            point[0] = (float) (point[0] + x);
            point[1] = (float) (point[1] + y);
            point[2] = (float) (point[2] + x);
            point[3] = (float) (point[3] + y);
        }
        else	// 0 = 斜率
        {
            point[1] = point[1] + halfWidth;
            point[3] = point[3] + halfWidth;
        }
    }

    private List<Float> getDashLineList(int[] onOffAlternates, int numberOfIntervals, double lineLen)
    {
        if (onOffAlternates == null || onOffAlternates.length <= 0
                || numberOfIntervals <= 0 || lineLen <= 0)
        {
            return null;
        }

        // A pattern of only zeros is rejected, because zero-length entries never move tmpLen
        // toward lineLen.
        boolean isOk = false;	// 是否有不为0的线，若全为0，则返回
        for (int i = 0; i < onOffAlternates.length; i++)
        {
            if (onOffAlternates[i] < 0)
                return null;
            else if (onOffAlternates[i] > 0)
                isOk = true;
        }
        if(!isOk)
            return null;

        List<Float> tmpList = new ArrayList<Float>();
        double tmpLen = 0;
        // Only the first numberOfIntervals entries of the pattern are cycled through.
        int lastI = Math.min(onOffAlternates.length, numberOfIntervals);
        for (int i = 0; tmpLen < lineLen; i++)
        {
            float tmpValue = unitChange_OutDataIn(onOffAlternates[i]);
            if(tmpValue < 0)
                return null;

            tmpLen += tmpValue;
            tmpList.add(tmpValue);

            // Setting i to -1 wraps back to the first entry after the loop's increment.
            if ((i + 1) >= lastI)
            {
                i = -1;
            }
        }

        // The last segment is shortened so the total equals the line length. Example: a 110-pixel
        // line with 30 on and 20 off gives 30, 20, 30, 20, 30, and the last is cut to 10.
        if (tmpLen > lineLen && tmpList.size() > 0)
        {
            int size = tmpList.size() - 1;
            float newEndLocation = (float) (tmpList.get(size) - (tmpLen - lineLen));
            if (newEndLocation < 0)
            {
                newEndLocation = 0;
            }
            tmpList.set(size, newEndLocation);
        }

        return tmpList;
    }

    /**
     * Moves a distance of dashLineLen from point[0], point[1] along the line and writes the end
     * into point[2], point[3]. Because lines are walked left to right, x always grows; vertical
     * lines use the infinite slopes. Example: slope 1 and length 10 move about 7.07 in both x and
     * y.
     */
    private void getDashLineNextPoint(float[] point, double dashLineLen, double slope)
    {
        final int xBefore = 0;
        final int yBefore = 1;
        final int xNow = 2;
        final int yNow = 3;

        final double x0 = point[xBefore];
        final double y0 = point[yBefore];
        double x1 = 0;
        double y1 = 0;
        if (slope == Double.NEGATIVE_INFINITY)
        {
            x1 = x0;
            y1 = y0 + dashLineLen;
        }
        else if (slope == Double.POSITIVE_INFINITY)
        {
            x1 = x0;
            y1 = y0 - dashLineLen;
        }
        else if (slope >= 0)
        {
            x1 = x0 + Math.sqrt(1 / (Math.pow(slope, 2) + 1)) * dashLineLen;
            y1 = y0 + Math.sqrt(Math.pow(slope, 2) / (Math.pow(slope, 2) + 1)) * dashLineLen;
        }
        else if (slope < 0)
        {
            x1 = x0 + Math.sqrt(1 / (Math.pow(slope, 2) + 1)) * dashLineLen;
            y1 = y0 - Math.sqrt(Math.pow(slope, 2) / (Math.pow(slope, 2) + 1)) * dashLineLen;
        }

        point[xNow] = (float) x1;
        point[yNow] = (float) y1;
    }

    /**
     * Measures a rich-text line as drawRichText draws it: escapes add no width, each character is
     * measured under the style in force, and a trailing italic character is measured by its bounds
     * width plus one pixel. It changes the style of pTmpPaint, so callers pass a copy.
     */
    private static float getLineTextWidthWithChangeFontStyle(String str, Paint pTmpPaint)
    {
        if (str == null)
        {
            return 0;
        }

        boolean lastCharIsEscape = false;
        Paint paint = new Paint(pTmpPaint);
        float width = 0;
        char lastChar = ' ';
        float lastWidth = 0;
        for (int i = 0; i < str.length(); i++)
        {
            final char tChar = str.charAt(i);
            if ((tChar == '\\') && (!lastCharIsEscape))
            {
                lastCharIsEscape = true;
                continue;
            }
            if (lastCharIsEscape && isFontStyleChar(tChar))
            {
                // Same \R italic adjustment as the drawing loop: the last slanted character's
                // advance is replaced by its bounds width.
                if (paint.getTextSkewX() < 0 && lastChar != ' ')
                {
                    if(tChar == 'r' || tChar == 'R')
                    {
                        Rect rect = new Rect();
                        paint.getTextBounds(String.valueOf(lastChar), 0, 1, rect);
                        width = width - lastWidth + rect.width();
                        lastChar = ' ';
                    }
                }

                changePaintFontStyle(tChar, pTmpPaint);
                lastCharIsEscape = false;
                continue;
            }
            lastCharIsEscape = false;

            float[] tmpWidth = new float[1];
            String tmpStr = String.valueOf(tChar);
            pTmpPaint.getTextWidths(tmpStr, tmpWidth);

            lastChar = tChar;
            lastWidth = tmpWidth[0];
            width += tmpWidth[0];
            paint = new Paint(pTmpPaint);
        }

        // A line that ends still in italic adds the slant overhang of its last character, plus one
        // pixel.
        if(paint.getTextSkewX() < 0 && lastChar != ' ')
        {
            Rect rect = new Rect();
            pTmpPaint.getTextBounds(String.valueOf(lastChar), 0, 1, rect);
            width = width - lastWidth + (rect.width() + 1);
        }

        return width;
    }

    /**
     * Sets exactly one style and clears the others; unsupported values, including combinations
     * such as 5, give regular text.
     */
    private static void setPaintFontStyle(int style, Paint paint)
    {
        switch (style)
        {
            case 0:
            {
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            }
            case 1:
            {
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                break;
            }
            case 2:
            {
                paint.setFakeBoldText(false);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setTextSkewX(-0.6f);
                break;
            }
            case 3:
            {
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.6f);
                break;
            }
            case 4:
            {
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(true);
                break;
            }
            case 8:
            {
                paint.setTextSkewX(0);
                paint.setFakeBoldText(false);
                paint.setUnderlineText(false);
                paint.setStrikeThruText(true);
                break;
            }
            default:
            {
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            }
        }
    }
    /**
     * B, I, U and S add one attribute each and R clears all of them; any other character leaves
     * the paint unchanged.
     */
    private static void changePaintFontStyle(char fontStyle, Paint paint)
    {
        switch (fontStyle)
        {
            case 'R':
            case 'r':
            {
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setStrikeThruText(false);
                paint.setUnderlineText(false);
                break;
            }
            case 'B':
            case 'b':
            {
                paint.setFakeBoldText(true);
                break;
            }
            case 'I':
            case 'i':
            {
                paint.setTextSkewX(-0.6f);
                break;
            }
            case 'U':
            case 'u':
            {
                paint.setUnderlineText(true);
                break;
            }
            case 'S':
            case 's':
            {
                paint.setStrikeThruText(true);
                break;
            }
        }
    }

    /**
     * Wraps rich text the same way getStringList does, but escape sequences stay in the line text
     * and add no width. Empty lines between newlines are kept, so "a\n\nb" gives ["a", "", "b"],
     * while a trailing newline adds nothing.
     */
    private static List<String> getStringListWithChangeFontStyle(String str, float maxWidth, Paint pTmpPaint)
    {
        if (str == null)
        {
            return null;
        }

        boolean lastCharIsEscape = false;
        Paint paint = new Paint(pTmpPaint);
        List<String> strList = new ArrayList<String>();
        float width = 0;

        StringBuilder line = new StringBuilder();
        // True at the start and after each newline, until the next character; it makes a newline
        // that directly follows another newline, or starts the text, keep an empty line.
        boolean isTheEnvFater = true;
        for (int i = 0; i < str.length(); i++)
        {
            final char tChar = str.charAt(i);
            if (tChar == '\n')
            {
                if (!(line.toString().equalsIgnoreCase("")) || isTheEnvFater)
                    strList.add(line.toString());
                line = new StringBuilder();
                isTheEnvFater = true;
                width = 0;
            }
            else
            {
                if ((tChar == '\\') && (!lastCharIsEscape))
                {
                    lastCharIsEscape = true;
                    line.append(tChar);
                    isTheEnvFater = false;
                    continue;
                }

                isTheEnvFater = false;

                if(lastCharIsEscape && isFontStyleChar(tChar))
                {
                    line.append(tChar);
                    if (paint.getTextSkewX() < 0 && (tChar == 'r' || tChar == 'R'))
                    {
                        // Ending an italic run reserves textSize times 0.6 for the slant; at text
                        // size 24 that is 14.4 pixels.
                        width += paint.getTextSize() * Math.abs(paint.getTextSkewX());
                    }
                    changePaintFontStyle(tChar, paint);
                    lastCharIsEscape = false;
                    continue;
                }
                lastCharIsEscape = false;

                float[] tmpWidth = new float[1];
                String tmpStr = String.valueOf(tChar);
                paint.getTextWidths(tmpStr, tmpWidth);
                // Only visible characters are measured against maxWidth; the escape characters
                // just stay in the line.
                if(width + tmpWidth[0] > maxWidth)
                {
                    if (!(line.toString().equalsIgnoreCase("")))
                        strList.add(line.toString());
                    line = new StringBuilder();
                    width = 0;
                }

                line.append(tChar);
                width += tmpWidth[0];
            }
        }

        if (!(line.toString().equalsIgnoreCase("")))
            strList.add(line.toString());

        return strList;
    }

    /**
     * Returns a new ARGB_8888 copy, rotated about its centre when orientation is non-zero, or null
     * on null input or when the rotated copy runs out of memory. The copy step means that, for
     * example, an RGB_565 grayscale image is drawn onto the page as an ARGB bitmap.
     */
    private static Bitmap adjustBitmapRotation(Bitmap bitmap, int orientation)
    {
        if(bitmap == null)
        {
            return null;
        }

        Bitmap rotationBitmap;
        if(orientation != 0 )
        {
            Matrix m = new Matrix();
            m.setRotate(orientation, (bitmap.getWidth()) / 2.0f,
                    (bitmap.getHeight()) / 2.0f);
            Bitmap bmp;
            try
            {
                bmp = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            catch (OutOfMemoryError e)
            {
                return null;
            }
            rotationBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            Canvas canvas = new Canvas(rotationBitmap);
            canvas.drawBitmap(bmp, 0, 0, p);
        }
        else
        {
            rotationBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            Canvas canvas = new Canvas(rotationBitmap);
            canvas.drawBitmap(bitmap, 0, 0, p);
        }
        return rotationBitmap;
    }

    /**
     * At 90 and 270 degrees the content is rotated a quarter turn, so its height is the box width;
     * otherwise the height is the box height.
     */
    private static float getItemHeight(float peripheryX, float peripheryY, int orientation)
    {
        switch (orientation)
        {
            case 90:
            case 270:
                return peripheryX;
            default:
                return peripheryY;
        }
    }

    /**
     * The width counterpart of getItemHeight: at 90 and 270 degrees it is the box height.
     */
    private static float getItemWidth(float peripheryX, float peripheryY, int orientation)
    {
        switch (orientation)
        {
            case 90:
            case 270:
                return peripheryY;
            default:
                return peripheryX;
        }
    }

    /**
     * Division by zero for vertical lines gives positive or negative infinity, which
     * getDashLineNextPoint checks for; callers pass pixel values.
     */
    private double getSlope(double beginX, float beginY, double endX, double endY)
    {
        return (beginY - endY) / (beginX - endX);
    }

    /**
     * Characters that act as style switches after a backslash, in both cases.
     */
    private static boolean isFontStyleChar(final char c)
    {
        return (c == 'r' || c == 'R'  || c == 'b' || c == 'B' || c == 'i' || c == 'I'
                || c == 's' || c == 'S' || c == 'u' || c == 'U');
    }
}
