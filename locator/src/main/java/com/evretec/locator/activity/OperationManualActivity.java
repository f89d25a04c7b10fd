/*
 * Shows the operation manual as a web page in a WebView with JavaScript, DOM storage and zoom
 * enabled, covering the screen with a progress dialog while the page loads.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.view.ProgressDialog;

/**
 * 操作说明
 */
public class OperationManualActivity extends BaseActivity{
    private WebView myWebView;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_manual);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_operation_manual);
        myWebView = (WebView) findViewById(R.id.myWebView);
        myWebView.loadUrl("http://www.service.example/page/guide");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        WebSettings mysettings = myWebView.getSettings();
        //支持缩放，默认为true
        mysettings.setSupportZoom(true);
        //设置内置的缩放控件，若为false，则该WebView不可缩放
        mysettings.setBuiltInZoomControls(true);

        //缓存
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog field doubles as a flag: it is created on the first progress below
                // 100 and closed and nulled at 100, so repeated progress callbacks don't stack
                // dialogs and a later navigation gets a fresh one.
                if( newProgress!=100&&dialog==null){
                    dialog = new ProgressDialog(OperationManualActivity.this);
                    dialog.openDialog();
                }
                if(newProgress==100&&dialog!=null) {
                    dialog.closeDialog();
                    dialog=null;
                }
            }
        });
    }
}
