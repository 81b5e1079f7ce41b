/*
 * Adds font settings and static font-size tables to DrawsBase. fontSIZEs lists point sizes largest
 * first, each with its millimetre height and label, and the lookup and step helpers rely on that
 * descending order. setFont copies the instance's style fields onto a TextPaint.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public abstract class DrawsFont extends DrawsBase {
	
	/**
	 * mmm is paud points in millimetres at 25.4/72 per point, e.g. 128 × 0.35146 ≈ 44.987.
	 */
	static class FS {// (磅/dpi25.4 = mm)
		public float paud;
		public float mmm;
		public String tip;
		public FS(float fpaud, float fmm, String s) {
			paud = fpaud;
			mmm = fmm;
			tip = s;
		}
	}

	static public FS[] fontSIZEs = {
		    new FS(128.0f,	44.987f,  "128磅"),
		    new FS(100.0f,	35.146f,  "100磅"),
			new FS(84.0f,	29.523f,  "84磅"),
			new FS(72.0f,	25.305f,  "特大号"),
			new FS(63.0f,	22.142f,  "大特号"),
			new FS(54.0f,	18.979f,  "特号"),
			new FS(42.0f,	14.761f,  "初号"),
			new FS(36.0f,	12.653f,  "小初号"),
			new FS(31.5f,	11.071f,  "大一号"),
			new FS(26.0f,	9.139f,  "一号"),
			new FS(24.0f,	8.436f,  "小一号"),
			new FS(22.0f,	7.732f,  "二号"),
			new FS(18.0f,	6.327f,  "小二号"),
			new FS(16.0f,	5.623f,  "三号"),
			new FS(15.0f,	5.272f,  "小三号"),
			new FS(14.0f,	4.920f,  "四号"),				
			new FS(12.0f,	4.218f,  "小四号"),				
			new FS(10.5f,	3.69f,  "五号"),				
			new FS(9.0f,	3.163f,  "小五号"),					
		    new FS(8.0f,	2.812f,  "大六号"),	
			new FS(7.5f,	2.636f,  "六号"),				
			new FS(7.0f,	2.460f,  "中六号"),				
			new FS(6.5f,	2.285f,  "小六号"),				
		    new FS(6.0f,	2.109f,  "大七号"),	
			new FS(5.5f,	1.933f,  "七号"),
			new FS(5.0f,	1.757f, "八号")
	};

	/**
	 * One label per fontSIZEs entry, in the same order.
	 */
	static public String[] fontTip = {"128点","100点","84点","特大号","大特号","特号","初号",
		"小初号","大一号","一号","小一号","二号","小二号","三号","小三号","四号","小四号",
		"五号","小五号","大六号","六号","中六号","小六号", "大七号", "七号", "八号"};

    //Font size and font name items
    static public float[] fontSizeList = { 8.0f, 9.0f, 10.0f, 11.0f, 12.0f,
    	14.0f, 16.0f, 18.0f, 20.0f, 22.0f, 24.0f, 26.0f, 28.0f, 36.0f,
        48.0f, 72.0f, 
		42.0f, 36.0f, 26.0f, 24.0f, 22.0f, 18.0f,
		16.0f, 15.0f, 14.0f, 12.0f, 10.5f, 9.0f,
		7.5f, 6.5f, 5.5f, 5.0f, 4.5f};

	/**
	 * useDot 0 treats fsize as points and returns millimetres (10 pt gives 3.5146 mm). 1 returns
	 * fsize as already in millimetres. 2 or any other value ignores fsize and takes the table
	 * height at fontidx.
	 */
	static public float findSize(int useDot, float fsize, int fontidx) {
		switch(useDot) {
		case 0:
			return fsize*0.35146f;
		case 1:
			return fsize;
		case 2:
		default:
			return fontSIZEs[fontidx].mmm;
		}
	}
	static public String fontTip(int idx) {
		if(idx < 0 || idx >= fontSIZEs.length)
			return "非法字号";

		return fontSIZEs[idx].tip;
	}

	static public float fontSizemmm(int idx) {
		if(idx < 0 || idx >= fontSIZEs.length)
			return 1.0f;

		return fontSIZEs[idx].mmm;
	}

	static public int fontSizesNum() {
		return fontSIZEs.length;
	}

	/**
	 * Because the table descends, the first entry not above val is the largest size that fits. 13
	 * pt returns the index of 12 pt, and anything below 5 pt returns the last index.
	 */
	static public int findIndexByPaud(float val) {
		int i;
		for(i = 0; i < fontSIZEs.length; i++) {
			if(fontSIZEs[i].paud <= val) {
				return i;
			}
		}
		return fontSIZEs.length-1;
	}

	static public int findIndexByMMM(float val) {
		int i;
		for(i = 0; i < fontSIZEs.length; i++) {
			if(fontSIZEs[i].mmm <= val) {
				return i;
			}
		}
		return fontSIZEs.length-1;
	}

	/**
	 * Unlike the index lookups, a size below the smallest entry gives an empty string.
	 */
	static public String findTipByMM(float val) {
		for(int i = 0; i < fontSIZEs.length; i++) {
			if(fontSIZEs[i].mmm <= val) {
				return fontSIZEs[i].tip;
			}
		}
		return "";
	}

	/**
	 * Returns the table size just above the first entry not exceeding fsize: 4.0 mm matches 3.69
	 * and returns 4.218. Sizes at or above the largest, and sizes below the smallest, both return
	 * the largest.
	 */
	static public float incFontSize(float fsize) {
		for(int i = 0; i < fontSIZEs.length; i++) {
			if(fontSIZEs[i].mmm <= fsize) {
				if(i > 0)
					return fontSIZEs[i-1].mmm;

				return fontSIZEs[0].mmm;
			}
		}
		return fontSIZEs[0].mmm;
	}

	/**
	 * Finds the table step that fsize falls into and returns its lower bound, so both 4.0 mm and
	 * an exact 4.218 return 3.69. Values above the largest, or at or below the smallest, return
	 * the smallest.
	 */
	static public float decFontSize(float fsize) {
		for(int i = 0; i < fontSIZEs.length-1; i++) {
			if(fontSIZEs[i].mmm >= fsize && fontSIZEs[i+1].mmm < fsize)
				return fontSIZEs[i+1].mmm;
		}
		return fontSIZEs[fontSIZEs.length-1].mmm;
	}

	static public int incFontIndex(int idx) {
		return idx;
	}

	static public int decFontIndex(int idx) {
		return idx;
	}

	/**
	 * Uses exact float comparison and returns -1 when nothing matches. fontSizeList repeats
	 * several values, so only the first position of each is ever returned.
	 */
	public static int findWidnowFontIdx(float v) {
		for(int i = 0; i < fontSizeList.length; i++) {
			if(v == fontSizeList[i])
				return i;
		}
		return -1;
	}

	public static float findWindowFontSize(int i) {
		return fontSizeList[i];
	}

	public String familyName = "黑体";
	public float fontSize = 10;
	/**
	 * Style flags are ints where any nonzero value means on.
	 */
	public int fontBold;
	public int fontItalic;
	public int fontUnderline;
	public boolean fontHollow;
	/**
	 * Horizontal text scale; 0 leaves the paint's current scale in setFont.
	 */
	public float cellScale = 1.0f;
	public float cellSpace;
	
	public int fontColor = Color.BLACK;	
	
	public Typeface drawsFontType = null;
	public int horzAlignMode;
	public int useDot;	// 单位

    public DrawsFont(float m_width, float m_height, int m_rotation, int m_mirror, float printDpi)
	{
		super(m_width, m_height, m_rotation, m_mirror, printDpi);		
	}

    /**
     * The custom typeface goes on first so a bold-italic request derives from it. Bold with italic
     * uses a BOLD_ITALIC typeface, while bold alone uses fake bold and italic alone a -0.5 skew.
     */
    protected void setFont(TextPaint textPainter)
	{
		if(drawsFontType != null)
			textPainter.setTypeface(drawsFontType);
		
		if( fontBold != 0 && fontItalic != 0 )
			textPainter.setTypeface(
					Typeface.create(textPainter.getTypeface(), Typeface.BOLD_ITALIC));
		else if(fontBold != 0)
			textPainter.setFakeBoldText(true);	// 加粗
		else if(fontItalic != 0)
			textPainter.setTextSkewX(-0.5f);	// 倾斜

		textPainter.setUnderlineText(fontUnderline != 0);
		if(cellScale != 0)
			textPainter.setTextScaleX(cellScale);

		textPainter.setColor(fontColor);
		textPainter.setStrokeCap(Paint.Cap.ROUND);
		textPainter.setStrokeJoin(Paint.Join.ROUND);
		textPainter.setLinearText(true);
	}



}
