/*
 * Room row of the scanned_entry table; Room builds rows through the no-argument constructor, and
 * the @Ignore constructor is for code creating a new entry before it is inserted.
 */
package com.fentedex.extendedipscanner.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * One saved host of a scan; all hosts of one save share the scan's date.
 */
@Entity(tableName = "scanned_entry")
public class ScannedEntry {

    /**
     * An entry made by the other constructor keeps id 0, which autoGenerate treats as unset, so
     * SQLite assigns the next id on insert; loadEntriesByDate orders by it, which gives insertion
     * order.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String ipAddress;
    public int imageResourceId;
    public String macAddress;
    public String vendor;
    public String vendorAddress;
    public Date date;

    public ScannedEntry() {
    }

    @Ignore
    public ScannedEntry(String ipAddress, int imageResourceId, String macAddress, String vendor,
                        String vendorAddress, Date date) {
        this.ipAddress = ipAddress;
        this.imageResourceId = imageResourceId;
        this.macAddress = macAddress;
        this.vendor = vendor;
        this.vendorAddress = vendorAddress;
        this.date = date;
    }
}
