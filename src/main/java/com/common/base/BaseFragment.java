/*
 * Fragment counterpart of the screen base that reuses its reflective bind and create. Subclasses
 * must likewise extend BaseFragment directly with concrete binding and presenter types.
 */
package com.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Fragment base: inflates {@link #createLayout()}, binds it with VB, makes the presenter P, then
 * calls {@link #initViews()}.
 */
public abstract class BaseFragment<VB extends ViewBinding, P> extends Fragment {

    protected VB mViewBinding;
    protected P mPresenter;

    protected abstract int createLayout();

    /**
     * Hook for subclasses, called after mViewBinding and mPresenter are set, so both are usable
     * here.
     */
    public void initViews() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(createLayout(), container, false);
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        mViewBinding = BaseActivity.bind(types[0], root);
        mPresenter = BaseActivity.create(types[1]);
        initViews();
        return root;
    }
}
