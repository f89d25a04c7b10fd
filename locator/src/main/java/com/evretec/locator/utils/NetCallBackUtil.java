/*
 * Provides three OkhttpUtil callbacks that differ only in how parse turns a successful response
 * into the result: the body as a string, a bitmap scaled to a set size, or a file streamed to disk
 * with progress. parse is package-private and abstract, so code in other packages cannot write its
 * own and instead subclasses one of these three, supplying onResponse and onFailure.
 * OkhttpUtil.enqueue calls parse only for 2xx responses and sends whatever it throws to onFailure.
 */
package com.evretec.locator.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callbacks of OkhttpUtil. parse runs on OkHttp's thread; onResponse, onFailure and onProgress on
 * the main thread.
 */
public class NetCallBackUtil {

    public static abstract class CallBack<T> {
        public abstract void onFailure(Call call, Exception e);

        public abstract void onResponse(T response);

        abstract T parse(Response response) throws IOException;
    }

    public static abstract class CallBackString extends CallBack<String> {
        @Override
        String parse(Response response) throws IOException {
            return response.body().string();
        }
    }

    public static abstract class CallBackBitmap extends CallBack<Bitmap> {
        private int width, height;

        public CallBackBitmap(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        Bitmap parse(Response response) throws IOException {
            byte[] bytes = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Bytes that aren't an image decode to null, which reaches onResponse rather than
            // onFailure; otherwise the bitmap is stretched to exactly width by height, so 400x200
            // into 100x100 loses its aspect ratio.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    public static abstract class CallBackFile extends CallBack<File> {
        private String dir, name;

        public CallBackFile(String dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        public void onProgress(float percent, long total) {
        }

        @Override
        File parse(Response response) throws IOException {
            // contentLength is -1 when no length is known, and percent then stays 0.
            final long total = response.body().contentLength();
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            InputStream is = response.body().byteStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long sum = 0;
                int len, last = -1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    final float percent = total > 0 ? sum * 100f / total : 0;
                    // Posts only when the whole percent changes, and last starts at -1 so the
                    // first chunk always reports: 20000 bytes read as 8192, 8192 and 3616 report
                    // 40.96, 81.92 and 100.
                    if ((int) percent != last) {
                        last = (int) percent;
                        OkhttpUtil.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                onProgress(percent, total);
                            }
                        });
                    }
                }
            } finally {
                fos.close();
            }
            return file;
        }
    }
}
