/*
 * Lets the logged-in user change their nickname and head picture, showing and updating the
 * UserInfo returned by Utils.getUserInfo(). Tapping the icon opens a gallery-or-camera popup. The
 * chosen or captured image is cropped into a fixed file on external storage and uploaded, and the
 * returned URL is sent as the new headPic. Tapping the name row opens a dialog that checks the new
 * nickname. Both paths call modifyUserInfo, which posts nickName and headPic together; setNickName
 * or setHeadPic is called on the object from Utils.getUserInfo() before the request is sent, not
 * only after a successful reply.
 */
package com.evretec.locator.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.bean.UserInfo;
import com.evretec.locator.utils.BitmapUtils;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.NetCallBackUtil;
import com.evretec.locator.utils.OkhttpUtil;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.PhotoPopupWindow;
import com.evretec.locator.view.ProgressDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ChangeMyInfoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView user_icon;
    private View rl_user_name;
    private TextView tv_user_name;
    private TextView tv_mobile;
    private PhotoPopupWindow mPhotoPopupWindow;
    /**
     * Fixed camera capture file in the external storage root, read back by name in the
     * REQUEST_IMAGE_CAPTURE branch.
     */
    private static final String IMAGE_FILE_NAME = "head_icon.jpg";
    /**
     * Fixed crop output file; whatever the crop writes here is what gets uploaded.
     */
    private static final String IMAGE_OUT_FILE_NAME = "head_icon_out.jpg";
    /**
     * Request codes for the three steps: gallery and camera each lead to a crop tagged
     * REQUEST_IMAGE_CUTTING, and only that step uploads.
     */
    private static final int REQUEST_IMAGE_GET = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_CUTTING = 2;
    /**
     * Last nickname that passed the dialog's checks.
     */
    private String userName;
    /**
     * Upload spinner, built on the first upload and reused after that.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_info);

        init();

    }


    private void init(){
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.my_btn_string);
        user_icon = (ImageView) findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);
        rl_user_name = findViewById(R.id.rl_user_name);
        rl_user_name.setOnClickListener(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        // With no nickname the user id is shown in the name row too, so an empty nickname shows
        // the id twice.
        if (TextUtils.isEmpty(Utils.getUserInfo().getNickName())){
            tv_user_name.setText(Utils.getUserInfo().getUserId());
        }else {
            tv_user_name.setText(Utils.getUserInfo().getNickName());
        }
        // The mobile row shows the user id.
        tv_mobile.setText(Utils.getUserInfo().getUserId());
        BitmapUtils.getInstance(this).loadImage(user_icon, Utils.getUserInfo().getHeadPic());
    }


    @Override
    public void onClick(View view) {
        // Only the icon and the name row are registered in init; clicks on anything else are
        // ignored.
        switch (view.getId()){
            case R.id.user_icon:
                showPopWindow();
                break;
            case R.id.rl_user_name:
                showDialog();
                break;
        }
    }


    /**
     * 显示popWindow
     */
    private void showPopWindow() {
        // The first listener opens the image picker and the second starts the camera.
        mPhotoPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPhotoPopupWindow.dismiss();
                //打开图库
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Without an app that handles ACTION_PICK for images, a toast replaces the launch,
                // which would otherwise throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_IMAGE_GET);
                } else {
                    Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_no_find_photo);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capture needs both camera and storage-write permission, since the photo lands on
                // external storage; if either is missing, both are requested with code 300 and the
                // popup is left open.
                if (ContextCompat.checkSelfPermission(ChangeMyInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ChangeMyInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mPhotoPopupWindow.dismiss();
                    Utils.imageCapture(ChangeMyInfoActivity.this, IMAGE_FILE_NAME, REQUEST_IMAGE_CAPTURE);
                } else {
                    ActivityCompat.requestPermissions(ChangeMyInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
                }
            }
        });

        // The inflated layout only anchors the popup, shown at the bottom centre with zero
        // offsets.
        View rootView = LayoutInflater.from(this).inflate(R.layout.change_icon_btn, null);
        mPhotoPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip all branches and only reach super.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_IMAGE_GET:
                    try {
                        File out = new File(Environment.getExternalStorageDirectory(),  IMAGE_OUT_FILE_NAME);
                        // A null data Intent throws here and is caught below, ending the flow
                        // without a message.
                        Uri u = data.getData();
                        Utils.startPhotoZoom(this, u, out, REQUEST_IMAGE_CUTTING);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    File out= new File(Environment.getExternalStorageDirectory(),IMAGE_OUT_FILE_NAME);
                    File temp = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    Uri u;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        u = FileProvider.getUriForFile(this, "com.evretec.locator.fileProvider", temp);
                    } else {
                        u = Uri.fromFile(temp);
                    }
                    Utils.startPhotoZoom(this, u, out, REQUEST_IMAGE_CUTTING);
                    break;
                case REQUEST_IMAGE_CUTTING:
                    try {
                        // The crop output is read from the fixed file, not from the returned
                        // Intent.
                        File cutOut = new File(Environment.getExternalStorageDirectory(), IMAGE_OUT_FILE_NAME);
                        // A missing crop file makes openInputStream throw FileNotFoundException,
                        // which shows the upload-failed toast and skips the upload.
                        InputStream cutIn = getContentResolver().openInputStream(Uri.fromFile(cutOut));
                        BitmapFactory.decodeStream(cutIn);
                        cutIn.close();
                        uploadImg(cutOut);// 上传图片

                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_upload_faild);
                    }
                    break;
            }
        }
        // super is called for every result, whatever the code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 修改户名或者头像
     */
    private void modifyUserInfo(final UserInfo userInfo) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        JsonObject json = new JsonObject();
        json.addProperty("userId", Utils.getUserInfo().getUserId());
        json.addProperty("nickName", userInfo.getNickName());
        json.addProperty("headPic", userInfo.getHeadPic());
        // The user fields are nested under "userInfo" in the common request object from
        // Utils.getCommonJsonObject.
        jsonObject.add("userInfo", json);
        netWorkPostJson(ConnectUrl.MODIFY_USER, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // On success the nickname is set again on the object returned by
                        // Utils.getUserInfo(), and the name row and icon are refreshed from the
                        // argument.
                        Utils.getUserInfo().setNickName(userInfo.getNickName());
                        tv_user_name.setText(userInfo.getNickName());
                        BitmapUtils.getInstance(ChangeMyInfoActivity.this).loadImage(user_icon, userInfo.getHeadPic());
                        Utils.showToast(ChangeMyInfoActivity.this, R.string.modify_success);
                        break;
                    // Any non-success code, with no separate no-permission case here, gets the
                    // generic failure toast.
                    default:
                        Utils.showToast(ChangeMyInfoActivity.this, R.string.modify_failed);
                        break;
                }
            }
        });
    }


    /**
     * 显示dialog
     */
    private void showDialog(){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_custom);
        final EditText et_content = (EditText) dialog.findViewById(R.id.et_content);
        TextView dialog_cancle = (TextView) dialog.findViewById(R.id.dialog_cancle);
        TextView dialog_yes = (TextView) dialog.findViewById(R.id.dialog_yes);

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_content.getText().toString().trim();
                // Both checks use the trimmed text: "  Sam  " is saved as "Sam", a blank entry is
                // rejected, and anything over 15 characters is rejected; the dialog stays open
                // after either rejection.
                if (TextUtils.isEmpty(content)){
                    Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_name_empty);
                }else if (et_content.getText().toString().trim().length()>15){
                    Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_no_can_15);
                }else {
                    userName = et_content.getText().toString().trim();
                    UserInfo userInfo = Utils.getUserInfo();
                    // The nickname is set on the object from Utils.getUserInfo() before the
                    // request, so that object already holds the new name whatever the server
                    // answers.
                    userInfo.setNickName(userName);
                    modifyUserInfo(userInfo);
                    // The dialog closes without waiting for the server; the outcome arrives as a
                    // toast from modifyUserInfo.
                    dialog.cancel();
                }
            }
        });
        // The transparent window background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * 上传图片
     */
    private void uploadImg(File file) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", Utils.getUserInfo().getUserId());
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.openDialog();
        OkhttpUtil.okHttpUploadFile(ConnectUrl.UPLOAD_IMG, file, "file", "image/jpeg", paramsMap, Utils.getTokenHeader(), new NetCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The spinner is closed before the failure toast when the request cannot complete.
                if (dialog != null) {
                    dialog.closeDialog();
                }
                Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_upload_faild);
            }

            @Override
            public void onResponse(String response) {
                Log.i("upload", response);
                // The spinner is closed first, so it clears whether or not the body parses.
                dialog.closeDialog();
                ResultMessage resultMessage = Utils.getResult(response);
                // A null result means the body could not be read as a ResultMessage and counts as
                // a failed upload.
                if (resultMessage != null) {
                    switch (resultMessage.getRetCode()) {
                        case Constant.CODE_SUCCUSS:
                            String url = resultMessage.getUrl();
                            UserInfo userInfo = Utils.getUserInfo();
                            // The new URL is set on the object from Utils.getUserInfo() before
                            // modifyUserInfo sends it together with the current nickname.
                            userInfo.setHeadPic(url);
                            modifyUserInfo(userInfo);
                            break;
                        default:
                            Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_upload_faild);
                            break;
                    }
                } else {
                    Utils.showToast(ChangeMyInfoActivity.this, R.string.tv_upload_faild);
                }
            }
        });
    }

}
