package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' MapView (a renderer, not served here): a plain backdrop with a dot
 * and the title of each marker, placed around the camera's target.
 */
public class MapView extends View {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Empty in this stub, like the other lifecycle methods; Google Maps' MapView needs onCreate,
     * onResume, onPause and onDestroy forwarded to it to create, run and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        // pixels per degree of a Mercator tile map at the camera's zoom
        double scale = map.camera == null ? 0 : 256 * Math.pow(2, map.camera.zoom) / 360;
        for (MarkerOptions marker : map.markers) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            if (map.camera != null) {
                x += (float) ((marker.getPosition().longitude - map.camera.target.longitude) * scale);
                y -= (float) ((marker.getPosition().latitude - map.camera.target.latitude) * scale);
            }
            paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            canvas.drawCircle(x, y, 12, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.rgb(0x22, 0x22, 0x22));
                canvas.drawText(marker.getTitle(), x - paint.measureText(marker.getTitle()) / 2, y + 40, paint);
            }
        }
    }
}
