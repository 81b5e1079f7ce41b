/*
 * Holds a bitmap's ARGB pixels in row-major order together with its size, and maps between a
 * point's eight neighbours and direction codes. getTrace fills bmpWidth, bmpHeight and pixels
 * before it calls doTrace. Codes run clockwise from 1, straight up (y - 1), to 8, up-left, with 0
 * for the point itself; this matches screen coordinates, where y grows downward.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.graphics.Bitmap;
import android.graphics.Point;

class KMBitmapTrace {
	
	int bmpWidth;
	int bmpHeight;
	int pixels[];
	
	public void getTrace(Bitmap bitmap)
	{
		bmpWidth = bitmap.getWidth();
        bmpHeight = bitmap.getHeight();
        
        pixels = new int[bmpWidth * bmpHeight];// 图像数组
		bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
		
		doTrace();
	}
	 
	/**
	 * Returns a new Point one step in direction idx from ptOri; an idx outside 0..8 returns a
	 * Point left at (0, 0) rather than ptOri.
	 */
	private Point getNeighbourPointByidx(Point ptOri, int idx)
	{
		Point nPt=new Point();
		switch(idx){
		    case 0:
		    	nPt.x=ptOri.x;
		    	nPt.y=ptOri.y;
		        break;
		    case 1:
		    	nPt.x=ptOri.x;
		    	nPt.y=ptOri.y - 1;
		    	break;
		    case 2:
		    	nPt.x=ptOri.x + 1;
		    	nPt.y=ptOri.y - 1;
		    	break;
		    case 3:
		    	nPt.x=ptOri.x + 1;
		    	nPt.y=ptOri.y;
		    	break;
		    case 4:
		    	nPt.x=ptOri.x + 1;
		    	nPt.y=ptOri.y + 1;
		    	break;
		    case 5:
		    	nPt.x=ptOri.x;
		    	nPt.y=ptOri.y + 1;
		    	break;
		    case 6:
		    	nPt.x=ptOri.x - 1;
		    	nPt.y=ptOri.y + 1;
		    	break;
		    case 7:
		    	nPt.x=ptOri.x - 1;
		    	nPt.y=ptOri.y;
		    	break;
		    case 8:
		    	nPt.x=ptOri.x - 1;
		    	nPt.y=ptOri.y - 1;
		    	break;
		    default:
		        break;
		}
		return nPt;
	}
	
	/**
	 * Classifies nPt only by the signs of its x and y offsets, so any point straight above ptOri
	 * gives 1 whatever the distance, e.g. (5, 2) from (5, 9). Equal points give 0. For adjacent
	 * points this inverts getNeighbourPointByidx.
	 */
	private int getNeighbourIdxByPoint(Point ptOri,Point nPt)
	{
		if(( nPt.x == ptOri.x ) && ( nPt.y < ptOri.y)){
		    return 1;
		}
		else if(( nPt.x > ptOri.x ) && ( nPt.y < ptOri.y) ){
			return 2;
		}
		else if(( nPt.x > ptOri.x ) && ( nPt.y == ptOri.y) ){
			return 3;
		}
		else if(( nPt.x > ptOri.x ) && ( nPt.y > ptOri.y) ){
			return 4;
		}
		else if((nPt.x == ptOri.x ) && ( nPt.y > ptOri.y) ){
			return 5;
		}
		else if(( nPt.x < ptOri.x ) && ( nPt.y > ptOri.y) ){
			return 6;
		}
		else if((nPt.x < ptOri.x ) && ( nPt.y == ptOri.y) ){
			return 7;
		}
		else if(( nPt.x < ptOri.x ) && ( nPt.y < ptOri.y)){
			return 8;
		}
		else{
			return 0;
		}
	}
	
	private void doTrace()
	{
		
	}
	
	void LabelImage(Bitmap bitmap)
	{
        int iWidth = bitmap.getWidth();
        int iHeight = bitmap.getHeight();
        
        // 标记功能尚未实现，仅逐点读取像素
        int i,j;
        for( i=0;i<iHeight;i++)
        {
        	for(j=0;j<iWidth;j++)
        	{
        		bitmap.getPixel(j, i);
        	}
        }
	}
}
