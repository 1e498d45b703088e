/*
 * Tests NetworkUtils directly: building address ranges, reading Wi-Fi values with and without a
 * simulated connection, reading MACs from the ARP cache on a test network, and looking up vendors
 * through a service whose URL comes from the mac.vendor.url system property. The vendor test
 * points that property at a failing address and then restores it, so later tests still reach the
 * service.
 */
package com.fentedex.extendedipscanner.utils;

import static com.fentedex.extendedipscanner.TestSupport.HOST_IP;
import static com.fentedex.extendedipscanner.TestSupport.HOST_MAC;
import static com.fentedex.extendedipscanner.TestSupport.makeTestNetwork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import com.fentedex.extendedipscanner.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void ipRangeListTakesTheHostsOfTheNetworkOrNothing() {
        // The first three octets of the given address are kept, and each number from the first to
        // the last bound is appended. The ".200" is ignored, giving .7, .8 and .9.
        assertEquals(Arrays.asList("192.168.5.7", "192.168.5.8", "192.168.5.9"),
                NetworkUtils.getIpRangeList("192.168.5.200", 7, 9));
        assertEquals(Arrays.asList("10.0.0.4"), NetworkUtils.getIpRangeList("10.0.0.1", 4, 4));
        // Reversed bounds, or bounds outside 0–255 such as -1 or 256, give null instead of an
        // empty list.
        assertNull(NetworkUtils.getIpRangeList("10.0.0.1", 9, 8));
        assertNull(NetworkUtils.getIpRangeList("10.0.0.1", -1, 8));
        assertNull(NetworkUtils.getIpRangeList("10.0.0.1", 1, 256));
        // An address that does not parse also gives null: letters, an octet of 256, or only three
        // octets.
        assertNull(NetworkUtils.getIpRangeList("abc", 1, 2));
        assertNull(NetworkUtils.getIpRangeList("10.0.256.1", 1, 2));
        assertNull(NetworkUtils.getIpRangeList("10.0.1", 1, 2));
    }

    @Test
    public void wiFiWithoutAConnectionGivesTheDefaults() throws Exception {
        // With no connection, each getter returns the default it is given.
        WifiManager wifiManager = NetworkUtils.getWifiManager(RuntimeEnvironment.getApplication());
        assertEquals("none", NetworkUtils.getWiFiIP(NetworkUtils.getWifiInfo(wifiManager), "none"));
        assertEquals("none", NetworkUtils.getWiFiSSID(NetworkUtils.getWifiInfo(wifiManager), "none"));
        // With no connection, the mask is empty text and the gateway is null.
        assertEquals("", NetworkUtils.getNetMask(wifiManager));
        assertNull(NetworkUtils.getGateway(wifiManager));

        // The loopback interface holds the address but has no hardware address
        AppStart.connectWifi("127.0.0.1", "\"Quoted\"", 0, "255.0.0.0", "127.0.0.254");
        // The quotes around the SSID are stripped.
        assertEquals("Quoted", NetworkUtils.getWiFiSSID(NetworkUtils.getWifiInfo(wifiManager), "none"));
        // A link speed of 0 gives empty text instead of "0 Mbps".
        assertEquals("", NetworkUtils.getWiFiLinkSpeed(NetworkUtils.getWifiInfo(wifiManager)));
        assertEquals("/8", NetworkUtils.getNetMask(wifiManager));
        assertEquals("127.0.0.254", NetworkUtils.getGateway(wifiManager));
        // The MAC falls back to the default, and the interface name is null.
        assertArrayEquals(new String[]{"none", null},
                NetworkUtils.getWiFiMacAndInterfaceNameByIP(NetworkUtils.getWifiInfo(wifiManager), "none"));
    }

    @Test
    public void arpCacheGivesKnownMacsOnly() throws Exception {
        // The probes fill the ARP table. The host answers within 1000 ms, and .9 does not answer
        // within 300 ms.
        makeTestNetwork();
        assertTrue(InetAddress.getByName(HOST_IP).isReachable(1000));
        assertFalse(InetAddress.getByName("10.213.7.9").isReachable(300));

        // A host that answered is found in the table with its real MAC.
        assertEquals(HOST_MAC, NetworkUtils.getMacFromArpCache(HOST_IP));
        // An address that did not answer stands in the table with a zero MAC
        assertEquals("N/A", NetworkUtils.getMacFromArpCache("10.213.7.9"));
        // An address never probed is not in the table at all, and it also gives "N/A".
        assertEquals("N/A", NetworkUtils.getMacFromArpCache("10.213.7.10"));
    }

    @Test
    public void vendorLookupGivesPlaceholdersForUnknownMacsAndFailures() {
        // A registered prefix gives the organisation's name and address.
        assertArrayEquals(new String[]{"Apple, Inc.", "1 Infinite Loop Cupertino CA US 95014"},
                NetworkUtils.queryMacVendorLookup("00:1B:63:84:45:E6"));
        String[] notFound = {"N/A", "N/A"};
        // An unregistered prefix gives "N/A" for both fields.
        assertArrayEquals(notFound, NetworkUtils.queryMacVendorLookup("02:00:00:00:00:01"));
        // "N/A", the value getMacFromArpCache returns for an unknown host, is also answered with
        // placeholders.
        assertArrayEquals(notFound, NetworkUtils.queryMacVendorLookup("N/A"));

        // The current service URL is saved so it can be put back after the test.
        String serviceUrl = System.getProperty("mac.vendor.url");
        // Port 9 on the loopback address is used as a service the test expects to fail.
        System.setProperty("mac.vendor.url", "http://127.0.0.1:9/api/");
        try {
            assertArrayEquals(notFound, NetworkUtils.queryMacVendorLookup("00:1B:63:84:45:E6"));
        } finally {
            // Restoring the URL in finally keeps later tests pointed at the working service even
            // if the assertion fails.
            System.setProperty("mac.vendor.url", serviceUrl);
        }
    }
}
