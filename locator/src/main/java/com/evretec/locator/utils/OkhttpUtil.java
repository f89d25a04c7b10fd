/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient. Each public method shapes a
 * Request.Builder (JSON POST, multipart upload, or GET with query parameters added by withQuery),
 * adds headers through request, and passes it to enqueue with a NetCallBackUtil callback. enqueue
 * treats a non-2xx status like a network error, runs the callback's parse on OkHttp's worker
 * thread, and posts onResponse or onFailure to the main thread through HANDLER, which CallBackFile
 * also uses for progress.
 */
package com.evretec.locator.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    /**
     * Package-private so NetCallBackUtil can post progress; bound to the main looper, so posted
     * code runs on the UI thread.
     */
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void okHttpPostJson(String url, String json, NetCallBackUtil.CallBackString callBack) {
        okHttpPostJson(url, json, null, callBack);
    }

    public static void okHttpPostJson(String url, String json, Map<String, String> headMap, NetCallBackUtil.CallBackString callBack) {
        enqueue(request(url, headMap).post(RequestBody.create(JSON, json)), callBack);
    }

    public static void okHttpUploadFile(String url, File file, String fileKey, String mimeType, Map<String, String> paramsMap,
                                        Map<String, String> headMap, NetCallBackUtil.CallBackString callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The file part follows all text parts, and the file is read only while the request is
        // sent, so it must stay in place until then.
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        enqueue(request(url, headMap).post(body.build()), callBack);
    }

    public static void okHttpGetBitmap(String url, Map<String, String> paramsMap, NetCallBackUtil.CallBackBitmap callBack) {
        enqueue(request(withQuery(url, paramsMap), null), callBack);
    }

    public static void okHttpDownloadFile(String url, Map<String, String> paramsMap, NetCallBackUtil.CallBackFile callBack) {
        enqueue(request(withQuery(url, paramsMap), null), callBack);
    }

    private static String withQuery(String url, Map<String, String> paramsMap) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL right here on the
        // caller's thread, so that error never reaches onFailure.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // Values are percent-encoded: a value a b becomes a%20b in the query.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    private static Request.Builder request(String url, Map<String, String> headMap) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headMap != null) {
            for (Map.Entry<String, String> entry : headMap.entrySet()) {
                // Null values are skipped, and header replaces any earlier value of the same name.
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private static <T> void enqueue(Request.Builder request, final NetCallBackUtil.CallBack<T> callBack) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200-299, such as 404, becomes IOException HTTP 404 and
                    // takes the same onFailure path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = callBack.parse(response);
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Catching Exception rather than only IOException also routes runtime errors
                    // from parse, such as a zero bitmap size, to onFailure.
                    failure(call, e, callBack);
                } finally {
                    // Closing after parse has read the body releases the connection on every path.
                    response.close();
                }
            }
        });
    }

    private static void failure(final Call call, final Exception e, final NetCallBackUtil.CallBack<?> callBack) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(call, e);
            }
        });
    }
}
