package com.fentedex.extendedipscanner.load;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.database.AppDatabase;
import com.fentedex.extendedipscanner.database.QueryExecutors;
import com.fentedex.extendedipscanner.database.ScannedEntry;
import com.fentedex.extendedipscanner.detail.DetailActivity;
import com.fentedex.extendedipscanner.scan.ScannedItem;
import com.fentedex.extendedipscanner.scan.ScannedItemsAdapter;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

//Activity that shows scan results, which were scanned on a certain date and loaded from the database, in a list.
public class ScanResultsActivity extends AppCompatActivity implements ScannedItemsAdapter.ItemClickListener {

    private ArrayList<ScannedItem> mScannedItemsList;
    private ScannedItemsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_loaded), true);

        Intent intentThatStartedThisActivity = getIntent();

        if (intentThatStartedThisActivity != null) {

            // Without "extraDate" nothing below runs: the list, adapter and swipe handling stay
            // unset and only the bare layout shows.
            if (intentThatStartedThisActivity.hasExtra("extraDate")) {
                // The default 0 is never used, since hasExtra was checked; the value is epoch
                // milliseconds sent by ScanDatesActivity.
                long dateLongValue = intentThatStartedThisActivity.getLongExtra("extraDate", 0);

                //Convert from long value to Date object
                Date date = new Date(dateLongValue);

                Log.d("myLogs", "Data is successfully received " + date);

                //Based on the date, clicked in previous activity, get all saved scan entries from database;
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());

                // future.get() below blocks the main thread until the query returns, so the
                // entries exist before the list is built.
                Future<List<ScannedEntry>> future = QueryExecutors.getInstance().singleExecutor().submit(new Callable<List<ScannedEntry>>() {
                    @Override
                    public List<ScannedEntry> call() {
                        return db.scannedEntryDao().loadEntriesByDate(date);
                    }
                });

                // Starts as an empty list, so when get() fails the loop runs zero times and an
                // empty list is shown.
                List<ScannedEntry> loadedEntries = new ArrayList<>();

                try {
                    loadedEntries = future.get();
                } catch (InterruptedException e) {
                    Log.e("myLogs", e.getMessage());
                } catch (ExecutionException e) {
                    Log.e("myLogs", e.getMessage());
                }

                mScannedItemsList = new ArrayList<>();

                //Recreate ScannedItems objects from retrieving ScannedEntries in order to work with AdapterClass
                for (ScannedEntry entry : loadedEntries) {
                    // Each entry becomes a ScannedItem because the adapter and DetailActivity work
                    // with that type.
                    ScannedItem scannedItem = new ScannedItem(entry.ipAddress, entry.imageResourceId, entry.macAddress, entry.vendor, entry.vendorAddress);
                    mScannedItemsList.add(scannedItem);
                }

                //Setting values to RecyclerView
                RecyclerView resultRecycler = findViewById(R.id.result_recycler);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                resultRecycler.setLayoutManager(layoutManager);

                mAdapter = new ScannedItemsAdapter(mScannedItemsList, this);
                resultRecycler.setAdapter(mAdapter);


                //Set "swipe to delete" functionality for the RecyclerView, to be able to delete unimportant records from database
                ItemTouchHelper helper = new ItemTouchHelper(
                        new ItemTouchHelper.SimpleCallback(0,
                                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                            //We are not implementing onMove() in this app
                            @Override
                            public boolean onMove(RecyclerView recyclerView,
                                                  RecyclerView.ViewHolder viewHolder,
                                                  RecyclerView.ViewHolder target) {
                                return false;
                            }

                            //Called when a user swipes left or right on a ViewHolder
                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                                //Position of the item being deleted
                                int position = viewHolder.getAdapterPosition();

                                // The item is read before removal so its IP address is still
                                // available to the deletion task.
                                final ScannedItem scannedItem = mScannedItemsList.get(position);

                                //Removing any information about concrete device (which is responsible for concrete IP) on a certain date
                                Runnable remover = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletes by date and IP, so every stored row for that IP
                                        // on this date goes, not only the row behind this card.
                                        db.scannedEntryDao().deleteIpByDate(date, scannedItem.ipAddress);
                                    }
                                };
                                QueryExecutors.getInstance().singleExecutor().execute(remover);
                                // The in-memory list is updated at once; the queued database
                                // deletion runs separately.
                                mScannedItemsList.remove(position);
                                // Uses the same position that was just removed from
                                // mScannedItemsList.
                                mAdapter.notifyItemRemoved(position);
                            }
                        });

                //Attach the ItemTouchHelper to the Recycle View
                helper.attachToRecyclerView(resultRecycler);

            }
        }

    }

    //Click on the particular card will launch detailed activity with an info, stored in a ScannedItem instance.
    @Override
    public void onItemClickListener(ScannedItem item) {
        Intent startDetailedActivityFromCardIntent = new Intent(this, DetailActivity.class);
        // ScannedItem is passed as a Parcelable under "extraScannedItem", the key DetailActivity
        // reads.
        startDetailedActivityFromCardIntent.putExtra("extraScannedItem", item);
        startActivity(startDetailedActivityFromCardIntent);
    }
}
