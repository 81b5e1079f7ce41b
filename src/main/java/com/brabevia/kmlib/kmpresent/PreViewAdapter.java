/*
 * Adapts a list of KMPrintPreviewItem entries for an AdapterView, drawing each row as a
 * full-width, 800-pixel-high image above a caption. The caption comes from the item's ids and misc
 * text. The row at currentItem gets a cyan caption background and the other rows get gray. setList
 * swaps the list and refreshes the view, while the other setters only change state that the next
 * getView reads.
 */
package com.brabevia.kmlib.kmpresent;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PreViewAdapter extends BaseAdapter {

    private List<KMPrintPreviewItem> mList;
    private final Context mContext;
    /**
     * Position that getView highlights; there is no bounds check, so a value outside the list
     * highlights no row.
     */
    private int currentItem;

    /**
     * Does not call notifyDataSetChanged, so the highlight moves only when the caller refreshes
     * the view.
     */
    public void setCurrentItem(int cc) {
        currentItem = cc;
    }

    public PreViewAdapter(List<KMPrintPreviewItem> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setList(List<KMPrintPreviewItem> list) {
        mList = list;
        notifyDataSetChanged();//通知改变
    }

    /**
     * Replaces the entry in place without notifying the view; position must lie within the current
     * list.
     */
    public void setItem(int position, KMPrintPreviewItem bm) {
        mList.set(position, bm);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still assume a non-null list.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public KMPrintPreviewItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever the list order or contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KMPrintPreviewItem item = mList.get(position);//返回一个预览项（其Bitmap可能为null）
        View view = convertView;
        // Example: modelid 0, labelid 2 and misc "A" give 标签【1-2】：A; with labelid 0 and an empty
        // misc the caption is just 标签【1】.
        String text = "标签【" + (item.modelid + 1);
        if (item.labelid != 0)
            text += "-" + item.labelid;
        text += "】";
        if (item.misc != null && !item.misc.equals(""))
            text += "：" + item.misc;
        // A new row holds the image and a caption TextView. Recycled rows have their image, caption
        // and highlight updated in place.
        if (view == null) {//没有生成过ItemView，生成一个初始view
            //生成一个普通线性布局
            LinearLayout lin = new LinearLayout(mContext);
            lin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            lin.setOrientation(LinearLayout.VERTICAL);
            lin.setPadding(0, 0, 0, 5);//下方留5像素边距
            //水平方向图片视图
            ImageView imgView = new ImageView(mContext);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
            imgView.setImageBitmap(item.bmp);
            lin.addView(imgView);
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setBackgroundColor(position == currentItem ? Color.CYAN : Color.GRAY);
            lin.addView(tv);
            view = lin;
        } else {
            // A recycled view is assumed to be the LinearLayout built above, and its children are
            // found by type rather than by index.
            LinearLayout lin = (LinearLayout) view;
            int i = lin.getChildCount();
            //1、定位img,更新img
            //2、定位text,更新text
            for (int j = 0; j < i; j++) {
                View layoutview = lin.getChildAt(j);
                if (layoutview instanceof ImageView)
                    ((ImageView) layoutview).setImageBitmap(item.bmp);
                else if (layoutview instanceof TextView) {
                    TextView tv = (TextView) layoutview;
                    tv.setText(text);
                    tv.setBackgroundColor(position == currentItem ? Color.CYAN : Color.GRAY);
                }
            }
        }
        return view;
    }


    private Button createMyButton(Context context, String title, LinearLayout.LayoutParams layoutParams) {
        Button btn = new Button(context);
        btn.setText(title);
        btn.setLayoutParams(layoutParams);
        btn.setFocusable(false);
        return btn;
    }
}
