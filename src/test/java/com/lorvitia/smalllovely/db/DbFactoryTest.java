/*
 * Tests DbFactory against a real SQLite database on a plain Application. An address is stored only
 * once and is marked registered by the three-argument update. A lost place is either updated or
 * inserted. Resetting all states closes the cursor it reads through.
 */
package com.lorvitia.smalllovely.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.lorvitia.smalllovely.bean.LostLoactionBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** DbFactory's rules on its real SQLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbFactoryTest {
    private static final String TAG = "AA:BB:CC:DD:EE:01";
    private DbFactory db;

    @Before
    public void open() {
        db = new DbFactory(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anAddressIsStoredOnceAndRegisteredByItsUpdate() {
        assertTrue(db.insert(TAG, "keys", "") > 0);
        // A second insert of the same address is refused and returns -1.
        assertEquals(-1L, db.insert(TAG, "again", ""));
        // A fresh row starts with the first-register flag at 0, until the update below sets it to
        // 1 and renames the tag.
        assertEquals(0, db.selectDevice(TAG).get_Is_first_registe());

        assertEquals(1, db.update(TAG, "wallet", "/icon.png"));
        assertEquals(1, db.selectDevice(TAG).get_Is_first_registe());
        assertEquals("wallet", db.selectAllDevices().get(0).getName());
    }

    @Test
    public void aLostPlaceIsInsertedWhenItsUpdateFindsNoRow() {
        // Updating when no row exists changes 0 rows, which is the signal to insert instead.
        assertEquals(0, db.updateLocation(TAG, "keys", 1.5, 2.5, "t1", "street"));
        db.insertLocation(TAG, "keys", 1.5, 2.5, "t1", "street");
        assertEquals(1, db.updateLocation(TAG, "keys", 3.5, 4.5, "t2", "square"));

        LostLoactionBean lost = db.selectLostLocationInfo(TAG);
        assertEquals(3.5, lost.getLatitude(), 0);
        assertEquals("square", lost.getLocation_address());

        db.insertLocation(TAG, "keys", 5.5, 6.5, "t3", "park");
        // After a second insert for the same address the lookup gives null, so the
        // update-then-insert order above is what keeps it working.
        assertNull(db.selectLostLocationInfo(TAG));
    }

    @Test
    public void resettingTheStatesClosesItsCursor() {
        final List<Cursor> opened = new ArrayList<>();
        // The subclass records each cursor that selectAll opens, so the test can check that it was
        // closed.
        DbFactory counted = new DbFactory(RuntimeEnvironment.getApplication()) {
            @Override
            public Cursor selectAll() {
                Cursor cursor = super.selectAll();
                opened.add(cursor);
                return cursor;
            }
        };
        counted.insert(TAG, "keys", "");
        counted.update(TAG, 1);

        // The no-argument update resets the keys state from 1 back to 0.
        counted.update();
        assertEquals(0, counted.selectDevice(TAG).getState());
        assertTrue(opened.get(0).isClosed());
    }
}
