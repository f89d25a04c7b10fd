package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.AMapException;

/**
 * Request that deletes the nearby data stored for one user id.
 */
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
        // Builds "key=<key>&userid=<userId>", with the key always first.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append((new StringBuilder("key=")).append(AuthUtil.getKey(context)).toString());
        stringbuffer.append((new StringBuilder("&userid=")).append(userId).toString());
        return stringbuffer.toString();
    }

    protected Integer parseCount(String s) throws AMapException {
        return Integer.valueOf(0);
    }

    @Override
    protected Object parseResponse(String s) throws AMapException {
        return parseCount(s);
    }

    @Override
    public String getDeleteUrl() {
        // String.valueOf turns a null base URL into the text "null", not an exception.
        return (new StringBuilder(String.valueOf(ApiConfig.getServiceUrl()))).append("/nearby/data/delete").toString();
    }
}
