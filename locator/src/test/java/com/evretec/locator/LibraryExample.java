package com.evretec.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.nearby.ApiConfig;
import com.amap.api.services.nearby.NearbyDeleteRequest;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.view.CustomSlidingDrawer;
import com.yc.secret.AES;
import com.yc.secret.Hash256;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LocatorServer;

/**
 * The README's example of the library parts: the secret module's AES and Hash256 with keys of both
 * kinds, NearbyDeleteRequest against the stand-in server, CustomSlidingDrawer in a host activity opened and
 * closed by a tap on its handle. Not part of the normal test run; LibraryTest uses its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    static final int HIDDEN = 200;

    @Test
    public void run() throws Exception {
        String text = "{\"name\":\"定位器\", \"addr\":\"dife\"}";
        for (String key : new String[]{"abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG", "0f8fad5b-d9cb-469f-a165-70867728950e"}) {
            String cipher = AES.AES_encoding(text, key);
            System.out.println("AES key " + key.length() + " chars: " + cipher + " -> " + AES.AES_decoding(cipher, key));
        }
        System.out.println("Hash256: " + Hash256.encode(text, Constant.SECRET));

        LocatorServer server = new LocatorServer(Constant.SECRET);
        server.start(0);
        server.useAsProxy();
        System.out.println("nearby delete: " + deleteNearby(RuntimeEnvironment.getApplication(), "user-1")
                + ", the service received " + server.nearbyForm());
        server.stop();

        CustomSlidingDrawer drawer = drawerIn(Robolectric.buildActivity(Activity.class).setup().get());
        System.out.println("drawer bottom margin " + bottomMargin(drawer));
        tapHandle(drawer, 0);
        System.out.println("after a tap " + bottomMargin(drawer));
        tapHandle(drawer, -HIDDEN);
        System.out.println("after another tap " + bottomMargin(drawer));
    }

    static Object deleteNearby(Context context, String userId) throws Exception {
        ApiConfig.setServiceUrl("http://nearby.locator.example");
        return new NearbyDeleteRequest(context, userId).send();
    }

    /** A page with a view above the drawer, which holds a text and hides HIDDEN pixels of itself. */
    static CustomSlidingDrawer drawerIn(Activity host) {
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        View map = new View(host);
        map.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        page.addView(map);
        CustomSlidingDrawer drawer = new CustomSlidingDrawer(host, map, LinearLayout.LayoutParams.MATCH_PARENT, 300, HIDDEN);
        TextView content = new TextView(host);
        content.setText("抽屉内容");
        drawer.fillPanelContainer(content);
        page.addView(drawer);
        host.setContentView(page);
        return drawer;
    }

    static int bottomMargin(View drawer) {
        return ((LinearLayout.LayoutParams) drawer.getLayoutParams()).bottomMargin;
    }

    /** Taps the drawer's handle and waits until the drawer has moved to the given bottom margin. */
    static void tapHandle(CustomSlidingDrawer drawer, int margin) throws Exception {
        View handle = drawer.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 250 && bottomMargin(drawer) != margin; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
