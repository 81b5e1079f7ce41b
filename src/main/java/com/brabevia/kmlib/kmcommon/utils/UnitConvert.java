/*
 * Converts lengths between dp, sp, screen pixels, millimetres and printer dots, and maps rotation
 * codes to and from angles. Screen metrics are read once by init(Application) into the public
 * static fields, guarded by binited. Each no-argument conversion first calls the private init(),
 * which takes the application from KMApplication, so the first such call loads the cache. Context
 * overloads read metrics from the given context on every call and ignore the cache. Printer
 * conversions use m_curPrintDPI, which is changed only through setCurPrintDPI or by direct
 * assignment.
 */
package com.brabevia.kmlib.kmcommon.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.imaging.Logger;
import app.imaging.KMApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnitConvert {
	/**
	 * Set true only as the last step of init, so until then every cached metric below is still
	 * zero.
	 */
	public static boolean binited=false;
	public	static int mScreenHeight=0;			//屏幕高度(逻辑)
	public	static int mScreenWidth=0;				//屏幕宽度(逻辑)
	public	static DisplayMetrics displaysMetrics=null;
	public	static float mdensity=0;				//接口实际DPI和硬编码时的缩放系数
	public	static int mdensityDpi=0;
	public	static float mscaledDensity=0;				//接口实际DPI和硬编码时字符缩放系数
	public	static int mStatusBarHeight=0;
	public	static int mNavigationBarHeight = 0;
	public	static int mPhysicalWidth = 0;
	public	static int mPhysicalHeight = 0;
	public	static boolean mHasNavigationBar = false;

	public static void init(Application application){
		if(binited==false) {
			WindowManager   wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
			displaysMetrics = new DisplayMetrics();
			// getMetrics gives the logical size, which can leave out system bars; the full panel
			// size is read separately below.
			wm.getDefaultDisplay().getMetrics(displaysMetrics);

			//获取屏幕高度
			mScreenHeight = displaysMetrics.heightPixels;
			mScreenWidth =  displaysMetrics.widthPixels;
			mdensity =      displaysMetrics.density;
			mdensityDpi =   displaysMetrics.densityDpi;
			mscaledDensity= displaysMetrics.scaledDensity;

			//获取状态条高度
			int resourceId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the system has no such dimension, so the height falls
			// back to 0.
			if(resourceId>0) {
				mStatusBarHeight = application.getResources().getDimensionPixelSize(resourceId);
			} else
				mStatusBarHeight =0;

			resourceId = application.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if(resourceId>0) {
				mNavigationBarHeight = application.getResources().getDimensionPixelSize(resourceId);
			} else
				mNavigationBarHeight =0;

			//获取屏幕真实高度
			Point point = new Point();
			// getRealSize exists from API 17; older systems reach the hidden raw-size getters by
			// reflection instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				wm.getDefaultDisplay().getRealSize(point);
			} else {
				// 使用反射的方式获取，兼容17以前的版本
				Display display = wm.getDefaultDisplay();
				Method mGetRawW = null;
				Method mGetRawH = null;
				try {
					mGetRawW = Display.class.getMethod("getRawWidth");
					mGetRawH = Display.class.getMethod("getRawHeight");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				int realWidth=0, realHight=0;
				try {
					realWidth = (Integer) mGetRawW.invoke(display);
					realHight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				point.set(realWidth, realHight);
			}
			mPhysicalWidth = point.x;
			mPhysicalHeight = point.y;

			// A navigation bar counts as present only if its height is positive and the panel is
			// at least that much taller than the logical area, e.g. physical 1920, logical 1794,
			// bar 126 gives 1920 >= 1920, true.
			mHasNavigationBar = ((mPhysicalHeight>=(mScreenHeight+ mNavigationBarHeight))&& mNavigationBarHeight >0)? true:false;

			Logger.logPlain("屏幕："+"物理("+mPhysicalWidth+"*"+mPhysicalHeight+"),逻辑("+mScreenWidth+"*"+mScreenHeight+"),密度:"+mdensity+",状态行="+mStatusBarHeight+",导航栏="+ mNavigationBarHeight+"("+(mHasNavigationBar?"有":"无")+")");
			binited = true;
		}
	}

	private static void init() {
		if(binited==false)
			init(KMApplication.getApplication());
	}

	public static DisplayMetrics getDisplaysMetrics() {
		init();
		return displaysMetrics;		
	}

	//根据手机的分辨率从 dp(像素) 的单位 转成为 px
    public static int dip2px(float dpValue) {
		init();
        // Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * mdensity + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //根据手机的分辨率从 SP(像素) 的单位 转成为 px
    public static int sp2px(float spValue) {
		init();
        return (int) (spValue * mscaledDensity + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 SP(像素) 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    //根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dip(float pxValue) {
		init();
        return (int) (pxValue / mdensity + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    //打印机分辨率（每英寸点数），小于50时使用203
    public static float m_curPrintDPI = 203;
    
    public static int mm2PrintPX(float value) {
    	// Millimetres to inches to dots, rounded: 10 mm at 203 dpi is 79.92 + 0.5, giving 80.
    	return (int) (value*m_curPrintDPI/25.4f + 0.5f);
    }
    
    public static float PrintPX2mm(float value) {
    	return value*25.4f/m_curPrintDPI;
    }
    
    public static void setCurPrintDPI(float dpi) {
    	m_curPrintDPI = dpi;
    	// Any value below 50, including zero or negative, is replaced by 203, so the divisions by
    	// m_curPrintDPI never see zero.
    	if (m_curPrintDPI<50)
    		m_curPrintDPI=203;
    }
    
    public static int onePercentmm(float value) {
    	// Rounds up to whole hundredths, e.g. 1.231 becomes 123.1, then 124.
    	return Math.round((float)Math.ceil(value*100));
    }
    
    //毫米 单位转换为   像素单位
    public static float MM2Px(float value) {
    	init();
    	// Result stays fractional; 25.4 mm at densityDpi 480 gives 480 px.
    	return value/25.4f*mdensityDpi;
    }

	public static int MM2PxInt(float value) {
		init();
		return (int)(value/25.4f*mdensityDpi+0.5);
	}
    
    public static float MM2Px(Context context,float value) {
    	return value/25.4f*context.getResources().getDisplayMetrics().densityDpi;
    }
    
    
    public static float Px2MM(float value) {
    	init();
    	return value/mdensityDpi*25.4f;
    }
    
    public static float ScreenPrinterScale(float mDpi) {      
    	init(KMApplication.getApplication());
    	// Ratio of printer to screen density, e.g. 203 / 480 is about 0.423.
    	return mDpi/mdensityDpi;
    }
    
    public static int rotation2angle(int rotation) {
    	// Only one 360 is added, so angles below -360 stay negative after the modulo and fall to
    	// the default 0; -90 becomes 270.
    	if (rotation<0)
    		rotation+=360;
    	rotation%=360;
		// Accepts both rotation codes 0–3 and degree values, so an input of 1, 2 or 3 is read as a
		// code, not as degrees.
		switch (rotation) {
		case 0:
			return 0;
		case 1:
		case 90:
			return 90;
		case 2:
		case 180:
			return 180;
		case 3:
		case 270:
			return 270;
		default:
			return 0;
		}
    }
    
    public static int angle2rotation(int angle) {
    	if (angle<0)
    		angle+=360;
    	angle%=360;
		switch (angle) {
		case 0:
			return 0;
		case 1:
		case 90:
			return 1;
		case 2:
		case 180:
			return 2;
		case 3:
		case 270:
			return 3;
		default:
			return 0;
		}
    }

	public static float PrPX2PX(float PreviewPx,float zoom) {
		init();
		// Printer dots to inches, then to screen pixels at densityDpi, scaled by zoom; the 0.5 is
		// added but no truncation follows, e.g. 203 dots at 480 dpi and zoom 1 gives 480.5.
		return (PreviewPx/m_curPrintDPI*mdensityDpi*zoom)+0.5f;
	}

	public static float PX2PrPX(float RealPx,float zoom) {
		init();
		// Inverse of PrPX2PX, again adding 0.5 to a float result.
		return (RealPx/zoom/mdensityDpi*m_curPrintDPI)+0.5f;
	}

	public static float MM2Px(float mm, float dpi) {
		return (mm/25.4f*dpi);
	}
	//毫米 单位转换为   dp尺寸单位
	public static float MM2dp(float mm){return mm/25.4f*DisplayMetrics.DENSITY_DEFAULT;}

	//按旋转方向（0-3 或角度）叠加角度，未知旋转方向返回0
	public static int rotate(int rotation, int angle) {
		// Unlike rotation2angle, rotation is not normalised first, so -90 or 450 fall to the
		// default.
		switch (rotation) {
			case 0:
				angle+=0;
				break;
			case 1: angle+=90;
				break;
			case 2: angle+=180;
				break;
			case 3: angle+=270;
				break;
			case 90:
				angle+=90;
				break;
			case 180:
				angle+=180;
				break;
			case 270:
				angle+=270;
				break;
			default:
				angle=0;
				break;
		}
		// One wrap each way, so the result lies in 0–359 only while angle plus the offset is
		// within -360 to 719.
		if (angle<0) angle+=360;
		if (angle>=360) angle-=360;
		return angle;
	}

	//视图尺寸按缩放比例换算
	public static float applyScale(float value, float scale) {
		return value * scale;
	}

	/**
	 * Plain multiplication like applyScale, with no cached metrics involved.
	 */
	public static float scaleLength(float length, float scale) {
		return length * scale;
	}
}
