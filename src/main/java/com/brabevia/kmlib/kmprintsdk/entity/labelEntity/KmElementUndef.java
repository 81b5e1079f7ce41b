/*
 * Element whose preview draws nothing; LabelEntity's parser drops any instance instead of keeping
 * it.
 */
package com.brabevia.kmlib.kmprintsdk.entity.labelEntity;

import android.graphics.Canvas;

public class KmElementUndef extends ElementBase {

    public KmElementUndef() {
        super(null);
    }

    @Override
    public void drawPreView(Canvas canvas, String content, LabelEntity entity) {
    }
}
