/*
 * Lists the fences of one device, whose id arrives in the intent, and lets the user add, edit or
 * delete them. getRailList loads the list at start, on pull-to-refresh, after a successful delete
 * and on every return from RailActivity, then hands the new list to the adapter. Tapping a row
 * opens RailActivity with that fence, and the add button opens it empty. The swipe delete button
 * asks for confirmation before delRail runs.
 */
package com.evretec.locator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.adapter.RailAdapter;
import com.evretec.locator.bean.RailInfo;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.evretec.locator.view.RefreshLayout;
import com.evretec.locator.view.SideListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 电子围栏页面
 */

public class RailManagerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

//===================================全部变量===========================================================

    private ArrayList<RailInfo> railInfos = new ArrayList<>();

    /**
     * Shares railInfos with this screen; each reload passes the new list through setRailInfos, so
     * row positions and railInfos.get(position) stay in step.
     */
    private RailAdapter railAdapter;

    private TextView tv_add_btn;
    private SideListView sl_listview;
    private RefreshLayout refreshLayout;
    private String deviceId;
    /**
     * Holds the last argument that getRailList passes to netWorkPostJson: true for loads not
     * started by pull-to-refresh.
     */
    private boolean isShowDialog;

//===================================重写父类方法===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rail_manager);
        // Sent with every list and delete request, while RailActivity reads the device id from
        // Utils.getDeviceInfo() instead.
        deviceId = getIntent().getStringExtra("deviceId");
        init();
        getRailList();
    }

    /**
     * 初始化
     */
    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_rail_manager);
        tv_add_btn = (TextView) findViewById(R.id.tv_add_btn);
        tv_add_btn.setVisibility(View.VISIBLE);
        tv_add_btn.setOnClickListener(this);

        sl_listview = (SideListView) findViewById(R.id.sl_listview);
        sl_listview.setOnItemClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        railAdapter = new RailAdapter(this, railInfos);
        sl_listview.setAdapter(railAdapter);

        // Only the delete action of the sliding row is used; clickChange is left empty.
        sl_listview.setChangeBtnVisible(false);
        sl_listview.setDelButtonClickListener(new SideListView.DelButtonClickListener() {
            @Override
            public void clickDelete(int position) {
                showDelDialog(railInfos.get(position).getRailId(), railInfos.get(position).getRailName());
            }

            @Override
            public void clickChange(int position) {

            }
        });
    }

    /**
     * 获取电子围栏列表
     */
    private void getRailList() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("deviceId", deviceId);
        // A pull-to-refresh already shows its own indicator, so only other loads set isShowDialog.
        if (!refreshLayout.isRefreshing()) {
            isShowDialog = true;
        } else {
            isShowDialog = false;
        }
        netWorkPostJson(ConnectUrl.RAIL_LIST, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {

                // The refresh indicator is stopped for every return code, so a failed reload does
                // not leave it spinning; on any code other than success the old list stays.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // A null list empties the adapter, and a toast is shown.
                        railInfos = resultMessage.getRailInfos();
                        if (railInfos == null) {
                            railInfos = new ArrayList<>();
                            Utils.showToast(RailManagerActivity.this, R.string.tv_no_rail);
                        }
                        railAdapter.setRailInfos(railInfos);
                        railAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }, isShowDialog);
    }

    /**
     * 删除电子围栏
     *
     * @param railId
     */
    private void delRail(String railId) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("railId", railId);
        jsonObject.addProperty("deviceId", deviceId);
        netWorkPostJson(ConnectUrl.DEL_RAIL, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        Utils.showToast(RailManagerActivity.this, R.string.delete_success);
                        // Reloads the list from the server rather than removing the row locally.
                        getRailList();
                        break;
                    case Constant.NO_PERMISSION:
                        Utils.showToast(RailManagerActivity.this, R.string.no_delete_permission);
                        break;
                    default:
                        Utils.showToast(RailManagerActivity.this, R.string.delete_failed);
                        break;
                }
            }
        });
    }

//===================================点击事件部分===========================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_btn:
                Intent addIntent = new Intent(RailManagerActivity.this, RailActivity.class);
                // Request code 0 is never checked, because onActivityResult reloads on any return.
                startActivityForResult(addIntent, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(RailManagerActivity.this, RailActivity.class);
        // The fence is passed as a Serializable extra, which RailActivity reads back with
        // getSerializableExtra.
        intent.putExtra("railInfo", railInfos.get(position));
        startActivityForResult(intent, 0);
    }

    /**
     * 显示删除电子围栏对话框
     *
     * @param railId
     * @param railName
     */
    private void showDelDialog(final String railId, String railName) {
        CustomDialog customDialog = new CustomDialog(this, new CustomDialog.OnClickCallback() {

            @Override
            public void OnClick(int item) {
                switch (item) {
                    case CustomDialog.OK:
                        // Only the OK item deletes; any other item does nothing here.
                        delRail(railId);
                        break;
                }
            }
        });
        customDialog.setContent(getString(R.string.tv_is_delect_rail) + railName);
        customDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RailActivity finishes without setting a result, so the list is reloaded whatever the
        // result code, including after Back with no change.
        getRailList();
    }

    @Override
    public void onRefresh() {
        getRailList();
    }
}
