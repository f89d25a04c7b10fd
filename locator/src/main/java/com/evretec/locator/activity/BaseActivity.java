/*
 * Base for the app's screens: it fixes portrait orientation, offers a back handler for layout
 * buttons and provides a signed JSON POST helper. The overloads default the header map to null and
 * the dialog flag to true, and all of them end in the five-argument version. That version
 * optionally opens a progress dialog, signs the body and sends it via OkhttpUtil. It then closes
 * the dialog and hands the parsed ResultMessage to the caller's ResultListen.
 */
package com.evretec.locator.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.NetCallBackUtil;
import com.evretec.locator.utils.OkhttpUtil;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.ProgressDialog;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.Call;

public class BaseActivity extends Activity {

    /**
     * Created on demand and set back to null after each reply or failure, so the next request that
     * wants a dialog makes a new one.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_base);
    }

    public void backPress(View view) {
        onBackPressed();
    }

    public void netWorkPostJson(String url, JsonObject jsonObject, ResultListen resultListen) {
        netWorkPostJson(url, jsonObject, null, resultListen, true);
    }

    public void netWorkPostJson(String url, JsonObject jsonObject, ResultListen resultListen, boolean isShowDialog) {
        netWorkPostJson(url, jsonObject, null, resultListen, isShowDialog);
    }

    public void netWorkPostJson(String url, JsonObject jsonObject, Map<String, String> headMap, ResultListen resultListen) {
        netWorkPostJson(url, jsonObject, headMap, resultListen, true);
    }

    public void netWorkPostJson(String url, JsonObject jsonObject, Map<String, String> headMap, final ResultListen resultListen, boolean isShowDialog) {

        if (isShowDialog) {
            if (dialog == null) {
                dialog = new ProgressDialog(this);
            }
            dialog.openDialog();
        }
        //签名
        String sign = Utils.sign(jsonObject.toString());
        // The signature is computed over the body before the sign field is added, so it covers
        // every other field; the caller's JsonObject is changed in place.
        jsonObject.addProperty("sign", sign);

        OkhttpUtil.okHttpPostJson(url, jsonObject.toString(), headMap, new NetCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (dialog != null) {
                    dialog.closeDialog();
                    dialog = null;
                }
                Utils.showToast(BaseActivity.this,R.string.network_error);
            }

            @Override
            public void onResponse(String response) {
                Log.i("NetLog", response);
                if (dialog != null) {
                    dialog.closeDialog();
                    dialog = null;
                }
                // A response that Utils.getResult cannot turn into a ResultMessage shows the
                // network-error toast without calling the listener; a failed call does the same.
                ResultMessage resultMessage = Utils.getResult(response);
                if (resultMessage != null) {
                    if (resultListen != null)
                        resultListen.result(resultMessage);
                } else {
                    Utils.showToast(BaseActivity.this,R.string.network_error);
                }
            }
        });
    }

    public interface ResultListen {
        void result(ResultMessage resultMessage);
    }
}
