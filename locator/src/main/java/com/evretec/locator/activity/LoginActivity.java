/*
 * Signs a user in with a mobile number and password and opens the main screen on success, with
 * links to registration and password recovery. A private SharedPreferences file, user_info, holds
 * the remember flag, the last user name and the remembered password. setUserInfo fills the form
 * from that file, onCheckedChanged keeps the flag in step with the checkbox, and sumbitLogin
 * writes or removes the password there before posting. The running instance is published in
 * MyApplication.loginActivity for its lifetime, and goToHome stores the session values in Utils
 * before switching screens.
 */
package com.evretec.locator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText login_mobile_number, login_password_number;
    private CheckBox remember_password;
    private TextView forget_password, register;
    private Button sumbit_login;
    private String mobile;
    private String password;
    private ImageButton ibtn_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered before init so the reference exists as soon as the screen is built; onDestroy
        // clears it.
        MyApplication.loginActivity=this;
        init();
        setUserInfo();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.login_title);
        findViewById(R.id.back_btn).setVisibility(View.GONE);

        login_password_number = (EditText) findViewById(R.id.login_password_number);
        login_mobile_number = (EditText) findViewById(R.id.login_mobile_number);
        remember_password = (CheckBox) findViewById(R.id.remember_password);
        forget_password = (TextView) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(this);
        sumbit_login = (Button) findViewById(R.id.sumbit_login);
        sumbit_login.setOnClickListener(this);
        remember_password.setOnCheckedChangeListener(this);
        ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
        ibtn_delete.setOnClickListener(this);
    }

    private void setUserInfo() {
        SharedPreferences sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // Checking the box fires onCheckedChanged, which init has already attached, and it writes
        // the same true flag back.
        if (sp.getBoolean("remember_password", false)) {
            remember_password.setChecked(true);
        } else {
            remember_password.setChecked(false);
        }
        // The user name is always restored, but the password only while the remember flag is set;
        // otherwise the field is left empty.
        mobile = sp.getString("user_name", "");
        password = remember_password.isChecked() ? sp.getString("password", "") : "";
        login_mobile_number.setText(mobile);
        login_password_number.setText(password);
    }

    private void goToRegister() {
        // Registration and password recovery open the same screen, told apart by the type extra.
        Intent intent =new Intent(this, RegisterOrGorgetActivtiy.class);
        intent.putExtra("type", Constant.REGISTER_TPYE);
        startActivity(intent);
    }

    private void getBackPassword() {
        Intent intent =new Intent(this, RegisterOrGorgetActivtiy.class);
        intent.putExtra("type", Constant.FORGET_TPYE);
        startActivity(intent);
    }

    private void sumbitLogin() {
        // Both fields are trimmed and then checked before any storage or network work: an invalid
        // mobile number stops first, then an empty password.
        mobile = login_mobile_number.getText().toString().trim();
        password = login_password_number.getText().toString().trim();
        if (!Utils.isMobile(mobile)) {
            Utils.showToast(this, R.string.mobile_is_error);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(this, R.string.password_is_empty);
            return;
        }
        SharedPreferences sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // A remembered password is kept, and filled in, only as Utils.signPassword made it
        String userPwd = password.equals(sp.getString("password", "")) ? password : Utils.signPassword(password);
        // With the box checked, the name and signed password are saved with a synchronous commit
        // before the request goes out. Unchecked removes only the password and keeps user_name for
        // the next launch.
        if (remember_password.isChecked()) {
            SharedPreferences.Editor et = sp.edit();
            et.putString("user_name", mobile);
            et.putString("password", userPwd);
            et.putBoolean("password_signed", true);
            et.commit();
        } else {
            sp.edit().remove("password").commit();
        }
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userId", mobile);
        userInfo.addProperty("userPwd", userPwd);
        jsonObject.add("userInfo", userInfo);
        // The login post carries no token header. Only CODE_LOGIN_PWD_ERROR gets its own message,
        // and every other failure shows the network error.
        netWorkPostJson(ConnectUrl.LOGIN, jsonObject, new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {

                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        goToHome(resultMessage);
                        break;
                    case Constant.CODE_LOGIN_PWD_ERROR:
                        //密码错误
                        Utils.showToast(LoginActivity.this, R.string.password_error);
                        break;
                    default:
                        Utils.showToast(LoginActivity.this, R.string.network_error);
                        break;
                }

            }

        });
    }

    /**
     * Stores the token, device id and update info before starting MainActivity. It then finishes
     * so that back does not return to the login form.
     */
    private void goToHome(ResultMessage resultMessage) {
        Utils.setToken(resultMessage.getToken());
        Utils.getUserInfo().setUserId(mobile);
        Utils.setApplyDeviceId(resultMessage.getDeviceId());
        Utils.setAppUpdateInfo(resultMessage.getVersionInfo());
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_delete:
                login_mobile_number.setText("");
                break;
            case R.id.forget_password:
                getBackPassword();
                break;
            case R.id.sumbit_login:
                sumbitLogin();
                break;
            case R.id.register:
                goToRegister();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer LoginActivity that
        // registered itself is not dropped.
        if (MyApplication.loginActivity == this) {
            MyApplication.loginActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // Saves the remember flag on every toggle, whether or not a login is attempted afterwards.
        if (compoundButton.getId() == R.id.remember_password) {
            SharedPreferences sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putBoolean("remember_password", isCheck);
            et.commit();
        }
    }

}
