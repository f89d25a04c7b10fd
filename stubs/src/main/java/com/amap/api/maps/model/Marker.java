// Stand-in for the map SDK's Marker (a point on the map with a title and a snippet shown in its info window).
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final View mapView;
    private final String title;
    private final boolean draggable;
    private LatLng position;
    private String snippet;
    private boolean infoWindowShown;

    /**
     * The icon in the options is not kept, so every marker looks the same, whereas the SDK shows
     * each marker's own icon.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.owner = owner;
        this.mapView = mapView;
        this.title = options.title;
        this.draggable = options.draggable;
        this.position = options.position;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        mapView.invalidate();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        mapView.invalidate();
    }
}
