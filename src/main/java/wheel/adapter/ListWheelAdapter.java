/*
 * Wheel adapter over a list, held by reference, so later changes to the list show in the wheel.
 */
package wheel.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {
    private List<T> items;
    public ListWheelAdapter(List<T> items){
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    /**
     * Out-of-range indexes yield an empty string instead of throwing.
     */
    @Override
    public Object getItem(int index) {
        if(index >= 0 && index < items.size()){
            return items.get(index);
        }
        return "";
    }
}
