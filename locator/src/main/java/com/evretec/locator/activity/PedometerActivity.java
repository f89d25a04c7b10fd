/*
 * Shows a device's step counts. On creation it reads the device id and a DevSetStatus from the
 * launching intent, asks the server for the step records, and draws today's count against the
 * target in a gauge, the daily counts in a column chart, and the total and average. Two actions go
 * back to the server: a new target typed into an input dialog, and switching counting on or off
 * after a confirmation dialog. is_open, taken from the switch string, decides both the layout and
 * which switch request the toggle sends; targetStep and tadayStep hold the values the gauge
 * redraws with.
 */
package com.evretec.locator.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.DevSetStatus;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.bean.StepNumbers;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.evretec.locator.view.LineChartView;
import com.evretec.locator.view.MyColumnView;
import com.evretec.locator.view.PedometerView;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 计步器
 */
public class PedometerActivity extends BaseActivity implements LineChartView.SelectItem, View.OnClickListener{
    private PedometerView pedometer_view;
    private TextView total_step, tv_set_target, tv_average_step, tv_open_close, tv_switch_prompt;
    private MyColumnView columnView;
    private View rl_lineChartView;
    private String deviceId, stepSwitch;
    private boolean is_open;
    private StepNumbers[] steps;
    private int tadayStep, targetStep;

    private DevSetStatus devSetStatus;//设置状态及计步开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedometer);
        deviceId = getIntent().getStringExtra("deviceId");
        // The launching intent must carry a DevSetStatus extra, since it is dereferenced on the
        // next line.
        devSetStatus = (DevSetStatus) getIntent().getSerializableExtra("DevSetStatus");
        stepSwitch = devSetStatus.getStepSwitch();
        // With the constant on the left a null switch value does not throw; null or any value
        // other than exactly "CLOSE" counts as on.
        if("CLOSE".equals(stepSwitch)){
            is_open = false;
        }else{
            is_open = true;
        }
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_foot_print);
        pedometer_view = (PedometerView) findViewById(R.id.pedometer_view);
        total_step = (TextView) findViewById(R.id.total_step);
        tv_set_target = (TextView) findViewById(R.id.tv_set_target);
        tv_set_target.setOnClickListener(this);
        tv_average_step = (TextView) findViewById(R.id.tv_average_step);
        tv_open_close = (TextView) findViewById(R.id.tv_open_close);
        tv_open_close.setOnClickListener(this);
        tv_switch_prompt = (TextView) findViewById(R.id.tv_switch_prompt);//开关提示
        rl_lineChartView = findViewById(R.id.rl_lineChartView);
        columnView = (MyColumnView) findViewById(R.id.column);

        // The query is sent before the switch state shapes the layout; setData fills the views
        // only once a reply reports success with at least one record.
        getStepNumber();//获取步伐数

        //处理计步器状态，改变界面
        if(!is_open){
            // With counting off, the chart is removed from the layout (GONE) while the gauge keeps
            // its space (INVISIBLE), and the prompt text takes over.
            rl_lineChartView.setVisibility(View.GONE);
            pedometer_view.setVisibility(View.INVISIBLE);
            tv_switch_prompt.setVisibility(View.VISIBLE);
            // When Utils.hasState reports PEDOMETER_STATUS in the set status, the toggle shows the
            // in-progress text and is made unclickable, so no second switch request can be started
            // from it.
            if(Utils.hasState(devSetStatus.getSetStatus(), Constant.PEDOMETER_STATUS)){
                tv_open_close.setText(R.string.tv_opening_pedometer);
                tv_open_close.setClickable(false);
                tv_switch_prompt.setText(R.string.tv_opening_pedometer_prompt);
            }else{
                tv_open_close.setText(R.string.tv_open_step);
            }
        }else{
            tv_switch_prompt.setVisibility(View.GONE);
            if(Utils.hasState(devSetStatus.getSetStatus(), Constant.PEDOMETER_STATUS)){
                tv_open_close.setText(R.string.tv_closing_pedometer);
                tv_open_close.setClickable(false);
            }else{
                tv_open_close.setText(R.string.tv_off_step);
            }
        }
    }

    /**
     * 设置计步目标值
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_custom);
        final EditText et_content = (EditText) dialog.findViewById(R.id.et_content);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(R.string.step_number);
        et_content.setHint(R.string.step_number_hint);
        TextView dialog_cancle = (TextView) dialog.findViewById(R.id.dialog_cancle);
        TextView dialog_yes = (TextView) dialog.findViewById(R.id.dialog_yes);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt accepts a leading sign, so inputs such as "0" or "-5" pass and
                // are sent as the target; only empty input, non-digits or values outside the int
                // range are turned back here.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.showToast(PedometerActivity.this, R.string.tv_input_no_empty);
                }else{
                    try {
                        // targetStep is overwritten before the request is sent, so it keeps the
                        // typed value whether or not the server accepts it; the gauge is redrawn
                        // only on success.
                        targetStep = Integer.parseInt(content);
                    } catch (NumberFormatException e) {// not a number, or too long for one
                        Utils.showToast(PedometerActivity.this, R.string.step_number_hint);
                        return;
                    }
                    dialog.cancel();
                    setStepNumber(targetStep);
                }
            }
        });
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 设置设备步伐目标数
     */
    private void setStepNumber(final int stepNumber) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("objective", stepNumber);
        netWorkPostJson(ConnectUrl.MODIFY_OBJECTIVE, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage message) {
                if(message.getRetCode() == Constant.CODE_SUCCUSS){
                    Utils.showToast(PedometerActivity.this, R.string.set_success);
                    // tadayStep is the last record's count from setData, or 0 if no records have
                    // been loaded.
                    pedometer_view.setCurrentCount(targetStep, tadayStep);
                }else{
                    Utils.showToast(PedometerActivity.this, R.string.set_failed);
                }
            }
        }, false);
    }

    /**
     * OK asks for the opposite of the current state, 0 to turn counting off when it is on and 1 to
     * turn it on; any other flag does nothing.
     */
    private void showSwitchPrompt(final String content) {
        CustomDialog customDialog = new CustomDialog(this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int flag) {
                switch (flag){
                    case CustomDialog.OK:
                        if(is_open){
                            setStepSwitch(0);
                        }else{
                            setStepSwitch(1);
                        }
                        break;
                }
            }
        });
        customDialog.setContent(content);
        customDialog.show();
    }

    /**
     * On success the activity finishes instead of redrawing, because is_open and the layout here
     * come only from the intent's DevSetStatus; every other code just shows a toast and leaves the
     * screen as it is.
     */
    private void setStepSwitch(final int status) {
        JsonObject obj = Utils.getCommonJsonObject(this);
        obj.addProperty("deviceId", deviceId);
        obj.addProperty("switchStatus", status);
        netWorkPostJson(ConnectUrl.STEPSWITCH, obj, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage message) {
                switch (message.getRetCode()){
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(PedometerActivity.this, R.string.set_success);
                        finish();
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(PedometerActivity.this, R.string.tv_no_permission);
                        break;
                    case Constant.NONSUPPORT:
                        Utils.showToast(PedometerActivity.this, R.string.tv_nonsupport);
                        break;
                    default:
                        Utils.showToast(PedometerActivity.this, R.string.set_failed);
                        break;
                }

            }
        }, false);
    }

    /**
     * 查询步伐
     */
    private void getStepNumber() {
        JsonObject obj = Utils.getCommonJsonObject(this);
        obj.addProperty("deviceId", deviceId);
        netWorkPostJson(ConnectUrl.QUERY_STEP, obj, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage message) {
                // A success with no records leaves the views unfilled without a message, and
                // targetStep then stays 0 unless the dialog has set it.
                if (message.getRetCode() == Constant.CODE_SUCCUSS) {
                    steps = message.getSteps();
                    if(steps!= null && steps.length > 0) {
                        targetStep = message.getObjective();
                        setData(steps);
                    }
                } else {
                    Utils.showToast(PedometerActivity.this, R.string.network_error);
                }
            }
        }, false);
    }

    /**
     * Each record's stepCount string is parsed as an int, so a non-numeric value throws
     * NumberFormatException, and the last record is taken as today. Example: counts 3000, 5000,
     * 4000 give a total of 12000, an average of 4000 and today 4000; with 3000, 5000 the average
     * is 4000 too, and integer division drops any remainder. steps must be non-empty, which
     * getStepNumber checks, or the average divides by zero.
     */
    private void setData(StepNumbers[] steps) {
        ArrayList<Integer> valueList = new ArrayList<>();
        ArrayList<String> timeList = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < steps.length; i++) {
            valueList.add(i, Integer.parseInt(steps[i].getStepCount()));
            total = total + Integer.parseInt(steps[i].getStepCount());
        }
        for (int i = 0; i < steps.length; i++) {
            timeList.add(i, getFormatTime(steps[i].getTime()));
        }
        tadayStep = Integer.parseInt(steps[steps.length - 1].getStepCount());
        pedometer_view.setCurrentCount(targetStep, tadayStep);
        columnView.updateValueData(valueList, timeList);
        total_step.setText(getString(R.string.tv_week_step) + total);
        tv_average_step.setText(getString(R.string.average_step) + (total / steps.length));
    }

    /**
     * 时间戳转时间
     */
    public static String getFormatTime(long time) {
        // The long is boxed and read as milliseconds since the epoch, then formatted as month-day
        // in the default time zone and locale; a new formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        return df.format(time);
    }

    @Override
    public void onSelectItem(int vid, int item) {

    }

    @Override
    public void onClick(View v) {
        // The prompt text names the action that OK will take, matching the choice made in
        // showSwitchPrompt.
        switch (v.getId()){
            case R.id.tv_set_target:
                showDialog();
                break;
            case R.id.tv_open_close:
                if(is_open) {
                    showSwitchPrompt(getString(R.string.tv_off_pedometer));
                }else{
                    showSwitchPrompt(getString(R.string.tv_open_pedometer));
                }
                break;
        }
    }
}
