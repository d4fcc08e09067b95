package com.evsavio.multiapp.main.data.model;

import android.os.Parcel;

import com.evsavio.multiapp.service.DownloadEntry;

/**
 * A download as it is broadcast: the DownloadEntry in the form DownloadEntry.writeToParcel writes.
 */
public class DownloadRecord {
    private DownloadEntry entry;

    public void readFromParcel(Parcel in) {
        // Reads one DownloadEntry starting at the parcel's current position.
        entry = DownloadEntry.CREATOR.createFromParcel(in);
    }

    public DownloadEntry getDownloadEntry() {
        return entry;
    }
}
