/*
 * Runs the main map screen: it shows the phone's own position and the tracked device's position on
 * an AMap map, fills a sliding drawer with device details and opens the other screens. On each
 * resume it either fetches the summary for the device id stored in Utils, or, when no id is
 * stored, fetches the first page of the device list, stores the first device's id and then fetches
 * that summary. Each summary replaces the device marker and starts an asynchronous reverse
 * geocode, whose callback fills in the address. A 20 s timer redraws from the summary cached in
 * Utils on the UI thread, while the location client refreshes the phone's coordinates every 15 s.
 * onCreate must run initView and initMap before the timer and onResume touch the views, map and
 * geocoder.
 */
package com.evretec.locator.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evretec.locator.R;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.Notify;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.service.MessageService;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.UpdateAppUtils;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.BatteryView;
import com.evretec.locator.view.SignalView;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every tappable view and as the geocode listener, so
 * reverse-geocode results come back into this class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mMapView;
    private AMap aMap;
    private BatteryView iv_battery;
    private SignalView iv_signal;
    private TextView tv_name,tv_device_id,tv_battery_text,tv_address,tv_location_mode,tv_location_time,tv_fortify_status;
    private View btn_device,btn_my,rl_footprint,rl_rail,rl_navigation;
    /**
     * Checked once in onCreate; only the entries still needing a request are passed to the system
     * dialog.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * checkPermissions.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * isExit and lastTime together implement the double back press to exit in onKeyDown.
     */
    private int isExit = 0;
    private long lastTime = 0;
    private boolean isNeedCheck = true;
    /**
     * 0.0 means no fix yet: the my-location button treats a zero coordinate as missing.
     */
    private Double mLatitude = 0.0;//我的位置经纬度
    private Double mLongitude = 0.0;
    private Double mDeviceLatitude = 0.0,mDeviceLongitude = 0.0;//设备经纬度
    private ImageView iv_my_location,iv_device_info;
    /**
     * The timer runs its task on its own background thread, so the task only reads Utils there and
     * posts all view work to the UI thread. It is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * At most one device marker exists: showDeviceLocation removes the old one before adding, and
     * code paths without a device location set it to null, which onRegeocodeSearched checks.
     */
    private Marker marker;
    private DeviceInfo deviceInfo;//设备信息
    private GeocodeSearch geocodeSearch;
    /**
     * deviceAddress comes from the reverse geocode and myAddress from the location client; both
     * are handed to the navigation page.
     */
    private String deviceAddress,myAddress;
    private Notify[] notifys;
    private SlidingDrawer sliding_drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a static field until onDestroy, so that logging out elsewhere can finish it.
        MyApplication.mainActivity = this;
        // Views are looked up before anything else because the map setup, the timer and onResume
        // all write to them.
        initView();
        // The permission request is asynchronous, so initMap starts locating without waiting for
        // the user's answer.
        checkPermissions(needPermissions);
        initMap(savedInstanceState);
        if (!Utils.isLocationServiceEnable(this)) {
            Utils.showLocationServiceDialog(this);
        }
        //启动消息推送服务
        Intent intent = new Intent(this, MessageService.class);
        startService(intent);
        //定时刷新设备信息
        task = new TimerTask() {
            @Override
            public void run() {
                if (Utils.getDeviceInfo() != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceInfo = Utils.getDeviceInfo();
                            //设置设备信息
                            if(Utils.getDeviceInfo().getLocation() != null && Utils.getApplyDeviceId() != null) {
                                mDeviceLatitude = Utils.getDeviceInfo().getLocation().getLatitude(MainActivity.this);
                                mDeviceLongitude = Utils.getDeviceInfo().getLocation().getLongitude(MainActivity.this);
                                // Runs every 20 s, so each tick removes and re-adds the marker,
                                // recentres the camera and starts a new reverse geocode.
                                showDeviceLocation(mDeviceLatitude,mDeviceLongitude);
                            }
                            setDeviceInfo(Utils.getDeviceInfo());
                        }
                    });

                }
            }
        };
        // A delay of 0 runs the task once at once, then every 20 000 ms.
        timer.schedule(task,0,20000);//20s更新一次
        //检查更新
        if(Utils.getAppUpdateInfo() != null) {
            // Starts the app update flow only when Utils holds update info, passing its package
            // URL and version.
            UpdateAppUtils.getInstance(this).apkPath(Utils.getAppUpdateInfo().getPackageUrl()).versionName(Utils.getAppUpdateInfo().getUpgradeVer())//设置最新版本号
                    .downloadBy(UpdateAppUtils.DOWNLOAD_BY_APP).toUpdate();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.location_title);
        // The shared title bar's back button is hidden, while the device and profile buttons are
        // shown and routed to onClick.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        btn_device = findViewById(R.id.device_btn);
        btn_device.setVisibility(View.VISIBLE);
        btn_device.setOnClickListener(this);
        btn_my = findViewById(R.id.my_btn);
        btn_my.setVisibility(View.VISIBLE);
        btn_my.setOnClickListener(this);

        iv_my_location = (ImageView) findViewById(R.id.iv_my_location);
        iv_my_location.setOnClickListener(this);
        iv_device_info = (ImageView) findViewById(R.id.iv_device_info);
        iv_device_info.setOnClickListener(this);

        iv_battery = (BatteryView) findViewById(R.id.iv_battery);
        iv_signal = (SignalView) findViewById(R.id.iv_signal);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_device_id = (TextView) findViewById(R.id.tv_device_id);
        tv_battery_text = (TextView) findViewById(R.id.tv_battery_text);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_location_mode = (TextView) findViewById(R.id.tv_location_mode);
        tv_location_time = (TextView) findViewById(R.id.tv_location_time);
        rl_footprint = findViewById(R.id.rl_footprint);
        rl_footprint.setOnClickListener(this);
        rl_rail = findViewById(R.id.rl_rail);
        rl_rail.setOnClickListener(this);
        rl_navigation = findViewById(R.id.rl_navigation);
        rl_navigation.setOnClickListener(this);
        sliding_drawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);

        tv_fortify_status = (TextView) findViewById(R.id.tv_fortify_status);
    }

    /**
     * 初始化地图和定位服务
     */
    private void initMap(Bundle savedInstanceState) {
        // mMapView.onCreate must receive the saved state before getMap; the other MapView
        // lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-50);// 隐藏Logo
        uiSettings.setZoomControlsEnabled(false);  //隐藏缩放按钮
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The blue dot follows and rotates with the phone without recentring the camera, so the
        // device view set by showDeviceLocation stays in place.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        // Matches the 15 s interval of the location client below.
        myLocationStyle.interval(15*1000);
        aMap.setMyLocationStyle(myLocationStyle);
        uiSettings.setMyLocationButtonEnabled(false); //隐藏定位按钮
        aMap.setMyLocationEnabled(true);// 显示定位蓝点

        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // All options are set on the client before startLocation, so the first fix already uses
        // high accuracy and returns an address.
        mLocationOption = new AMapLocationClientOption();
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(15*1000);
        // 返回地址信息
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // Results of getFromLocationAsyn arrive in onRegeocodeSearched on this activity.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

    }

    /**
     *获取设备信息
     */
    private void getDeviceInfo() {
        // Posts the common JSON body plus the stored deviceId, with the token header.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId",Utils.getApplyDeviceId());
        netWorkPostJson(ConnectUrl.DEVICE_INFO, jsonObject, Utils.getTokenHeader(),new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage){
                // Only the success code is handled as data; any other code shows a network error
                // and hides the drawer.
                switch (resultMessage.getRetCode()){
                    case Constant.CODE_SUCCUSS:
                           deviceInfo =  resultMessage.getDeviceSummary();
                            // Caching the summary in Utils lets the 20 s timer redraw from it
                            // between network calls.
                            Utils.setDeviceInfo(deviceInfo);
                            if (deviceInfo != null) {
                                if(deviceInfo.getLocation() != null) {
                                    // This and the 20 s refresh update mDeviceLatitude/mDeviceLongitude,
                                    // which the my-location button and navigation read.
                                    mDeviceLatitude = deviceInfo.getLocation().getLatitude(MainActivity.this);
                                    mDeviceLongitude = deviceInfo.getLocation().getLongitude(MainActivity.this);
                                    showDeviceLocation(mDeviceLatitude,mDeviceLongitude);
                                }else {
                                    // A summary without a location removes the marker so no stale
                                    // device position stays on the map.
                                    if (marker != null) {
                                        marker.remove();
                                        marker = null;
                                    }
                                }
                                setDeviceInfo(deviceInfo);//设置设备信息
                                // The drawer is shown for any non-null summary, even one without a
                                // location.
                                sliding_drawer.setVisibility(View.VISIBLE);
                                notifys = resultMessage.getNotifys();
                                // Each notify becomes a system notification; type "ATTENTION" gets
                                // the authorize title and any other type the device title.
                                if(notifys != null && notifys.length > 0) {
                                    for(int i = 0;i < notifys.length;i++) {
                                        if(notifys[i].getNotifyType().equals("ATTENTION")) {
                                            Utils.showNotification(getApplicationContext(),getString(R.string.tv_authorize_notify),notifys[i].getContent());
                                        }else {
                                            Utils.showNotification(getApplicationContext(),getString(R.string.tv_device_notify),notifys[i].getContent());
                                        }
                                    }
                                }
                            }else {
                                // A null summary clears the marker and hides the drawer, leaving
                                // nothing on screen for a device with no data.
                                if (marker != null) {
                                    marker.remove();
                                    marker = null;
                                }
                                Utils.showToast(MainActivity.this,R.string.device_no_data);
                                sliding_drawer.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            Utils.showToast(MainActivity.this,R.string.network_error);
                            sliding_drawer.setVisibility(View.GONE);
                            break;
                }
            }
        });
    }
    /**
     *获取设备列表接口
     */
    private void getDeviceList() {
        // Requests page 0 with 5 entries; only the first entry is used.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("pageSize",5);//每页记录数
        jsonObject.addProperty("pageNo",0);//第几页
        netWorkPostJson(ConnectUrl.DEVICE_LIST, jsonObject, Utils.getTokenHeader(),new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage){
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        if(resultMessage.getDevices() != null && resultMessage.getDevices().length != 0) {
                            // Storing the id means the next onResume calls getDeviceInfo directly
                            // instead of listing devices again.
                            Utils.setApplyDeviceId(resultMessage.getDevices()[0].getDeviceId());
                            getDeviceInfo();
                        }else {
                            Utils.showToast(MainActivity.this,R.string.tv_no_bund_device);
                            if (marker != null) {
                                marker.remove();
                                marker = null;
                            }
                            sliding_drawer.setVisibility(View.GONE);
                        }
                        break;
                    // A failed list call is silent; the drawer stays hidden as onResume left it.
                    default:
                        break;
                }
            }
        },false);
    }

    /**
     * 设置设备信息
     */
    private void setDeviceInfo(DeviceInfo deviceInfo) {
        // A null summary leaves every view as it was.
        if(deviceInfo != null) {
            // An empty name falls back to the IMEI.
            if(TextUtils.isEmpty(deviceInfo.getName())) {
                tv_name.setText(deviceInfo.getImei());
            }else {
                tv_name.setText(deviceInfo.getName());
            }
            tv_device_id.setText("IMEI: " + deviceInfo.getImei());
            tv_location_time.setText(Utils.getFormatTime(deviceInfo.getReportTime()));
            if(deviceInfo.getLocation() != null) {
                // GPS and WIFI show the method followed by a suffix, SITE shows its own text, and
                // any other method leaves the previous text in place.
                if("GPS".equals(deviceInfo.getLocation().getReportMethod())) {
                    tv_location_mode.setText(deviceInfo.getLocation().getReportMethod() + getString(R.string.tv_location));
                }else if("WIFI".equals(deviceInfo.getLocation().getReportMethod())) {
                    tv_location_mode.setText(deviceInfo.getLocation().getReportMethod() + getString(R.string.tv_location));
                }else if("SITE".equals(deviceInfo.getLocation().getReportMethod())) {
                    tv_location_mode.setText(R.string.tv_site_location);
                }
            }else {
                // Without a location both the mode and the address show the no-address text; with
                // a location the address is filled in later by the reverse geocode.
                tv_location_mode.setText(R.string.tv_no_address);
                tv_address.setText(R.string.tv_no_address);
            }
            int dumpenergy = deviceInfo.getDumpenergy();
            // The battery level is shown as a percentage, for example 85 becomes "85%", and the
            // same value drives the battery icon.
            tv_battery_text.setText(dumpenergy+"%");
            iv_battery.setPower(dumpenergy);
            int signal = deviceInfo.getCsq();
            iv_signal.setSignalValue(signal);
            // Only the exact value "ARMED" counts as armed; any other value, including null, shows
            // not armed.
            if("ARMED".equals(deviceInfo.getFortifyStatus())) {
                tv_fortify_status.setText(R.string.tv_is_fortify);
            }else {
                tv_fortify_status.setText(R.string.tv_no_fortify);
            }
        }
    }

    /**
     * 显示设备的定位信息到地图
     */
    private void showDeviceLocation(Double latitude,Double longitude) {
        // The previous marker is removed first so repeated calls keep a single marker.
        if(marker != null) {
            marker.remove();
            marker = null;
        }
        // Reverse geocodes the point within a 100 radius in the AMap coordinate system; the call
        // returns at once and the address arrives later in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude,longitude), 100, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
        marker = aMap.addMarker(new MarkerOptions().
                position(new LatLng(latitude,longitude))
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_device_locatiton)))
                .draggable(false)
                .title(getResources().getString(R.string.device_address_string)));
        // Centres on the device at zoom 16 on every call, including every timer tick.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),16));
        // A located device brings the drawer back if an earlier empty result hid it.
        if(sliding_drawer.getVisibility() == View.GONE) {
            sliding_drawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     *定位服务回调监听
     */
    private AMapLocationListener mLocationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only the stored coordinates and address change; nothing is redrawn until a button
            // uses them. An error code other than 0 keeps the previous values.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    mLatitude = aMapLocation.getLatitude();//获取纬度
                    mLongitude = aMapLocation.getLongitude();//获取经度
                    myAddress = aMapLocation.getAddress();
                }
            }
        }
    };


    /**
     * 开始获取动态权限
     */
    private void checkPermissions(String... permissions) {
        try {
            // Runtime requests are made only on Android 6.0 or later when the app also targets
            // that level; below that the list is never built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    // requestPermissions is called through reflection, and any Throwable is
                    // swallowed, so a failure here simply means no prompt is shown.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    // The answer arrives in onRequestPermissionsResult with request code 0.
                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        // Below Android 6.0, or with a lower target, an empty list is returned, so
        // checkPermissions requests nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    // A permission is requested again when it is not granted, or when the system
                    // says a rationale should be shown.
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否说有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty results array, as when a request is cancelled, counts as all granted and
        // returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A single denial clears isNeedCheck.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                isNeedCheck = false;
            }
        }
    }

    @Override
    public void onResume() {
        // The map resumes first, then device data is refetched on every resume, so an id stored by
        // another screen is picked up on return.
        mMapView.onResume();
        if(!TextUtils.isEmpty(Utils.getApplyDeviceId())) {
            getDeviceInfo();
        }else {
            // The drawer stays hidden until a summary arrives through getDeviceList and then
            // getDeviceInfo.
            sliding_drawer.setVisibility(View.GONE);
            getDeviceList();
        }
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.my_btn://个人信息
                intent = new Intent(this,MyActivity.class);
                startActivity(intent);
                break;
            case R.id.device_btn://跟踪设备
                intent = new Intent(this,DeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_my_location:
                // With both positions known, the camera animates over 500 ms to bounds holding
                // both, with 300 px padding; with only the phone's position it centres there at
                // zoom 15; otherwise it does not move.
                if(mLatitude != 0 && mLongitude != 0 && mDeviceLatitude != 0 && mDeviceLongitude != 0) {
                    // 移动地图，移动结束回调
                    aMap.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                    Utils.createBounds(mLatitude,mLongitude,mDeviceLatitude,mDeviceLongitude), 300),500,null);
                }else if(mLatitude != 0 && mLongitude != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 15));
                }
                // The warning is shown whether or not the camera moved.
                if (!Utils.isLocationServiceEnable(this)) {
                    Utils.showToast(MainActivity.this,R.string.location_no_open);
                }
                break;
            case R.id.rl_footprint:
                // Footprint and rail screens need both a loaded summary and a stored id; footprint
                // gets the whole summary, rail only the device id.
                if (deviceInfo != null && Utils.getApplyDeviceId() != null) {
                    intent = new Intent(this,FootprintActivity.class);
                    intent.putExtra("deviceInfo",deviceInfo);
                    startActivity(intent);
                }else {
                    Utils.showToast(MainActivity.this,R.string.tv_no_bund_device);
                }
                break;
            case R.id.rl_rail:
                if (deviceInfo != null && Utils.getApplyDeviceId() != null) {
                    intent = new Intent(this,RailManagerActivity.class);
                    intent.putExtra("deviceId",deviceInfo.getDeviceId());
                    startActivity(intent);
                }else {
                    Utils.showToast(MainActivity.this,R.string.tv_no_bund_device);
                }
                break;
            case R.id.rl_navigation:
                // Passed as they stand, so coordinates may still be 0.0 and addresses null when no
                // fix or geocode has arrived.
                Utils.showNaviPage(this,mLatitude,mLongitude,mDeviceLatitude,mDeviceLongitude,myAddress,deviceAddress);
                break;
            case R.id.iv_device_info:
                if (deviceInfo != null && Utils.getApplyDeviceId() != null) {
                    // The icon slides back to 0 when the drawer is already open, and up 60 dp
                    // otherwise. The drawer closes or opens with it.
                    if(sliding_drawer.isOpened()) {
                        changeVieLocation(iv_device_info, 0);
                    }else {
                        changeVieLocation(iv_device_info, Utils.dpToPx(MainActivity.this, -60));
                    }
                    // animateToggle opens a closed drawer and closes an open one, matching the
                    // direction chosen for the icon.
                    sliding_drawer.animateToggle();
                }else {
                    Utils.showToast(MainActivity.this,R.string.tv_no_bund_device);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates translationY linearly from 0 to y over 400 ms, always starting at 0 rather than at
     * the current offset. With y = 0 the icon jumps back to 0 on the first frame; with a negative
     * y it rises from 0 to y.
     */
    private void changeVieLocation(final View view , int y) {
        ValueAnimator animator = ValueAnimator.ofInt(0,y);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (int) valueAnimator.getAnimatedValue();
                view.setTranslationY(currentValue);
            }
        });
        animator.start();
    }


    @Override
    protected void onDestroy() {
        // The location client is stopped before it is destroyed, and the listener reference is
        // dropped so the client holds no link back to this activity.
        mLocationListener = null;
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        //停止推送消息服务
        Intent intent = new Intent(this, MessageService.class);
        // Stops the message service started in onCreate.
        stopService(intent);
        // Cancelling the timer ends its thread; the task is also cancelled and released.
        timer.cancel();
        task.cancel();
        task = null;
        // Clears the static reference only if it still points here, so a newer instance that
        // registered itself is kept.
        if (MyApplication.mainActivity == this) {
            MyApplication.mainActivity = null;
        }
        mMapView.onDestroy();
        Log.i("locator","onDestroy activity");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map is paused after the activity itself pauses.
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state goes into the same bundle and is restored by mMapView.onCreate in initMap.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Only reverse geocoding is requested, so forward results are ignored.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode != 1000) {// 1000 is the map SDK's success code: on an error the result is null
            return;
        }
        // The result belongs to the marker added in showDeviceLocation, and the report time is
        // read from the cached summary in Utils. A newer summary without a location may have
        // removed the marker or replaced that summary by then: the late address is dropped.
        if (marker == null || Utils.getDeviceInfo() == null || Utils.getDeviceInfo().getLocation() == null) {
            return;
        }
        deviceAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        // Addresses longer than 20 characters are split at character 20: for a 26-character
        // address the snippet reads the report time, then the first 20 characters, then the last
        // 6.
        if(deviceAddress != null && deviceAddress.length() > 20) {
            marker.setSnippet(Utils.getFormatTime(Utils.getDeviceInfo().getLocation().getReportTime())
                    + "\n" + deviceAddress.substring(0,20) + "\n" + deviceAddress.substring(20));
        }else {
            marker.setSnippet(Utils.getFormatTime(Utils.getDeviceInfo().getLocation().getReportTime())  + "\n" + deviceAddress);
        }
        // Opens the info window so the time and address show without a tap, and repeats the
        // address in the drawer.
        marker.showInfoWindow();
        tv_address.setText(deviceAddress);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a prompt; a second press within 1000 ms of that first press
        // exits. lastTime only moves when more than 1000 ms have passed, so at t = 0 the prompt
        // shows, at t = 700 the app exits, but at t = 1500 the counter resets and the prompt shows
        // again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long currentTime =System.currentTimeMillis();
                if(currentTime - lastTime > 1000){
                    isExit=0;
                    lastTime = currentTime;
                }
                if (isExit == 0) {
                    isExit++;
                    Utils.showToast(this, R.string.exit_prompt);
                } else if (isExit == 1) {
                    // finish() runs first; a background thread then waits 500 ms and ends the
                    // whole process with System.exit(0).
                    finish();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            System.exit(0);
                        }
                    }).start();

                }
                // Back presses are always consumed here; every other key goes to the default
                // handling.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
