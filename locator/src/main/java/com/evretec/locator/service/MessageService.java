/*
 * Polls a server every 20 seconds from a Timer thread for as long as the service lives. When a
 * device id is stored, each tick posts a signed JSON request for that device's summary, makes one
 * local notification per returned notice and stores the summary. Without an id, the tick asks for
 * the bound-device list, stores the first device's id and fetches its summary at once. The fields
 * deviceInfo and notifys are written from network callbacks, and onDestroy cancels the timer so no
 * further tick starts.
 */
package com.evretec.locator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evretec.locator.R;
import com.evretec.locator.bean.DeviceInfo;
import com.evretec.locator.bean.Notify;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.NetCallBackUtil;
import com.evretec.locator.utils.OkhttpUtil;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

//定时获取设备状态和通知
public class MessageService extends Service {

    private Timer timer = new Timer();
    private TimerTask task;
    private DeviceInfo deviceInfo;
    private Notify[] notifys;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Locator", "onStartCommand service");
        if (task != null) {// already polling: a further start adds no second task
            return super.onStartCommand(intent, flags, startId);
        }
        task = new TimerTask() {
            @Override
            public void run() {
                if (Utils.getApplyDeviceId() != null) {
                    //当前有绑定过的设备时，循环轮询获取该设备状态和通知信息
                    getDeviceInfo();
                } else {
                    getDeviceList();
                }
            }
        };
        // No initial delay and a 20000 ms period: the first poll runs immediately, the next ones
        // after 20 s, 40 s and so on.
        timer.schedule(task, 0, 20000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("Locator", "onDestroy service");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }

    private void getDeviceInfo() {
        JsonObject bodyJo = Utils.getCommonJsonObject(this);
        bodyJo.addProperty(Constant.DEVICE_ID, Utils.getApplyDeviceId());
        // The signature is computed over the body before the sign property is added, so it covers
        // the common fields and deviceId but not itself; adding sign first would change the signed
        // text.
        String sign = Utils.sign(bodyJo.toString());
        bodyJo.addProperty(Constant.SIGN, sign);
        OkhttpUtil.okHttpPostJson(ConnectUrl.DEVICE_INFO, bodyJo.toString(), Utils.getTokenHeader(), new NetCallBackUtil.CallBackString() {
            // A failed request is dropped here; the next 20 s tick simply sends a new one.
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.i("Locator", response);
                ResultMessage resultMessage = Utils.getResult(response);
                // Only retCode 0 is acted on; a reply that does not parse into a ResultMessage, or
                // any other code, leaves both fields and the stored summary as they were.
                if (resultMessage != null && resultMessage.getRetCode() == Constant.CODE_SUCCUSS) {
                    deviceInfo = resultMessage.getDeviceSummary();
                    //获取通知信息成功时，推送本地通知
                    notifys = resultMessage.getNotifys();
                    if (notifys != null && notifys.length > 0) {
                        for (int i = 0; i < notifys.length; i++) {
                            // Notices typed ATTENTION get the authorization title and every other
                            // type gets the device title, so a reply with three notices makes
                            // three showNotification calls on every successful poll.
                            if (notifys[i].getNotifyType().equals("ATTENTION")) {
                                Utils.showNotification(getApplicationContext(), getString(R.string.tv_authorize_notify), notifys[i].getContent());
                            } else {
                                Utils.showNotification(getApplicationContext(), getString(R.string.tv_device_notify), notifys[i].getContent());
                            }
                        }
                    }
                    // The summary is stored only when the reply carries one, so a success reply
                    // without it keeps whatever was stored before.
                    if (deviceInfo != null)
                        Utils.setDeviceInfo(deviceInfo);
                }
            }
        });
    }

    private void getDeviceList() {
        JsonObject bodyJo = Utils.getCommonJsonObject(this);
        // Asks for page 0 with a page size of 5; only the first entry of that page is used below.
        bodyJo.addProperty(Constant.PAGESIZE, 5);
        bodyJo.addProperty(Constant.PAGENO, 0);
        String sign = Utils.sign(bodyJo.toString());
        bodyJo.addProperty(Constant.SIGN, sign);
        OkhttpUtil.okHttpPostJson(ConnectUrl.DEVICE_LIST, bodyJo.toString(), Utils.getTokenHeader(), new NetCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.i("Locator", response);
                ResultMessage resultMessage = Utils.getResult(response);
                if (resultMessage == null) {
                    return;
                }

                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // With no bound devices nothing is stored, so the next tick asks for the
                        // list again.
                        if (resultMessage.getDevices() == null || resultMessage.getDevices().length == 0) {//没有绑定设备

                        } else {
                            // The first listed device becomes the polled one, and its summary is
                            // fetched right away instead of after up to 20 s.
                            Utils.setApplyDeviceId(resultMessage.getDevices()[0].getDeviceId());
                            getDeviceInfo();
                        }
                        break;
                }
            }
        });
    }
}
