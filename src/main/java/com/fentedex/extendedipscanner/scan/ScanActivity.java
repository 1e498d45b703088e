package com.fentedex.extendedipscanner.scan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.database.AppDatabase;
import com.fentedex.extendedipscanner.database.QueryExecutors;
import com.fentedex.extendedipscanner.database.ScannedEntry;
import com.fentedex.extendedipscanner.detail.DetailActivity;
import com.fentedex.extendedipscanner.main.MainActivity;
import com.fentedex.extendedipscanner.utils.NetworkUtils;
import com.fentedex.extendedipscanner.utils.ScreenSizeUtils;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Scanning Activity is where we get
 * detailed information for every IP address provided from MainActivity
 *
 * The IP addresses are checked one by one: for each of them the {@link IpScanLoader}
 * is (re)started with the IP value passed as a String in a Bundle.
 * Currently this IP scanning loader works by using the default Java library reachability method.
 */
public class ScanActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<ScannedItem>,
        ScannedItemsAdapter.ItemClickListener {

    // Id of the IP scanning loader
    private static final int LOADER_IP_CHECK_ID = 777;

    // Gateway IP of the current network
    public static String gateway;

    // The static boolean so we can track the status of the scan now
    static boolean isScanOn;

    // Fab size scaled to the screen
    public static int fabSize;

    // Data attributes
    public static String currentIp;
    /**
     * These statics are read by IpScanLoader on its background thread. They keep their values
     * across activity recreation within the process.
     */
    public static String currentMac;

    // IP addresses to check and their count
    private ArrayList<String> mIpAddressesToScan;
    /**
     * This is also the upper bound for mScannedItemsCount; the scan is finished when the two are
     * equal.
     */
    private int mAddressesCount;

    // How many IP addresses have been checked so far, also the index of the next one to check
    private int mScannedItemsCount;
    /**
     * The adapter holds this same list instance, so every change must be followed by an adapter
     * notify call.
     */
    private ArrayList<ScannedItem> mScannedItemsList;

    // UI attributes
    private TextView mOperationStatusTextView;
    private ScannedItemsAdapter mAdapter;
    private FloatingActionButton mFab;
    private CoordinatorLayout mCoordinatorLayout;

    // Option attributes
    private boolean mAutoSave;

    // DB instance to save the scanned entries
    private AppDatabase mDb;

    /**
     * Main starter of the IP scan operations
     *
     * @param savedInstanceState The Bundle able to restore previous sessions
     * and helping to grab the values and apply to existing instances if available
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initCurrentIpInfo();

        // Load kept / default Auto Save preference
        loadAutoSavePreference();

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        // Get instance of Database
        mDb = AppDatabase.getInstance(getApplicationContext());

        // Compute a size for Fab scaled to the screen
        initFabSize();

        // Fab is used to play/pause scanning state
        mFab = findViewById(R.id.fab_scan);

        mFab.getLayoutParams().height = fabSize;
        mFab.getLayoutParams().width = fabSize;

        // While not all the addresses are scanned, the Fab toggles the scanning state
        mFab.setOnClickListener(new View.OnClickListener() {
            /**
             * Toggles the scan state; when resuming, the scan continues from
             * {@link #mScannedItemsCount}, the index of the next IP to check
             *
             * @param view The clicked Fab
             */
            @Override
            public void onClick(View view) {
                // Once every address is checked, the Fab click does nothing.
                if(mScannedItemsCount < mAddressesCount) {
                    // Pausing does not cancel the running load. Its result is ignored in
                    // onLoadFinished and the index is not advanced, so resuming checks the same IP
                    // again.
                    isScanOn = !isScanOn;
                    updateFabState(true);
                    // If we need to start scanning (not stop), we start the loader again
                    if(isScanOn) startIpScanLoader();
                }
            }
        });

        // Setting up Action Bar appearance font
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_scan_list), true);

        // The TextView which describes the current operation status
        // We change its value when scan started for the first time or restore it as a string
        mOperationStatusTextView = findViewById(R.id.value_operation_status);

        // If the activity was started for the first time
        if(savedInstanceState == null) {
            // The range is copied, so later changes to MainActivity.ipRangeList do not affect this
            // scan.
            mIpAddressesToScan = new ArrayList<>();
            // Copy the IP range from MainActivity into our own list
            mIpAddressesToScan.addAll(MainActivity.ipRangeList);

            mScannedItemsList = new ArrayList<>();
            mAddressesCount = mIpAddressesToScan.size();
            mScannedItemsCount = 0;
            mOperationStatusTextView.setText(R.string.value_operation_status_begin);
        // Otherwise restore the previous state
        } else {
            mIpAddressesToScan =
                    savedInstanceState.getStringArrayList(getString(R.string.bundle_ip_addresses_to_scan));
            // Without a saved list the count is 0, so no scan is restarted.
            if(mIpAddressesToScan != null) mAddressesCount = mIpAddressesToScan.size();
            else mAddressesCount = 0;

            mScannedItemsList =
                    savedInstanceState.getParcelableArrayList(getString(R.string.bundle_scanned_items_list));
            mScannedItemsCount =
                    savedInstanceState.getInt(getString(R.string.bundle_scanned_items_count));

            mOperationStatusTextView.setText(savedInstanceState.getString(getString(R.string.bundle_operation_status)));

            mFab.setVisibility(savedInstanceState.getInt(getString(R.string.bundle_fab_visibility)));
        }

        // Apply the Fab appearance for the current scan state
        updateFabState(false);

        // The main RecyclerView is a list of all our scanned IP addresses
        RecyclerView recyclerView = findViewById(R.id.scan_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new ScannedItemsAdapter(mScannedItemsList, this);
        recyclerView.setAdapter(mAdapter);

        // Swiping an item left or right removes it from the list
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    /**
                     * Action for swiping items: removes the swiped item from the list data set
                     * and notifies the Adapter, but only when the scan is not running
                     *
                     * @param viewHolder The ViewHolder which has been swiped by the user.
                     * @param swipeDir Not needed in this implementation
                     */
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // Scan is not in progress
                        if(!isScanOn) {
                            int position = viewHolder.getAdapterPosition();
                            // Removing an item only affects the displayed and saved results.
                            // mScannedItemsCount counts checked addresses, so it stays unchanged.
                            mScannedItemsList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                        }
                        // While scanning the item stays, and its card is bound again to come back
                        else mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    }
                }).attachToRecyclerView(recyclerView);

        // If not all the IP addresses are checked yet, the scan continues
        if(mScannedItemsCount < mAddressesCount) {
            // very first time; a scan paused before its first address stays paused on recreation
            if(mScannedItemsCount == 0 && savedInstanceState == null) {
                // Only the first start is automatic; later starts come from the Fab or from
                // recreation.
                isScanOn = true;
                updateFabState(false);
                // Since start scanning is an automatic process, we need to show the fab
                mFab.setVisibility(View.VISIBLE);
                Snackbar.make(mCoordinatorLayout, getString(R.string.start_message_scan),
                        Snackbar.LENGTH_LONG).show();
            }
            // On recreation this also runs while paused. The result is then dropped by the
            // isScanOn check in onLoadFinished.
            startIpScanLoader();
        }
    }

    /**
     * Loading the saved Auto Save preference
     */
    private void loadAutoSavePreference() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mAutoSave = sharedPrefs
                .getBoolean(getString(R.string.save_scan_results_key),
                        getResources().getBoolean(R.bool.pref_save_data));
    }

    /**
     * Initializing the current IP, MAC and gateway values used by the Loaders
     */
    private void initCurrentIpInfo() {
        WifiManager wifiManager = NetworkUtils.getWifiManager(this);
        WifiInfo wifiInfo = NetworkUtils.getWifiInfo(wifiManager);

        // First we check if the values were passed across activities from main activity...
        if(MainActivity.currentIp != null) currentIp = MainActivity.currentIp;
        // otherwise we try to get the fresh value if current IP is null
        else if(currentIp == null)
            currentIp = NetworkUtils.getWiFiIP(wifiInfo, getString(R.string.value_ssid_no_connections));

        // We do the same for the MAC address: take it from MainActivity
        // or obtain a fresh value if it's still null
        if(MainActivity.currentMac != null) currentMac = MainActivity.currentMac;
        else if(currentMac == null) {
            try {
                currentMac = NetworkUtils.getWiFiMacAndInterfaceNameByIP(wifiInfo, getString(R.string.value_ssid_no_connections))[0];
            } catch (UnknownHostException e) {
                e.printStackTrace();
                currentMac = getString(R.string.value_ssid_no_connections);
            } catch (SocketException e) {
                e.printStackTrace();
                currentMac = getString(R.string.value_ssid_no_connections);
            }
        }

        // The same for the gateway IP, taken from MainActivity...
        if(MainActivity.gateway != null) gateway = MainActivity.gateway;
        // otherwise obtained if it's still null
        else if(gateway == null) gateway = NetworkUtils.getGateway(wifiManager);
    }

    /**
     * The size of the Fab button is 75% of the screen scale unit
     */
    private void initFabSize() {
        // For example, a scale unit of 150 gives (int) 112.5 = 112.
        if(MainActivity.scaleUnit != 0) fabSize = (int) (0.75 * MainActivity.scaleUnit);
        else fabSize = (int) (0.75 * ScreenSizeUtils.getScaleUnit(this));
    }

    /**
     * Overriding {@link ScannedItemsAdapter.ItemClickListener#onItemClickListener(ScannedItem)}
     * to open the details of the clicked item
     */
    @Override
    public void onItemClickListener(ScannedItem scannedItem) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("extraScannedItem", scannedItem);
        startActivity(intent);
    }

    /**
     * Feeds the IP Scanning Loader with the next IP address of the range:
     * the IP is passed in a Bundle and the loader is initialized or restarted.
     * The result of {@link IpScanLoader#loadInBackground()} is then added
     * to the Data Set of the {@link #mAdapter} Adapter
     */
    private void startIpScanLoader() {
        // Precondition: mScannedItemsCount < mAddressesCount, otherwise get() throws. Every caller
        // checks this first.
        String ipToCheck = mIpAddressesToScan.get(mScannedItemsCount);
        String statusText = getString(R.string.value_operation_status_checking) + " "
                + ipToCheck;
        mOperationStatusTextView.setText(statusText);

        Bundle bundle = new Bundle();
        // IpScanLoader reads the IP under the same key in its constructor.
        bundle.putString(getString(R.string.bundle_ip_for_loader), ipToCheck);

        LoaderManager loaderManager = getSupportLoaderManager();
        Loader<ScannedItem> loader = loaderManager.getLoader(LOADER_IP_CHECK_ID);

        if (loader == null) {
            Log.d("myLogs", "init loader");
            loaderManager.initLoader(LOADER_IP_CHECK_ID, bundle, this);
        } else {
            Log.d("myLogs", "restart loader");
            // initLoader on an existing id would reuse the old loader and ignore the new Bundle.
            // restartLoader is needed so the next IP is actually passed in.
            loaderManager.restartLoader(LOADER_IP_CHECK_ID, bundle, this);
        }
    }

    /**
     * Saving the scan state along with the Scanned data
     *
     * @param outState Bundle to save the state into
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(getString(R.string.bundle_ip_addresses_to_scan), mIpAddressesToScan);
        outState.putInt(getString(R.string.bundle_scanned_items_count), mScannedItemsCount);
        outState.putParcelableArrayList(getString(R.string.bundle_scanned_items_list), mScannedItemsList);

        // The status text is not rebuilt on restore, so it is saved verbatim.
        outState.putString(getString(R.string.bundle_operation_status), mOperationStatusTextView.getText().toString());
        outState.putInt(getString(R.string.bundle_fab_visibility), mFab.getVisibility());
    }

    /**
     * Here we create our scanning operation Loader
     * @param id loader id
     * @param args arguments which carry the IP address to be checked as a String
     * @return Loader created
     */
    @NonNull
    @Override
    public Loader<ScannedItem> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d("myLogs", "CREATE loader");
        return new IpScanLoader(this, args);
    }

    /**
     * When a single IP check is done, the result is added to the list
     * and the scan continues with the next IP, updating the UI status
     *
     * If all the IP addresses are checked,
     * we notify that the scan is finished and optionally save the results
     *
     * @param loader Loader used for this scanning operation by {@link #onCreateLoader(int, Bundle)}
     * @param scannedItem {@link ScannedItem} found for the checked IP or null if it was not reachable
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, ScannedItem scannedItem) {
        Log.d("myLogs", "FINISH loader");
        // Double-checking that the scan is still running and not over
        if(mScannedItemsCount < mAddressesCount && isScanOn) {
            if (scannedItem != null) {
                mScannedItemsList.add(scannedItem);
                mAdapter.notifyDataSetChanged();
            }
            // If we still have IP addresses to check,
            // restart the loader for the next one
            mScannedItemsCount++;
            Log.d("myLogs", "RESTART loader " + mScannedItemsCount + " " + mAddressesCount);
            if (mScannedItemsCount < mAddressesCount) {
                startIpScanLoader();
            } else {
                Log.d("myLogs", "FINISH ALL SCANNING ");
                // This stays null when auto-save is off, so the finish message gets no save
                // suffix.
                String resultScanMessage = null;
                // We're checking if the flag of saving data automatically is turned on
                // and save everything to the data base
                if (mAutoSave) {
                    String result = saveCurrentScanListToDB(mScannedItemsList);
                    // The result is prefixed with ", " so it can be appended to the finish
                    // message.
                    resultScanMessage = ", " + result.toLowerCase();
                    Log.d("myLogs", "All scanned data were automatically saved");
                }

                // Prepare and show the message with an action
                TextHelpUtils.showScanFinishMessage(mCoordinatorLayout, resultScanMessage);

                // The scan is over, the loader is not needed anymore
                getSupportLoaderManager().destroyLoader(LOADER_IP_CHECK_ID);

                // Setting a new finish state
                isScanOn = false;
                updateFabState(false);

                // Hide the Fab as there is nothing left to scan
                mFab.setVisibility(View.INVISIBLE);
                mOperationStatusTextView.setText(R.string.value_operation_status_finish);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            String result = saveCurrentScanListToDB(mScannedItemsList);
            // The list is saved as it stands, including an unfinished or paused scan.
            Snackbar.make(findViewById(android.R.id.content), result, Snackbar.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save the current scanning result list to the data base
     *
     * @param scannedItems The list collected during the scan
     * @return String Return localized message displaying the result of this operation
     */
    private String saveCurrentScanListToDB(ArrayList<ScannedItem> scannedItems) {
        // A null or empty list inserts nothing and only returns the "no data" message.
        if (scannedItems != null && !scannedItems.isEmpty()) {
            // One timestamp is shared by all entries of a single save.
            final Date currentDate = new Date();
            // We iterate through collected Array List
            // to process every item's persistence operation separately
            for (ScannedItem scannedItem : scannedItems) {
                // All entries of one save share the same date
                final ScannedEntry scannedEntry = new ScannedEntry(scannedItem.ipAddress, scannedItem.imageResourceId, scannedItem.macAddress, scannedItem.vendor, scannedItem.vendorAddress, currentDate);
                // Inserts are only queued. The success message is returned before any of them have
                // run.
                final Executor executor = QueryExecutors.getInstance().singleExecutor();
                // Insert off the main thread
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDb.scannedEntryDao().insertEntry(scannedEntry);
                    }
                });
            }
            return getString(R.string.scan_finished_data_saved);
        } else return getString(R.string.scan_no_data);
    }

    /**
     * Styles the fab according to the scan state: a stop icon while scanning,
     * a play arrow otherwise
     *
     * @param showSnackBar boolean if we need to show snackbar to notify the status of the scan
     */
    private void updateFabState(boolean showSnackBar) {
        if (isScanOn) {
            mFab.setBackgroundTintList(
                    ColorStateList.valueOf(
                            ContextCompat.getColor(getApplicationContext(), R.color.colorStop)));
            mFab.setImageResource(R.drawable.ic_stop_scan);
            // No "resumed" message is shown before the first address has been checked.
            if(showSnackBar && mScannedItemsCount < mAddressesCount
                    && mScannedItemsCount != 0)
                Snackbar.make(mCoordinatorLayout, "Scanning is resumed", Snackbar.LENGTH_LONG).show();
        } else {
            mFab.setBackgroundTintList(
                    ColorStateList.valueOf(
                            ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
            mFab.setImageResource(R.drawable.ic_start_arrow);
            // No "stopped" message is shown once the range is finished.
            if(showSnackBar && mScannedItemsCount < mAddressesCount)
                Snackbar.make(mCoordinatorLayout, "Scanning is stopped", Snackbar.LENGTH_LONG).show();
        }
    }

}
