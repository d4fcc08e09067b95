/*
 * Holds the state of one download: URL, target path, checksum, sizes, task id and a numeric state.
 * It travels between processes as a Parcelable. init checks the disk to decide whether the
 * download is already complete, a resumable partial, or stale leftovers to delete. It uses three
 * sibling files: path.tmp for partial data, path.unique for the stored checksum, and path.time.
 * State codes 0 to 7 mean not started, waiting, connecting, downloading, success, canceling,
 * paused and failed, matching the text chosen in getStateText.
 */
package com.evsavio.multiapp.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.util.CommonUtil;

import java.io.File;

public class DownloadEntry implements Parcelable {
    /**
     * -1 means no id is assigned yet; DownloadService sets it to the thread's sequence number on
     * enqueue.
     */
    public int taskId = -1;
    public String url;

    public String path;

    public String checksum;

    public long totalSize;

    public long downloadedSize;

    public int state = 0;

    public DownloadEntry() {
    }

    public DownloadEntry(Parcel in) {
        super();
        readFromParcel(in);
    }

    public DownloadEntry(String url, String path, long total, String task, String checksum) {
        super();
        init(url, path, total, task, checksum);
    }

    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        public DownloadEntry createFromParcel(Parcel source) {
            return new DownloadEntry(source);
        }

        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 初始化
     *
     * @param u     下载链接
     * @param p     下载文件路径
     * @param t     总大小
     * @param check 校验值
     */
    public void init(String u, String p, long t, String task, String check) {
        url = u;
        path = p;

        totalSize = t;

        checksum = check;

        File f = new File(p);
        File temp = new File(getTempPath());
        // A finished file at path wins: the state becomes success (4), and both sizes are taken
        // from the file's length instead of t.
        if (f.exists()) {
            state = 4;
            downloadedSize = f.length();
            totalSize = f.length();
        } else if (temp.exists()) {
            File unique = new File(getUniquePath());
            if (unique.exists()) {
                String lastValue = (String) CommonUtil.readObject(getUniquePath());

                if (checksum.equals(lastValue)) {
                    state = 6;
                    downloadedSize = temp.length();
                } else {
                    // delete file because checksum not equal
                    unique.delete();
                    temp.delete();
                }

            } else {
                // delete file because no unique
                temp.delete();
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    public void readFromParcel(Parcel in) {
        taskId = in.readInt();
        totalSize = in.readLong();
        url = in.readString();
        path = in.readString();
        checksum = in.readString();
        downloadedSize = in.readLong();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(taskId);
        out.writeLong(totalSize);
        out.writeString(url);
        out.writeString(path);
        out.writeString(checksum);
        out.writeLong(downloadedSize);
        out.writeInt(state);
    }

    /**
     * Matches when this path ends with the other's path and the URL and checksum are equal, so a
     * shorter path can still identify an entry stored with a full path.
     */
    public boolean isSameTask(DownloadEntry entry) {
        return path.endsWith(entry.path) && url.equals(entry.url) && checksum.equals(entry.checksum);
    }

    /**
     * Integer percentage capped at 100; for example, 512 of 2048 bytes gives 25, and a count past
     * totalSize still reads 100.
     */
    public int getPercent() {
        return Math.min((int) (downloadedSize * 100 / totalSize), 100);
    }

    public String getTempPath() {
        return path + ".tmp";
    }

    public String getUniquePath() {
        return path + ".unique";
    }

    public String getTimePath() {
        return path + ".time";
    }

    public void setConnecting() {
        state = 2;
    }

    public void setDownloading() {
        state = 3;
    }

    public void setProgress(long downloaded, long total) {
        downloadedSize = downloaded;
        totalSize = total;
    }

    /**
     * Maps a thread result code to a state: 200 becomes success (4), 103 becomes paused (6), and
     * every other code becomes failed (7).
     */
    public void setResultCode(int resultCode) {
        switch (resultCode) {
            case 200:
                state = 4;
                break;

            case 103:
                state = 6;
                break;

            default:
                state = 7;
                break;
        }
    }

    /**
     * Deletes the three sidecar files and returns to not started with zero progress; a completed
     * file at path is left in place.
     */
    public void reset() {
        new File(getUniquePath()).delete();
        new File(getTimePath()).delete();
        new File(getTempPath()).delete();

        state = 0;
        downloadedSize = 0;
    }

    /**
     * Returns an empty string for state 0 or any value outside 0 to 7; state 3 shows the
     * percentage, such as 42%, instead of a string resource.
     */
    public String getStateText(Context context) {
        String result = "";
        switch (state) {
            case 1:
                result = context.getString(R.string.download_service_state_waiting);
                break;

            case 2:
                result = context.getString(R.string.download_service_state_connecting);
                break;

            case 3:
                result = String.format("%d%%", getPercent());
                break;

            case 4:
                result = context.getString(R.string.download_service_state_success);
                break;

            case 5:
                result = context.getString(R.string.download_service_state_canceling);
                break;

            case 6:
                result = context.getString(R.string.download_service_state_paused);
                break;

            case 7:
                result = context.getString(R.string.download_service_state_failed);
                break;

            case 0:
                break;
        }

        return result;
    }

    public String getProgressText() {
        return CommonUtil.formatSize(downloadedSize) + "/" + CommonUtil.formatSize(totalSize);
    }
}
