/*
 * Static helpers shared across the app. One group builds the common JSON request fields,
 * signatures and header maps in the form OkhttpUtil's methods take; another reads and writes the
 * signed-in user, token, device and update info held in MyApplication's static fields, so every
 * screen sees the same values. The rest check and format values, convert coordinates between GPS
 * (WGS-84) and the map's GCJ-02, and open system pages, the map app, dialogs and notifications.
 */
package com.evretec.locator.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.evretec.locator.BuildConfig;
import com.evretec.locator.R;
import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MyApplication;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.bean.UserInfo;
import com.evretec.locator.bean.VersionInfo;
import com.evretec.locator.service.NotificationReceiver;
import com.evretec.locator.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yc.secret.Hash256;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Shared by both getFormatTime overloads, so formatted text parses back, but only to the
     * minute.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Serves as both notification id and PendingIntent request code; it restarts at 0 in each
     * process and grows by one per showNotification.
     */
    private static int notifyId = 0;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

//===================================请求体与签名===========================================================

    public static JsonObject getCommonJsonObject(Context context) {
        // Throws NullPointerException unless setUserInfo stored a user beforehand; NODEID carries
        // the phone model, VERSION the version code as text, TIMESTAMP the current epoch
        // milliseconds.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(Constant.USERID, getUserInfo().getUserId());
        jsonObject.addProperty(Constant.NODEID, Build.MODEL);
        jsonObject.addProperty(Constant.VERSION, String.valueOf(BuildConfig.VERSION_CODE));
        jsonObject.addProperty(Constant.TIMESTAMP, System.currentTimeMillis());
        return jsonObject;
    }

    public static String sign(String body) {
        try {
            // Any exception from the hash is swallowed and an empty string returned, so callers
            // see no error here.
            return Hash256.encode(body, Constant.SECRET);
        } catch (Exception e) {
            return "";
        }
    }

    public static String signPassword(String password) {
        return sign(password);
    }

    public static ResultMessage getResult(String response) {
        try {
            // Malformed JSON gives null rather than an exception, so callers must null-check the
            // result.
            return new Gson().fromJson(response, ResultMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, String> getCommonHeader() {
        return new HashMap<>();
    }

    public static Map<String, String> getTokenHeader() {
        Map<String, String> headMap = getCommonHeader();
        // The token is null after logout; OkhttpUtil.request skips null header values, so the
        // header is then simply left out.
        headMap.put(Constant.TOKEN, MyApplication.token);
        return headMap;
    }

//===================================全局状态===========================================================

    public static UserInfo getUserInfo() {
        // These accessors read and write static fields of MyApplication, so a value set on one
        // screen is seen by all.
        return MyApplication.userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        MyApplication.userInfo = userInfo;
    }

    public static void setToken(String token) {
        MyApplication.token = token;
    }

    public static String getApplyDeviceId() {
        return MyApplication.applyDeviceId;
    }

    public static void setApplyDeviceId(String deviceId) {
        MyApplication.applyDeviceId = deviceId;
    }

    public static DeviceInfo getDeviceInfo() {
        return MyApplication.deviceInfo;
    }

    public static void setDeviceInfo(DeviceInfo deviceInfo) {
        MyApplication.deviceInfo = deviceInfo;
    }

    public static VersionInfo getAppUpdateInfo() {
        return MyApplication.versionInfo;
    }

    public static void setAppUpdateInfo(VersionInfo versionInfo) {
        MyApplication.versionInfo = versionInfo;
    }

//===================================规则与格式===========================================================

    public static boolean isMobile(String mobile) {
        // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; null gives
        // false.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean hasState(int status, int flag) {
        // True when any bit of flag is set in status: status 5 (binary 101) with flag 4 is true,
        // with flag 2 false.
        return (status & flag) != 0;
    }

    public static String getFormatTime(long time) {
        // SimpleDateFormat isn't thread-safe, so each call makes its own; the long is read as
        // epoch milliseconds in the default time zone, and seconds are dropped.
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(time);
    }

    public static long getFormatTime(String time) {
        try {
            // Unparseable text gives 0, so 0 doubles as the failure value; text from the other
            // overload parses back to the start of its minute.
            return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getTodayZero() {
        // Midnight at the start of today in the default time zone, as epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by screen density and rounds: 16 dp at density 2.0 is 32 px, 15 dp at 1.5 is
        // 22.5, rounded to 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending and %02x pads, so
                // byte -1 becomes ff, 10 becomes 0a, and the result is 32 lowercase hex
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup fails, the version name compiled into BuildConfig is used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

//===================================坐标===========================================================

    /**
     * WGS-84 (device GPS) to GCJ-02 (map) through the map SDK.
     */
    public static LatLng toGCJ02Piont(Context context, Double latitude, Double longitude) {
        // A missing coordinate skips conversion and gives (0, 0) rather than throwing.
        if (latitude == null || longitude == null) {
            return new LatLng(0, 0);
        }
        return new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latitude, longitude)).convert();
    }

    /**
     * GCJ-02 back to WGS-84: the inverse of toGCJ02Piont, found by iterating it.
     */
    public static LatLonPoint toGPSPoint(Double latitude, Double longitude) {
        // Fixed-point inversion: start from the GCJ-02 input as the guess, convert the guess
        // forward, and move it by the gap between target and result. If the forward shift is about
        // +0.002 degrees, the first pass lands near target - 0.002, whose forward image is near
        // the target.
        double lat = latitude, lng = longitude;
        for (int i = 0; i < 20; i++) {
            LatLng gcj = toGCJ02Piont(null, lat, lng);
            double dLat = latitude - gcj.latitude, dLng = longitude - gcj.longitude;
            lat += dLat;
            lng += dLng;
            // Stops once both gaps are under 1e-10 degrees, or after 20 passes at most, returning
            // the last guess either way.
            if (Math.abs(dLat) < 1e-10 && Math.abs(dLng) < 1e-10) {
                break;
            }
        }
        return new LatLonPoint(lat, lng);
    }

    public static LatLngBounds createBounds(Double latitude1, Double longitude1, Double latitude2, Double longitude2) {
        // Sorts each axis so corners may come in any order: (30, 120) and (29, 121) give southwest
        // (29, 120) and northeast (30, 121).
        return new LatLngBounds(new LatLng(Math.min(latitude1, latitude2), Math.min(longitude1, longitude2)),
                new LatLng(Math.max(latitude1, latitude2), Math.max(longitude1, longitude2)));
    }

//===================================系统页面===========================================================

    public static boolean isLocationServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showLocationServiceDialog(final Context context) {
        CustomDialog customDialog = new CustomDialog(context, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int flag) {
                // Only the OK button opens the location settings; any other flag does nothing
                // here.
                if (flag == CustomDialog.OK) {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });
        customDialog.setContent(context.getString(R.string.location_no_open));
        customDialog.show();
    }

    /**
     * 打开地图应用，规划从我的位置到设备的路线
     */
    public static void showNaviPage(Context context, Double myLatitude, Double myLongitude, Double deviceLatitude,
                                   Double deviceLongitude, String myAddress, String deviceAddress) {
        // A null Double is written into the URI as the text null, while null names become empty
        // strings; dev and t are fixed at 0.
        Uri uri = Uri.parse("amapuri://route/plan/").buildUpon()
                .appendQueryParameter("sourceApplication", context.getPackageName())
                .appendQueryParameter("slat", String.valueOf(myLatitude))
                .appendQueryParameter("slon", String.valueOf(myLongitude))
                .appendQueryParameter("sname", myAddress == null ? "" : myAddress)
                .appendQueryParameter("dlat", String.valueOf(deviceLatitude))
                .appendQueryParameter("dlon", String.valueOf(deviceLongitude))
                .appendQueryParameter("dname", deviceAddress == null ? "" : deviceAddress)
                .appendQueryParameter("dev", "0")
                .appendQueryParameter("t", "0").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricts the intent to the map app's package; without that app installed, startActivity
        // throws ActivityNotFoundException and a toast is shown instead.
        intent.setPackage("com.autonavi.minimap");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.tv_no_map_app);
        }
    }

    public static void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs an existing channel, so channel 1 is created first;
        // the builder below names the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_HIGH));
        }
        // The title decides the type extra: the authorization title means ATTENTION, the value
        // MessagesAdapter also checks, and any other title means NOTIFY.
        String type = title.equals(context.getString(R.string.tv_authorize_notify)) ? "ATTENTION" : "NOTIFY";
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("type", type);
        // A fresh id keeps notifications separate and gives each PendingIntent its own request
        // code; PendingIntents differing only in extras would otherwise match, and
        // FLAG_UPDATE_CURRENT would overwrite the earlier type.
        int id = notifyId++;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, "1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * 0：应用没有界面在运行；1：有
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and compares the package of each task's base activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 拍照，照片写入外部存储的 fileName
     */
    public static void imageCapture(Activity activity, String fileName, int requestCode) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, Constant.PACKAGENAME_PROVIDE, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪成正方形，写入 out
     */
    public static void startPhotoZoom(Activity activity, Uri uri, File out, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 aspect and 300 by 300 output; return-data false makes the cropper write to out
        // instead of returning the bitmap in the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showLogoutDialog(final Activity activity) {
        CustomDialog customDialog = new CustomDialog(activity, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int flag) {
                if (flag == CustomDialog.OK) {
                    // Clears the in-memory token, then turns off remember-password and removes the
                    // stored password before the login screen opens.
                    setToken(null);
                    // commit writes synchronously, so the preference change is saved before the
                    // login screen starts.
                    activity.getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE).edit()
                            .putBoolean(Constant.REMEMBER_PASSWORD, false).remove(Constant.PASSWORD).commit();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    // The main screen kept in MyApplication is finished too, and only when it has
                    // been set.
                    if (MyApplication.mainActivity != null) {
                        MyApplication.mainActivity.finish();
                    }
                    activity.finish();
                }
            }
        });
        customDialog.setContent(activity.getString(R.string.tv_logout_prompt));
        customDialog.show();
    }
}
