/*
 * Debounces clicks: a click more than timeInterval ms (1000 by default) after the last accepted
 * one goes to onSingleClick, and an earlier one goes to onFastClick.
 */
package com.brabevia.kmlib.dialog;

import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {
    /*延时执行时间*/
    private  long timeInterval = 1000;
    private  long mLastClickTime;
    public SingleClickListener()
    {
    }
    public SingleClickListener(long SingleInterval){
        super();
        timeInterval = SingleInterval;
    };

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        // With 1000 ms and a click accepted at 5000, a click at 5800 is fast and one at 6001 is
        // accepted, because fast clicks never move the window.
        if (currentTime - mLastClickTime > timeInterval) {
            try {
                onSingleClick(v);
            }catch (Exception e){
            }
            mLastClickTime = currentTime;
        }else {
            onFastClick(v);
        }
    }
    protected abstract void onSingleClick(View v);
    protected abstract void onFastClick(View v);
}
