// Stand-in for the map SDK's OfflineMapActivity (its offline map download screen; there are no offline maps here).
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_offline = new TextView(this);
        tv_offline.setGravity(Gravity.CENTER);
        tv_offline.setText("此处无法使用离线地图");
        setContentView(tv_offline);
    }
}
