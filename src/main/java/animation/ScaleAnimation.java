/*
 * Grows a view from a starting scale to normal size by returning two 300 ms animators, one per
 * axis, each with its own decelerating interpolator so both axes ease out together.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * 缩放动画器
 * 从起始比例逐渐放大到正常大小，带有减速插值
 */
@SuppressWarnings("PMD")
public final class ScaleAnimation implements BaseAnimation {

    public static final Companion Companion = new Companion();

    private final float startScale;

    /**
     * 创建缩放动画
     * @param startScale 起始缩放比例，默认为 0.5
     */
    public ScaleAnimation(float startScale) {
        this.startScale = startScale;
    }

    /**
     * 创建缩放动画（使用默认起始缩放比例 0.5）
     */
    public ScaleAnimation() {
        this(0.5f);
    }

    @NonNull
    @Override
    public Animator[] animators(@NonNull View view) {
        // Both axes share startScale so the view keeps its aspect ratio; with the default 0.5f a
        // 200 px wide view starts drawn 100 px wide and ends at 200 px.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f);
        scaleX.setDuration(300);
        scaleX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f);
        scaleY.setDuration(300);
        scaleY.setInterpolator(new DecelerateInterpolator());

        return new Animator[]{scaleX, scaleY};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
