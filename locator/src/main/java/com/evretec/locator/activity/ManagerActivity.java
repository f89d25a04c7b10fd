/*
 * Shows the users linked to one device and lets the viewer hand over management or remove a link.
 * The device id comes from the launching Intent, and the list is fetched from the server into a
 * list that the adapter also holds. Each row's callbacks open a confirmation dialog. On OK the
 * dialog sends one POST. A success either reloads the list through getUserdevrelation or closes
 * the screen with result code 2, depending on the action and the viewer's rights.
 */
package com.evretec.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.adapter.ManagerAdapter;
import com.evretec.locator.bean.ManagerAndAttention;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.evretec.locator.view.RefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

public class ManagerActivity extends BaseActivity {
    /**
     * One list instance is shared with ManagerAdapter. It is cleared and refilled in place, never
     * reassigned, so the adapter and the activity keep pointing at the same rows.
     */
    private ArrayList<ManagerAndAttention> managerAndAttentions = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private ManagerAdapter managerAdapter;
    private ListView listView;
    /**
     * Read once in onCreate and used only for the list query. The dialogs and requests below get
     * their device id from the clicked row instead.
     */
    private String deviceId;
    /**
     * Recomputed before every list request and passed as the last argument of netWorkPostJson.
     */
    private boolean isShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        // No default is applied. Whatever the caller stored under "deviceId" is sent as is.
        deviceId = getIntent().getStringExtra("deviceId");

        // init must come first: getUserdevrelation reads refreshLayout, and its callback updates
        // managerAdapter.
        init();

        getUserdevrelation();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_manager);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        // Row callbacks feed the two dialogs. The transfer path ignores isPermissions, while the
        // unbind path passes it on because it decides both the prompt and the request.
        managerAdapter = new ManagerAdapter(this, managerAndAttentions, new ManagerAdapter.ClickListen() {
            @Override
            public void changeManageClick(String transferuserId, String deviceId,
                                          String transferuserName, boolean isPermissions) {

                showTransferBindDialog(transferuserId, deviceId, transferuserName);
            }

            @Override
            public void unbindClick(String userId, String deviceId, String transferuserName, boolean isPermissions) {
                showUnfollowDialog(userId, deviceId, isPermissions);
            }
        });
        listView.setAdapter(managerAdapter);
        // A pull-to-refresh reruns the same device query.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserdevrelation();
            }
        });
    }

    /**
     * Loads the user-device relations for deviceId and replaces the whole list on success.
     */
    private void getUserdevrelation() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);

        // The flag is false only when a pull-to-refresh started this call. Calls from onCreate and
        // from the success handlers below pass true.
        if (!refreshLayout.isRefreshing()) {
            isShowDialog = true;
        } else {
            isShowDialog = false;
        }
        netWorkPostJson(ConnectUrl.USER_DEVRELATION, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                // The spinner is stopped before the result code is checked, so it also ends when
                // the request fails.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Only success is handled. Any other code leaves the current rows in place and
                // shows no message.
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // Clearing before the null check means a missing relation array gives an
                        // empty list, not stale rows.
                        managerAndAttentions.clear();
                        if (resultMessage.getUserDevRelation()!=null){
                            managerAndAttentions.addAll(Arrays.asList(resultMessage.getUserDevRelation()));
                        }
                        managerAdapter.setManagerAndAttentions(managerAndAttentions);
                        managerAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }, isShowDialog);
    }

    /**
     * 取消关注（解除绑定）
     */
    private void setUnfollow(final String userId, final String deviceId, final boolean isPermissions) {
        // Removes the link between userId and deviceId through CANCEL_ATTENTION. A failure shows
        // the delete-failed toast and keeps the screen open.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("transferUserId", userId);
        netWorkPostJson(ConnectUrl.CANCEL_ATTENTION, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // With permission the viewer removed someone else, so the list is
                        // reloaded. Without it the viewer removed their own link, so the screen
                        // closes with result code 2.
                        if (isPermissions) {//有权限的人
                            getUserdevrelation();
                        } else {//没有权限的人
                            // The stored apply device id is cleared only when it equals the
                            // removed device. The null check comes first so equals is never called
                            // on null.
                            if (Utils.getApplyDeviceId() != null
                                    && Utils.getApplyDeviceId().equals(deviceId)) {
                                Utils.setApplyDeviceId(null);
                            }
                            Intent intent = new Intent();
                            setResult(2, intent);
                            finish();
                        }
                        break;
                    default:
                        Utils.showToast(ManagerActivity.this, R.string.delete_failed);
                        break;
                }
            }
        });
    }

    /**
     * 把设备管理权转让给指定用户
     */
    private void setTransferBind(String deviceId, String transferuserId) {
        // Sends a TRANSFER_BIND request that moves management of deviceId to transferuserId. On
        // success the list is reloaded so the rows show the new roles.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("transferUserId", transferuserId);
        netWorkPostJson(ConnectUrl.TRANSFER_BIND, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        getUserdevrelation();
                        break;
                    default:
                        Utils.showToast(ManagerActivity.this,R.string.operate_failed);
                        break;
                }
            }
        });
    }

    /**
     * 转让绑定
     */
    private void showTransferBindDialog(final String transferuserId, final String deviceId, String transferuserName) {
        // CANCLE does nothing. Only OK sends the transfer.
        CustomDialog customDialog = new CustomDialog(ManagerActivity.this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.CANCLE:
                        break;
                    case CustomDialog.OK:
                        setTransferBind(deviceId, transferuserId);
                        break;
                }
            }
        });
        // The prompt text and the user's name are joined directly, with no separator added.
        customDialog.setContent(getString(R.string.tv_dialog_prompt) + transferuserName);
        customDialog.show();
    }

    /**
     * 解除/删除绑定
     */
    private void showUnfollowDialog(final String userId, final String deviceId, final boolean isPermissions) {
        // Three cases. The viewer's own row with permission gives prompt1, and OK deletes the
        // whole device. Someone else's row with permission gives prompt2, and OK unfollows that
        // user, then the list reloads. No permission gives prompt3, and OK unfollows with
        // isPermissions false, so the screen closes on success.
        String content;
        if (userId.equals(Utils.getUserInfo().getUserId()) && isPermissions) {//自己是管理员删除设备
            content = getString(R.string.tv_dialog_prompt1);
        } else if (isPermissions) {//管理员解除其它人的绑定
            content = getString(R.string.tv_dialog_prompt2);
        } else {//自己解除绑定
            content = getString(R.string.tv_dialog_prompt3);
        }
        CustomDialog customDialog = new CustomDialog(ManagerActivity.this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.CANCLE:
                        break;
                    case CustomDialog.OK:
                        // Repeats the test used to pick the prompt, so the action taken always
                        // matches the text shown.
                        if (userId.equals(Utils.getUserInfo().getUserId()) && isPermissions) {
                            deleteDevice(deviceId);
                        } else {
                            setUnfollow(userId, deviceId, isPermissions);
                        }
                        break;
                }
            }
        });
        customDialog.setContent(content);
        customDialog.show();
    }

    /**
     * 删除设备
     */
    private void deleteDevice(String deviceId) {
        // Deletes the device through DEL_DEVICE. On success it shows a toast and closes with
        // result code 2, the same code the self-unbind path uses.
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);

        netWorkPostJson(ConnectUrl.DEL_DEVICE, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(ManagerActivity.this,R.string.delete_success);
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                        break;
                    // A missing-permission code gets its own message, and the screen stays open.
                    case Constant.NO_PERMISSION://没有管理权限
                        Utils.showToast(ManagerActivity.this,R.string.no_delete_permission);
                        break;
                    default:
                        Utils.showToast(ManagerActivity.this,R.string.delete_failed);
                        break;
                }
            }
        });
    }
}
