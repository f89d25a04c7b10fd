/*
 * Shows the devices bound to the signed-in account and lets the user bind a new one, remove one,
 * pick the applied device or reload the list. onCreate wires the views and fetches the list. A
 * typed IMEI from the dialog and a scanned QR code both go to bindDevice, which reloads the list
 * on success. The deviceInfos list is handed to the adapter and re-pushed after each change. The
 * applied device id is kept in Utils and read by sortDevice, which moves that device to the front.
 */
package com.evretec.locator.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.adapter.DeviceAdapter;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.evretec.locator.view.RefreshLayout;
import com.evretec.locator.view.SideListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        SideListView.DelButtonClickListener {

    private ImageView add_btn;
    private Button add_device_btn;
    private SideListView sl_listview;
    private RefreshLayout refreshLayout;

    private DeviceAdapter deviceAdapter;
    /**
     * Positions from the list's click, delete and change callbacks index straight into this list,
     * so it must match what the adapter shows.
     */
    private ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
    /**
     * Recomputed on every getDeviceList call and passed as the last argument of netWorkPostJson;
     * it is false only while the pull-to-refresh spinner is already running.
     */
    private boolean isShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // init must run first, because getDeviceList reads refreshLayout and its result fills the
        // adapter that init creates.
        init();
        getDeviceList();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.device_btn_string);
        add_btn = (ImageView) findViewById(R.id.add_btn);
        add_btn.setVisibility(View.VISIBLE);
        add_btn.setOnClickListener(this);

        sl_listview = (SideListView) findViewById(R.id.sl_listview);
        deviceAdapter = new DeviceAdapter(this, deviceInfos);
        sl_listview.setAdapter(deviceAdapter);
        sl_listview.setOnItemClickListener(this);
        sl_listview.setDelButtonClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        add_device_btn = (Button) findViewById(R.id.add_device_btn);
        add_device_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_btn:
                showInputDialog();
                break;

            case R.id.add_btn:
                Intent intent = new Intent(this, QRCodeActivity.class);
                // Request code 0 is also used when opening DeviceInfoActivity, so onActivityResult
                // tells the cases apart only by resultCode.
                startActivityForResult(intent, 0);
                break;
        }
    }

    private void showInputDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_custom);

        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(R.string.tv_imei_hint);
        final EditText et_content = (EditText) dialog.findViewById(R.id.et_content);
        et_content.setHint(R.string.tv_input_imei);
        // Number-only input keeps letters out, but length is still checked on confirm.
        et_content.setInputType(InputType.TYPE_CLASS_NUMBER);

        final TextView dialog_cancle = (TextView) dialog.findViewById(R.id.dialog_cancle);
        final TextView dialog_yes = (TextView) dialog.findViewById(R.id.dialog_yes);

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are dropped before the length check, so "
                // 123456789012345 " passes as 15 digits.
                String code = et_content.getText().toString().trim();
                // an IMEI has 15 digits
                if (!TextUtils.isEmpty(code) && code.length() == 15) {
                    String imsi = "";
                    // A typed IMEI carries no IMSI, so an empty string is sent in its place.
                    bindDevice(code, imsi);
                } else {
                    Utils.showToast(DeviceActivity.this, R.string.tv_imei_error);
                }
                // The dialog closes after both a valid and an invalid entry, so a wrong IMEI means
                // reopening it.
                dialog.cancel();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    private void getDeviceList() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        // Only one request is made, for page 0 with up to 50 devices; onLoad does nothing, so
        // devices past the first page are not fetched.
        jsonObject.addProperty("pageSize", 50);
        jsonObject.addProperty("pageNo", 0);
        if (!refreshLayout.isRefreshing()) {
            isShowDialog = true;
        } else {
            isShowDialog = false;
        }

        netWorkPostJson(ConnectUrl.DEVICE_LIST, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                // The spinner is stopped before the return code is checked, so it also stops when
                // the request fails.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // The list is cleared before the empty check, so an empty answer empties
                        // the screen; sortDevice then pushes the empty list to the adapter.
                        deviceInfos.clear();
                        if (resultMessage.getDevices() == null ||
                                resultMessage.getDevices().length == 0) {
                            Utils.showToast(DeviceActivity.this, R.string.tv_no_bund_device);
                            sortDevice();
                            return;
                        }

                        // With exactly one device, that device becomes the applied one
                        // automatically; with several, the stored id is kept.
                        if (resultMessage.getDevices() != null && resultMessage.getDevices().length == 1) {
                            Utils.setApplyDeviceId(resultMessage.getDevices()[0].getDeviceId());
                        }
                        deviceInfos.addAll(Arrays.asList(resultMessage.getDevices()));
                        sortDevice();
                        break;

                    default:
                        break;
                }
            }

        }, isShowDialog);
    }


    /**
     * The IMEI also serves as the device's first name. Success reloads the whole list instead of
     * adding the device locally. An already bound device gets its own message.
     */
    private void bindDevice(final String imei, String imsi) {
        final JsonObject jsonObject = Utils.getCommonJsonObject(this);
        JsonObject deviceJson = new JsonObject();
        deviceJson.addProperty("imei", imei);
        deviceJson.addProperty("name", imei);
        deviceJson.addProperty("imsi", imsi);
        jsonObject.add("deviceInfo", deviceJson);
        netWorkPostJson(ConnectUrl.BUND_DEVICE, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        getDeviceList();
                        Utils.showToast(DeviceActivity.this, R.string.bund_success);
                        break;

                    case Constant.DEVICE_ALREADY_BUND:
                        Utils.showToast(DeviceActivity.this, R.string.bund_authorize);
                        break;

                    default:
                        Utils.showToast(DeviceActivity.this, R.string.bund_failed);
                        break;
                }
            }
        });
    }

    /**
     * Removes the device on the server and, on success, from the local list, then moves the
     * applied id if needed.
     */
    private void deleteDevice(final String deviceId) {
        final JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        netWorkPostJson(ConnectUrl.DEL_DEVICE, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // found by its id: the list may have been reloaded or reordered since the dialog
                        for (int i = deviceInfos.size() - 1; i >= 0; i--) {
                            if (deviceInfos.get(i).getDeviceId().equals(deviceId)) {
                                deviceInfos.remove(i);
                            }
                        }
                        // If the deleted device was the applied one, the first remaining device
                        // takes its place; for example, list [A, B, C] with A applied becomes [B,
                        // C] with B applied. An empty list clears the applied id.
                        if (deviceInfos.size() > 0) {
                            if(deviceId.equals(Utils.getApplyDeviceId())){
                                Utils.setApplyDeviceId(deviceInfos.get(0).getDeviceId());
                            }
                        } else {
                            Utils.setApplyDeviceId(null);
                        }
                        // The list is pushed to the adapter directly; the removal does not call
                        // sortDevice.
                        deviceAdapter.setDeviceInfos(deviceInfos);
                        deviceAdapter.notifyDataSetChanged();
                        Utils.showToast(DeviceActivity.this, R.string.delete_success);
                        break;

                    case Constant.NO_PERMISSION:
                        Utils.showToast(DeviceActivity.this, R.string.no_delete_permission);
                        break;
                    default:
                        Utils.showToast(DeviceActivity.this, R.string.delete_failed);
                        break;
                }
            }
        });
    }

    // moves the currently applied device to the top of the list
    private void sortDevice() {
        // Only the first match is moved. For example, [A, B, C] with C applied becomes [C, A, B].
        // If no id matches, the order stays as it is.
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo deviceInfo = deviceInfos.get(i);
            if (deviceInfo.getDeviceId().equals(Utils.getApplyDeviceId())) {
                deviceInfos.remove(i);
                deviceInfos.add(0, deviceInfo);
                break;
            }
        }
        // The adapter is refreshed even when nothing moved, and callers rely on this to redraw
        // after changing the list.
        deviceAdapter.setDeviceInfos(deviceInfos);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The position is stored when the dialog opens and read again when OK is pressed. Any other
     * button does nothing.
     */
    private void showIsDeleteDialog(final int index) {
        CustomDialog customDialog = new CustomDialog(this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.OK:
                        // A position is turned into an id here; deleteDevice works with the id
                        // from then on.
                        deleteDevice(deviceInfos.get(index).getDeviceId());
                        break;
                }
            }
        });
        customDialog.setContent(getResources().getString(R.string.tv_delete_prompt));
        customDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries the scanned text under "qr_code_string".
        if (resultCode == 1) {
            String code = data.getStringExtra("qr_code_string");
            if (!TextUtils.isEmpty(code)) {
                // the QR code holds either "imei;imsi" or a bare IMEI
                String[] codes = code.split(";");
                // Exactly two parts are taken as IMEI and IMSI, and that IMEI gets no length
                // check. Text with three or more parts, such as "x;y;z", falls through to the
                // 15-character test on the whole string and fails it.
                if (codes != null && codes.length == 2) {
                    String imei = code.split(";")[0];
                    String imsi = code.split(";")[1];
                    bindDevice(imei, imsi);
                } else if (code.length() == 15) {
                    String imsi = "";
                    bindDevice(code, imsi);
                } else {
                    Utils.showToast(this, R.string.tv_imei_error);
                }
            } else {
                Utils.showToast(this, R.string.tv_imei_error);
            }

        }

        // Any activity started here that returns result code 2 causes a full reload of the list.
        if (resultCode == 2) {
            getDeviceList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry at this position shows a message instead of opening the details screen.
        if (deviceInfos.get(position) != null) {
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            // The device is passed on as Gson JSON under "deviceInfo", so the receiving screen
            // must read it with the same field names.
            intent.putExtra("deviceInfo", new Gson().toJson(deviceInfos.get(position)));
            startActivityForResult(intent, 0);
        } else {
            Utils.showToast(this, R.string.device_no_data);
        }
    }

    @Override
    public void onRefresh() {
        getDeviceList();
    }

    /**
     * Left empty: the list is loaded in one page, so loading more has nothing to fetch.
     */
    @Override
    public void onLoad() {
    }

    @Override
    public void clickDelete(int position) {
        showIsDeleteDialog(position);
    }

    /**
     * Changes the applied device only on this device, with no server call, and reorders the list
     * so the chosen device comes first.
     */
    @Override
    public void clickChange(int position) {
        Utils.setApplyDeviceId(deviceInfos.get(position).getDeviceId());
        sortDevice();

    }
}
