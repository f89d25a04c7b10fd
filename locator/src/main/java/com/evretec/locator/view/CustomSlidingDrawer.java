/*
 * A vertical drawer built from a handle button over a content container that callers fill with
 * fillPanelContainer. How far the drawer is open is stored only as its negative bottom margin:
 * -distance is closed and 0 is fully open. Touches on the handle go through a GestureDetector.
 * Dragging moves the margin directly. A tap toggles open or closed, and releasing after a drag
 * snaps to whichever end is nearer. Both snaps go through AsynMove.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 新建一个垂直线性布局作为CustomSlidingDrawer
 * <p>
 */
public class CustomSlidingDrawer extends LinearLayout implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    private static final String TAG = "CustomSlidingDrawer";
    /**
     * 屏幕的手势识别器成员变量
     */
    private GestureDetector mGestureDetector;
    /**
     * 移动的距离
     */
    private int moveDistance;
    /**
     * 收起时底部外边距的绝对值
     */
    private int mBottonMargin = 0;
    private float mScrollY;
    /**
     * Set once a drag starts and cleared on each new press, so onTouch snaps on release only after
     * a drag.
     */
    private boolean mIsScrolling = false;
    private LinearLayout container;
    private Button btnHandler;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param otherView 与抽屉并列、占据剩余空间的view
     * @param width    宽度
     * @param height   高度
     * @param distance 收起时隐藏(移动)的距离
     */
    public CustomSlidingDrawer(Context context, View otherView, int width, int height, int distance) {
        super(context);

        moveDistance = distance;

        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(false);

        //设置另一个view的权重
        LinearLayout.LayoutParams otherLP = (LinearLayout.LayoutParams) otherView.getLayoutParams();
        otherLP.weight = 1;
        otherView.setLayoutParams(otherLP);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        //设置SlidingDrawer距离底部的距离
        lp.bottomMargin = -moveDistance;
        mBottonMargin = Math.abs(lp.bottomMargin);
        setLayoutParams(lp);

        setOrientation(LinearLayout.VERTICAL);

        //滑钮按钮
        btnHandler = new Button(context);
        // LayoutParams sizes are in pixels, so the handle is 35 px high on every screen density.
        LinearLayout.LayoutParams llpbtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                35);
        btnHandler.setLayoutParams(llpbtn);
        btnHandler.setOnTouchListener(this);
        addView(btnHandler);

        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        addView(container);
    }

    //该方法用于填充CustomSlidingDrawer中的内容
    public void fillPanelContainer(View panelContainer) {
        container.addView(panelContainer);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mScrollY = 0;
        mIsScrolling = false;
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        // Any negative margin, even one from a partly open drawer, opens it fully; a margin of 0
        // closes it.
        if (lp.bottomMargin < 0) {
            new AsynMove().execute(moveDistance);
        } else if (lp.bottomMargin >= 0) {
            new AsynMove().execute(-moveDistance);
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mIsScrolling = true;
        // mScrollY holds the scroll not yet applied to the margin: this event's distanceY and the
        // fraction of a pixel left from the last. distanceY is positive when the finger moves up,
        // which opens the drawer.
        mScrollY += distanceY;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        // Example: margin -100 and mScrollY 12.7 give margin -88, clamped so it never goes above 0
        // or below -mBottonMargin.
        if (lp.bottomMargin < -1 && mScrollY > 0) {
            lp.bottomMargin = Math.min(lp.bottomMargin + (int) mScrollY, 0);
            setLayoutParams(lp);
        } else if (lp.bottomMargin > -mBottonMargin && mScrollY < 0) {
            lp.bottomMargin = Math.max(lp.bottomMargin + (int) mScrollY, -mBottonMargin);
            setLayoutParams(lp);
        }
        // Only the whole pixels were applied; the 0.7 left over carries into the next event.
        mScrollY -= (int) mScrollY;

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mIsScrolling) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            // With distance 200 the midpoint is -100: a release at margin -90 opens fully, while
            // one at -120 closes.
            if (lp.bottomMargin >= -mBottonMargin / 2) {
                new AsynMove().execute(moveDistance);
            } else if (lp.bottomMargin < -mBottonMargin / 2) {
                new AsynMove().execute(-moveDistance);
            }
        }
        // Every event, including the ACTION_UP handled above, still reaches the detector, which
        // calls onDown, onScroll and onSingleTapUp.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * 异步任务分步修改底部外边距以移动抽屉
     */
    class AsynMove extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            Log.e(TAG, "AsynMove doInBackground");
            int times;
            // times is mBottonMargin divided by the step size, rounded up: 200 and 60 give 4. Here
            // the step is ±moveDistance, so times is 1. A distance of 0 makes the modulo throw
            // ArithmeticException.
            if (mBottonMargin % Math.abs(params[0]) == 0) {
                times = mBottonMargin / Math.abs(params[0]);
            } else {
                times = mBottonMargin / Math.abs(params[0]) + 1;
            }
            for (int i = 0; i < times; i++) {
                // Each published step is applied on the UI thread by onProgressUpdate, because
                // layout params may be changed only there.
                publishProgress(params);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.e(TAG, "AsynMove onProgressUpdate");
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            // Each step is clamped to the range -mBottonMargin to 0, so an overshooting step stops
            // at the closed or open end.
            if (values[0] < 0) {
                lp.bottomMargin = Math.max(lp.bottomMargin + values[0], -mBottonMargin);
            } else {
                lp.bottomMargin = Math.min(lp.bottomMargin + values[0], 0);
            }
            setLayoutParams(lp);
        }
    }
}
