/*
 * Loads images into ImageViews through three tiers: an in-memory LRU cache keyed by URL, a file
 * under the external-storage icons folder named from the URL's MD5, and a download request. A disk
 * hit is copied into memory, and a downloaded bitmap is written to both tiers, so a repeated URL
 * is then served from memory.
 */
package com.evretec.locator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BitmapUtils {

    private LruCache<String, Bitmap> mMemoryCache;
    private final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/icons";
    private static BitmapUtils instance;
    private Context mContext;

    public BitmapUtils(Context context) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The cache limit is one eighth of the heap limit in bytes; for example, a 256 MB heap
        // allows 32 MB of bitmaps.
        int cacheSize = (int) (maxMemory / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes to match that limit, so a 100x100 bitmap at 4 bytes
                // per pixel counts as 40000.
                return value.getByteCount();
            }
        };
        mContext = context;
    }

    public static BitmapUtils getInstance(Context context) {
        // Created once, and the context given by the first caller is kept; later arguments are
        // ignored.
        if (instance == null) {
            instance = new BitmapUtils(context);
        }
        return instance;
    }

    public void loadImage(ImageView iv, String iconUrl) {//获取图片
        // A null or empty URL returns at once and leaves the view's current image as it is.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        //第一步：从内存中读取
        Bitmap bitmap = getBitmapFromMemory(iconUrl);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            return;
        }

        //第二步：从本地读取
        bitmap = getBitmapFromLocal(iconUrl);
        if (bitmap != null) {//本地读取成功，存入内存
            iv.setImageBitmap(bitmap);
            setBitmapToMemory(iconUrl, bitmap);
            return;
        }

        //第三步：从网络读取
        getIcon(iv, iconUrl);
    }

    private void getIcon(final ImageView imageView, final String iconUrl) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fileUrl", iconUrl);
        // Both target dimensions are 40dp converted to pixels for this device.
        OkhttpUtil.okHttpGetBitmap(ConnectUrl.DOWN_IMG, paramsMap, new NetCallBackUtil.CallBackBitmap(Utils.dpToPx(mContext,40),Utils.dpToPx(mContext,40)) {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Bitmap response) {
                // A null bitmap leaves the view and both caches unchanged, so the next load for
                // this URL tries the network again.
                if (response != null) {
                    imageView.setImageBitmap(response);
                    //存入内存
                    setBitmapToMemory(iconUrl, response);
                    //存入本地
                    setBitmapToLocal(iconUrl, response);
                }
            }
        });
    }

    public Bitmap getBitmapFromLocal(String imgUrl) {//获取本地图片
        try {
            String localFileName = Utils.MD5(imgUrl);
            File file = new File(CACHE_PATH, localFileName);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setBitmapToLocal(String imgUrl, Bitmap bitmap) {//存储到本地图片

        try {
            String imgName = Utils.MD5(imgUrl);
            File file = new File(CACHE_PATH, imgName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();//文件的多级目录创建
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Saved as JPEG at quality 80, so transparency is lost once an image has passed
            // through disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromMemory(String imgUrl) {//从内存中获取图片
        return mMemoryCache.get(imgUrl);
    }

    public void setBitmapToMemory(String imgUrl, Bitmap bitmap) {//存储到内存
        mMemoryCache.put(imgUrl, bitmap);
    }
}
