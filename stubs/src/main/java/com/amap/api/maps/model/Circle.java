// Stand-in for the map SDK's Circle (a circle on the map, radius in metres).
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

/**
 * Each getter reads the options the circle was made with, so a circle never changes once added,
 * unlike the SDK's Circle, which has setters such as setRadius.
 */
public class Circle {
    private final List<Circle> owner;
    private final View mapView;
    private final CircleOptions options;

    public Circle(CircleOptions options, List<Circle> owner, View mapView) {
        this.options = options;
        this.owner = owner;
        this.mapView = mapView;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }
}
