/*
 * Lets the user pick a device's location reporting mode and, for models whose name contains "W",
 * whether WiFi or GPS takes priority, sending each choice to the server as soon as it is made.
 * onCreate reads the DeviceInfo and optional DevSetStatus from the launching intent. initView then
 * pre-checks the radio buttons from them and locks any choice that DevSetStatus flags as set, and
 * only after that attaches the listeners. A mode pick flows through onCheckedChanged into
 * checkedIndex and then setDeviceLocationMode, while a priority pick goes straight to
 * setDeviceLocationType. Either request closes the screen on success and shows a toast otherwise.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.DevSetStatus;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class LocationModeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Radio button ids in the same order as times: index 0 is smart mode and indices 1 to 6 are
     * custom intervals.
     */
    private int[] ids = new int[]{
            R.id.intelligent_mode, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six
    };
   /**
    * Interval for each entry of ids. times[0] stands for smart mode and is never sent. The two
    * arrays must keep the same length and order.
    */
   private int[] times=new int[]{ 0,1,5,10,15,30,60};
    private RadioGroup radios;
    private RadioGroup radios1;
    private String devModel;
    private DevSetStatus devSetStatus;
    /**
     * Index into ids and times of the last mode picked. It stays 0 (smart) until onCheckedChanged
     * finds a match.
     */
    private int checkedIndex;
    private TextView tv_mode_setting, tv_priority_setting;
    private DeviceInfo deviceInfo;
    private View ll_priority;
    private RadioButton wifi_type, gps_type, one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mode);
        // deviceInfo is required because it is dereferenced at once; DevSetStatus may be absent,
        // and initView checks for null before using it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        devSetStatus = (DevSetStatus) getIntent().getSerializableExtra("DevSetStatus");
        devModel = deviceInfo.getDevModel();
        //根据获取到的定位方式选择，SMART-智能定位; CUSTOM-自定义定位
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_location_mode);
        //设置头部标题
        one = (RadioButton) findViewById(R.id.one);
        ll_priority = findViewById(R.id.ll_priority);
        wifi_type = (RadioButton) findViewById(R.id.wifi_type);
        gps_type = (RadioButton) findViewById(R.id.gps_type);

        radios = (RadioGroup) findViewById(R.id.radios);
        radios1 = (RadioGroup) findViewById(R.id.radios1);
        tv_mode_setting = (TextView) findViewById(R.id.tv_mode_setting);
        tv_priority_setting = (TextView) findViewById(R.id.tv_priority_setting);
        if ("SMART".equals(deviceInfo.getLocationMode())) {
            ((RadioButton) findViewById(R.id.intelligent_mode)).setChecked(true);
        } else if ("CUSTOM".equals(deviceInfo.getLocationMode())) {
            // Checks the button whose interval equals the stored one. For example, an interval of
            // 10 matches times[3] and checks R.id.three, while an interval not in times leaves
            // every mode button unchecked.
            for (int i = 0; i < times.length; i++) {
                if (times[i] == deviceInfo.getTimeInterval()) {
                    ((RadioButton) findViewById(ids[i])).setChecked(true);
                }
            }
        }

        // With no known priority in DevSetStatus, neither the WiFi nor the GPS button is checked.
        if (!TextUtils.isEmpty(devModel) && devModel.contains("W")) {
            radios1.setVisibility(View.VISIBLE);
            ll_priority.setVisibility(View.VISIBLE);
            if (devSetStatus != null && "WIFI".equals(devSetStatus.getLocatePriority())) {
                wifi_type.setChecked(true);
            } else if (devSetStatus != null && "GPS".equals(devSetStatus.getLocatePriority())) {
                gps_type.setChecked(true);
            }
        } else {
            radios1.setVisibility(View.GONE);
            ll_priority.setVisibility(View.GONE);
        }


        // When the set-status flags mark a change as already set, the matching hint is shown and
        // its buttons stop taking clicks. Without DevSetStatus the buttons keep the clickable
        // state from the layout.
        if (devSetStatus!=null){
            if(Utils.hasState(devSetStatus.getSetStatus(), Constant.LOCATION_STATUS)){
                tv_mode_setting.setVisibility(View.VISIBLE);
                for (int i = 0; i < times.length; i++) {
                    ((RadioButton) findViewById(ids[i])).setClickable(false);
                }
            }else{
                tv_mode_setting.setVisibility(View.GONE);
                for (int i = 0; i < times.length; i++) {
                    ((RadioButton) findViewById(ids[i])).setClickable(true);
                }
            }
            if(Utils.hasState(devSetStatus.getSetStatus(), Constant.LOCATION_PRIORITY_STATUS)){
                tv_priority_setting.setVisibility(View.VISIBLE);
                wifi_type.setClickable(false);
                gps_type.setClickable(false);
            }else{
                tv_priority_setting.setVisibility(View.GONE);
                wifi_type.setClickable(true);
                gps_type.setClickable(true);
            }
        }

        // Listeners are attached only after the initial setChecked calls, so pre-selecting the
        // stored values does not send a request.
        radios.setOnCheckedChangeListener(this);
        radios1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                switch (id) {
                    case R.id.wifi_type:
                        //WiFi优先
                        setDeviceLocationType("WIFI");
                        break;
                    case R.id.gps_type:
                        //  GPS优先
                        setDeviceLocationType("GPS");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the mode request from checkedIndex. Index 0 sends type SMART with no interval, and
     * any other index sends CUSTOM with times[checkedIndex]; for example, index 5 sends
     * timeInterval 30.
     */
    private void setDeviceLocationMode() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        if (checkedIndex == 0) {
            //智能模式
            jsonObject.addProperty("type", "SMART");
        } else {
            jsonObject.addProperty("type", "CUSTOM");
            jsonObject.addProperty("timeInterval", times[checkedIndex] );
        }
        // Posted with the token header. Success closes the screen, while NO_PERMISSION and every
        // other code only show a toast and leave the selection as it is.
        netWorkPostJson(ConnectUrl.CHANGE_MODE, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        finish();
                        break;
                    case Constant.NO_PERMISSION:
                        //无权限
                        Utils.showToast(LocationModeActivity.this, R.string.tv_no_permission);
                        break;
                    default:
                        Utils.showToast(LocationModeActivity.this, R.string.network_error);
                        break;
                }
            }

        });
    }

    /**
     * Sends the chosen priority as locateMethod, "WIFI" or "GPS", and handles the result the same
     * way as the mode request.
     */
    private void setDeviceLocationType(String type) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        jsonObject.addProperty("locateMethod", type);
        netWorkPostJson(ConnectUrl.LOCATE_PRIORITY, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        //成功
                        finish();
                        break;
                    case Constant.NO_PERMISSION:
                        //无权限
                        Utils.showToast(LocationModeActivity.this, R.string.tv_no_permission);
                        break;
                    default:
                        Utils.showToast(LocationModeActivity.this, R.string.network_error);
                        break;
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the checked id back to its index. An id not found in ids leaves checkedIndex
        // unchanged, so the previous mode is sent again.
        for (int j = 0; j < ids.length; j++) {
            if (ids[j] == checkedId) {
                checkedIndex = j;
                break;
            }
        }
        setDeviceLocationMode();
    }
}
