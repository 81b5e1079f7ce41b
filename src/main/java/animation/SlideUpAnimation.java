/*
 * Slides a view up into place from below over 400 ms, decelerating with factor 1.3.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 从底部滑入的动画效果
 */
public final class SlideUpAnimation implements BaseAnimation {

    @NonNull
    @Override
    public Animator[] animators(@NonNull View view) {
        // The offset is the view's own measured height, so it starts one height lower; an
        // unmeasured view reports 0 and does not move.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(
                view, "translationY", view.getMeasuredHeight(), 0f);
        slideUp.setDuration(400);
        slideUp.setInterpolator(new DecelerateInterpolator(1.3f));
        return new Animator[]{slideUp};
    }
}
