/*
 * Lists pending attention verification requests and lets the user accept or refuse each one. The
 * list is loaded on create and on pull-to-refresh. An accept or refuse tap in a row reaches
 * setAuthorize through the adapter callback; setAuthorize posts the decision and, on success,
 * reloads the list. attentionVerifies is the list shared with the adapter, and each successful
 * load replaces its contents.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.adapter.AttentionAdapter;
import com.evretec.locator.bean.AttentionVerify;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.RefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 授权管理
 */

public class AuthorizeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private AttentionAdapter attentionAdapter;
    /**
     * Set by each load just before it posts, from whether a pull-to-refresh started that load.
     */
    private boolean isShowDialog;
    /**
     * Passed to the adapter at construction and again after every successful load.
     */
    private ArrayList<AttentionVerify> attentionVerifies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        initView();
        getAuthorizeList();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_authorize_manager);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        // CANCLE maps to refusing (confirmValue false) and YES to accepting (true); any other
        // click type is ignored.
        attentionAdapter = new AttentionAdapter(this, attentionVerifies, new AttentionAdapter.ClickListen() {
            @Override
            public void click(int clickType, String id) {
                switch (clickType) {
                    case AttentionAdapter.ClickListen.CANCLE:
                        setAuthorize(id, false);
                        break;
                    case AttentionAdapter.ClickListen.YES:
                        setAuthorize(id, true);
                        break;
                }
            }
        });
        listView.setAdapter(attentionAdapter);
        refreshLayout.setOnRefreshListener(this);
    }

    private void getAuthorizeList() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);

        // A dialog is shown only when no pull-to-refresh spinner is running. A swipe therefore
        // gets the layout's spinner alone, while the first load and the reloads after setAuthorize
        // get the dialog.
        if (!refreshLayout.isRefreshing())
            isShowDialog = true;
        else
            isShowDialog = false;
        netWorkPostJson(ConnectUrl.ATTENTION_VERIFY, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                // The spinner is stopped before the code is checked, so it also stops on a
                // non-success code.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS://成功
                        // The list is cleared only on success, so a failed load keeps the previous
                        // rows; a null array from the server leaves the list empty.
                        attentionVerifies.clear();
                        if (resultMessage.getAttentionVerifys() != null)
                            attentionVerifies.addAll(Arrays.asList(resultMessage.getAttentionVerifys()));
                        attentionAdapter.setAttentionVerifys(attentionVerifies);
                        attentionAdapter.notifyDataSetChanged();
                        break;
                    default://失败
                        break;
                }
            }
        }, isShowDialog);
    }

    private void setAuthorize(String verifyId, boolean confirmValue) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("verifyId", verifyId);
        jsonObject.addProperty("confirmValue", confirmValue);
        // Uses the overload that shows the progress dialog; on success the reload is started
        // before the toast, and a failed request leaves the list as it was.
        netWorkPostJson(ConnectUrl.OPERATE_ATTENTION, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS://成功
                        getAuthorizeList();
                        Utils.showToast(AuthorizeActivity.this, R.string.operate_success);
                        break;
                    default://失败
                        Utils.showToast(AuthorizeActivity.this, R.string.operate_failed);
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getAuthorizeList();
    }

    @Override
    public void onLoad() {

    }
}
