/*
 * Drives the device screen reached from the first product. It checks the listed fields and approve
 * labels, flips approval both ways, swipes rows a short and a long way, and handles a device
 * removed from the service behind the screen's back. Reloading after each change confirms the
 * service kept it. swipe feeds raw touch events through the list, so the swipe listener sees the
 * same sequence a finger makes.
 */
package com.zalrador.mobile.android.admin;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceActivityTest extends AppHarness {

    ActivityController<DeviceActivity> screen;
    DeviceActivity activity;
    ListView list;

    void open() {
        ProductActivity products = products();
        ListView productList = (ListView) products.findViewById(R.id.listViewProducts);
        // The first visible product row is clicked, which starts the device screen for that
        // product.
        productList.performItemClick(productList.getChildAt(0), 0, 0);
        screen = follow(products, DeviceActivity.class);
        activity = screen.get();
        list = (ListView) activity.findViewById(R.id.listViewDevices);
    }

    void reload() {
        activity.onRefresh();
        idle();
    }

    String button(int row) {
        return ((Button) list.getChildAt(row).findViewById(R.id.ButtonApprove)).getText().toString();
    }

    /** Drags a row sideways by the given share of the list's width, slowly, and lets it go. */
    void swipe(int row, float share) {
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        // Ten moves 100 ms apart spread the drag over a second, and the up lands at the final
        // offset. For example, with a width of 1000 and share 0.7, x runs from 100 to 800 in steps
        // of 70. A share of 0.2 stays under the half-width slide-off point and 0.7 passes it; a
        // negative share drags left.
        float x = list.getWidth() / 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE,
                    x + list.getWidth() * share * step / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP,
                x + list.getWidth() * share, y, 0));
        // A second of looper time lets the slide animation end and its callback hand the row on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsDevicesAndFlipsApproval() {
        open();
        assertEquals(3, list.getChildCount());
        assertEquals("Ann Lee", text(list, 0, R.id.TextViewSelection));
        assertEquals("Phone: 555-0101", text(list, 0, R.id.TextViewSelectionDetail));
        assertEquals("Device: Android", text(list, 0, R.id.TextViewDeviceType));
        // In the sample data, row 0 starts approved and row 1 does not.
        assertEquals("Unapprove", button(0));
        assertEquals("Approve", button(1));

        list.getChildAt(1).findViewById(R.id.ButtonApprove).performClick();
        idle();
        assertEquals("Unapprove", button(1));
        list.getChildAt(0).findViewById(R.id.ButtonApprove).performClick();
        idle();
        assertEquals("Approve", button(0));

        // After reloading from the service both flipped states remain, so each tap reached the
        // service.
        reload();
        assertEquals("Approve", button(0));
        assertEquals("Unapprove", button(1));
    }

    @Test
    public void recreatedWhileApprovingLeavesNoDialog() {
        open();
        List<Runnable> calls = holdCalls();
        list.getChildAt(1).findViewById(R.id.ButtonApprove).performClick();
        // The approve call is held, so its request is still outstanding when the screen is
        // recreated.
        assertFalse(recreateLeavesDialog(screen));
        answer(calls);
        // The recreated screen owns a new list view, so the field is read again before checking
        // the answered call's result.
        list = (ListView) screen.get().findViewById(R.id.listViewDevices);
        assertEquals("Unapprove", button(1));
    }

    @Test
    public void swipeRemovesDevice() {
        open();
        swipe(0, 0.2f);
        // A fifth of the width snaps back and leaves all three rows.
        assertEquals(3, list.getAdapter().getCount());

        swipe(0, 0.7f);
        assertEquals(2, list.getAdapter().getCount());
        // The reload shows the removal was made on the service, not only in the adapter.
        reload();
        assertEquals(2, list.getChildCount());
        assertEquals("Bob Cruz", text(list, 0, R.id.TextViewSelection));
    }

    @Test
    public void refusedRemovalAlertsAndReloads() {
        open();
        // Removes device 12 on the service first, so the screen's later removal request is
        // refused.
        changeDevice("RemoveDevice", "12");

        swipe(1, -0.7f);
        assertEquals("Error: No such device", alert());
        // After the refusal the screen reloads and shows the two devices the service still has.
        assertEquals(2, list.getChildCount());
        assertEquals("Cy Park", text(list, 1, R.id.TextViewSelection));
    }

    @Test
    public void upClosesScreen() {
        open();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
