/*
 * Draws a bar chart with one bar per data value, a label under each bar and, optionally, the value
 * above it. updateValueData is the entry point: it rounds the largest value up to build the y tick
 * list and spreads keduSpace and itemSpace across the current size. It then reruns init to rebuild
 * the paints, text sizes and axis origin before redrawing. onSizeChanged repeats that scaling once
 * the real size is known. A bar's height is its value times keduSpace / valueSpace pixels.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evretec.locator.R;
import com.evretec.locator.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyColumnView extends View {
    public MyColumnView(Context context) {
        this(context, null);
    }

    public MyColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * These defaults are replaced in the constructor with dp sizes. keduSpace is pixels per y
     * tick, itemSpace the gap before each bar, itemWidth the bar width, and valueSpace the data
     * units per tick.
     */
    private int keduTextSpace = 10;
    private int keduWidth = 10;
    private int keduSpace = 70;
    private int itemSpace = 95;
    private int itemWidth = 15;
    private int valueSpace = 40;
    private int mTextSize = 25;

    private boolean isShowValueText = true;

    private Paint mPaintBar;
    private Paint mPaintLline;
    private Paint mPaintText;
    private Rect mYMaxTextRect;
    private Rect mXMaxTextRect;
    private int mMaxTextWidth;
    private int mMaxTextHeight;

    private List<Integer> mData = new ArrayList<>();
    private List<Integer> yAxisList = new ArrayList<>();
    private List<String> xAxisList = new ArrayList<>();
    /**
     * Gradient colors for the bars: colors[0] at the bar top and colors[1] at the axis.
     */
    private int[] colors = {getResources().getColor(R.color.line2), getResources().getColor(R.color.line1)};
    private int startX;
    private int startY;

    /**
     * Reads the current tick and label lists, so it must run again whenever they change, as
     * updateValueData does.
     */
    private void init() {

        BlurMaskFilter PaintBGBlur = new BlurMaskFilter(5f, BlurMaskFilter.Blur.INNER);
        mPaintBar = new Paint();
        mPaintBar.setStyle(Paint.Style.FILL);
        mPaintBar.setStrokeWidth(4f);
        mPaintBar.setMaskFilter(PaintBGBlur);


        mPaintLline = new Paint();
        mPaintLline.setColor(getResources().getColor(R.color.table_line));
        mPaintLline.setAntiAlias(true);
        mPaintLline.setStrokeWidth(2f);


        mPaintText = new Paint();
        mPaintText.setTextSize(mTextSize);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setAntiAlias(true);
        mPaintText.setStrokeWidth(1f);


        mYMaxTextRect = new Rect();
        mXMaxTextRect = new Rect();
        // Whenever yAxisList has entries, xAxisList must not be empty, because its last label is
        // measured here.
        if (yAxisList.size() != 0) {
            mPaintText.getTextBounds(Integer.toString(yAxisList.get(yAxisList.size() - 1)),
                    0, Integer.toString(yAxisList.get(yAxisList.size() - 1)).length(), mYMaxTextRect);
            mPaintText.getTextBounds(xAxisList.get(xAxisList.size() - 1), 0, xAxisList.get(xAxisList.size() - 1).length(),
                    mXMaxTextRect);
        }

        mMaxTextWidth = mYMaxTextRect.width() > mXMaxTextRect.width() ? mYMaxTextRect.width() : mXMaxTextRect.width();
        mMaxTextHeight = mYMaxTextRect.height() > mXMaxTextRect.height() ? mYMaxTextRect.height() : mXMaxTextRect.height();


        // valueSpace becomes the tick step, so each step of data units spans keduSpace pixels.
        if (yAxisList.size() >= 2) {
            valueSpace = (yAxisList.get(1) - yAxisList.get(0));

        }
        startX = keduTextSpace;
        // startY is the y of the x axis. With 4 ticks, keduSpace 80, text height 20 and
        // keduTextSpace 12: 240 + 20 + 12 = 272.
        startY = keduSpace * (yAxisList.size() - 1) + mMaxTextHeight + (isShowValueText ? keduTextSpace : 0);

    }

    public MyColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keduTextSpace = Utils.dpToPx(context, 6);
        keduWidth = Utils.dpToPx(context, 10);
        keduSpace = Utils.dpToPx(context, 50);
        itemSpace = Utils.dpToPx(context, 45);
        itemWidth = Utils.dpToPx(context, 6);
        mTextSize = Utils.dpToPx(context, 9);
        valueSpace = Utils.dpToPx(context, 30);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only for wrap_content is the height derived from the tick count; for exact or
        // unspecified specs the given size is kept.
        if (heightMode == MeasureSpec.AT_MOST) {
            if (keduWidth > mMaxTextHeight + keduTextSpace) {
                height = keduWidth + (keduSpace * (yAxisList.size() - 1)) + mMaxTextHeight;
            } else {
                height = (mMaxTextHeight + keduTextSpace) + (keduSpace * (yAxisList.size() - 1)) + mMaxTextHeight;
            }
            height = height + keduTextSpace + (isShowValueText ? keduTextSpace : 0);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            // Example: startX 12, 3 bars, itemWidth 12 and itemSpace 100 give 12 + 36 + 400 = 448,
            // the same right end the axis line is drawn to.
            width = startX + mData.size() * itemWidth + itemSpace * (mData.size() + 1);
        }
        setMeasuredDimension(width, height);


    }

    private int height;
    private int width;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        // Rescales the data against the real size, since updateValueData may have run while height
        // and width were still 0.
        if (!mData.isEmpty()) {
            updateValueData(mData, xAxisList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        height = MyColumnView.this.getHeight();
        width = MyColumnView.this.getWidth();

        // The axis runs from keduWidth left of startX to just past the last bar's trailing gap.
        canvas.drawLine(startX - keduWidth, startY, startX + mData.size() * itemWidth + itemSpace * (mData.size() + 1), startY, mPaintLline);


        // Loops over the labels but indexes mData with the same j, so xList must not be longer
        // than the data list.
        for (int j = 0; j < xAxisList.size(); j++) {
            Rect rect = new Rect();
            mPaintText.getTextBounds(xAxisList.get(j), 0, xAxisList.get(j).length(), rect);
            canvas.drawText(xAxisList.get(j), startX + (itemSpace * (j + 1)) + (itemWidth * j) + itemWidth / 2 - rect.width() / 2, startY + rect.height() + keduTextSpace, mPaintText);

            if (isShowValueText) {
                Rect rectText = new Rect();
                mPaintText.getTextBounds(mData.get(j) + "", 0, (mData.get(j) + "").length(), rectText);
                canvas.drawText(mData.get(j) + "", startX + (itemSpace * (j + 1)) + (itemWidth * j) + itemWidth / 2 - rectText.width() / 2,
                        (float) (startY - keduTextSpace + rectText.height() / 2 - mData.get(j) * (keduSpace * 1.0 / valueSpace)), mPaintText);
            }

            mPaintBar.setColor(colors[1]);

            int initx = startX + (itemSpace * (j + 1)) + (itemWidth * j);
            LinearGradient gradient = new LinearGradient(initx, (float) (startY - mData.get(j) * (keduSpace * 1.0 / valueSpace)), itemWidth + initx, startY, colors, null,
                    Shader.TileMode.MIRROR);
            mPaintBar.setShader(gradient);

            // With keduSpace 80 and valueSpace 3, a value of 6 draws a bar 160 px tall. Its bottom
            // is at startY - 1, so it sits just above the axis line.
            canvas.drawRect(initx, (float) (startY - mData.get(j) * (keduSpace * 1.0 / valueSpace)), itemWidth + initx, startY - 1, mPaintBar);

        }

    }

    /**
     * datas and xList are kept by reference, not copied, so later changes to those lists show up
     * on the next draw.
     */
    public void updateValueData(List<Integer> datas, List<String> xList) {
        this.mData = datas;
        this.xAxisList = xList;
        if (datas.isEmpty()) {// no bars to scale the axis to
            invalidate();
            return;
        }
        // maxValue is raised to the next even number strictly above the maximum: 7 becomes 8,
        // and 8 becomes 10.
        Integer maxValue = Collections.max(datas);
        if (maxValue % 2 == 0) {
            maxValue = maxValue + 2;
        } else {
            maxValue = maxValue + 1;
        }
        List<Integer> ylist = new ArrayList<>();
        // height and width are the view's size, saved when it is laid out (onSizeChanged) and at
        // each draw; before the first layout both are 0, and onSizeChanged lays the data out again.
        keduSpace = height / (mData.size() + 2);
        // The tick step is maxValue divided by the bar count, rounded up so that the top tick
        // reaches maxValue, with a minimum of 1. For data 3, 7, 5: max 8, step 3, ticks 0, 3, 6,
        // 9, one more tick than there are bars.
        int yvalue = (maxValue + mData.size() - 1) / mData.size();

        if (yvalue == 0) {
            yvalue = 1;
        }
        itemSpace = width / (mData.size() + 2);

        // The integer division happens before the multiply: height 400, maxValue 8 and step 3 give
        // 50 * 3 = 150.
        valueSpace = height / maxValue * yvalue;
        for (int i = 0; i <= datas.size(); i++) {
            ylist.add(i * yvalue);
        }
        yAxisList = ylist;
        // Reruns init so valueSpace, text bounds and startY follow the new tick list before the
        // redraw.
        init();
        invalidate();

    }
}
