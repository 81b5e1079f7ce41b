/*
 * Adapts a list of ItemBase objects to an AdapterView, handing each row's view to its item. Each
 * item class gets its own view type number, so recycled views are only given back to items of the
 * same class. prepareItemType computes these numbers once, at construction. Null entries form
 * their own type and are drawn as blank views.
 */
package com.brabevia.kmlib.kmcommon.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAdapter extends BaseAdapter {

    protected final List<ItemBase> itemList;
    protected Map<Class<?>, Integer> itemType; // 缓存ItemBase类型和视图类型编号的映射关系

    public ItemsAdapter(List<ItemBase> itemList) {
        // The given list is kept as it is, so later changes through getItemList show in getCount
        // and getView, but they do not update the view type map.
        this.itemList = itemList == null ? new ArrayList<ItemBase>() : itemList;
        prepareItemType();
    }

    /**
     * Non-null elements that are not ItemBase are dropped while nulls are kept, so [item, "x",
     * null] becomes [item, null] and positions shift against the source.
     */
    public <T> ItemsAdapter(Iterable<T> itemList) {
        this.itemList = new ArrayList<>();
        if (itemList != null) {
            for (T item : itemList) {
                if (item == null) {
                    this.itemList.add(null);
                } else if (item instanceof ItemBase) {
                    this.itemList.add((ItemBase) item);
                }
            }
        }
        prepareItemType();
    }

    // =====================================================================================
    // 以下部分是adapter方法实现
    // =====================================================================================
    public List<ItemBase> getItemList() {
        return itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // An empty list has no types, yet the adapter still reports 1.
        return Math.max(1, itemType.size()); // 必须不能小于1
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = getItem(position) == null ? null : getItem(position).getClass();
        // HashMap accepts a null key, so a null entry finds its own type number. A class missing
        // from the map falls back to 0.
        return itemType.containsKey(type) ? itemType.get(type) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry is shown as an empty view.
        ItemBase item = itemList.get(position);
        if (item == null) {
            return new View(parent.getContext());
        }
        return item.getView(position, convertView, parent);
    }

    protected void prepareItemType() {
        itemType = new HashMap<>();
        for (ItemBase item : itemList) {
            Class<?> type = item == null ? null : item.getClass();
            if (!itemType.containsKey(type)) {
                // Numbers follow first appearance: classes A, B, A and a null give A=0, B=1,
                // null=2, so getViewTypeCount returns 3.
                itemType.put(type, itemType.size());
            }
        }
    }

}
