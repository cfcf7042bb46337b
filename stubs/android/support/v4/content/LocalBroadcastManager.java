// Stand-in for the support library's LocalBroadcastManager; not the real library. Broadcasts stay
// in this process and are delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocalBroadcastManager {

    private static final Object lock = new Object();
    private static LocalBroadcastManager instance;

    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean dead;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private final Context appContext;
    private final Handler mainHandler;
    private final ArrayList<ReceiverRecord> records = new ArrayList<ReceiverRecord>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // One instance per application context; a different application context (a new test run)
    // gets a fresh instance.
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (lock) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            // The support library creates its instance once per process and keeps it whatever
            // context later calls pass. This stub swaps it out when the application context
            // differs.
            if (instance == null || instance.appContext != appContext) {
                instance = new LocalBroadcastManager(appContext);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (records) {
            records.add(new ReceiverRecord(filter, receiver));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                ReceiverRecord record = records.get(i);
                if (record.receiver == receiver) {
                    record.dead = true;
                    records.remove(i);
                }
            }
        }
    }

    // Returns whether any registered receiver matched.
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<ReceiverRecord> matched = new ArrayList<ReceiverRecord>();
        synchronized (records) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (ReceiverRecord record : records) {
                int match = record.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                if (match >= 0) {
                    matched.add(record);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReceiverRecord record : matched) {
                    // A receiver unregistered after the send no longer gets the intent.
                    if (!record.dead) {
                        record.receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
