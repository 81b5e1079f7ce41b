/*
 * Loads label layouts, picks the one whose conditions match the current print data, and turns each
 * layout into a print page or an annotated preview image. setPrintData must come before getLabels,
 * because picking a layout reads the data cells; getLabels must come before any page, size or font
 * call. The layouts, the chosen asset paths and two page lists are kept between calls. Print pages
 * are cached and reused until rebuilt; preview images are derived from whichever page list is
 * cached, and bitmap mode replaces the layouts with a single image.
 */
package com.brabevia.kmlib.kmprintsdk.model;

import exceptions.MissingLabelFileException;
import exceptions.NoMatchingLabelTypeException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.barcode.TextImageBase;
import app.imaging.BitmapUtils;
import app.imaging.Logger;

import com.brabevia.kmlib.kmprintsdk.cpcl.PrtPage;
import com.brabevia.kmlib.kmprintsdk.entity.DataCell;
import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.LabelTypeEntity;
import com.brabevia.kmlib.kmprintsdk.entity.LabelXml;
import com.brabevia.kmlib.kmprintsdk.entity.PropCell;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementText;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ModelEntity;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.PrinterInfo;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.SerialSet;

import labelprint.LabelPrintController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintModel {

	/**
	 * Asset file names per label key for the chosen layout type; once set, later getLabels calls
	 * reuse them without matching the data again.
	 */
	private List<ModelEntity.LabelModelPath> paths;
	private final LabelPrintController mPrintHelper;
	private DataEntity mData;
	/**
	 * mPrintPages holds one rendered page per label, in label order; mLabelPages caches the
	 * padded, outlined preview images made from them.
	 */
	private List<PrtPage> mPrintPages, mLabelPages;
	private List<LabelModel> labels;
	/**
	 * Set by mkbmpLabels so that a forced getLabelPrintPages keeps the supplied bitmap instead of
	 * rebuilding it from the placeholder label.
	 */
	private boolean isBmp = false;

	/**
	 * Preview border in pixels; with bitmapPadding of 20 the label sits 10 px from every edge.
	 */
	static int labelMargin = 10;
	static int bitmapPadding = 20;
	int mm_rotate, mm_expand, mm_xoff, mm_yoff;

	public PrintModel(LabelPrintController printhelper){
		mPrintHelper = printhelper;
	}

	/**
	 * Static, so the index picked in the dialog is shared by all instances.
	 */
	private static int idx;
	private static Handler selectviewHandler;
	private void doSelectPath(Context context, LabelTypeEntity entity){
		ModelEntity model = null;
		if(entity.models.size() == 1)
			model = entity.models.get(0);
		else{
			StringBuilder sb = new StringBuilder();
			// Joins the layout names with commas so that split(",") below can turn them back into
			// dialog items.
			for(int i = 0; i < entity.models.size(); i++)
				if(i < entity.models.size() - 1)
					sb.append(entity.models.get(i).EntityName).append(",");
				else
					sb.append(entity.models.get(i).EntityName);
			// The handler is bound to the current thread's looper, so it is created after
			// Looper.prepare() has given a worker thread one.
			if(Looper.myLooper() == null)
				Looper.prepare();
			// Throwing from the handler is what ends the nested Looper.loop() once an item has
			// been picked.
			selectviewHandler = new Handler(msg -> {
				throw new SelectviewException();
			});
			// The dialog cannot be cancelled, so the loop ends only when an item is clicked; idx
			// is set before the message is posted.
			new AlertDialog.Builder(context).setTitle("标签选择").setCancelable(false).setSingleChoiceItems(sb.toString().split(","), 0, (dialog, which) -> {
				idx = which;
				selectviewHandler.sendEmptyMessage(0);
				dialog.dismiss();
			}).show();
			try{
				// Blocks the calling thread in a nested message loop until the exception above
				// unwinds it.
				Looper.loop();
			}catch(SelectviewException se){
				Logger.logPlain(se.getMessage());
			}
			// Uses the clicked index from the dialog.
			model = entity.models.get(idx);
		}
		paths = model.LabelPathArr;
	}

	private static class SelectviewException extends RuntimeException{
	}

	private InputStream getInputStreamByName(Context context, String name) throws IOException{
		return context.getAssets().open(name);
	}

	private void setFrontBmp(PrtPage prt){
		if(mPrintPages == null)
			mPrintPages = new ArrayList<>();
		mPrintPages.add(prt);
	}

	/**
	 * 组合标签图形
	 *
	 */
	public void buildLabelFrontBitmap(){

		// Every label gets its own page, built from the same data row; the label index is passed
		// to eval_print.
		mPrintPages = new ArrayList<>();
		DataRow dataRow = new DataRow(mData);
		SerialSet serialSet = new SerialSet();
		for(int i = 0; i < labels.size(); i++){
			LabelModel label = labels.get(i);
			label.eval_print(dataRow, serialSet, i);
			PrtPage prt = label.buildRFIDCmdsFromLabel("");
			prt.m_bmp = label.buildPrintBitmap("");
			mPrintPages.add(prt);
		}
		// Serial numbers are committed once, after every label has been built, so a failure part
		// way through commits nothing.
		serialSet.commitSerialNext();
	}

	/**
	 * 生成标签预览图形
	 *
	 */
	public void buildLabelPreviewBitmap(){

		mPrintPages = new ArrayList<>();
		DataRow dataRow = new DataRow(mData);
		for(int i = 0; i < labels.size(); i++){
			LabelModel label = labels.get(i);
			// Preview evaluation uses no SerialSet, so previews do not advance serial numbers.
			label.eval_preview(dataRow, true, i);
			PrtPage prt = label.buildRFIDCmdsFromLabel("");
			prt.m_bmp = label.createPreviewBitmap();
			mPrintPages.add(prt);
		}
	}

	public String changeCurrTextInfo(int layerIdx){

		LabelModel label = labels.get(layerIdx);
		// The wrap bound counts all elements, not just text ones; an index past the last text
		// element is reset by getCurrTextInfo.
		label.curTextIdx++;
		if(label.curTextIdx >= label.Elements.size())
			label.curTextIdx = 0;
		return getCurrTextInfo(layerIdx);
	}

	/**
	 * 修改文本字号
	 * @param layerIdx 标签序号
	 * @param textIdx 文本序号，＜0时修改当前文本
	 * @param flag 从字号序号中减去的值
	 * @return 是否已修改
	 */
	public boolean changeFontSize(int layerIdx, int textIdx, int flag){

		boolean bModify = false;
		LabelModel label = labels.get(layerIdx);
		if(textIdx < 0)
			textIdx = label.curTextIdx;

		// cnt counts only text elements, so textIdx is a position among the text elements.
		int cnt = 0;
		for(int i = 0; i < label.Elements.size(); i++){
			ElementBase eleBase = label.Elements.get(i);
			if(eleBase instanceof ElementText){
				if(cnt++ == textIdx){
					ElementText eleText = (ElementText)eleBase;
					// Fixed-size text is left alone and the method returns false.
					if(!eleText.chkManual){
						break;
					}
					int idx = TextImageBase.indexForSize(TextImageBase.sizeForMode(eleText.useSize,
							eleText.fontSize, eleText.fontIndex));
					// A positive flag moves to a smaller size index; the result is clamped to
					// 3..24. Example: index 10 with flag 1 becomes 9, and index 3 with flag 1
					// stays 3.
					idx -= flag;
					if(idx < 3)
						idx = 3;
					else if(idx > 24)
						idx = 24;
					eleText.changeFontSizemm(TextImageBase.sizeAt(idx));
					bModify = true;
					break;
				}
			}
		}
		if(bModify){
			labels.set(layerIdx, label);
			return true;
		}
		return false;
	}

	public String getCurrTextInfo(int layerIndex){

		ElementText curText = null;
		LabelModel label = labels.get(layerIndex);
		int cnt = 0;
		boolean found = false;
		for(int i = 0; i < label.Elements.size(); i++){
			ElementBase eleBase = label.Elements.get(i);
			if(eleBase instanceof ElementText){
				// Falls back to the first text element in case the current index matches no
				// printable text.
				if(curText == null){
					curText = (ElementText)eleBase;
				}
				if(cnt++ == label.curTextIdx){
					if(eleBase.isPrint){
						curText = (ElementText)eleBase;
						found = true;
						break;
					}else
						label.curTextIdx++;
				}
			}
		}
		// Returns an empty string when the label has no text elements.
		String ret = "";
		if(curText != null){
			if(!found)
				label.curTextIdx = 0;
			float font_size = TextImageBase.sizeForMode(curText.useSize, curText.fontSize, curText.fontIndex);
			String txt = TextImageBase.nameForSize(font_size);
			ret = "文本【" + label.curTextIdx + "】：" + txt;
			ret += "(" + curText.fontSizeJustified + (curText.chkManual ? ",可调" : ",固定") + ")";
		}
		return ret;
	}

	public float getHeight(){

		LabelModel label = labels.get(0);
		return label.Height;
	}

	public List<PrtPage> getLabelPreviewBitmaps(boolean force){

		// The previews are rebuilt whenever the print pages are rebuilt; otherwise they reuse
		// mPrintPages, which may hold print pages if getLabelPrintPages ran first.
		if(force || mPrintPages == null){
			buildLabelPreviewBitmap();
			mLabelPages = null;
		}
		if(mLabelPages == null){
			mLabelPages = new ArrayList<>();
			for(int i = 0; i < labels.size(); i++){
				LabelModel label = labels.get(i);
				Bitmap labelbmp = mPrintPages.get(i).m_bmp;

				Bitmap lbmp = Bitmap.createBitmap(labelbmp.getWidth() + bitmapPadding,
										          labelbmp.getHeight() + bitmapPadding, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(lbmp);

				Bitmap bmBg = label.backGroundBMP;
				if(bmBg != null)
					canvas.drawBitmap(bmBg, new Rect(0, 0, bmBg.getWidth(), bmBg.getHeight()),
							new Rect(labelMargin, labelMargin,
									labelbmp.getWidth() + labelMargin, labelbmp.getHeight() + labelMargin), new Paint());
				canvas.drawBitmap(labelbmp, labelMargin, labelMargin, new Paint());

				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
				int idx = 0, labelDpi = label.PageDpi;
				// Element positions are in millimetres: 11.8 px/mm at 300 dpi, 8 px/mm otherwise.
				// Example at 8 px/mm: left 5 mm and width 20 mm give a box from x=50 to x=210.
				float pxPerMm = labelDpi == 300 ? 11.8f : 8.0f;
				for(int j = 0; j < label.Elements.size(); j++){
					ElementBase eleBase = label.Elements.get(j);
					if(eleBase.type == ElementBase.ELEMENTTYPE.TEXT){
						float left, top, right, bottom;
						// Outlines the current text element in red and the others in blue; idx
						// counts only TEXT elements, to match curTextIdx.
						paint.setColor(label.curTextIdx == idx ? Color.RED : Color.BLUE);
						// Vertical elements swap width and height when the box is computed.
						if(eleBase.isVertical()){
							left = eleBase.ElementLeft;
							top = eleBase.ElementTop;
							right = labelMargin +  (left + eleBase.ElementHeight) * pxPerMm;
							bottom = labelMargin + (top + eleBase.ElementWidth) * pxPerMm;
							left = labelMargin + left * pxPerMm;
							top = labelMargin + top * pxPerMm;
						}else{
							left = eleBase.ElementLeft;
							top = eleBase.ElementTop;
							right = labelMargin + (left + eleBase.ElementWidth) * pxPerMm;
							bottom = labelMargin + (top + eleBase.ElementHeight) * pxPerMm;
							left = labelMargin + left * pxPerMm;
							top = labelMargin + top * pxPerMm;
						}
						canvas.drawRect(left, top, right, bottom, paint);
						idx++;
					}
				}
				int direct = label.printerInfo.PrintDirect;
				// Values below 90 are quarter-turn counts (1 becomes 90, 2 becomes 180, 3 becomes
				// 270); larger values are taken as degrees.
				if(direct < 90)
					direct = 90 * direct;
				if(direct != 0)
					lbmp = BitmapUtils.rotate(lbmp, direct);
				PrtPage page = new PrtPage();
				page.m_bmp = lbmp;
				mLabelPages.add(page);
			}
		}
		return mLabelPages;
	}

	public List<PrtPage> getLabelPrintPages(boolean force){

		// In bitmap mode a forced rebuild is skipped, so the supplied image is returned unchanged.
		if(null == mPrintPages || (force && !isBmp))
			buildLabelFrontBitmap();
		return mPrintPages;
	}

	public void getLabels(Context context, String dir, String labelKey, String uri) throws MissingLabelFileException, NoMatchingLabelTypeException{

		labels = new ArrayList<>();
		if(TextUtils.isEmpty(uri)){
			if(TextUtils.isEmpty(dir))
				dir = "广西铁通";
			// Layout type matching runs only when no paths are set yet; it throws
			// NoMatchingLabelTypeException when nothing matches.
			if(null == paths)
				initPaths(context);
			LabelModel label;
			String path = null;
			try{
				for(int i = 0; i < paths.size(); i++){
					// Each path entry gives one label file for labelKey, read from the app assets
					// under dir/label/.
					path = dir + "/label/" + paths.get(i).get(labelKey);
					InputStream in = getInputStreamByName(context, path);
					label = new LabelModel("", 100, 100).fromXmlStream(in);
					label.PageDpi = mPrintHelper.styleValue;
					labels.add(label);
				}
			}catch(IOException e){
				Logger.logPlain(e.getMessage());
				// The message names the path that failed; labels already loaded stay in the list.
				throw new MissingLabelFileException("无" + path + "文件");
			}
		}else{
			// With a uri, only a single label is loaded, from that file, and the paths are not
			// used.
			LabelModel label = LabelXml.loadLabelFromFile(uri);
			labels.add(label);
		}
	}

	public void getRejustParams(String brand){

		// Only the first label's printer settings are used.
		LabelModel label = labels.get(0);
		PrinterInfo pInfo = label.getPrinterInfo(brand);

		int rot = pInfo.PrintDirect;
		if(rot < 90)
			rot *= 90;
		mm_rotate = rot;
		mm_expand = 0;
		// Margins are truncated to whole units and used as pixel offsets in rejustBitmap.
		mm_xoff = (int)pInfo.leftMargin;
		mm_yoff = (int)pInfo.topMargin;
	}

	public float getWidth(){

		LabelModel label = labels.get(0);
		return label.Width;
	}

	/**
	 * 根据数据条件确定标签文件路径
	 *
	 * @param context
	 * @throws NoMatchingLabelTypeException
	 */
	public void initPaths(Context context) throws NoMatchingLabelTypeException{

		LabelTypeEntity entity;
		int matchCnt = 0;
		// Only the first three data cells are kept, to name the data in the error message.
		HashMap<String, String> cellMap = new HashMap<>();//前三个数据项，用于错误提示
		for(int i = 0; i < mData.getSize(); i++)
			if(i > 2)
				break;
			else{
				DataCell cell = mData.getCell(i);
				cellMap.put(cell.getName(), cell.getValue());
			}
		List<LabelTypeEntity> entities = mPrintHelper.labelTypes;
		for(int i = 0; i < entities.size(); i++){
			entity = entities.get(i);
			matchCnt = 0;
			// Each condition must match some data cell by name and value, ignoring case; two null
			// values also match. Matching stops at the first condition that fails.
			for(int j = 0; j < entity.condition.size(); j++){
				PropCell cond_pc = entity.condition.get(j);
				for(int k = 0; k < mData.getSize(); k++){
					DataCell data_cell = mData.getCell(k);
					if(cond_pc.getName().equalsIgnoreCase(data_cell.getName())){
						String cond_str = cond_pc.getValue(), data_str = data_cell.getValue();
						if((null == cond_str && null == data_str) ||
								(null != cond_str && cond_str.equalsIgnoreCase(data_str))){
							matchCnt++;
							break;
						}
					}
				}
				if(matchCnt != j + 1)
					break;
			}
			// The first layout type whose conditions all match wins; a type with no conditions
			// matches any data.
			if(matchCnt == entity.condition.size()){
				doSelectPath(context, entity);
				return;
			}
		}
		// If paths were already set, a failed match keeps them and throws nothing.
		if(null == paths){
			StringBuilder sb = new StringBuilder();
			sb.append("没有发现类型为[");
			for(Map.Entry<String, String> me : cellMap.entrySet()){
				sb.append(me.getKey()).append(":").append(me.getValue());
			}
			sb.append("]的标签");
			throw new NoMatchingLabelTypeException(sb.toString());
		}
	}

	public void mkbmpLabels(Bitmap bmp, int rot){

		if(bmp != null){
			labels = new ArrayList<>();
			mPrintPages = new ArrayList<>();
			mLabelPages = null;
			LabelModel label = new LabelModel("", 100, 100);
			// The label size in millimetres assumes 8 px/mm: an 800 px wide bitmap gives a 100 mm
			// label.
			label.Width = bmp.getWidth() / 8f;
			label.Height = bmp.getHeight() / 8f;
			label.printerInfo.PrintDirect = rot;
			labels.add(label);
			PrtPage prt = new PrtPage();
			prt.m_bmp = bmp;
			setFrontBmp(prt);
			isBmp = true;
		}
	}

	public Bitmap rejustBitmap(Bitmap bmp, String brand){

		getRejustParams(brand);
		// getRejustParams has already turned quarter-turn counts into degrees, so this only
		// affects values it did not convert.
		if(mm_rotate < 90)
			mm_rotate *= 90;
		if(mm_rotate != 0)
			bmp = BitmapUtils.rotate(bmp, mm_rotate);
		// The image is redrawn, shifted, onto a canvas that is mm_expand pixels wider and just as
		// high, so content pushed past the right or bottom edge is cut off.
		if(mm_expand != 0 || mm_xoff != 0 || mm_yoff != 0){
			int thumbWidth = bmp.getWidth() + mm_expand;
			Bitmap rejustBitmap = Bitmap.createBitmap(thumbWidth, bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			Canvas canvas = new Canvas(rejustBitmap);
			canvas.drawBitmap(bmp, mm_xoff, mm_yoff, paint);
			bmp = rejustBitmap;
		}
		return bmp;
	}

	public void setPrintData(DataEntity data){

		mData = data;
	}

	public void setRotate(int index){

		LabelModel label = labels.get(index);
		int rot = label.printerInfo.PrintDirect;
		// Turns the direction a quarter-turn further: 0 to 1, 1 to 2, 2 to 3, 90 to 2, 180 to 3,
		// and any other value, such as 3 or 270, to 0.
		switch(rot){
			case 0:
				rot = 1;
				break;
			case 1:
				rot = 2;
				break;
			case 2:
				rot = 3;
				break;
			default:
				rot = 0;
				break;
			case 90:
				rot = 2;
				break;
			case 180:
				rot = 3;
				break;
		}
		label.printerInfo.PrintDirect = rot;
		// Rotates the cached preview instead of rebuilding it, so getLabelPreviewBitmaps must have
		// run first.
		PrtPage page = mLabelPages.get(index);
		page.m_bmp = BitmapUtils.rotate(page.m_bmp, 90);
	}
}
