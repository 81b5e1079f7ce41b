/*
 * Backs a list of label previews in which each row is a vertical LinearLayout holding a caption
 * TextView and an 800 px tall ImageView showing the item's bitmap. The caption numbers the label
 * from 1 and appends a sub-number and title when present. The row at selectedIndex gets a cyan
 * background and the other rows get gray. Rows are built once, then reused by walking their
 * children and updating each by type.
 */
package labelprint;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PreviewAdapter extends BaseAdapter {

    private List<PreviewItem> items;
    private final Context context;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedIndex is called; that
     * setter does not call notifyDataSetChanged, so the colors change only on the next redraw.
     */
    private int selectedIndex;

    public PreviewAdapter(List<PreviewItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public PreviewItem getItem(int position) {
        return items.get(position);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Replaces an entry in the current list without notifying, and the list's set call fails if
     * position is outside it.
     */
    public void setItem(int position, PreviewItem item) {
        this.items.set(position, item);
    }

    public void setItems(List<PreviewItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewItem item = items.get(position);

        //显示序号.
        String value = "标签【" + (item.index + 1);
        if (item.subIndex != 0) {
            value += "-" + (item.subIndex);
        }
        value += "】";

        //显示标题
        if (item.title != null && !item.title.equals("")) {
            value += "：" + item.title;
        }

        // 视图复用
        if (convertView == null) {
            // 第一次初始化 convertView 视图.
            LinearLayout linear = new LinearLayout(this.context);
            convertView = linear;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setPadding(0, 0, 0, 5);
            TextView textView = new TextView(this.context);
            textView.setText(value);
            //标签预览，将选中行的背景设置为青色.
            textView.setBackgroundColor((position == selectedIndex) ? Color.CYAN : Color.GRAY);
            linear.addView(textView);
            ImageView imageView = new ImageView(this.context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800);
            imageView.setLayoutParams(lp);
            linear.addView(imageView);
            imageView.setImageBitmap(item.bitmap);
        } else {
            // 反复使用 convertView 来显示信息.这时视图已经存在,所以无需 new 新对象.
            // 重用 convertView 直接设置显示的内容
            // 根据子视图的类型分别设置显示内容
            LinearLayout linear = (LinearLayout) convertView;
            int count = linear.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = linear.getChildAt(i);
                // Children are matched by type rather than by position, relying on the layout
                // built in the branch above.
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageBitmap(item.bitmap);
                } else if (v instanceof TextView) {
                    ((TextView) v).setText(value);
                    //标签预览，将选中行的背景设置为青色.
                    int color=(position==selectedIndex)?Color.CYAN:Color.GRAY;
                    ((TextView)v).setBackgroundColor(color);
                }
            }
        }
        return convertView;
    }
}
