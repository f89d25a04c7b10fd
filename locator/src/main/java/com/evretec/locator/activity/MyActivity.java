/*
 * The account page. It shows the user's name, phone and avatar from the stored user info, and each
 * row opens another screen or the logout dialog. On create, a profile query refreshes the stored
 * info and repaints the header. onResume repaints the header again from whatever info is stored at
 * that moment. The same nickname-or-id fallback rule appears in init, onResume and the query
 * callback.
 */
package com.evretec.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.BitmapUtils;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_mobile;
    private ImageView iv_user;
    private View rl_icon_user;
    private View rl_authorization;
    private View rl_message_manage;
    private View rl_modify_password;
    private View rl_operation_manual;
    private View rl_share;
    private View rl_about;
    private View rl_logout;
    private View rl_offline_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // The profile request is sent before init. Its callback writes to tv_name and iv_user,
        // which init assigns.
        queryUser();
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.my_btn_string);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        rl_icon_user = findViewById(R.id.rl_icon_user);
        rl_icon_user.setOnClickListener(this);
        rl_authorization = findViewById(R.id.rl_authorization);
        rl_authorization.setOnClickListener(this);
        rl_message_manage = findViewById(R.id.rl_message_manage);
        rl_message_manage.setOnClickListener(this);
        rl_modify_password = findViewById(R.id.rl_modify_password);
        rl_modify_password.setOnClickListener(this);
        rl_offline_map = findViewById(R.id.rl_offline_map);
        rl_offline_map.setOnClickListener(this);
        rl_operation_manual = findViewById(R.id.rl_operation_manual);
        rl_operation_manual.setOnClickListener(this);
        rl_share = findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        rl_about = findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_logout = findViewById(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        // When the nickname is empty, the user id is shown as the name. For example, an empty
        // nickname shows the id in both tv_name and tv_mobile.
        if (TextUtils.isEmpty(Utils.getUserInfo().getNickName())){
            tv_name.setText(Utils.getUserInfo().getUserId());
        }else{
            tv_name.setText(Utils.getUserInfo().getNickName());
        }

        tv_mobile.setText(Utils.getUserInfo().getUserId());
        BitmapUtils.getInstance(this).loadImage(iv_user,Utils.getUserInfo().getHeadPic());
    }

    @Override
    protected void onResume() {
        // Repaints the header from the stored info each time the screen returns to the front, so
        // changes to that info show without a new request.
        if (TextUtils.isEmpty(Utils.getUserInfo().getNickName())){
            tv_name.setText(Utils.getUserInfo().getUserId());
        }else{
            tv_name.setText(Utils.getUserInfo().getNickName());
        }
        BitmapUtils.getInstance(this).loadImage(iv_user,Utils.getUserInfo().getHeadPic());
        super.onResume();
    }

    /**
     * Fetches the current user's profile and stores it through Utils.setUserInfo before repainting
     * the header.
     */
    private void queryUser(){
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        // The last argument is false, unlike the list fetches, whose flag is true on a normal
        // load.
        netWorkPostJson(ConnectUrl.QUERY_USER,jsonObject,Utils.getTokenHeader(),new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                if (resultMessage.getRetCode() == Constant.CODE_SUCCUSS) {
                    // A success with no user info changes nothing. Other result codes are ignored
                    // silently.
                    if (resultMessage.getUserInfo()!=null) {
                        // The info is stored first and then read back through Utils.getUserInfo,
                        // so the header reflects exactly what was saved.
                        Utils.setUserInfo(resultMessage.getUserInfo());
                        if (TextUtils.isEmpty(Utils.getUserInfo().getNickName())){
                            tv_name.setText(Utils.getUserInfo().getUserId());
                        }else{
                            tv_name.setText(Utils.getUserInfo().getNickName());
                        }
                        BitmapUtils.getInstance(MyActivity.this).loadImage(iv_user,Utils.getUserInfo().getHeadPic());
                    }
                }
            }
        },false);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_icon_user:
                intent = new Intent(MyActivity.this, ChangeMyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_authorization:
                intent = new Intent(MyActivity.this, AuthorizeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_message_manage:
                intent = new Intent(MyActivity.this, MessagesActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_modify_password:
                intent = new Intent(MyActivity.this, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_offline_map:
                // Opens the AMap SDK's own offline-map screen, not an activity of this app.
                startActivity(new Intent(MyActivity.this, OfflineMapActivity.class));
                break;
            case R.id.rl_operation_manual:
                intent = new Intent(MyActivity.this, OperationManualActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_share:
                intent = new Intent(MyActivity.this, ShareActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                intent = new Intent(MyActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_logout:
                Utils.showLogoutDialog(MyActivity.this);
                break;
        }
    }
}
