/*
 * Fills a DeviceListPopWindow with two tags, clicks the second row of its list and checks the
 * registered handler's messages. Exactly one message must arrive, with what 1001 and the picked
 * tag's address under the key "current_device_address". The handler is bound to the main looper,
 * so the looper is idled before the messages are counted.
 */
package com.lorvitia.smalllovely.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The device popup hands the picked tag on to its handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListPopWindowTest {

    @Test
    public void pickingATagSendsItsAddressAsMessage1001() {
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns, which would clear its what and data before the
                // checks.
                received.add(Message.obtain(msg));
            }
        };
        DeviceListPopWindow popup = new DeviceListPopWindow(RuntimeEnvironment.getApplication());
        popup.registerHandler(handler);
        ArrayList<DeviceBean> tags = new ArrayList<>();
        // Two tags with distinct addresses, so the check can tell which row was picked.
        tags.add(new DeviceBean("keys", "AA:BB:CC:DD:EE:01", 1, "", 1, 90));
        tags.add(new DeviceBean("bag", "AA:BB:CC:DD:EE:02", 0, "", 1, 80));
        popup.updateData(tags);

        ListView list = (ListView) popup.getContentView().findViewById(R.id.search_list_dialog_lv);
        // Position and id 1 select the second row, so the expected address is that of "bag",
        // ending in 02, not that of "keys".
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // A count of exactly one also catches a click that sends the message twice.
        assertEquals(1, received.size());
        assertEquals(1001, received.get(0).what);
        assertEquals("AA:BB:CC:DD:EE:02", received.get(0).getData().getString("current_device_address"));
    }
}
