/*
 * Drives the whole lost-tag path on Robolectric: a connected tag drops, the find screen opens the
 * lost map, and the map shows a marker for the place recorded at the drop. Picking another row in
 * the lost-record list then makes the map show that tag's stored place instead. The GPS last known
 * fix is the place the drop should record. One lost row for the bag tag is written straight into
 * the database beforehand, so the record list has a row to pick.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.BAG;
import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.MapView;
import com.lorvitia.smalllovely.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** Where a tag was lost, on the map, and the record list. */
@RunWith(RobolectricTestRunner.class)
public class LostLocationTest {

    @Test
    public void theMapShowsWhereTheTagWasLostAndTheRecordListPicksAnother() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        BleService service = BleShadows.startBleService();
        BleShadows.grantPermissions();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        // The fix at 52.5, 13.4 is set before the connect, so it is ready when the link falls.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A fixed time and address let the final marker string be compared exactly.
        application.mDbFactory.insertLocation(BAG, "bag", 48.1, 11.6, "2026-12-01 10:00:00", "Market Square");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        BluetoothGatt gatt = BleShadows.connect(service, KEYS);

        // This is a drop the app did not ask for, the branch that BleServiceTest shows stores a
        // lost place.
        shadowOf(gatt).notifyDisconnection(KEYS);
        BleShadows.idle();
        search.findViewById(R.id.activity_search_go_home_btn).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(GoogleLostMap.class.getName(), open.getComponent().getClassName());
        ActivityController<GoogleLostMap> map = Robolectric.buildActivity(GoogleLostMap.class, open).setup();
        BleShadows.idle();
        MapView mapView = (MapView) map.get().findViewById(R.id.map_view);
        List<String> markers = MapMarkers.shown(mapView);
        assertEquals(1, markers.size());
        // Only the two ends are checked, because the middle holds the drop's time-stamp, which
        // depends on the clock; "keys 20" pins the name and the first digits of the stamp.
        assertTrue(markers.get(0), markers.get(0).startsWith("keys 20") && markers.get(0).endsWith(" @ 52.5,13.4"));

        map.get().findViewById(R.id.title_bar_right_btn).performClick();
        Intent records = shadowOf(map.get()).getNextStartedActivity();
        LostRecordActivity list = Robolectric.buildActivity(LostRecordActivity.class, records).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_lost_record);
        // Row 0 is the bag record, as the final assertion bears out, and the click is expected to
        // close the list.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        // The map is paused and resumed as on returning from the list, and afterwards it shows
        // only the chosen record's marker.
        map.pause().resume();

        assertEquals(Collections.singletonList("bag 2026-12-01 10:00:00 Market Square @ 48.1,11.6"), MapMarkers.shown(mapView));
    }
}
