/*
 * Tests the saved-scans screens against a database that the setup fills with three rows under two
 * scan times. Each test starts the dates screen with Robolectric, drives it by taps, swipes or the
 * menu, and then checks both the adapter's item count and what the DAO reads back. The taps follow
 * one path: the dates list, then the hosts of one date, then a host's detail screen. Every DAO
 * call goes through query, and the setup calls deleteAll first, so no test depends on rows that an
 * earlier test left behind.
 */
package com.fentedex.extendedipscanner.load;

import static com.fentedex.extendedipscanner.TestSupport.dao;
import static com.fentedex.extendedipscanner.TestSupport.item;
import static com.fentedex.extendedipscanner.TestSupport.next;
import static com.fentedex.extendedipscanner.TestSupport.query;
import static com.fentedex.extendedipscanner.TestSupport.swipe;
import static com.fentedex.extendedipscanner.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.database.ScannedEntry;
import com.fentedex.extendedipscanner.detail.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SavedScansTest {

    /**
     * The two scan times are 65 000 ms apart, so their "ss" texts differ. Both show as separate
     * dates, with this earlier one expected at position 0.
     */
    private final Date mFirstScan = new Date(1_700_000_000_000L);
    private final Date mSecondScan = new Date(1_700_000_065_000L);

    /** Two saved scans that both found 10.0.0.1; the first found 10.0.0.2 too. */
    @Before
    public void saveTwoScans() throws Exception {
        // Clearing the table before inserting keeps the counts below exact. Three rows give two
        // distinct dates, and the first date has two hosts.
        query(() -> {
            dao().deleteAll();
            // The same address is stored again under mSecondScan below, so one host can belong to
            // two dates. Deleting one date must leave the other untouched.
            dao().insertEntry(new ScannedEntry("10.0.0.1", R.drawable.ic_scanned_gateway, "00:50:56:00:00:09", "VMware, Inc.", "Palo Alto", mFirstScan));
            // This host appears only under the first date, which makes it easy to tell which
            // date's results are open.
            dao().insertEntry(new ScannedEntry("10.0.0.2", R.drawable.ic_scanned_item, "00:1b:63:00:00:09", "Apple, Inc.", "Cupertino", mFirstScan));
            dao().insertEntry(new ScannedEntry("10.0.0.1", R.drawable.ic_scanned_gateway, "00:50:56:00:00:09", "VMware, Inc.", "Palo Alto", mSecondScan));
            return null;
        });
    }

    /**
     * Finds the dates list in the given activity, so each call reads the current adapter.
     */
    private static RecyclerView list(ScanDatesActivity dates) {
        return dates.findViewById(R.id.date_recycler);
    }

    /**
     * Reads the date text shown by the card at the given position.
     */
    private static String dateText(ScanDatesActivity dates, int position) {
        return ((TextView) item(list(dates), position).findViewById(R.id.value_loaded_date)).getText().toString();
    }

    @Test
    public void datesOpenTheirOwnResultsAndDetails() {
        ScanDatesActivity dates = Robolectric.setupActivity(ScanDatesActivity.class);
        // The pattern and locale must match how the screen formats a date, or the texts compare
        // unequal even when the times match.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        // Three rows collapse to two dates, because rows with the same time form one entry.
        assertEquals(2, list(dates).getAdapter().getItemCount());
        assertEquals(format.format(mFirstScan), dateText(dates, 0));
        assertEquals(format.format(mSecondScan), dateText(dates, 1));

        // Tapping the earlier date opens the results for that time only.
        item(list(dates), 0).performClick();
        ScanResultsActivity results = next(dates, ScanResultsActivity.class);
        RecyclerView hosts = results.findViewById(R.id.result_recycler);
        // Two hosts are listed because both rows stored under mFirstScan are shown.
        assertEquals(2, hosts.getAdapter().getItemCount());
        assertEquals("10.0.0.2", ((TextView) item(hosts, 1).findViewById(R.id.value_scanned_item_ip)).getText().toString());

        // The detail screen shows the row's stored MAC and address fields. "Cupertino" is the
        // fifth constructor argument of the second inserted row.
        item(hosts, 1).performClick();
        DetailActivity detail = next(results, DetailActivity.class);
        assertEquals("00:1b:63:00:00:09", text(detail, R.id.value_mac_detailed));
        assertEquals("Cupertino", text(detail, R.id.value_vendor_address_detailed));
    }

    @Test
    public void swipingDeletesADateOrOneHostOfADate() throws Exception {
        ScanDatesActivity dates = Robolectric.setupActivity(ScanDatesActivity.class);
        // The card is kept before the swipe so it can be tapped after removal. The tap must start
        // nothing.
        View removed = item(list(dates), 1);
        swipe(list(dates), 1);
        // The swipe removes the later date, leaving one card.
        assertEquals(1, list(dates).getAdapter().getItemCount());
        removed.performClick();
        assertNull(shadowOf(dates).getNextStartedActivity());
        // The date is gone from the database too, not only from the adapter.
        assertEquals(1, query(() -> dao().loadAllDates()).size());

        item(list(dates), 0).performClick();
        ScanResultsActivity results = next(dates, ScanResultsActivity.class);
        swipe(results.findViewById(R.id.result_recycler), 0);
        assertEquals("10.0.0.2", query(() -> dao().loadEntriesByDate(mFirstScan)).get(0).ipAddress);
        assertEquals(1, query(() -> dao().loadEntriesByDate(mFirstScan)).size());

        // A fresh dates screen reads the database again. The earlier date still holds one host, so
        // it stays listed.
        ScanDatesActivity reopened = Robolectric.setupActivity(ScanDatesActivity.class);
        assertEquals(1, list(reopened).getAdapter().getItemCount());
    }

    @Test
    public void clearEmptiesTheListAndTheDatabase() throws Exception {
        ScanDatesActivity dates = Robolectric.setupActivity(ScanDatesActivity.class);
        // The clear menu item must empty both the list on screen and the stored rows.
        shadowOf(dates).clickMenuItem(R.id.action_clear_db);
        assertEquals(0, list(dates).getAdapter().getItemCount());
        assertEquals(0, query(() -> dao().loadAllDates()).size());
    }

    @Test
    public void withNoSavedScansTheDatesScreenIsEmpty() throws Exception {
        // Undoes the setup's inserts so the screen starts with an empty table.
        query(() -> {
            dao().deleteAll();
            return null;
        });
        ScanDatesActivity dates = Robolectric.setupActivity(ScanDatesActivity.class);
        assertEquals(0, list(dates).getAdapter().getItemCount());
    }
}
