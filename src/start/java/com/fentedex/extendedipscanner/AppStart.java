/*
 * Runs MainActivity once in a Robolectric JVM instead of on a device. main hands the single start
 * method to JUnit; start first feeds a fake Wi-Fi connection to the shadowed WifiManager through
 * connectWifi, then builds the activity and drains the main looper. connectWifi runs before the
 * activity is built so the connection is already in place when the activity starts. Afterwards the
 * decor view tree is walked to print visible texts and then drawn into a PNG.
 */
package com.fentedex.extendedipscanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.extendedipscanner.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The README's start command (mvn -q test-compile exec:exec@start): starts MainActivity under
 * Robolectric as the launcher does, with the Wi-Fi connection that a phone would report taken
 * from the system properties wifi.ip, wifi.ssid, wifi.speed, wifi.netmask and wifi.gateway.
 * It prints the texts of the home screen and draws it to target/home.png where Robolectric's
 * native graphics can. It is no test: surefire does not run it and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * Going through JUnitCore lets RobolectricTestRunner set up its sandboxed Android environment;
     * each failure is printed with its stack trace and the exit code is 0 only when the run
     * succeeded.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Makes the WifiManager report the connection that the phone would have
     */
    public static void connectWifi(String ip, String ssid, int linkSpeed, String netmask,
                                   String gateway) throws UnknownHostException {
        // This is the service that Robolectric shadows, so values set through shadowOf are what
        // app code asking for WIFI_SERVICE gets back.
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setLinkSpeed(linkSpeed);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = toInt(ip);
        dhcpInfo.netmask = toInt(netmask);
        dhcpInfo.gateway = toInt(gateway);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
    }

    // The little-endian int that Android uses for IPv4 addresses
    private static int toInt(String ip) throws UnknownHostException {
        byte[] bytes = InetAddress.getByName(ip).getAddress();
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    @Test
    public void start() throws Exception {
        connectWifi(System.getProperty("wifi.ip", "127.0.0.1"),
                System.getProperty("wifi.ssid", "loopback"),
                Integer.parseInt(System.getProperty("wifi.speed", "72")),
                System.getProperty("wifi.netmask", "255.255.255.0"),
                System.getProperty("wifi.gateway", "127.0.0.254"));
        // setup drives the activity through create, start, resume and visible, and idleMainLooper
        // then runs what was posted to the main thread; work on other threads is not waited for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The decor view is the window's root, so both the printout and the picture include the
        // action bar as well as the content.
        View root = activity.getWindow().getDecorView();
        print(root);
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            // The bitmap takes the laid-out root size; under w360dp-h640dp-xxhdpi a full-screen
            // root is 1080 by 1920 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("The home screen is drawn in target/home.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No picture: native graphics could not draw here (" + e + ")");
        }
    }

    /**
     * Walks depth-first with the parent before its children, so texts come out in view-tree order;
     * isShown drops views that are hidden themselves or sit under a hidden ancestor.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            // Views without an id print bare text, others get their resource entry name as a
            // prefix, and newlines become spaces so each text stays on one output line.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
