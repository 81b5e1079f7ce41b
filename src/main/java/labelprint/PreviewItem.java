/*
 * Holds one label preview's bitmap, zero-based main number, sub-number (0 for none) and a title
 * the constructor leaves null.
 */
package labelprint;

import android.graphics.Bitmap;

public class PreviewItem {
    public int index;//主序号.
    public int subIndex;//小标签序号,如果是0,表示没有子标签.
    public String title;//标签显示的文字.
    public Bitmap bitmap;

    public PreviewItem(Bitmap bitmap,int index, int subIndex) {
        this.index = index;
        this.subIndex = subIndex;
        this.bitmap = bitmap;
    }
}
