/*
 * Runs plain JUnit checks, with no Android runner, of Utils and the Constant flags. Each test
 * feeds fixed inputs and compares the outputs, including two round trips: time text to
 * milliseconds and back, and WGS-84 to GCJ-02 and back.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.Utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The Utils rules the app rests on: mobile numbers, state bits, time text, coordinates, signing, answers. */
public class UtilsRulesTest {

    @Test
    public void mobileNumbers() {
        // Eleven digits starting 13 or 19 pass; a second digit of 2, ten or twelve digits, a
        // letter and null are all rejected.
        assertTrue(Utils.isMobile("13912345678"));
        assertTrue(Utils.isMobile("19912345678"));
        assertFalse(Utils.isMobile("12912345678"));
        assertFalse(Utils.isMobile("1391234567"));
        assertFalse(Utils.isMobile("139123456789"));
        assertFalse(Utils.isMobile("1391234567a"));
        assertFalse(Utils.isMobile(null));
    }

    @Test
    public void stateBits() {
        // Two flags joined with | must each test true on their own, while unset flags, and any
        // flag against NO_STATUS, test false.
        int status = Constant.SHUTDOWN_STATUS | Constant.PEDOMETER_STATUS;
        assertTrue(Utils.hasState(status, Constant.SHUTDOWN_STATUS));
        assertTrue(Utils.hasState(status, Constant.PEDOMETER_STATUS));
        assertFalse(Utils.hasState(status, Constant.FALL_STATUS));
        assertFalse(Utils.hasState(status, Constant.LOCATION_STATUS));
        assertFalse(Utils.hasState(Constant.NO_STATUS, Constant.AUTO_FORTIFY_STATUS));
    }

    @Test
    public void timeTextBothWays() {
        // The calendar uses the default time zone, and the text keeps only minutes, so 59000 ms
        // later still formats to 14:07 and parses back to the original millis. Unparsable text
        // gives 0.
        long time = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTimeInMillis();
        assertEquals("2024-03-05 14:07", Utils.getFormatTime(time));
        assertEquals(time, Utils.getFormatTime("2024-03-05 14:07"));
        assertEquals(time, Utils.getFormatTime(Utils.getFormatTime(time + 59000)));
        assertEquals(0, Utils.getFormatTime("yesterday"));
    }

    @Test
    public void coordinateTransformAndItsInverse() {
        // WGS-84 to GCJ-02 in Shanghai, a published reference pair (eviltransform's test vectors).
        LatLng gcj = Utils.toGCJ02Piont(null, 31.1774276, 121.5272106);
        assertEquals(31.17530398364597, gcj.latitude, 1e-8);
        assertEquals(121.531541859215, gcj.longitude, 1e-8);
        LatLonPoint gps = Utils.toGPSPoint(gcj.latitude, gcj.longitude);
        // The inverse must recover the start point to within 1e-8 degrees.
        assertEquals(31.1774276, gps.getLatitude(), 1e-8);
        assertEquals(121.5272106, gps.getLongitude(), 1e-8);
        // Outside China the coordinates stay as they are.
        assertEquals(2.3522, Utils.toGCJ02Piont(null, 48.8566, 2.3522).longitude, 0);
    }

    @Test
    public void signing() {
        String body = "{\"userId\":\"13912345678\",\"timestamp\":1700000000000}";
        // new String(body) is a separate but equal object, so the signature depends only on
        // content, and changing "78" to "79" changes it.
        assertEquals(Utils.sign(body), Utils.sign(new String(body)));
        assertNotEquals(Utils.sign(body), Utils.sign(body.replace("78", "79")));
        assertFalse(Utils.sign(body).isEmpty());
        // The stored password form is never the typed text itself.
        assertNotEquals("secret12", Utils.signPassword("secret12"));
    }

    @Test
    public void getResultOnBadText() {
        // Non-JSON text and a JSON array both give null instead of throwing; an object with
        // retCode 406003 maps to CODE_LOGIN_PWD_ERROR.
        assertNull(Utils.getResult("<html>502 Bad Gateway</html>"));
        assertNull(Utils.getResult("[1,2]"));
        assertEquals(Constant.CODE_LOGIN_PWD_ERROR, Utils.getResult("{\"retCode\":406003}").getRetCode());
    }
}
