package com.fentedex.extendedipscanner.scan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.utils.NetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 *  Loader to try to contact a single IP address with an ICMP request and pack the result
 *  ICMP requests are done with the built-in Java InetAddress.isReachable with a custom timeout
 *  In {@link #loadInBackground()} the MAC is taken from the Android device's ARP cache
 *  (or the known MAC of the current device), then vendor name and address are looked up by this MAC
 */
public class IpScanLoader extends AsyncTaskLoader<ScannedItem> {

    // IP address assigned to this loader, passed in the Bundle when the loader is created
    private String mIpAddressToScan = null;

    /**
     * Constructor to initialize the Loader
     *
     * @param context Context to operate
     * @param bundle Bundle containing the IP assigned to this particular loader
     */
    IpScanLoader(@NonNull Context context, Bundle bundle) {
        super(context);
        // ScanActivity puts the IP into the Bundle under the same key. Without it,
        // mIpAddressToScan stays null and every load returns null.
        if(bundle != null) mIpAddressToScan = bundle.getString(context.getString(R.string.bundle_ip_for_loader));
    }

    /**
     * Here we force the call of {@link #loadInBackground()} which will
     * do the job of scanning the IP we received in the constructor
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so each start of this loader runs a fresh scan of the same IP.
        forceLoad();
        Log.d("myLogs", "onStartLoading");
    }

    /**
     * Here's the job to scan the assigned IP.
     * We check if the address is reachable from the current device's network interface
     * by using the Java internal way of checking reachability with a 200 ms timeout
     *
     * If it is reachable, the MAC and the vendor details are fetched and we return
     * {@link ScannedItem} with all the fetched information, picking one of three icons:
     * - current device
     * - gateway,
     * - any other item
     *
     * @return {@link ScannedItem} if the assigned IP is reachable, otherwise null
     */
    @Nullable
    @Override
    public ScannedItem loadInBackground() {
        Log.d("myLogs", "STARTING SCAN " + mIpAddressToScan);

        // A null result counts as "not reachable" for the activity, which still moves on to the
        // next address.
        if(mIpAddressToScan == null) return null;

        int imageResId;

        try {
            InetAddress inetAddressToScan = InetAddress.getByName(mIpAddressToScan);
            // The probe goes out through the interface that holds this device's current IP. If no
            // interface has that address, the IP is reported as not found.
            NetworkInterface networkInterfaceToScan = NetworkInterface.getByInetAddress(InetAddress.getByName(ScanActivity.currentIp));
            if (inetAddressToScan == null || networkInterfaceToScan == null) return null;
            Log.i("myLogs", "Using Java ICMP request...");
            // The middle argument is the TTL and the last is the timeout in ms. Each unreachable
            // address costs about 200 ms, so 254 silent hosts take roughly 51 s.
            if (inetAddressToScan.isReachable(networkInterfaceToScan, 200, 200)) {
                String ipFound = mIpAddressToScan;
                String macFound;
                String vendor;
                String address;
                // This is an exact string comparison, so currentIp and the range entries must use
                // the same textual form.
                if (mIpAddressToScan.equals(ScanActivity.currentIp)) {
                    // The suffix becomes part of ScannedItem.ipAddress, so that field is not
                    // always a bare IP.
                    ipFound += " (your device)";
                    macFound = ScanActivity.currentMac;
                    imageResId = R.drawable.ic_scanned_current;
                } else if (mIpAddressToScan.equals(ScanActivity.gateway)) {
                    ipFound += " (gateway)";
                    macFound = NetworkUtils.getMacFromArpCache(mIpAddressToScan);
                    imageResId = R.drawable.ic_scanned_gateway;
                } else {
                    imageResId = R.drawable.ic_scanned_item;
                    macFound = NetworkUtils.getMacFromArpCache(mIpAddressToScan);
                }
                // At least two entries are required. Any exception here drops a host that was
                // reachable.
                String[] details = NetworkUtils.queryMacVendorLookup(macFound);
                vendor = details[0];
                address = details[1];

                return new ScannedItem(ipFound, imageResId, macFound, vendor, address);
            }
        } catch (Exception e) {
            // Any failure, such as a lookup or an interface error, is treated the same as an
            // unreachable IP.
            Log.e("myLogs", "Can't use Java ICMP request " + e.getMessage());
            return null;
        }

        Log.d("myLogs", "RETURN NULL " + mIpAddressToScan + " UNAVAILABLE");
        return null;

    }

    /**
     * Overriding {@link AsyncTaskLoader#forceLoad()}
     * so we can check when a new IP scan was invoked
     */
    @Override
    public void forceLoad() {
        Log.d("myLogs", "forceLoad " + mIpAddressToScan);
        super.forceLoad();
    }

    /**
     * Overriding {@link AsyncTaskLoader#deliverResult(Object)}, passing the result on
     *
     * @param data {@link ScannedItem} found for the assigned IP or null
     */
    @Override
    public void deliverResult(@Nullable ScannedItem data) {
        super.deliverResult(data);
    }
}
