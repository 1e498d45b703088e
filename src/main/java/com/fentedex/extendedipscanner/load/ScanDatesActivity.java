package com.fentedex.extendedipscanner.load;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.database.AppDatabase;
import com.fentedex.extendedipscanner.database.QueryExecutors;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

//Activity that shows all dates of found scan results in the database.
public class ScanDatesActivity extends AppCompatActivity implements ScanDatesAdapter.DateClickListener {

    private List<Date> mScanDates;
    private ScanDatesAdapter mAdapter;

    private AppDatabase mDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_dates);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_dates_loaded), true);

        mDb = AppDatabase.getInstance(getApplicationContext());

        // future.get() below blocks the main thread until the query returns, so the list exists
        // before the adapter is built.
        Future<List<Date>> future = QueryExecutors.getInstance().singleExecutor().submit(new Callable<List<Date>>() {
            @Override
            public List<Date> call() {
                return mDb.scannedEntryDao().loadAllDates();
            }
        });

        // On interruption or a failed query the error is only logged, and mScanDates keeps its
        // previous value, which is null on a fresh create.
        try {
            mScanDates = future.get();
        } catch (InterruptedException e) {
            Log.e("myLogs", e.getMessage());
        } catch (ExecutionException e) {
            Log.e("myLogs", e.getMessage());
        }

        RecyclerView dateRecycler = findViewById(R.id.date_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dateRecycler.setLayoutManager(layoutManager);
        // The adapter keeps this same list object, so the removals made in this activity act on
        // the adapter's data and need a matching notify call.
        mAdapter = new ScanDatesAdapter(mScanDates, this);
        dateRecycler.setAdapter(mAdapter);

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

                        // The date is read by position before the row is removed, so the database
                        // task deletes the date that was swiped.
                        final Date scanDate = mScanDates.get(position);

                        //Deleting all scan entries with specific date from the database
                        Runnable remover = new Runnable() {
                            @Override
                            public void run() {
                                mDb.scannedEntryDao().deleteAllByDate(scanDate);
                            }
                        };
                        // The deletion is queued in the background; the list below is updated at
                        // once without waiting for the database.
                        QueryExecutors.getInstance().singleExecutor().execute(remover);
                        mScanDates.remove(position);
                        // Uses the same position that was just removed from the shared list, so
                        // the adapter drops exactly that row.
                        mAdapter.notifyItemRemoved(position);
                    }
                });

        //Attach the ItemTouchHelper to the Recycle View
        helper.attachToRecyclerView(dateRecycler);

    }

    @Override
    public void onDateClickListener(Date date) {
        //Convert Date object to long value, which we will send via intent
        long dateLongValue = date.getTime();

        //Here we will send a date, when a certain date is clicked. Based on this date we then can retrieve needed info from database
        Intent intent = new Intent(ScanDatesActivity.this, ScanResultsActivity.class);
        // Sent as milliseconds since the epoch under "extraDate", which ScanResultsActivity turns
        // back into a Date.
        intent.putExtra("extraDate", dateLongValue);
        startActivity(intent);

        Log.d("myLogs", "Data is successfully transferred " + date);
    }

    //Inflating the 'clear all' button in the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    //Handles the "clear" menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_db) {

            //Deleting all scan entries from the database
            Runnable clearer = new Runnable() {
                @Override
                public void run() {
                    mDb.scannedEntryDao().deleteAll();
                }
            };
            QueryExecutors.getInstance().singleExecutor().execute(clearer);
            // The shared list is emptied before the full refresh, so the adapter then reports zero
            // items.
            mScanDates.clear();
            mAdapter.notifyDataSetChanged();

            // Shown right after queueing the task, so it can appear before the delete has actually
            // run.
            Snackbar.make(findViewById(android.R.id.content), "DB was successfully cleared", Snackbar.LENGTH_LONG)
                    .show();
            return true;
        }
        // Any other item, such as up navigation, gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
