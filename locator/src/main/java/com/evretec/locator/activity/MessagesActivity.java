/*
 * Lists the user's notifications and lets a row be deleted after a confirmation dialog. The list
 * is fetched on start and on pull-to-refresh, and it is replaced in place in a list the adapter
 * shares. A delete records the row position in a field before the request. The success callback
 * then removes that row locally instead of fetching the list again.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.adapter.MessagesAdapter;
import com.evretec.locator.bean.Notify;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;
import com.evretec.locator.view.CustomDialog;
import com.evretec.locator.view.RefreshLayout;
import com.evretec.locator.view.SideListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

public class MessagesActivity extends BaseActivity {
    /**
     * One list is shared with MessagesAdapter. It is always cleared or mutated in place, then
     * handed back to the adapter and followed by notifyDataSetChanged.
     */
    private ArrayList<Notify> notifies = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private MessagesAdapter messagesAdapter;
    private SideListView listView;
    /**
     * Set in the dialog's OK handler just before deleteMessage is called, and read in its success
     * callback to know which row to drop.
     */
    private int delectIndex;
    /**
     * Recomputed before each fetch and passed as the last argument of netWorkPostJson.
     */
    private boolean isShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        init();
        getMessagesList();

    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_mess);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        listView = (SideListView) findViewById(R.id.listView);
        messagesAdapter = new MessagesAdapter(this, notifies);
        listView.setAdapter(messagesAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessagesList();
            }
        });

        // The side-swipe edit button is hidden, and clickChange is left empty to match. Only the
        // delete button acts.
        listView.setChangeBtnVisible(false);//不用修改
        listView.setDelButtonClickListener(new SideListView.DelButtonClickListener() {
            @Override
            public void clickDelete(int position) {
                showIsDeleteDialog(position);
            }

            @Override
            public void clickChange(int position) {
            }
        });
    }

    /**
     * Fetches every notification for the current user. The request carries only the common fields.
     */
    private void getMessagesList() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);

        // The flag is false only when a pull-to-refresh started the call, such as the first load
        // from onCreate, which passes true.
        if (!refreshLayout.isRefreshing()) {
            isShowDialog = true;
        } else {
            isShowDialog = false;
        }
        netWorkPostJson(ConnectUrl.QUERY_NOTIFYS, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                // The spinner is stopped before the result code is checked, so failures end it
                // too.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Only success is handled. Other codes keep the old rows and show no message.
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        // Clearing first means a null notify array gives an empty list.
                        notifies.clear();
                        if (resultMessage.getNotifys() != null) {
                            notifies.addAll(Arrays.asList(resultMessage.getNotifys()));
                        }
                        messagesAdapter.setMessages(notifies);
                        messagesAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }, isShowDialog);
    }

    /**
     * Sends a DEL_NOTIFY request for one notify id. On success it removes the matching row by the
     * saved delectIndex, so both must refer to the same row.
     */
    private void deleteMessage(String messageId) {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);
        jsonObject.addProperty("notifyId", messageId);

        netWorkPostJson(ConnectUrl.DEL_NOTIFY, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS:
                        notifies.remove(delectIndex);
                        messagesAdapter.setMessages(notifies);
                        messagesAdapter.notifyDataSetChanged();
                        Utils.showToast(MessagesActivity.this,R.string.delete_success);
                        break;
                    default:
                        Utils.showToast(MessagesActivity.this,R.string.delete_failed);
                        break;
                }
            }
        });
    }

    /**
     * 是否删除消息
     */
    private void showIsDeleteDialog(final int index) {
        // CANCLE does nothing. On OK the index is stored first, then the id is read from that same
        // position and sent.
        CustomDialog customDialog = new CustomDialog(MessagesActivity.this, new CustomDialog.OnClickCallback() {
            @Override
            public void OnClick(int position) {
                switch (position) {
                    case CustomDialog.CANCLE:
                        break;
                    case CustomDialog.OK:
                        delectIndex = index;
                        deleteMessage(notifies.get(index).getNotifyId());
                        break;
                }
            }
        });
        customDialog.setContent(getString(R.string.tv_dialog_prompt4));
        customDialog.show();
    }
}
