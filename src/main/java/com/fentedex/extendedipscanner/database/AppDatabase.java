/*
 * Gives the process a single Room database holding the scanned_entry table, with Date fields
 * stored through DateConverter; callers reach its queries only through scannedEntryDao.
 */
package com.fentedex.extendedipscanner.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

/**
 * The database of saved scans, one instance per process.
 */
@Database(entities = {ScannedEntry.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "scanned_entries";
    private static AppDatabase sInstance;

    // synchronized makes threads that call this at the same moment share one instance, and
    // building from the application context keeps the database from holding on to whatever
    // activity passed context.
    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, DATABASE_NAME).build();
        }
        return sInstance;
    }

    public abstract ScannedEntryDao scannedEntryDao();
}
