/*
 * Button that can disable itself and count down after a click. A wrapped click listener runs the
 * caller's listener first. Then, if setIsRunTask(true) was called, it saves the text and starts
 * mTask, which shows the remaining seconds once a second. At zero, mTask restores the text and
 * enables the button.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evretec.locator.R;

/**
 * 获取验证码按钮：点击时若setIsRunTask(true)，禁用并倒计时60秒，结束后恢复原文字
 */
public class TimeButton extends Button {
    private static final int TOTAL_SECONDS = 60;
    private boolean isRunTask;
    private int mSeconds;
    private CharSequence mText;

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // Shows 60 first and counts down to 1; the tick after 1 restores the text, about 60
            // seconds after the click.
            if (mSeconds > 0) {
                setText(getContext().getString(R.string.tv_time_count, mSeconds));
                mSeconds--;
                postDelayed(this, 1000);
            } else {
                setText(mText);
                setEnabled(true);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsRunTask(boolean isRunTask) {
        this.isRunTask = isRunTask;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        //调用者的监听先执行(它决定是否倒计时)，之后再开始倒计时
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                if (isRunTask) {
                    // The text is saved after the caller's listener has run, so any label that
                    // listener set is what comes back.
                    mText = getText();
                    mSeconds = TOTAL_SECONDS;
                    setEnabled(false);
                    // The first tick runs at once on the click; later ticks are posted to the view
                    // one second apart.
                    mTask.run();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending ticks stops the countdown from calling setText on a detached view.
        removeCallbacks(mTask);
        super.onDetachedFromWindow();
    }
}
