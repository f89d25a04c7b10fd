/*
 * Fetches an app update package into external storage while a progress notification tracks it,
 * then hands the file to the system installer. The package's name and signing certificates must
 * first match the running app, and a package that fails the check is deleted. On Android 8 and
 * later the installer starts only once the app may request installs; otherwise the unknown-sources
 * settings page opens. One shared instance holds the activity, file path, builders and last
 * progress, so download must run before any callback uses them.
 */
package com.evretec.locator.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.evretec.locator.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DownloadAppUtils {
    private static DownloadAppUtils instance;
    /**
     * One fixed id for every notify and cancel, so only one download notification exists at a
     * time.
     */
    private static int notityId = -1;
    private NotificationManager notificationManager;
    private String downloadUpdateApkFilePath;
    private Activity mActivity;
    private NotificationCompat.Builder builder = null;
    private Notification.Builder platformBuilder = null;
    private Notification notification = null;
    /**
     * Highest progress seen in the current download; onProgress uses it to skip updates that do
     * not move forward.
     */
    private double lastProgress = 0.00D;

    public static void downloadForWebView(Context context, String downloadUrl) {
        // Uri.encode keeps the package address as one query value; an ampersand inside it, for
        // instance, becomes %26 instead of starting a new parameter.
        String url = ConnectUrl.DOWNUPGRADE_PACKAGE + "?" + "fileUrl" + "=" + Uri.encode(downloadUrl);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static DownloadAppUtils getInstance() {
        if (instance == null) {
            instance = new DownloadAppUtils();
        }
        return instance;
    }

    public void download(final Activity context, String apkUrl, String versionName) {
        mActivity = context;
        String packageName = context.getPackageName();
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name joins package and version, so package com.evretec.locator and version 1.2 give
        // com.evretec.locator_1.2.apk in the storage root. The same name goes to CallBackFile
        // below, so the downloaded file lands at this path.
        downloadUpdateApkFilePath = localPath + File.separator + packageName + "_" + versionName + ".apk";
        File apkFile = new File(downloadUpdateApkFilePath);
        // A file left from an earlier run skips the download and goes straight to the signature
        // check, which deletes it if it does not match.
        if (apkFile.exists()) {
            checkIsAutoInstall(context, apkFile);
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fileUrl", apkUrl);
        paramsMap.put("Accept-Encoding", "identity");
        // Reset because the shared instance keeps the value from the previous download, which
        // would otherwise hide the early updates.
        lastProgress = 0;
        // Must come before the request, because it sets notificationManager, which onFailure and
        // updateProgress rely on.
        showDownloadNotify(context, 0, versionName);
        OkhttpUtil.okHttpDownloadFile(ConnectUrl.DOWNUPGRADE_PACKAGE, paramsMap, new NetCallBackUtil.CallBackFile(localPath, packageName + "_" + versionName + ".apk") {
            @Override
            public void onFailure(Call call, Exception e) {
                notificationManager.cancel(notityId);
                Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File response) {
                if (downloadUpdateApkFilePath != null) {
                    Log.i("Locator", "onResponse");
                    checkIsAutoInstall(context, response);
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                //进度增加时更新通知栏
                if (lastProgress < progress) {
                    lastProgress = progress;
                    updateProgress(context, (int) progress);
                }
                super.onProgress(progress, total);
            }
        });
    }

    private void showDownloadNotify(Activity activity, int progress, String title) {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel, so channel 2 is created with low
        // importance and vibration off; calling this again with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("2", "Channel2", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(channel);
            platformBuilder = new Notification.Builder(activity.getApplicationContext(), "2");
            notification = platformBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setProgress(100, progress, false)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(activity.getString(R.string.download_progress) + progress + "%")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSound(null)
                    .setVibrate(new long[]{0})
                    .build();
        } else {
            // SDK_INT is fixed on a device, so only one of builder and platformBuilder is ever
            // set, and updateProgress rebuilds from whichever one exists.
            builder = new NotificationCompat.Builder(activity.getApplicationContext());
            notification = builder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setProgress(100, progress, false)
                    .setContentText(activity.getString(R.string.download_progress) + progress + "%")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSound(null)
                    .setVibrate(new long[]{0})
                    .build();
        }

        // The notification is built either way but is posted only while
        // UpdateAppUtils.showNotification is true.
        if (UpdateAppUtils.showNotification) {
            notificationManager.notify(notityId, notification);
        }
    }

    private void updateProgress(Activity context, int progress) {
        //更新通知栏进度条
        if (builder != null && UpdateAppUtils.showNotification) {
            builder.setProgress(100, progress, false);
            builder.setContentText(context.getString(R.string.download_progress) + progress + "%");
            notification = builder.build();
            notificationManager.notify(notityId, notification);
        }

        if (platformBuilder != null && UpdateAppUtils.showNotification) {
            platformBuilder.setProgress(100, progress, false);
            platformBuilder.setContentText(context.getString(R.string.download_progress) + progress + "%");
            notification = platformBuilder.build();
            notificationManager.notify(notityId, notification);
        }
        // At 100 the notification is removed even if it was just posted, whatever the
        // showNotification flag says.
        if (progress == 100 && notificationManager != null) {
            notificationManager.cancel(notityId);
        }
    }

    private void installApk(Context context, File file) {
        Intent installintent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, Constant.PACKAGENAME_PROVIDE, file);
            installintent.setDataAndType(contentUri, "application/vnd.android.package-archive"); //设置uri及文件类型
        } else {
            installintent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installintent);
    }

    private boolean isSignedLikeThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        // Reads the archive's package name and signatures without installing it; an unreadable
        // file, missing signatures or another package name all count as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificate lists element by element, so the archive
            // needs the same certificates as the installed app, in the same order.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void checkIsAutoInstall(Activity activity, File file) {
        // A null file and a failed check take the same path: the file is deleted if present and
        // the download error is shown.
        if (file == null || !isSignedLikeThisApp(activity, file)) {
            if (file != null) {
                file.delete();
            }
            Toast.makeText(activity, R.string.download_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                Log.i("Locator", "installApk");
                installApk(activity, file);
            } else {
                Log.i("Locator", "requestPermissions");
                // No install happens on this path; the package stays on disk, so a later download
                // call for the same version finds it and checks it again.
                startInstallPermissionSettingActivity(activity);
                activity.requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 3);
            }
        } else {
            installApk(activity, file);
        }
    }

    /**
     * 引导用户开启安装权限
     **/
    private void startInstallPermissionSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1);
    }
}
