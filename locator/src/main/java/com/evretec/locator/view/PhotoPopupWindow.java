/*
 * Bottom popup offering two actions supplied by the caller, plus a cancel row that dismisses it.
 * It is full width, as tall as its content and focusable, and it is always shown over the
 * activity's window.
 */
package com.evretec.locator.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evretec.locator.R;

/**
 * 底部弹出框：从相册选择、拍照、取消
 */
public class PhotoPopupWindow extends PopupWindow {
    /**
     * Kept only to reach the activity's decor view when showing.
     */
    private Activity mActivity;

    public PhotoPopupWindow(Activity activity, View.OnClickListener choosePhoto, View.OnClickListener takePhoto) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        View view = getContentView();
        view.findViewById(R.id.tv_choose_photo).setOnClickListener(choosePhoto);
        view.findViewById(R.id.tv_take_photo).setOnClickListener(takePhoto);
        view.findViewById(R.id.tv_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //点击外部消失
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches need a background drawable to be set. Colour 0 is fully transparent, so
        // only the layout's own look shows.
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The callers pass a freshly inflated view, which has no window token; the activity's
        // window is used instead.
        super.showAtLocation(mActivity.getWindow().getDecorView(), gravity, x, y);
    }
}
