/*
 * Base for printable elements: the constructor converts millimetre sizes to print pixels at the
 * given DPI, a subclass's buildBitmap fills originBmp, and doRotateAndMirror then derives
 * rotatedBmp from it.
 */
package com.brabevia.kmlib.kmcommon.draws;

import android.graphics.Bitmap;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import app.imaging.BitmapUtils;

public abstract class DrawsBase {
	
	protected int	rotation;
	protected int 	mirror;
	protected float width;
	protected float height;
	
	public String 	m_data;	
	public Bitmap 	originBmp;
	public Bitmap 	rotatedBmp;
	
	abstract public Bitmap buildBitmap();

	public DrawsBase(float m_width, float m_height, int m_rotation, int m_mirror, float printDpi)
	{
		// Set before the conversions so both sizes use this DPI.
		UnitConvert.setCurPrintDPI(printDpi);
		width	 = UnitConvert.mm2PrintPX(m_width);
		height	 = UnitConvert.mm2PrintPX(m_height);
		rotation = m_rotation;
		mirror	 = m_mirror;
	}
	
	public void doRotateAndMirror()
	{
		// 旋转+镜像系统
		if(originBmp != null)
		{
			rotatedBmp  = BitmapUtils.rotate(originBmp, rotation);
			if(mirror != 0)
			{
				rotatedBmp = BitmapUtils.flipByMask(rotatedBmp, mirror);
			}
		}
	}

}
