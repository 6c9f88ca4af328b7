/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): a request whose answer
 * is posted to the main thread, until cancelled.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delivery;

    GraphRequestAsyncTask(Runnable delivery) {
        this.delivery = delivery;
        handler.post(delivery);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean pending = handler.hasCallbacks(delivery);
        handler.removeCallbacks(delivery);
        return pending;
    }
}
