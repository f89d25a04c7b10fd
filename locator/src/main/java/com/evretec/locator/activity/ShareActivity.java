/*
 * Shows no screen of its own: onCreate fills the share template with the app name and version
 * name, opens the system chooser, and finishes at once so leaving the chooser returns to the
 * previous screen.
 */
package com.evretec.locator.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evretec.locator.BuildConfig;
import com.evretec.locator.R;

/**
 * 分享：把应用名称和版本交给系统的分享选择框，然后关闭
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tv_share_text, getString(R.string.app_name), BuildConfig.VERSION_NAME));
        startActivity(Intent.createChooser(intent, getString(R.string.tv_share_title)));
        finish();
    }
}
