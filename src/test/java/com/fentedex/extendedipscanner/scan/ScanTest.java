package com.fentedex.extendedipscanner.scan;

import static com.fentedex.extendedipscanner.TestSupport.DEVICE_MAC;
import static com.fentedex.extendedipscanner.TestSupport.HOST_MAC;
import static com.fentedex.extendedipscanner.TestSupport.dao;
import static com.fentedex.extendedipscanner.TestSupport.enter;
import static com.fentedex.extendedipscanner.TestSupport.item;
import static com.fentedex.extendedipscanner.TestSupport.next;
import static com.fentedex.extendedipscanner.TestSupport.query;
import static com.fentedex.extendedipscanner.TestSupport.snackbar;
import static com.fentedex.extendedipscanner.TestSupport.startHome;
import static com.fentedex.extendedipscanner.TestSupport.swipe;
import static com.fentedex.extendedipscanner.TestSupport.text;
import static com.fentedex.extendedipscanner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.detail.DetailActivity;
import com.fentedex.extendedipscanner.main.MainActivity;
import com.fentedex.extendedipscanner.settings.SettingsFragment;
import com.fentedex.extendedipscanner.settings.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Sets the range to the device, the namespace host and four free addresses, then taps the fab. */
    private static ActivityController<ScanActivity> startScan(boolean autoSave) throws Exception {
        // The default range runs to .254. Setting the last address to .6 leaves six addresses: the
        // device, the host and four that never answer.
        MainActivity home = startHome(true);
        SettingsFragment settings = SettingsTest.openSettings(home);
        // The settings keys must match the ones the settings screen stores.
        enter((EditTextPreference) settings.findPreference("last_ip_key"), "10.213.7.6");
        ((SwitchPreferenceCompat) settings.findPreference("save_scan_results_key")).setChecked(autoSave);
        // The fab starts the scan screen instead of scanning in place.
        home.findViewById(R.id.fab).performClick();
        // Building the activity from the started intent keeps its extras. setup resumes it, and
        // that is when scanning begins.
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static RecyclerView list(ScanActivity scan) {
        return scan.findViewById(R.id.scan_recycler);
    }

    private static int count(ScanActivity scan) {
        return list(scan).getAdapter().getItemCount();
    }

    private static void waitForTheEnd(ScanActivity scan) throws InterruptedException {
        waitUntil(() -> text(scan, R.id.value_operation_status).equals("Scanning is finished"));
    }

    private static String card(ScanActivity scan, int position) {
        View card = item(list(scan), position);
        return ((android.widget.TextView) card.findViewById(R.id.value_scanned_item_ip)).getText() + " | "
                + ((android.widget.TextView) card.findViewById(R.id.value_scanned_item_mac)).getText() + " | "
                + ((android.widget.TextView) card.findViewById(R.id.value_scanned_item_vendor)).getText();
    }

    @Test
    public void scanListsReachableHostsWithMacAndVendor() throws Exception {
        ScanActivity scan = startScan(false).get();
        // Right after setup the status already names an address in the range, so the scan starts
        // without any further tap.
        assertTrue(text(scan, R.id.value_operation_status).startsWith("Checking 10.213.7."));
        waitForTheEnd(scan);

        // Only the two addresses that answer get a card. The four free ones are left out.
        assertEquals(2, count(scan));
        assertEquals("10.213.7.1 (your device) | " + DEVICE_MAC + " | Apple, Inc.", card(scan, 0));
        assertEquals("10.213.7.2 (gateway) | " + HOST_MAC + " | VMware, Inc.", card(scan, 1));
        // The fab hides once the scan is over.
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.fab_scan).getVisibility());
        assertEquals("Scanning is finished", snackbar(scan));

        // The detail screen shows the vendor name and the full vendor address found for the
        // gateway's MAC.
        item(list(scan), 1).performClick();
        DetailActivity detail = next(scan, DetailActivity.class);
        assertEquals("10.213.7.2 (gateway)", text(detail, R.id.value_ip_detailed));
        assertEquals("VMware, Inc.", text(detail, R.id.value_vendor_detailed));
        assertEquals("3401 Hillview Avenue PALO ALTO CA US 94304", text(detail, R.id.value_vendor_address_detailed));
    }

    @Test
    public void fabPausesAndResumesFromTheSameAddressAndSwipesWorkOnlyWhilePaused() throws Exception {
        ScanActivity scan = startScan(false).get();
        View fab = scan.findViewById(R.id.fab_scan);
        // The list is polled until both hosts are in, while the scan may still be checking the
        // free addresses.
        waitUntil(() -> count(scan) == 2);
        // While the scan runs, a swipe is ignored and both cards stay.
        swipe(list(scan), 0);
        assertEquals(2, count(scan));

        // The first fab tap pauses the scan. The status at that moment is kept to compare against
        // later.
        fab.performClick();
        String status = text(scan, R.id.value_operation_status);
        assertEquals("Scanning is stopped", snackbar(scan));
        // A second of real time and a drained main looper leave the status unchanged, which shows
        // that the scan really stopped.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(status, text(scan, R.id.value_operation_status));
        // While paused, a swipe removes the device's card. Tapping the removed view afterwards
        // must open nothing.
        View removed = item(list(scan), 0);
        swipe(list(scan), 0);
        assertEquals(1, count(scan));
        removed.performClick();
        assertNull(shadowOf(scan).getNextStartedActivity());

        // Resuming leaves the status unchanged, so the scan goes on from the address where it
        // stopped rather than from the start.
        fab.performClick();
        assertEquals(status, text(scan, R.id.value_operation_status));
        assertEquals("Scanning is resumed", snackbar(scan));
        // The removed device is not added back, so the list ends with the gateway alone.
        waitForTheEnd(scan);
        assertEquals(1, count(scan));
        assertEquals("10.213.7.2 (gateway) | " + HOST_MAC + " | VMware, Inc.", card(scan, 0));
    }

    @Test
    public void saveStoresTheListAndAutoSaveStoresItAtTheEnd() throws Exception {
        // With an empty table, the date counts below start from zero.
        query(() -> {
            dao().deleteAll();
            return null;
        });
        ScanActivity scan = startScan(false).get();
        waitForTheEnd(scan);
        // A manual save stores one date holding both hosts.
        shadowOf(scan).clickMenuItem(R.id.action_save);
        assertEquals("Data were saved to the database", snackbar(scan));
        List<Date> dates = query(() -> dao().loadAllDates());
        assertEquals(1, dates.size());
        assertEquals(2, query(() -> dao().loadEntriesByDate(dates.get(0))).size());

        // Once the scan is finished, swipes work. Removing both cards leaves nothing for the next
        // save.
        swipe(list(scan), 0);
        swipe(list(scan), 0);
        shadowOf(scan).clickMenuItem(R.id.action_save);
        assertEquals("There is no data to save", snackbar(scan));

        // The second scan has auto-save on, so finishing it stores a new date without any menu
        // tap.
        ScanActivity autoSaved = startScan(true).get();
        waitForTheEnd(autoSaved);
        assertEquals("Scanning is finished, data were saved to the database", snackbar(autoSaved));
        // The empty save added no date, so there are two in total.
        assertEquals(2, query(() -> dao().loadAllDates()).size());
    }

    @Test
    public void rotationMidScanKeepsTheListAndGoesOn() throws Exception {
        // The controller is kept so the same activity can be recreated halfway through.
        ActivityController<ScanActivity> controller = startScan(false);
        waitUntil(() -> count(controller.get()) == 2);
        // The recreation happens after both hosts are listed, while the status still names an
        // address being checked.
        controller.recreate();

        ScanActivity scan = controller.get();
        assertEquals(2, count(scan));
        // The scan is still running after recreation, so the status reads "Checking" instead of
        // finished.
        assertTrue(text(scan, R.id.value_operation_status).startsWith("Checking 10.213.7."));
        waitForTheEnd(scan);
        // Two cards at the end show the list survived recreation without duplicates.
        assertEquals(2, count(scan));
        assertEquals("10.213.7.2 (gateway) | " + HOST_MAC + " | VMware, Inc.", card(scan, 1));
    }
}
