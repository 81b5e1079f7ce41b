/*
 * Touch listener that lets a dialog react to touches outside its content area. A touch inside the
 * content rectangle, moved by the given rect's left and top, returns false and is handled
 * normally. A touch outside triggers performClick and passes a copied event to the dialog's
 * onTouchEvent, rewritten as a touch outside the window.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int touchSlop;

    // 弹框区域
    private final int left;
    private final int top;

    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        left = rect.left;
        top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取弹框位置
        View contentView = v.findViewById(android.R.id.content);
        // The content bounds are moved by the rect's origin; for example, rect left 100 and
        // content 600 wide at left 0 span x from 100 to 700.
        int windowLeft = left + contentView.getLeft();
        int windowRight = windowLeft + contentView.getWidth();
        int windowTop = top + contentView.getTop();
        int windowBottom = windowTop + contentView.getHeight();
        RectF windowRect = new RectF(windowLeft, windowTop, windowRight, windowBottom);
        // 触摸点如果在弹框区域内 あ
        if (windowRect.contains(event.getX(), event.getY()))
            return false;

        // 触摸点如果在弹框区域以外 い

        // 以 い 的触摸点生成一个候补事件
        MotionEvent candidateEvent = MotionEvent.obtain(event);

        // ACTION_UP becomes ACTION_OUTSIDE; other actions keep their type unless the block below
        // rewrites them.
        if (event.getAction() == MotionEvent.ACTION_UP)
            // 如果触摸点是抬起，将候补事件的触摸动作改为窗口外触摸
            candidateEvent.setAction(MotionEvent.ACTION_OUTSIDE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // 9以下将候补事件的动作改为按下，并将位置改为移出弹窗区域
            candidateEvent.setAction(MotionEvent.ACTION_DOWN);
            // Below API 28 the copy becomes ACTION_DOWN at (−slop−1, −slop−1), for example (−9,
            // −9) for a slop of 8, past the window edge plus its slop margin.
            candidateEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        // 触发一次点击事件
        v.performClick();

        // 以候补事件（窗口外触摸）调用弹窗的 onTouchEvent
        return dialog.onTouchEvent(candidateEvent);
    }
}
