/*
 * Receives a broadcast that carries a parcelled DownloadRecord as a byte array, rebuilds the
 * record, and starts installing the APK at the entry's path once the entry reports the finished
 * state.
 */
package com.evsavio.multiapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.evsavio.multiapp.util.CommonUtil;
import com.evsavio.multiapp.main.data.model.DownloadRecord;
import com.evsavio.multiapp.service.DownloadEntry;

public class UpdateReceiver extends BroadcastReceiver {
    /**
     * 日志标记
     */
    private static final String TAG = UpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] extra = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the parcel positioned after the copied bytes, so the position is reset
        // to 0 before fields are read back.
        parcel.unmarshall(extra, 0, extra.length);
        parcel.setDataPosition(0);

        DownloadRecord dbInfo = new DownloadRecord();
        // readFromParcel must read in the same order the sender wrote, or every following field is
        // misread.
        dbInfo.readFromParcel(parcel);
        parcel.recycle();
        DownloadEntry entry = dbInfo.getDownloadEntry();

        // 4: 下载完成
        if (entry.state == 4) {
            CommonUtil.installApk(context, entry.path);
        }
    }
}
