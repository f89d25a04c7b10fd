/*
 * Shows the installed version name and lets the user check for an app update. A tap on the update
 * row does one of two things. If Utils already holds update info naming a version other than the
 * installed one, that info is used at once. Otherwise the server is asked for version info. Either
 * way, the package URL and version are handed to UpdateAppUtils, which starts the update.
 */
package com.evretec.locator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evretec.locator.R;
import com.evretec.locator.bean.ResultMessage;
import com.evretec.locator.bean.VersionInfo;
import com.evretec.locator.utils.ConnectUrl;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.UpdateAppUtils;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private TextView iv_version_name;
    private View rl_update_app, rl_update_image;
    /**
     * Holds the version info from the latest successful server query, and may be null.
     */
    private VersionInfo versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.tv_about);

        iv_version_name = (TextView)findViewById(R.id.iv_version_name);
        iv_version_name.setText(Utils.getVersionName(this));

        rl_update_app = findViewById(R.id.rl_update_app);
        rl_update_app.setOnClickListener(this);

        rl_update_image = findViewById(R.id.rl_update_image);
        rl_update_image.setOnClickListener(this);

    }

    /**
     * 版本查询
     */
    private void queryVersion() {
        JsonObject jsonObject = Utils.getCommonJsonObject(this);

        // Sent with the token header and with the progress dialog turned off by the last argument,
        // false; a null version info and any non-success code both show the same already-newest
        // toast.
        netWorkPostJson(ConnectUrl.QUERY_VERSION, jsonObject, Utils.getTokenHeader(), new ResultListen() {
            @Override
            public void result(ResultMessage resultMessage) {
                switch (resultMessage.getRetCode()) {
                    case Constant.CODE_SUCCUSS://成功
                        versionInfo = resultMessage.getVersionInfo();
                        if (versionInfo != null) {
                            // On this server path the package is downloaded through the browser,
                            // while the cached path in onClick downloads it inside the app.
                            UpdateAppUtils.getInstance(AboutActivity.this).apkPath(versionInfo.getPackageUrl()).
                                    versionName(versionInfo.getUpgradeVer()).downloadBy(UpdateAppUtils.DOWNLOAD_BY_BROWSER).toUpdate();
                        } else {
                            Utils.showToast(AboutActivity.this,R.string.tv_better_new);
                        }
                        break;
                    default://失败
                        Utils.showToast(AboutActivity.this,R.string.tv_better_new);
                        break;
                }
            }
        }, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_update_app:
                // Example: installed V1.1.3 and cached upgrade version V1.1.3 match, so the server
                // is asked again; a cached V1.1.4 skips the query and starts the update with the
                // cached URL.
                if (Utils.getAppUpdateInfo() == null || Utils.getVersionName(this).equals(Utils.getAppUpdateInfo().getUpgradeVer())) {
                    queryVersion();
                } else {
                    UpdateAppUtils.getInstance(AboutActivity.this).apkPath(Utils.getAppUpdateInfo().getPackageUrl()).
                            versionName(Utils.getAppUpdateInfo().getUpgradeVer()).downloadBy(UpdateAppUtils.DOWNLOAD_BY_APP).toUpdate();
                }
                break;
        }
    }

}
