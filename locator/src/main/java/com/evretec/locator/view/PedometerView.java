/*
 * Draws a step ring: a grey full circle with a coloured arc for the share of the target reached,
 * and the step count with a target line in the middle. setCurrentCount stores both numbers and
 * redraws.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evretec.locator.R;

/**
 * 计步圆环：今日步数占目标步数的比例，中间显示步数和目标
 */
public class PedometerView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private int mTarget;
    private int mCount;

    public PedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentCount(int target, int count) {
        mTarget = target;
        mCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        float stroke = 10 * d;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaving a full stroke width of margin keeps the ring inside the shorter side of the
        // view.
        float radius = Math.min(cx, cy) - stroke;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // The count is capped at the target, so the arc never passes a full turn; target 8000 and
        // count 2000 sweep 90 degrees. A target of zero or less draws no arc instead of dividing
        // by zero.
        float sweep = mTarget > 0 ? 360f * Math.min(mCount, mTarget) / mTarget : 0;
        mPaint.setColor(getResources().getColor(R.color.line2));
        // Starting at -90 degrees puts the start of the arc at the top, sweeping clockwise.
        canvas.drawArc(mRect, -90, sweep, false, mPaint);
        //步数和目标
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(28 * d);
        // With centred alignment from the constructor, the count's baseline sits at the centre and
        // the target line sits 20dp lower.
        canvas.drawText(String.valueOf(mCount), cx, cy, mPaint);
        mPaint.setTextSize(12 * d);
        canvas.drawText(getContext().getString(R.string.tv_step_target, mTarget), cx, cy + 20 * d, mPaint);
    }
}
