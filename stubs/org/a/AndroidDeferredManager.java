/*
 * Stand-in for the promise library's Android part: jdeferred-core's DefaultDeferredManager runs the
 * work on its executor, and the done and fail values are delivered on the main thread.
 */
package org.a;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.DeferredFutureTask;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class AndroidDeferredManager extends DefaultDeferredManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public <D, P> Promise<D, Throwable, P> when(DeferredFutureTask<D, P> task) {
        final DeferredObject<D, Throwable, P> deferred = new DeferredObject<D, Throwable, P>();
        super.when(task).done(new DoneCallback<D>() {
            @Override
            public void onDone(final D result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deferred.resolve(result);
                    }
                });
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(final Throwable result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deferred.reject(result);
                    }
                });
            }
        });
        return deferred.promise();
    }
}
