/*
 * Shows a new-version prompt and starts the APK download the way the caller configured. An
 * instance is built by chaining the setters after getInstance, and toUpdate then shows a dialog
 * that cannot be dismissed with the back button. Pressing OK either hands apkPath and versionName
 * to DownloadAppUtils or opens the link through DownloadAppUtils.downloadForWebView. When the app
 * download is chosen and Wi-Fi is off, a second dialog asks first. With isForce set, refusing
 * either dialog ends the activity or the process.
 */
package com.evretec.locator.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evretec.locator.R;
import com.evretec.locator.view.CustomDialog;

/**
 * 更新工具类
 */
public class UpdateAppUtils {

    private final String TAG = "UpdateAppUtils";
    private Activity activity;
    private String apkPath;

    public final static int DOWNLOAD_BY_APP = 1;
    public final static int DOWNLOAD_BY_BROWSER = 2;
    private int downloadBy = DOWNLOAD_BY_APP;

    private boolean isForce = false;

    /**
     * Static, so calling showNotification on any instance changes the value seen by every
     * instance.
     */
    public static boolean showNotification = true;
    private String updateInfo, versionName;

    /**
     * 获取工具类的实例, Activity实例必传
     */
    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a fresh object, so settings from an earlier instance are never carried
     * over, except the static showNotification.
     */
    public static UpdateAppUtils getInstance(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    /**
     * apk 的下载地址
     */
    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    /**
     * 下载方式
     */
    public UpdateAppUtils downloadBy(int downloadBy) {
        this.downloadBy = downloadBy;
        return this;
    }
    /**
     * 是否显示通知栏通知
     */
    public UpdateAppUtils showNotification(boolean showNotification) {
        UpdateAppUtils.showNotification = showNotification;
        return this;
    }

    /**
     * 新版本更新内容
     */
    public UpdateAppUtils updateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }
    /**
     * 新版本的版本名称
     */
    public UpdateAppUtils versionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * 是否强制更新
     */
    public UpdateAppUtils isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }


    /**
     * 开始更新
     */
    public void toUpdate() {
        realUpdate();
    }


    /**
     * 弹出更新对话框 ; 请在 Activity 使用
     */
    private void realUpdate() {

        //提示对话框
        CustomDialog dialog = new CustomDialog(activity, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.OK:
                        if (downloadBy == UpdateAppUtils.DOWNLOAD_BY_APP) {
                            // On Wi-Fi the download starts at once; on any other connection, or
                            // with none, the user is asked before downloading.
                            if (isWifiConnected(activity)) {
                                DownloadAppUtils.getInstance().download(activity, apkPath, versionName);
                            } else {
                                CustomDialog noWifiDialog = new CustomDialog(activity, new CustomDialog.OnClickCallback() {
                                    @Override
                                    public void OnClick(int position) {
                                        if (position == CustomDialog.OK) {
                                            DownloadAppUtils.getInstance().download(activity, apkPath, versionName);
                                        } else {
                                            // Declining the non-Wi-Fi prompt during a forced
                                            // update finishes this activity instead of leaving the
                                            // app usable without the update.
                                            if (isForce) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                });
                                noWifiDialog.setContent(activity.getResources().getString(R.string.tv_no_wifi)).show();
                            }
                        } else if (downloadBy == UpdateAppUtils.DOWNLOAD_BY_BROWSER) {
                            DownloadAppUtils.downloadForWebView(activity, apkPath);
                        }
                        break;
                    case CustomDialog.CANCLE:
                        if (isForce) {  //强制更新,点击取消按钮--退出app
                            System.exit(0);
                        }
                        break;
                }
            }
        });
        // A null versionName is printed as "null". For versionName "1.2" and no update info this
        // gives "发现新版本:1.2\n是否下载更新?"; with update info, the line break moves so the info sits on
        // its own line below.
        String contentStr = "发现新版本:" + versionName + "\n是否下载更新?";
        if (!TextUtils.isEmpty(updateInfo)) {
            contentStr = "发现新版本:" + versionName + "是否下载更新?\n" + updateInfo;
        }
        dialog.setContent(contentStr);
        // Not cancelable, so the dialog closes only through its two buttons, and the forced-update
        // branches above always run.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断Wifi是否连接
     */
    public static boolean isWifiConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // Returns true only when the active network is of type Wi-Fi; a missing manager, no active
        // network or a mobile network all give false.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getType() ==
                    ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

}
