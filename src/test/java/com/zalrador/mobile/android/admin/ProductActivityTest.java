/*
 * Drives the product list screen against the harness's service. Each row shows the product name,
 * its licence count and the devices in use, and a refresh picks up a changed device. Tapping a row
 * opens the device screen with the product and login details, and a menu item ends the screen. A
 * second test rebuilds the screen while its request is held, then answers it.
 */
package com.zalrador.mobile.android.admin;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductActivityTest extends AppHarness {

    @Test
    public void listsProductsRefreshesOpensDevicesAndLogsOut() {
        ProductActivity activity = products();
        ListView list = (ListView) activity.findViewById(R.id.listViewProducts);
        assertEquals(2, list.getChildCount());
        assertEquals("Mobile Sales", text(list, 0, R.id.TextViewSelection));
        assertEquals("Licenses: 5", text(list, 0, R.id.TextViewSelectionDetail));
        assertEquals("In Use: 2", text(list, 0, R.id.TextViewInUse));

        // After the ApproveDevice change for device 12, the refresh must raise the first row's
        // in-use count from 2 to 3.
        changeDevice("ApproveDevice", "12");
        activity.onRefresh();
        idle();
        assertEquals("In Use: 3", text(list, 0, R.id.TextViewInUse));

        // Tapping the second row must start the device screen for that row's product, passing
        // along the customer number and password used to log in.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent devices = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals("MINV", devices.getStringExtra("ProductCode"));
        assertEquals("Mobile Inventory", devices.getStringExtra("ProductName"));
        assertEquals("1001", devices.getStringExtra("CustomerNumber"));
        assertEquals("Admin2015", devices.getStringExtra("AdminPassword"));

        menu(activity, 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedWhileLoadingLeavesNoDialog() {
        LoginActivity login = login("1001", "Admin2015");
        List<Runnable> calls = holdCalls();
        ActivityController<ProductActivity> screen = follow(login, ProductActivity.class);
        // Rebuilding while the calls are still held must leave no dialog behind. The list must
        // still fill on the rebuilt screen once the calls are answered.
        assertFalse(recreateLeavesDialog(screen));
        answer(calls);
        assertEquals(2, ((ListView) screen.get().findViewById(R.id.listViewProducts)).getChildCount());
    }
}
