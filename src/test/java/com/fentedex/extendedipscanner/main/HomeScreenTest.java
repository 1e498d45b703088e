/*
 * Tests the home screen against a simulated Wi-Fi state, which startHome sets up as connected or
 * not and AppStart.connectWifi changes mid-test. The checks cover the texts on the main card, the
 * drawer header and the range card, plus the device-model text, the fab, refresh, the drawer's
 * navigation and recreation. MainActivity.gateway is static, so the value the screen computed can
 * be read straight off the class.
 */
package com.fentedex.extendedipscanner.main;

import static com.fentedex.extendedipscanner.TestSupport.DEVICE_IP;
import static com.fentedex.extendedipscanner.TestSupport.DEVICE_MAC;
import static com.fentedex.extendedipscanner.TestSupport.HOST_IP;
import static com.fentedex.extendedipscanner.TestSupport.snackbar;
import static com.fentedex.extendedipscanner.TestSupport.startHome;
import static com.fentedex.extendedipscanner.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.fentedex.extendedipscanner.AppStart;
import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.about.AboutActivity;
import com.fentedex.extendedipscanner.help.HelpActivity;
import com.fentedex.extendedipscanner.load.ScanDatesActivity;
import com.fentedex.extendedipscanner.scan.ScanActivity;
import com.fentedex.extendedipscanner.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The seven text views that must read the same before and after recreation: the main card, the
     * drawer header and the range ends.
     */
    private static final int[] TEXTS = {R.id.value_main_ip_address, R.id.value_main_mac_address,
            R.id.value_main_ssid_name, R.id.value_drawer_ip_address, R.id.value_drawer_ssid_name,
            R.id.value_from_ip_address, R.id.value_to_ip_address};

    @Test
    public void connectedShowsWiFiRangeAndDevice() throws Exception {
        // Connected to a /24 network, the screen shows the prefix length and the interface name
        // after the address.
        MainActivity home = startHome(true);

        assertEquals(DEVICE_IP + "/24(ipscan0)", text(home, R.id.value_main_ip_address));
        assertEquals(DEVICE_MAC, text(home, R.id.value_main_mac_address));
        assertEquals("TestNet (72 Mbps)", text(home, R.id.value_main_ssid_name));
        assertEquals(DEVICE_IP + "/24", text(home, R.id.value_drawer_ip_address));
        assertEquals("TestNet", text(home, R.id.value_drawer_ssid_name));
        // A /24 network gives hosts .1 to .254, leaving out the all-zeros and all-ones addresses.
        // These are the range's default ends.
        assertEquals("10.213.7.1", text(home, R.id.value_from_ip_address));
        assertEquals("10.213.7.254", text(home, R.id.value_to_ip_address));
        // The gateway of the simulated connection is stored in the static field.
        assertEquals(HOST_IP, MainActivity.gateway);

        TextView model = home.findViewById(R.id.tv_device_model);
        // The manufacturer and the model are shown on two lines.
        assertEquals("ROBOLECTRIC\nrobolectric", model.getText().toString());
        // The bold span starts at 0 and ends at the manufacturer's length, 11, so only the first
        // line is bold.
        StyleSpan bold = ((Spanned) model.getText()).getSpans(0, 1, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("ROBOLECTRIC".length(), ((Spanned) model.getText()).getSpanEnd(bold));
        // The version text is built from the release the test environment reports.
        assertEquals("Android 15", text(home, R.id.tv_android_version));

        // The fab is enabled only while connected, and tapping it starts the scan screen.
        assertTrue(home.findViewById(R.id.fab).isEnabled());
        home.findViewById(R.id.fab).performClick();
        assertEquals(ScanActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notConnectedShowsHintsAndBlocksTheScan() throws Exception {
        // Without Wi-Fi the address and SSID fields fall back to "N/A", and the drawer shows a
        // hint instead.
        MainActivity home = startHome(false);

        assertEquals("N/A", text(home, R.id.value_main_ip_address));
        assertEquals("N/A", text(home, R.id.value_main_ssid_name));
        assertEquals("Turn on Wi-Fi", text(home, R.id.value_drawer_ip_address));
        assertEquals("Turn on Wi-Fi", text(home, R.id.value_drawer_ssid_name));
        assertEquals("TURN ON WI-FI", text(home, R.id.label_press_to_change));
        assertEquals("N/A", text(home, R.id.value_from_ip_address));
        // A disabled fab means the scan can't be started from it.
        assertFalse(home.findViewById(R.id.fab).isEnabled());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_start_scan, 0);
        // The drawer's start-scan item is the other route to the scan. It shows the hint as a
        // snackbar and starts nothing.
        assertEquals("Turn on Wi-Fi", snackbar(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refreshReadsTheWiFiAgain() throws Exception {
        MainActivity home = startHome(true);

        // Changing the connection does not update the screen by itself. Only the refresh below
        // reads it again.
        AppStart.connectWifi(DEVICE_IP, "OtherNet", 144, "255.255.0.0", HOST_IP);
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertEquals("OtherNet (144 Mbps)", text(home, R.id.value_main_ssid_name));
        assertEquals(DEVICE_IP + "/16", text(home, R.id.value_drawer_ip_address));
        assertEquals("Wi-Fi data were updated", snackbar(home));

        // A third connection, used to show that tapping the Wi-Fi info card also reads the Wi-Fi
        // again.
        AppStart.connectWifi(DEVICE_IP, "ThirdNet", 72, "255.255.255.0", HOST_IP);
        // The tap goes to the fragment's root view, which acts as the card.
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_wi_fi_info).getView().performClick();
        assertEquals("ThirdNet", text(home, R.id.value_drawer_ssid_name));
    }

    @Test
    public void drawerOpensEachScreenAndCloses() throws Exception {
        MainActivity home = startHome(true);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Each drawer item is paired with the screen it must start.
        Object[][] items = {{R.id.nav_settings, SettingsActivity.class},
                {R.id.nav_load_data, ScanDatesActivity.class}, {R.id.nav_help, HelpActivity.class},
                {R.id.nav_about, AboutActivity.class}, {R.id.nav_start_scan, ScanActivity.class}};
        for (Object[] item : items) {
            // Passing false opens the drawer at once, so any closing seen later comes from the
            // item tap.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction((Integer) item[0], 0);
            // An item tap must close the drawer as well as start its screen.
            assertFalse(settledOpen(drawer));
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The screens the drawer opens start with their own bar titles
        assertEquals("Help", Robolectric.setupActivity(HelpActivity.class).getSupportActionBar().getTitle().toString());
        assertEquals("About", Robolectric.setupActivity(AboutActivity.class).getSupportActionBar().getTitle().toString());

        // With the drawer open, back must close the drawer and leave the activity running.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertFalse(settledOpen(drawer));
        assertFalse(home.isFinishing());

        // The exit item finishes the activity.
        navigation.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(home.isFinishing());
    }

    /** Lets the drawer's slide run its frames (drawing drives it, which Robolectric does not do). */
    private static boolean settledOpen(DrawerLayout drawer) {
        // Sixty frames of 16 ms give 960 ms of main-looper time. That is enough for the slide to
        // settle before the drawer's state is read.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each call advances the drawer's scroller by one step, as a drawn frame would.
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void rotationKeepsTheTexts() throws Exception {
        // Only the connected Wi-Fi state is needed here. The texts compared belong to the second
        // home screen, whose controller can be recreated.
        startHome(true);
        // setup runs the activity through create, start and resume, so its texts are filled before
        // they are read.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        String[] before = new String[TEXTS.length];
        for (int i = 0; i < TEXTS.length; i++) before[i] = text(controller.get(), TEXTS[i]);

        // Recreating the activity stands in for a rotation. Every text in TEXTS must survive it
        // unchanged.
        controller.recreate();
        for (int i = 0; i < TEXTS.length; i++) assertEquals(before[i], text(controller.get(), TEXTS[i]));
    }
}
