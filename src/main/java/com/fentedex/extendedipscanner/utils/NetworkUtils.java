package com.fentedex.extendedipscanner.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the Wi-Fi connection of this device, builds IP ranges and finds MACs and their vendors.
 */
public class NetworkUtils {

    // Placeholder for a MAC, a vendor or an address that could not be found
    private static final String NOT_FOUND = "N/A";

    // Base URL of the MAC vendor service; the MAC is appended to it
    private static final String VENDOR_URL_PROPERTY = "mac.vendor.url";
    private static final String VENDOR_URL_DEFAULT = "https://macvendors.co/api/";

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getWifiInfo(WifiManager wifiManager) {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    // Android gives IPv4 addresses as little-endian ints: 0x0100007F is 127.0.0.1
    private static String intToIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public static String getWiFiIP(WifiInfo wifiInfo, String defaultValue) {
        if (wifiInfo == null || wifiInfo.getIpAddress() == 0) return defaultValue;
        return intToIp(wifiInfo.getIpAddress());
    }

    /**
     * @return the DHCP netmask as a prefix suffix such as "/24", or "" when there is none
     */
    public static String getNetMask(WifiManager wifiManager) {
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.netmask == 0) return "";
        return "/" + Integer.bitCount(dhcpInfo.netmask);
    }

    public static String getGateway(WifiManager wifiManager) {
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) return null;
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * @return {MAC, interface name} of the interface that holds the Wi-Fi IP; {defaultMac, null}
     * when no interface holds it or it has no hardware address
     */
    public static String[] getWiFiMacAndInterfaceNameByIP(WifiInfo wifiInfo, String defaultMac)
            throws SocketException, UnknownHostException {
        String ip = getWiFiIP(wifiInfo, null);
        NetworkInterface networkInterface =
                ip == null ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
        if (mac == null || mac.length == 0) return new String[]{defaultMac, null};

        StringBuilder macText = new StringBuilder();
        for (byte b : mac) {
            if (macText.length() > 0) macText.append(':');
            macText.append(String.format("%02x", b));
        }
        return new String[]{macText.toString(), networkInterface.getName()};
    }

    public static String getWiFiSSID(WifiInfo wifiInfo, String defaultValue) {
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        if (ssid == null || ssid.isEmpty() || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return defaultValue;
        }
        return ssid.replace("\"", "");
    }

    public static String getWiFiLinkSpeed(WifiInfo wifiInfo) {
        if (wifiInfo == null || wifiInfo.getLinkSpeed() <= 0) return "";
        return " (" + wifiInfo.getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS + ")";
    }

    /**
     * @return the addresses that share the first three octets of ip, hosts from..to in order;
     * null when ip is not an IPv4 address or the range is empty
     */
    public static ArrayList<String> getIpRangeList(String ip, int from, int to) {
        if (ip == null || !ip.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")
                || from < 0 || to > 255 || from > to) return null;
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        ArrayList<String> range = new ArrayList<>();
        for (int host = from; host <= to; host++) range.add(prefix + host);
        return range;
    }

    /**
     * @return the MAC of ip in the kernel's ARP table, or a placeholder when it is not there or
     * all zeros
     */
    public static String getMacFromArpCache(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // IP address, HW type, Flags, HW address, Mask, Device
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && columns[0].equals(ip)
                        && !columns[3].equals("00:00:00:00:00:00")) return columns[3];
            }
        } catch (IOException e) {
            Log.e("myLogs", "Can't read the ARP cache " + e.getMessage());
        }
        return NOT_FOUND;
    }

    /**
     * Asks the MAC vendor service for the organisation that owns the MAC's prefix
     *
     * @return {vendor name, vendor address}, placeholders when the MAC is unknown or the request
     * fails
     */
    public static String[] queryMacVendorLookup(String mac) {
        String[] notFound = {NOT_FOUND, NOT_FOUND};
        if (mac == null || !mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) return notFound;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(VENDOR_URL_PROPERTY, VENDOR_URL_DEFAULT) + mac);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return notFound;
            try (InputStream in = connection.getInputStream()) {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                JSONObject result = new JSONObject(scanner.hasNext() ? scanner.next() : "{}")
                        .optJSONObject("result");
                if (result == null || !result.has("company")) return notFound;
                return new String[]{result.getString("company"),
                        result.optString("address", NOT_FOUND)};
            }
        } catch (Exception e) {
            Log.e("myLogs", "MAC vendor lookup failed " + e.getMessage());
            return notFound;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
