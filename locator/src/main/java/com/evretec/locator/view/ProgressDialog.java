/*
 * Modal loading dialog that ignores outside touches. openDialog and closeDialog act only when the
 * showing state would change, so a repeated call does nothing.
 */
package com.evretec.locator.view;

import android.app.Dialog;
import android.content.Context;

import com.evretec.locator.R;

/**
 * 加载中对话框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }

    public void openDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
