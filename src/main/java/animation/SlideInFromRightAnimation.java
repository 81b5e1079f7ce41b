/*
 * Slides a view in from the right over 400 ms, easing out.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 右侧滑入动画器
 * 从屏幕右侧外部滑入到其原始位置
 */
public final class SlideInFromRightAnimation implements BaseAnimation {

    @NonNull
    @Override
    public Animator[] animators(@NonNull View view) {
        // Starting at the root view's width, such as 1080 px, places the view that far right of
        // its laid-out spot before it eases back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                view, "translationX", view.getRootView().getWidth(), 0f);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        return new Animator[]{animator};
    }
}
