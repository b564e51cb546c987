// Stand-in for the share module's in-app broadcast helper: receivers registered by action get the intents sent
// here, delivered on the main thread within this process (there is no context to hand them, so it is null).
package com.example.umengsocial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BroadcastHelper {
    private static final Map<BroadcastReceiver, String> receivers = new LinkedHashMap<>();

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    public static synchronized void register(BroadcastReceiver receiver, String action) {
        receivers.put(receiver, action);
    }

    public static synchronized void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void send(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (BroadcastHelper.class) {
            for (Map.Entry<BroadcastReceiver, String> e : receivers.entrySet()) {
                if (e.getValue().equals(intent.getAction())) targets.add(e.getKey());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) receiver.onReceive(null, intent);
            }
        });
    }
}
