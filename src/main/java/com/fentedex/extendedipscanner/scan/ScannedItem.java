package com.fentedex.extendedipscanner.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class packs the information about a single scanned device
 * as a Parcelable which can be easily saved and restored.
 */
public class ScannedItem implements Parcelable {
    /**
     * This may carry a " (your device)" or " (gateway)" suffix after the address.
     */
    public String ipAddress;
    /**
     * This is a drawable resource id and is also stored in the database. Resource ids are assigned
     * per build.
     */
    public int imageResourceId;
    public String macAddress;
    public String vendor;
    public String vendorAddress;

    public ScannedItem(String ipAddress, int imageResourceId, String macAddress,
                       String vendor, String vendorAddress) {
        this.ipAddress = ipAddress;
        this.imageResourceId = imageResourceId;
        this.macAddress = macAddress;
        this.vendor = vendor;
        this.vendorAddress = vendorAddress;
    }

    /**
     * Constructor to recreate the object from a Parcel
     * in the same order as it was written to the {@link Parcel} initially
     *
     * @param in Parcel to read the data from
     */
    private ScannedItem(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Adding a field means
        // changing both methods.
        ipAddress = in.readString();
        imageResourceId = in.readInt();
        macAddress = in.readString();
        vendor = in.readString();
        vendorAddress = in.readString();
    }

    /**
     * Writes all the fields to the Parcel
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link
     *              #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(ipAddress);
        dest.writeInt(imageResourceId);
        dest.writeString(macAddress);
        dest.writeString(vendor);
        dest.writeString(vendorAddress);
    }

    /**
     * Creates {@link ScannedItem} instances from a {@link Parcel}
     */
    public static final Creator<ScannedItem> CREATOR = new Creator<ScannedItem>() {
        @Override
        public ScannedItem createFromParcel(Parcel in) {
            return new ScannedItem(in);
        }

        @Override
        public ScannedItem[] newArray(int size) {
            return new ScannedItem[size];
        }
    };

    /**
     * Required by the Parcelable Interface
     *
     * @return 0 as there are no file descriptors
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
