/*
 * Lets the user place or edit one circular fence for the current device on the map, then submits
 * it to the server. When a RailInfo arrives in the intent, the screen edits that fence. Otherwise
 * it creates a new fence centred on the device's last location, if one is known. The centre is
 * held in latitude and longitude, which marker drags and map taps overwrite; each move redraws the
 * single circle and starts a reverse-geocode whose result fills address and the marker's info
 * window. The seek bar sets radius, and submit sends these shared fields through addRail or
 * modifyRail.
 */
package com.evretec.locator.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evretec.locator.R;
import com.evretec.locator.bean.RailInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

/**
 * 电子围栏编辑页面
 */

public class RailActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

//===================================全部变量===========================================================

    private Marker marker;
    private AMap aMap;
    /**
     * Only one circle is kept: circle() removes this one before adding its replacement, and a
     * marker drag clears it to null until the drag ends.
     */
    private Circle circle;
    private GeocodeSearch geocoderSearch;

    private EditText et_rail_name;
    private SeekBar progress_seekbar;

    /**
     * Radius of the fence. It starts at minRadius, is set from the edited fence in initMap, and is
     * set from the seek bar as minRadius + progress, so a progress of 300 gives 500.
     */
    private int radius = 200;
    private int minRadius = 200;

    /**
     * Centre of the fence, boxed so that null can mean no centre has been chosen yet, which the
     * seek bar listener and submitRail both check.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Formatted address from the latest reverse-geocode, or the edited fence's stored address
     * until one returns; it is sent as it stands, possibly null.
     */
    private String address;
    private String railName;
    private RailInfo railInfo;

    /**
     * Time of the last accepted submit tap in milliseconds; it is 0 at start, so the first tap
     * always passes the 2000 ms check.
     */
    private long lastClick;
    private MapView mMapView;

//===================================重写父类方法===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail);
        // Null for a new fence; a non-null value switches initView, initMap and submitRail to the
        // edit path.
        railInfo = (RailInfo) getIntent().getSerializableExtra("railInfo");
        // initView runs before initMap, so the seek bar is positioned while latitude is still null
        // and before radius is read from railInfo.
        initView();
        initMap(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_rail);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit_btn);
        tv_submit.setVisibility(View.VISIBLE);
        tv_submit.setOnClickListener(this);

        et_rail_name = (EditText) findViewById(R.id.et_rail_name);

        progress_seekbar = (SeekBar) findViewById(R.id.progress_seekbar);
        progress_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    radius = minRadius + progress;
                    // A new fence has no centre until the map is tapped; the circle waits for it.
                    if (latitude != null) {
                        circle(latitude, longitude, radius);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (railInfo != null) {
            // Maps the stored radius back to progress, so 500 becomes 300; the listener ignores
            // this change because fromUser is false, which is why initMap sets radius itself.
            progress_seekbar.setProgress(railInfo.getRadius() - minRadius);
            et_rail_name.setText(railInfo.getRailName());
        }
    }

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.rail_map);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-50);//隐藏logo
        uiSettings.setZoomControlsEnabled(false);
        // One geocoder serves every reverse lookup on this screen, and its results come back to
        // onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        if (railInfo != null) {
            //经纬度转换
            latitude = railInfo.getLatitude(this);
            longitude = railInfo.getLongitude(this);
            // Set here rather than by the seek bar, whose change from initView did not count as a
            // user change.
            radius = railInfo.getRadius();

            marker = aMap.addMarker(new MarkerOptions()//地图标记
                    .position(new LatLng(latitude, longitude))//标记地址
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_device_locatiton)))//标记图标
                    .draggable(true)//设置可拖拽
                    .title(getResources().getString(R.string.tv_rail_center)));//标题
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));//移动地图中心点
            circle(latitude, longitude, radius);

            // No reverse-geocode is started when editing, so the stored address stays until the
            // marker is moved or the map is tapped.
            address = railInfo.getAddress();

            if (address != null && address.length() > 20) {//修改地址
                // Breaks a long address after its 20th character so the info window wraps; a
                // 26-character address shows as 20 characters, then 6 on the next line.
                marker.setSnippet(address.substring(0, 20) + "\n" + address.substring(20));
            } else {
                marker.setSnippet(address);
            }
            marker.showInfoWindow();//显示标记拽详细信息
        } else {

            // Without a device location no marker or circle is placed, and latitude and longitude
            // stay null until the map is tapped.
            if (Utils.getDeviceInfo().getLocation() != null) {
                latitude = Utils.getDeviceInfo().getLocation().getLatitude(this);
                longitude = Utils.getDeviceInfo().getLocation().getLongitude(this);
                // Unlike the edit path, a new fence asks for the address of the device position,
                // and the answer arrives later in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 100, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);

                marker = aMap.addMarker(new MarkerOptions()//地图标记
                        .position(new LatLng(latitude, longitude))//标记地址
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_device_locatiton)))//标记图标
                        .draggable(true)//设置可拖拽
                        .title(getResources().getString(R.string.tv_rail_center)));//标题
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));//移动地图中心点
                circle(latitude, longitude, radius);
            }
        }

        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker draggedMarker) {
                // The info window and circle are hidden while dragging, and onMarkerDragEnd
                // redraws the circle at the new position.
                draggedMarker.hideInfoWindow();
                if (circle != null) {
                    circle.remove();
                    circle = null;
                }
            }

            @Override
            public void onMarkerDrag(Marker draggedMarker) {

            }

            @Override
            public void onMarkerDragEnd(Marker draggedMarker) {
                // The dropped position becomes the new centre, so a later submit sends it rather
                // than the starting point.
                latitude = draggedMarker.getPosition().latitude;
                longitude = draggedMarker.getPosition().longitude;
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 100, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
                // Uses the current radius, so a radius chosen before the drag is kept.
                circle(latitude, longitude, radius);
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the centre to the tapped point, the same as dropping the marker
                // there.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 100, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
                circle(latitude, longitude, radius);
                // A new fence without a device location has no marker yet: the tap places it.
                if (marker == null) {
                    marker = aMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_device_locatiton)))
                            .draggable(true)
                            .title(getResources().getString(R.string.tv_rail_center)));
                }
                // Moves an existing marker, or gives a position to the one just created, which was
                // added without one.
                marker.setPosition(new LatLng(latitude, longitude));
            }
        });
    }

    /**
     * 添加电子围栏
     */
    private void addRail() {
        // Builds the request from Utils.getCommonJsonObject plus deviceId and a nested railInfo
        // object holding the centre, address, name and radius.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", Utils.getDeviceInfo().getDeviceId());
        JsonObject railInfo = new JsonObject();
        // The centre is passed through Utils.toGPSPoint before sending, with one call for each
        // coordinate.
        railInfo.addProperty("latitude", Utils.toGPSPoint(latitude, longitude).getLatitude());
        railInfo.addProperty("longitude", Utils.toGPSPoint(latitude, longitude).getLongitude());
        railInfo.addProperty("address", address);
        railInfo.addProperty("railName", railName);
        railInfo.addProperty("radius", radius);
        jsonObject.add("railInfo", railInfo);
        // Only a success code closes the screen, after which the manager screen reloads its list;
        // on a permission or other failure the user stays here and can retry.
        netWorkPostJson(ConnectUrl.ADD_RAIL, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(RailActivity.this, R.string.add_success);
                        finish();
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(RailActivity.this, R.string.tv_no_permission);
                        break;
                    default:
                        Utils.showToast(RailActivity.this, R.string.add_failed);
                        break;
                }
            }
        });
    }

    /**
     * 编辑电子围栏
     */
    private void modifyRail() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", Utils.getDeviceInfo().getDeviceId());
        JsonObject railInfo = new JsonObject();
        // Same body as addRail, plus the railId of the fence being edited.
        railInfo.addProperty("railId", this.railInfo.getRailId());
        railInfo.addProperty("latitude", Utils.toGPSPoint(latitude, longitude).getLatitude());
        railInfo.addProperty("longitude", Utils.toGPSPoint(latitude, longitude).getLongitude());
        railInfo.addProperty("address", address);
        railInfo.addProperty("railName", railName);
        railInfo.addProperty("radius", radius);
        jsonObject.add("railInfo", railInfo);
        netWorkPostJson(ConnectUrl.MODIFY_RAIL, jsonObject, Utils.getTokenHeader(), new ResultListen() {

            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(RailActivity.this, R.string.modify_success);
                        finish();
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(RailActivity.this, R.string.tv_no_permission);
                        break;
                    default:
                        Utils.showToast(RailActivity.this, R.string.modify_failed);
                        break;
                }
            }
        });
    }

    /**
     * 提交电子围栏
     */
    private void submitRail() {
        // Ignores taps within 2000 ms of the last accepted one. lastClick is updated before
        // validation, so a tap rejected for an empty name still blocks a retry for two seconds.
        if (System.currentTimeMillis() - lastClick <= 2000) {
            return;
        }
        lastClick = System.currentTimeMillis();
        if (railInfo == null) {
            // The name is trimmed, so a name of only spaces counts as empty.
            railName = et_rail_name.getText().toString().trim();

            if (TextUtils.isEmpty(railName)) {
                Utils.showToast(RailActivity.this, R.string.tv_name_empty);
                return;
            }
            if (latitude == null) {// no device location and no tap on the map yet
                Utils.showToast(RailActivity.this, R.string.tv_rail_center_empty);
                return;
            }
            addRail();
        } else {
            // No centre check is needed here, because initMap always fills latitude and longitude
            // from railInfo when editing.
            railName = et_rail_name.getText().toString().trim();

            if (TextUtils.isEmpty(railName)) {
                Utils.showToast(RailActivity.this, R.string.tv_name_empty);
                return;
            }
            modifyRail();
        }
    }

    /**
     * 显示围栏
     *
     * @param circle_latitude
     * @param circle_longitute
     * @param radius
     */
    private void circle(double circle_latitude, double circle_longitute, int radius) {
        // Removing first keeps at most one circle on the map, however many moves or seek bar
        // changes call this method.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        LatLng markerLatlng = new LatLng(circle_latitude, circle_longitute);
        // The fill is the stroke colour at alpha 70 out of 255, so the map stays visible under the
        // fence.
        circle = aMap.addCircle(new CircleOptions()
                .center(markerLatlng)
                .fillColor(Color.argb(70, 255, 51, 51))
                .strokeColor(Color.rgb(255, 51, 51))
                .radius(radius)
                .strokeWidth(6));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode != 1000) {// 1000 is the map SDK's success code: on an error the result is null
            return;
        }
        // Replaces address, the value that submit later sends, with the formatted address of the
        // queried point.
        address = regeocodeResult.getRegeocodeAddress().getFormatAddress();//将地址赋值

        if (address != null && address.length() > 20) {//修改地址
            marker.setSnippet(address.substring(0, 20) + "\n" + address.substring(20));
        } else {
            marker.setSnippet(address);
        }
        marker.showInfoWindow();//显示标记拽详细信息
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each activity lifecycle call forwarded to it, as initMap does for
        // onCreate.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

//===================================点击事件部分===========================================================

    @Override
    public void onClick(View view) {
        // Only the submit button is routed here.
        switch (view.getId()) {
            case R.id.tv_submit_btn:
                submitRail();
                break;
        }
    }
}
