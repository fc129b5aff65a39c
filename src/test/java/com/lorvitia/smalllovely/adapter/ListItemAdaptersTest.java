/*
 * Checks row reuse in three tag-list adapters. Each adapter renders the tag that has a saved icon
 * file, then the same row view is rebound to a tag whose icon path is empty. The icon must fall
 * back to the default drawable rather than keep the first tag's picture. A plain Application runs,
 * so only the adapters and the resources are involved.
 */
package com.lorvitia.smalllovely.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The tag lists of the popup, the anti-lost screen and the register screen, as rows are reused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListItemAdaptersTest {

    @Test
    public void aReusedRowShowsTheDefaultIconForATagWithoutOne() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        File icon = new File(application.getFilesDir(), "AABBCCDDEE01.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // A real 240×240 PNG is written, so the first binding has an actual file to load.
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        ArrayList<DeviceBean> tags = new ArrayList<>();
        // The fourth argument is the icon path: a file path for keys and an empty string for bag.
        tags.add(new DeviceBean("keys", "AA:BB:CC:DD:EE:01", 1, icon.getPath(), 1, 90));
        tags.add(new DeviceBean("bag", "AA:BB:CC:DD:EE:02", 0, "", 1, 80));
        DeviceListItemAdapter popup = new DeviceListItemAdapter(application);
        popup.update(tags);
        MemoListItemAdapter antiLost = new MemoListItemAdapter(application);
        antiLost.update(tags);
        RegisterListItemAdapter register = new RegisterListItemAdapter(application);
        register.update(tags);
        ViewGroup list = new FrameLayout(application);

        // The popup and anti-lost adapters share one icon view id, and the register adapter has
        // its own.
        int[] iconIds = {R.id.memo_list_item_icon_iv, R.id.memo_list_item_icon_iv, R.id.register_list_item_icon_iv};
        BaseAdapter[] adapters = {popup, antiLost, register};
        for (int i = 0; i < adapters.length; i++) {
            View row = adapters[i].getView(0, null, list);
            // Passing the first row as convertView makes the adapter rebind that same view, which
            // is the reuse under test.
            adapters[i].getView(1, row, list);
            ImageView shown = (ImageView) row.findViewById(iconIds[i]);
            assertEquals(R.drawable.icon_user, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }
}
