/*
 * Restores the saved user id and password from the private "user_info" preferences when the
 * process starts and, if the user chose to remember the password, logs in in the background. The
 * static fields are shared with the rest of the app. Login fills token, applyDeviceId and
 * versionInfo only when the reply carries Constant.CODE_SUCCUSS; a failed request or any other
 * code leaves them as they were.
 */
package com.evretec.locator.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.bean.UserInfo;
import com.evretec.locator.bean.VersionInfo;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.NetCallBackUtil;
import com.evretec.locator.utils.OkhttpUtil;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

import okhttp3.Call;

public class MyApplication extends Application {
    public static UserInfo userInfo;            //用户信息
    public static String token;                 //验证
    public static String applyDeviceId;
    public static DeviceInfo deviceInfo;        //设备信息
    public static VersionInfo versionInfo;      //版本信息
    public static Activity mainActivity;
    public static Activity loginActivity;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

        // userInfo is rebuilt at every process start, and an empty string stands for no saved
        // value, which the checks below treat as absent.
        userInfo = new UserInfo();
        userInfo.setUserId(mSharedPreferences.getString("user_name", ""));
        userInfo.setUserPwd(mSharedPreferences.getString("password", ""));
        // A password remembered as typed, before only its signed form was kept, is signed once.
        if (!TextUtils.isEmpty(userInfo.getUserPwd()) && !mSharedPreferences.getBoolean("password_signed", false)) {
            userInfo.setUserPwd(Utils.signPassword(userInfo.getUserPwd()));
            // Both values go through one editor and commit() writes synchronously, so the signed
            // password and its flag are stored together before the login below can send them.
            mSharedPreferences.edit().putString("password", userInfo.getUserPwd()).putBoolean("password_signed", true).commit();
        }

        //如果用户选择了记住密码，就自动登陆
        boolean is_remember_password = mSharedPreferences.getBoolean("remember_password", false);
        // Auto-login needs the remember flag plus a non-empty id and password; otherwise nothing
        // is sent and token is left untouched.
        if(is_remember_password && !TextUtils.isEmpty(userInfo.getUserId()) && !TextUtils.isEmpty(userInfo.getUserPwd()) ) {
            Login();
        }
        Log.i("chen","onCreate application");
    }

    /**
     * 登陆
     * 成功后保存token、设备id以及版本信息
     */
    private void Login() {
        // The body is the common object from Utils with a nested userInfo object; the signature is
        // computed over the JSON text before "sign" is added, so the sign field itself is not part
        // of what is signed.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        JsonObject userInfo_json = new JsonObject();
        userInfo_json.addProperty("userId", userInfo.getUserId());
        userInfo_json.addProperty("userPwd", userInfo.getUserPwd());// remembered as Utils.signPassword made it
        jsonObject.add("userInfo", userInfo_json);
        String sign = Utils.sign(jsonObject.toString());
        jsonObject.addProperty("sign", sign);

        // A failure is dropped without a retry or any message, so token simply stays unset.
        OkhttpUtil.okHttpPostJson(ConnectUrl.LOGIN, jsonObject.toString(), new NetCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }
            @Override
            public void onResponse(String response) {
                Log.i("chen", response);
                ResultMessage resultMessage = Utils.getResult(response);
                if (resultMessage != null) {
                    // Only the success code changes state; every other code is ignored, and a null
                    // result from getResult is skipped.
                    switch (resultMessage.getRetCode()) {
                        case Constant.CODE_SUCCUSS:
                            token = resultMessage.getToken();
                            applyDeviceId = resultMessage.getDeviceId();
                            versionInfo = resultMessage.getVersionInfo();

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

}
