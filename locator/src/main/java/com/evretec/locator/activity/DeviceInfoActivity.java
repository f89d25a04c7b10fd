/*
 * Shows a bound tracking device's details and lets the user act on it. onCreate parses the device
 * passed in as a JSON extra and wires the views, then getDeviceInfo posts to the server; its
 * callback replaces deviceInfo and devSetStatus and calls setData, which fills the views and
 * starts an asynchronous reverse-geocode whose callback fills the address. Clicks either post a
 * command (find, shut down, firmware check and upgrade, fall switch) and update views from the
 * reply, or open a settings screen with request code 0, and returning from such a screen triggers
 * another getDeviceInfo. The fortify and fall-switch views stay unset, and the settings screens
 * that need devSetStatus are blocked, until a fetch has returned it.
 */
package com.evretec.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evretec.locator.R;
import com.evretec.locator.bean.DevSetStatus;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.BitmapUtils;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

// 设备信息页面
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Starts as the object parsed from the launching intent, so that its deviceId is available for
     * the first request; each successful fetch then replaces it with the server's device summary.
     */
    private DeviceInfo deviceInfo; // 设备绑定信息
    /**
     * Null until a fetch returns it; while it is null, setData skips the fortify and fall-switch
     * views and onClick blocks the screens that need it.
     */
    private DevSetStatus devSetStatus; // 设备开启的功能等状态信息
    private Button shutDown; // 关机按钮

    private ImageView iv_device; // 设备头像
    private TextView tv_name; // 设备昵称
    private TextView tv_imei; // 设备IMEI号码
    private TextView tv_location_mode; // 定位模式
    private TextView tv_location_type; // 定位类型
    private TextView tv_address; // 最后位置
    private TextView tv_battery; // 电池电量
    private TextView tv_firmware_version; // 设备固件版本
    private TextView tv_updatting; // 固件更新状态
    private TextView tv_fortify_mode;//设备防护模式
    private TextView tv_tumble;//是否有摔倒报警
    private TextView tv_tumble_mode;//摔倒开关状态
    private TextView tv_signal; //设备信号

    private View rl_icon_device; // 更改昵称等页面
    private View rl_location_mode; // 定位模式页面
    private View rl_search_device;// 一键寻找设备
    private View rl_manager; //家长管理设备
    private View rl_update_image;// 设备固件更新
    private View rl_pedometer;// 计步设置
    private View rl_device_fortify;//设备防护
    private View rl_tumble_setting;//摔倒设置

    private SwipeRefreshLayout swipeRefreshLayout; //刷新布局

    /**
     * Created once in initView with this activity as listener, so every reverse-geocode result
     * arrives in onRegeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;//逆地址编码对象
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // The extra is a JSON string, not an object; before the first fetch returns, only the
        // deviceId of the parsed copy is used, since setData is not called here.
        String jsonData = getIntent().getStringExtra("deviceInfo");
        deviceInfo = new Gson().fromJson(jsonData, DeviceInfo.class);
        initView();
        // Fetches at once, so the page is filled from server data rather than from the copy in the
        // intent.
        getDeviceInfo();
    }

    private void initView() {

        ((TextView) findViewById(R.id.title_bar)).setText(R.string.device_info_string);

        // 头像
        iv_device = (ImageView) findViewById(R.id.iv_device);
        // 名称
        tv_name = (TextView) findViewById(R.id.tv_name);
        // IMEI
        tv_imei = (TextView) findViewById(R.id.tv_imei);
        // 定位模式
        tv_location_mode = (TextView) findViewById(R.id.tv_location_mode);
        // 定位类型
        tv_location_type = (TextView) findViewById(R.id.tv_location_type);
        // 位置信息
        tv_address = (TextView) findViewById(R.id.tv_address);
        // 电池情况
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        // 固件版本号
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        // 更新状态
        tv_updatting = (TextView) findViewById(R.id.tv_updatting);
        //手表信号
        tv_signal = (TextView) findViewById(R.id.tv_signal);

        // 头像、昵称、关联手机等点击弹出
        rl_icon_device = findViewById(R.id.rl_icon_device);
        // Each clickable row and the shut-down button report to onClick, which dispatches on the
        // view id.
        rl_icon_device.setOnClickListener(this);

        // 定位模式
        rl_location_mode = findViewById(R.id.rl_location_mode);
        rl_location_mode.setOnClickListener(this);

         // 寻找设备
        rl_search_device = findViewById(R.id.rl_search_device);
        rl_search_device.setOnClickListener(this);

        // 父母管理设备
        rl_manager = findViewById(R.id.rl_manager);
        rl_manager.setOnClickListener(this);

        //固件更新
        rl_update_image = findViewById(R.id.rl_update_image);

        //计步设置
        rl_pedometer = findViewById(R.id.rl_pedometer);
        rl_pedometer.setOnClickListener(this);

        // 固件更新
        rl_update_image.setOnClickListener(this);

        rl_device_fortify = findViewById(R.id.rl_device_fortify);
        rl_device_fortify.setOnClickListener(this);
        tv_fortify_mode = (TextView) findViewById(R.id.tv_fortify_mode);

        rl_tumble_setting = findViewById(R.id.rl_tumble_setting);
        rl_tumble_setting.setOnClickListener(this);
        tv_tumble_mode = (TextView) findViewById(R.id.tv_tumble_mode);
        tv_tumble = (TextView) findViewById(R.id.tv_tumble);

        shutDown = (Button) findViewById(R.id.shutDown);
        shutDown.setOnClickListener(this);

        // Reverse-geocode requests issued in setData complete asynchronously through the listener
        // set on the next line.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh reruns the same fetch; the spinner is cleared inside its callback, so it
        // stops on success and on failure alike.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceInfo();
            }
        });
    }

    // 设置相应的信息
    private void setData() {

        // 头像
        BitmapUtils.getInstance(this).loadImage(iv_device, deviceInfo.getHeadPic());

        // 名称
        if (TextUtils.isEmpty(deviceInfo.getName())) {
            // Falls back to the IMEI when the nickname is null or empty, so the name field is
            // never blank while an IMEI exists.
            tv_name.setText(deviceInfo.getImei());
        } else {
            tv_name.setText(deviceInfo.getName());
        }

        // IMEI
        tv_imei.setText(deviceInfo.getImei());

        // 定位模式
        if ("SMART".equals(deviceInfo.getLocationMode())) {
            // Only SMART and CUSTOM are mapped; any other mode leaves whatever text the view
            // already had.
            tv_location_mode.setText(R.string.tv_smart_mode);
        } else if ("CUSTOM".equals(deviceInfo.getLocationMode())) {
            // The interval is prefixed to the unit string, e.g. an interval of 10 shows "10"
            // followed by the tv_time_mode text.
            tv_location_mode.setText(deviceInfo.getTimeInterval() + getString(R.string.tv_time_mode));
        }

        // 定位类型
        if (deviceInfo.getLocation() != null) {
            // GPS and WIFI are shown as the raw method value, SITE uses a localized string, and
            // any other method leaves the previous text in place.
            if ("GPS".equals(deviceInfo.getLocation().getReportMethod())) {
                tv_location_type.setText(deviceInfo.getLocation().getReportMethod());
            } else if ("WIFI".equals(deviceInfo.getLocation().getReportMethod())) {
                tv_location_type.setText(deviceInfo.getLocation().getReportMethod());
            } else if ("SITE".equals(deviceInfo.getLocation().getReportMethod())) {
                tv_location_type.setText(R.string.tv_site);
            }
        } else {
            tv_location_type.setText("");
        }

        // 电池情况
        tv_battery.setText(deviceInfo.getDumpenergy() + "%");

        // 位置信息
        if (deviceInfo.getLocation() != null) {
            // The address is not set here: the query asks for the point with a 100 metre radius,
            // and onRegeocodeSearched writes tv_address when the answer arrives.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                    deviceInfo.getLocation().getLatitude(this), deviceInfo
                    .getLocation().getLongitude(this)), 100,
                    GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步回调逆地理编码请求
        } else {
            tv_address.setText(R.string.tv_no_address);
        }
        // 固件版本号
        tv_firmware_version.setText(deviceInfo.getFirmwareEdition());
        // While the status is SETTING, the upgrade row is disabled and the updating label shown,
        // so a second upgrade cannot be started; every other status, including null, is treated
        // like COMPLETE.
        if ("COMPLETE".equals(deviceInfo.getFirmwareUpgradeStatus())) {
            tv_updatting.setVisibility(View.GONE);
            rl_update_image.setEnabled(true);
        } else if ("SETTING".equals(deviceInfo.getFirmwareUpgradeStatus())) {
            tv_updatting.setVisibility(View.VISIBLE);
            rl_update_image.setEnabled(false);
        } else {
            tv_updatting.setVisibility(View.GONE);
            rl_update_image.setEnabled(true);
        }
        //防护模式
        if (devSetStatus != null) {
            // An interval of 0 shows the auto-off text; otherwise minutes are shown, e.g. 30 gives
            // "30" followed by the tv_time_min text.
            if(devSetStatus.getFortifyInterval()==0){
                tv_fortify_mode.setText(R.string.tv_fortify_auto_off);
            }else {
                tv_fortify_mode.setText(devSetStatus.getFortifyInterval() + getString(R.string.tv_time_min));
            }
        }

        //设置信号
        showSignal(deviceInfo.getCsq());

        // The shut-down button appears only for models whose code contains "W"; a pending shutdown
        // flag in setStatus takes precedence, and otherwise the button is enabled only while the
        // device status is ONLINE.
        if (deviceInfo.getDevModel().contains("W")) {
            shutDown.setVisibility(View.VISIBLE);
            if (devSetStatus != null && Utils.hasState(devSetStatus.getSetStatus(), Constant.SHUTDOWN_STATUS)) {
                // 设置关机状态
                shutDown.setEnabled(false);
                shutDown.setText(R.string.tv_shut_down_ing);
            } else {
                // 判断是否显示关机
                if (deviceInfo.getDeviceStatus().equals("ONLINE")) {
                    shutDown.setEnabled(true);
                    shutDown.setText(R.string.tv_shut_down);
                } else {
                    shutDown.setEnabled(false);
                    shutDown.setText(R.string.tv_shut_down_ed);
                }
            }
        } else {
            shutDown.setVisibility(View.GONE);
        }

        // The canFallWarn flag read here is copied onto deviceInfo in getDeviceInfo's callback
        // just before setData runs.
        if(deviceInfo.isCanFallWarn()){
            rl_tumble_setting.setVisibility(View.VISIBLE);
        }else{
            rl_tumble_setting.setVisibility(View.GONE);
        }


        //摔倒开关是否开启
        if(devSetStatus!=null) {
            // Any fall-switch value other than "CLOSE", including null, is shown as open.
            if("CLOSE".equals(devSetStatus.getFallSwitch())){
                tv_tumble_mode.setText(R.string.tv_close);
            }else {
                tv_tumble_mode.setText(R.string.tv_open);
            }
            //是否有摔倒信息
            if(Utils.hasState(devSetStatus.getSetStatus(), Constant.FALL_STATUS)){
                tv_tumble.setVisibility(View.VISIBLE);
                rl_tumble_setting.setClickable(false);
            }else {
                tv_tumble.setVisibility(View.GONE);
                rl_tumble_setting.setClickable(true);
            }
        }

    }

    //设置信号强度
    private void showSignal(int signal){
        // Maps the signal value to one of five strings: above 25 gives item 0, 21 to 25 item 1, 9
        // to 20 item 2, 1 to 8 item 3, and 0 or below item 4; e.g. 22 picks item[1]. The array
        // needs at least five entries.
        String[] item =getResources().getStringArray(R.array.sigal_level_string);
        if(signal>25){
            tv_signal.setText(item[0]);
        }else if(signal>20){
            tv_signal.setText(item[1]);
        }else if(signal>8){
            tv_signal.setText(item[2]);
        }else if(signal>0){
            tv_signal.setText(item[3]);
        }else{
            tv_signal.setText(item[4]);
        }
    }

    // 一键寻找设备
    private void findDevice() {

        // Starts from the common request fields built by Utils, then adds the target device and
        // the BEEP_ON command.
        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        jsonObject.addProperty("command", "BEEP_ON");

        netWorkPostJson(ConnectUrl.FIND_DEVCIE, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {

                    @Override
                    public void result(ResultMessage resultMessage) {
                        // Success shows a fixed toast, CODE_EXECUTING shows the server's own
                        // message, and every other code is reported as a network error.
                        switch (resultMessage.getRetCode()) {
                            case Constant.CODE_SUCCUSS:
                                // 响应成功
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_find_device);
                                break;
                            case Constant.CODE_EXECUTING:
                                Utils.showToast(DeviceInfoActivity.this, resultMessage.getRetMsg());
                                break;
                            default:
                                // 网络引起
                                Utils.showToast(DeviceInfoActivity.this, R.string.network_error);
                                break;
                        }
                    }
                }, false);
    }

    //设备关机
    private void deviceShutDown() {
        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        // Only the deviceId is sent beyond the common fields; the button state changes only after
        // the server answers.
        netWorkPostJson(ConnectUrl.SHUT_DOWN, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {

                    @Override
                    public void result(ResultMessage resultMessage) {
                        // Only success switches the button to its in-progress text and disables
                        // it, matching what setData shows when the shutdown flag is set; the other
                        // codes only show a toast.
                        switch (resultMessage.getRetCode()) {
                            case Constant.CODE_SUCCUSS:
                                // 响应成功
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_shut_down_prompt);
                                shutDown.setText(R.string.tv_shut_down_ing);
                                shutDown.setEnabled(false);
                                break;
                            case Constant.NO_PERMISSION:
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_no_permission);
                                break;
                            case Constant.CODE_EXECUTING:
                                Utils.showToast(DeviceInfoActivity.this, resultMessage.getRetMsg());
                                break;
                            default:
                                // 网络引起
                                Utils.showToast(DeviceInfoActivity.this, R.string.network_error);
                                break;
                        }
                    }
                }, false);
    }

    //提示是否立即更新
    private void showFirmwareUpgradeDialog(){
        // Only the OK position starts the upgrade request; any other position closes the dialog
        // without a request.
        CustomDialog customDialog = new CustomDialog(this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.OK:
                        DeviceFirmwareUpDate();
                        break;
                    default:
                        break;
                }
            }
        });
        customDialog.setContent(getString(R.string.tv_has_Upgrade));
        customDialog.show();
    }

    //检查设备是否有固件更新
    private void findDeviceFirmwareUpgrade(){
        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        // Sends the current firmware edition; a non-empty fwVersion in a successful reply leads to
        // the confirm dialog, an empty one to the already-latest toast.
        jsonObject.addProperty("firmwareEdition", deviceInfo.getFirmwareEdition());

        netWorkPostJson(ConnectUrl.DEVICE_NEWFWVERSION, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {

                    @Override
                    public void result(ResultMessage resultMessage) {
                        // Any code other than success, whatever its cause, is shown as a network
                        // error.
                        if (resultMessage.getRetCode() == Constant.CODE_SUCCUSS) {//请求成功
                            if(!TextUtils.isEmpty(resultMessage.getFwVersion())){
                                showFirmwareUpgradeDialog();
                            }else{
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_better_new);
                            }
                        } else {
                            // 网络引起
                            Utils.showToast(DeviceInfoActivity.this, R.string.network_error);
                        }
                    }
                }, false);
    }

    // 请求设备信息
    private void getDeviceInfo(){

        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        netWorkPostJson(ConnectUrl.DEVICE_INFO, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {
                    @Override
                    public void result(ResultMessage resultMessage) {

                        //关闭刷新
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        switch (resultMessage.getRetCode()) {
                            case Constant.CODE_SUCCUSS:
                                // Both fields are replaced from the same response, so devSetStatus
                                // may become null again if the response lacks it.
                                deviceInfo = resultMessage.getDeviceSummary();
                                devSetStatus = resultMessage.getDevSetStatus();
                                // setData runs only when a summary was returned.
                                if (deviceInfo != null) {
                                    // canFallWarn comes at the top level of the response, not
                                    // inside the summary, so it is copied onto deviceInfo before
                                    // setData reads it.
                                    deviceInfo.setCanFallWarn(resultMessage.isCanFallWarn());
                                    setData();
                                }
                                break;
                            default:
                                Utils.showToast(DeviceInfoActivity.this, R.string.network_error);
                                break;
                        }
                    }
                }, false);
    }

    // 设备固件升级
    private void DeviceFirmwareUpDate() {
        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        netWorkPostJson(ConnectUrl.FIRMWARE_UPGRADE, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {

                    @Override
                    public void result(ResultMessage resultMessage) {
                        switch (resultMessage.getRetCode()) {
                            case Constant.CODE_SUCCUSS:
                                // 响应成功
                                tv_updatting.setVisibility(View.VISIBLE);
                                rl_update_image.setEnabled(false);
                                break;

                            default:
                                // 网络引起
                                Utils.showToast(DeviceInfoActivity.this, R.string.network_error);
                                break;
                        }
                    }
                }, false);
    }

    //设置摔倒防护模式是否开启
    private void setTumbleMode(int status){
        JsonObject jsonObject = Utils.getCommonJsonObject(DeviceInfoActivity.this);
        jsonObject.addProperty("deviceId", deviceInfo.getDeviceId());
        // Carries 1 when the switch is currently CLOSE and 0 otherwise, as computed in onClick.
        jsonObject.addProperty("switchStatus", status);
        netWorkPostJson(ConnectUrl.FALLSWITCH, jsonObject, Utils.getTokenHeader(),
                new ResultListen() {

                    @Override
                    public void result(ResultMessage resultMessage) {

                        switch (resultMessage.getRetCode()) {
                            case Constant.CODE_SUCCUSS:
                                // 响应成功
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_set_prompt);
                                // Success shows the fall flag and locks the row, matching setData
                                // when FALL_STATUS is set; tv_tumble_mode keeps its old text until
                                // the next fetch.
                                tv_tumble.setVisibility(View.VISIBLE);
                                rl_tumble_setting.setClickable(false);
                                break;
                            case Constant.NO_PERMISSION:
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_no_permission);
                                break;
                            case Constant.NONSUPPORT:
                                Utils.showToast(DeviceInfoActivity.this, R.string.tv_nonsupport);
                                break;
                            default:
                                // Codes other than success, no permission and non-support all show
                                // the generic set-failed toast.
                                Utils.showToast(DeviceInfoActivity.this, R.string.set_failed);
                                break;
                        }

                    }
                }, false);
    }


    @Override
    public void onClick(View v) {

        // Rows that open another screen use request code 0, so onActivityResult refetches when
        // they return; the manager row uses 2.
        switch (v.getId()) {

            case R.id.rl_update_image://固件更新
                findDeviceFirmwareUpgrade();
                break;
            case R.id.rl_icon_device:
                Intent intent = new Intent(DeviceInfoActivity.this, ChangeDeviceInfoActivity.class);
                // Passes the current deviceInfo object to the editing screen.
                intent.putExtra("deviceInfo", deviceInfo);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_location_mode:// 定位模式
                // The screens that need devSetStatus refuse to open until a fetch has returned it,
                // and ask the user to refresh instead.
                if(devSetStatus==null){
                    Utils.showToast(this,R.string.pleash_reflesh);
                    return;
                }
                Intent modeIntent = new Intent(DeviceInfoActivity.this, LocationModeActivity.class);
                modeIntent.putExtra("deviceInfo", deviceInfo);
                modeIntent.putExtra("DevSetStatus", devSetStatus);
                startActivityForResult(modeIntent, 0);

                break;
            case R.id.rl_manager:
                Intent managerIntent = new Intent(DeviceInfoActivity.this,ManagerActivity.class);
                managerIntent.putExtra("deviceId",deviceInfo.getDeviceId());
                // Request code 2 does not trigger a refetch on return; a result code of 2 from it
                // closes this page as well.
                startActivityForResult(managerIntent,2);
                break;
            case R.id.rl_search_device:// 一键寻找设备
                findDevice();
                break;
            case R.id.rl_pedometer: //计步设置
                if(devSetStatus==null){
                    Utils.showToast(this,R.string.pleash_reflesh);
                    return;
                }
                Intent pedometerIntent = new Intent(DeviceInfoActivity.this, PedometerActivity.class);
                pedometerIntent.putExtra("deviceId", deviceInfo.getDeviceId());
                pedometerIntent.putExtra("DevSetStatus", devSetStatus);
                startActivityForResult(pedometerIntent, 0);
                break;
            case R.id.rl_tumble_setting://摔倒状态设置
                if(devSetStatus==null){
                    Utils.showToast(this,R.string.pleash_reflesh);
                    return;
                }
                // Sends the opposite of the current switch: 1 when it reads CLOSE, otherwise 0.
                setTumbleMode("CLOSE".equals(devSetStatus.getFallSwitch())?1:0);
                break;
            case R.id.rl_device_fortify: //设备防护模式设置
                if(devSetStatus==null) {
                    Utils.showToast(this,R.string.pleash_reflesh);
                    return;
                }
                Intent fortifyIntent = new Intent(DeviceInfoActivity.this, FortifyModeActivity.class);
                fortifyIntent.putExtra("deviceId", deviceInfo.getDeviceId());
                fortifyIntent.putExtra("DevSetStatus", devSetStatus);
                startActivityForResult(fortifyIntent, 0);
                break;
            case R.id.shutDown:
                // Sends the shutdown request; the button is only enabled by setData when the
                // device is ONLINE and no shutdown is pending.
                deviceShutDown();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 2 from any child screen is passed on to this page's caller with an
        // empty intent, and this page finishes.
        if (resultCode == 2) {
            Intent intent = new Intent();
            setResult(2, intent);
            finish();
        }

        // Request code 0 refetches so the page shows any settings changed in the child screen.
        if(requestCode==0){
            getDeviceInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forward geocoding is never requested here, so this callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode != 1000) {// 1000 is the map SDK's success code: on an error the result is null
            return;
        }
        // This is the only place tv_address receives a real address; it shows the formatted
        // address of the reverse-geocode result.
        tv_address.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }
}
