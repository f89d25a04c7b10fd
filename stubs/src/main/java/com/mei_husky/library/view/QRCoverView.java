// Stand-in for the QR scanner library's QRCoverView (the frame drawn over the camera preview where a code is read).
package com.mei_husky.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class QRCoverView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    // A centred square, three quarters of the view's shorter side.
    public RectF getViewFinderRect() {
        float side = Math.min(getWidth(), getHeight()) * 3 / 4f;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getViewFinderRect(), paint);
    }
}
