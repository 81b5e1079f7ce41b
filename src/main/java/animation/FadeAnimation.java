/*
 * Supplies one item animation that takes a view's alpha from a chosen start value up to fully
 * opaque over 300 ms at constant speed, through the BaseAnimation animators hook.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 淡入动画器
 * 从起始透明度逐渐显示到完全不透明
 */
@SuppressWarnings("PMD")
public final class FadeAnimation implements BaseAnimation {

    public static final Companion Companion = new Companion();

    private final float startAlpha;

    /**
     * 创建淡入动画
     * @param startAlpha 起始透明度，范围 0.0 到 1.0，默认为 0.0
     */
    public FadeAnimation(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    /**
     * 创建淡入动画（使用默认起始透明度 0.0）
     */
    public FadeAnimation() {
        this(0.0f);
    }

    @NonNull
    @Override
    public Animator[] animators(@NonNull View view) {
        // With the default start of 0f the view goes from invisible to opaque, while a start of 1f
        // gives no visible change.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return new Animator[]{animator};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
