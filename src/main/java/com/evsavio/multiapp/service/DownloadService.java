/*
 * Runs downloads for bound clients over the DownloadService2 binder interface. Each download is
 * kept as a DownloadTask in one of two maps keyed by task id: runningTasks, which holds at most
 * three started threads, and pendingTasks, which holds tasks waiting their turn. Clients enqueue,
 * pause, cancel, resume and query tasks, and register for callbacks. Each DownloadThread reports
 * back through the DownloadListener methods, which update the shared entry and pass it on to
 * clients. When a thread finishes, onDone starts one pending task and stops the service once
 * nothing runs. Notifications and toasts are posted through a Handler bound to the thread that
 * created the service.
 */
package com.evsavio.multiapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service implements DownloadThread.DownloadListener {
    /**
     * 日志标记
     */
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * 应用上下文
     */
    private Context context;

    final ServiceHandler handler = new ServiceHandler();
    class ServiceHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries a DownloadTask and refreshes or removes its notification according
            // to the task's state; message 3 shows a toast whose string resource id is in arg1.
            switch (msg.what) {
                case 1:
                {
                    DownloadTask task = (DownloadTask) msg.obj;
                    // Waiting, connecting, downloading, success and failed (1, 2, 3, 4, 7) show a
                    // progress notification; not started, canceling and paused (0, 5, 6) remove
                    // it.
                    switch (task.entry.state) {
                        // 等待、连接、下载中、成功、失败
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        {
                            // The notification is tagged with the title and numbered taskId +
                            // 1000, so the cancel below must use the same pair; for example, task
                            // 3 uses id 1003.
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(context)
                                            .setSmallIcon(android.R.drawable.stat_sys_download)
                                            .setContentTitle(task.title)
                                            .setContentText(task.entry.getStateText(context))
                                            .setContentIntent(task.contentIntent)
                                            .setAutoCancel(true)
                                            .setProgress(100, task.entry.getPercent(), false)
                                            .setWhen(0)
                                            .setContentInfo(task.entry.getProgressText());

                            //发送消息
                            notificationManager.notify(task.title, task.entry.taskId + 1000, builder.build());
                        }
                        break;

                        // 未开始、取消中、暂停
                        case 0:
                        case 5:
                        case 6:
                        {
                            notificationManager.cancel(task.title, task.entry.taskId + 1000);
                        }
                        break;
                    }
                }
                break;
                case 3:
                {
                    Toast.makeText(context, msg.arg1, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * 各条信息
     */
    class DownloadTask {
        DownloadEntry entry; //下载条目
        DownloadThread thread; //下载线程
        /**
         * Polled by the thread through isCancelled; both pause and cancel set it.
         */
        boolean cancelled; //是否取消
        public PendingIntent contentIntent;
        ArrayList<DownloadClient> listeners; //客户端列表
        public String title; //标题
        public PendingIntent doneIntent;
        /**
         * Only cancel sets this, so onDone resets the entry and deletes partial files instead of
         * recording a paused state.
         */
        boolean deleteOnCancel = false; //取消时是否删除文件
        /**
         * Stays false until setNotification turns it on; while false, updateNotification posts
         * nothing.
         */
        boolean notificationEnabled = false;

        public DownloadTask() {
            listeners = new ArrayList<DownloadClient>();
        }

        /**
         * Posts the task itself, so the notification reads the entry's fields when the message is
         * handled, not when it is sent.
         */
        private void updateNotification() {
            if (notificationEnabled) {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
        }

        /**
         * Pushes the entry to every client's onUpdate on each state change (waiting, connecting,
         * downloading, canceling), then refreshes the notification.
         */
        private void notifyStarted() {
            synchronized (listeners) {
                for (DownloadClient listener : listeners) {
                    // A client whose call throws RemoteException is skipped for this update but
                    // stays registered.
                    try {
                        listener.onUpdate(entry);
                    } catch (RemoteException e) {

                    }
                }
            }
            updateNotification();
        }

        private void notifyProgress() {
            synchronized (listeners) {
                for (DownloadClient listener : listeners) {
                    try {
                        listener.onProgress(entry, entry.getPercent());
                    } catch (RemoteException e) {

                    }
                }
            }
            updateNotification();
        }

        /**
         * Clients get onComplete with the entry, whose final state the caller has already set;
         * then doneIntent, if present, is sent, and a failure to send is only logged.
         */
        private void notifyDone(int result) {
            synchronized (listeners) {
                for (DownloadClient listener : listeners) {
                    try {
                        listener.onComplete(entry);
                    } catch (RemoteException e) {

                    }
                }
            }
            updateNotification();

            if (doneIntent != null) {
                try {
                    doneIntent.send();
                } catch (Exception e) {
                    Log.e(TAG, "notifyDone failed", e);
                }
            }
        }

        /**
         * Clients are compared by their IBinder rather than by object, and a null or already
         * registered client is ignored.
         */
        private void addListener(DownloadClient listener) {
            if (listener == null) {
                return;
            }

            synchronized (listeners) {
                IBinder binder = listener.asBinder();
                for (DownloadClient l : listeners) {
                    if (l.asBinder() == binder) {
                        return;
                    }
                }

                listeners.add(listener);
            }
        }

        /**
         * Removes the first client whose binder matches; returning right after remove stops the
         * for-each loop from continuing over the changed list.
         */
        private void removeListener(DownloadClient listener) {
            synchronized (listeners) {
                IBinder binder = listener != null ? listener.asBinder() : null;
                for (DownloadClient l : listeners) {
                    if (l.asBinder() == binder) {
                        listeners.remove(l);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 通告管理
     */
    private NotificationManager notificationManager;

    /**
     * Searches pending tasks, then running ones, for an entry that isSameTask as the given one;
     * returns its id, or -1 when none matches.
     */
    private int findTaskId(DownloadEntry entry) {
        int taskId = -1;
        synchronized (pendingTasks) {
            for (Map.Entry<Integer, DownloadTask> kv : pendingTasks.entrySet()) {
                DownloadTask task = kv.getValue();
                if (task.entry.isSameTask(entry)) {
                    return task.entry.taskId;
                }
            }
        }

        synchronized (runningTasks) {
            for (Map.Entry<Integer, DownloadTask> kv : runningTasks.entrySet()) {
                DownloadTask task = kv.getValue();
                if (task.entry.isSameTask(entry)) {
                    return task.entry.taskId;
                }
            }
        }
        return taskId;
    }

    /**
     * Looks in pendingTasks first, then runningTasks; returns null when the id is in neither.
     */
    private DownloadTask findTask(int taskId) {
        DownloadTask task = pendingTasks.get(taskId);
        if (null == task) {
            task = runningTasks.get(taskId);
            if (null == task) {
                task = null;
            }
        }
        return task;
    }

    /**
     * Each map is guarded by its own monitor; code that needs both locks pendingTasks before
     * runningTasks, as enqueue and onDone do, so the lock order stays the same.
     */
    private final HashMap<Integer, DownloadTask> pendingTasks = new HashMap<Integer, DownloadTask>();
    private final HashMap<Integer, DownloadTask> runningTasks = new HashMap<Integer, DownloadTask>();

    private class DownloadBinder extends DownloadService2.Stub {
        @Override
        public int enqueue(DownloadEntry entry, DownloadClient client) throws RemoteException {
            //检测任务是否已存在
            int taskId = findTaskId(entry);
            //任务不存在,则创建
            if (-1 == taskId) {
                //新建一个任务
                DownloadThread thread = new DownloadThread(context, entry, DownloadService.this);
                // The id comes from DownloadThread's counter, so it exists before the task is
                // stored or the thread starts.
                taskId = thread.getTaskId();
                DownloadTask task = new DownloadTask();
                task.cancelled = false;
                task.thread = thread;
                task.entry = entry;
                task.entry.taskId = taskId; //设置任务ID
                task.entry.state = 1; //设置任务等待状态
                task.addListener(client);
                // The client is registered and told the waiting state before the task is stored,
                // so it hears state 1 before any callback from the thread.
                task.notifyStarted();

                synchronized (pendingTasks) {
                    synchronized (runningTasks) {
                        // At most three tasks run at once; a fourth goes to pendingTasks and
                        // starts only when onDone frees a slot. Holding both locks stops onDone
                        // from moving tasks during this check.
                        if (runningTasks.size() < 3) {
                            runningTasks.put(taskId, task);
                            thread.start();
                        } else {
                            pendingTasks.put(taskId, task);
                        }
                    }
                }
            }
            // When a matching task already exists, its id is returned and the given client is not
            // added.
            return taskId;
        }

        @Override
        public int cancel(DownloadEntry entry) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return -1;
            }

            // A pending task never started, so it is reset and completed at once. A running task
            // is only flagged: its thread stops at the next isCancelled check, and onDone finishes
            // the cleanup.
            DownloadTask task;
            synchronized (pendingTasks) {
                task = pendingTasks.remove(taskId);
            }
            if (task != null) {
                task.entry.reset();
                task.notifyDone(103);
            } else {
                task = runningTasks.get(taskId);
                if (task != null) {
                    task.cancelled = true;
                    // deleteOnCancel makes onDone reset the entry and delete its sidecar files,
                    // rather than mark it paused.
                    task.deleteOnCancel = true;
                    task.entry.state = 5; //取消中
                    task.notifyStarted();
                } else {
                    taskId = -1;
                }
            }
            return taskId;
        }

        @Override
        public int pause(DownloadEntry entry) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return -1;
            }

            // Unlike cancel, pause keeps the partial files: a pending task is set to paused (6)
            // directly, and a running one is flagged without deleteOnCancel, so onDone turns code
            // 103 into paused.
            DownloadTask task;
            synchronized (pendingTasks) {
                task = pendingTasks.remove(taskId);
            }
            if (task != null) {
                task.entry.setResultCode(103);
                task.notifyDone(103);
            } else {
                task = runningTasks.get(taskId);
                if (task != null) {
                    task.cancelled = true;
                    task.entry.state = 5; //取消中
                    task.notifyStarted();
                } else {
                    taskId = -1;
                }
            }
            return taskId;
        }

        @Override
        public DownloadEntry resume(DownloadEntry entry, DownloadClient client) throws RemoteException {
            // Restarts nothing; it only attaches the client to a pending or running task and
            // returns its live entry, or null once the task has left both maps.
            DownloadEntry reentry = null;
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return null;
            }

            DownloadTask task = findTask(taskId);
            if (task != null) {
                task.addListener(client);
                reentry = task.entry;
            }
            return reentry;
        }

        @Override
        public int unregisterClient(DownloadEntry entry, DownloadClient client) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return -1;
            }

            // Removing a client leaves the task running; only the callbacks to that client stop.
            DownloadTask task = pendingTasks.get(taskId);
            if (task != null) {
                task.removeListener(client);
            } else {
                task = runningTasks.get(taskId);
                if (task != null) {
                    task.removeListener(client);
                }
            }

            return taskId;
        }

        @Override
        public DownloadEntry query(DownloadEntry entry) throws RemoteException {
            // Returns the live entry while the task is pending or running, and null once onDone
            // has removed it.
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return null;
            }

            DownloadTask task = findTask(taskId);
            if (task != null) {
                return task.entry;
            }
            return null;
        }

        @Override
        public int setNotification(DownloadEntry entry, boolean show, String title, PendingIntent contentIntent)
                throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return -1;
            }

            DownloadTask task = findTask(taskId);
            // The new settings take effect at the next state change or progress report; nothing is
            // posted here.
            task.notificationEnabled = show;
            task.title = title;
            task.contentIntent = contentIntent;

            return taskId;
        }

        @Override
        public int setDoneIntent(DownloadEntry entry, PendingIntent doneIntent) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                DownloadTask task = findTask(taskId);
                // notifyDone sends this intent when the task ends, whether it succeeded, failed,
                // was paused or was cancelled.
                task.doneIntent = doneIntent;
            }

            return taskId;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder works on this service's shared task maps.
        return new DownloadBinder();
    }

    @Override
    public boolean isCancelled(int taskId) {
        // An id missing from runningTasks counts as cancelled, so its thread stops at the next
        // check.
        boolean result = true;
        DownloadTask task = runningTasks.get(taskId);
        if (null != task) {
            result = task.cancelled;
        }
        return result;
    }

    @Override
    public void onStart(int taskId) {
        // These callbacks run on the download thread and do nothing once the task has left
        // runningTasks.
        DownloadTask task = runningTasks.get(taskId);
        if (task != null) {
            task.entry.setConnecting();
            task.notifyStarted();
        }
    }

    @Override
    public void onConnected(int taskId) {
        DownloadTask task = runningTasks.get(taskId);
        if (task != null) {
            task.entry.setDownloading();
            task.notifyStarted();
        }
    }

    @Override
    public void onProgress(int taskId, long current, long total) {
        DownloadTask task = runningTasks.get(taskId);
        if (task != null) {
            // Stores the thread's counts on the entry; for example, 524288 of 1048576 bytes is
            // shown to clients and in the notification as 50%.
            task.entry.setProgress(current, total);
            task.notifyProgress();
        }
    }

    @Override
    public void onDone(int taskId, int result) {
        synchronized (pendingTasks) {
            synchronized (runningTasks) {
                DownloadTask task = runningTasks.remove(taskId);
                if (task != null) {
                    // A cancelled task is reset so its partial files go; otherwise the code
                    // becomes a state: 200 success, 103 paused, anything else failed.
                    if (task.deleteOnCancel) {
                        task.entry.reset();
                    } else {
                        task.entry.setResultCode(result);
                    }
                    task.notifyDone(result);
                }

                // Starts one pending task per finished one; which task goes first depends on
                // HashMap iteration order, not on the order of enqueue.
                if (!pendingTasks.isEmpty()) {
                    Iterator<Integer> iter = pendingTasks.keySet().iterator();
                    if (iter.hasNext()) {
                        int key = iter.next();
                        task = pendingTasks.remove(key);
                        if (task != null) {
                            runningTasks.put(key, task);
                            task.thread.start();
                        }
                    }
                }

                // stopSelf only ends the service once bound clients have also unbound.
                if (runningTasks.isEmpty()) {
                    stopSelf();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used for notification builders, state text and toasts.
        context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Start and bind to DownloadService
     *
     * @param context    Caller context
     * @param connection ServiceConnection
     */
    public static void startAndBind(Context context, ServiceConnection connection) {
        // Starting before binding keeps the service alive after the last unbind until stopSelf in
        // onDone; both calls use the application context, so the binding is not tied to the
        // caller's lifecycle.
        Context app = context.getApplicationContext();

        app.startService(new Intent(context, DownloadService.class));
        app.bindService(new Intent(context,
                        DownloadService.class),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Safely unbind to DownloadService
     *
     * @param context    Caller context
     * @param connection ServiceConnection
     */
    public static void unbind(Context context, ServiceConnection connection) {
        // Any exception, such as unbinding a connection that is not bound, is swallowed, so
        // calling this twice does no harm.
        try {
            context.getApplicationContext().unbindService(connection);
        } catch (Exception e) {
        }
    }
}
