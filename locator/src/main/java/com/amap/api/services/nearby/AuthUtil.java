/*
 * Reads the map SDK key from this app's manifest meta-data entry com.amap.api.v2.apikey, giving
 * null when that entry, the meta-data bundle or the package lookup is missing.
 */
package com.amap.api.services.nearby;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The map SDK's key, from the manifest's meta-data.
 */
public class AuthUtil {

    public static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
