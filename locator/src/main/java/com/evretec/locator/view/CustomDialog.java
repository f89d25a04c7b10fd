/*
 * A themed dialog inflated from dialog_custom, with one text body and two buttons. Each button
 * reports OK or CANCLE to the OnClickCallback given at construction, then cancels the dialog. The
 * setters change the texts and return the dialog, so calls can be chained before show().
 */
package com.evretec.locator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evretec.locator.R;

public class CustomDialog extends Dialog {

    public static final int CANCLE = 0; //取消
    public static final int OK = 1;   //OK按钮

    //按钮事件监听接口
    public interface OnClickCallback {
        /**
         * flag is OK (1) for the confirm button or CANCLE (0) for the cancel button.
         */
        void OnClick(int flag);
    }

    //dialog控件
    private TextView content, cancleBtn, sureBtn;

    //按钮监听回调
    public OnClickCallback onClickCallback;

    public CustomDialog(Context context, OnClickCallback onClickCallback) {
        super(context, R.style.CustomDialog);
        this.onClickCallback = onClickCallback;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        content = (TextView) mView.findViewById(R.id.dialog_content);
        cancleBtn = (TextView) mView.findViewById(R.id.dialog_cancle);
        sureBtn = (TextView) mView.findViewById(R.id.dialog_yes);

        // The callback runs before cancel(), so it may open another dialog first; it is called
        // without a null check, so it must be set.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickCallback.OnClick(OK);
                CustomDialog.this.cancel();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickCallback.OnClick(CANCLE);
                CustomDialog.this.cancel();
            }
        });
        super.setContentView(mView);
    }

    /**
     * The views are found in the constructor, so these setters work at any time before or after
     * show().
     */
    public CustomDialog setContent(String str) {
        content.setText(str);
        return this;
    }

    public CustomDialog setCancleBtn(String str) {
        cancleBtn.setText(str);
        return this;
    }

    public CustomDialog setOkBtn(String str) {
        sureBtn.setText(str);
        return this;
    }
}
