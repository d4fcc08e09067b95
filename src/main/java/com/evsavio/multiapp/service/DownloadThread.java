/*
 * Downloads one DownloadEntry's URL on its own thread into a temp file beside the target path. It
 * resumes from an existing temp file when the remote size equals the size saved in the time file.
 * It reports to a DownloadListener in order: onStart, onConnected, onProgress roughly once a
 * second plus once at the end, and finally onDone with a result code. On success it renames the
 * temp file to the target. isCancelled is polled after each buffer, so the listener can stop the
 * copy.
 */
package com.evsavio.multiapp.service;

import android.content.Context;

import com.evsavio.multiapp.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {
    /**
     * Gives each thread the next id in creation order (1, 2, 3 and so on) for the life of the
     * process.
     */
    private static int sequence = 1;

    public interface DownloadListener {
        void onStart(int taskId);
        void onConnected(int taskId);
        void onProgress(int taskId, long current, long total);
        void onDone(int taskId, int result);
        boolean isCancelled(int taskId);
    }

    private final int id;
    private final Context context;
    private final DownloadEntry entry;
    private final DownloadListener listener;

    public DownloadThread(Context context, DownloadEntry entry, DownloadListener listener) {
        this.id = sequence++;
        this.context = context;
        this.entry = entry;
        this.listener = listener;
    }

    public int getTaskId() {
        return id;
    }

    @Override
    public void run() {
        super.run();

        // Lowers the thread's priority so the copy loop competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (null != listener) {
            //设置客户端连接状态为连接中
            listener.onStart(entry.taskId);

            File destination = new File(entry.path); //下载目标
            File parentDir = destination.getParentFile();
            // Code 104 marks a target directory that cannot be created; the same code is later
            // used for read and write errors.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                //如果数据目录不存在,并且创建失败
                //直接返回文件存储失败
                listener.onDone(entry.taskId, 104);
                return;
            }

            // A malformed URL reports 1001, a failed openConnection 1002 and a failed connect 102;
            // DownloadEntry.setResultCode maps each of them to failed.
            URL url = null;
            try {
                //根据地址创建URL
                url = new URL(entry.url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                listener.onDone(entry.taskId, 1001);
                return;
            }

            HttpURLConnection connection = null;
            try {
                //根据URL创建连接
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onDone(entry.taskId, 1002);
                return;
            }

            // The remote size fetched here is compared with the size stored in the time file to
            // decide whether the temp data is still valid.
            long totalSize = CommonUtil.getRemoteSize(context, entry.url);
            InputStream in = null;
            RandomAccessFile out = null;
            long current = 0;
            long total = 1024 * 1024;

            String tmpPath = entry.getTempPath();
            File temp = new File(tmpPath);
            // The temp file is reused only when a stored size exists, is not -1 and equals
            // totalSize; for example, a stored 5000, a remote 5000 and 2000 bytes on disk resume
            // at 2000, while any mismatch deletes the file and starts at 0.
            if (temp.exists()) {
                Long last = (Long) CommonUtil.readObject(entry.getTimePath());
                if (last == null || -1 == last || last != totalSize) {
                    temp.delete();
                } else {
                    current = temp.length();
                }
            }
            // Size and checksum are rewritten before every attempt, so DownloadEntry.init can
            // later check the temp file against the checksum.
            CommonUtil.writeObject(entry.getTimePath(), totalSize);
            CommonUtil.writeObject(entry.getUniquePath(), entry.checksum);

            // The Range header is sent only when resuming and asks for bytes from current onward,
            // such as bytes=2000-.
            if (current > 0) {
                connection.setRequestProperty("User-Agent", "NetFox");
                String range = "bytes=" + current + "-";
                connection.setRequestProperty("RANGE", range);
            }
            connection.setRequestProperty("Keep-Alive", "300");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = 200;
            try {
                connection.connect();
            } catch (Exception e) {
                listener.onDone(entry.taskId, 102);
                return;
            }

            listener.onConnected(entry.taskId);

            try {
                in = connection.getInputStream();
                //服务器忽略断点请求(未返回206)时,从头写入完整内容
                if (current > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) current = 0;
                // Mode rw keeps existing bytes, and seek places new data right after the resumed
                // part, or at the start when current is 0.
                out = new RandomAccessFile(temp, "rw");
                out.seek(current);
                // total adds the remaining length to the resumed offset, for example 2000 + 3000 =
                // 5000; when the length is unknown or zero it falls back to 1 MiB, which only
                // affects the percentage shown.
                total = current + connection.getContentLength();
                if (connection.getContentLength() <= 0) total = 1024 * 1024;
                byte[] buffer = new byte[4096];
                int read = 0;
                long now = System.currentTimeMillis();
                // Cancellation is checked after each buffer is written, so code 103 is set only
                // once the current block of up to 4096 bytes is in the temp file.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    current += read;

                    long check = System.currentTimeMillis();
                    // Progress is reported only when more than a second has passed since the last
                    // report, which keeps binder callbacks and notification updates infrequent.
                    if (check - now > 1000) {
                        now = check;
                        listener.onProgress(entry.taskId, current, total);
                    }

                    if (listener.isCancelled(entry.taskId)) {
                        code = 103;
                        break;
                    }
                }
                listener.onProgress(entry.taskId, current, total);

            } catch (IOException e) {
                e.printStackTrace();
                code = 104;
            }

            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != connection) {
                connection.disconnect();
            }
            // The temp file is synced even after failure or cancellation, so a later resume sees
            // everything that was written.
            CommonUtil.syncFile(tmpPath);

            // Only a completed read renames the temp file and deletes the sidecar files; after 103
            // or 104 they remain for DownloadEntry.init and later resumes.
            if (200 == code) {
                temp.renameTo(destination);
                new File(entry.getUniquePath()).delete();
                new File(entry.getTimePath()).delete();
            }
            listener.onDone(entry.taskId, code);
        }
    }
}
