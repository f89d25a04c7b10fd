/*
 * Tests library pieces through LibraryExample's helpers while the shared test server runs. It
 * covers the nearby delete request's form, MyColumnView drawing with no data, and
 * CustomSlidingDrawer opened and closed by taps on its handle.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evretec.locator.view.CustomSlidingDrawer;
import com.evretec.locator.view.MyColumnView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class LibraryTest extends AppTestBase {

    @Test
    public void nearbyDeleteSendsTheKeyThenTheUserId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The request returns 0, and the server's received form puts the key before the user id.
        assertEquals(0, LibraryExample.deleteNearby(context, "user-7"));
        assertEquals("key=YOUR_AMAP_KEY&userid=user-7", server.nearbyForm());
    }

    @Test
    public void theColumnChartDrawsAnEmptyWeek() {
        MyColumnView chart = new MyColumnView(RuntimeEnvironment.getApplication());
        // Empty value and label lists must draw without throwing onto a 100x100 bitmap.
        chart.updateValueData(new ArrayList<Integer>(), new ArrayList<String>());
        chart.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aTapOnTheHandleOpensThenClosesTheDrawer() throws Exception {
        CustomSlidingDrawer drawer = LibraryExample.drawerIn(open(Activity.class, null));
        // Built with HIDDEN (200) pixels out of view, the drawer starts at bottom margin -200. One
        // tap brings it to 0, and the next tap takes it back.
        assertEquals(-LibraryExample.HIDDEN, LibraryExample.bottomMargin(drawer));
        LibraryExample.tapHandle(drawer, 0);
        assertEquals(0, LibraryExample.bottomMargin(drawer));
        LibraryExample.tapHandle(drawer, -LibraryExample.HIDDEN);
        assertEquals(-LibraryExample.HIDDEN, LibraryExample.bottomMargin(drawer));
    }
}
