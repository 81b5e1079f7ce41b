// Stand-in for the wheel-picker library's com.contrarywind.adapter.WheelAdapter (not served here):
// the two members the wheel/adapter classes implement, written from them.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
