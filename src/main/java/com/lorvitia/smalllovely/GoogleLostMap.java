/*
 * Map screen that shows where a tag was last lost. The MapView receives each lifecycle call, and
 * the map itself arrives later in onMapReady. showLostLocation runs both there and in onResume and
 * does nothing until the map exists, so whichever of the two comes last draws the marker. The
 * record is the static currentLocation when another screen has set it; otherwise it is the
 * database row for the BleService's current device. With neither, a no-record label is shown
 * instead. The left title button closes the screen and the right one opens LostRecordActivity.
 */
package com.lorvitia.smalllovely;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvitia.smalllovely.bean.LostLoactionBean;
import com.lorvitia.smalllovely.service.BleService;

/**
 * Shows on a map where the current tag was lost last; LostRecordActivity picks another record
 * through currentLocation.
 */
public class GoogleLostMap extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Camera zoom for the marker, passed to newLatLngZoom.
     */
    private static final float ZOOM = 16f;

    /**
     * The record picked in LostRecordActivity; null shows the current tag's record.
     */
    public static LostLoactionBean currentLocation;

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private TextView mNoRecordTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_map);
        mApplication.addActivity(this);
        // Cleared each time the screen is created, so a pick from an earlier visit is not shown
        // again; picks made while this screen lives show on resume.
        currentLocation = null;
        Button leftBtn = (Button) findViewById(R.id.title_bar_left_btn);
        Button rightBtn = (Button) findViewById(R.id.title_bar_right_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mNoRecordTv = (TextView) findViewById(R.id.no_record_tv);
        mMapView = (MapView) findViewById(R.id.map_view);
        // The MapView needs the saved state here and each lifecycle call forwarded, or the map
        // does not render.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        showLostLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Redraws on return from LostRecordActivity; before onMapReady this returns at once.
        showLostLocation();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void showLostLocation() {
        if (mGoogleMap == null) {
            return;
        }
        // Removes the earlier marker so only one record is drawn at a time.
        mGoogleMap.clear();
        LostLoactionBean location = currentLocation;
        BleService bleService = mApplication.getmBleService();
        BluetoothDevice device = bleService == null ? null : bleService.getCurrentDevice();
        // A picked record wins. Otherwise the database lookup uses the device address, and with no
        // service or no device the location stays null.
        if (location == null && device != null) {
            location = mApplication.mDbFactory.selectLostLocationInfo(device.getAddress());
        }
        mNoRecordTv.setVisibility(location == null ? View.VISIBLE : View.GONE);
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                    .title(location.getName() + " " + location.getTime() + " " + location.getLocation_address()));
            // moveCamera jumps to the marker without animating.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_btn) {
            finish();
        } else if (v.getId() == R.id.title_bar_right_btn) {
            startActivity(new Intent(this, LostRecordActivity.class));
        }
    }
}
