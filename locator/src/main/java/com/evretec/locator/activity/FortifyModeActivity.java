/*
 * Lets the user pick an automatic fortify interval for one device and trigger fortification. The
 * device id and a DevSetStatus snapshot come from the intent. initView checks the radio button
 * whose value matches the stored interval, and when the status has AUTO_FORTIFY_STATUS it shows a
 * notice and makes all seven buttons unclickable. Checking a different button posts
 * FORTIFY_INTERVAL with the matching value and closes the screen on success. Tapping
 * rl_device_fortify posts SET_FORTIFY, with each reply code mapped to a toast.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.DevSetStatus;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class FortifyModeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radios;
    private TextView tv_fortify_setting;
    private View rl_device_fortify;
    /**
     * Starts at 0 and keeps the last matched index, so an id not found in ids resends the
     * previously matched value.
     */
    private int checkedIndex;
    private String deviceId;
    private DevSetStatus devSetStatus;
    /**
     * These are parallel arrays: ids[i] is the button for times[i], so R.id.three sends 10 and
     * close_fortify sends 0. Both must keep the same length and order.
     */
    private int[] ids = {R.id.close_fortify, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six};
    private int[] times = {0, 1, 5, 10, 15, 30, 60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortify_mode);
        deviceId = getIntent().getStringExtra("deviceId");
        // devSetStatus is dereferenced in initView, so the intent must carry this extra.
        devSetStatus = (DevSetStatus) getIntent().getSerializableExtra("DevSetStatus");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_fortify);
        radios = (RadioGroup) findViewById(R.id.radios);
        tv_fortify_setting = (TextView) findViewById(R.id.tv_fortify_setting);
        rl_device_fortify = findViewById(R.id.rl_device_fortify);
        // If the stored interval matches no entry, no button is checked. This runs before the
        // listener is attached below, so checking the initial button does not send a request.
        for (int i = 0; i < times.length; i++) {
            if (times[i] == devSetStatus.getFortifyInterval()) {
                ((RadioButton) findViewById(ids[i])).setChecked(true);
            }
        }

        // While auto-fortify is active, the choices are locked and the notice is shown; otherwise
        // the buttons stay clickable.
        if (Utils.hasState(devSetStatus.getSetStatus(), Constant.AUTO_FORTIFY_STATUS)) {//处于设防中
            tv_fortify_setting.setVisibility(View.VISIBLE);
            for (int i = 0; i < times.length; i++) {
                ((RadioButton) findViewById(ids[i])).setClickable(false);
            }
        } else {
            tv_fortify_setting.setVisibility(View.GONE);
            for (int i = 0; i < times.length; i++) {
                ((RadioButton) findViewById(ids[i])).setClickable(true);
            }
        }
        radios.setOnCheckedChangeListener(this);

        rl_device_fortify = findViewById(R.id.rl_device_fortify);
        rl_device_fortify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFortify();
            }
        });
    }

    /**
     * Sends only the device id. A CODE_EXECUTING reply shows the server's own message instead of a
     * fixed string.
     */
    private void setFortify() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        netWorkPostJson(ConnectUrl.SET_FORTIFY, jsonObject, Utils.getTokenHeader(), new ResultListen() {

            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(FortifyModeActivity.this, R.string.tv_fortify_device);
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(FortifyModeActivity.this, R.string.tv_no_permission);
                        break;
                    case Constant.NONSUPPORT:
                        Utils.showToast(FortifyModeActivity.this, R.string.tv_nonsupport);
                        break;
                    case Constant.CODE_EXECUTING:
                        Utils.showToast(FortifyModeActivity.this, resultMessage.getRetMsg());
                        break;
                    default:
                        Utils.showToast(FortifyModeActivity.this, R.string.network_error);
                        break;

                }
            }
        }, false);
    }

    /**
     * The interval goes to the server as timeInterval, taken from times by the checked index.
     */
    private void setDeviceFortifyMode(int time) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("timeInterval", time);
        netWorkPostJson(ConnectUrl.FORTIFY_INTERVAL, jsonObject, Utils.getTokenHeader(), new ResultListen() {

            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // Only a successful interval change closes the screen. Errors leave it
                        // open with the new button still checked.
                        FortifyModeActivity.this.finish();
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(FortifyModeActivity.this, R.string.tv_no_permission);
                        break;
                    case Constant.NONSUPPORT:
                        Utils.showToast(FortifyModeActivity.this, R.string.tv_nonsupport);
                        break;
                    default:
                        Utils.showToast(FortifyModeActivity.this, R.string.network_error);
                        break;

                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id back to its index, then sends the paired interval.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checkedId) {
                checkedIndex = i;
                break;
            }
        }
        setDeviceFortifyMode(times[checkedIndex]);
    }

}
