// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK, not available here).
// A line kept in GoogleMap.getPolylines(); remove() takes it out of that list.
// Written in Java like the real class: the app uses `points` both as a Kotlin property (also
// assigning a nullable list through `polyline?.points = points`) and as getPoints()/setPoints(),
// which only Java's platform types allow together.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final String id;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean geodesic;
    private boolean visible = true;

    public Polyline(GoogleMap map, PolylineOptions options, String id) {
        this.map = map;
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.geodesic = options.isGeodesic();
    }

    public String getId() {
        return id;
    }

    /** A copy: changes show only after setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        if (points == null) {
            throw new NullPointerException("points must not be null");
        }
        this.points = new ArrayList<>(points);
        map.redraw();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        map.redraw();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        map.redraw();
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.redraw();
    }

    public void remove() {
        map.getPolylines().remove(this);
        map.redraw();
    }

    @Override
    public String toString() {
        return "Polyline{id=" + id + ", points=" + points.size() + ", color=" + Integer.toHexString(color) + ", width=" + width + "}";
    }
}
