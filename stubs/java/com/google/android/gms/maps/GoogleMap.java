// Stand-in for Google Maps' GoogleMap: keeps markers, polylines and the camera and draws them on a plain View.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws markers and polylines over a flat background with no map tiles, where Google Maps renders
 * a tiled basemap.
 */
public final class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    final View view;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }
        };
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = frame(update.bounds, update.padding);
        }
        view.invalidate();
        // The move and idle listeners both fire synchronously within moveCamera, while Google Maps
        // calls them later as the camera animates and settles.
        if (cameraMoveListener != null)
            cameraMoveListener.onCameraMove();
        if (cameraIdleListener != null)
            cameraIdleListener.onCameraIdle();
    }

    //the camera that shows the bounds as large as the view allows, between zoom 2 and 21
    private CameraPosition frame(LatLngBounds bounds, int padding) {
        Projection world = new Projection(new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(20).build(), 0, 0);
        Point southwest = world.toScreenLocation(bounds.southwest);
        Point northeast = world.toScreenLocation(bounds.northeast);
        LatLng center = world.fromScreenLocation(new Point((southwest.x + northeast.x) / 2, (southwest.y + northeast.y) / 2));
        double scale = Math.min((view.getWidth() - 2 * padding) / (double) Math.max(northeast.x - southwest.x, 1),
                (view.getHeight() - 2 * padding) / (double) Math.max(southwest.y - northeast.y, 1));
        float zoom = (float) Math.max(2, Math.min(21, 20 + Math.log(scale) / Math.log(2)));
        return new CameraPosition.Builder().target(center).zoom(zoom).build();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /**
     * Ignored here, so no location dot is ever drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private void drawMap(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty())
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            // Any pattern turns into the same dash based on the line width, and its items are
            // ignored, unlike Google Maps, which draws the given dashes, dots and gaps.
            paint.setPathEffect(polyline.getPattern() == null ? null : new DashPathEffect(new float[]{polyline.getWidth(), 2 * polyline.getWidth()}, 0));
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextSize(28);
        for (Marker marker : markers) {
            if (!marker.isVisible())
                continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setColor(0xffd32f2f);
            // Every marker is the same red dot, whatever icon it has.
            canvas.drawCircle(p.x, p.y - 16, 12, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(0xff000000);
                canvas.drawText(marker.getTitle(), p.x + 16, p.y - 16, paint);
            }
        }
    }
}
