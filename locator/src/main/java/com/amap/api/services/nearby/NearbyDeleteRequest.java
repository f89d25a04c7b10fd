/*
 * Builds the query string and URL for a nearby-data delete request: buildParams joins the key from
 * AuthUtil with the stored user id, and parseResponse passes the reply to parseCount, which
 * returns 0.
 */
package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.AMapException;

public class NearbyDeleteRequest extends BaseRequest {
    private Context context;
    private String userId;

    public NearbyDeleteRequest(Context context, String userId) {
        super(context, userId);
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected String buildParams() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("key=" + AuthUtil.getKey(context));
        // A null userId becomes the text "null" here, so the result reads "userid=null".
        stringbuffer.append("&userid=" + userId);
        return stringbuffer.toString();
    }

    /**
     * Ignores the reply text, so every response, null included, counts as 0.
     */
    protected Integer parseCount(String s) throws AMapException {
        return 0;
    }

    @Override
    protected Object parseResponse(String s) throws AMapException {
        return parseCount(s);
    }

    @Override
    public String getDeleteUrl() {
        // A null base URL becomes the text "null", not an exception.
        return ApiConfig.getServiceUrl() + "/nearby/data/delete";
    }
}
