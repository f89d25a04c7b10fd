/*
 * Draws four signal bars of rising height, lighting as many as setSignalValue derives from a csq
 * reading.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 信号格：4格，按csq值(>25, >20, >8, >0)点亮
 */
public class SignalView extends View {
    private static final int BARS = 4;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel;

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignalValue(int csq) {
        // The thresholds are strict: 25 gives 3 bars, 9 gives 2, and 0 or less gives none.
        if (csq > 25) {
            mLevel = 4;
        } else if (csq > 20) {
            mLevel = 3;
        } else if (csq > 8) {
            mLevel = 2;
        } else if (csq > 0) {
            mLevel = 1;
        } else {
            mLevel = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar gets a quarter of the width and fills two thirds of it, leaving the rest as a
        // gap. Bar i is (i+1)/4 of the height, so on a view 40 px tall bar 0 is 10 px and bar 3 is
        // the full 40.
        float barSpace = getWidth() / (float) BARS;
        float barWidth = barSpace * 2 / 3;
        int h = getHeight();
        for (int i = 0; i < BARS; i++) {
            mPaint.setColor(i < mLevel ? Color.rgb(76, 175, 80) : Color.LTGRAY);
            float left = i * barSpace;
            canvas.drawRect(left, h - h * (i + 1) / (float) BARS, left + barWidth, h, mPaint);
        }
    }
}
