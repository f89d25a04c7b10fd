/*
 * Runs one screen for two flows, account registration and password reset, chosen by the integer
 * "type" intent extra. Submitting reads the phone, password and SMS code inputs, checks them
 * locally, and posts a JSON body built on Utils.getCommonJsonObject to either the register or the
 * modify-password URL through netWorkPostJson; each ResultListen callback turns the return code
 * into a toast. A successful registration stores the token, user id and device id through Utils,
 * starts MainActivity and closes this screen and the login screen held by MyApplication, if any. A
 * separate button asks the server to send the SMS code to the entered number.
 */
package com.evretec.locator.activity;

import android.content.Intent;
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
import com.evretec.locator.view.TimeButton;
import com.google.gson.JsonObject;

public class RegisterOrGorgetActivtiy extends BaseActivity implements View.OnClickListener
{
    private Button sumbit_register;
    private TimeButton get_identifying_code;
    private EditText mobile_number;
    private EditText password_confirm_number;
    private EditText identifying_code;
    private EditText password_number;
    private String mobileNumber;
    private String passwordConfirm;
    private String identifyingCode;
    private String password;
    private int type;//2:注册，其他:忘记密码

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Without a "type" extra the screen opens in registration mode; any value other than
        // Constant.REGISTER_TPYE selects the password-reset flow everywhere below.
        type = getIntent().getIntExtra("type", Constant.REGISTER_TPYE);
        init();
    }

    private void init()
    {
        TextView title = (TextView) findViewById(R.id.title_bar);
        // Only the title differs between the two modes; both use the same activity_register layout
        // and inputs.
        if (type == Constant.REGISTER_TPYE)
        {
            title.setText(R.string.register_title);
        }
        else
        {
            title.setText(R.string.forget_password_title);
        }
        mobile_number = (EditText) findViewById(R.id.mobile_number);
        password_number = (EditText) findViewById(R.id.password_number);
        identifying_code = (EditText) findViewById(R.id.identifying_code);
        get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
        get_identifying_code.setOnClickListener(this);
        sumbit_register = (Button) findViewById(R.id.sumbit_register);
        sumbit_register.setOnClickListener(this);
    }

    //    注册或忘记密码
    private void sumbitRegister()
    {
        // Inputs are read fresh and trimmed on every submit, so a password made only of spaces
        // counts as empty. mobileNumber is kept in a field because goToHome reads it later, when
        // the asynchronous response arrives.
        mobileNumber = mobile_number.getText().toString().trim();
        password = password_number.getText().toString().trim();
        identifyingCode = identifying_code.getText().toString().trim();
        // Checks run in this order and the first failure shows its toast and returns, so no
        // request is sent until all four pass.
        if (!Utils.isMobile(mobileNumber))
        {
            Utils.showToast(this, R.string.mobile_is_error);
            return;
        }
        if (TextUtils.isEmpty(password))
        {
            Utils.showToast(this, R.string.password_is_empty);
            return;
        }
        // Length is measured after trimming: an 8-character password passes, 7 or 33 characters
        // fail with the same password_size toast.
        if (password.length() < 8 || password.length()>32)
        {
            Utils.showToast(this, R.string.password_size);
            return;
        }
        if (TextUtils.isEmpty(identifyingCode))
        {
            Utils.showToast(this, R.string.identifying_code_empty);
            return;
        }
        if (type == Constant.REGISTER_TPYE)
        {
            // Registration nests userId and the signed password inside a "userInfo" object, with
            // smsCode at the top level; the plain password itself is never put in the body.
            JsonObject jsonObject = Utils.getCommonJsonObject(this);
            JsonObject userInfo=new JsonObject();
            userInfo.addProperty("userId",mobileNumber);
            userInfo.addProperty("userPwd", Utils.signPassword(password));
            jsonObject.add("userInfo",userInfo);
            jsonObject.addProperty("smsCode", identifyingCode);
            netWorkPostJson(ConnectUrl.REGISTER, jsonObject, new ResultListen()
            {
                @Override
                public void result(ResultMessage resultMessage)
                {
                    // In registration mode only these three codes give feedback; any other return
                    // code leaves the screen unchanged with no toast.
                    switch (resultMessage.getRetCode())
                    {
                        case Constant.CODE_SUCCUSS:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.register_success);
                            goToHome(resultMessage);
                            break;
                        case Constant.CODE_USER_EXIST:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.user_exist);
                            break;
                        case Constant.CODE_SMS_ERROR:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.sms_code_error);
                            break;
                    }
                }
            });
        }
        else
        {
            // The reset body puts userId and newPwd at the top level, not nested as in
            // registration.
            JsonObject jsonObject = Utils.getCommonJsonObject(this);
            jsonObject.addProperty("userId",mobileNumber);
            jsonObject.addProperty("newPwd", Utils.signPassword(password));
            jsonObject.addProperty("smsCode", identifyingCode);
            netWorkPostJson(ConnectUrl.MODIFY_PWD, jsonObject, new ResultListen()
            {
                @Override
                public void result(ResultMessage resultMessage)
                {
                    switch (resultMessage.getRetCode())
                    {
                        case Constant.CODE_SUCCUSS:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.modify_success);
                            // A reset stores no token; it only closes this screen, returning to
                            // whatever screen started it.
                            finish();
                            break;
                        case Constant.CODE_SMS_ERROR:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.sms_code_error);
                            break;
                        // Any code other than success or SMS error, including user-exists, shows
                        // the generic reset-failed toast.
                        default:
                            Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.modify_failed);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Called only on registration success; the stored user id is the phone number read at the last
     * submit, not a value from the response.
     */
    private void goToHome(ResultMessage resultMessage)
    {
        Utils.setToken(resultMessage.getToken());
        Utils.getUserInfo().setUserId(mobileNumber);
        Utils.setApplyDeviceId(resultMessage.getDeviceId());
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing the login activity as well means pressing back from MainActivity does not
        // return to login; the null check covers the case where no login screen is recorded.
        if (MyApplication.loginActivity!=null)
        {
            MyApplication.loginActivity.finish();
        }
        finish();
    }


    /*获取验证码*/
    private void getIdentifyingCode()
    {
        // Only the phone number is needed for the code request; the number is checked before any
        // request is made.
        mobileNumber = mobile_number.getText().toString().trim();
        password = password_number.getText().toString().trim();
        if (Utils.isMobile(mobileNumber))
        {
            // The TimeButton's run-task flag is set true before the request for a valid number and
            // false for an invalid one; the response callback does not change it.
            get_identifying_code.setIsRunTask(true);
            JsonObject jsonObject = Utils.getCommonJsonObject(this);
            jsonObject.addProperty("userId",mobileNumber);
            netWorkPostJson(ConnectUrl.IDENTIFYINGCODE, jsonObject, new ResultListen()
            {
                @Override
                public void result(ResultMessage resultMessage)
                {
                    // Any return code other than success, whatever its value, shows the
                    // failed-to-send toast.
                    if (resultMessage.getRetCode() == Constant.CODE_SUCCUSS){
                        Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.send_identifying_code);
                    }else{
                        Utils.showToast(RegisterOrGorgetActivtiy.this, R.string.send_identifying_code_failed);
                    }
                }
            },false);
        }
        else
        {
            get_identifying_code.setIsRunTask(false);
            Utils.showToast(this, R.string.mobile_is_error);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the two buttons registered in init have this activity as their listener, so other
        // ids are ignored.
        switch (v.getId())
        {
            case R.id.sumbit_register:
                sumbitRegister();
                break;
            case R.id.get_identifying_code:
                getIdentifyingCode();
                break;
        }
    }
}
