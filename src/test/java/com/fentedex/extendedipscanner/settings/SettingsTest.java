/*
 * Tests the settings screen opened from the home range card: the first-IP and last-IP preferences,
 * their validation, and the effect on the home range texts and the static
 * MainActivity.ipRangeList. openSettings is public because ScanTest opens settings the same way.
 * One test also records every status text a scan of the new range shows, which proves that each
 * address is checked once and in order.
 */
package com.fentedex.extendedipscanner.settings;

import static com.fentedex.extendedipscanner.TestSupport.enter;
import static com.fentedex.extendedipscanner.TestSupport.next;
import static com.fentedex.extendedipscanner.TestSupport.startHome;
import static com.fentedex.extendedipscanner.TestSupport.text;
import static com.fentedex.extendedipscanner.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.main.MainActivity;
import com.fentedex.extendedipscanner.scan.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings as a tap on the home screen's range card does. */
    public static SettingsFragment openSettings(MainActivity home) {
        // The range card's fragment view takes the tap.
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_ip_range).getView().performClick();
        // The settings fragment is found in the settings activity's content container.
        return (SettingsFragment) next(home, SettingsActivity.class)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * These fields are filled again before each test, so every test starts from the default /24
     * range.
     */
    private MainActivity home;
    private SettingsFragment settings;
    private EditTextPreference first;
    private EditTextPreference last;

    @Before
    public void openSettingsFromTheRangeCard() throws Exception {
        home = startHome(true);
        settings = openSettings(home);
        first = (EditTextPreference) settings.findPreference("first_ip_key");
        last = (EditTextPreference) settings.findPreference("last_ip_key");
    }

    @Test
    public void rangeCardOpensSettingsAndTheNewRangeIsScanned() throws Exception {
        // Both preferences default to the network's first and last hosts.
        assertEquals("10.213.7.1", first.getText());
        assertEquals("10.213.7.254", last.getSummary().toString());

        // Each entry goes through the preference's validation, and the home texts and the range
        // list are rebuilt from it.
        enter(first, "10.213.7.10");
        enter(last, "10.213.7.20");
        assertEquals("10.213.7.10", text(home, R.id.value_from_ip_address));
        assertEquals("10.213.7.20", text(home, R.id.value_to_ip_address));
        // The range .10 to .20 counts 20 − 10 + 1 = 11 addresses, and the last one is at index 10.
        assertEquals(11, MainActivity.ipRangeList.size());
        assertEquals("10.213.7.20", MainActivity.ipRangeList.get(10));

        home.findViewById(R.id.fab).performClick();
        // The scan activity is only created here. Starting it is left until after the watcher
        // below is attached, so no status change is missed.
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class,
                shadowOf(home).getNextStartedActivity()).create();
        TextView status = scan.get().findViewById(R.id.value_operation_status);
        List<String> statuses = new ArrayList<>(Collections.singletonList(status.getText().toString()));
        // Only afterTextChanged is used. It records each new status text in order.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        scan.start().resume().visible();
        waitUntil(() -> statuses.contains("Scanning is finished"));
        // Statuses 0 to 10 must name .10 to .20 in turn: each address once, none outside the
        // range.
        for (int host = 10; host <= 20; host++) assertEquals("Checking 10.213.7." + host, statuses.get(host - 10));
        // Eleven "Checking" texts plus the finished text make twelve, so no status text was
        // repeated.
        assertEquals(12, statuses.size());

        // A later opening keeps what was typed
        assertEquals("10.213.7.10", ((EditTextPreference) openSettings(home).findPreference("first_ip_key")).getText());
    }

    @Test
    public void anInvalidRangeIsRefused() {
        // Text that is not an address is refused. The old value stays and the invalid-range toast
        // appears.
        enter(first, "abc");
        assertEquals("10.213.7.1", first.getText());
        assertEquals(settings.getString(R.string.message_invalid_range), ShadowToast.getTextOfLatestToast());

        // A first address of .30 is accepted. A last address of .20 lies below it and is refused,
        // so the last end stays at .254.
        enter(first, "10.213.7.30");
        enter(last, "10.213.7.20");
        assertEquals("10.213.7.254", last.getText());
        assertEquals("10.213.7.30", text(home, R.id.value_from_ip_address));
        assertEquals("10.213.7.254", text(home, R.id.value_to_ip_address));
        // The range .30 to .254 counts 254 − 30 + 1 = 225 addresses.
        assertEquals(225, MainActivity.ipRangeList.size());

        // Both ends must lie in one network
        ShadowToast.reset();
        // A last end in the 10.213.8 network is refused.
        enter(last, "10.213.8.254");
        assertEquals(settings.getString(R.string.message_invalid_range), ShadowToast.getTextOfLatestToast());
        // A first end in another network is refused too, making the second toast since the reset.
        enter(first, "10.214.7.30");
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither refusal changed the stored ends, the home texts or the range list.
        assertEquals("10.213.7.30", first.getText());
        assertEquals("10.213.7.254", last.getText());
        assertEquals("10.213.7.30", text(home, R.id.value_from_ip_address));
        assertEquals("10.213.7.254", text(home, R.id.value_to_ip_address));
        assertEquals(225, MainActivity.ipRangeList.size());
        assertEquals("10.213.7.30", MainActivity.ipRangeList.get(0));
    }
}
