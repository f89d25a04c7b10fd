/*
 * Shows one device's recorded track on an AMap map for a chosen time range, and lets the user
 * change that range. onCreate builds the views and the default range, sets up the map, sends the
 * first DEVICE_DATA request, and only then builds the two date pickers. Each successful reply
 * clears the map and passes the points to showFootprint. That method adds start, end and middle
 * markers, starts one reverse-geocode lookup per point to fill in marker snippets, and draws a
 * textured polyline through the points in order. The picker callbacks and the show button share
 * the range fields, and they request again only when the end is strictly after the start.
 */
package com.evretec.locator.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evretec.locator.R;
import com.evretec.locator.bean.DeviceDatas;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.Location;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDatePicker;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FootprintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each range bound is kept twice: the strings are what the labels and pickers show, and the
     * longs are what the request sends. The picker callbacks and the show button re-derive the
     * longs from the strings before every request.
     */
    private String startTimeString;// 起始时间
    private long startTime;
    private String endTimeString; // 结束时间
    private long endTime; // 结束时间
    private TextView tv_start_time;
    private TextView tv_end_time;
    private CustomDatePicker startDatePicker;
    private CustomDatePicker endDatePicker;
    private DeviceInfo deviceInfo;
    /**
     * These hold the latest drawn track. Each successful reply calls aMap.clear() first, so only
     * the newest range's markers and line stay on the map.
     */
    private Marker startMarker;
    private Marker endMarker;
    private Polyline polyline;

    private ImageButton btn_show_footprint;
    private Timer timer = new Timer();
    private TimerTask task;

    private View btn_start_time;
    private View btn_end_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        // deviceInfo must be set before initMap, which dereferences it to centre the camera, so
        // the intent has to carry this extra.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        init();
        this.initMap(savedInstanceState);
        // This runs after init and initMap. init sets the default range this request sends, and
        // the reply handler calls aMap.clear(), so the map must already exist.
        getTimeDeviceLocation();
        // The pickers are built last. They are only opened by the click handler, whose listeners
        // init has already attached.
        initDatePicker();

    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_footprint);
        // The default range runs from the value Utils.getTodayZero returns up to the current
        // moment; both labels show this pair on first display.
        endTime = System.currentTimeMillis();
        endTimeString = Utils.getFormatTime(endTime);
        startTime = Utils.getTodayZero();
        startTimeString = Utils.getFormatTime(startTime);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_start_time.setText(startTimeString);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_time.setText(endTimeString);
        btn_start_time = findViewById(R.id.btn_start_time);
        btn_start_time.setOnClickListener(this);
        btn_end_time = findViewById(R.id.btn_end_time);
        btn_end_time.setOnClickListener(this);
        btn_show_footprint = (ImageButton) findViewById(R.id.btn_show_footprint);
        btn_show_footprint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is forwarded to the MapView so that the map's own state follows
        // the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private MapView mMapView;
    private AMap aMap;

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.foot_map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // The map object is fetched only when none is held yet.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-50);//隐藏logo
        uiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        // Without a stored location the camera keeps the SDK default. Otherwise it centres on the
        // device's latitude and longitude at zoom level 15.
        if (deviceInfo.getLocation() != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(deviceInfo.getLocation().getLatitude(this).doubleValue(), deviceInfo.getLocation()
                    .getLongitude(this).doubleValue()), 15));
        }

    }

    /**
     * This posts the current startTime and endTime longs. The device id comes from
     * Utils.getApplyDeviceId, not from the deviceInfo passed in the intent. The trailing false is
     * passed through to netWorkPostJson unchanged.
     */
    private void getTimeDeviceLocation() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", Utils.getApplyDeviceId());
        jsonObject.addProperty("startTime", startTime);
        jsonObject.addProperty("endTime", endTime);
        netWorkPostJson(ConnectUrl.DEVICE_DATA, jsonObject, Utils.getTokenHeader(), new ResultListen() {

            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // Clearing happens only on success, so the previous track is removed even
                        // when the new reply holds no points, and the empty-track toast then shows
                        // over an empty map. On any other return code the old track stays visible
                        // and a network error toast is shown.
                        aMap.clear();
                        DeviceDatas[] deviceDatas = resultMessage.getDeviceDatas();
                        if (deviceDatas != null && deviceDatas.length > 0) {
                            showFootprint(deviceDatas);
                        } else {
                            Utils.showToast(FootprintActivity.this, R.string.tv_footprint_empty);
                        }
                        break;
                    default:
                        Utils.showToast(FootprintActivity.this, R.string.network_error);
                        break;

                }

            }
        }, false);
    }

    /**
     * Walks the points in array order. Index 0 gets the start icon, the last index gets the end
     * icon, and every point between gets an icon chosen by report method. With a single point only
     * the start marker is made, and no end marker is added. Each marker first shows only the
     * formatted report time, and gains the address once its lookup returns.
     */
    private void showFootprint(DeviceDatas[] deviceDatas) {
        List<LatLng> latLngList = new ArrayList<LatLng>();
        for (int i = 0; i < deviceDatas.length; i++) {
            final Location location = deviceDatas[i].getLocation();
            latLngList.add(new LatLng(location.getLatitude(this).doubleValue(), location.getLongitude(this).doubleValue()));
            // reportTime is copied into a final local so that the asynchronous listener below can
            // format the same time when it rebuilds the snippet.
            final long reportTime = location.getReportTime();
            if (i == 0) {
                MarkerOptions options = new MarkerOptions();
                // GPS and WIFI titles are the method name followed by tv_location, and SITE uses
                // its own string. Any other method leaves the title unset.
                if ("GPS".equals(location.getReportMethod())) {
                    options.title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("WIFI".equals(location.getReportMethod())) {
                    options.title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("SITE".equals(location.getReportMethod())) {
                    options.title(getString(R.string.tv_site_location));
                }
                options.position(new LatLng(location.getLatitude(this).doubleValue(), location.getLongitude(this).doubleValue()))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_start_time))).draggable(false);
                startMarker = aMap.addMarker(options);
                // the callback keeps this marker, as a later range replaces startMarker
                final Marker thisStartMarker = startMarker;
                startMarker.setSnippet(Utils.getFormatTime(location.getReportTime()));
                // Each point gets its own GeocodeSearch and listener, so every reply updates only
                // its own marker, whatever order the replies arrive in.
                GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        if (rCode != 1000) {// 1000 is the map SDK's success code: on an error the result is null
                            return;
                        }
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        // An address longer than 20 characters is broken after its 20th character:
                        // a 35-character address becomes lines of 20 and 15 under the time. An
                        // address of 20 characters or fewer stays on one line.
                        if (address != null && address.length() > 20) {
                            thisStartMarker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address.substring(0, 20) + "\n" + address.substring(20));
                        } else {
                            thisStartMarker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address);
                        }

                        // Opens the info window so the updated snippet is visible without tapping
                        // the marker.
                        thisStartMarker.showInfoWindow();

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                });
                // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(this), location.getLongitude(this)), 100, "autonavi");
                // The call returns at once, so the loop goes on adding markers while the lookups
                // run.
                geocoderSearch.getFromLocationAsyn(query);
            } else if (i == deviceDatas.length - 1) {
                MarkerOptions options = new MarkerOptions();
                if ("GPS".equals(location.getReportMethod())) {
                    options.title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("WIFI".equals(location.getReportMethod())) {
                    options.title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("SITE".equals(location.getReportMethod())) {
                    options.title(getString(R.string.tv_site_location));
                }
                options.position(new LatLng(location.getLatitude(this).doubleValue(), location.getLongitude(this).doubleValue()))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_end_time))).draggable(false);
                endMarker = aMap.addMarker(options);
                // This is a captured copy, like the one made for the start marker, so a later
                // range that reassigns endMarker does not redirect this callback.
                final Marker thisEndMarker = endMarker;
                endMarker.setSnippet(Utils.getFormatTime(location.getReportTime()));
                GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // This is the same success check as for the start marker. Any other code
                        // leaves the time-only snippet set above.
                        if (rCode != 1000) {
                            return;
                        }
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        if (address != null && address.length() > 20) {
                            thisEndMarker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address.substring(0, 20) + "\n" + address.substring(20));
                        } else {
                            thisEndMarker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address);
                        }
                        thisEndMarker.showInfoWindow();
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                });
                // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(this), location.getLongitude(this)), 100, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);
            } else {

                MarkerOptions options = new MarkerOptions();
                if ("GPS".equals(location.getReportMethod())) {
                    // Middle points take their icon from the report method. For an unknown method,
                    // neither an icon nor a title is set on the options.
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_marker))).title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("WIFI".equals(location.getReportMethod())) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wifi_marker))).title(location.getReportMethod() + getString(R.string.tv_location));
                } else if ("SITE".equals(location.getReportMethod())) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.site_marker))).title(getString(R.string.tv_site_location));
                }
                // The marker is held only in a final local, since middle markers have no field and
                // the listener needs its own reference.
                final Marker marker = aMap.addMarker(options.position(new LatLng(location.getLatitude(this).doubleValue(), location.getLongitude(this).doubleValue())).draggable(false));
                marker.setSnippet(Utils.getFormatTime(location.getReportTime()));
                GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        if (rCode != 1000) {
                            return;
                        }
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        if (address != null && address.length() > 20) {
                            marker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address.substring(0, 20) + "\n" + address.substring(20));
                        } else {
                            marker.setSnippet(Utils.getFormatTime(reportTime) + "\n" + address);
                        }
                        marker.showInfoWindow();

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                });
                // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(this), location.getLongitude(this)), 100, "autonavi");
                geocoderSearch.getFromLocationAsyn(query);
            }

        }

        // Points join in array order, so the line follows the order the server returned them in,
        // from the start marker to the end marker.
        polyline = aMap.addPolyline(GetPolylineOptions().addAll(latLngList).geodesic(true));
    }

    //内置一份自定义纹理数据
    public static PolylineOptions GetPolylineOptions() {
        //创建PolylineOptions
        PolylineOptions polylienOptions = new PolylineOptions();
        // With one texture in the list and a single index of 0, every segment of the line is drawn
        // with the foot drawable.
        List<BitmapDescriptor> listTexture = new ArrayList<BitmapDescriptor>();
        //为Polyline设置分段纹理。不设置时，默认采用之前的单一纹理。
        BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(R.drawable.foot);
        listTexture.add(texture);
        List<Integer> textureIndexs = new ArrayList<Integer>();
        textureIndexs.add(0);
        polylienOptions.setCustomTextureList(listTexture);
        polylienOptions.setCustomTextureIndex(textureIndexs);
        //不设置时，则不显示纹理。
        polylienOptions.setUseTexture(true);
        // Width is 50. Geodesic is set here and again by showFootprint, so segments follow the
        // earth's curve either way.
        polylienOptions.width(50);
        polylienOptions.geodesic(true);

        return polylienOptions;
    }

    /**
     * Both pickers accept values from 2000-01-01 00:00 to 2050-01-01 00:00 and follow one rule.
     * After a pick, both bounds are reparsed from their strings, and a request is sent only if end
     * is strictly after start. An equal or reversed pair shows time_error and leaves the drawn
     * track untouched.
     */
    private void initDatePicker() {
        startDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picked string is stored and displayed even if the range is then rejected, so
                // the label and the next request use it until the user changes either bound.
                startTimeString = time;
                tv_start_time.setText(startTimeString);
                startTime = Utils.getFormatTime(startTimeString);
                endTime = Utils.getFormatTime(endTimeString);
                if (endTime > startTime) {
                    getTimeDeviceLocation();
                } else {
                    Utils.showToast(FootprintActivity.this, R.string.time_error);
                }

            }
        }, "2000-01-01 00:00", "2050-01-01 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        startDatePicker.showSpecificTime(true); // 显示时和分
        startDatePicker.setIsLoop(true); // 允许循环滚动

        endDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // This mirrors the start picker: the new end string is kept even when rejected,
                // and the start is reparsed from its stored string.
                endTimeString = time;
                tv_end_time.setText(endTimeString);
                startTime = Utils.getFormatTime(startTimeString);
                endTime = Utils.getFormatTime(endTimeString);
                if (endTime > startTime) {
                    getTimeDeviceLocation();
                } else {
                    Utils.showToast(FootprintActivity.this, R.string.time_error);
                }

            }
        }, "2000-01-01 00:00", "2050-01-01 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        endDatePicker.showSpecificTime(true); // 显示时和分
        endDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_time:
                // Each picker opens on its current string, so the wheels start at the value the
                // label shows.
                startDatePicker.show(startTimeString);
                break;
            case R.id.btn_end_time:
                endDatePicker.show(endTimeString);
                break;
            case R.id.btn_show_footprint:
                // Both strings are reparsed rather than trusting the longs. For example, start
                // 08:00 and end 08:00 on the same day parse equal and are rejected.
                startTime = Utils.getFormatTime(startTimeString);
                endTime = Utils.getFormatTime(endTimeString);
                if (endTime > startTime) {
                    getTimeDeviceLocation();
                } else {
                    Utils.showToast(FootprintActivity.this, R.string.time_error);
                }
                break;
        }
    }
}
