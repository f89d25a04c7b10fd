/*
 * Changes the account password. The phone-number field is pre-filled from the stored user info,
 * and four fields are read and trimmed on submit. They are checked in a fixed order, and the first
 * failure shows a toast and stops. Only after every check passes are both passwords put through
 * Utils.signPassword and sent, and a success closes the screen.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobile_number;
    private EditText password_old_number;
    private EditText password_number;
    private EditText password_confirm_number;
    private Button sumbit;

    private String mobileNumber;
    private String passwordOldNumber;
    private String password;
    private String passwordConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_modify_password);
        mobile_number = (EditText) findViewById(R.id.mobile_number);
        password_old_number = (EditText) findViewById(R.id.password_old_number);
        password_number = (EditText) findViewById(R.id.password_number);
        password_confirm_number = (EditText) findViewById(R.id.password_confirm_number);
        sumbit = (Button) findViewById(R.id.sumbit);
        sumbit.setOnClickListener(this);
        // The number shown is the stored user id. It can still be edited, and it must pass
        // Utils.isMobile on submit.
        mobile_number.setText(Utils.getUserInfo().getUserId());
    }

    /**
     * The checks run in this order: mobile format, then new password empty, then length, then
     * confirmation match, then old password empty. Because trimming comes first, a password of
     * spaces counts as empty.
     */
    private void sumbit() {
        mobileNumber = mobile_number.getText().toString().trim();
        passwordOldNumber = password_old_number.getText().toString().trim();
        password = password_number.getText().toString().trim();
        passwordConfirm = password_confirm_number.getText().toString().trim();
        if (!Utils.isMobile(mobileNumber)) {
            Utils.showToast(ModifyPwdActivity.this,R.string.mobile_is_error);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Utils.showToast(ModifyPwdActivity.this,R.string.password_is_empty);
            return;
        }

        // Bounds are inclusive after trimming. For example, 7 characters is rejected, while 8 and
        // 32 characters pass.
        if (password.length() < 8 || password.length() > 32) {
            Utils.showToast(ModifyPwdActivity.this,R.string.password_size);
            return;
        }
        if (!password.equals(passwordConfirm)) {
            Utils.showToast(ModifyPwdActivity.this,R.string.password_eq_confirm);
            return;
        }

        if (TextUtils.isEmpty(passwordOldNumber)) {
            Utils.showToast(ModifyPwdActivity.this,R.string.old_password_is_empty);
            return;
        }

        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("userId", mobileNumber);
        // Both old and new values go through Utils.signPassword. The raw typed text is never put
        // into the JSON.
        jsonObject.addProperty("oldPwd", Utils.signPassword(passwordOldNumber));
        jsonObject.addProperty("newPwd", Utils.signPassword(password));

        // This request uses Utils.getCommonHeader, while the other requests in these screens use
        // getTokenHeader.
        netWorkPostJson(ConnectUrl.MODIFY_PWD, jsonObject, Utils.getCommonHeader(),new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(ModifyPwdActivity.this,R.string.modify_success);
                        finish();
                        break;
                    // A wrong old password gets its own message and leaves the form open so the
                    // user can retry.
                    case Constant.CODE_LOGIN_PWD_ERROR:
                        Utils.showToast(ModifyPwdActivity.this,R.string.password_error);
                        break;
                    default:
                        Utils.showToast(ModifyPwdActivity.this,R.string.modify_failed);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbit:
                sumbit();
                break;
        }
    }
}
