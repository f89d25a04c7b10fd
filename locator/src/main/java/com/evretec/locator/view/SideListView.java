/*
 * ListView in which a leftward swipe on a row shows a popup of change and delete buttons at that
 * row's right edge. dispatchTouchEvent records the down point and row and flags a horizontal swipe
 * once it passes the touch slop. onInterceptTouchEvent then takes the gesture from the row, and
 * onTouchEvent cancels the row's press and shows the popup. A button click dismisses the popup and
 * reports mCurrentPosition to the listener; the next touch down only dismisses the popup.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evretec.locator.R;

/**
 * 左滑某一行，在该行右侧显示删除(和修改)按钮
 */
public class SideListView extends ListView {

    public interface DelButtonClickListener {
        void clickDelete(int position);

        void clickChange(int position);
    }

    private DelButtonClickListener mListener;
    private PopupWindow mPopupWindow;
    /**
     * Kept so setChangeBtnVisible can hide it, leaving only delete.
     */
    private View btn_change;
    /**
     * Smallest finger travel, in pixels, that counts as a swipe.
     */
    private int touchSlop;
    private float downX, downY;
    /**
     * Row under the last touch down, which the button callbacks report. The early return on touch
     * down keeps it unchanged while the popup is showing.
     */
    private int mCurrentPosition = INVALID_POSITION;
    private boolean isSliding;

    public SideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated without a parent because it becomes the popup's content.
        View view = LayoutInflater.from(context).inflate(R.layout.side_list_buttons, null);
        btn_change = view.findViewById(R.id.btn_change);
        btn_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mListener != null) {
                    mListener.clickChange(mCurrentPosition);
                }
            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mListener != null) {
                    mListener.clickDelete(mCurrentPosition);
                }
            }
        });
        // Wrap-content size; the height is set to the row's height each time the popup is shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDelButtonClickListener(DelButtonClickListener listener) {
        mListener = listener;
    }

    public void setChangeBtnVisible(boolean visible) {
        btn_change.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按钮显示时，再次按下只收起按钮
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    // Returning false on the down event drops the rest of this gesture, so the tap
                    // that closes the buttons does not also click a row.
                    return false;
                }
                downX = ev.getX();
                downY = ev.getY();
                isSliding = false;
                // INVALID_POSITION when the touch is below the last row, which keeps the move
                // check below from starting a swipe.
                mCurrentPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs more than touchSlop of travel to the left while drifting less than
                // touchSlop vertically. With a slop of 16 px, moving 20 px left and 5 px down
                // qualifies; moving 20 px right does not.
                if (!isSliding && mCurrentPosition != INVALID_POSITION && downX - ev.getX() > touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    isSliding = true;
                }
                break;
        }
        // Events still go through normal ListView dispatch, which calls onInterceptTouchEvent and
        // onTouchEvent below.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once swiping, events bound for the row's children are taken by the list.
        return isSliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSliding) {
            // Only the first event after the swipe starts shows the popup; later ones are just
            // consumed.
            if (!mPopupWindow.isShowing()) {
                //取消该行的按下与点击
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                showButtons();
            }
            // Every event is consumed while sliding, so the list does not scroll during the swipe.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void showButtons() {
        // Converts the adapter position to a child index; the child is null if that row is not on
        // screen.
        View item = getChildAt(mCurrentPosition - getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        View content = mPopupWindow.getContentView();
        // Measured without limits so the popup's width is known before it is placed.
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mPopupWindow.setHeight(item.getHeight());
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        // The x puts the popup's right edge on the row's right edge. For a row at x 0, 1080 px
        // wide, with buttons 300 px wide, the popup starts at 780.
        mPopupWindow.showAtLocation(item, Gravity.LEFT | Gravity.TOP,
                location[0] + item.getWidth() - content.getMeasuredWidth(), location[1]);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed so the popup does not stay on screen after the list leaves its window.
        mPopupWindow.dismiss();
        super.onDetachedFromWindow();
    }
}
