/*
 * Checks the swipe menu list on a plain activity. Every row gets an Edit and a Delete item, and
 * the listeners record swipe starts and ends, menu clicks and item clicks as strings in order. A
 * leftward drag on a row must open its menu, and a menu click must report the row position and
 * item index. A tap without movement must stay an ordinary item click.
 */
package com.lorvitia.smalllovely.swipemenulistview;

import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A row slides open to its menu; a plain tap stays an item click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {
    private SwipeMenuListView list;
    private final List<String> events = new ArrayList<>();

    @Before
    public void showList() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuListView(activity);
        // Every row's menu is built from the same two items, so Delete is index 1.
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (String title : new String[]{"Edit", "Delete"}) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setBackground(new ColorDrawable(Color.GRAY));
                    item.setWidth(60);
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                events.add("menu " + position + " " + index);
                return false;
            }
        });
        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                events.add("start " + position);
            }

            @Override
            public void onSwipeEnd(int position) {
                events.add("end " + position);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                events.add("item " + position);
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"keys", "bag"}));
        activity.setContentView(list);
        // Draining the main looper lays the list out, so getChildAt returns its two rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one event at x, centred vertically on the given row, through the list, then recycles
     * it.
     */
    private void touch(int action, float x, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLeftSwipeOpensTheRowAndDeleteReportsItsPositionAndIndex() {
        View row = list.getChildAt(1);
        // findText only returns shown views, so a null here means the menu is hidden before the
        // drag.
        assertNull(findText(row, "Delete"));
        touch(MotionEvent.ACTION_DOWN, 250, row);
        // Seven moves of 20 px take the finger from 250 to 110, a drag of 140 px to the left.
        for (int x = 230; x >= 110; x -= 20) {
            touch(MotionEvent.ACTION_MOVE, x, row);
        }
        touch(MotionEvent.ACTION_UP, 110, row);
        // Idling runs whatever the release queued on the main looper before Delete is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        findText(row, "Delete").performClick();
        // The drag reports one start and one end for row 1, and the click reports row 1, item 1.
        assertEquals("[start 1, end 1, menu 1 1]", events.toString());
        assertNull(findText(row, "Delete"));
    }

    @Test
    public void aTapOnARowIsAnItemClick() {
        View row = list.getChildAt(0);
        touch(MotionEvent.ACTION_DOWN, 100, row);
        touch(MotionEvent.ACTION_UP, 100, row);
        // A second on the clock lets the list's posted tap handling run, since ListView calls the
        // item listener after the touch event rather than inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("[item 0]", events.toString());
        // The row still shows its own text, so no menu slid over it.
        assertNotNull(findText(row, "keys"));
    }
}
