/*
 * Draws a battery icon whose fill follows a 0 to 100 charge level. setPower clamps the value and
 * asks for a redraw, and onDraw scales every size by screen density, paints the outline and
 * terminal in grey (red at zero), then draws the charge bar.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框加正极，按电量百分比填充；电量为0时外框为红色
 */
public class BatteryView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPower;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        // Clamped so the bar never overruns the outline: 130 becomes 100 and -5 becomes 0.
        mPower = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        float stroke = d;
        float capWidth = 2 * d;
        // The rightmost 2dp are kept for the terminal, so the body ends at w.
        float w = getWidth() - capWidth;
        float h = getHeight();
        int color = mPower == 0 ? Color.RED : Color.GRAY;
        //外框
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // A stroke is centred on the rectangle's edge, so insetting by half a stroke keeps the
        // whole line inside the view.
        canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, mPaint);
        //正极
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w, h / 4, w + capWidth, h * 3 / 4, mPaint);
        //电量
        mPaint.setColor(mPower <= 20 ? Color.RED : Color.rgb(76, 175, 80));
        // The bar sits two strokes in from each side, so its full width is w minus four strokes.
        // At density 2 with a body 50 px wide and power 50, inner is 42 and the bar spans x 4 to
        // 25.
        float inner = w - 4 * stroke;
        canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * mPower / 100, h - 2 * stroke, mPaint);
    }
}
