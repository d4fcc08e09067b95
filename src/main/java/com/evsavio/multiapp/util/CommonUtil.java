/*
 * Static helpers: a short toast, amount and size formatting, opening an APK installer, serialising
 * objects to files, a HEAD request for a remote size, and flushing a file to storage. Failures are
 * mostly absorbed: readObject returns null, getRemoteSize returns -1, and writeObject and syncFile
 * only print the stack trace.
 */
package com.evsavio.multiapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CommonUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 金额保留两位小数, 如 12.5 -> "12.50"
     */
    public static String formatAmount(double amount) {
        // Locale.US keeps "." as the decimal separator on every device, so the result fits a
        // payment amount field.
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * 文件大小, 如 1536 -> "1.50KB"
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or GB is reached. 1536 becomes 1.5 with
        // unit 1, giving "1.50KB". Five times 1024 to the fourth stays in GB as "5120.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Sizes under 1024, negatives included, are printed as whole bytes: 512 gives "512B".
        return unit == 0 ? size + units[0] : String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * 打开系统安装界面安装 APK
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 读取文件中序列化的对象, 文件不存在或无法读取时返回 null
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // Any exception, such as a missing file or an unknown class, gives null. A stored null
            // therefore looks the same as a failure.
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 把对象序列化写入文件
     */
    public static void writeObject(String path, Object object) {
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any existing file at path.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 远程文件大小, 未知时返回 -1
     */
    public static long getRemoteSize(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD fetches headers only; both the connect and read timeouts are 20 seconds.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // getContentLength is -1 when there is no Content-Length header or the length does not
            // fit in an int.
            return connection.getContentLength();
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 把文件内容同步写到存储
     */
    public static void syncFile(String path) {
        File file = new File(path);
        // Checked first because opening with "rw" would create a missing file.
        if (!file.exists()) {
            return;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // Syncs the descriptor, so the file's data reaches the storage device before
                // returning.
                raf.getFD().sync();
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
