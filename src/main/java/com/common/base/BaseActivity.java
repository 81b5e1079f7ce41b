/*
 * Each screen subclass names its binding class and presenter class as the two type arguments.
 * onCreate inflates the layout, reads those arguments by reflection, and builds the binding and
 * the presenter. Both exist as soon as super.onCreate returns. The storage launcher is registered
 * in the same step.
 */
package com.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.common.kmpermission.KMPermissionStorage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Screen base: inflates {@link #createLayout()}, binds it with the binding class named as VB and
 * makes the presenter P with its no-argument constructor.
 */
public abstract class BaseActivity<VB extends ViewBinding, P> extends AppCompatActivity {

    protected VB mViewBinding;
    protected P mPresenter;
    /** Opens the all-files access screen; on return the storage check runs again. */
    public ActivityResultLauncher<Intent> LauncherForStorageCheck;

    protected abstract int createLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then set as the content, so the binding wraps exactly this
        // root.
        View root = getLayoutInflater().inflate(createLayout(), null);
        setContentView(root);
        // Works only when the runtime class extends BaseActivity directly with concrete type
        // arguments; otherwise this cast fails with ClassCastException.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        mViewBinding = bind(types[0], root);
        mPresenter = create(types[1]);
        // Registered during onCreate, before the activity is started. The launcher's result is
        // ignored and the storage check simply runs again.
        LauncherForStorageCheck = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> KMPermissionStorage.doCallback(this));
    }

    @SuppressWarnings("unchecked")
    static <T> T bind(Type type, View root) {
        try {
            // Calls the binding class's static bind(View); any reflection failure is rethrown
            // unchecked as IllegalStateException.
            return (T) ((Class<?>) type).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T create(Type type) {
        try {
            // The presenter class needs a public no-argument constructor.
            return (T) ((Class<?>) type).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
