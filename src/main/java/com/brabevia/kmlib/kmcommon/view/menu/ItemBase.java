/*
 * Base for a list item that fills its own view. getView asks the subclass's initView for a filled
 * view, tags that view with the item, then runs postInitView, which by default makes the item the
 * view's click listener. refreshView reuses initView to refill a view already attached to a
 * ViewGroup. getViewAndAdd builds a fresh view with position 0 and no convertView, then appends it
 * to the parent.
 */
package com.brabevia.kmlib.kmcommon.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ItemBase implements View.OnClickListener {

    /**
     * 初始化部分的实现，本方法将在getView()和refreshView()中被调用。
     * 本方法由子类实现，可根据需要选择以下方式之一实现
     * - onCreateView方式：当view为null时，返回一个新建的View对象
     * - 回收利用方式：当view不为null时，把数据填入此view。
     * @param convertView 缺省布局构造的View对象、先前已经填入数据的View对象或null
     * @param parent 父组件
     * @return 填入数据的View对象，失败时返回null
     */
    protected abstract View initView(View convertView, ViewGroup parent);

    /**
     * 初始化完成后的处理，默认为给View对象设置监听者，如果不需要子类可以改为空方法
     * @param view 已初始化的View对象
     */
    protected void postInitView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * 此方法由BaseAdapter.getView()调用。
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = initView(convertView, parent);
        if (view == null) {
            return null;
        }

        // The tag lets code that holds only the view get back to its item. A null from initView
        // skips both the tag and the listener setup.
        view.setTag(this);
        postInitView(view);

        return view;
    }
    public View getView(ViewGroup parent) {
        return getView(0, null, parent);
    }
    public View getViewAndAdd(ViewGroup parent) {
        if (parent == null)
            return null;
        final View view = getView(parent);
        if (view != null) {
            parent.addView(view);
        }
        return view;
    }

    /**
     * 用本对象的数据重新填充指定的View对象，
     * 本方法用在动态更新呈现数据的场合
     * @param view 已有父组件的View对象
     * @return true 更新成功，false 更新失败。
     */
    public boolean refreshView(View view) {
        if (view == null)
            return false;
        final ViewParent parent = view.getParent();
        // initView needs the parent, so a detached view, or one whose parent is not a ViewGroup,
        // gives false without calling initView.
        if (!(parent instanceof ViewGroup)) {
            return false;
        }

        View refreshedView = initView(view, (ViewGroup) parent);
        return refreshedView != null;
    }

    // 默认设定为空操作，如有必要子类应重载此方法
    @Override
    public void onClick(View v) {
    }

}
