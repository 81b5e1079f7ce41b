/*
 * Wheel adapter listing every integer from start to end inclusive; for example start 1 and end 12
 * give 12 items, with index 0 showing 1 and index 11 showing 12.
 */
package wheel.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class RangeWheelAdapter implements WheelAdapter {
    private int maxValue;
    private int minValue;

    public RangeWheelAdapter(int start, int end) {
        this.minValue = start;
        this.maxValue = end;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Indexes outside the range return 0 rather than throwing.
     */
    @Override
    public Object getItem(int index) {
        if(index >= 0 && index < getItemsCount()){
            return minValue + index;
        }
        return 0;
    }
}
