// Stand-in for the map SDK's AMap (the map's content and camera, drawn in Web Mercator around the camera target).
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private OnMarkerDragListener dragListener;
    private OnMapClickListener clickListener;
    private Marker touched;
    private boolean dragging;
    private float downX, downY;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing in this stub, whereas the SDK's map uses the style to draw the phone's own
     * position.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * Ignored here, so no position is ever shown, whereas the SDK's map shows the phone's position
     * when this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = update.zoom;
        } else {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            double[] a = world(sw, 0), b = world(ne, 0);
            double fit = Math.min(Math.max(1, view.getWidth() - 2 * update.padding) / Math.max(1e-9, b[0] - a[0]),
                    Math.max(1, view.getHeight() - 2 * update.padding) / Math.max(1e-9, a[1] - b[1]));
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            zoom = (float) Math.max(3, Math.min(20, Math.log(fit) / Math.log(2)));
        }
        view.invalidate();
    }

    /**
     * The camera jumps at once, durationMs is ignored and onFinish runs before this returns,
     * whereas the SDK animates over the duration and calls onFinish when the animation ends or
     * onCancel if it is interrupted.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    // Pixel position of a point in the whole world at this zoom (256 px tiles).
    private static double[] world(LatLng p, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private PointF toScreen(LatLng p) {
        double[] a = world(p, zoom), c = world(target, zoom);
        return new PointF((float) (a[0] - c[0] + view.getWidth() / 2.0), (float) (a[1] - c[1] + view.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double size = 256 * Math.pow(2, zoom);
        double[] c = world(target, zoom);
        double wx = c[0] + x - view.getWidth() / 2.0, wy = c[1] + y - view.getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180);
    }

    void draw(Canvas canvas) {
        float density = view.getResources().getDisplayMetrics().density;
        canvas.drawColor(0xFFF2EFE9);
        for (Circle circle : circles) {
            PointF c = toScreen(circle.getCenter());
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / Math.pow(2, zoom);
            float r = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        // Every line is drawn in this one colour and any textures are dropped, whereas the SDK can
        // draw a polyline with its texture list.
        paint.setColor(0xFF3A8EE6);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                PointF p = toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setStrokeWidth(Math.min(polyline.getWidth(), 8 * density));
            canvas.drawPath(path, paint);
        }
        paint.setTextSize(12 * density);
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            // Each marker is the same red dot whatever icon its options gave, whereas the SDK
            // draws the marker's icon.
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
            if (marker.isInfoWindowShown()) {
                paint.setColor(Color.BLACK);
                String text = (marker.getTitle() == null ? "" : marker.getTitle())
                        + (marker.getSnippet() == null ? "" : "\n" + marker.getSnippet());
                String[] lines = text.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], p.x + 8 * density, p.y - 8 * density - (lines.length - 1 - i) * 14 * density, paint);
                }
            }
        }
    }

    // A tap is a map click; moving a draggable marker drags it.
    boolean onTouch(MotionEvent event) {
        LatLng at = fromScreen(event.getX(), event.getY());
        // Only taps and marker drags are handled, so the map cannot be panned or pinch-zoomed by
        // touch as the SDK's map can.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                float slop = 24 * view.getResources().getDisplayMetrics().density;
                for (Marker marker : markers) {
                    PointF p = toScreen(marker.getPosition());
                    if (marker.isDraggable() && Math.hypot(p.x - downX, p.y - downY) < slop) {
                        touched = marker;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null && !dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > 8) {
                    dragging = true;
                    if (dragListener != null) {
                        dragListener.onMarkerDragStart(touched);
                    }
                }
                if (dragging) {
                    touched.setPosition(at);
                    if (dragListener != null) {
                        dragListener.onMarkerDrag(touched);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    touched.setPosition(at);
                    if (dragListener != null) {
                        dragListener.onMarkerDragEnd(touched);
                    }
                } else if (clickListener != null) {
                    clickListener.onMapClick(at);
                }
                touched = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
