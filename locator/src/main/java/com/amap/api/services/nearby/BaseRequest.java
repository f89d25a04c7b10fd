/*
 * Sends one blocking form-encoded POST to the URL a subclass gives through getDeleteUrl, with the
 * body from buildParams, and hands the UTF-8 answer text to parseResponse, whose result send
 * returns. Because the call waits on the network, send has to run off the main thread.
 */
package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the map SDK's nearby service: posts its form-encoded parameters to its URL and parses the answer.
 */
public abstract class BaseRequest {
    public BaseRequest(Context context, String userId) {
    }

    protected abstract String buildParams();

    protected abstract Object parseResponse(String s) throws AMapException;

    public abstract String getDeleteUrl();

    public Object send() throws AMapException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getDeleteUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(buildParams().getBytes("UTF-8"));
            out.close();
            // Only 2xx passes: 204 / 100 is 2, while 302 or 404 throws, with the status in the
            // message.
            if (connection.getResponseCode() / 100 != 2) {
                throw new AMapException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return parseResponse(answer.toString("UTF-8"));
        } catch (IOException e) {
            // Network and stream errors reach callers only as AMapException carrying the IO
            // error's message.
            throw new AMapException(e.getMessage());
        }
    }
}
