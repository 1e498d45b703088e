/*
 * Room generates the SQL behind these methods, and a saved scan is identified only by the date its
 * rows share: callers list the distinct dates, load one scan's hosts, or delete a scan, one host
 * of a scan, or every row.
 */
package com.fentedex.extendedipscanner.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface ScannedEntryDao {

    @Insert
    void insertEntry(ScannedEntry scannedEntry);

    /**
     * DISTINCT collapses each scan to one date, returned oldest first.
     */
    @Query("SELECT DISTINCT date FROM scanned_entry ORDER BY date")
    List<Date> loadAllDates();

    @Query("SELECT * FROM scanned_entry WHERE date = :date ORDER BY id")
    List<ScannedEntry> loadEntriesByDate(Date date);

    @Query("DELETE FROM scanned_entry WHERE date = :date")
    void deleteAllByDate(Date date);

    @Query("DELETE FROM scanned_entry WHERE date = :date AND ipAddress = :ipAddress")
    void deleteIpByDate(Date date, String ipAddress);

    @Query("DELETE FROM scanned_entry")
    void deleteAll();
}
