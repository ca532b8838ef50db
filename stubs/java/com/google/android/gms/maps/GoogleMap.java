/*
 * Stand-in for Google Play services (a host program on the device, absent here): a map that draws
 * no tiles. It keeps its camera, its info-window adapter and its info-window click listener, and
 * shows a marker's info window in the map fragment's view.
 *
 * Test-only: showInfoWindow(Marker) does what a user's tap on a marker does by default (the app
 * never opens a window itself); clicking the view it returns is a tap on the info window.
 * getMarkers() lists the markers on the map, as a user sees them.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final FrameLayout container;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View infoWindow;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(FrameLayout container) {
        this.container = container;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * The app passes only null, so no member is called on it.
     */
    public interface CancelableCallback {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
    }

    /**
     * Test-only (see the top of this file).
     */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * No tiles are drawn, so the type changes nothing.
     */
    public final void setMapType(int type) {
    }

    /**
     * The my-location layer draws nothing here; as on a device, turning it on without a location
     * permission throws.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        Context context = container.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Test-only (see the top of this file). Builds the window from the adapter, or shows the title
     * when there is no adapter or it returns null; a marker with neither has no window (null).
     */
    public final View showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(container.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return null;
        }
        container.removeView(infoWindow);
        infoWindow = window;
        container.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return window;
    }
}
